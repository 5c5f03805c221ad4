/*
 * Calls the login screen's password handler in mode 0 and otherwise highlights the sign-up
 * Password field. It fires on every focus change, because hasFocus is ignored.
 */
package app.ui.listeners

import android.app.Activity
import android.view.View
import com.dalsanix.anywhereworks.activity.AWLoginActivityNew
import com.dalsanix.anywhereworks.activity.AWSignUpActivityNew

class PasswordFieldFocusListener(val activity: Activity, val mode: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (mode) {
            0 -> (activity as AWLoginActivityNew).onPasswordFocusChanged()
            else -> (activity as AWSignUpActivityNew).highlightField("Password")
        }
    }
}
