/*
 * Hands every key event to TwoFactorAuthActivity.handleKeyUp. Returning false keeps the event
 * unconsumed, so the view's normal processing follows.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity;

public final  class TwoFactorKeyListenerUp implements View.OnKeyListener {
    public final TwoFactorAuthActivity activity;

    public TwoFactorKeyListenerUp(TwoFactorAuthActivity activity) {
        this.activity = activity;
    }
@Override
public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
    TwoFactorAuthActivity.handleKeyUp(activity, keyCode, event);
    return false;
}
}
