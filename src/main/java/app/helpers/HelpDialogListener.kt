package app.helpers

/** Opens the ask-for-help dialog when its link in a text is tapped. */
interface HelpDialogListener {
    fun showHelpDialog()
}
