package app.ui.listeners

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The settings' "Manage people" option: opens the team management screen. (Not the dialog
 * logout listener of app.helpers, which has the same simple name.)
 */
class LogoutClickListener(
    private val preferences: SharedPreferences,
    private val bottomSheet: BottomSheetDialog,
    private val activity: SettingsActivity,
    private val context: Context
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.openManageTeam(preferences, bottomSheet, activity, context)
    }
}
