package com.dalsanix.anywhereworks.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileMetaJDO;
import com.dalsanix.anywhereworks.object.UploadJDO;
import com.dalsanix.anywhereworks.receiver.FileUploadNotificationReceiver;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import app.api.AwApiClient;
import app.config2.Endpoints;
import app.helpers.FileHelper;
import app.helpers.SentryLogger;
import helpers.FileUploader;

/**
 * Uploads the files an Intent names, one after another, to the file service, with a progress
 * notification whose cancel button stops it.
 * <p>
 * Extras: {@code file_uris} (the files, as content URIs or paths), {@code file_upload_type} (an
 * UploadType, PRIVATE when absent), {@code sender_name}, and for a profile photo
 * {@code profile_type}, {@code is_customer} and {@code customer_id}. A chat upload also passes
 * {@code chat_mode} true, {@code conversation_id}, {@code conversation_name},
 * {@code share_with_users}, {@code user_entities} (the receivers) and {@code temp_message_map}
 * (position of each placeholder message to its {id: date added}).
 * <p>
 * Broadcasts (local): {@code action_aw_file_upload_progress_update} with
 * {@code uploading_file_count} and {@code uploading_completed_count} after each progress step,
 * then {@code action_aw_file_upload_completed} with {@code cwa_uploaded_file_list} (a JSON array
 * of the uploaded files), or {@code action_upload_cancelled} when the upload was cancelled.
 */
public class FileUploaderService extends Service {
    private static final String TAG = "FileUploaderService";
    private static final String CHANNEL_ID = "file_upload";
    private static final int NOTIFICATION_ID = 1101;

    /** True from the start of a batch until it ends or is cancelled. */
    public static boolean uploading = false;
    /** Set by the notification's cancel button before it stops the service. */
    public static boolean isUploadCancelled = false;

    boolean cancelled;
    boolean chatMode;
    FileUploader.UploadType uploadType = FileUploader.UploadType.PRIVATE;
    boolean shareWithUsers;
    String conversationId;
    String conversationName;
    /** Placeholder chat messages still waiting for their file: position to {message id: date}. */
    final Map<Integer, Map<String, Long>> pendingTempMessages = new LinkedHashMap<>();
    /** Progress in percent points over the whole batch: 100 per file. */
    int totalProgress;
    int currentProgress;
    int currentFileProgress;
    /** The progress of the files already done (100 each). */
    int fileProgressBase;

    private String uploadUrl;
    private UploadTask uploadTask;
    private NotificationCompat.Builder notificationBuilder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        if (uploadTask != null && uploading) {
            // One batch at a time: a second start while uploading is dropped.
            Log.i(TAG, "An upload is already running");
            return START_NOT_STICKY;
        }
        cancelled = false;
        isUploadCancelled = false;
        uploading = true;

        Serializable type = intent.getSerializableExtra("file_upload_type");
        // The type may come as another enum with the same constant names, so it is read by name.
        uploadType = type instanceof Enum
                ? FileUploader.UploadType.valueOf(((Enum<?>) type).name())
                : FileUploader.UploadType.PRIVATE;
        chatMode = intent.getBooleanExtra("chat_mode", false);
        shareWithUsers = intent.getBooleanExtra("share_with_users", false);
        conversationId = intent.getStringExtra("conversation_id");
        conversationName = intent.getStringExtra("conversation_name");
        pendingTempMessages.clear();
        Serializable tempMessages = intent.getSerializableExtra("temp_message_map");
        if (tempMessages instanceof Map) {
            pendingTempMessages.putAll((Map<Integer, Map<String, Long>>) tempMessages);
        }

        StringBuilder url = new StringBuilder(Endpoints.fileUploadUrl).append("?type=").append(uploadType.name());
        String profileType = intent.getStringExtra("profile_type");
        if (profileType != null) {
            url.append("&profileType=").append(profileType);
        }
        if (intent.getBooleanExtra("is_customer", false) && intent.getStringExtra("customer_id") != null) {
            url.append("&customerId=").append(intent.getStringExtra("customer_id"));
        }
        uploadUrl = url.toString();

        ArrayList<String> fileUris = intent.getStringArrayListExtra("file_uris");
        ArrayList<EntityJDO> receivers = intent.getParcelableArrayListExtra("user_entities");
        ArrayList<UploadJDO> uploads = new ArrayList<>();
        if (fileUris != null && !fileUris.isEmpty()) {
            uploads.add(new UploadJDO(new ArrayList<>(fileUris), intent.getStringExtra("sender_name"), receivers));
        }
        int fileCount = fileUris == null ? 0 : fileUris.size();
        totalProgress = 100 * fileCount;
        currentProgress = 0;
        currentFileProgress = 0;
        fileProgressBase = 0;

