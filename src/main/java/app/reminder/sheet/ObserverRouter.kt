/*
 * Handles observed changes by type: 0 calls the target as a function, and 1 passes a Long staff
 * count to the help screen. Any other type shows a toast for the OTP result.
 */
package app.reminder.sheet

import androidx.lifecycle.Observer
import app.ui.DeleteAccountOtpFragment
import app.ui.HelpAccountDeletionFragment
import app.helpers.DialogHelper

/** Shared observer; [type] selects how the observed value is handled. */
class ObserverRouter(
    private val target: Any,
    private val type: Int
) : Observer<Any?> {

    override fun onChanged(t: Any?) {
        when (type) {
            0 -> (target as (Any?) -> Unit).invoke(t)
            1 -> HelpAccountDeletionFragment.updateStaffCount(
                target as HelpAccountDeletionFragment, t as Long
            )
            else -> {
                val frag = target as DeleteAccountOtpFragment
                val sent = t as Boolean
                // A true value shows the sent message, and false shows the generic error toast.
                if (sent) DialogHelper.showToast(frag.context, "OTP sent to your email")
                else DialogHelper.showToast(frag.context, "Something went wrong")
            }
        }
    }
}
