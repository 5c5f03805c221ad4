/*
 * Routes keyboard editor actions from the search field to InboundSearchActivity, whose static
 * handler decides whether each action is consumed.
 */
package app.ui.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class InboundSearchEditorListener implements TextView.OnEditorActionListener{
    public final InboundSearchActivity activity;

    public InboundSearchEditorListener(InboundSearchActivity inboundSearchActivity) {
        this.activity = inboundSearchActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Only the action id is passed; the returned boolean tells the text view whether the event
        // was handled.
        return InboundSearchActivity.onSearchEditorAction(this.activity, i);
    }
}
