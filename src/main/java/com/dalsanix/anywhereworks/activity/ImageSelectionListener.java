package com.dalsanix.anywhereworks.activity;

import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.EntityJDO;

import recycler.ImageClickListener;

/**
 * Listener for handling clicks on image items within the attachment selection.
 * <p>
 * This class implements {@link ImageClickListener}. It adds images to the local attachment
 * list, with a maximum of 5, duplicate checking and a URI check for customers.
 */
final class ImageSelectionListener implements ImageClickListener {

    final ChatActivity activity;

    ImageSelectionListener(ChatActivity activity) {
        this.activity = activity;
    }

    /**
     * The string at failedIds[pos] is used twice: parsed as a Uri for the customer check, and
     * stored as is in attachmentUris.
     */
    @Override
    public final void onItemClick(int pos, View view) {


        Uri uri2 = Uri.parse(activity.failedIds.get(pos));
        String downloadLink = activity.failedIds.get(pos);

        // limit to 5 attachments
        if (this.activity.attachmentUris.size() < 5) {

            // Duplicates are detected by comparing link strings. A null entity or a non-customer
            // skips isUriAllowed; a failed check adds nothing and shows no toast.
            if(!this.activity.attachmentUris.contains(downloadLink)) {

                // customers may only attach URIs that pass the check
                if((this.activity.entity == null || this.activity.entity.getUserType() != EntityJDO.ContactType.CUSTOMER ? true : this.activity.isUriAllowed(uri2))) {

                    this.activity.attachmentUris.add(downloadLink);
                    // With emptyAllowed, the sheet is toggled and the image is previewed.
                    // Otherwise the list scrolls to the newest entry, for example index 2 after
                    // the third image.
                    if (activity.emptyAllowed) {

                        this.activity.toggleAttachmentSheet();
                        this.activity.resetAttachmentPreview();
                        // Load the image into attachButton from device
                        Glide.with(activity.contextOf(activity)).load(downloadLink).into(this.activity.attachButton);

                    } else {
                        this.activity.attachIcon.setImageResource(R.drawable.attach_16);

                        this.activity.updatePeersView();
                        this.activity.attachmentList2.smoothScrollToPosition(this.activity.attachmentUris.size() -1);
                    }
                }

            } else {
                this.activity.dialogHelper.showToast(this.activity.contextOf(this.activity),
                        "This image is selected already ");
            }

        } else {
            this.activity.dialogHelper.showToast(this.activity.contextOf(this.activity),
                    "Maximum of 5 images can be uploaded to the feed");
        }
    }

    @Override
    public final void onItemLongClick(int pos, View view) {

    }
}
