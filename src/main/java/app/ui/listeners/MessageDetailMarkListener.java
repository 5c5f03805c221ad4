/*
 * Click listener for read state in MessageDetailActivityNew: code 0 calls onMarkReadClick, any
 * other code calls onMarkUnreadClick.
 */
package app.ui.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailMarkListener implements View.OnClickListener{
    public final int action;
    public final MessageDetailActivityNew activity;

    public MessageDetailMarkListener(MessageDetailActivityNew messageDetailActivityNew, int i) {
        this.action = i;
        this.activity = messageDetailActivityNew;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        MessageDetailActivityNew messageDetailActivityNew = this.activity;
        // Only 0 marks read; every other stored code, not just 1, marks unread.
        switch (i) {
            case 0:
                MessageDetailActivityNew.onMarkReadClick(messageDetailActivityNew);
                return;
            default:
                MessageDetailActivityNew.onMarkUnreadClick(messageDetailActivityNew);
                return;
        }
    }
}
