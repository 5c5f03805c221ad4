/*
 * Routes a click on the messages view by action code: 0 to 2 call static MessagesFragmentView
 * handlers, while any other code toggles the filter visibility and posts an ActionRunnable 300 ms
 * later on a Handler bound to the clicking thread's looper.
 */
package app.ui

import android.os.Handler
import android.view.View
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView

class MessagesClickListener(
  val messagesView: MessagesFragmentView,
  val action: Int
) : View.OnClickListener {
  override fun onClick(v: View) {
    when (action) {
      0 -> MessagesFragmentView.onStatusClicked(messagesView)
      1 -> MessagesFragmentView.onAvailableTabClicked(messagesView)
      2 -> MessagesFragmentView.onCancelClicked(messagesView)
      else -> {
        val filterMenuHeightDp = MessagesFragmentView.FILTER_MENU_HEIGHT_DP
        messagesView.toggleFilterVisibility()
        Handler().postDelayed(
          androidx.room.ActionRunnable(messagesView, 4),
          300L
        )
      }
    }
  }
}
