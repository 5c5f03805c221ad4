/*
 * Span that, when tapped, calls showHelpDialog on the listener passed to its constructor.
 */
package app.helpers

import android.text.style.ClickableSpan
import android.view.View
import app.ui.HelpDialogController

class ClickableLinkSpan (listener: HelpDialogController) : ClickableSpan() {
    private val listener: HelpDialogListener = listener
    override fun onClick(widget: View) {
        listener.showHelpDialog()
    }
}
