/*
 * Routes a row click by an integer action code fixed at construction. Code 0 passes a chat row's
 * position to its adapter's item click listener. Code 1 passes an interaction row's position to
 * the folder listener with the inbox folder type, and any other code handles a recent-chat row. On
 * a recent-chat row, clicking the row whose swipe is currently open closes that swipe instead of
 * opening the item, except for support contacts.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.object.EntityJDO;

import app.attachment.AttachmentLinkListType;
import chat.sorting.InboxManager;

public final class PositionClickListener implements View.OnClickListener {

    public final int action;
    public final RecyclerView.ViewHolder holder;

    public PositionClickListener(RecyclerView.ViewHolder chatViewHolder, int Action) {
        this.action = Action;
        this.holder = chatViewHolder;
    }

    @Override
    public void onClick(View v) {
        switch (this.action) {
            case 0:
                ChatListener.ChatViewHolder chatViewHolder = (ChatListener.ChatViewHolder) this.holder;
                // Unlike the other branches, code 0 passes the position on without checking it, so
                // -1 can reach the listener.
                chatViewHolder.outer.itemClickListener.onItemClick(chatViewHolder.getAdapterPosition());
                return;
            case 1:
                AttachmentLinkListType.InteractionHolder interactionholder = (AttachmentLinkListType.InteractionHolder) this.holder;
                if (interactionholder.getAdapterPosition() >= 0) {
                    interactionholder.outer.folderListener.onFolderAction(InboxManager.FolderType.INBOX, interactionholder.getAdapterPosition());
                    return;
                }
                return;
            default:
                RecentChatAdapter.RecentViewHolder rviewholder = (RecentChatAdapter.RecentViewHolder) this.holder;

                int pos = rviewholder.getAdapterPosition();
                if (pos >= 0 && pos < rviewholder.outer.items.size()) {
                    // openItemId holds the ID of the row left swiped open. Clicking that same row
                    // restores its swipe and resets the ID to the empty string, so a second click
                    // on it opens the item.
                    if (!rviewholder.outer.openItemId.equals(rviewholder.outer.items.get(pos).getID())) {
                        rviewholder.outer.listener.onItemClick(pos);
                    } else if (rviewholder.outer.items.get(pos).getUserType() == EntityJDO.ContactType.SUPPORT) {
                        rviewholder.outer.listener.onItemClick(pos);
                    } else {
                        rviewholder.outer.restoreSwipe(rviewholder.outer.openItemId);
                        rviewholder.outer.openItemId = "";
                    }
                    return;
                }
                return;
        }
    }
}
