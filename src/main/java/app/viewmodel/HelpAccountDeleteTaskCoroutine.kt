/*
 * Creates an account deletion task on behalf of a HelpAccountDeleteViewModel. It relies on that
 * receiver's buildAuthHeaders, preferences and taskFlag members.
 */
package app.viewmodel

import android.app.Application
import app.api.ApiClient
import app.helpers.DialogHelper
import app.helpers.SentryLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * As an extension function, it can only reach non-private members of the receiver. It also does
 * not switch dispatchers, so the blocking execute() call runs on whatever dispatcher the caller
 * uses.
 */
suspend fun app.viewmodel.HelpAccountDeleteViewModel.createAccountDeletionTask() {
    try {
        val map = buildAuthHeaders()
        val accountDeletionService = ApiClient.accountDeletionService()
        val accountId = preferences.getString("account_id", "")
        val response = accountDeletionService.createAccountDeletionTask(accountId!!, map).execute()

        // When the response is unsuccessful, no toast is shown and taskFlag is left unchanged.
        if (response.isSuccessful) {
            val createAccountDeletionDto = response.body()
            if (createAccountDeletionDto?.ok == true) {
                withContext(Dispatchers.Main) {
                    // taskFlag is set on Main because LiveData.value requires the main thread.
                    taskFlag.value = true
                    DialogHelper.showToast(getApplication<Application>(), "DS task created successfully")
                }
            } else {
                withContext(Dispatchers.Main) {
                    DialogHelper.showToast(getApplication<Application>(),"Something went wrong")
                }
            }
        }
    } catch (e: Exception) {
        // Exceptions are reported and printed, and are not rethrown to the caller.
        SentryLogger.SentryReporter.reportException(e)
        e.printStackTrace()
    }
}
