/*
 * Runs one of several screen actions when a view is clicked, chosen by the integer type fixed at
 * construction. The target is stored under a broad listener interface and cast to the concrete
 * class that type expects.
 */
package app.reminder.sheet

import android.app.Dialog
import android.view.View
import app.ui.ActionHandler
import app.ui.ContactsScreen
import app.ui.EarlyAccessFragment
import app.ui.SearchFragment
import com.dalsanix.anywhereworks.fragment.ConnectFragmentNew
import com.dalsanix.anywhereworks.fragment.WorkingHoursFragment

/** Shared click listener; [type] selects which target's click action runs. */
class ClickDispatcher(
    private val target: View.OnCreateContextMenuListener,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Any type outside 0 to 6 opens the working-hours editor. A target of the wrong class for
        // its type throws ClassCastException.
        when (type) {
            0 -> (target as ReminderFragmentBottomSheet).dismiss()
            1 -> {
                val frag = target as ContactsScreen
                // The contacts screen removes itself, and the safe calls make this do nothing when
                // fragmentManager is null.
                frag.fragmentManager?.beginTransaction()?.remove(frag)?.commit()
            }
            2 -> ConnectFragmentNew.openSearchScreen(target as ConnectFragmentNew)
            3 -> ActionHandler.handleClick(target as ActionHandler)
            4 -> EarlyAccessFragment.requestEarlyAccess(target as EarlyAccessFragment)
            5 -> {
                val dlg = target as Dialog
                dlg.hide()
            }
            6 -> SearchFragment.searchIfOnline(target as SearchFragment)
            else -> WorkingHoursFragment.openEditor(target as WorkingHoursFragment)
        }
    }
}
