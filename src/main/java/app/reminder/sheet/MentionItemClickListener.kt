package app.reminder.sheet

import android.view.View
import android.widget.AdapterView
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView

/**
 * Forwards a list item click, with its position, to the screen selected by [type]: 1 is the
 * inbox's account filter list (MessagesFragmentView.onPositionSelected).
 */
class MentionItemClickListener(
    private val target: Any,
    private val type: Int
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (type) {
            1 -> (target as MessagesFragmentView).onPositionSelected(position)
            else -> throw IllegalArgumentException("No item click type $type")
        }
    }
}
