/*
 * Click listener that forwards a click to one of three static MessagesFragmentView handlers,
 * chosen by the action index given at construction, passing the stored fragment along.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class MessagesActionClickListener implements View.OnClickListener {
    public final int action;
    public final MessagesFragmentView fragment;

    public MessagesActionClickListener(MessagesFragmentView messagesFragmentView, int i) {
        this.action = i;
        this.fragment = messagesFragmentView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MessagesFragmentView.onAvailableClicked(this.fragment);
                return;
            case 1:
                MessagesFragmentView.onMeetingWithExpiryClick(this.fragment);
                return;
            // Every index other than 0 and 1 falls through to the lunch-with-expiry handler.
            default:
                MessagesFragmentView.onLunchWithExpiryClick(this.fragment);
                return;
        }
    }
}
