/*
 * Click listener that sends a click to one of three static MessagesFragmentView handlers, picked
 * by the action index given at construction: meeting without expiry, available, or vacation.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class MessagesFooterClickListener implements View.OnClickListener {
    public final int action;
    public final MessagesFragmentView fragment;

    public MessagesFooterClickListener(MessagesFragmentView messagesFragmentView, int i) {
        this.action = i;
        this.fragment = messagesFragmentView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MessagesFragmentView.onMeetingWithoutExpiryClick(this.fragment);
                return;
            case 1:
                MessagesFragmentView.onAvailableSelected(this.fragment);
                return;
            // All indexes except 0 and 1 select vacation.
            default:
                MessagesFragmentView.selectVacation(this.fragment);
                return;
        }
    }
}
