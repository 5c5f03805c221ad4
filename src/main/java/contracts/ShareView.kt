package contracts

import android.app.Activity
import android.app.Dialog
import android.content.Context
import app.helpers.DialogHelper

/**
 * The share sheet as its presenter sees it: a progress dialog it keeps (setDialog / getDialog2),
 * toasts, and closing. The toast, progress dialog and closing have default implementations.
 */
interface ShareView {
    fun setDialog(dialog: Dialog?)
    fun getDialog2(): Dialog?
    fun showConfirmDialog(context: Context)

    fun showToast(pContext: Context, pToastValue: String) {
        DialogHelper.showToast(pContext, pToastValue)
    }

    /**
     * Shows a message dialog that cannot be cancelled; the caller keeps it to dismiss later.
     */
    fun createProgressDialog(pContext: Context, pProgressString: String): Dialog {
        return DialogHelper.showMessageDialog(pContext, pProgressString)
    }

    /**
     * Dismisses the kept dialog, and with finishActivity also finishes pContext when it is an
     * Activity.
     */
    fun dismissDialogAndFinish(pContext: Context, finishActivity: Boolean) {
        getDialog2()?.dismiss()
        if (finishActivity && pContext is Activity) {
            pContext.finish()
        }
    }
}
