package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.service.FileUploaderService;

import callbacks.UploadEventListener;
import app.helpers.DialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles events triggered during the file upload process.
 * <p>
 * This listener connects the chat UI with the {@link FileUploaderService}.
 * It handles three specific actions:
 * 1. {@code onRefresh}: Reloads the messages.
 * 2. {@code onCancelUpload}: Stops the service and marks the specific file message as failed.
 * 3. {@code onRetryUpload}: Recovers the message data (if lost) and restarts the upload service.
 *
 */
final class UploadActionListener implements UploadEventListener {

    final ChatActivity activity;

    UploadActionListener(ChatActivity activity) {
        this.activity = activity;
    }

    /**
     * pos is not used; the whole message list is reloaded. This task uses execute(), the default
     * serial executor, while the other tasks here use THREAD_POOL_EXECUTOR.
     */
    @Override
    public final void onRefresh(int pos) {
        // Check if network is available before attempting to refresh messages
        if(this.activity.networkHelper.isNetworkAvailable(this.activity.contextOf(this.activity))) {
            // Create a new ReloadMessagesTask and execute it to refresh the messages
            this.activity.new ReloadMessagesTask().execute(new Void[0]);
        }else{
            // Show a toast to inform the user that there is no internet connection
            DialogHelper.showToast(this.activity.contextOf(this.activity),
                    "There is no internet connection");
        }
    }

