package contracts

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import com.dalsanix.anywhereworks.R
import app.helpers.DialogHelper

/**
 * Base interface for views
 */
interface BaseView {
    /**
     * Implementations must keep the dialog passed to setDialog and return it from getDialog2,
     * because showProgressDialog reads it straight back with !!.
     */
    fun createProgressDialog(pContext: Context, pMessageInfo: String?): Dialog? =
        BaseViewHelper.showProgressDialog(this, pMessageInfo, pContext)
    fun setDialog(pDialog: Dialog?)
    fun getDialog2(): Dialog?
    fun showToast(pContext: Context, pToastValue: String) =
        BaseViewHelper.showToastMessage(pToastValue, pContext)
    fun showConfirmDialog(pContext: Context)
    fun dismissDialogAndFinish(pContext: Context, pIsFinish: Boolean) =
        BaseViewHelper.dismissAndFinish(this, pIsFinish, pContext)

    /**
     * Helper functions to reduce boilerplate in implementations
     */
    object BaseViewHelper {

        /**
         * Shows a toast message
         * @param pToastValue The message to display
         * @param pContext The context to use
         */
        fun showToastMessage(pToastValue: String, pContext: Context) {
            // Argument order is swapped here: the helper takes the context first.
            DialogHelper.showToast(pContext, pToastValue)
        }

        /**
         * Dismisses the current dialog and optionally finishes the activity
         * @param view The BaseView implementation
         * @param pIsFinish Whether to finish the activity
         * @param pContext The context to use
         */
        fun dismissAndFinish(view: BaseView, pIsFinish: Boolean, pContext: Context) {
            // getDialog2 is called twice, so it must return the same dialog on both calls.
            if (view.getDialog2() != null) {
                view.getDialog2()!!.dismiss()
            }
            if (pIsFinish) {
                // If the context is not an Activity, the ClassCastException is caught and logged,
                // and nothing is finished.
                try {
                    (pContext as Activity).finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Shows a confirmation dialog with OK button
         * @param pContext The context to use
         */
        fun showConfirmDialogBox(pContext: Context) {
            val builder = AlertDialog.Builder(pContext)
            builder.setTitle(pContext.getString(R.string.app_name))
            // With cancelable off, the back key and outside touches do not close the dialog, so
            // only the OK button does.
            builder.setCancelable(false)
            builder.setMessage(pContext.getString(R.string.confirmMessage))
            builder.setPositiveButton(pContext.getText(R.string.ok_btn), PositiveButtonClickListener())
            builder.show()
        }

        /**
         * Creates and shows a progress dialog
         * @param view The BaseView implementation
         * @param pProgressString The message to display
         * @param pContext The context to use
         * @return The created dialog
         */
        fun showProgressDialog(view: BaseView, pProgressString: String?, pContext: Context): Dialog {
            view.setDialog(DialogHelper.showMessageDialog(pContext, pProgressString))
            // Throws NullPointerException if getDialog2 does not return the dialog just stored.
            return view.getDialog2()!!
        }
    }
}
