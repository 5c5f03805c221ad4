package app.ui;

import android.view.View;

/**
 * Sends a row click to the onItemSelected method of the binder's listener.
 */
final class ContactItemClickListener implements View.OnClickListener {
    final ContactsAdapter.ContactsAdapterBinder parent;
    final ContactsAdapter.ContactsAdapterBinder.ViewHolder holder;

    ContactItemClickListener(ContactsAdapter.ContactsAdapterBinder contactsAdapterBinder,
                             ContactsAdapter.ContactsAdapterBinder.ViewHolder viewHolder) {
        this.parent = contactsAdapterBinder;
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        // The position is read at click time, not bind time, so it follows moved rows. It can be
        // RecyclerView.NO_POSITION (-1) while the adapter is updating.
        this.parent.listener.onItemSelected(this.holder.getAdapterPosition());
    }
}
