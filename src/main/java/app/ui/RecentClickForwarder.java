/*
 * Adapts the item-click interface to ActionHandler by passing each clicked position, with the
 * stored target, to the static ActionHandler.onItemClicked; the clicked view is not used.
 */
package app.ui;

import android.view.View;

import app.listeners.ItemClickListener;

public final class RecentClickForwarder implements ItemClickListener {
    public final ActionHandler target;

    public RecentClickForwarder(ActionHandler action) {
        this.target = action;
    }

    @Override
    public final void onItemClick(int position, View view) {
        ActionHandler.onItemClicked(target, position);
    }
}
