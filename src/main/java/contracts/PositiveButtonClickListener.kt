package contracts

import android.content.DialogInterface

/**
 * The OK button of BaseView's confirm dialog: closes the dialog.
 */
class PositiveButtonClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
