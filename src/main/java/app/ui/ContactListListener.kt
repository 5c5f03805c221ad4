package app.ui

import android.view.View
import app.listeners.ItemClickListener

/**
 * Row taps of ContactListFragment's contact list: the adapter reports each row click, which is
 * handed on as the tapped position.
 */
interface ContactListListener : ItemClickListener {

    fun onUserClicked(i: Int)

    override fun onItemClick(position: Int, view: View) {
        onUserClicked(position)
    }
}
