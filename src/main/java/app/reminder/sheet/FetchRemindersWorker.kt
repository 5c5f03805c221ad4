/*
 * Fetches the account's reminders for the sheet's current status and context filter and decodes
 * them with Jackson into the sheet's lists. It then switches to Main to dismiss the progress
 * dialog and show all reminders. A non-200 response only dismisses the dialog.
 */
package app.reminder.sheet

import app.api.AwApiClient
import app.ui.listeners.EditTextUtils
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.`object`.ReminderJDO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class FetchRemindersWorker(private val owner: ReminderFragmentBottomSheet) {

    suspend fun run() {
        val httpHelper = AwApiClient.getAccountItems(
            owner.preferences.getString("fullAuth_accessToken", ""),
            owner.preferences.getString("account_id", ""),
            owner.mReminderStatus,
            EditTextUtils.toApiValue(owner.mReminderContext),
            owner.currentUser.id
        )
        if (httpHelper.responseStatusCode == 200) {
            val json = JSONObject(httpHelper.responseData)
            val fetchedReminders: List<ReminderJDO> = ObjectMapper().readValue(
                json.getJSONObject("data").getJSONArray("reminders").toString(),
                ReminderListTypeReference()
            )
            // allReminders and reminders are appended to without being cleared first, while
            // filteredReminders is reset to mirror reminders.
            owner.allReminders.addAll(fetchedReminders)
            owner.reminders.addAll(fetchedReminders)
            owner.filteredReminders.clear()
            owner.filteredReminders.addAll(owner.reminders)
            withContext(Dispatchers.Main) {
                FetchRemindersUiUpdate(owner).run()
            }
        } else {
            withContext(Dispatchers.Main) {
                FetchRemindersErrorUi(owner).run()
            }
        }
    }
}
