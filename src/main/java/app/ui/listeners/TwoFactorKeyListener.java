/*
 * Passes every key event on the view to TwoFactorAuthActivity.handleKey. Because it returns false,
 * the view's own key handling, such as entering text, still runs afterwards.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity;

public final  class TwoFactorKeyListener implements View.OnKeyListener {
    public final TwoFactorAuthActivity activity;

    public TwoFactorKeyListener(TwoFactorAuthActivity activity) {
        this.activity = activity;
    }
@Override
public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
    TwoFactorAuthActivity.handleKey(activity, keyCode, event);
    return false;
}
}
