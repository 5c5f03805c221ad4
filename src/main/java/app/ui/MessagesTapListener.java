/*
 * Routes two taps on MessagesFragmentView through one class. Type 0 opens the date filter options,
 * and any other value goes to onStatusTapped; neither handler receives the clicked view.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class MessagesTapListener implements View.OnClickListener {
    public final int type;
    public final MessagesFragmentView fragmentView;

    public MessagesTapListener(MessagesFragmentView messagesFragmentView, int i) {
        this.type = i;
        this.fragmentView = messagesFragmentView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                MessagesFragmentView.showDateFilterOptions(this.fragmentView);
                return;
            default:
                MessagesFragmentView.onStatusTapped(this.fragmentView);
                return;
        }
    }
}
