package com.dalsanix.anywhereworks.activity;

import android.os.Handler;
import android.view.View;

import recycler.ImageClickListener;

/**
 * Click listener for a selectable list in the chat screen.
 * <p>
 * It stores the selected position and item and updates the list's selection.
 */
final class ChatItemClickListener implements ImageClickListener {

    final ChatActivity activity;

    ChatItemClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(int pos, View view) {

        // Update the internal state to track which item was selected
        this.activity.mentionIndex = pos;
        // pos must be a valid index into messageIds. Both fields are updated before the delayed
        // toggle is posted.
        this.activity.customerPhone = this.activity.messageIds.get(pos);

        // Toggle the bottom sheet after 500 ms
        new Handler().postDelayed(new DelayedRefreshTask(this), 500L);

        // Refresh the list to render the selection correctly.
        this.activity.customerPhoneAdapter.select(pos);
        // select(pos) and the redraw happen immediately, so the list shows the selection before
        // the sheet toggles 500 ms later.
        this.activity.customerPhoneAdapter.notifyDataSetChanged();


    }

    @Override
    public final void onItemLongClick(int pos, View view) {

    }
}
