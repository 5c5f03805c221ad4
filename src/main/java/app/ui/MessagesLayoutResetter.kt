package app.ui

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView

class MessagesLayoutResetter(val messagesView: MessagesFragmentView) : Runnable {
  override fun run() {
    // Acts only when the status view height is exactly 125.
    if (messagesView.getMovedStatusTV().layoutParams.height == 125) {
      messagesView.resizeFilter(125, 0)
    }
  }
}
