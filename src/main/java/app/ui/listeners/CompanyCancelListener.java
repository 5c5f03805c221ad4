/*
 * Calls EditCompanyDetailsActivity.onSaveAccountConfirmed for the stored activity whenever the
 * dialog is canceled. That includes back presses, touches outside the dialog and calls to
 * cancel().
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;

public final  class CompanyCancelListener implements DialogInterface.OnCancelListener {
    public final EditCompanyDetailsActivity activity;

    public CompanyCancelListener(EditCompanyDetailsActivity activity) {
        this.activity = activity;
    }
@Override
public final void onCancel(final DialogInterface dialog) {
    EditCompanyDetailsActivity.onSaveAccountConfirmed(activity);
}
}
