/*
 * Passes the IME action id from a text field to AWLoginActivityNew.handleEditorAction and returns
 * its result, which tells the TextView whether the action was consumed. The key event is not
 * passed on.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dalsanix.anywhereworks.activity.AWLoginActivityNew;

public final  class LoginEditorActionListener implements TextView.OnEditorActionListener {
    public final AWLoginActivityNew activity;

    public LoginEditorActionListener(AWLoginActivityNew activity) {
        this.activity = activity;
    }
@Override
public final boolean onEditorAction(final TextView view, final int actionId, final KeyEvent keyEvent) {
    return AWLoginActivityNew.handleEditorAction(activity, actionId);
}
}
