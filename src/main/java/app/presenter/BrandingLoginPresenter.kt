package app.presenter

import android.app.Activity
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import app.helpers.AnalyticsTracker
import app.helpers.CommonHelper
import app.helpers.EncryptedPrefsStore
import app.helpers.NetworkUtil
import app.helpers.PreferenceHelper
import app.helpers.RemoteConfigHelper
import app.helpers.SentryLogger
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import contracts.BaseView
import contracts.FragmentScopedView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Sign-in for the branded login screen: the login and password form, and Google sign-in through the
 * Credential Manager (or the classic Google sign-in when the remote config asks for the
 * fallback). The sign-in itself is the one of [LoginPresenter].
 */
class BrandingLoginPresenter(
    private val activity: Activity,
    private val view: BaseView
) {

    private val loginView = object : FragmentScopedView, BaseView by view {}
    private val loginPresenter = LoginPresenter(loginView, activity)
    private val preferences = PreferenceHelper(activity).getPreferences()
    private val scope = CoroutineScope(Dispatchers.Main)
    private var signInJob: Job? = null

    /** Screen set-up: logs the screen view and refreshes the remote config (branding flags). */
    fun setUpScreen() {
        AnalyticsTracker.getInstance(activity).logScreenView("Branding Login")
        fetchRemoteConfig()
    }

    /** On start: signs out a Google account left signed in by a logout. */
    fun signOutIfLoggedOut() {
        loginPresenter.signOutIfLoggedOut()
    }

    /** Refreshes the remote config, which carries the branding and sign-in flags. */
    fun fetchRemoteConfig() {
        RemoteConfigHelper(activity).fetchRemoteConfig()
    }

    /** "Need help? Call Us": dials the support line, as the main sign-in screen does. */
    fun callSupport(username: String) {
        loginPresenter.dialPhone(username)
    }

    /** Checks that [email] is a well-formed address and that the device is online. */
    fun checkEmail(email: String) {
        when {
            email.isBlank() -> view.showToast(activity, "Please enter an email ID")
            !CommonHelper.isValidEmail(email.trim()) -> view.showToast(activity, "Invalid Email")
            !NetworkUtil.isConnected(activity) -> view.showToast(activity, "There is no internet connection")
        }
    }

    /**
     * Signs in with the form, as [LoginPresenter.login] does for the main sign-in screen: the
     * login and the password as typed, and the ID token of a Google sign-in ([googleLogin]).
     */
    fun login(email: String, password: String, idToken: String, googleLogin: Boolean) {
        loginPresenter.login(email, password, idToken, googleLogin)
    }

    /**
     * Google sign-in. Through the Credential Manager with the server client id from the remote
     * config; with the fallback flag set (or no client id), through the classic Google sign-in.
     */
    fun signInWithGoogle() {
        val serverClientId = EncryptedPrefsStore(activity).openEncryptedPrefs().getString("sever_client_id", "") ?: ""
        if (preferences.getBoolean("credential_manager_fallback_enabled", false) || serverClientId.isEmpty()) {
            loginPresenter.signInWithGoogle()
            return
        }
        if (!NetworkUtil.isConnected(activity)) {
            view.showToast(activity, "There is no internet connection")
            return
        }
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(
                GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId(serverClientId)
                    .build()
            )
            .build()
        signInJob?.cancel()
        signInJob = scope.launch {
            try {
                val credential = CredentialManager.create(activity).getCredential(activity, request).credential
                if (credential is CustomCredential &&
                    credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                ) {
                    val google = GoogleIdTokenCredential.createFrom(credential.data)
                    loginPresenter.login(google.id, null, google.idToken, true)
                } else {
                    view.showToast(activity, "Something went wrong")
                }
            } catch (e: GetCredentialCancellationException) {
                // The user closed the account picker: nothing to report.
            } catch (e: GetCredentialException) {
                SentryLogger.captureException(e)
                view.showToast(activity, "Something went wrong")
            }
        }
    }

    /** The sign-in view was left without an answer: the pending Google sign-in is dropped. */
    fun cancelGoogleSignIn() {
        signInJob?.cancel()
        signInJob = null
    }

    companion object {
        /**
         * The voice client's set-up after a sign-in finished: a failure is shown as a toast (the
         * sign-in itself already moved on).
         */
        @JvmStatic
        fun handleConfigResult(presenter: BrandingLoginPresenter, success: Boolean) {
            if (!success) {
                presenter.view.showToast(presenter.activity, "Something went wrong")
            }
        }
    }
}
