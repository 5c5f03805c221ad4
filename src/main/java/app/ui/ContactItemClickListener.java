/*
 * Binds the info icon of a recent-call row to the adapter's listener, given the row's holder.
 */
package app.ui;

import android.view.View;

/**
 * Sends an info icon click to the onCallInfoIconClick method of the adapter's listener.
 */
final class ContactItemClickListener implements View.OnClickListener {
    final RecentCallsFragment.RecentCallsAdapter parent;
    final RecentCallsFragment.RecentCallsAdapter.CallViewHolder holder;

    ContactItemClickListener(RecentCallsFragment.RecentCallsAdapter contactsAdapterBinder,
                             RecentCallsFragment.RecentCallsAdapter.CallViewHolder viewHolder) {
        this.parent = contactsAdapterBinder;
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        // The position is read at click time rather than stored at bind time, so it follows moved
        // rows. It is -1 (NO_POSITION) while the row has no adapter position.
        this.parent.listener.onCallInfoIconClick(this.holder.getAdapterPosition());
    }
}
