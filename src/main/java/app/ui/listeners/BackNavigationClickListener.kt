/*
 * Routes a click to one of twelve screens by the action number given at construction. Each branch
 * casts the activity to its screen type, so a mismatched pair throws ClassCastException on click.
 * Four branches call the activity's own onBackPressed, and the other eight call static handlers on
 * the screen class with the activity as argument.
 */
package app.ui.listeners

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.dalsanix.anywhereworks.activity.AWLoginActivityNew
import com.dalsanix.anywhereworks.activity.AccountDetailsActivity
import com.dalsanix.anywhereworks.activity.AddNotesActivity
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity
import com.dalsanix.anywhereworks.activity.AwForgotPasswordActivityNew
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity
import com.dalsanix.anywhereworks.activity.PostFeedActivity
import com.dalsanix.anywhereworks.activity.SettingsActivity

/** Forwards a click to the activity handler selected by [action]. */
class BackNavigationClickListener(val activity: AppCompatActivity, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Any number outside 0 to 10, negatives included, lands on the else branch and needs a
        // SettingsActivity.
        when (action) {
            0 -> AWLoginActivityNew.onBackNavigationClick(activity as AWLoginActivityNew)
            1 -> (activity as AccountDetailsActivity).onBackPressed()
            2 -> AddNotesActivity.onBackNavigationClick(activity as AddNotesActivity)
            3 -> (activity as ArchiveOrTrashActivity).onBackPressed()
            4 -> AwForgotPasswordActivityNew.onBackClicked(activity as AwForgotPasswordActivityNew)
            5 -> (activity as EditCompanyDetailsActivity).onBackPressed()
            6 -> EditProfileActivity.onBackNavigationClick(activity as EditProfileActivity)
            // Actions 7, 9 and 10 do not go back: they call addRowIfValid, onAllSelected and
            // openGallery, so those numbers on a back button run these handlers instead.
            7 -> InvitePeopleByEmailActivity.addRowIfValid(activity as InvitePeopleByEmailActivity)
            8 -> NoteToReceptionistActivity.onBackNavigationClick(activity as NoteToReceptionistActivity)
            9 -> NotificationPreferenceActivity.onAllSelected(activity as NotificationPreferenceActivity)
            10 -> PostFeedActivity.openGallery(activity as PostFeedActivity)
            else -> (activity as SettingsActivity).onBackPressed()
        }
    }
}
