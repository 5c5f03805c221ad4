/*
 * Three-way click listener for options in MessageDetailActivityNew: code 0 calls onOptionsClick,
 * code 1 onOptionSelectClick, any other code onOptionCloseClick.
 */
package app.ui.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailOptionListener implements View.OnClickListener{
    public final int action;
    public final MessageDetailActivityNew activity;

    public MessageDetailOptionListener(MessageDetailActivityNew messageDetailActivityNew, int i) {
        this.action = i;
        this.activity = messageDetailActivityNew;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        MessageDetailActivityNew messageDetailActivityNew = this.activity;
        // The clicked view is ignored, so the stored code alone picks the handler; codes above 2
        // act as close.
        switch (i) {
            case 0:
                MessageDetailActivityNew.onOptionsClick(messageDetailActivityNew);
                return;
            case 1:
                MessageDetailActivityNew.onOptionSelectClick(messageDetailActivityNew);
                return;
            default:
                MessageDetailActivityNew.onOptionCloseClick(messageDetailActivityNew);
                return;
        }
    }
}
