/*
 * Loads notification content for a key on the IO dispatcher while a progress dialog is shown. It
 * then switches to the main thread and acts on response["result"].
 */
package app.ui

import app.helpers.DialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchNotification(fragment: ContactsScreen, contentKey: String) {
    fragment.progressDialog = DialogHelper.showMessageDialog(fragment.hostContext, "Loading content..")
    withContext(Dispatchers.IO) {
        val response = fragment.fetchNotificationData(contentKey)

        fragment.progressDialog.dismiss()
        withContext(Dispatchers.Main) {
            // The value is checked first against boolean true, then against the string "empty".
            // Any other value, including a missing key, falls through to the error toast.
            if (response["result"] == true) {
                fragment.setEmptyState(false)
                fragment.refreshNotifications()
                fragment.recyclerView.scrollToPosition(fragment.scrollPosition())
            } else if (response["result"] == "empty") {
                fragment.setEmptyState(true)
            } else {
                DialogHelper.showToast(fragment.hostContext, "Something went wrong")
            }
        }
    }
}
