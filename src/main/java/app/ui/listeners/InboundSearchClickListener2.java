/*
 * Second two-way click listener for InboundSearchActivity: code 0 calls onSearchClick, any other
 * code calls onSearchCloseClick.
 */
package app.ui.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class InboundSearchClickListener2 implements View.OnClickListener{
    public final int action;
    public final InboundSearchActivity activity;

    public InboundSearchClickListener2(InboundSearchActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        InboundSearchActivity inboundSearchActivity = this.activity;
        // The clicked view is ignored; only the stored code chooses the branch, so any value other
        // than 0 closes.
        switch (i) {
            case 0:
                InboundSearchActivity.onSearchClick(inboundSearchActivity);
                return;
            default:
                InboundSearchActivity.onSearchCloseClick(inboundSearchActivity);
                return;
        }
    }
}
