/*
 * After a successful delete, hides progress, dismisses the edit sheet and reapplies the current
 * filter by mapping the type label's text to a ReminderType. Any other label text triggers no
 * refresh.
 */
package app.reminder.sheet

import android.view.View

/** Main-thread UI update block after a successful delete. */
class DeleteRemindersUiUpdate(private val owner: ReminderFragmentBottomSheet) {

    suspend fun run() {
        owner.mReminderProgress.visibility = View.GONE
        owner.mReminderEditBottomSheet.dismiss()
        when (owner.mReminderType.text.toString()) {
            "All" -> owner.setReminderType(ReminderFragmentBottomSheet.ReminderType.ALL)
            "Due" -> owner.setReminderType(ReminderFragmentBottomSheet.ReminderType.DUE)
            "Upcoming" -> owner.setReminderType(ReminderFragmentBottomSheet.ReminderType.UPCOMMING)
        }
    }
}
