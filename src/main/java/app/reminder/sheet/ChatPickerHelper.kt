package app.reminder.sheet

import com.dalsanix.anywhereworks.`object`.ChatMessageJDO

/** Holds the callback by which a chat message's action menu reports the chosen action. */
class ChatPickerHelper {

    /** Receives the action code picked for a message, with that message. */
    interface ItemActionCallback {
        fun onAction(action: Int, message: ChatMessageJDO)
    }
}
