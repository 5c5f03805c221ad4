/*
 * Checks a phone number entered on the verification screen, requests an OTP for it and shows the
 * result. isValidMobileNumber gates input through a chain of toasts. sendOtp runs requestOtp on
 * the IO dispatcher, then returns to the main thread to show either the invite dialog or an error
 * toast. The two steps communicate only through the JSONObject that requestOtp returns, which
 * holds either a "verification_id" key or an "error" key.
 */
package app.presenter

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import app.api.AnywhereWorksRequests
import app.helpers.PhoneNumberHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import contracts.InviteView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MobileNoPresenter(
    activity: PhoneNumberVerificationActivity,
    pView: InviteView
) {

    /** Android Activity */
    private val activity: Activity = activity
    private val view: InviteView = pView
    private val logTag = "MobileNoPresenter"
    /**
     * Coroutines launched here run on the main thread, and this class never cancels them.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * This is a blocking network call. Any exception, such as malformed JSON or a missing
     * "success" key, becomes the generic "Something went wrong" error, so the result always has
     * exactly one of its two keys.
     */
    fun requestOtp(pMobileNo: String, pCountryCode: String, activity: Activity): JSONObject {
        val preferenceHelper = PreferenceHelper(activity)
        val preferences = preferenceHelper.getPreferences()
        val result = JSONObject()

        try {
            val requestData = JSONObject()
            // Spaces are removed from both parts before they are joined, so "+1 " and "555 123
            // 4567" become "+15551234567".
            requestData.put(
                "mobile_number", (pCountryCode.replace(" ", "")).trim() +
                        (pMobileNo.replace(" ", "")).trim()
            )
            requestData.put("brand_id", preferences.getString("brand_id", ""))
            requestData.put("channel",  activity.resources.getString(R.string.aw_sipclient))
            val response = AnywhereWorksRequests().requestOTP(
                requestData.toString()!!,
                preferences.getString("fullAuth_accessToken", "")
            )
            // Both 200 and 201 count as success. Every other status maps to the unauthorized
            // message, whatever its real cause.
            if (response.responseStatusCode == 200 || response.responseStatusCode == 201) {
                val json = JSONObject(response.responseData)
                if (json.getBoolean("success")) {
                    Log.d(logTag, json.toString()!!)
                    result.put("verification_id", json.getString("verification_id"))
                } else {
                    result.put("error", ("Requesting OTP Failed"))
                }
            } else {
                result.put("error", "UnAuthorized user for verification")
            }
        } catch (e: Exception) {
            SentryLogger.captureException(e)
            e.printStackTrace()
            result.put("error", "Something went wrong")
        }
        return result
    }


    /**
     * The checks run in this order: connectivity, non-empty, exactly 10 characters, then parsing.
     * The first one that fails shows its toast and returns false.
     */
    fun isValidMobileNumber(pPhoneNo: String, pCountryCode: String): Boolean {

        val isConnected = (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected ?: false

        if (!isConnected) {
            view.showToast(activity, "There is no internet connection")
            return false
        }
        if (pPhoneNo != "") {

            // The length counts every character, including spaces, so "555 123 4567" has 12 and is
            // rejected.
            if (pPhoneNo.length!! == 10) {
                val phoneNumber =
                    PhoneNumberHelper.getInstance(activity).parsePhoneNumber(pCountryCode + pPhoneNo).first
                if (phoneNumber!!) {
                    return true
                } else {
                    view.showToast(activity, "please enter the valid number")
                }
            } else {
                view.showToast(activity, "Number should be 10 digits")
            }
        } else {
            view.showToast(activity, "Please enter the phone number")
        }
        return false
    }

    fun sendOtp(pMobileNo: String, pCountryCode: String) {
        scope.launch {
            val activity = this@MobileNoPresenter.activity

            val result = withContext(Dispatchers.IO) {
                requestOtp(pMobileNo, pCountryCode, activity)
            }

            // The branch depends on requestOtp always returning either "verification_id" or
            // "error".
            if (result.has("verification_id")) {
                val verificationId = result.getString("verification_id")
                val calleeNumber = activity.resources.getString(R.string.aw_sipclient)
                view.showInviteDialog(verificationId, calleeNumber, pMobileNo, pCountryCode)
            } else {
                val errorMessage = result.getString("error")
                view.showToast(activity, errorMessage!!)
            }
        }
    }
}
