/*
 * Runs a three-step account removal flow against a remote account-deletion service: request a
 * one-time code, verify the code the user entered, then inactivate the account with a reason. Each
 * public method launches a coroutine on the injected main dispatcher and moves to Dispatchers.IO
 * for a blocking call. It then posts the response's success flag back on the main thread to that
 * step's own LiveData. All three steps read the account id and bearer token from the same
 * preferences. The view model does not enforce the step order; the observing screen must call them
 * in sequence.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.ApiClient
import com.dalsanix.anywhereworks.data_model.InActiveAccountBody
import com.dalsanix.anywhereworks.data_model.ValidateAccountDeletionOtpBody
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class PasswordDeleteViewModel(pApplication: android.app.Application, pCoroutineContext: MainCoroutineDispatcher) : AndroidViewModel(pApplication) {

    /**
     * Parent context for every launched coroutine; the network work itself still runs on
     * Dispatchers.IO.
     */
    private val dispatcher: CoroutineContext = pCoroutineContext
    private val prefs = PreferenceHelper(pApplication).getPreferences()
    private var otpSent = androidx.lifecycle.MutableLiveData<Boolean>()
    private var otpVerified = androidx.lifecycle.MutableLiveData<Boolean>()
    private var inactivated = androidx.lifecycle.MutableLiveData<Boolean>()

    /**
     * These public properties alias the private fields, so observers get the same instances the
     * methods write to.
     */
    val otpSentState: androidx.lifecycle.MutableLiveData<Boolean> = otpSent
    val otpVerifiedState: androidx.lifecycle.MutableLiveData<Boolean> = otpVerified
    val inactivatedState: androidx.lifecycle.MutableLiveData<Boolean> = inactivated

    fun generateOtp() {
        viewModelScope.launch(dispatcher) {
            withContext(Dispatchers.IO) {
                try {
                    val headers = buildAuthHeaders()
                    val service = ApiClient.accountDeletionService()
                    // The account id is read from preferences on each call, not once at
                    // construction.
                    val call = service.genrateAccountDeletionOtp(prefs.getString("account_id", "")!!, headers)
                    val response = call.execute()
                    // LiveData.value may only be set on the main thread, hence the switch back;
                    // true means a 2xx status, false any other status.
                    withContext(Dispatchers.Main) {
                        otpSent.value = response.isSuccessful
                    }
                } catch (e: Exception) {
                    // When the call throws, no value is posted, so observers receive nothing
                    // rather than false.
                    SentryLogger.SentryReporter.reportException(e)
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Same flow as generateOtp, but sends the entered code in the request body and reports through
     * otpVerifiedState.
     */
    fun verifyOtp(pOtpNumber: String) {
        viewModelScope.launch(dispatcher) {
            withContext(Dispatchers.IO) {
                try {
                    val headers = buildAuthHeaders()
                    val service = ApiClient.accountDeletionService()
                    val body = com.dalsanix.anywhereworks.data_model.ValidateAccountDeletionOtpBody(pOtpNumber)
                    val call = service.validateAccountDeletionOtp(prefs.getString("account_id", "")!!, body, headers)
                    val response = call.execute()
                    withContext(Dispatchers.Main) {
                        otpVerified.value = response.isSuccessful
                    }
                } catch (e: Exception) {
                    SentryLogger.SentryReporter.reportException(e)
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Final step: sends the reason in the request body and reports through inactivatedState.
     */
    fun inActivateAccount(pReason: String) {
        viewModelScope.launch(dispatcher) {
            withContext(Dispatchers.IO) {
                try {
                    val headers = buildAuthHeaders()
                    val service = ApiClient.accountDeletionService()
                    org.json.JSONObject().put("reasonForCancellation", pReason)
                    val call = service.inActiveAccount(prefs.getString("account_id", "")!!, com.dalsanix.anywhereworks.data_model.InActiveAccountBody(pReason), headers)
                    val response = call.execute()
                    withContext(Dispatchers.Main) {
                        inactivated.value = response.isSuccessful
                    }
                } catch (e: Exception) {
                    SentryLogger.SentryReporter.reportException(e)
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Headers are rebuilt on every call, so a token changed in preferences is used by the next
     * request.
     */
    private fun buildAuthHeaders(): LinkedHashMap<String, String> {
        val h = LinkedHashMap<String, String>()
        h["Authorization"] = "Bearer " + prefs.getString("fullAuth_accessToken", "")
        h["Content-Type"] = "application/json"
        return h
    }
}
