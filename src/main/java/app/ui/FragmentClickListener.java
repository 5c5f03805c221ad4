package app.ui;

import android.view.View;

/**
 * Selector 0 shows the end date or time picker, 1 opens the post screen, and any other value opens
 * the custom status sheet.
 */
public final class FragmentClickListener implements View.OnClickListener {
    public final StatusFragment owner;
    public final int selector;

    public FragmentClickListener(StatusFragment owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                StatusFragment.showDatePicker(this.owner);
                return;
            case 1:
                StatusFragment.openPostFeed(this.owner);
                return;
            default:
                StatusFragment.showAwayDurationSheet(this.owner);
                return;
        }
    }
}
