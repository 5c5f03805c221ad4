/*
 * Click listener for MessageDetailActivityNew: code 0 calls onHeaderClick, any other code calls
 * onFooterClick.
 */
package app.ui.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailClickListener implements View.OnClickListener{
    public final int action;
    public final MessageDetailActivityNew activity;

    public MessageDetailClickListener(MessageDetailActivityNew messageDetailActivityNew, int i) {
        this.action = i;
        this.activity = messageDetailActivityNew;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        MessageDetailActivityNew messageDetailActivityNew = this.activity;
        // For example, an instance built with code 1 always reaches onFooterClick, whichever view
        // it is attached to.
        switch (i) {
            case 0:
                MessageDetailActivityNew.onHeaderClick(messageDetailActivityNew);
                return;
            default:
                MessageDetailActivityNew.onFooterClick(messageDetailActivityNew);
                return;
        }
    }
}
