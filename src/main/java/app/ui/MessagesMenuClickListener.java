/*
 * Click listener whose action index, fixed at construction, picks one of five static
 * MessagesFragmentView handlers: unread filter, vacation, meeting option, hiding the status
 * background, or refresh. One class serves several views, each created with a different index.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class MessagesMenuClickListener implements View.OnClickListener {
    public final int action;
    public final MessagesFragmentView fragment;

    public MessagesMenuClickListener(MessagesFragmentView messagesFragmentView, int i) {
        this.action = i;
        this.fragment = messagesFragmentView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MessagesFragmentView.applyUnreadFilter(this.fragment);
                return;
            case 1:
                MessagesFragmentView.onVacationSelected(this.fragment);
                return;
            case 2:
                MessagesFragmentView.onMeetingOptionClick(this.fragment);
                return;
            case 3:
                MessagesFragmentView.hideStatusBackground(this.fragment);
                return;
            // Indexes outside 0 to 3 all start a refresh.
            default:
                MessagesFragmentView.onRefreshStarted(this.fragment);
                return;
        }
    }
}
