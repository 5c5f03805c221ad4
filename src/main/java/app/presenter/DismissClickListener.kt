package app.presenter

import android.content.DialogInterface

/**
 * A dialog button that only closes its dialog (the logout dialog's "No").
 */
class DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
