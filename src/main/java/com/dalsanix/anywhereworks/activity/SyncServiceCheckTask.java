/*
 * Checks whether InitialSyncService is still running, by its canonical class name, through the
 * activity's CommonHelper. If it is not, the sync screen switches to its failed state: the retry
 * button and message are shown, progress is hidden and the status text turns to the error colour.
 * While the service runs, nothing changes.
 */
package com.dalsanix.anywhereworks.activity;

import android.view.View;

import androidx.core.content.ContextCompat;

import app.helpers.CommonHelper;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.service.InitialSyncService;

final class SyncServiceCheckTask implements Runnable {
    @Override
    final public void run() {
        CommonHelper commonHelper = syncActivity.syncHelper;
        String canonicalName = InitialSyncService.class.getCanonicalName();
        if (!commonHelper.isServiceRunning(syncActivity, canonicalName)) {
            syncActivity.retryButton.setVisibility(View.VISIBLE);
            syncActivity.messageText.setVisibility(View.VISIBLE);
            syncActivity.progressView.setVisibility(View.INVISIBLE);
            syncActivity.statusText.setTextColor(ContextCompat.getColor(syncActivity, R.color.colorError));
        }
    }

    final SyncActivity syncActivity;

    SyncServiceCheckTask(SyncActivity syncActivity) {
        this.syncActivity = syncActivity;
    }
}
