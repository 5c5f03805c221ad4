/*
 * Deletes one chat message when its delete action is tapped. The row is removed from the local
 * database through ChatMessageDao, then from the activity's in-memory messages list. The adapter
 * is then notified so the row animates out, and last the action sheet closes.
 */
package com.dalsanix.anywhereworks.activity;

import android.view.View;

import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;

public final class ChatMessageDeleteClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view0) {

        ChatActivity.ChatMessageAdapter chatMessageAdapter = this.holder;
        ChatActivity chatActivity = chatMessageAdapter.activity;
        ChatMessageDao dao = new ChatMessageDao(chatActivity.context);
        dao.deleteById(this.message.getMessageID());

        chatActivity.messages.remove(this.message);
        // The position is the one captured when the listener was built, so it must still equal the
        // message's index in messages for the right row to be removed.
        chatActivity.messageAdapter2.notifyItemRemoved(this.position);

        chatActivity.pendingActionSheet.dismiss();
    }

    public final  ChatActivity.ChatMessageAdapter holder;
    public final  ChatMessageJDO message;
    public final  int position;

    public  ChatMessageDeleteClickListener(ChatActivity.ChatMessageAdapter adapter, ChatMessageJDO chatMessageJDO, int position) {
        super();
        this.holder = adapter;
        this.message = chatMessageJDO;
        this.position = position;
    }
}
