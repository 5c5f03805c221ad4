/*
 * Turns a click on an AdapterView row into PostFeedActivity.insertMention with that row's
 * position. The view and row id are ignored, so the position must index the list the adapter
 * shows.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.dalsanix.anywhereworks.activity.PostFeedActivity;

public final  class PostFeedItemClickListener implements AdapterView.OnItemClickListener {
    public final PostFeedActivity activity;

    public PostFeedItemClickListener(PostFeedActivity activity) {
        this.activity = activity;
    }
@Override
public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    PostFeedActivity.insertMention(activity, position);
}
}
