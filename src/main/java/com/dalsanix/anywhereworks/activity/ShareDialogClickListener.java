/*
 * Sends a click on any button of the dialog to NativeShareActivity.onDialogButtonClicked,
 * whichever button was pressed.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;

final class ShareDialogClickListener implements DialogInterface.OnClickListener {
    final NativeShareActivity activity;

    ShareDialogClickListener(final NativeShareActivity nativeShareActivity) {
        this.activity = nativeShareActivity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.onDialogButtonClicked();
    }
}