    /**
     * The whole service is stopped. After pos is removed, the uploads still listed in dayCounts
     * are restarted with uploadFiles. No network check is made here.
     */
    @Override
    public final void onCancelUpload(int pos) {
        // Stop the FileUploaderService
        this.activity.stopService(new Intent(this.activity, FileUploaderService.class));

        Intent intent = new Intent();
        intent.setAction("action_upload_cancelled");
        LinkedHashMap<Integer, Map<String, Long>> failedIds = new LinkedHashMap<>();

        // Marks the specific file-transfer message as "failed", saves it and broadcasts
        // which file upload was interrupted.
        Map<String, Long> map = new LinkedHashMap<>();
        // The status is changed on the list's own object before saving, so both the list and the
        // saved copy read "failed".
        ChatMessageJDO message = this.activity.messages.get(pos);
        message.setDeliveryStatus("failed");
        List<ChatMessageJDO> messageList = new ArrayList<>();
        messageList.add(message);
        this.activity.new SaveMessagesTask(messageList, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        // put on intent : message ID and date added (to know exactly which message to fix)
        map.put(message.getMessageID(), message.getDateAdded());
        // put on intent : the position in RecyclerView
        failedIds.put(pos, map);
        // Extra shape is {pos: {messageID: dateAdded}}, for example {3: {"abc": 1000}}.
        intent.putExtra("failed_chat_id_map", failedIds);
        LocalBroadcastManager.getInstance(this.activity.contextOf(this.activity)).sendBroadcast(intent);


        // Remove this entry from the tracking maps and restart the uploads that remain.
        if (this.activity.dayCounts.containsKey(pos)) {
            // remove from daytotals map
            this.activity.dayTotals.remove(pos);
            // remove from daycounts map
            this.activity.dayCounts.remove(pos);
            // clear download links
            this.activity.downloadLinks.clear();

            // Re-populate the download links list with links from the remaining items
            List<String> links = new ArrayList<>();
            // Links are rebuilt from the entries left in dayCounts. Keys outside the bounds of
            // messages are skipped, and a repeated link is added only once.
            for (Map.Entry<Integer, Map<String, Long>> entry : this.activity.dayCounts.entrySet()) {
                int key = entry.getKey();

                // to prevent out of bounds exception
                if(key >= 0 && key < this.activity.messages.size()) {
                    // Get the corresponding message from the messages list
                    ChatMessageJDO messageAt = this.activity.messages.get(key);

                    // Check if the message has a file ID associated with it
                    if (messageAt.getFileId() != null) {
                        // Retrieve the download link of the associated fileJDO object
                        String downloadLink = messageAt.getFileJDO().getDownloadLink();

                        // Add the download link to the links list if it's not already present
                        if (!links.contains(downloadLink)) {
                            links.add(downloadLink);
                        }
                    }
                }
            }
            // Check if there are any links in the list
            if (links.size() > 0) {

                // attach links to downloadlinks list
                this.activity.downloadLinks.addAll(links);
                // Runs only when at least one link remains. The file name argument is empty here.
                this.activity.uploadFiles(this.activity.dayCounts, links, "");
            }
        }
    }

    /**
     * Offline, pos is only marked failed. Online, every entry in dayCounts plus pos is marked
     * pending and restarted in a single uploadFiles call.
     */
    @Override
    public final void onRetryUpload(int pos) {
        // Check if network is available before trying to retry the upload
        if(this.activity.networkHelper.isNetworkAvailable(this.activity.contextOf(this.activity))) {
            // Reset the uploading flag in the FileUploaderService
            FileUploaderService.uploading = false;

            // The static uploading flag is reset and the service stopped before uploadFiles is
            // called again at the end.
            this.activity.stopService(new Intent(this.activity, FileUploaderService.class));

            // failedIds and links begin as copies of dayCounts and downloadLinks, so they can be
            // extended before being written back.
            Map<Integer, Map<String, Long>> failedIds = new LinkedHashMap<>();

            Map<String, Long> map;
            // Create a map for the current message at the given position
            map = new HashMap<>();
            // Get a copy of the downloadLinks list
            List<String> links = new ArrayList<>();
            // Recreate the failedIds map by putting all entries from dayCountsMap
            failedIds.putAll(this.activity.dayCounts);
            links.addAll(this.activity.downloadLinks);

            // Retrieve the ChatMessageJDO object at position pos
            ChatMessageJDO message = this.activity.messages.get(pos);
            // Set the delivery status of the message to pending
            message.setDeliveryStatus("pending");
            // If the file JDO is missing, rebuild it from the message meta
            if(message.getFileJDO() == null && message.getMessageMeta() != null){
                // Rebuilds the file JDO from the first element of the meta "files" array. A JSON
                // error leaves fileJDO null and only prints the stack trace.
                try {
                    JSONObject object = new JSONObject(message.getMessageMeta());
                    JSONObject fileObject = null;
                    // Check if the object contains a "files" array
                    if(object.has("files")){
                        JSONArray array = object.getJSONArray("files");

                        // If the array is not null and has at least one element, get the first object
                        if(array != null && array.length() > 0){
                            fileObject = array.getJSONObject(0);
                        }
                    }

                    // If fileObject is not null, parse the file transfer and set it to the message
                    if(fileObject != null){
                        FileTransferMessageJDO transferMessageJDO = this.activity.chatHelper.parseFileTransfer(message.getMessageID(), fileObject);
                        message.setFileJDO(transferMessageJDO);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Update the messages list with the updated message
            this.activity.messages.set(pos, message);
            this.activity.notifyMessageChanged(pos);

            List<ChatMessageJDO> messageList = new ArrayList<>();
            messageList.add(message);
            this.activity.new SaveMessagesTask(messageList, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            // The entry for pos replaces any existing dayCounts entry for the same position.
            String key = message.getMessageID();

            map.put(key, message.getDateAdded());
            failedIds.put(pos, map);
            this.activity.dayCounts.putAll(failedIds);

            // When links already exist, the message's link is added once if fileJDO is set.
            // Otherwise the link comes from fileJDO or is parsed again from the meta, and failures
            // are only logged.
            if (links.size() > 0) {
                if (message.getFileJDO() != null) {
                    if(! links.contains(message.getFileJDO().getDownloadLink())){
                        links.add(message.getFileJDO().getDownloadLink());
                    }
                }
            } else {
                // Otherwise take the link from the file JDO or from the message meta
                if (message.getFileJDO() != null && message.getFileJDO().getDownloadLink() != null) {
                    links.add(message.getFileJDO().getDownloadLink());
                } else {
                    try {
                        JSONObject object = new JSONObject(message.getMessageMeta());
                        JSONArray array = object.getJSONArray("files");
                        JSONObject fileObject = array.getJSONObject(0);

                        FileTransferMessageJDO transferMessageJDO = this.activity.chatHelper.parseFileTransfer(key, fileObject);
                        if (transferMessageJDO != null) {
                            links.add(transferMessageJDO.getDownloadLink());
                        }

                    } catch (Exception e) {
                        Log.d("ChatActivity", "the exception is " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            // fileName ends up as the body of the last message visited, in the insertion order of
            // failedIds.
            String fileName = "";

            for (Map.Entry<Integer, Map<String, Long>> entry : failedIds.entrySet()) {

                int xIndex = entry.getKey();

                // Keys that are not negative must be valid positions in messages, because they
                // index it directly.
                if (xIndex >= 0) {
                    // Check if the xIndex is not already present in the dayTotalsMap
                    if (!this.activity.dayTotals.containsKey(xIndex)) {
                        // If xIndex is not present, put it in the dayTotalsMap along with the corresponding value from the failedIds map
                        this.activity.dayTotals.put(entry.getKey(), entry.getValue());
                    }

                    ChatMessageJDO currentMessage = this.activity.messages.get(xIndex);
                    fileName = currentMessage.getMessage();
                    currentMessage.setDeliveryStatus("pending");
                    this.activity.messages.set(xIndex, currentMessage);
                    this.activity.notifyMessageChanged(xIndex);
                }
            }

            // downloadLinks is replaced with the merged list, so it matches exactly what is passed
            // to uploadFiles.
            this.activity.downloadLinks.clear();
            this.activity.downloadLinks.addAll(links);
            this.activity.uploadFiles(failedIds, links, fileName);
        }else{
            // The offline path only updates the list and the view. Unlike the online path, nothing
            // is saved.
            ChatMessageJDO message = this.activity.messages.get(pos);
            message.setDeliveryStatus("failed");
            this.activity.messages.set(pos, message);
            this.activity.notifyMessageChanged(pos);
            this.activity.dialogHelper.showToast(this.activity.contextOf(this.activity),
                    "There is no internet connection");
        }
    }
}
