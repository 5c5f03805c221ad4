package app.adapter;

import listeners.ChatMessageListener;

/**
 * Forwards mention taps to FeedAdapter.showMentionProfile, passing the owning adapter as the first
 * argument.
 */
public final class FeedMentionListener implements ChatMessageListener {
    public final FeedAdapter owner;

    public FeedMentionListener(FeedAdapter feedAdapter) {
        this.owner = feedAdapter;
    }

    @Override
    public final void onMention(String userId, String userName) {
        FeedAdapter.showMentionProfile(this.owner, userId, userName);
    }
}
