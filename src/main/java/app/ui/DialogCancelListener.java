package app.ui;

import android.content.DialogInterface;

/**
 * Resets the status duration form when its sheet is cancelled.
 */
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final StatusFragment fragment;

    public DialogCancelListener(StatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        StatusFragment.resetForm(this.fragment);
    }
}
