package app.adapter;

import listeners.ChatMessageListener;

/**
 * Forwards mention taps to FeedsAdapter.showMentionProfile, passing the owning adapter as the first
 * argument.
 */
public final class FeedMentionListener implements ChatMessageListener {
    public final FeedsAdapter owner;

    public FeedMentionListener(FeedsAdapter feedAdapter) {
        this.owner = feedAdapter;
    }

    @Override
    public final void onMention(String userId, String userName) {
        FeedsAdapter.showMentionProfile(this.owner, userId, userName);
    }
}