        showNotification();
        uploadTask = new UploadTask(this, uploads, fileCount);
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopping the service (cancel button, chat cancel or retry) cancels the batch; the file
        // going out finishes, its result is dropped.
        cancelled = true;
        uploading = false;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
        super.onDestroy();
    }

    /**
     * Shows the batch's progress (progress out of max) in the upload notification.
     */
    void reportProgress(int max, int progress) {
        if (notificationBuilder == null) {
            return;
        }
        notificationBuilder.setProgress(max, Math.min(progress, max), max == 0);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "File uploads", NotificationManager.IMPORTANCE_LOW));
        }
        Intent cancelIntent = new Intent(this, FileUploadNotificationReceiver.class);
        PendingIntent cancelPending = PendingIntent.getBroadcast(this, 0, cancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle("Uploading files")
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .addAction(0, "Cancel", cancelPending);
        reportProgress(totalProgress, 0);
    }

    /**
     * A path without a scheme is a local file; anything else is parsed as a URI.
     */
    static Uri toUri(String fileUri) {
        Uri uri = Uri.parse(fileUri);
        return uri.getScheme() == null ? Uri.fromFile(new File(fileUri)) : uri;
    }

    /**
     * Sends the files of every upload entry in turn. Each file's reply goes to that entry's
     * UploadCallbackHandler, which collects the uploaded files in responseArray.
     */
    final class UploadTask extends AsyncTask<Void, Integer, Boolean> {
        final FileUploaderService service;
        final Context context;
        final ArrayList uploads;
        final int fileCount;
        final JSONArray responseArray = new JSONArray();
        int completedCount;
        int transferred;
        int fileProgress;
        private FileUploader.UploadCallback currentCallback;

        UploadTask(FileUploaderService service, ArrayList<UploadJDO> uploads, int fileCount) {
            this.service = service;
            this.context = service.getApplicationContext();
            this.uploads = uploads;
            this.fileCount = fileCount;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            for (int index = 0; index < uploads.size(); index++) {
                UploadJDO upload = (UploadJDO) uploads.get(index);
                currentCallback = new UploadCallbackHandler(this, index, responseArray);
                // A copy is walked, since the handler removes each finished file from the entry.
                for (String fileUri : new ArrayList<>(upload.getFileUris())) {
                    if (service.cancelled || isUploadCancelled) {
                        return false;
                    }
                    try {
                        Uri uri = toUri(fileUri);
                        FileMetaJDO meta = FileHelper.getFileMeta(context, uri);
                        HttpHelper response = AwApiClient.uploadFile(context, uploadUrl, uri, meta, new ProgressPublisher(this));
                        if (response.getResponseStatusCode() >= 200 && response.getResponseStatusCode() < 300) {
                            currentCallback.onUploadComplete(fileUri, response.getResponseData());
                        } else {
                            Log.e(TAG, "Upload failed with " + response.getResponseStatusCode() + " for " + fileUri);
                        }
                    } catch (Exception e) {
                        SentryLogger.captureException(e);
                        Log.e(TAG, "Upload failed for " + fileUri, e);
                    }
                    service.fileProgressBase += 100;
                    publishProgress();
                }
            }
            return !(service.cancelled || isUploadCancelled);
        }

        /**
         * Called by ProgressPublisher with the current file's percent.
         */
        void onFileProgress(int progress) {
            if (currentCallback != null) {
                currentCallback.onProgressUpdate(completedCount, progress);
            }
        }

        /**
         * Queues a progress broadcast on the UI thread.
         */
        void publishProgress() {
            super.publishProgress(completedCount);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Intent intent = new Intent("action_aw_file_upload_progress_update");
            intent.putExtra("uploading_file_count", fileCount);
            intent.putExtra("uploading_completed_count", completedCount);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        @Override
        protected void onPostExecute(Boolean finished) {
            uploading = false;
            Intent intent;
            if (finished) {
                intent = new Intent("action_aw_file_upload_completed");
                intent.putExtra("cwa_uploaded_file_list", responseArray.toString());
            } else {
                intent = new Intent("action_upload_cancelled");
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            service.stopSelf();
        }
    }

    /**
     * Deletes a placeholder chat message once its file has been sent as a real message.
     */
    final class TempMessageTask extends AsyncTask<Void, Void, Boolean> {
        private final String tempMessageId;

        TempMessageTask(String tempMessageId) {
            this.tempMessageId = tempMessageId;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return new ChatMessageDao(FileUploaderService.this).deleteById(tempMessageId);
        }
    }
}
