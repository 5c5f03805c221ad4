/*
 * Routes a tap to StatusFragment's static helpers: selector 0 opens the post feed with mentions,
 * and any other selector sets the meeting status.
 */
package app.ui;

import android.view.View;

public final class SecondaryClickListener implements View.OnClickListener {
    public final int selector;
    public final StatusFragment owner;

    public SecondaryClickListener(StatusFragment owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int selector = this.selector;
        StatusFragment statusFragment = this.owner;
        switch (selector) {
            case 0:
                StatusFragment.openPostFeedWithMentions(statusFragment);
                return;
            // Every selector other than 0 ends up here.
            default:
                StatusFragment.setMeetingStatus(statusFragment);
                return;
        }
    }
}
