/*
 * Shows the terms and conditions page in a WebView, with a progress bar that is visible while a
 * page loads. The URL comes from CommonHelper: for a logged-in user it is looked up from the
 * stored brand id, which falls back to the bundled brand_id resource, and otherwise it comes from
 * the SIM. The close button is wired to a shared toolbar listener, and back navigation slides the
 * screen out to the right.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dalsanix.anywhereworks.R;

import app.helpers.CommonHelper;
import app.helpers.PreferenceHelper;
import app.ui.listeners.ToolbarClickListener;

public class TermsAndConditionActivity extends Activity {
    public static final int NONE = 0;

    WebView webView;
    ProgressBar progressBar;

    AppCompatImageView closeButton;

    SharedPreferences preferences;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide animation replaces the default close
        // transition.
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_condition);

        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progress_bar);
        closeButton = findViewById(R.id.imgClose_tnc);
        // The layout includes a profile edit icon that this screen hides.
        AppCompatImageView img_edit_profile = findViewById(R.id.img_edit_profile);
        img_edit_profile.setVisibility(View.GONE);
        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        preferences = preferenceHelper.getPreferences();
        webView.setWebViewClient(new TermsWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        CommonHelper commonHelper = new CommonHelper();

        String url = null;
        // Both branches assign the helper's result directly as the URL to load, so its value is
        // passed to loadUrl unchanged.
        if (preferences.getBoolean("user_logged_in", false)) {
            String brandId = preferences.getString("brand_id", getResources().getString(R.string.brand_id));
            url = commonHelper.getRegionLabelByNumber(this, brandId);
        } else {
            url = commonHelper.getRegionLabelBySim(this);
        }

        closeButton.setOnClickListener(new ToolbarClickListener(this, 15));

        webView.loadUrl(url);
    }


    /**
     * Follows page loads only to toggle the progress bar. Errors go to the default handling, with
     * no extra UI.
     */
    public final class TermsWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }
}
