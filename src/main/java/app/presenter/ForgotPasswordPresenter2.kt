/*
 * Validates an email, checks connectivity, picks a brand id from the SIM's country and posts a
 * password-reset request off the main thread. sendResetEmail is the entry point. Each failed check
 * ends with a toast. Otherwise a Main-scoped coroutine shows a progress dialog, runs
 * requestPasswordReset on the IO dispatcher and turns the returned message into success or failure
 * UI. brandId is shared mutable state: it starts from a string resource and is reassigned on every
 * connected send before it is read. showScreen runs the same dismiss-and-transition as the success
 * path but sends no request.
 */
package app.presenter

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import android.util.Log
import app.api.AnywhereWorksRequests
import app.helpers.AnalyticsTracker
import app.helpers.CommonHelper
import app.helpers.SentryLogger
import app.helpers.EventTracker
import app.helpers.PreferenceHelper
import contracts.BaseView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ForgotPasswordPresenter2(
    pContext: Activity,
      pBrandingForgotPasswordView: BaseView
    ) {
    private val tag = "BrandingForgotPasswordPresenter"
    private val activity = pContext
    private val view = pBrandingForgotPasswordView
    private val scope = CoroutineScope(Dispatchers.Main)
    private var brandId = pContext.resources.getString(2131951686)
    /**
     * Read once at construction, so a SIM change later in the presenter's life is not seen; a
     * value matching neither country check below falls to the else branch.
     */
    private val simCountryIso = (pContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simCountryIso
    private val prefs = PreferenceHelper(pContext).getPreferences()

    /**
     * Returns one of two fixed messages, and sendResetEmail detects success by comparing against
     * the first one literally, so changing that text here breaks the caller's success branch.
     */
    private fun requestPasswordReset(pEmail: String?, pBrandId: String?): String {
        val json = JSONObject()
        json.put("email", pEmail)
        json.put("brandId", pBrandId)
        // The source field is added only for the single brand id compared here, ignoring case; any
        // other brand sends just email and brandId.
        if (pBrandId.equals(
                "d1f07baa-a57c-474b-8577-56502de6d182",
                true
            )
        ) {
            json.put("source", "mobile")
        }
        val lPayload = json.toString()
        Log.d(tag, "the payload is $lPayload")

        val api = AnywhereWorksRequests()

        // The stored full-auth access token goes with the request; if that preference is missing,
        // the empty-string default is sent instead.
        val responseText = api.sendPasswordReset(
            lPayload,
            prefs.getString("fullAuth_accessToken", "")
        )


        // Success needs both HTTP 200 and a true status field. A non-200 response, a false status,
        // or a body that fails to parse or lacks the field all return the error message; parse
        // failures are also reported to Sentry.
        if (responseText.responseStatusCode == 200) {
            try {
                val jObj = JSONObject(responseText.responseData)
                val flag = jObj.getBoolean("status")
                if (flag) {
                    return "Email sent. please check your inbox"
                }
            } catch (ex: Exception) {
                SentryLogger.captureException(ex)
                ex.printStackTrace()
            }
        }
        return "Error occurred Please try again"
    }

    fun showScreen(){
        view.dismissDialogAndFinish(activity, true)
        activity.overridePendingTransition(2130772019, 2130772025)
    }

    fun sendResetEmail(email: String) {

        // This is an exact comparison, so a whitespace-only email is not caught here and goes on
        // to the email validator instead.
        if (email != "") {
            val validator = CommonHelper()
            if (!CommonHelper.isValidEmail(email)) {
                view.showToast(activity, "Invalid Email")
            } else {
                val connectivityManager =
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                    // The brand follows the SIM's country
                    when {
                        // gb must match exactly, ignoring case, while ca only needs to be a
                        // prefix; e.g. an ISO of CA takes the second branch.
                        simCountryIso.equals(
                            "gb", true
                        ) -> {
                            brandId = activity.resources.getString(
                                2131951688
                            )
                        }
                        simCountryIso.startsWith(
                            "ca", true
                        )  -> {
                            brandId = activity.resources.getString(
                                2131951687
                            )
                        }
                        else -> {
                            brandId = activity.resources.getString(
                                2131951686
                            )
                        }
                    }
                    val map = HashMap<String, String>()
                    map["Email"] = email
                    map["BrandId"] = brandId


                    EventTracker(activity).trackEvent("Reset Password", map )

                    // Copied into a local before launching so the coroutine sends the brand chosen
                    // now, even if a later call reassigns brandId while the request is still
                    // running.
                    val lBrandId = brandId
                    scope.launch {
                        view.setDialog(view.createProgressDialog(activity, "Processing... "))
                        // The coroutine suspends here while the request runs on an IO thread, then
                        // resumes on Main, where the view calls below are made.
                        val result = withContext(Dispatchers.IO) {
                            requestPasswordReset(email, lBrandId)
                        }
                        // This literal must stay identical to the success message returned by
                        // requestPasswordReset.
                        if (result == "Email sent. please check your inbox") {
                            AnalyticsTracker.getInstance(activity)
                                .logEvent("Forgot Password", "Success", "")
                            view.dismissDialogAndFinish(activity, true)

                            view.showToast(activity, "Reset password link is sent to your mail.")
                            activity.overridePendingTransition(
                                2130772019,
                                2130772025
                            )
                        } else {
                            AnalyticsTracker.getInstance(activity)
                                .logEvent("Forgot Password", "Failure", "")
                            view.dismissDialogAndFinish(activity, false)
                            view.showToast(
                                activity, "Please check your email id or try again."
                            )
                        }
                    }
                } else {
                    view.showToast(activity, "There is no internet connection")
                }
            }
        } else {
            view.showToast(activity, " Please enter your email ")
        }
    }

}
