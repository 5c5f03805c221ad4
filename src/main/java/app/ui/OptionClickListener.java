/*
 * Routes a tap to StatusFragment: selector 0 opens the status sheet through showStatusSheet, and
 * any other selector shows the fragment's filterSheet.
 */
package app.ui;

import android.view.View;

public final class OptionClickListener implements View.OnClickListener {
    public final int selector;
    public final StatusFragment owner;

    public OptionClickListener(StatusFragment owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int selector = this.selector;
        StatusFragment statusFragment = this.owner;
        switch (selector) {
            case 0:
                StatusFragment.showStatusSheet(statusFragment);
                return;
            // Every selector other than 0 ends up here.
            default:
                statusFragment.filterSheet.show();
                return;
        }
    }
}
