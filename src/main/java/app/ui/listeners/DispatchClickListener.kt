/*
 * Holds an action number and two untyped values whose required types depend on the action: 0 needs
 * a HelpAndSupportActivity and a String, 1 a Dialog and an AccountDeleteFragment, any other number
 * a Ref.BooleanRef and a MobileNumberFragment. A mismatch shows only at click time.
 */
package app.ui.listeners

import android.app.Dialog
import android.view.View
import com.dalsanix.anywhereworks.activity.HelpAndSupportActivity
import app.ui.AccountDeleteFragment
import app.ui.MobileNumberFragment
import kotlin.jvm.internal.Ref

/** Forwards a click with two captured values to the handler selected by [action]. */
class DispatchClickListener(val action: Int, val target: Any, val argument: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> HelpAndSupportActivity.onOptionClick(target as HelpAndSupportActivity, argument as String)
            1 -> AccountDeleteFragment.confirmDeletion(target as Dialog, argument as AccountDeleteFragment)
            else -> MobileNumberFragment.submitNumberOnce(target as Ref.BooleanRef, argument as MobileNumberFragment)
        }
    }
}
