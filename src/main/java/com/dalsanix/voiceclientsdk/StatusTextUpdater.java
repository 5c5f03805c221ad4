/*
 * Runnable that writes a status string into the call screen.
 */
package com.dalsanix.voiceclientsdk;

final class StatusTextUpdater implements Runnable {
    final CallActivity activity;
    final String text;

    StatusTextUpdater(CallActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        CallActivity activity = this.activity;
        String text = this.text;
        // 0 is View.VISIBLE. The active-call label is used while that layout shows, the plain
        // status label otherwise.
        if (activity.activeCallLayout.getVisibility() == 0) {
            activity.activeCallStatusText.setText(text);
        } else {
            activity.callStatusText.setText(text);
        }
    }
}
