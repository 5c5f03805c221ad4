/*
 * Click listener for MessageDetailActivityNew: code 0 calls onReplyClick, any other code calls
 * onReplyAllClick.
 */
package app.ui.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailReplyListener implements View.OnClickListener{
    public final int action;
    public final MessageDetailActivityNew activity;

    public MessageDetailReplyListener(MessageDetailActivityNew messageDetailActivityNew, int i) {
        this.action = i;
        this.activity = messageDetailActivityNew;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        MessageDetailActivityNew messageDetailActivityNew = this.activity;
        // Only 0 replies to one; every other stored code reaches onReplyAllClick, whichever view
        // the listener is attached to.
        switch (i) {
            case 0:
                MessageDetailActivityNew.onReplyClick(messageDetailActivityNew);
                return;
            default:
                MessageDetailActivityNew.onReplyAllClick(messageDetailActivityNew);
                return;
        }
    }
}
