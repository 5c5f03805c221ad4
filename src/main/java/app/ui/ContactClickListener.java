/*
 * Forwards a contact row click to AllContactFragment.onContactItemClicked with the clicked
 * position. The clicked view is ignored, and the fragment reference is fixed at construction.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.AllContactFragment;

import app.listeners.ItemClickListener;

public final class ContactClickListener implements ItemClickListener {
    public final AllContactFragment fragment;

    public ContactClickListener(AllContactFragment allContactFragment) {
        this.fragment = allContactFragment;
    }

    @Override
    public final void onItemClick(int i, View view) {
        AllContactFragment.onContactItemClicked(this.fragment, i);
    }
}
