/*
 * Runnable that smoothly scrolls the chat's message list to the last item, reading the adapter's
 * count when it runs rather than when it is posted.
 */
package com.dalsanix.anywhereworks.activity;

final class ChatScrollToBottomTask implements Runnable {
    final ChatActivity activity;
    @Override
    final public void run() {
        ChatActivity chatActivity = this.activity;
        chatActivity.messageList.smoothScrollToPosition(chatActivity.messageAdapter2.getItemCount() - 1);
    }

    ChatScrollToBottomTask(ChatActivity activity) {
        this.activity = activity;
    }
}
