package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalsanix.anywhereworks.object.FeedJDO;

final class FeedLinkClickListener implements View.OnClickListener {
    final FeedJDO feed;
    final FeedsAdapter.FeedViewHolder holder;

    FeedLinkClickListener(FeedJDO feedJDO, FeedsAdapter.FeedViewHolder feedViewHolder) {
        this.feed = feedJDO;
        this.holder = feedViewHolder;
    }

    @Override
    public void onClick(View v) {
        if (this.feed.getUrlPreview() != null && !this.feed.getUrlPreview().trim().equalsIgnoreCase("")) {
            try {
                String url = this.feed.getUrlPreview();
                if (!url.startsWith("http")) {
                    url = "https://" + this.feed.getUrlPreview();
                }
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                this.holder.newFeedLayout.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
