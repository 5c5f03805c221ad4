/*
 * Lets three list screens share one ItemClickListener class. The type code given at construction
 * picks the handler, and the fragment is cast to the class that code expects. Type 0 goes to
 * AccountTab, 1 to ContactListFragment's listener, and any other value to
 * CustomerContactsFragment.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.listeners.ItemClickListener;

public final class FragmentItemClickListener implements ItemClickListener {
    public final int type;
    public final Fragment fragment;

    public FragmentItemClickListener(Fragment fragment, int i) {
        this.type = i;
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(int i, View view) {
        int i2 = this.type;
        Fragment fragment = this.fragment;
        switch (i2) {
            case 0:
                AccountTab.onAccountItemClicked((AccountTab) fragment, i);
                return;
            case 1:
                ((ContactListFragment) fragment).listener.onUserClicked(i);
                return;
            default:
                CustomerContactsFragment.onContactSelected((CustomerContactsFragment) fragment, i);
                return;
        }
    }
}
