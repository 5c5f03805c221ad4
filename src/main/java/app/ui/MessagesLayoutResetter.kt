/*
 * Calls updateRange(125, 0) on the view only while the moved status view's height is exactly 125.
 */
package app.ui

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView

class MessagesLayoutResetter(val messagesView: MessagesFragmentView) : Runnable {
  override fun run() {
    if (messagesView.mMovedStatusTV.layoutParams.height == 125) {
      messagesView.updateRange(125, 0)
    }
  }
}
