/*
 * Sends each key event to TwoFactorAuthActivity.handleKeyDown and never consumes it: returning
 * false lets the view's default key handling run afterwards.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity;

public final  class TwoFactorKeyListenerDown implements View.OnKeyListener {
    public final TwoFactorAuthActivity activity;

    public TwoFactorKeyListenerDown(TwoFactorAuthActivity activity) {
        this.activity = activity;
    }
@Override
public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
    TwoFactorAuthActivity.handleKeyDown(activity, keyCode, event);
    return false;
}
}
