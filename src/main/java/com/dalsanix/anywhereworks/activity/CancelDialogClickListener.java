/*
 * Dialog button handler that logs the tap under the ChatActivity tag and cancels whichever dialog
 * delivered the click.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;
import android.util.Log;

final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    final public void onClick(DialogInterface dialogInterface, int which) {
        Log.d("ChatActivity", " cancel option clicket");
        dialogInterface.cancel();
    }
}
