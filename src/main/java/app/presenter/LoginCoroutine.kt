/*
 * Performs one login attempt for LoginPresenter and routes the user by its outcome. run shows a
 * progress dialog, calls presenter.authenticate on the IO dispatcher and treats the returned
 * string as the result. On success it dismisses the dialog, initialises analytics and opens either
 * the sync screen or the tour, depending on a stored flag. It then starts the remote config and
 * chat support fetches. Any exception is logged through SentryLogger.
 */
package app.presenter

import android.content.Intent
import android.content.SharedPreferences
import app.helpers.ChatSupportContactHelper
import app.helpers.SentryLogger
import app.helpers.PreferenceHelper
import app.helpers.RemoteConfigHelper
import support.AppInstanceHolder
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.SyncActivity
import com.dalsanix.anywhereworks.activity.TourActivity
import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity
import com.dalsanix.anywhereworks.service.InitialSyncService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginCoroutine(
    private val presenter: LoginPresenter,
    private val rememberMe: Boolean,
    private val email: String,
    private val password: String,
    private val token: String,
    ) {
    /**
     * The dialog and navigation calls before and after withContext run on the caller's dispatcher;
     * only authenticate is moved to IO.
     */
    suspend fun run() {
        presenter.brandingView.setDialog(presenter.brandingView.createProgressDialog(presenter.activity, "Authenticating"))
        try {
            val activity = presenter.activity
            // The helper and preferences are wrapped in Ref holders, and the IO block reads the
            // helper through prefH.
            val prefH = kotlin.jvm.internal.Ref.ObjectRef<PreferenceHelper>()
            prefH.element = presenter.prefsHelper
            val p = kotlin.jvm.internal.Ref.ObjectRef<SharedPreferences>()
            p.element = presenter.prefs
            val msg = withContext(Dispatchers.IO) {
                val preferences: SharedPreferences = p.element
                presenter.authenticate(email, password, rememberMe, token, activity, prefH.element        )
            }

            // An empty message means success. "mfa_required" opens the second factor, "Account
            // deletion initiated" triggers deletion handling, and any other text is shown as a
            // toast after a Google sign-out.
            if (msg == "") {
                presenter.brandingView.dismissDialogAndFinish(activity, false)
                presenter.analytics.initialize()
                if (rememberMe) {
                    presenter.analytics.logLogin()
                } else {
                    presenter.analytics.logLogin()
                }
                // A missing "tour_shown" flag counts as false. A first login therefore goes to
                // TourActivity and starts InitialSyncService here, while later logins open
                // SyncActivity with should_start_service set instead.
                if (prefH.element.getPreferences().getBoolean("tour_shown", false)) {
                    activity.startActivity(
                        Intent(activity, SyncActivity::class.java).putExtra(
                            "should_start_service", true
                        )
                    )
                    // finishAffinity finishes this activity and those below it with the same
                    // affinity, so going back does not return to the login screen.
                    activity.finishAffinity()
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                } else {
                    activity.startActivity(
                        Intent(activity, TourActivity::class.java).putExtra(
                            "fromSettings", false
                        )
                    )
                    activity.finishAffinity()
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                    activity.startService(Intent(activity, InitialSyncService::class.java))
                }
                RemoteConfigHelper(activity).fetchRemoteConfig()
                ChatSupportContactHelper(activity).fetchChatSupportContact()
                // A second ChatSupportContactHelper is built to read the current user for the chat
                // manager, right after the first one starts its fetch.
                AppInstanceHolder.SupportChatManager.getInstance(activity).setUserDetails(ChatSupportContactHelper(activity).getCurrentUser())
            } else if (msg == "mfa_required") {
                presenter.brandingView.dismissDialogAndFinish(activity, false)
                activity.startActivity(Intent(activity, TwoFactorAuthActivity::class.java))
            } else if (msg == "Account deletion initiated") {
                // Deletion handling runs and Google is signed out before the dialog is closed and
                // the confirmation is shown.
                presenter.utils.handleAccountDeletion(activity)
                presenter.signOutGoogle()
                presenter.brandingView.dismissDialogAndFinish(activity, false)
                presenter.brandingView.showConfirmDialog(activity)
            } else {
                presenter.signOutGoogle()
                presenter.brandingView.dismissDialogAndFinish(activity, false)
                presenter.brandingView.showToast(activity, msg)
            }
        } catch (e: Exception) {
            SentryLogger.captureException(e)
            e.printStackTrace()
        }
    }
}
