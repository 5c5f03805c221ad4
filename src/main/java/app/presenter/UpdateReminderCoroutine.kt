/*
 * Updates a reminder in two steps: it creates a schedule event, then attaches the new event's id
 * to the reminder keyed by pEventKey. Both HTTP calls run on Dispatchers.IO. The flag and raw
 * response they set are read after withContext returns, back on the caller's context. On success
 * the chat message is marked in the local database and refreshed in the activity. In every case
 * the result goes through ReminderPresenterImpl.postExecuteSetReminder with the edit flag true.
 */
package app.presenter

import android.util.Log
import app.api.AwApiClient
import app.helpers.SentryLogger
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.database.ChatMessageDao
import com.dalsanix.anywhereworks.`object`.ChatMessageJDO
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

suspend fun updateReminderCoroutine(
    reminderPresenterImpl: ReminderPresenterImpl,
    chatMessage: ChatMessageJDO,
    data: JSONObject,
    id: String,
    pEventKey: String
) {

    var lEventUpdated = false
    var lResponse = ""

    val awApiClient = AwApiClient()

    withContext(Dispatchers.IO) {
        // Run a task in a background thread.
        try {
            val lTime = data.getLong("time")
            val awApiconnect = reminderPresenterImpl.buildEventPayload(false, lTime, id, chatMessage, pEventKey)
            val lHttpHelper = AwApiClient.createScheduleEvent(awApiconnect, reminderPresenterImpl.getPreferences().getString("fullAuth_accessToken", ""))
            // Only status 200 continues. Any other status leaves lResponse empty and lEventUpdated
            // false.
            if (lHttpHelper.responseStatusCode == 200){
                val lJson = JSONObject(lHttpHelper.responseData)
                if (lJson.getBoolean("response")) {
                    val eventBody = JSONObject()
                    val lData = JSONObject(lHttpHelper.responseData).get("data") as JSONArray
                    // The event id comes from the first element of the "data" array in the create
                    // reply.
                    val lEventId = lData[0] as JSONObject
                    eventBody.put("eventId",lEventId.get("id"))
                    val httpHelper = AwApiClient.updateReminder(pEventKey, eventBody.toString(),
                        reminderPresenterImpl.getPreferences().getString("fullAuth_accessToken", ""))
                    Log.d(ReminderPresenterImpl.tagOf(reminderPresenterImpl), "the lHttpHelper is ${httpHelper.responseData}")
                    if (httpHelper.responseStatusCode == 200) {
                        // This stays false unless the update call returns 200 and its body has
                        // "ok" set to true.
                        lEventUpdated = JSONObject(httpHelper.responseData).getBoolean("ok")
                    }
                    // The update body is kept even on a non-200 status, so the post step can still
                    // inspect it.
                    lResponse = httpHelper.responseData
                }
            }
        } catch (e: Exception) {
            SentryLogger.SentryReporter.reportException(e)
            e.printStackTrace()
        }
    }
// Update UI
    var lType = ""
    // SMS takes priority. Otherwise a contact entity is labelled "Direct", and any other entity
    // "COLLAB".
    lType = if(reminderPresenterImpl.isSms()){
        "SMS"
    }else if (reminderPresenterImpl.getEntity().getType() == EntityJDO.EntityType.CONTACT) {
        "Direct"
    } else {
        "COLLAB"
    }
    // Local marking happens only after the server confirms the update, so the database and the UI
    // never run ahead of the server.
    if(lEventUpdated) {
        val lDao = ChatMessageDao(reminderPresenterImpl.getContext())
        lDao.updateMarked(chatMessage.messageID, true)
        chatMessage.isReminderMessage = true
        (reminderPresenterImpl.getContext() as ChatActivity).updateMessage(chatMessage)
    }
    ReminderPresenterImpl.postExecuteSetReminder(reminderPresenterImpl, lResponse, lType, true)

}
