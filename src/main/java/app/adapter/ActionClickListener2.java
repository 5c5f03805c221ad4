/*
 * Routes a click on a recycler row to one of three behaviours, chosen by an integer action code
 * fixed at construction. The stored holder is cast to the row type that code expects. Code 0 opens
 * a reminder dialog for a chat item, but only when the device reports an active connection. Code 1
 * passes the row position to a folder listener with the inbox folder type, and any other code
 * passes it to a recent-chat item listener. Each branch reads the holder's adapter position at
 * click time and drops the click when that position is negative.
 */
package app.adapter;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.attachment.AttachmentLinkListType;
import app.helpers.DialogHelper;
import app.ui.ReminderFragment;
import chat.sorting.InboxManager;

import com.dalsanix.anywhereworks.object.EntityJDO;

public final class ActionClickListener2 implements View.OnClickListener {

    /**
     * Selects the branch in onClick; the holder given to the constructor must be of the type that
     * branch casts to, otherwise the cast throws ClassCastException.
     */
    public final int action;
    public final RecyclerView.ViewHolder holder;

    public ActionClickListener2(RecyclerView.ViewHolder chatViewHolder, int Action) {
        this.action = Action;
        this.holder = chatViewHolder;
    }

    @Override
    public void onClick(View v) {
        boolean isConnected = false;
        switch (this.action) {
            case 0:
                ChatListener.ChatViewHolder chatViewHolder = (ChatListener.ChatViewHolder) this.holder;
                ChatListener chatListener = chatViewHolder.outer;
                // Connectivity is queried through the context of the adapter that owns the holder;
                // a null active network counts as offline, so the toast is shown.
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) chatListener.context.getSystemService("connectivity")).getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    isConnected = true;
                }

                if (isConnected) {
                    // A negative adapter position means the row is not bound to an item any more,
                    // so there is no entry in items to build the reminder from.
                    if (chatViewHolder.getAdapterPosition() < 0) {
                        return;
                    }
                    new ReminderFragment(chatListener.context, chatListener.items.get(chatViewHolder.getAdapterPosition()), chatListener.currentEntity, false, new EntityJDO(), true, null, true).show(((AppCompatActivity) chatListener.context).getSupportFragmentManager(), "");
                    return;
                } else {
                    DialogHelper.showToast(chatListener.context, "There is no internet connection");
                    return;
                }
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
                // The upper bound is checked against the adapter's item list too, so a stale
                // position past the end of the list is ignored rather than passed on.
                if (pos >= 0 && pos < rviewholder.outer.items.size()) {
                    rviewholder.outer.listener.onItemAction(pos);
                    return;
                }
                return;
        }
    }
}
