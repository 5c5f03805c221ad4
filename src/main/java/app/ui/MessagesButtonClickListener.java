/*
 * Click listener that routes clicks to one of four static MessagesFragmentView handlers by the
 * action index fixed at construction: filtering, duration choice, return to status options, or
 * hiding the status background.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class MessagesButtonClickListener implements View.OnClickListener {
    public final int action;
    public final MessagesFragmentView fragment;

    public MessagesButtonClickListener(MessagesFragmentView messagesFragmentView, int i) {
        this.action = i;
        this.fragment = messagesFragmentView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MessagesFragmentView.applyFilters(this.fragment);
                return;
            case 1:
                MessagesFragmentView.onDurationSelected(this.fragment);
                return;
            case 2:
                MessagesFragmentView.onBackToStatusOptions(this.fragment);
                return;
            // Any index above 2, or a negative one, reaches this handler.
            default:
                MessagesFragmentView.hideStatusBackground2(this.fragment);
                return;
        }
    }
}
