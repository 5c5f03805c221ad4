/*
 * Routes a click to one of two InboundSearchActivity handlers, chosen by the mode fixed at
 * construction.
 */
package app.ui.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final  class InboundSearchClickListener implements View.OnClickListener {
    public final int mode;
    public final InboundSearchActivity activity;

    public InboundSearchClickListener(InboundSearchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
@Override
public final void onClick(final View view) {
    final InboundSearchActivity activity = this.activity;
    final int mode = this.mode;
    // Only mode 0 selects onPrimaryClicked. Any other value, for example 1 or -1, goes to
    // onSecondaryClicked.
    switch (mode) {
        case 0: {
            InboundSearchActivity.onPrimaryClicked(activity);
            return;
        }
        default: {
            InboundSearchActivity.onSecondaryClicked(activity);
            return;
        }
    }
}
}
