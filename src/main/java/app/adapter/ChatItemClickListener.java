/*
 * Passes a click on a chat item row to its adapter's selection listener with the row's current
 * adapter position, and ignores the click while that position is negative.
 */
package app.adapter;

import android.view.View;

public final class ChatItemClickListener implements View.OnClickListener {

    public final ChatListener.ItemViewHolder holder;

    public ChatItemClickListener(ChatListener.ItemViewHolder chatViewHolder) {
        this.holder = chatViewHolder;
    }

    @Override
    public void onClick(View v) {

        if (this.holder.getAdapterPosition() >= 0) {
            this.holder.outer.selectionListener.onItemSelected(this.holder.getAdapterPosition());
        }
    }

}
