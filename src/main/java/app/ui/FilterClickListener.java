package app.ui;

import android.view.View;

/**
 * Selector 0 publishes the status chosen in the duration sheet, 1 shows all updates, and any other
 * value picks the shortest duration.
 */
public final class FilterClickListener implements View.OnClickListener {
    public final StatusFragment owner;
    public final int selector;

    public FilterClickListener(StatusFragment owner, int selector) {
        this.owner = owner;
        this.selector = selector;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                StatusFragment.publishSelectedStatus(this.owner);
                return;
            case 1:
                StatusFragment.showAllUpdates(this.owner);
                return;
            default:
                StatusFragment.selectFifteenMinutes(this.owner);
                return;
        }
    }
}
