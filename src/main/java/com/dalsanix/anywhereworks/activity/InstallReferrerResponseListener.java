/*
 * Handles the Play install-referrer connection result for the splash screen. On success it reads
 * the referrer details and logs them. It then queues InstallReferrerTrackingTask with the referrer
 * string on the main looper, commits is_referrer_info_stored to referrerPrefs, and ends the
 * connection. On a failure code or a RemoteException it logs, ends the connection and does no
 * tracking.
 */
package com.dalsanix.anywhereworks.activity;

import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import app.helpers.SentryLogger;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

final class InstallReferrerResponseListener implements InstallReferrerStateListener {
    final private SplashActivity activity;
    final private InstallReferrerClient referrerClient;
    @Override
    final public void onInstallReferrerSetupFinished(int responseCode) {
        StringBuilder sb = new StringBuilder();
        sb.append("INSTALL REFERRER :onInstallReferrerSetupFinished: Response ").append(responseCode);
        Log.d("SplashActivity", sb.toString());
        StringBuilder sbx = new StringBuilder();
        sbx.append(" INSTALL REFERRER :onInstallReferrerSetupFinished: Response ").append(responseCode);
        System.out.println(sbx.toString());
        Log.d("SplashActivity", "INSTALL REFERRER :onInstallReferrerSetupFinished: Response " + responseCode);
        // Codes follow InstallReferrerClient.InstallReferrerResponse: 0 is OK, 1 is
        // SERVICE_UNAVAILABLE and 2 is FEATURE_NOT_SUPPORTED. Any other non-zero code closes the
        // connection without a log line.
        if (responseCode != 0) {
            referrerClient.endConnection();
            if (responseCode != 1) {
                if (responseCode == 2) {
                    Log.d("SplashActivity", "INSTALL REFERRER : InstallReferrerResponse.FEATURE_NOT_SUPPORTED: ");
                }
            } else {
                Log.d("SplashActivity", "INSTALL REFERRER : InstallReferrerResponse.SERVICE_UNAVAILABLE: ");
            }
        } else {
            Log.d("SplashActivity", "INSTALL REFERRER : InstallReferrerResponse.OK: ");
            ReferrerDetails referrerDetails = null;
            try {
                // getInstallReferrer is a remote call to the Play Store service and can throw
                // RemoteException. The click and install timestamps logged below are in seconds.
                referrerDetails = this.referrerClient.getInstallReferrer();
                Log.d("SplashActivity", "INSTALL REFERRER : referrerUrl " + referrerDetails.getInstallReferrer());
                Log.d("SplashActivity", "INSTALL REFERRER : referrerClickTime " + referrerDetails.getReferrerClickTimestampSeconds());
                Log.d("SplashActivity", "INSTALL REFERRER : appInstallTime " + referrerDetails.getInstallBeginTimestampSeconds());
                Log.d("SplashActivity", "INSTALL REFERRER : instantExperienceLaunched " + referrerDetails.getGooglePlayInstantParam());
            } catch (RemoteException e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
                referrerClient.endConnection();
                return;
            }
            String referrerUrl = referrerDetails.getInstallReferrer();
            System.out.println(" INSTALL REFERRER : lReferrerUrl " + referrerUrl);
            Log.d("SplashActivity", "INSTALL REFERRER : referrerUrl " + referrerUrl);
            Log.d("SplashActivity", "INSTALL REFERRER : referrerUrl " + referrerUrl);

            // The post returns at once, so the synchronous flag commit and endConnection below do
            // not wait for the tracking task to run.
            new Handler(activity.getMainLooper()).post(new InstallReferrerTrackingTask(this.activity, referrerUrl));
            //Save storeprefs about campaign tracking
            activity.referrerPrefs.edit().putBoolean("is_referrer_info_stored", true).commit();
            referrerClient.endConnection();
        }
    }

    /**
     * Disconnects are ignored and no reconnect is attempted.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    InstallReferrerResponseListener(SplashActivity splashActivity, InstallReferrerClient referrerClient) {
        this.activity = splashActivity;
        this.referrerClient = referrerClient;
    }
}
