/*
 * Handles the outcome of each uploaded file within a FileUploaderService.UploadTask. In chat mode
 * a completed upload's response is parsed into a file transfer message, saved to the database,
 * turned into a JSON description and, unless it only needs collecting, sent as a chat message
 * through an "action_aw_file_upload_progress" broadcast together with the first pending temporary
 * message. Outside chat mode the first file object from the server response is appended to the
 * shared responseArray. Progress callbacks update the service's per-file progress and, outside
 * chat mode or for ACCOUNT_ACCESS uploads, republish it through the task.
 */
package com.dalsanix.anywhereworks.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.anywhereworks.database.ChatFileTransferDao;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.UploadJDO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.helpers.CommonHelper;
import helpers.FileUploader;
import app.helpers.SentryLogger;
import app.parsers.MessageParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UploadCallbackHandler implements FileUploader.UploadCallback {
    final FileUploaderService.UploadTask task;
    final int index;
    final JSONArray responseArray;

    UploadCallbackHandler(FileUploaderService.UploadTask uploadTask, int uploadIndex, JSONArray responses) {
        task = uploadTask;
        index = uploadIndex;
        responseArray = responses;
    }

    @Override
    public final void onUploadComplete(String fileUri, String responseData) {
        // Handle file upload completion, parse response, and publish result to chat if applicable
        final FileUploaderService.UploadTask task = this.task;
        final FileUploaderService service = task.service;
        // After cancellation completions are dropped: the uri stays in its upload and
        // completedCount is not advanced.
        if (service.cancelled) {
            return;
        }
        ArrayList uploads = task.uploads;
        int position = this.index;
        ((UploadJDO) uploads.get(position)).getFileUris().remove(fileUri);
        task.completedCount++;
        try {
            if (service.chatMode) {
                // Chat mode: parse file transfer message, insert into DB, publish to chat
                new MessageParser();
                FileTransferMessageJDO fileMessage = MessageParser.parseFileTransferMessage(responseData);
                new ChatFileTransferDao(service).insertAll(Collections.singletonList(fileMessage));
                JSONObject fileJson = new JSONObject();
                fileJson.put("fileLink", fileMessage.getFileLink());
                fileJson.put("fileName", fileMessage.getFileName());
                fileJson.put("contentType", fileMessage.getFileContentType());
                fileJson.put("size", fileMessage.getFileSize());
                fileJson.put("fileType", fileMessage.getFileType());
                // Float.MAX_VALUE means no usable ratio; the thumbnail link gets an aspectRatio
                // parameter only when a ratio was read.
                double aspectRatio = Float.MAX_VALUE;
                if (!TextUtils.isEmpty(fileMessage.getThumbnail()) && !TextUtils.isEmpty(fileMessage.getFileInfo())) {
                    String fileInfoStr = fileMessage.getFileInfo();
                    if (!TextUtils.isEmpty(fileInfoStr)) {
                        try {
                            JSONObject info = new JSONObject(fileInfoStr);
                            if (info.has("ratio") && info.has("orientation")) {
                                int orientation = info.getInt("orientation");
                                aspectRatio = info.getDouble("ratio");
                                // Orientations 5 to 8 are rotated, so the ratio is inverted
                                boolean rotated = orientation >= 5 && orientation <= 8;
                                // Example: ratio 0.75 with orientation 6 becomes 1/0.75, so the
                                // thumbnail ends with ?aspectRatio=1.3333333333333333.
                                if (rotated) aspectRatio = 1 / aspectRatio;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            aspectRatio = Float.MAX_VALUE;
                        }
                    }
                    // If fileInfo is not valid JSON this throws again; the outer catch reports it
                    // and no message is sent for this file.
                    fileJson.put("imageInfo", new JSONObject(fileMessage.getFileInfo()));
                    if (aspectRatio != Float.MAX_VALUE) {
                        fileJson.put("thumbnail", fileMessage.getThumbnail() + "?aspectRatio=" + aspectRatio);
                    }
                }
                fileJson.put("downloadLink", fileMessage.getDownloadLink());
                fileJson.put("fileId", fileMessage.getFileId());
                fileJson.put("from", ((UploadJDO) task.uploads.get(position)).getSenderName());
                fileJson.put("chatMessageObjStr", ((UploadJDO) task.uploads.get(position)).getSenderName() + " has sent a file : " + fileMessage.getFileName());
                new HashMap<>();
                int tempMessagePosition = -1;
                String tempMessageId = "";
                long tempMessageTimestamp = 0L;
                // Only the first pending temporary message is taken
                Iterator<Map.Entry<Integer, Map<String, Long>>> iterator = service.pendingTempMessages.entrySet().iterator();
                if (iterator.hasNext()) {
                    Map.Entry<Integer, Map<String, Long>> entry = iterator.next();
                    tempMessagePosition = entry.getKey().intValue();
                    // If one entry holds several ids, the last one iterated is kept with its
                    // timestamp.
                    for (Map.Entry<String, Long> subEntry : entry.getValue().entrySet()) {
                        tempMessageId = subEntry.getKey();
                        tempMessageTimestamp = subEntry.getValue().longValue();
                    }
                }
                // With no pending entry the key is -1 and the removal changes nothing.
                service.pendingTempMessages.remove(Integer.valueOf(tempMessagePosition));
                // Non-private uploads that are not shared with users only collect the file details
                if (service.uploadType != FileUploader.UploadType.PRIVATE && (!service.shareWithUsers || ((UploadJDO) task.uploads.get(position)).getUserEntities() == null || ((UploadJDO) task.uploads.get(position)).getUserEntities().size() <= 0)) {
                    responseArray.put(fileJson);
                    return;
                }
                if (tempMessageId != null && !tempMessageId.isEmpty()) {
                    // The temporary message task runs on the shared thread pool and only when an
                    // id was found.
                    service.new TempMessageTask(tempMessageId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
                // tempMessageTimestamp is 0 when no temporary message was pending.
                ChatMessageJDO chatMessage = new CommonHelper(task.context).createFileTransferMessages(service, ((UploadJDO) task.uploads.get(position)).getUserEntities(), fileJson.toString(), tempMessageTimestamp, service.conversationId, service.conversationName, false);
                Intent sendIntent = new Intent("action_aw_file_upload_progress");
                sendIntent.putExtra("chat_message_jdo", chatMessage);
                sendIntent.putExtra("position", position);
                sendIntent.putExtra("message_id", "");
                // Temporary message extras are added only for a found entry with a non-blank id;
                // position is always the upload index.
                if (tempMessageId != null && tempMessagePosition >= 0 && !tempMessageId.trim().isEmpty()) {
                    sendIntent.putExtra("lTempMessagePosition", tempMessagePosition).putExtra("lTempMessageId", tempMessageId);
                }
                LocalBroadcastManager.getInstance(service).sendBroadcast(sendIntent);
                return;
            }
            // Non-chat responses must look like {"ok":true,"data":{"files":[...]}}; only the first
            // file object is appended, and a missing ok throws into the catch below.
            JSONObject responseJson = new JSONObject(responseData);
            if (responseJson.getBoolean("ok")) {
                JSONObject dataJson = responseJson.getJSONObject("data");
                if (dataJson.has("files")) {
                    responseArray.put(dataJson.getJSONArray("files").getJSONObject(0));
                }
            }
        } catch (Exception e) {
            // Any failure is reported, and the file is still counted as completed.
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }

    @Override
    public final void onProgressUpdate(int transferred, int progress) {
        // Update progress for current file and overall upload progress
        final FileUploaderService.UploadTask task = this.task;
        final FileUploaderService service = task.service;
        // Example: fileProgressBase 200 and progress 35 give currentFileProgress 235;
        // currentProgress is also written by ProgressPublisher.setProgress.
        service.currentFileProgress = service.fileProgressBase + progress;
        service.reportProgress(service.totalProgress, service.currentProgress);
        // Task-level progress is republished only outside chat mode or for ACCOUNT_ACCESS uploads.
        if (!service.chatMode || service.uploadType == FileUploader.UploadType.ACCOUNT_ACCESS) {
            task.transferred = transferred;
            task.fileProgress = progress;
            task.publishProgress();
        }
    }
}
