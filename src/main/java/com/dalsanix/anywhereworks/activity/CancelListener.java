/*
 * Resets the chat screen when a dialog is cancelled: it drops the loaded messages, hides and
 * dismisses the loading indicator, clears the lock flag, stops refreshing and then updates the
 * empty view.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;
import android.util.Log;

final class CancelListener implements DialogInterface.OnCancelListener {

    final ChatActivity activity;

    CancelListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Log debugging message
        Log.d("ChatActivity", "the setOnCancelListener is called");
        // Clear the chatMessages list
        this.activity.messages.clear();
        this.activity.setLoadingVisible(activity, false);
        this.activity.dismissLoading();
        // Clears the lock so it does not stay set after the cancel.
        this.activity.isLocked = false;
        this.activity.stopRefreshing();
        this.activity.updateEmptyView();
    }
}
