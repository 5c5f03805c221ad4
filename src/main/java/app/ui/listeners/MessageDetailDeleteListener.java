/*
 * Three-way click listener for the delete flow in MessageDetailActivityNew: code 0 starts it, code
 * 1 confirms it, any other code dismisses it.
 */
package app.ui.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;

public final class MessageDetailDeleteListener implements View.OnClickListener{
    public final int action;
    public final MessageDetailActivityNew activity;

    public MessageDetailDeleteListener(MessageDetailActivityNew messageDetailActivityNew, int i) {
        this.action = i;
        this.activity = messageDetailActivityNew;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        MessageDetailActivityNew messageDetailActivityNew = this.activity;
        // Codes above 2 behave like 2, so a wrong code silently dismisses instead of deleting.
        switch (i) {
            case 0:
                MessageDetailActivityNew.onDeleteClick(messageDetailActivityNew);
                return;
            case 1:
                MessageDetailActivityNew.onDeleteConfirmClick(messageDetailActivityNew);
                return;
            default:
                MessageDetailActivityNew.onDeleteDismissClick(messageDetailActivityNew);
                return;
        }
    }
}
