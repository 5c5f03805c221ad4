package app.ui;

import android.view.View;

/**
 * Sends a row click to onCallItemClick, while ContactItemClickListener sends the info icon click
 * to onCallInfoIconClick.
 */
final class ViewHolderClickListener implements View.OnClickListener {
    final RecentCallsFragment.RecentCallsAdapter parent;
    final RecentCallsFragment.RecentCallsAdapter.CallViewHolder holder;

    ViewHolderClickListener(RecentCallsFragment.RecentCallsAdapter contactsAdapterBinder,
                            RecentCallsFragment.RecentCallsAdapter.CallViewHolder viewHolder) {
        this.parent = contactsAdapterBinder;
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        // Read at click time, so this may be NO_POSITION (-1) during an adapter update.
        this.parent.listener.onCallItemClick(this.holder.getAdapterPosition());
    }
}
