/*
 * Forwards a row click in the call contact list to CallFragment.startCall with the clicked
 * position; the view argument is not used.
 */
package app.ui;

import android.view.View;

import app.listeners.ItemClickListener;

public final class CallItemClickListener implements ItemClickListener {
    public final CallFragment fragment;

    public CallItemClickListener(CallFragment callFragment) {
        this.fragment = callFragment;
    }

    @Override
    public final void onItemClick(int i, View view) {
        CallFragment.startCall(this.fragment, i);
    }
}
