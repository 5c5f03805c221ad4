/*
 * Forwards an item click's position to ChatActivity.onItemClicked for the activity given at
 * construction. The clicked view is not passed on.
 */
package app.ui.listeners;

import android.view.View;

import app.listeners.ItemClickListener;

import com.dalsanix.anywhereworks.activity.ChatActivity;

public final  class ChatReactionListener implements ItemClickListener {
    public final ChatActivity activity;

    public ChatReactionListener(ChatActivity activity) {
        this.activity = activity;
    }
@Override
public final void onItemClick(final int position, final View view) {
    ChatActivity.onItemClicked(activity, position);
}
}
