/*
 * Backs an account-deletion help screen. It publishes the local staff contact count, plus chat and
 * stream counts for the past year from the server, through LiveData. It also asks the server
 * whether a deletion task already exists and, if there is none, goes on to create one. Both public
 * methods start on the injected main dispatcher, do blocking work on Dispatchers.IO, and hop back
 * to Main to write LiveData or show toasts. The access token and account id are read from
 * preferences on every request.
 */
package app.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dalsanix.anywhereworks.database.ContactTable
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import app.helpers.TimeHelper
import app.api.ApiClient
import java.util.Calendar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both launches start on the passed dispatcher rather than viewModelScope's default context.
 */
class HelpAccountDeleteViewModel(pContext: Application,
                                 pCoroutineContext: MainCoroutineDispatcher
) : AndroidViewModel(pContext) {

    val preferences: SharedPreferences = PreferenceHelper(pContext).getPreferences()
    private val timeHelper: TimeHelper = TimeHelper(pContext)
    private val application: Application = pContext
    private val coroutineContext: CoroutineContext = pCoroutineContext
    /**
     * Each public property is the same object as its private backing field and is typed
     * MutableLiveData, so observers can also set it.
     */
    private val _streamCount = MutableLiveData<Long>()
    public val streamCount: MutableLiveData<Long> = _streamCount
    private val _chatCount = MutableLiveData<Long>()
    public val chatCount: MutableLiveData<Long> = _chatCount
    private val _contactCount = MutableLiveData<Long>()
    public val contactCount: MutableLiveData<Long> = _contactCount
    private val _taskFlag = MutableLiveData<Boolean>()
    public val taskFlag: MutableLiveData<Boolean> = _taskFlag
    val taskCreated = MutableLiveData<Boolean>()
    private val contactTable = ContactTable(pContext)

    /**
     * Runs again for every request, so a token changed in preferences is used on the next call.
     */
    fun buildAuthHeaders(): HashMap<String, String> {
        return hashMapOf(
            "Authorization" to "Bearer ${preferences.getString("fullAuth_accessToken", "")}",
            "Content-Type" to "application/json"
        )
    }

    fun fetchAccountMetrics() {
        viewModelScope.launch(coroutineContext) {
            withContext(Dispatchers.IO) {
                try {
                    // The contact count is published before the connectivity check, so it appears
                    // even when offline.
                    val contactCount = contactTable.countStaff()
                    withContext(Dispatchers.Main) {
                        _contactCount.value = contactCount
                    }

                    val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = connectivityManager.activeNetworkInfo
                    // Without an active connected network only a toast is shown, and the chat and
                    // stream counts keep their previous values.
                    if (networkInfo != null && networkInfo.isConnected) {
                        val authHeaders = buildAuthHeaders()
                        val dateParams = hashMapOf<String, Long>()
                        // The start-of-today value is overwritten by server time, so the window
                        // starts exactly one calendar year before server now, at the same time of
                        // day. Example: server time 10:00 gives a start of 10:00 one year earlier.
                        // getServerTime is read again for endTime, so the span can be slightly
                        // longer than a year.
                        dateParams["startTime"] = TimeHelper.startOfToday().apply {
                            timeInMillis = timeHelper.getServerTime()
                            add(Calendar.YEAR, -1)
                            Log.d("TimeHelper", "the lcalendar millisecond is ${timeInMillis}")
                        }.timeInMillis
                        dateParams["endTime"] = timeHelper.getServerTime()

                        // execute() blocks the calling thread, which is why this runs inside the
                        // IO context.
                        val response = ApiClient.accountDeletionService()
                            .getAccountDeletionMetrics(preferences.getString("account_id", "")!!, dateParams, authHeaders)
                            .execute()
                        if (response.isSuccessful) {
                            val body = response.body()
                            // An HTTP failure, an ok flag that is not true, or missing metrics all
                            // leave the counts unchanged with no message.
                            if (body?.ok == true) {
                                val metrics = body.data?.metrics
                                if (metrics != null) {
                                    withContext(Dispatchers.Main) {
                                        _chatCount.value = metrics.chatCount
                                        _streamCount.value = metrics.streamCount
                                    }
                                }
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            DialogHelper.showToast(application, "There is no internet connection")
                        }
                    }
                } catch (e: Exception) {
                    // Failures from the database, the network or the parsing are reported and
                    // swallowed, and no LiveData is updated.
                    SentryLogger.captureException(e)
                    e.printStackTrace()
                }
            }
        }
    }

    fun checkAccountDeletionTaskCreated() {
        viewModelScope.launch(coroutineContext) {
            withContext(Dispatchers.IO) {
                try {
                    val authHeaders = buildAuthHeaders()
                    val response = ApiClient.accountDeletionService()
                        .getAccountDeletionTaskCreated(preferences.getString("account_id", "")!!, authHeaders)
                        .execute()
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body?.ok == true) {
                            val data = body?.data
                            withContext(Dispatchers.Main) {
                                // A successful body with null data does nothing, with no toast and
                                // no change to taskCreated.
                                if (data != null) {
                                    if (data.task != null) {
                                        taskCreated.value = true
                                    } else {
                                        // This block runs on Main, so creation is moved back to
                                        // IO, and the coroutine waits for it to finish.
                                        withContext(Dispatchers.IO) { createAccountDeletionTask() }
                                    }
                                }
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                DialogHelper.showToast(application, "Something went wrong")
                            }
                        }
                    } else {
                        withContext(Dispatchers.Main) {
                            DialogHelper.showToast(application, "Something went wrong")
                        }
                    }
                } catch (e: Exception) {
                    // On an exception the user sees no toast and taskCreated keeps its previous
                    // value.
                    SentryLogger.captureException(e)
                    e.printStackTrace()
                }
            }
        }
    }
}
