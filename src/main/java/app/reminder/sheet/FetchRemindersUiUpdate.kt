package app.reminder.sheet

/** Main-thread UI update block after fetching reminders. */
class FetchRemindersUiUpdate(private val owner: ReminderFragmentBottomSheet) {

    suspend fun run() {
        owner.mProgressDialog.dismiss()
        // Always switches to ALL, whatever status was fetched.
        owner.setReminderType(ReminderFragmentBottomSheet.ReminderType.ALL)
    }
}
