/*
 * Chooses by mode between dismissing a dialog shown over NavigationActivity and logging out
 * through LogoutPresenter. The target must be the type that its mode expects.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.presenter.LogoutPresenter;

import com.dalsanix.anywhereworks.activity.NavigationActivity;

public final  class SwitchDismissClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;

    public SwitchDismissClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
@Override
public final void onClick(final DialogInterface dialog, final int which) {
    switch (mode) {
        case 0: {
            NavigationActivity activity = (NavigationActivity) target;
            // Skips the dismiss once the activity is finishing, so the dialog goes away with the
            // activity's window instead.
            if (!activity.isFinishing()) {
                dialog.dismiss();
            }
            return;
        }
        default: {
            ((LogoutPresenter) target).logout();
            return;
        }
    }
}
}
