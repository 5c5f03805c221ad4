/*
 * On every focus change of the watched view, calls AwForgotPasswordActivityNew.onEmailFocusChanged
 * with the held activity.
 */
package app.ui.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.AwForgotPasswordActivityNew;

public final class ForgotPasswordFocusListener implements View.OnFocusChangeListener{
    public final AwForgotPasswordActivityNew activity;

    public ForgotPasswordFocusListener(AwForgotPasswordActivityNew awForgotPasswordActivityNew) {
        this.activity = awForgotPasswordActivityNew;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        // The view and the gained flag are dropped, so the handler runs on focus gain and loss
        // alike.
        AwForgotPasswordActivityNew.onEmailFocusChanged(this.activity);
    }
}
