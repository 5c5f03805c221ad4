/*
 * Click listener for tags in MessageDetailActivityNew: code 0 calls onTagClick, any other code
 * calls onTagRemoveClick.
 */
package app.ui.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailTagListener implements View.OnClickListener{
    public final int action;
    public final MessageDetailActivityNew activity;

    public MessageDetailTagListener(MessageDetailActivityNew messageDetailActivityNew, int i) {
        this.action = i;
        this.activity = messageDetailActivityNew;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        MessageDetailActivityNew messageDetailActivityNew = this.activity;
        // The clicked view is ignored, so removal runs for every stored code except 0, not only
        // for 1.
        switch (i) {
            case 0:
                MessageDetailActivityNew.onTagClick(messageDetailActivityNew);
                return;
            default:
                MessageDetailActivityNew.onTagRemoveClick(messageDetailActivityNew);
                return;
        }
    }
}
