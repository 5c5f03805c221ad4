/*
 * Full-screen WebView activity that loads a URL from its launch intent with a bearer token header,
 * and offers file downloads. Documents are loaded through Google Docs' embedded viewer. A download
 * goes from startDownload through permission checks to confirmAndDownload and FileHelper. When
 * permissions must be requested, the file URL and name wait in fields so
 * onRequestPermissionsResult can resume the same download. Page script can open a share sheet
 * through the bridge registered as "Android".
 */
package com.dalsanix.anywhereworks.activity;

import app.ui.listeners.MiscClickListener;
import app.ui.listeners.ProfileClickListener;
import app.ui.listeners.WebviewCancelListener;
import app.ui.listeners.WebviewDownloadListener;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.helpers.DialogHelper;
import app.helpers.FileHelper;
import app.helpers.PreferenceHelper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.ReferAFriend;

import io.sentry.Sentry;

import java.util.HashMap;
import java.util.Map;

public class WebviewActivity extends AppCompatActivity {

    public static final int DEFAULT_VALUE = 0;
    private static final String TAG = "WebviewActivity";
    WebView webView;
    ProgressBar progressBar;
    AppCompatImageView backButton;
    LatoTextView titleView;
    AppCompatImageView downloadButton;
    /**
     * Set from the web_view_download extra. When true, the download button is shown and no
     * WebPageClient is installed.
     */
    boolean isDownload = false;
    /**
     * Held between startDownload and the permission callback, so a granted request resumes with
     * the same file.
     */
    private String fileUrl, fileName;
    private FileHelper downloader;
    private WebviewActivity activity;
    private String downloadUrl = null, pageUrl = null;
    private String pageTitle = null;
    private FileHelper.FileType fileType = null;
    SharedPreferences preferences;

    /**
     * Downloads the image at downloadUrl, or at pageUrl when no separate download URL was given,
     * and uses the page title as the file name.
     */
    public static void downloadImage(WebviewActivity webviewActivity) {
        webviewActivity.downloader.download(
                webviewActivity,
                webviewActivity.downloadUrl == null ? webviewActivity.pageUrl : webviewActivity.downloadUrl,
                webviewActivity.pageTitle,
                FileHelper.FileType.IMAGE_TYPE, 2);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entity_profile);
        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes WebShareInterface to page JavaScript as window.Android, and only methods marked
        // @JavascriptInterface can be called from script.
        webView.addJavascriptInterface(new WebShareInterface(),"Android");

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        backButton = (AppCompatImageView) findViewById(R.id.back_btn);
        titleView = (LatoTextView) findViewById(R.id.page_title);
        downloadButton = (AppCompatImageView) findViewById(R.id.download_btn);
        activity = this;

        // Remote debugging of web contents is on only when the installed application is flagged
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        downloader = new FileHelper();
        PreferenceHelper p = new PreferenceHelper(WebviewActivity.this);
        preferences = p.getPreferences();

        Intent intent = getIntent();
        // getExtras() must be non-null, so the launcher has to pass extras. web_view_title must
        // also be non-null, because WebPageClient compares it on each page start.
        pageTitle = intent.getExtras().getString("web_view_title");
        pageUrl = intent.getExtras().getString("web_view_url");
        downloadUrl = intent.getExtras().getString("web_view_download_url");
        isDownload = intent.getExtras().getBoolean("web_view_download", false);
        if (intent.hasExtra("file_type")) {
            fileType = (FileHelper.FileType) intent.getExtras().getSerializable("file_type");
        }
        titleView.setText(pageTitle);

        // In download mode no WebPageClient is set, so page loads do not toggle the progress bar.
        if (!isDownload) {
            webView.setWebViewClient(new WebPageClient());
            webView.getSettings().setJavaScriptEnabled(true);
        }
        // Set in both modes, so downloads started by the page are handled either way.
        webView.setDownloadListener(new WebviewDownloadListener(this));
        downloadButton.setVisibility(isDownload ? View.VISIBLE : View.GONE);

        backButton.setOnClickListener(new MiscClickListener(this, 13));
        downloadButton.setOnClickListener(new ProfileClickListener(this, 16));

