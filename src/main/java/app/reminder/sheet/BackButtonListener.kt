package app.reminder.sheet

import android.view.View
import app.ui.SearchFragment
import app.ui.StatusFragment
import app.ui.StatusOptionFragment
import com.dalsanix.anywhereworks.fragment.UserActivityFragment

/**
 * Forwards a click to the screen handler selected by [type]; [target] must be the screen that
 * type names, or the click throws ClassCastException.
 */
class BackButtonListener(
    private val target: Any,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            3 -> SearchFragment.hideKeyboardAndGoBack(target as SearchFragment)
            4 -> StatusFragment.setOnlineStatus(target as StatusFragment)
            5 -> StatusOptionFragment.selectOneHour(target as StatusOptionFragment)
            6 -> (target as UserActivityFragment).toggleMenu()
            else -> throw IllegalArgumentException("No click type $type")
        }
    }
}
