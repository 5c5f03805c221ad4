/*
 * Validates an email address, checks for a network connection and posts a password-reset request,
 * reporting the result as a toast. The checks run on the calling thread. The request and JSON
 * parsing run on the IO dispatcher, inside a main-thread coroutine that shows a progress dialog.
 * The IO block reduces every outcome to one of three fixed strings, and the main-thread code
 * matches them by exact text.
 */
package app.presenter

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import app.config2.Endpoints
import app.helpers.CommonHelper
import app.helpers.SentryLogger
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.http.HttpConnectionUtil
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import contracts.ActivityScopedView
import java.io.IOException
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ForgotPasswordPresenter(pContext: Activity, pView: ActivityScopedView) {
    private val view: ActivityScopedView = pView
    private val activity: Activity = pContext
    private val scope = CoroutineScope(Dispatchers.Main)

    fun close() {
        val view = view
        val activity: Activity = activity
        // Passes true here, whereas both outcomes of a reset request pass false.
        view.dismissDialogAndFinish(activity, true)
        activity.overridePendingTransition(R.anim.slide_open_anim_reverse, R.anim.slide_close_anim)
    }

    fun sendResetEmail(pEmail: String) {
        // verify email address
        val email = pEmail
        // Only the empty string reaches this branch; a blank string such as "  " is left to
        // isValidEmail.
        if (email == "") {
            val view = view
            val activity: Activity = activity
            view.showToast(activity, " Please enter your email ")
            return
        } else if (!CommonHelper.isValidEmail(email)) {
            val view = view
            val activity: Activity = activity
            view.showToast(activity, "Invalid Email")
            return
        }
        val connMgr =
            this.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMgr.activeNetworkInfo
        if (networkInfo == null || !networkInfo.isConnected()) {
            val view = view
            val activity: Activity = activity
            view.showToast(activity, "There is no internet connection")
            return
        }
        scope.launch {
            view.setDialog(view.createProgressDialog(activity, "Processing... "))
            val msg = withContext(Dispatchers.IO) {
                val url: String =
                    Endpoints.requestResetUrl + URLEncoder.encode(email, "UTF-8") + "&brandId=" + CommonHelper.getServerUrl()
                var request = HttpHelper()
                request.url = url
                request.setRequestMethod(HttpMethod.POST)
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                request.headers = headers
                try {
                    request = HttpConnectionUtil.sendRequest(request)
                } catch (e: IOException) {
                    SentryLogger.captureException(e)
                    e.printStackTrace()
                }

                // A caught IOException does not return early, so the request still reaches this
                // check, and any status other than 200 gives the generic error.
                if (request.getResponseStatusCode() != 200) return@withContext "Error occurred Please try again"


                try {
                    val json = JSONObject(request.getResponseData())
                    // A missing "ok" key, a body that is not JSON or an empty errors array throws
                    // here and is caught below, ending in the generic error.
                    if (json.getBoolean("ok")) {
                        return@withContext "Email sent. please check your inbox"
                    } else {
                        val errors = json.getJSONArray("errors")
                        val error = errors.getJSONObject(0)
                        val message = error.getString("message")
                        // Only an error message containing "Not a valid contact" gets its own
                        // text; any other server message falls through to the generic error.
                        if (message.contains("Not a valid contact")) return@withContext "Not a Valid User"
                    }
                } catch (e: Exception) {
                    SentryLogger.captureException(e)
                    e.printStackTrace()
                }

                return@withContext "Error occurred Please try again"
            }

            // This is matched by exact text, so the string must stay identical to the one returned
            // above, or successful sends would take the error branch.
            if (msg == "Email sent. please check your inbox") {
                view.dismissDialogAndFinish(activity, false)
                view.showToast(activity, msg)
                activity.overridePendingTransition(
                    R.anim.slide_open_anim_reverse,
                    R.anim.slide_close_anim
                )
            } else {
                view.dismissDialogAndFinish(activity, false)
                view.showToast(activity, msg)
            }
        }
    }
}
