/*
 * Reacts to a reminder being marked done. It removes the reminder from ChatActivity.reminders,
 * matching by id without regard to case, picks which remaining reminder the banner shows, and
 * updates the count label. It reads and moves the activity's shared firstVisiblePosition and
 * lastPosition cursors. When the list empties, the reminder layout is hidden and
 * broadcastRecentEntity is called for the current entity with null and an empty string.
 */
package com.dalsanix.anywhereworks.activity;

import android.util.Log;
import android.view.View;

import androidx.lifecycle.Observer;

import com.dalsanix.anywhereworks.object.ReminderJDO;

import java.util.ArrayList;
import java.util.Iterator;

final class ReminderChangeObserver implements Observer {
    final        ChatActivity  activity;
    @Override
    final public void onChanged(Object changed) {
        // Null updates are ignored entirely, and the done button is left as it was.
        ReminderJDO changedReminder = (ReminderJDO) changed;
        if (changedReminder != null) {

            ChatActivity chatActivity = this.activity;
            chatActivity.reminderDoneButton.setEnabled(true);
            // Linear search by id. If no reminder matches, index stays -1 and nothing changes
            // beyond re-enabling the done button.
            Iterator iterator = chatActivity.reminders.iterator();
            int index;

            while(true) {
                if (!iterator.hasNext()) {
                    index = -1;
                    break;
                }
                ReminderJDO reminder = (ReminderJDO) iterator.next();
                if (reminder.getId().equalsIgnoreCase(changedReminder.getId())) {
                    index = chatActivity.reminders.indexOf(reminder);
                    break;
                }
            }

            if (chatActivity.reminders.size() > 0 && index >= 0) {
                chatActivity.reminders.remove(index);

                Log.d("ChatActivity", "the index if " + index);
                Log.d("ChatActivity", "the mreminderjdo showing position is  " + chatActivity.firstVisiblePosition);
                int size = chatActivity.reminders.size();
                ReminderJDO nextReminder = null;
                if (size > 0) {
                    // The removed reminder was the one on show. With [A, B, C] showing B at 1,
                    // removing B leaves [A, C]. Index 1 is neither 0 nor the new size 2, so the
                    // cursor steps back and A at 0 is shown.
                    if (index == chatActivity.firstVisiblePosition) {
                        // At index 0 the next reminder slides into slot 0 and is shown there.
                        if (index == 0) {
                            chatActivity.lastPosition = chatActivity.reminders.size() - 1;
                            nextReminder = (ReminderJDO) chatActivity.reminders.get(index);
                        } else if (index == chatActivity.reminders.size()) {
                            ArrayList list = chatActivity.reminders;
                            index--;
                            nextReminder = (ReminderJDO) list.get(index);
                            chatActivity.firstVisiblePosition--;
                        } else {
                            if (chatActivity.reminders.size() <= 2) {
                                chatActivity.lastPosition = chatActivity.reminders.size() - 1;
                                chatActivity.firstVisiblePosition--;
                            } else {
                                chatActivity.lastPosition = chatActivity.lastPosition++;
                                chatActivity.firstVisiblePosition--;
                            }
                            index--;
                            nextReminder = (ReminderJDO) chatActivity.reminders.get(index);
                        }
                    } else if (chatActivity.lastPosition == chatActivity.reminders.size()) {
                        chatActivity.lastPosition = chatActivity.reminders.size() - 1;
                    } else {
                        // Otherwise lastPosition is reset to the last index when at most 2 remain.
                        // The cursor steps back unless it is already at 0, and the reminder at the
                        // cursor is shown.
                        if (chatActivity.reminders.size() <= 2) {
                            chatActivity.lastPosition = chatActivity.reminders.size() - 1;
                            if (chatActivity.firstVisiblePosition > 0) chatActivity.firstVisiblePosition--;
                            index = chatActivity.firstVisiblePosition;
                        } else {
                            chatActivity.lastPosition = chatActivity.lastPosition++;
                            if (chatActivity.firstVisiblePosition > 0) chatActivity.firstVisiblePosition--;
                            index = chatActivity.firstVisiblePosition;
                        }
                        nextReminder = (ReminderJDO) chatActivity.reminders.get(chatActivity.firstVisiblePosition);
                    }
                    if (nextReminder != null) {
                        chatActivity.highlightReminder(nextReminder);
                        ChatActivity.showReminderBanner(chatActivity, nextReminder, index);
                    }

                    // dateView2 shows the remaining reminder count as text.
                    chatActivity.dateView2.setText(String.valueOf(chatActivity.reminders.size()));
                    return;
                }
                // Reached only when the last reminder has been removed.
                chatActivity.chatBinding.reminderLayout.setVisibility(View.GONE);
                chatActivity.broadcastRecentEntity(chatActivity.entity, null, "");
            }
        }
    }
    ReminderChangeObserver(ChatActivity  activity) {
        this.activity = activity;
    }
}
