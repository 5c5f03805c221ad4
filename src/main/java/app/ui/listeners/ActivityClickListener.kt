/*
 * One click listener class serves many screens. Each instance holds a target object and an action
 * number, and onClick picks the handler by that number, casts the target to the class it expects
 * and calls it. Nothing is checked when the listener is built, so a wrong pair fails only on the
 * first click.
 */
package app.ui.listeners

import android.view.View
import app.ui.MobileNumberFragment
import app.ui.SearchFragment
import app.ui.StatusFragment
import app.ui.StatusOptionFragment
import com.dalsanix.anywhereworks.activity.ForwardViaEmailActivity
import com.dalsanix.anywhereworks.activity.ManageBusinessAccountActivity
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity
import com.dalsanix.anywhereworks.activity.PostFeedActivity
import com.dalsanix.anywhereworks.activity.SettingsActivity
import com.dalsanix.anywhereworks.activity.SyncActivity
import com.dalsanix.anywhereworks.fragment.UserActivityFragment

/**
 * Forwards a click to the screen handler selected by [action]; [target] must be the screen that
 * action names, or the click throws ClassCastException. The numbering is this listener's own.
 */
class ActivityClickListener(val target: Any, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // The numbers in use are 4 to 9, 14 and 16 to 19. Any other number, such as 10, throws
        // IllegalArgumentException with "No click action 10".
        when (action) {
            4 -> (target as ForwardViaEmailActivity).onBackPressed()
            5 -> with(ManageBusinessAccountActivity) { (target as ManageBusinessAccountActivity).onAccountDetailsClick() }
            6 -> NotificationPreferenceActivity.onNoneSelected(target as NotificationPreferenceActivity)
            7 -> PostFeedActivity.sendFeed(target as PostFeedActivity)
            8 -> (target as SettingsActivity).openNotificationPreferences()
            // Example: a SyncActivity target with action 9 logs out; the same target with action 8
            // throws ClassCastException, since 8 expects a SettingsActivity.
            9 -> SyncActivity.logoutAndGoToLogin(target as SyncActivity)
            14 -> MobileNumberFragment.returnToVerification(target as MobileNumberFragment)
            16 -> SearchFragment.dismissSearch(target as SearchFragment)
            17 -> StatusFragment.showMyConnections(target as StatusFragment)
            18 -> StatusOptionFragment.selectThirtyMin(target as StatusOptionFragment)
            19 -> (target as UserActivityFragment).toggleMenu()
            else -> throw IllegalArgumentException("No click action $action")
        }
    }
}
