/*
 * Looks up, through the account deletion service, whether a deletion task exists for the account
 * id stored in preferences, and creates one when the lookup finds none. The public check method
 * runs the lookup on the IO dispatcher and sets taskExists when a task is returned. Otherwise it
 * calls the private creation method, which posts the request and, on success, sets taskCreated and
 * shows a toast. Both requests take their headers from buildAuthHeaders and read the same
 * preferences that init loads. LiveData values are written only inside Dispatchers.Main blocks.
 */
package app.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.ApiClient
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The dispatcher passed in is the context that checkAccountDeletionTaskCreated launches in. The
 * network work then moves to Dispatchers.IO.
 */
class AccountDeletionViewModel(pContext: Application, pCoroutineContext: MainCoroutineDispatcher) : AndroidViewModel(pContext) {
    private val application: Application = pContext
    private val coroutineContext: CoroutineContext = pCoroutineContext
    /**
     * Starts with no value, so observers receive nothing until a creation succeeds. taskExists
     * below starts at false instead.
     */
    private var taskCreated = MutableLiveData<Boolean>()
    val taskCreatedLiveData: MutableLiveData<Boolean> = taskCreated
    private var taskExists: MutableLiveData<Boolean> = MutableLiveData(false)
    val taskExistsLiveData: MutableLiveData<Boolean> = taskExists

    private lateinit var preferences: SharedPreferences

    init {
        // Loaded at construction, so preferences is set before either request method can run.
        preferences = PreferenceHelper(application).preferences
    }

    private suspend fun createAccountDeletionTask() {
        // Moves to IO because execute() below blocks the calling thread until the response
        // arrives.
        withContext(Dispatchers.IO) {
            try {
                val map = buildAuthHeaders()
                val accountDeletionService = ApiClient.accountDeletionService()
                val accountId = preferences.getString("account_id", "")
                val response = accountDeletionService.createAccountDeletionTask(accountId!!, map).execute()

                // When the response is unsuccessful, nothing is shown and neither LiveData
                // changes.
                if (response.isSuccessful) {
                    val createAccountDeletionDto = response.body()
                    // A null body, or an ok that is false or null, leads to the "Something went
                    // wrong" toast.
                    if (createAccountDeletionDto?.ok == true) {
                        // LiveData.value may only be set on the main thread, hence the switch
                        // back.
                        withContext(Dispatchers.Main) {
                            taskCreated.value = true
                            DialogHelper.showToast(application, "DS task created successfully")
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            DialogHelper.showToast(application, "Something went wrong")
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures are reported and printed, and taskCreated keeps its previous value.
                SentryLogger.SentryReporter.reportException(e)
                e.printStackTrace()
            }
        }
    }

    // Marks an existing deletion task, or creates one when none is found or the lookup fails
    fun checkAccountDeletionTaskCreated() {
        viewModelScope.launch(coroutineContext) {
            withContext(Dispatchers.IO) {
                try {
                    val map = buildAuthHeaders()
                    val accountDeletionService = ApiClient.accountDeletionService()
                    val accountId = preferences.getString("account_id", "")
                    val response = accountDeletionService.getAccountDeletionTaskCreated(accountId!!, map).execute()

                    if (response.isSuccessful) {
                        val getAccountDeletionDto = response.body()
                        if (getAccountDeletionDto?.ok == true) {
                            val data = getAccountDeletionDto.data
                            withContext(Dispatchers.Main) {
                                // When data is null, neither flag changes and no task is created.
                                if (data != null) {
                                    val task = data.task
                                    if (task != null) {
                                        taskExists.value = true
                                    } else {
                                        // This runs inside the Main block, but
                                        // createAccountDeletionTask switches back to IO itself
                                        // before making its request.
                                        createAccountDeletionTask()
                                    }
                                }
                            }
                        } else {
                            createAccountDeletionTask()
                        }
                    } else {
                        // An unsuccessful lookup is treated like a missing task, so creation is
                        // attempted.
                        createAccountDeletionTask()
                    }
                } catch (e: Exception) {
                    // An exception during the lookup skips creation entirely.
                    SentryLogger.SentryReporter.reportException(e)
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The headers are rebuilt on each call, so the current access token is read from preferences
     * every time.
     */
    private fun buildAuthHeaders(): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        val accessToken = "fullAuth_accessToken"
        map["Authorization"] = "Bearer " + preferences.getString(accessToken, "")
        map["Content-Type"] = "application/json"
        return map
    }

}