        // The token comes from fullAuth_accessToken. When it is absent, the header is still sent
        // with only the Bearer prefix.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + preferences.getString("fullAuth_accessToken", ""));
        Log.i(TAG, "URL : " + pageUrl);
        // The real URL is percent-encoded as a query parameter of the viewer. The headers go with
        // the viewer request, not to the document's own host.
        if (fileType != null && fileType == FileHelper.FileType.DOC_TYPE) {
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(pageUrl), headers);
        } else {
            webView.loadUrl(pageUrl, headers);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }

    }

    /**
     * The hardware back key walks back through web history first and finishes the activity only
     * when there is none. Returning true consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the progress bar while pages load, except when the page title is Billing in any letter
     * case, and hides it when a load finishes.
     */
    public final class WebPageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!pageTitle.equalsIgnoreCase("Billing")) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    /**
     * Receives a download's URL and Content-Disposition. The file name is the text after the first
     * '=' with quotes removed, so attachment; filename="report.pdf" gives report.pdf. A header
     * with no '=' is kept whole, since indexOf returns -1 and the substring starts at 0.
     */
    public static void startDownload(WebviewActivity activity, String url, String contentDisposition) {
        boolean canDownload = true;
        activity.fileName = contentDisposition.substring(contentDisposition.indexOf("=") + 1).replace("\"", "");
        activity.fileUrl = url;
        // On Android 13 and later only READ_MEDIA_IMAGES is checked. If it is missing, images and
        // audio are requested under code 889 and the download waits. From Android 6 to 12,
        // external storage read and write must both be granted, or both are requested and the
        // download waits. Below Android 6 nothing is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO}, 889);
            canDownload = false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
            // Media permission already granted, no storage permission needed
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (activity.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                activity.checkSelfPermission(
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            if (activity.checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    activity.checkSelfPermission(
                            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        889);
            }
            canDownload = false;
        }

        if (canDownload) {
            activity.confirmAndDownload(activity.fileUrl, activity.fileName);
        }
    }

    /**
     * The confirmation dialog cannot be dismissed with back or an outside tap. Yes checks for an
     * active, connected network before handing the URL and name to FileHelper as DOC_TYPE, and No
     * goes to WebviewCancelListener.
     */
    private void confirmAndDownload(final String fileUrl, final String fileName) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setMessage("Do you want to download this file ?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, id) -> {
                    Log.d(TAG, " delete option clicke ");
                    dialog.cancel();
                    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(CONNECTIVITY_SERVICE);

                    // A null network counts as offline.
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

                    if (isConnected) {
                        DialogHelper.showToast(activity, "Download started...");
                        downloader.download(activity, fileUrl, fileName, FileHelper.FileType.DOC_TYPE, 2);
                    } else {
                        DialogHelper.showToast(activity, "There is no internet connection");
                    }
                })
                .setNegativeButton("No", new WebviewCancelListener());

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    /**
     * Resumes a deferred download for request 889. Any denied permission blocks it except
     * READ_MEDIA_AUDIO, so denying audio alone still allows the download. An empty result array
     * leaves canDownload true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 889) {
            boolean canDownload = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED
                        && !Manifest.permission.READ_MEDIA_AUDIO.equals(permissions[i])) {
                    canDownload = false;
                }
            }
            if (canDownload) {
                confirmAndDownload(fileUrl, fileName);
            }
        }
    }

    /**
     * Script bridge whose showToast takes a JSON string, not toast text. It maps the string to
     * ReferAFriend and opens a plain-text share chooser filled with its mail subject and body. The
     * WebView calls it on its JavaScript thread, not the UI thread. Parse or launch failures are
     * reported to Sentry and logged.
     */
    final class WebShareInterface {
        ObjectMapper mapper = new ObjectMapper();
        @JavascriptInterface
        public void showToast(String toast) {

            try {

            ReferAFriend referAFriend = mapper.readValue(toast, ReferAFriend.class);
                Log.d(TAG, "showToast: " + toast);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, referAFriend.getMailSubject());
                intent.putExtra(Intent.EXTRA_TEXT, referAFriend.getMailBody());

                startActivity(Intent.createChooser(intent, "choose one"));
            } catch (Exception e) {
                Sentry.captureException(e);
                e.printStackTrace();
                Log.e(TAG, "Error : "+e.getMessage()+"", e);
            }
        }
    }
}
