/*
 * When run, shows a non-cancelable dialog telling the user their account was updated and offering
 * a single log-out button. Tapping it signs out of the voice client with the stored access token,
 * clears the session data and restarts at the branded login screen with a slide animation.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.voiceclientsdk.VoiceClient;

final class PasswordChangedRunnable implements Runnable {
    final NavigationActivity activity;

    PasswordChangedRunnable(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity.activityContext)
                .setTitle("Account updated")
                .setMessage("Please log out and log back in with your new password.")
                .setPositiveButton("Log out now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int buttonIndex) {
                        Intent intent = new Intent(activity.activityContext, BrandingLoginActivity.class);

                        // A missing token is passed on as an empty string.
                        String token = activity.prefs.getString("fullAuth_accessToken", "");
                        VoiceClient.logout(activity.activityContext, token);

                        activity.sessionManager.logoutAndClearData(activity.activityContext);
                        activity.startActivity(intent);
                        // finishAffinity closes this activity and those beneath it in the task, so
                        // back can't return to screens of the signed-out session.
                        activity.finishAffinity();
                        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }
}
