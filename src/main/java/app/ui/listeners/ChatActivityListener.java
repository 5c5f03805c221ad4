/*
 * Holds a ChatActivity as a ChatPreviewHelper.Listener and declares no methods of its own.
 */
package app.ui.listeners;

import app.reminder.sheet.ChatPreviewHelper;

import com.dalsanix.anywhereworks.activity.ChatActivity;

public final  class ChatActivityListener implements ChatPreviewHelper.Listener {
    public final ChatActivity activity;

    public ChatActivityListener(ChatActivity activity) {
        this.activity = activity;
    }
}
