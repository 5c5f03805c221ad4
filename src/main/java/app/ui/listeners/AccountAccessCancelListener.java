/*
 * Dialog button listener that cancels the dialog reporting the click, whatever button index
 * arrives.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.AccountAccessMainActivity;

public final class AccountAccessCancelListener implements DialogInterface.OnClickListener{
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i10 = AccountAccessMainActivity.ZERO_VALUE;
        // Cancel also triggers the dialog's cancel listener, unlike a plain dismiss.
        dialogInterface.cancel();
    }
}
