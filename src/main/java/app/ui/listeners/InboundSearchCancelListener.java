/*
 * Forwards a dialog's cancel event to InboundSearchActivity.onSearchDialogCancel with the held
 * activity.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class InboundSearchCancelListener implements DialogInterface.OnCancelListener{
    public final InboundSearchActivity activity;

    public InboundSearchCancelListener(InboundSearchActivity inboundSearchActivity) {
        this.activity = inboundSearchActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Cancel reaches this handler before the dialog's dismiss listener, since Android
        // dismisses a cancelled dialog afterwards.
        InboundSearchActivity.onSearchDialogCancel(this.activity);
    }
}
