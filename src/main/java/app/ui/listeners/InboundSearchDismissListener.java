/*
 * Forwards a dialog's dismiss event to InboundSearchActivity.onSearchDialogDismiss with the held
 * activity.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class InboundSearchDismissListener implements DialogInterface.OnDismissListener{
    public final InboundSearchActivity activity;

    public InboundSearchDismissListener(InboundSearchActivity inboundSearchActivity) {
        this.activity = inboundSearchActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Dismiss fires however the dialog closes, including after a cancel, so this can run right
        // after the cancel listener.
        InboundSearchActivity.onSearchDialogDismiss(this.activity);
    }
}
