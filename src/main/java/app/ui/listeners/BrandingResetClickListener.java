/*
 * Forwards a click to BrandingResetPasswordActivityNew.onSubmitClicked with the activity and
 * binding captured at construction. The clicked view is ignored, and the field named dialog holds
 * the binding.
 */
package app.ui.listeners;

import android.view.View;

import app.ui.binding.ActivityBrandingResetPasswordBinding;

import com.dalsanix.anywhereworks.activity.BrandingResetPasswordActivityNew;

public final  class BrandingResetClickListener implements View.OnClickListener {
    public final BrandingResetPasswordActivityNew activity;
    public final ActivityBrandingResetPasswordBinding dialog;

    public BrandingResetClickListener(BrandingResetPasswordActivityNew activity, ActivityBrandingResetPasswordBinding dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
@Override
public final void onClick(final View v) {
    BrandingResetPasswordActivityNew.onSubmitClicked(activity, dialog);
}
}
