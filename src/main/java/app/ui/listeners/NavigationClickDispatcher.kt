/*
 * Maps an action number to a handler on one of the app's screens, sheets or fragments, and the
 * untyped target is the object that branch acts on. Because the target is Any, activities, bottom
 * sheets, fragments and a generic click handler share this one class. The when has no else branch.
 * Many branches call a static onNavigationClick on the target's class. Others close the screen
 * directly or run screen-specific work.
 */
package app.ui.listeners

import android.view.View
import app.reminder.sheet.ItemClickHandler
import app.reminder.sheet.ShareChatMessageSheet
import app.reminder.sheet.ShareOptionSheet
import app.ui.AccountTab
import app.ui.CountryCodeFragment
import app.ui.CustomerContactsFragment
import app.ui.MessageDetailFragment
import app.ui.ReviewDeleteFragment
import app.ui.StatusOptionFragment
import app.helpers.CommonHelper
import com.dalsanix.anywhereworks.activity.AWLoginActivityNew
import com.dalsanix.anywhereworks.activity.AccountAccessMainActivity
import com.dalsanix.anywhereworks.activity.AddNotesActivity
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity
import com.dalsanix.anywhereworks.activity.BrandingResetPasswordActivityNew
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.activity.CompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.ContactInfoActivity
import com.dalsanix.anywhereworks.activity.EditCollabActivity
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity
import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity
import com.dalsanix.anywhereworks.activity.InboundSearchActivity
import com.dalsanix.anywhereworks.activity.ManageContactActivity
import com.dalsanix.anywhereworks.activity.NativeShareActivity
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity
import com.dalsanix.anywhereworks.activity.PostFeedActivity
import com.dalsanix.anywhereworks.fragment.MoreFragment
import com.dalsanix.anywhereworks.fragment.UserActivityFragment

/** Forwards a click to the screen handler selected by [action]. */
class NavigationClickDispatcher(
    val target: Any,
    val action: Int
) : View.OnClickListener {
    /**
     * The unchecked cast in case 17 cannot check the generic argument at runtime, so an
     * ItemClickHandler of any element type passes it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View) {
        // Action numbers are positional, so inserting or reordering a case changes which screen
        // existing callers reach. Any value above 27, and 23 and 24 (handlers of another version
        // of their screens, which nothing builds this listener with), does nothing, and a target
        // of another type throws ClassCastException on click.
        when (action) {
            0 -> AWLoginActivityNew.onNavigationClick(target as AWLoginActivityNew)
            1 -> AccountAccessMainActivity.handleBackPress(target as AccountAccessMainActivity)
            2 -> AddNotesActivity.onNavigationClick(target as AddNotesActivity)
            3 -> (target as ArchiveOrTrashActivity).onBackPressed()
            4 -> BrandingResetPasswordActivityNew.onCancelClicked(target as BrandingResetPasswordActivityNew)
            5 -> ChatActivity.onNavigationClick(target as ChatActivity)
            6 -> CompanyDetailsActivity.onNavigationClick(target as CompanyDetailsActivity)
            // Cases 7, 10, 16, 22, 25, 26 and 27 close nothing and instead create, submit, load,
            // search, validate or switch tabs. Moving one of these numbers onto a back arrow
            // changes what that arrow does.
            7 -> ContactInfoActivity.openCreateCollab(target as ContactInfoActivity)
            8 -> (target as EditCollabActivity).onBackPressed()
            9 -> EditProfileActivity.onNavigationClick(target as EditProfileActivity)
            10 -> EditWorkingWorkActivity.submit(target as EditWorkingWorkActivity)
            11 -> HelpAndSupportActivity.onNavigationClick(target as HelpAndSupportActivity)
            12 -> InboundSearchActivity.onNavigationClick(target as InboundSearchActivity)
            13 -> {
                val activity = target as ManageContactActivity
                CommonHelper.hideKeyboard(activity)
                activity.onBackPressed()
            }
            // finishAndRemoveTask finishes every activity in this share task and drops the task
            // from recents; the transition override after it applies to that close.
            14 -> {
                val activity = target as NativeShareActivity
                CommonHelper.hideKeyboard(activity)
                activity.finishAndRemoveTask()
                activity.overridePendingTransition(2130772019, 2130772025)
            }
            // Unlike case 14, this uses plain finish and hides no keyboard, so the task and any
            // activities below this screen remain.
            15 -> {
                val activity = target as NoteToReceptionistActivity
                activity.finish()
                activity.overridePendingTransition(2130772019, 2130772025)
            }
            16 -> PostFeedActivity.loadGalleryImages(target as PostFeedActivity)
            17 -> ItemClickHandler.onNavigationClick(target as ItemClickHandler<Any>)
            18 -> (target as ShareChatMessageSheet).dismiss()
            19 -> (target as ShareOptionSheet).dismiss()
            20 -> AccountTab.onNavigationClick(target as AccountTab)
            21 -> (target as CountryCodeFragment).onBackArrowClick()
            22 -> CustomerContactsFragment.searchCustomers(target as CustomerContactsFragment)
            // Example: action 25 with a ReviewDeleteFragment calls submitDeletion, while 24 with
            // the same fragment does nothing.
            25 -> (target as ReviewDeleteFragment).submitDeletion()
            26 -> StatusOptionFragment.validateTitle(target as StatusOptionFragment)
            27 -> UserActivityFragment.showLearningTab(target as UserActivityFragment)
        }
    }
}
