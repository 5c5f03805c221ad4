/*
 * Deletes the selected reminder off the main thread in two server calls: an event-key delete, then
 * updateReminder with an empty string. The reminder is removed from the sheet's three lists only
 * when both calls succeed, and then the success UI runs on Main. Any other outcome shows the error
 * UI.
 */
package app.reminder.sheet

import app.api.AwApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class DeleteRemindersWorker(private val owner: ReminderFragmentBottomSheet) {

    suspend fun run() {
        val httpHelper1 = AwApiClient.eventKeyDelete(
            owner.mFutureReminderJdoSelected.id,
            owner.preferences.getString("fullAuth_accessToken", "")
        )
        // The status must be 200 and the "response" field true. Because of &&, the body is parsed
        // only after a 200.
        if (httpHelper1.responseStatusCode == 200 &&
            JSONObject(httpHelper1.responseData).getBoolean("response")
        ) {
            val httpHelper2 = AwApiClient.updateReminder(
                owner.mFutureReminderJdoSelected.id,
                "",
                owner.preferences.getString("fullAuth_accessToken", "")
            )
            val resp = JSONObject(httpHelper2.responseData)
            // has("ok") guards getBoolean, which throws on a missing key.
            if (resp.has("ok") && resp.getBoolean("ok")) {
                // These lists change on the IO thread, before the switch to Main.
                owner.allReminders.remove(owner.mFutureReminderJdoSelected)
                owner.filteredReminders.remove(owner.mFutureReminderJdoSelected)
                owner.reminders.remove(owner.mFutureReminderJdoSelected)
                withContext(Dispatchers.Main) {
                    DeleteRemindersUiUpdate(owner).run()
                }
            } else {
                withContext(Dispatchers.Main) {
                    DeleteRemindersErrorUi(owner).run()
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                DeleteRemindersErrorUi(owner).run()
            }
        }
    }
}
