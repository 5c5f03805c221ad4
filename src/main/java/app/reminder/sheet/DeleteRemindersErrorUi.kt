package app.reminder.sheet

import android.view.View
import app.helpers.DialogHelper

/** Main-thread error UI block after a failed delete. */
class DeleteRemindersErrorUi(private val owner: ReminderFragmentBottomSheet) {

    suspend fun run() {
        // Hides the spinner that was shown before the request.
        owner.mReminderProgress.visibility = View.GONE
        DialogHelper.showToast(owner.mContext, "Something went wrong")
    }
}
