package app.ui;

import android.view.View;

/**
 * Sends a click to onItemAction, while ContactItemClickListener sends it to onItemSelected.
 */
final class ViewHolderClickListener implements View.OnClickListener {
    final ContactsAdapter.ContactsAdapterBinder parent;
    final ContactsAdapter.ContactsAdapterBinder.ViewHolder holder;

    ViewHolderClickListener(ContactsAdapter.ContactsAdapterBinder contactsAdapterBinder,
                            ContactsAdapter.ContactsAdapterBinder.ViewHolder viewHolder) {
        this.parent = contactsAdapterBinder;
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        // Read at click time, so this may be NO_POSITION (-1) during an adapter update.
        this.parent.listener.onItemAction(this.holder.getAdapterPosition());
    }
}
