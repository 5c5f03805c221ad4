package app.reminder.sheet

/** Holds the listener type of a chat's message preview; the listener has no methods of its own. */
class ChatPreviewHelper {

    /** Marks an object that hosts a chat message preview. */
    interface Listener
}
