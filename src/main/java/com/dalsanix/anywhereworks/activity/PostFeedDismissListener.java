/*
 * Upload-progress callback for the post-feed screen. On dismissal it closes its progress dialog,
 * shows the selected-files list again when any file URIs are chosen, and calls
 * PostFeedActivity.logPhotoAttached with false.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import callbacks.UploadProgressView;

final class PostFeedDismissListener implements UploadProgressView {
    final        PostFeedActivity activity;
    final        TextView         statusView;
    final        Dialog           dialog;
    @Override
    final public void onDismiss() {
        dialog.dismiss();
        if (activity.selectedFileUris.size() > 0) {
            activity.selectedFilesList.setVisibility(View.VISIBLE);
        }
        PostFeedActivity.logPhotoAttached(activity,false);
    }
    PostFeedDismissListener(PostFeedActivity postFeedActivity, TextView textView, Dialog dialog) {
        this.activity = postFeedActivity;
        this.statusView = textView;
        this.dialog = dialog;
    }
}
