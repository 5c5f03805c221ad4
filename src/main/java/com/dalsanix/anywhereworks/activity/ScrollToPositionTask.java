/*
 * Reads the visible item range from the scroll helper's activity. Only when both ends are
 * non-negative and the upper end lies inside the messages list does it collect unread messages in
 * that range, then load pending messages.
 */
package com.dalsanix.anywhereworks.activity;

final class ScrollToPositionTask implements Runnable {
    final ChatActivity.ChatScrollHelper helper;

    ScrollToPositionTask(ChatActivity.ChatScrollHelper scrollHelper) {
        this.helper = scrollHelper;
    }

    @Override
    public final void run() {
        ChatActivity.ChatScrollHelper cscr = this.helper;
        int[] range = cscr.activity.getVisibleItemRange();
        if (range[0] >= 0 && range[1] >= 0 && range[1] < cscr.activity.messages.size()) {
            ChatActivity aw = cscr.activity;
            ChatActivity.collectUnreadMessages(aw, range[0], range[1]);
            aw.loadPendingMessages();
        }
    }
}
