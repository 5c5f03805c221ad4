/*
 * Click listener for InboundSearchActivity whose stored action code picks the handler: 0 calls
 * onSearchActionClick, any other code calls onSearchClearClick.
 */
package app.ui.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class InboundSearchActionListener implements View.OnClickListener{
    public final int action;
    public final InboundSearchActivity activity;

    public InboundSearchActionListener(InboundSearchActivity inboundSearchActivity, int i) {
        this.action = i;
        this.activity = inboundSearchActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        InboundSearchActivity inboundSearchActivity = this.activity;
        // For example, an instance built with code 2 behaves like code 1 and clears the search.
        switch (i) {
            case 0:
                InboundSearchActivity.onSearchActionClick(inboundSearchActivity);
                return;
            default:
                InboundSearchActivity.onSearchClearClick(inboundSearchActivity);
                return;
        }
    }
}
