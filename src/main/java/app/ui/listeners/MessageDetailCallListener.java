/*
 * Click listener for call controls in MessageDetailActivityNew: code 0 calls onCallClick, any
 * other code calls onCallEndClick.
 */
package app.ui.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailCallListener implements View.OnClickListener{
    public final int action;
    public final MessageDetailActivityNew activity;

    public MessageDetailCallListener(MessageDetailActivityNew messageDetailActivityNew, int i) {
        this.action = i;
        this.activity = messageDetailActivityNew;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        MessageDetailActivityNew messageDetailActivityNew = this.activity;
        // The clicked view is ignored, so the stored code alone decides whether a call starts or
        // ends.
        switch (i) {
            case 0:
                MessageDetailActivityNew.onCallClick(messageDetailActivityNew);
                return;
            default:
                MessageDetailActivityNew.onCallEndClick(messageDetailActivityNew);
                return;
        }
    }
}
