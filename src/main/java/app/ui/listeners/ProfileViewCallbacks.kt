package app.ui.listeners

/**
 * None of these has a default body, so implementers must define all eight.
 */
interface ProfileViewCallbacks {
    fun onRefresh()
    fun onReset()
    fun onDone()
    fun onSubmitClicked()
    fun onTextChanged(text: String)
    fun showError(message: String)
    fun onCancel()
    fun onDeletionTaskExists()
}
