package com.dalsanix.anywhereworks.activity;

/**
 * A simple task run after a short delay once an item is selected.
 * <p>
 * It calls {@link ChatActivity#toggleBottomSheet()} on the activity.
 *
 */
final class DelayedRefreshTask implements Runnable {
    final ChatItemClickListener listener;

    DelayedRefreshTask(ChatItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the thread of the Handler that posted it, 500 ms after a click in
     * ChatItemClickListener.
     */
    @Override
    public final void run() {
        this.listener.activity.toggleBottomSheet();
    }
}
