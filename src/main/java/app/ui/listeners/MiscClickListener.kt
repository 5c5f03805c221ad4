/*
 * Dispatches a click by a stored action number to one of several screens or a dialog. onClick
 * casts target to the type that number expects and runs its handler, mostly a static call on the
 * screen's class. Most cases delegate; action 2 starts the terms screen and action 4 switches the
 * directory header to search mode directly here. A mismatched pair is caught only when the view is
 * clicked.
 */
package app.ui.listeners

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.ui.MobileNumberFragment
import app.ui.StatusOptionFragment
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity
import com.dalsanix.anywhereworks.activity.ContactInfoActivity
import com.dalsanix.anywhereworks.activity.DirectoryActivity
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity
import com.dalsanix.anywhereworks.activity.ManageBusinessAccountActivity
import com.dalsanix.anywhereworks.activity.PostFeedActivity
import com.dalsanix.anywhereworks.activity.TermsAndConditionActivity
import com.dalsanix.anywhereworks.activity.TourActivity
import com.dalsanix.anywhereworks.activity.WebviewActivity
import com.dalsanix.anywhereworks.fragment.UserActivityFragment

/**
 * Forwards a click to the handler selected by [action]; [target] must be the screen (or, for
 * 17, the dialog) that action names, or the click throws ClassCastException.
 */
class MiscClickListener(val target: Any, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // The valid numbers are 2, 3, 4, 7, 8, 11, 12, 13, 17, 19, 22 and 23; any other throws
        // IllegalArgumentException on click.
        when (action) {
            2 -> {
                val activity = target as BrandingLoginActivity
                // The login screen is not finished, so pressing back returns to it.
                activity.startActivity(Intent(activity, TermsAndConditionActivity::class.java))
            }
            3 -> ContactInfoActivity.showCollabDialog(target as ContactInfoActivity)
            4 -> {
                // Enters search mode: the header gives way to the search field, which takes focus
                // with the keyboard up.
                val activity = target as DirectoryActivity
                activity.mHeaderLayout.visibility = View.GONE
                activity.mSearchLayout.visibility = View.VISIBLE
                // Focus comes first because the input method serves the focused view; asking for
                // the keyboard on a field without focus has no effect.
                activity.mSearchText.requestFocus()
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // SHOW_IMPLICIT lets the system decline to show the keyboard, for example when a
                // hardware keyboard is attached.
                imm.showSoftInput(activity.mSearchText, InputMethodManager.SHOW_IMPLICIT)
            }
            7 -> InvitePeopleByEmailActivity.sendInvites(target as InvitePeopleByEmailActivity)
            8 -> with(ManageBusinessAccountActivity) { (target as ManageBusinessAccountActivity).onBillingClick() }
            11 -> PostFeedActivity.hideAttachmentsPanel(target as PostFeedActivity)
            12 -> TourActivity.goToNextPage(target as TourActivity)
            13 -> (target as WebviewActivity).onBackPressed()
            // The only case whose target is a dialog rather than a screen.
            17 -> (target as Dialog).dismiss()
            19 -> MobileNumberFragment.popBackIfFocused(target as MobileNumberFragment)
            22 -> StatusOptionFragment.selectCustomTime(target as StatusOptionFragment)
            23 -> UserActivityFragment.showActivityTab(target as UserActivityFragment)
            else -> throw IllegalArgumentException("No click action $action")
        }
    }
}
