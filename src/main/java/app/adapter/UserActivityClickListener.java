/*
 * Handles a tap on a call, chat or SMS row by asking the fragment behind the adapter's listener to
 * preview the feed at the holder's current position.
 */
package app.adapter;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.UserActivityFragment;

final class UserActivityClickListener implements View.OnClickListener {
    final FeedsAdapter adapter;
    final FeedsAdapter.FeedViewHolder holder;

    UserActivityClickListener(FeedsAdapter feedsAdapter, FeedsAdapter.FeedViewHolder feedViewHolder) {
        this.adapter = feedsAdapter;
        this.holder = feedViewHolder;
    }

    @Override
    public void onClick(View v) {
        // A negative position, meaning the holder is not bound to a row, is skipped. The listener
        // must be a UserActivityFragment, or the cast below throws.
        if (this.adapter.listener != null && this.holder.getAdapterPosition() >= 0) {
            ((UserActivityFragment) this.adapter.listener).showFeedPreview(this.holder.getAdapterPosition());
        }
    }
}
