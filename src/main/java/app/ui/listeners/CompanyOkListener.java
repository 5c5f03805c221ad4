/*
 * Calls EditCompanyDetailsActivity.onBackConfirmed for the stored activity on a dialog button
 * click. The which index is ignored, so every button this is set on acts alike.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;

public final  class CompanyOkListener implements DialogInterface.OnClickListener {
    public final EditCompanyDetailsActivity activity;

    public CompanyOkListener(EditCompanyDetailsActivity activity) {
        this.activity = activity;
    }
@Override
public final void onClick(final DialogInterface dialog, final int which) {
    EditCompanyDetailsActivity.onBackConfirmed(activity);
}
}
