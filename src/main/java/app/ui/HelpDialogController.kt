/*
 * Builds and shows the centered ask-for-help dialog for a HelpAccountDeletionFragment when its
 * help link is tapped. The OK text gets a DialogActionListener with code 1, the dialog and the
 * fragment. The cancel text gets a ClickDispatcher with the dialog and code 5.
 */
package app.ui

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.TextView
import app.helpers.HelpDialogListener
import app.reminder.sheet.ClickDispatcher
import app.ui.listeners.DialogActionListener
import com.dalsanix.anywhereworks.R

class HelpDialogController(private val owner: HelpAccountDeletionFragment) : HelpDialogListener {
    /**
     * Shows the centered ask-for-help dialog with its confirm and cancel actions.
     */
    override fun showHelpDialog() {
        val dialog = Dialog(owner.requireContext())
        dialog.setContentView(R.layout.layout_askhelp_dialog)
        // A transparent window background replaces the default dialog frame, so only the inflated
        // layout is drawn.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setGravity(Gravity.CENTER)
        // Both lookups throw if the layout lacks txt_ok or txt_cancel.
        val pyesButton = dialog.findViewById<TextView>(R.id.txt_ok)!!
        val nyButton = dialog.findViewById<TextView>(R.id.txt_cancel)!!
        pyesButton.setOnClickListener(DialogActionListener(1, dialog, owner))
        nyButton.setOnClickListener(ClickDispatcher(dialog, 5))
        dialog.show()
    }
}
