/*
 * Routes clicks from several MessagesFragmentView controls through one class, choosing the handler
 * by the type code fixed at construction. Code 0 handles the meeting, 1 the lunch expiry option
 * and 2 the status submit; any other value goes to the lunch option.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class MessagesClickListener2 implements View.OnClickListener {
    public final int type;
    public final MessagesFragmentView fragmentView;

    public MessagesClickListener2(MessagesFragmentView messagesFragmentView, int i) {
        this.type = i;
        this.fragmentView = messagesFragmentView;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        MessagesFragmentView messagesFragmentView = this.fragmentView;
        switch (i) {
            case 0:
                MessagesFragmentView.onMeetingClicked(messagesFragmentView);
                return;
            case 1:
                MessagesFragmentView.onLunchExpiryOptionClick(messagesFragmentView);
                return;
            case 2:
                // Only this branch passes the clicked view on to its handler.
                MessagesFragmentView.submitStatus(messagesFragmentView, view);
                return;
            default:
                MessagesFragmentView.onLunchOptionClick(messagesFragmentView);
                return;
        }
    }
}
