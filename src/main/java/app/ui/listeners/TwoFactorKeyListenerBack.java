/*
 * Sends each key event to TwoFactorAuthActivity.handleKeyBack. It then returns false, so the event
 * stays unconsumed and the view still processes the key itself.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity;

public final  class TwoFactorKeyListenerBack implements View.OnKeyListener {
    public final TwoFactorAuthActivity activity;

    public TwoFactorKeyListenerBack(TwoFactorAuthActivity activity) {
        this.activity = activity;
    }
@Override
public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
    TwoFactorAuthActivity.handleKeyBack(activity, keyCode, event);
    return false;
}
}
