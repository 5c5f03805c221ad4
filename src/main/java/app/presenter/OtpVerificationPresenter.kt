/*
 * Drives OTP request and verification for a PreferencesView, showing every outcome as a toast or
 * view callback on the given Activity. Resending calls the OTP request endpoint on Dispatchers.IO
 * and then reports back on the main thread. Verifying first checks the verification id and
 * connectivity, then launches OtpVerificationCoroutine on the same main-thread scope. The
 * remaining helpers validate input: six per-field counts and the mapping from key codes to digits.
 */
package app.presenter

import android.app.Activity
import android.util.Log
import android.view.KeyEvent
import app.api.AnywhereWorksRequests
import app.helpers.NetworkUtil
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.http.HttpHelper
import contracts.PreferencesView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

@Suppress("DEPRECATION")
class OtpVerificationPresenter( pContext:Activity, pOTPView:PreferencesView){


    private val tag = "OTPVerificationPresenter"

    val activity = pContext
    val otpView = pOTPView
    private val networkUtil: NetworkUtil
    val preferences = PreferenceHelper(pContext).getPreferences()

    /**
     * Launched work starts on the main thread; blocking network calls are moved to IO with
     * withContext.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    init {
        networkUtil = NetworkUtil()
    }

    /**
     * Blocking network call, so it must run off the main thread. The result holds either
     * "verification_id" or "error"; an exception anywhere, including a missing id in the reply,
     * turns into the generic error.
     */
    private fun requestOtp(phone: String, countryCode: String, activity:Activity):JSONObject  {

        val preferences = PreferenceHelper(activity).getPreferences()

        val result = JSONObject()
        try {

            val params = JSONObject()
            // Spaces are stripped from both parts before they are joined, e.g. "+1 " and "555
            // 1234" become "+15551234".
            params.put("mobile_number", countryCode.replace(" ", "").trim() + phone.replace(" ", "").trim())
            params.put("brand_id", preferences.getString("brand_id", ""))
            params.put("channel", activity.resources.getString(R.string.channel))


            val awApiClient = AnywhereWorksRequests()
            val httpHelper: HttpHelper = awApiClient.requestOTP(params.toString(), preferences.getString("fullAuth_accessToken", ""))
            // Only 200 and 201 are read as replies; every other status gets the unauthorized
            // message.
            if(httpHelper.responseStatusCode == 200 || httpHelper.responseStatusCode == 201) {
                val jsonObject = JSONObject(httpHelper.responseData)
                if (jsonObject.getBoolean("success")) {
                    Log.d(tag, jsonObject.toString())
                    result.put("verification_id", jsonObject.getString("verification_id"))
                } else {
                    result.put("error", "Requesting OTP Failed")
                }
            }else{
                result.put("error", "UnAuthorized user for verification")
            }
        } catch (e: Exception) {
            SentryLogger.SentryReporter.reportException(e)
            e.printStackTrace()
            result.put("error", "Something went wrong");
        }

        return result
    }



    /**
     * Passes only if each of the six values is exactly 1. Otherwise it shows a toast, clears
     * preferences and returns false.
     */
    fun checkOtpFilled(a: Int, b: Int, c: Int, d: Int, e: Int, f: Int): Boolean {
        var key = true
        if (a != 1 || b != 1 || c != 1 || d != 1 || e != 1 || f != 1) {
            otpView.showToast(activity, "Please enter valid OTP")
            otpView.clearPreferences()
            key = false
        }
        return key
    }

    /**
     * Keys other than 0 to 9 map to an empty string, so callers can tell that no digit was typed.
     */
    fun keyCodeToDigit(keyCode: Int): String {
        return when (keyCode) {
            KeyEvent.KEYCODE_0 -> "0"
            KeyEvent.KEYCODE_1 -> "1"
            KeyEvent.KEYCODE_2 -> "2"
            KeyEvent.KEYCODE_3 -> "3"
            KeyEvent.KEYCODE_4 -> "4"
            KeyEvent.KEYCODE_5 -> "5"
            KeyEvent.KEYCODE_6 -> "6"
            KeyEvent.KEYCODE_7 -> "7"
            KeyEvent.KEYCODE_8 -> "8"
            KeyEvent.KEYCODE_9 -> "9"
            else -> ""
        }
    }

    /**
     * Nothing is launched without a verification id and a connection; each missing precondition
     * shows its own toast.
     */
    fun verifyOtp(pVerificationCode: String, pVerificationId: String?) {

        if(pVerificationId != null ){
            if (NetworkUtil.isConnected(activity)) {
                val token = preferences.getString("fullAuth_accessToken", "")
                coroutineScope.launch { OtpVerificationCoroutine(this@OtpVerificationPresenter,pVerificationCode,pVerificationId,token!!).execute() }
            }else{
                otpView.showToast(activity,"There is no internet connection")
            }
        }else{
            otpView.showToast(activity,"To check your OTP number, your mobile notificaton id is mandatory")
        }

    }

    fun resendOtp(phone: String, countryCode: String) {
        coroutineScope.launch {

            // requestOtp blocks on the network, so it runs on IO. The code after this returns runs
            // back on the main scope, where touching the view is allowed.
            val result = withContext(Dispatchers.IO) {
                // Run a task in a background thread.
                requestOtp(phone, countryCode,activity)
            }

            // Task is completed. This code will run on the UI thread.

            if(result.has("verification_id")) {
                otpView.removePreference(result.getString("verification_id"))
            } else {
                // Safe to read because requestOtp always sets "error" whenever it sets no
                // "verification_id".
                val result_string = result.getString("error")
                otpView.showToast(activity,result_string)
            }


        }


    }



}
