/*
 * Replays the install referrer into Google Analytics and the app's AnalyticsTracker. It first
 * hands a synthetic INSTALL_REFERRER intent to CampaignTrackingReceiver. It then splits the
 * referrer's query into key=value pairs and logs each one as an INSTALL REFERRER event. Exceptions
 * are reported through SentryLogger and printed, not rethrown.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.util.Log;

import app.helpers.AnalyticsTracker;
import app.helpers.SentryLogger;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

final class InstallReferrerTrackingTask implements Runnable {
    final private SplashActivity activity;
    final private String referrerUrl;
    @Override
    final public void run() {
        SplashActivity splashActivity = this.activity;
        String referrerUrl = this.referrerUrl;
        try {
            Log.d("SplashActivity", "INSTALL REFERRER :trackInstallReferrer ");
            CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
            Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
            intent.putExtra("referrer", referrerUrl);
            StringBuilder sb = new StringBuilder();
            sb.append("INSTALL REFERRER :CampaignTrackingReceiver Data ");
            sb.append(intent.toString());
            Log.d("SplashActivity", sb.toString());
            campaignTrackingReceiver.onReceive(splashActivity.getApplicationContext(), intent);

            // The referrer may be a full URL or a bare query string, and it counts as a URL only
            // if it parses as both a URL and a URI. A null referrer makes new URL throw
            // MalformedURLException, which lands here and marks the string invalid.
            boolean isValidUri = true;
            try {
                new URL(referrerUrl).toURI();
            } catch (MalformedURLException | URISyntaxException e) {
                isValidUri = false;
            }

            if (referrerUrl != null) {
                    // A bare string such as utm_source=a&utm_medium=b is split whole, logging
                    // (utm_source, a) and then (utm_medium, b). A URL without a query yields null
                    // here, and the exception from split is caught below.
                    String query = isValidUri ? new URL(referrerUrl).getQuery() : referrerUrl;
                    String[] pairs = query.split("&");
                    AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(splashActivity.activity);
                    for (String pair : pairs) {
                        String[] entry = pair.split("=");
                        // A pair with no '=' or an empty value such as a= is skipped. For a=b=c
                        // only b is logged as the value.
                        if (entry.length < 2) {
                            continue;
                        }
                        analyticsTracker.logEvent("INSTALL REFERRER", entry[0], entry[1]);
                    }
            }
        }  catch (MalformedURLException e) {
            SentryLogger.captureException(e);
            e.printStackTrace();
        } catch (Exception e2) {
            SentryLogger.captureException(e2);
            e2.printStackTrace();
        }
    }

    InstallReferrerTrackingTask(SplashActivity splashActivity, String referrerUrl) {
        this.activity = splashActivity;
        this.referrerUrl = referrerUrl;
    }
}
