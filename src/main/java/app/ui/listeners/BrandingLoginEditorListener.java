/*
 * Routes keyboard editor actions from a login text field to BrandingLoginActivity, whose static
 * handler decides whether the action is consumed.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;

public final class BrandingLoginEditorListener implements TextView.OnEditorActionListener{
    public final BrandingLoginActivity activity;

    public BrandingLoginEditorListener(BrandingLoginActivity brandingLoginActivity) {
        this.activity = brandingLoginActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the action id is passed on; the returned boolean tells the text view whether the
        // event was handled.
        return BrandingLoginActivity.handleEditorAction(this.activity, i);
    }
}
