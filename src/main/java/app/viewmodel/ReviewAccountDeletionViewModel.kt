/*
 * Loads account-deletion reasons from the account deletion service and publishes them through the
 * reasons LiveData. Preferences are loaded once at construction. fetchAccountDeletionReasons then
 * reads the access token and account id, makes a blocking call on Dispatchers.IO, and switches to
 * the main thread for every LiveData write or toast.
 */
package app.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import app.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class ReviewAccountDeletionViewModel(
    pApplication: Application,
    pCoroutineContext: MainCoroutineDispatcher
) : AndroidViewModel(pApplication) {

    private val application: Application = pApplication
    private val dispatcher: CoroutineContext = pCoroutineContext

    /**
     * This is unset until a fetch completes. After that it holds the fetched reasons or an empty
     * list, and it keeps its previous value on error paths.
     */
    val reasons: MutableLiveData<List<String>> = MutableLiveData()

    private lateinit var mPreferences: SharedPreferences

    init {
        // The token and account id are read from this instance on each fetch, so their current
        // stored values are used.
        mPreferences = PreferenceHelper(pApplication).getPreferences()
    }

    /**
     * The headers are rebuilt on every fetch, sending the stored access token as a Bearer
     * Authorization header with a JSON content type.
     */
    private fun buildHeaders(): HashMap<String, String> {
        return hashMapOf(
            "Authorization" to "Bearer " + mPreferences.getString("fullAuth_accessToken", ""),
            "Content-Type" to "application/json"
        )
    }

    fun fetchAccountDeletionReasons() {
        viewModelScope.launch(dispatcher) {
            // Network call runs on IO; LiveData and UI updates go back to the main thread
            withContext(Dispatchers.IO) {
                try {
                    val headers = buildHeaders()
                    val apiService = ApiClient.accountDeletionService()
                    val accountId = mPreferences.getString("account_id", "")!!
                    val call = apiService.getAccountDeletionReason(
                        accountId,
                        headers
                    )
                    // execute() blocks the thread, which is why the whole try block runs inside
                    // the IO context.
                    val response = call.execute()
                    if (response.isSuccessful) {
                        val body = response.body()
                        // A null or not-ok body shows a toast instead of updating reasons, so
                        // observers see no change.
                        if (body != null && body.ok) {
                            val data = body.data
                            if (data != null && data.reasonList != null) {
                                withContext(Dispatchers.Main) {
                                    reasons.value = data.reasonList!!
                                }
                            } else {
                                withContext(Dispatchers.Main) {
                                    reasons.value = emptyList()
                                }
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                DialogHelper.showToast(
                                    application,
                                    "Something went wrong"
                                )
                            }
                        }
                    } else {
                        // An HTTP error status clears the list without showing any message.
                        withContext(Dispatchers.Main) {
                            reasons.value = emptyList()
                        }
                    }
                } catch (e: Exception) {
                    SentryLogger.SentryReporter.reportException(e)
                    e.printStackTrace()
                }
            }
        }
    }
}
