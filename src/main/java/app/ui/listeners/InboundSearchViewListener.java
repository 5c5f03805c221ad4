/*
 * Click listener for InboundSearchActivity: code 0 calls onSearchViewClick, any other code calls
 * onResultViewClick with the clicked view.
 */
package app.ui.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class InboundSearchViewListener implements View.OnClickListener{
    public final int action;
    public final InboundSearchActivity activity;

    public InboundSearchViewListener(InboundSearchActivity inboundSearchActivity, int i) {
        this.action = i;
        this.activity = inboundSearchActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        InboundSearchActivity inboundSearchActivity = this.activity;
        // The code is fixed per instance, so separate instances are built for the search view and
        // the result views.
        switch (i) {
            case 0:
                InboundSearchActivity.onSearchViewClick(inboundSearchActivity);
                return;
            default:
                // Only this branch passes the clicked view along to the activity.
                InboundSearchActivity.onResultViewClick(inboundSearchActivity, view);
                return;
        }
    }
}
