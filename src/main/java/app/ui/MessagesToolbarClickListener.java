/*
 * Click listener whose action index, fixed at construction, selects one of five static
 * MessagesFragmentView handlers: reset filters, lunch without expiry, vacation, meeting expiry
 * option, or filter dismissal, each given the stored fragment.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class MessagesToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final MessagesFragmentView fragment;

    public MessagesToolbarClickListener(MessagesFragmentView messagesFragmentView, int i) {
        this.action = i;
        this.fragment = messagesFragmentView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MessagesFragmentView.resetFilters(this.fragment);
                return;
            case 1:
                MessagesFragmentView.onLunchWithoutExpiryClick(this.fragment);
                return;
            case 2:
                MessagesFragmentView.onVacationClicked(this.fragment);
                return;
            case 3:
                MessagesFragmentView.onMeetingExpiryOptionClick(this.fragment);
                return;
            // Indexes outside 0 to 3 all dismiss the filter.
            default:
                MessagesFragmentView.onFilterDismissed(this.fragment);
                return;
        }
    }
}
