/*
 * Handles sign-up by email and password or through a Google account. validateAndSignUp checks the
 * input and then calls startSignUpRemoteCall. handleGoogleResult gets a Google access token on an
 * IO thread and passes it through signUpWithGoogle into that same call. startSignUpRemoteCall
 * shows progress and runs registerLead on IO, which POSTs the email to the lead endpoint with a
 * service-account token. On success it opens onboarding on the main thread; on failure it signs
 * out of Google and shows an error. Steps hand results to each other as JSONObject bundles keyed
 * by "result".
 */
package app.presenter

import android.accounts.AccountManager
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.app.Activity
import android.content.Intent
import android.util.Log
import app.config2.Endpoints
import app.helpers.CommonHelper
import app.helpers.EventTracker
import app.helpers.FullAuthHelper
import app.helpers.SentryLogger
import com.dalsanix.anywhereworks.activity.OnBoardingActivity
import com.dalsanix.anywhereworks.http.HttpConnectionUtil
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.tasks.Task
import contracts.IntentHandlerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.HashMap

class SignUpPresenter(val mView: IntentHandlerView,
                      val mContext: Activity,
                      val googleClient : GoogleSignInClient?) {

    /**
     * Once the task completes, this overwrites the activity's current intent flags with
     * FLAG_ACTIVITY_CLEAR_TASK alone, dropping any flags set before.
     */
    fun onSignOutComplete(task: Task<*>) {
        if (task.isComplete) {
            mContext.intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

    private fun navigateToOnBoarding(
        email: String,
        passwordOrToken: String?,
        type: String,
        response: JSONObject
    ) {
        // Touches the view, so it must run on the main thread. response is registerLead's success
        // bundle, and getString throws JSONException if "service_token" or "sign_up_id" is absent.
        mView.hideProgress()
        val properties = HashMap<String, String>()
        properties["Email"] = email

        val mEventTracker = EventTracker(mContext)
        mEventTracker.trackEvent("Lead Created", properties)

        val data = Intent(mContext, OnBoardingActivity::class.java)
        data.putExtra("email", email)
        data.putExtra("service_token", response.getString("service_token"))

        data.putExtra("type", type)
        data.putExtra("user_id", response.getString("sign_up_id"))
        // Onboarding receives exactly one credential: the Google token under "g_token" when type
        // is "google", and the password under "password" for any other type.
        if ("google" == type) {
            data.putExtra("g_token", passwordOrToken)
        } else {
            data.putExtra("password", passwordOrToken)
        }


        mView.handleIntent(data)
    }


    /**
     * Blocks while AccountManager fetches the token, so it must run off the main thread;
     * handleGoogleResult calls it on IO. It returns result "success" with the email and token. It
     * returns "not_success" when the account is null or one of the three caught exceptions occurs.
     */
    private fun fetchGoogleToken(result: GoogleSignInResult): JSONObject {
        val response = JSONObject()
        try {
            val signInAccount = result.signInAccount

            if (signInAccount != null) {
                val email = signInAccount.email
                val amBoundGoogle = AccountManager.get(mContext)
                val futureGoogle = amBoundGoogle.getAuthToken(
                    signInAccount.account,
                    "oauth2:https://www.googleapis.com/auth/userinfo.profile", null,
                    mContext, null, null
                )
                // getResult waits until the token bundle is ready or the request fails with one of
                // the exceptions caught below.
                val bundleGoogle = futureGoogle.result
                val accessToken = bundleGoogle.getString(AccountManager.KEY_AUTHTOKEN)
                response.put("result", "success")
                response.put("email", email)
                response.put("google_access_token", accessToken)
                return response
            }
        } catch (e: IOException) {
            SentryLogger.SentryReporter.reportException(e)
            e.printStackTrace()
        } catch (e: AuthenticatorException) {
            SentryLogger.SentryReporter.reportException(e)
            e.printStackTrace()
        } catch (e: OperationCanceledException) {
            SentryLogger.SentryReporter.reportException(e)
            e.printStackTrace()
        }


        response.put("result", "not_success")
        return response
    }
    /**
     * Blocking network call. It returns result true with "sign_up_id" and "service_token", or
     * result false with "error_msg" for an existing contact. For an unparseable response, an "ok"
     * of false or any other status, it returns result false with no message.
     */
    private fun registerLead(email: String): JSONObject {

        val jsonResponseBundle = JSONObject()

        val tempSignUp = SignUpPresenter(
            mView,
            mContext, googleClient
        )
        // The service token is used both as the request's bearer token and as the "service_token"
        // value returned on success.
        val serviceToken = FullAuthHelper().fetchServiceAccountToken(tempSignUp.mContext)
        var httpHelper = HttpHelper()

        httpHelper.url = Endpoints.signupLeadUrl
        httpHelper.setRequestMethod(HttpMethod.POST)

        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/json"
        headers["Authorization"] = "Bearer $serviceToken"
        headers["X-OS-FOR"] = "Android"
        headers["X-BROWSER-FOR"] = "Android"

        httpHelper.headers = headers


        try {
            val jsonPayload = JSONObject()
            jsonPayload.put("email", email)
            httpHelper.payload = jsonPayload.toString()

            // If an exception is thrown before this assignment, httpHelper remains the unsent
            // request object and its status is read below as it stands.
            httpHelper = HttpConnectionUtil.sendRequest(httpHelper)

        } catch (e: IOException) {
            SentryLogger.SentryReporter.reportException(e)
            e.printStackTrace()
        } catch (e: JSONException) {
            SentryLogger.SentryReporter.reportException(e)
            e.printStackTrace()
        }


        Log.i("TAG", "The sign up response code is : " + httpHelper.responseStatusCode)
        Log.i("TAG", "The sign up response data is : " + httpHelper.responseData)


        // Example: status 200 with {"ok":true,"data":{"id":"a","type":"lead"}} returns result true
        // and sign_up_id "a". The same body with another type returns false with "contact already
        // exist".
        if (httpHelper.responseStatusCode == 200) {
            try {
                val responseJsonObj = JSONObject(httpHelper.responseData)
                if (responseJsonObj.getBoolean("ok")) {
                    val userId = responseJsonObj.getJSONObject("data").getString("id")
                    if ("lead" == responseJsonObj.getJSONObject("data").getString("type")) {

                        jsonResponseBundle.put("sign_up_id", userId)
                        jsonResponseBundle.put("service_token", serviceToken)
                        jsonResponseBundle.put("result", true)
                        return jsonResponseBundle
                    }
                    jsonResponseBundle.put("error_msg", "contact already exist")
                    jsonResponseBundle.put("result", false)
                    return jsonResponseBundle
                }
            } catch (e: JSONException) {
                SentryLogger.SentryReporter.reportException(e)
                e.printStackTrace()
            }

        } else if (httpHelper.responseStatusCode == 400) {
            jsonResponseBundle.put("error_msg", "contact already exist")
            jsonResponseBundle.put("result", false)
            return jsonResponseBundle
        }

        jsonResponseBundle.put("result", false)

        return jsonResponseBundle

    }

    /**
     * If user attempts to signup with Google
     */

    private fun signUpWithGoogle(email: String, password: String) {
        // Here password carries the Google access token from handleGoogleResult, sent with type
        // "google".
        startSignUpRemoteCall(email, passwordOrToken = password, type = "google")
    }


    private fun startSignUpRemoteCall(
        email: String,
        passwordOrToken: String?,
        type: String
    ) {

        // The coroutine starts on Main so showProgress runs on the UI thread. The network work
        // then moves to IO, and each view update switches back to Main.
        CoroutineScope(Dispatchers.Main).launch {
            mView.showProgress()
            withContext(Dispatchers.IO) {
                val response = registerLead(email)
                if (response.getBoolean("result")) {
                    withContext(Dispatchers.Main) {
                        navigateToOnBoarding(email, passwordOrToken, type, response)
                    }
                } else {
                    // Google sign-out runs on every failure. An error is shown and progress
                    // hidden on every failure, using error_msg when present.
                    val p = SignUpPresenter(mView, mContext, googleClient)
                    // signOutGoogle uses googleClient with !!, so any failed sign-up throws here
                    // when the presenter was built with a null client.
                    p.signOutGoogle()
                    withContext(Dispatchers.Main) {
                        if (response.has("error_msg")) {
                            mView.showError(response.getString("error_msg"))
                        } else {
                            mView.showError("Sign up failed")
                        }
                        mView.hideProgress()
                    }
                }
            }

        }
    }


    fun handleGoogleResult(data: Intent?) {
        var response = JSONObject()
        // A null intent leaves result null. response then stays empty with no "result" key, and
        // nothing further happens.
        val result = if (data != null) Auth.GoogleSignInApi.getSignInResultFromIntent(data) else null

        CoroutineScope(Dispatchers.IO).launch {
            result?.let {
                 response = fetchGoogleToken(it)
            }
            // Only "success" continues to sign-up. A "not_success" from fetchGoogleToken ends here
            // without showing the user any message.
            if (response.has("result")) {
                if (response.getString("result") == "success") {
                    Log.d(
                        "TAG", "the email is " + response.getString("email")
                    )

                    val p = SignUpPresenter(mView, mContext, googleClient)
                    p.signUpWithGoogle(
                        response.getString("email").toString(),
                        response.getString("google_access_token").toString()
                    )

                }
            }
        }
    }

    /**
     * The listener is registered against mContext, so it is tied to that activity's lifecycle.
     */
    fun signOutGoogle() {
        googleClient!!.signOut()
            .addOnCompleteListener(mContext) { task -> onSignOutComplete(task) }
    }

    /**
     * Checks run in order: empty email, email format, empty password, length, digit, then
     * connectivity. Only the first failure is shown. The checks use trimmed values, but the
     * untrimmed pEmail and pPassword are sent.
     */
    fun validateAndSignUp(pEmail: String, pPassword: String) {

        if (pEmail.trim() == "") {
            mView.showError("Please enter an email ID")
        } else {
            CommonHelper()
            if (!CommonHelper.isValidEmail(pEmail.trim())) {
                mView.showError("Invalid Email")

            } else if (pPassword.trim() == "") {
                mView.showError("Please enter a password")
            } else if (pPassword.trim().length <= 6) {
                mView.showError("Password must have more than six characters")
            } else if (!pPassword.trim().contains("0", false)
                && !pPassword.trim().contains("1", false)
                && !pPassword.trim().contains("2", false)
                && !pPassword.trim().contains("3", false)
                && !pPassword.trim().contains("4", false)
                && !pPassword.trim().contains("5", false)
                && !pPassword.trim().contains("6", false)
                && !pPassword.trim().contains("7", false)
                && !pPassword.trim().contains("8", false)
                && !pPassword.trim().contains("9", false)
            ) {
                mView.showError("Password must have one numeric characters")
            } else if (!mView.isOnline()) {
                mView.showError("There is no internet connection")
            } else {
                startSignUpRemoteCall(pEmail, passwordOrToken = pPassword, type = "normal")
            }
        }
    }
}
