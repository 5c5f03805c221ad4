package app.reminder.sheet

/** Main-thread error UI block after a failed reminder fetch. */
class FetchRemindersErrorUi(private val owner: ReminderFragmentBottomSheet) {

    suspend fun run() {
        // Only closes the wait dialog; no error message is shown.
        owner.mProgressDialog.dismiss()
    }
}
