/*
 * Routes a click to a profile, contact or media screen handler chosen by the action number fixed
 * at construction. onClick casts target to the class that number expects. Action 5 builds the
 * intent for the profile screen here; every other case calls one method on the screen. A wrong
 * target or an unknown number surfaces only when the view is clicked.
 */
package app.ui.listeners

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dalsanix.anywhereworks.activity.ContactInfoActivity
import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity
import com.dalsanix.anywhereworks.activity.ManageContactActivity
import com.dalsanix.anywhereworks.activity.PostFeedActivity
import com.dalsanix.anywhereworks.activity.RequestEarlyAccess
import com.dalsanix.anywhereworks.activity.VideoPlayerActivity
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.activity.WebviewActivity
import com.dalsanix.anywhereworks.fragment.UserActivityFragment

/**
 * Forwards a click to the screen handler selected by [action]; [target] must be the screen that
 * action names, or the click throws ClassCastException.
 */
class ProfileClickListener(val target: Any, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // The handled numbers are 5, 8, 10, 12, 13, 15, 16 and 22; any other, for instance 14,
        // throws IllegalArgumentException.
        when (action) {
            5 -> {
                // Opens the full profile of the contact this screen shows.
                val activity = target as ContactInfoActivity
                val bundle = Bundle()
                bundle.putParcelable("entity_jdo", activity.mEntityJDO)
                val intent = Intent(activity, ViewProfileActivity::class.java)
                // The entity travels nested: a Bundle under "bundle_detail" holds it as a
                // parcelable under "entity_jdo", so the profile screen must unwrap both keys.
                intent.putExtra("bundle_detail", bundle)
                activity.startActivity(intent)
            }
            8 -> EditWorkingWorkActivity.applyPickedTime(target as EditWorkingWorkActivity)
            10 -> with(ManageContactActivity) { (target as ManageContactActivity).onAddContactClick() }
            12 -> PostFeedActivity.closeScreen(target as PostFeedActivity)
            13 -> (target as RequestEarlyAccess).onBackPressed()
            15 -> (target as VideoPlayerActivity).onBackPressed()
            16 -> WebviewActivity.downloadImage(target as WebviewActivity)
            22 -> UserActivityFragment.showUpdatesTab(target as UserActivityFragment)
            else -> throw IllegalArgumentException("No click action $action")
        }
    }
}
