/*
 * Shows one image full-screen with zoom and offers download, forwarding to chosen contacts, and
 * sharing its URL as text. onCreate copies everything from the launching intent into fields that
 * the click handlers, the permission callback and the activity result read later. Download runs
 * through startDownload, which may first request storage permissions under request code 990 and is
 * re-entered from onRequestPermissionsResult once all are granted. Forwarding opens
 * ContactChooserActivity under request code 991. onActivityResult then shares an existing file
 * through SendFileTask, posts a chat message for link types, or builds a file-transfer message
 * from the image details JSON.
 */
package com.dalsanix.anywhereworks.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.helpers.CommonHelper;
import app.helpers.EventTracker;
import app.helpers.FileHelper;
import app.helpers.FileShareHelper;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.helpers.DialogHelper;

import images.ImageUrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDetailActivity extends AppCompatActivity implements View.OnClickListener {
    AppCompatImageView backButton;
    AppCompatImageView moreButton;
    AppCompatImageView downloadButton;
    /**
     * Raw string from the "image_details" extra. When it is absent the options button is hidden
     * and any forwarding result is ignored in onActivityResult.
     */
    String imageDetails;
    String fileUrl;
    RelativeLayout optionsLayout;
    PhotoView photoView;
    TextView forwardButton;
    TextView shareButton;
    SharedPreferences prefs;
    String downloadLink;
    String fileName;
    String thumbnailUrl;
    String userId;
    /**
     * When present, forwarding shares this stored file by its id through SendFileTask instead of
     * building a message from imageDetails.
     */
    FileTransferMessageJDO fileJdo;
    /**
     * Compared with "link" in onActivityResult only when fileJdo is null, so it must be non-null
     * whenever forwarding happens without a file object.
     */
    String fileType;

    /**
     * Every value is read once here from the intent; extras that are absent stay null in their
     * fields.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558464);
        photoView = findViewById(2131362761);
        moreButton = findViewById(2131363413);
        backButton = findViewById(2131362213);
        downloadButton = findViewById(2131362512);
        optionsLayout = findViewById(2131363414);
        forwardButton = findViewById(2131363418);
        shareButton = findViewById(2131363417);
        prefs = new PreferenceHelper(this).getPreferences();
        moreButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        optionsLayout.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        fileName = getIntent().getStringExtra("file_name");
        fileUrl = getIntent().getStringExtra("file_url");
        thumbnailUrl = getIntent().getStringExtra("thumbnail_url");
        downloadLink = getIntent().getStringExtra("file_download_link");
        fileType = getIntent().getStringExtra("file_type");
        fileJdo = getIntent().getParcelableExtra("file_jdo");
        // Only intents carrying image details enable the options button; userId is read only in
        // that case and stays null otherwise.
        if (getIntent().hasExtra("image_details")) {
            imageDetails = getIntent().getStringExtra("image_details");
            userId = getIntent().getStringExtra("user_id");
        } else {
            moreButton.setVisibility(View.GONE);
        }
        // Allows zooming up to 13 times the fitted scale.
        photoView.setMaximumScale(13.0f);
        Log.d("ImageDetailActivity", "image name to be stored " + fileName);
        // Show the thumbnail while the full-size image loads
        RequestBuilder<Drawable> thumbnailRequest = Glide.
                with(this)
                .load(thumbnailUrl);
        // Loads the full image from the URL that ImageUrlBuilder derives from fileUrl with
        // argument 2. Glide.with(this) ties both requests to this activity's lifecycle.
        Glide.
                with(this).
                load(ImageUrlBuilder.getImageUrl(this, fileUrl, 2))
                .thumbnail(thumbnailRequest)
                .into(photoView);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's resource id. Each case matches a view registered in
        // onCreate, and tapping the options layout itself just hides it.
        switch (v.getId()) {
            case 2131363413:
                // The options menu opens only while the active network reports connected;
                // otherwise only a toast is shown.
                NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                boolean isConnectionAvailable = netInfo != null && netInfo.isConnected();
                if (isConnectionAvailable) {
                    optionsLayout.setVisibility(View.VISIBLE);
                } else {
                    DialogHelper.showToast(this, "There is no internet connection");
                }
                break;
            case 2131362213:
                onBackPressed();
                break;
            case 2131363418:
                // The menu is hidden before the chooser starts, so it is closed when the user
                // comes back.
                optionsLayout.setVisibility(View.GONE);
                // Result is handled in onActivityResult with request code 991
                startActivityForResult(new Intent(this, ContactChooserActivity.class).
                        putExtra("user_id", userId)
                        .putExtra("file_url", fileUrl), 991);
                overridePendingTransition(2130772021, 2130772026);
                break;
            case 2131362512:
                startDownload();
                break;
            case 2131363417:
                optionsLayout.setVisibility(View.GONE);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Only the file URL is shared, as plain text, not the image data; the chooser asks
                // for the target app each time.
                sendIntent.putExtra(Intent.EXTRA_TEXT, fileUrl);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Choose  app");
                startActivity(shareIntent);
                // The event is tracked right after the chooser starts, so it counts the attempt
                // whether or not the user completes the share.
                HashMap map = new EventTracker(this).getEventProperties();
                new EventTracker(this).trackEvent("File External Share",map);
                break;
            case 2131363414:
                optionsLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Starts the image download after checking connectivity and, on API 23 to 28 only, the storage
     * permissions. From Android Q onward and below API 23 no runtime request is made. When
     * permissions are missing this call only requests them and returns; the download itself starts
     * later from onRequestPermissionsResult.
     */
    public final void startDownload() {
        NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean isConnectionAvailable = netInfo != null && netInfo.isConnected();
        if (isConnectionAvailable) {
            int currentApiVersion = Build.VERSION.SDK_INT;
            boolean isPermissionGranted = false;
            FileHelper.FileType typeImage = FileHelper.FileType.IMAGE_TYPE;
            if (currentApiVersion >= Build.VERSION_CODES.Q) {
                isPermissionGranted = true;
            } else {
                if (currentApiVersion >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Download resumes from onRequestPermissionsResult once granted
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,}, 990);
                    } else {
                        isPermissionGranted = true;
                    }
                } else {
                    // Below API 23 permissions are granted at install time, so no check is needed.
                    isPermissionGranted = true;
                }
            }
            if (isPermissionGranted) {
                DialogHelper.showToast(this, "Download started...");
                FileHelper.download(this, downloadLink, fileName, typeImage, 2);
            }
        } else {
            DialogHelper.showToast(this, "There is no internet connection");
        }
    }

    /**
     * Calling finish after super.onBackPressed makes sure the activity closes before the custom
     * exit animation is set.
     */
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(2130772019, 2130772025);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 990) {
            boolean allPermissionsGranted = true;
            // Any single denial blocks the retry. With an empty result array the flag stays true,
            // so startDownload runs again and checks the permissions itself.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    allPermissionsGranted = false;
                }
            }
            if (allPermissionsGranted) {
                startDownload();
            }
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the contact chooser is handled; a cancelled chooser does
        // nothing.
        if (requestCode == 991 && resultCode == RESULT_OK) {
            if (data != null && data.hasExtra("entity_list")) {
                ArrayList<EntityJDO> entityList = data.getParcelableArrayListExtra("entity_list");
                // Forwarding needs both a recipient list and imageDetails, even when fileJdo
                // drives the send.
                if (entityList != null && imageDetails != null) {
                    try {
                        if (fileJdo != null) {
                            // Shares the existing file off the main thread; chat messages are
                            // created in onPostExecute only after sharing succeeds.
                            new SendFileTask(fileJdo, entityList).execute();
                        } else {
                            if (fileType.equals("link")) {
                                // For links the raw imageDetails string is sent as a plain chat
                                // message, with one CommonHelper call per recipient.
                                for (EntityJDO entityJDO : entityList) {
                                    CommonHelper messageSender = new CommonHelper();
                                    messageSender.createChatMessage(ImageDetailActivity.this, imageDetails, entityJDO, "chat", null, null, null);
                                }
                            } else {
                                // For other types imageDetails must be JSON with a fileName key.
                                // The sender's name from preferences is written into from and into
                                // a summary line; with first name A, last name B and file a.png
                                // the line reads "A B has sent a file : a.png".
                                JSONObject chatMsgObj = new JSONObject(imageDetails);
                                String userName = prefs.getString("first_name", "") + " " + prefs.getString("last_name", "");
                                chatMsgObj.put("from", userName);
                                String chatMsg = userName + " has sent a file : " + chatMsgObj.getString("fileName");
                                chatMsgObj.put("chatMessageObjStr", chatMsg);
                                new CommonHelper().createFileTransferMessages(ImageDetailActivity.this, entityList, chatMsgObj.toString(), null, null, null, true);
                            }
                        }
                        // The toast is shown as soon as sending has started; for SendFileTask it
                        // comes before any sharing result.
                        DialogHelper.showToast(this, "Sending...");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shares one file id with the selected recipients on a background thread. Then, on the main
     * thread, it builds a file-transfer chat message from the file's metadata and sends it to the
     * same recipients. As an inner class it reads prefs from the activity.
     */
    private final class SendFileTask extends AsyncTask<Void, Void, Boolean> {
        List<EntityJDO> recipients;
        FileTransferMessageJDO fileMessage;

        public SendFileTask(FileTransferMessageJDO fileJDO, ArrayList<EntityJDO> selectedEntities) {
            this.recipients = selectedEntities;
            this.fileMessage = fileJDO;
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            FileShareHelper fileShareHelper = new FileShareHelper(ImageDetailActivity.this);
            // The file id is wrapped in a one-element list because only this file is shared.
            return fileShareHelper.shareFiles(Collections.singletonList(fileMessage.getFileId()), recipients);
        }

        @Override
        protected final void onPostExecute(Boolean response) {
            if (response) {
                try {
                    String userName = prefs.getString("first_name", "") + " " + prefs.getString("last_name", "");
                    JSONObject msgStrObj = new JSONObject();
                    msgStrObj.put("fileLink", fileMessage.getFileLink());
                    msgStrObj.put("fileName", fileMessage.getFileName());
                    msgStrObj.put("contentType", fileMessage.getFileContentType());
                    msgStrObj.put("size", fileMessage.getFileSize());
                    // Thumbnail and image info are added only when non-empty. imageInfo is stored
                    // as a nested JSON object, so a file info string that is not valid JSON ends
                    // in the catch below.
                    if (!TextUtils.isEmpty(fileMessage.getThumbnail())) {
                        msgStrObj.put("thumbnail", fileMessage.getThumbnail());
                    }
                    if (!TextUtils.isEmpty(fileMessage.getFileInfo())) {
                        msgStrObj.put("imageInfo", new JSONObject(fileMessage.getFileInfo()));
                    }
                    msgStrObj.put("downloadLink", fileMessage.getDownloadLink());
                    msgStrObj.put("fileId", fileMessage.getFileId());
                    msgStrObj.put("from", userName);
                    String chatMsg = userName + " has sent a file : " + fileMessage.getFileName();
                    msgStrObj.put("chatMessageObjStr", chatMsg);
                    new CommonHelper().createFileTransferMessages(ImageDetailActivity.this, recipients, msgStrObj.toString(), null, null, null, true);
                } catch (JSONException e) {
                    SentryLogger.SentryReporter.reportException(e);
                    e.printStackTrace();
                }
            } else {
                // Reached only when shareFiles returns false.
                DialogHelper.showToast(ImageDetailActivity.this, "Sending failed !");
            }
        }
    }
}
