/*
 * Routes a click to one of eleven screens, chosen by the action number given at construction, so
 * one class can serve as the action-button listener for many activities. Each branch casts the
 * stored activity to the type its action expects, so a wrong pairing throws ClassCastException
 * only when the view is clicked. Most branches call a static handler on the screen's class with
 * the activity as argument. The rest call a method on the activity itself.
 */
package app.ui.listeners

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dalsanix.anywhereworks.activity.AWLoginActivityNew
import com.dalsanix.anywhereworks.activity.AccountDetailsActivity
import com.dalsanix.anywhereworks.activity.AddNotesActivity
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity
import com.dalsanix.anywhereworks.activity.ContactsActivity
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity
import com.dalsanix.anywhereworks.activity.NotificationPreferenceActivity
import com.dalsanix.anywhereworks.activity.PostFeedActivity
import com.dalsanix.anywhereworks.activity.SettingsActivity
import com.dalsanix.anywhereworks.activity.SyncActivity

/** Forwards a click to the activity handler selected by [action]. */
class ActivityActionClickListener(val activity: FragmentActivity, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Example: a SettingsActivity with action 10 opens the terms on click, but the same
        // activity with 11 or -1 reaches the else branch and throws, since it is not a
        // SyncActivity.
        when (action) {
            0 -> AWLoginActivityNew.onActionClick(activity as AWLoginActivityNew)
            // Action 1 (retry) loads the account details again and action 3 calls onBackPressed
            // instead of a static handler; any value above 10 is treated as SyncActivity.
            1 -> (activity as AccountDetailsActivity).recreate()
            2 -> AddNotesActivity.onActionClick(activity as AddNotesActivity)
            3 -> (activity as ArchiveOrTrashActivity).onBackPressed()
            4 -> ContactsActivity.onActionClick(activity as ContactsActivity)
            // Only this branch forwards the clicked view; every other branch ignores it.
            5 -> (activity as EditCompanyDetailsActivity).callSaveBtOnclick(view)
            6 -> EditProfileActivity.onActionClick(activity as EditProfileActivity)
            7 -> NoteToReceptionistActivity.onActionClick(activity as NoteToReceptionistActivity)
            8 -> NotificationPreferenceActivity.onFocusSelected(activity as NotificationPreferenceActivity)
            9 -> PostFeedActivity.insertAtSymbol(activity as PostFeedActivity)
            10 -> (activity as SettingsActivity).openTermsAndConditions()
            else -> SyncActivity.startSyncIfConnected(activity as SyncActivity)
        }
    }
}
