/*
 * Forwards a contact list click to ContactsScreen.onContactItemClicked with the clicked position;
 * the clicked view is not passed on.
 */
package app.ui;

import android.view.View;

import app.listeners.ItemClickListener;

public final class ContactListClickListener implements ItemClickListener {
    public final ContactsScreen screen;

    public ContactListClickListener(ContactsScreen contactsScreen) {
        this.screen = contactsScreen;
    }

    @Override
    public final void onItemClick(int i, View view) {
        ContactsScreen.onContactItemClicked(this.screen, i);
    }
}
