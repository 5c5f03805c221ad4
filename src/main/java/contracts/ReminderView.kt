package contracts

import android.content.Context

/**
 * A screen that sets a reminder on a chat message, as ReminderPresenterImpl reports to it: its
 * progress, closing, a toast, and the server's answer once the reminder is linked to its event.
 */
interface ReminderView {
    fun showProgress(context: Context, show: Boolean)
    fun dismissDialog()
    fun showToast(context: Context, message: String)
    fun onReminderResponse(response: String)
}
