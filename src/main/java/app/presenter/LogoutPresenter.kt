/*
 * Drives logging out from a confirmation dialog. showLogoutDialog builds the dialog, and its "Yes"
 * button calls logout. logout records an analytics event and a tracked event, clears stored data
 * through CommonHelper, then closes this task's activities and opens the login screen with a
 * transition animation. onLogoutClicked only asks the view to refresh.
 */
package app.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.AWLoginActivityNew
import app.helpers.AnalyticsTracker
import app.helpers.CommonHelper
import app.helpers.DialogHelper
import app.helpers.EventTracker
import app.helpers.PreferenceHelper
import contracts.Refreshable
import java.util.HashMap

class LogoutPresenter (private val context: Context?, private val view : Refreshable) {

    /**
     * Filled once in init from EventTracker, so logout sends the properties as they stood when
     * this presenter was built.
     */
    private val sessionData: HashMap<String, String>

    init {
        val preferenceHelper =
            PreferenceHelper(context)
        preferenceHelper.preferences
        val mEventTracker =
            EventTracker(context)
        sessionData = mEventTracker.eventProperties
    }

    /**
     * Declared after init and initialised in declaration order, so it is set once the init block
     * has finished.
     */
    private val tracker: AnalyticsTracker = AnalyticsTracker.getInstance(context)

    fun logout(){
        tracker.logEvent(
            "Lougout",
            "Lougout",
            ""
        )
        val dex = EventTracker(context)
        dex.trackEvent("Logout", sessionData)
        CommonHelper()

        CommonHelper.logoutAndClearData(context)

        val intent = Intent(context, AWLoginActivityNew::class.java)
        (context as Activity).finishAffinity()
        context.startActivity(intent)
        context
            .overridePendingTransition(
                R.anim.popup_show_one,
                R.anim.fade_reverse
            )
    }

    fun onLogoutClicked() {
        view.refresh()
    }

    fun showLogoutDialog() {
        DialogHelper.createLogoutDialogBuilder(context)
            .setPositiveButton("Yes") { _, _ -> logout() }
            .setNegativeButton(
                "No",
                DismissClickListener()
            )
            .show()
    }

}
