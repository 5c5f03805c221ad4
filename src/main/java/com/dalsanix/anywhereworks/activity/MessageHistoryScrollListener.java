/*
 * Watches a chat's message list and, when scrolling brings the final loaded message into view,
 * starts a background load of older messages for the chat it was built with. It reads and sets
 * state on the owning ChatActivity. The load starts only when hasMoreMessages is set, the network
 * is up, the list is not empty and isLocked is clear.
 */
package com.dalsanix.anywhereworks.activity;

import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;

final class MessageHistoryScrollListener extends RecyclerView.OnScrollListener {
    final ChatActivity activity;
    final String chatId;
    MessageHistoryScrollListener(ChatActivity activity, String chatId) {
        this.activity = activity;
        this.chatId = chatId;
    }
    @Override
    public final void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }
    @Override
    public final void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        ChatActivity aw = this.activity;
        int lastVisibleItemPosition = ((LinearLayoutManager) aw.messageList.getLayoutManager()).findLastVisibleItemPosition();
        // Load older messages once the last item becomes visible
        if (aw.hasMoreMessages && aw.networkHelper.isNetworkAvailable(ChatActivity.contextOf(aw)) && lastVisibleItemPosition > 0 && !aw.isLocked && !aw.messages.isEmpty() && lastVisibleItemPosition == aw.messages.size() - 1) {
            // The position must be above 0, so a one-message list never triggers a load, and
            // neither does RecyclerView's -1 for no visible item; with 20 messages the load starts
            // once position 19 shows.
            ChatActivity.setLoadingVisible(aw, true);
            // Set before the task starts, so scroll callbacks during the load fail the isLocked
            // check and do not queue a second load.
            aw.isLocked = true;
            // Passes the date added of the last message in the list and the current server time.
            aw.new LoadMessagesTask(this.chatId, aw.messages.get(aw.messages.size() - 1).getDateAdded(), aw.timeHelper.getServerTime(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
}
