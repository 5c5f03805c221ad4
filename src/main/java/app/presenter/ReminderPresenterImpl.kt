package app.presenter

import android.content.Context
import android.content.SharedPreferences
import app.helpers.PreferenceHelper
import com.dalsanix.anywhereworks.`object`.ChatMessageJDO
import com.dalsanix.anywhereworks.`object`.EntityJDO
import contracts.ReminderView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Sets a reminder on a chat message of [entity]'s conversation (an SMS one when [isSms]): creates
 * the reminder's schedule event, links the event to the reminder, marks the message as a reminder
 * message, and reports the outcome to [reminderView]. The context is the ChatActivity showing the
 * message.
 */
class ReminderPresenterImpl(
    private val context: Context,
    private val reminderView: ReminderView,
    private val entity: EntityJDO,
    private val isSms: Boolean
) {

    private val TAG = "ReminderPresenterImpl"
    private val preferences: SharedPreferences = PreferenceHelper(context).preferences
    private val scope = CoroutineScope(Dispatchers.Main)

    fun getReminderView(): ReminderView = reminderView

    fun getContext(): Context = context

    fun getPreferences(): SharedPreferences = preferences

    fun getEntity(): EntityJDO = entity

    fun isSms(): Boolean = isSms

    /**
     * Sets the reminder [reminderId] (saved already) on [chatMessage] for the user [userId]:
     * [data] holds its "time" in milliseconds.
     */
    fun setReminder(chatMessage: ChatMessageJDO, data: JSONObject, userId: String, reminderId: String) {
        reminderView.showProgress(context, true)
        scope.launch {
            updateReminderCoroutine(this@ReminderPresenterImpl, chatMessage, data, userId, reminderId)
        }
    }

    /**
     * The payload of the schedule event of a reminder: keyed by the reminder's id [eventKey] (the
     * key its event is deleted by), due at [time], for [userId], about [chatMessage].
     */
    fun buildEventPayload(repeat: Boolean, time: Long, userId: String, chatMessage: ChatMessageJDO, eventKey: String): String {
        val message = JSONObject()
        message.put("messageId", chatMessage.messageID)
        message.put("conversationId", chatMessage.conversationId)
        message.put("message", chatMessage.message)
        val payload = JSONObject()
        payload.put("key", eventKey)
        payload.put("action", "EVENT")
        payload.put("time", time)
        payload.put("repeat", repeat)
        payload.put("userId", userId)
        payload.put("accountId", preferences.getString("account_id", ""))
        payload.put("contextId", entity.getID())
        payload.put("data", message)
        return payload.toString()
    }

    companion object {
        /** The log tag of [presenter]. */
        @JvmStatic
        fun tagOf(presenter: ReminderPresenterImpl): String = presenter.TAG

        /** Reports [response] of the reminder of type [reminderType] to the view, on the main thread. */
        @JvmStatic
        fun postExecuteSetReminder(presenter: ReminderPresenterImpl, response: String, reminderType: String, reminderEdit: Boolean) {
            presenter.scope.launch {
                reminderPostExecuteCoroutine(presenter, response, reminderType, reminderEdit)
            }
        }
    }
}
