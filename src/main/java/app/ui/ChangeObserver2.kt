/*
 * Adapts one LiveData Observer to three targets chosen by kind: 0 invokes a lambda, while 1 and
 * any other value call fragment handlers with the value cast to Boolean.
 */
package app.ui

import androidx.lifecycle.Observer

class ChangeObserver2(
  val target: Any,
  val kind: Int
) : Observer<Any?> {
  override fun onChanged(t: Any?) {
    when (kind) {
      // target is a callback that receives the changed value
      0 -> (target as (Any?) -> Any?).invoke(t)
      1 -> HelpAccountDeletionFragment.onStaffFlagChanged(target as HelpAccountDeletionFragment, t as Boolean)
      else -> (target as DeleteAccountOtpFragment).onAccountDeletionResult(t as Boolean)
    }
  }
}
