/*
 * Resends a chat message from its action sheet, dismissing the sheet first. When the activity has
 * no current entity, a ResendMessageTask runs on AsyncTask's shared thread pool. Otherwise the
 * message goes out through ChatActivity.sendChatMessage as a "chat" message for that entity.
 */
package com.dalsanix.anywhereworks.activity;

import android.os.AsyncTask;
import android.view.View;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;

public final class ChatMessageResendClickListener implements View.OnClickListener {
    public final  ChatActivity.ChatMessageAdapter holder;
    public final  ChatMessageJDO message;

    public  ChatMessageResendClickListener(ChatActivity.ChatMessageAdapter adapter, ChatMessageJDO chatMessageJDO) {
        super();
        this.holder = adapter;
        this.message = chatMessageJDO;
    }

    @Override
    public void onClick(View view0) {
        ChatMessageJDO obj = this.message;
        ChatActivity.ChatMessageAdapter chatMessageAdapter = this.holder;
        ChatActivity chatActivity = chatMessageAdapter.activity;
        chatActivity.pendingActionSheet.dismiss();

        EntityJDO baseEntity = chatActivity.entity;
        if (baseEntity == null) {
            chatActivity.new ResendMessageTask(obj).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            ChatActivity.sendChatMessage(chatActivity, obj, false,
                    "chat", chatActivity.entity, null);
        }
    }

}
