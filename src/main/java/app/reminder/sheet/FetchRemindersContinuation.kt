/*
 * Shows a "Please wait" dialog and stores it on the sheet so the later UI steps can dismiss it. It
 * then fetches reminders on the IO dispatcher.
 */
package app.reminder.sheet

import app.helpers.DialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FetchRemindersContinuation(
    private val owner: ReminderFragmentBottomSheet
) {

    suspend fun run() {
        owner.mProgressDialog = DialogHelper.showMessageDialog(owner.mContext, "Please wait")
        withContext(Dispatchers.IO) {
            FetchRemindersWorker(owner).run()
        }
    }
}
