package app.ui.listeners

import android.view.View
import app.helpers.CommonHelper
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity
import com.dalsanix.anywhereworks.activity.DirectoryActivity
import com.dalsanix.anywhereworks.activity.ForwardViaEmailActivity
import com.dalsanix.anywhereworks.activity.ManageBusinessAccountActivity
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity
import com.dalsanix.anywhereworks.activity.SettingsActivity
import com.dalsanix.anywhereworks.activity.TermsAndConditionActivity

/**
 * Forwards a toolbar click to the screen handler selected by [action]; [target] must be the
 * screen that action names, or the click throws ClassCastException.
 */
class ToolbarClickListener(val target: Any, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            3 -> ArchiveOrTrashActivity.moveSelectedToInbox(target as ArchiveOrTrashActivity)
            4 -> (target as BrandingLoginActivity).checkEmailExists()
            6 -> {
                // Leaves search mode: the query is cleared (which refilters the current tab) and
                // the header comes back.
                val activity = target as DirectoryActivity
                activity.mSearchText.setText("")
                CommonHelper.hideKeyboard(activity)
                activity.mSearchLayout.visibility = View.GONE
                activity.mHeaderLayout.visibility = View.VISIBLE
            }
            8 -> ForwardViaEmailActivity.validateAndSend(target as ForwardViaEmailActivity)
            11 -> (target as ManageBusinessAccountActivity).onBackPressed()
            13 -> NotificationPreferenceActivity.saveNotificationSettings(target as NotificationPreferenceActivity)
            14 -> (target as SettingsActivity).openManageBusinessAccount()
            15 -> (target as TermsAndConditionActivity).onBackPressed()
            else -> throw IllegalArgumentException("No toolbar action $action")
        }
    }
}
