/*
 * Forwards a list item tap to MessageDetailFragment.openInteractionDetail with the tapped
 * position; the view and row id are not used.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final MessageDetailFragment owner;

    public ItemClickListener(MessageDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        MessageDetailFragment.openInteractionDetail(this.owner, i);
    }
}
