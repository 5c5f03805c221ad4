/*
 * Routes a tap to StatusFragment's static helpers: selector 0 requests media permission, and any
 * other selector sets the away status.
 */
package app.ui;

import android.view.View;

public final class TertiaryClickListener implements View.OnClickListener {
    public final int selector;
    public final StatusFragment owner;

    public TertiaryClickListener(StatusFragment owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int selector = this.selector;
        StatusFragment statusFragment = this.owner;
        switch (selector) {
            case 0:
                StatusFragment.requestMediaPermission(statusFragment);
                return;
            // Every selector other than 0 ends up here.
            default:
                StatusFragment.setAwayStatus(statusFragment);
                return;
        }
    }
}
