/*
 * When the WebView starts a download, passes only the URL and the Content-Disposition value to
 * WebviewActivity.startDownload. The user agent, MIME type and content length are dropped.
 */
package app.ui.listeners;

import android.webkit.DownloadListener;

import com.dalsanix.anywhereworks.activity.WebviewActivity;

public final  class WebviewDownloadListener implements DownloadListener {
    public final WebviewActivity activity;

    public WebviewDownloadListener(WebviewActivity activity) {
        this.activity = activity;
    }
@Override
public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
    WebviewActivity.startDownload(activity, url, contentDisposition);
}
}
