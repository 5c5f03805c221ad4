package app.ui.listeners

import android.content.Context
import android.view.View
import com.dalsanix.anywhereworks.activity.SettingsActivity
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The "Contacts" option of the settings' manage-people sheet: opens the contact list. */
class SearchContactClickListener(
    private val activity: SettingsActivity,
    private val context: Context,
    private val bottomSheet: BottomSheetDialog
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.openContacts(activity, context, bottomSheet)
    }
}
