/*
 * One object serves two activities. As a ResultCallback it hands a file path to ChatActivity, and
 * as an ItemActionListener it removes a selected file from PostFeedActivity. Each path casts the
 * stored activity, so the activity must match the interface the instance is registered as, or the
 * cast throws ClassCastException.
 */
package app.ui.listeners;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import app.adapter.SelectedFilesAdapter;
import app.callbacks.ResultCallback;

import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.PostFeedActivity;

public final  class ChatPostFeedListener implements ResultCallback, SelectedFilesAdapter.ItemActionListener {
    public final AppCompatActivity activity;

    public ChatPostFeedListener(AppCompatActivity activity) {
        this.activity = activity;
    }
@Override
public final void onResult(final String filePath) {
    ChatActivity.handleResult((ChatActivity) activity, filePath);
}
@Override
public final void onItemAction(final int position, final AppCompatImageView currentBar) {
    PostFeedActivity.removeSelectedFile((PostFeedActivity) activity, position);
}
}
