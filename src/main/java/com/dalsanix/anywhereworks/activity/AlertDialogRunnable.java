/*
 * Shows an alert on a NavigationActivity when run, with title, could-not-connect-TLS message and
 * OK label all taken from string resources and the last constructor argument set to false.
 */
package com.dalsanix.anywhereworks.activity;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.data_model.AlertDialogContent;

import app.helpers.DialogHelper;

final class AlertDialogRunnable implements Runnable {
    final NavigationActivity activity;

    AlertDialogRunnable(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final NavigationActivity finalActivity = this.activity;
        // Skipped once the activity is finishing, because a dialog can't be shown on a window that
        // is closing.
        if (!finalActivity.isFinishing()) {
            AlertDialogContent msg = new AlertDialogContent(finalActivity.activityContext.getString(R.string.title_alert),
                    finalActivity.activityContext.getString(R.string.message_could_not_connect_tls), finalActivity.activityContext.getString(R.string.label_ok),
                    false);
            DialogHelper.showAlertDialog(finalActivity, msg);
        }
    }
}
