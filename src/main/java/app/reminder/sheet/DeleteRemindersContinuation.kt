/*
 * Begins a delete by copying the selected reminder's "data" meta map into the sheet and showing
 * progress on the calling thread. It then runs the network worker on the IO dispatcher.
 */
package app.reminder.sheet

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteRemindersContinuation(
    private val owner: ReminderFragmentBottomSheet
) {

    suspend fun run() {
        val data = owner.mFutureReminderJdoSelected.meta["data"] as HashMap<String, Any>
        owner.setReminderData(data)
        owner.mReminderProgress.visibility = View.VISIBLE
        withContext(Dispatchers.IO) {
            DeleteRemindersWorker(owner).run()
        }
    }
}
