package app.ui.listeners

import android.content.Context
import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The "Team" option of the settings' manage-people sheet: opens the team list. */
class ManagePeopleClickListener(
    private val activity: SettingsActivity,
    private val context: Context,
    private val bottomSheet: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.openTeam(activity, context, bottomSheet)
    }
}
