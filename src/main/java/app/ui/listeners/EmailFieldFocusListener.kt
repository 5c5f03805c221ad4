/*
 * Calls the login screen's email handler in mode 0 and otherwise highlights the sign-up Email
 * field. It does this on gaining and on losing focus, because hasFocus is not passed on.
 */
package app.ui.listeners

import android.app.Activity
import android.view.View
import com.dalsanix.anywhereworks.activity.AWLoginActivityNew
import com.dalsanix.anywhereworks.activity.AWSignUpActivityNew

class EmailFieldFocusListener(val activity: Activity, val mode: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (mode) {
            0 -> (activity as AWLoginActivityNew).onEmailFocusChanged()
            else -> (activity as AWSignUpActivityNew).highlightField("Email")
        }
    }
}
