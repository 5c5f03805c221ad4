package base

/**
 * A screen that runs a request for its presenter: it shows and hides progress, tells the user
 * what went wrong and says whether the device is online. The presenter's names for these
 * (hideProgress, showError, isOnline) lead to the screen's own.
 */
interface ActivityResultView {
    fun showProgress()

    fun dismissDialog()

    fun showToast(message: String?)

    fun isNetworkAvailable(): Boolean

    fun hideProgress() = dismissDialog()

    fun showError(message: String?) = showToast(message)

    fun isOnline(): Boolean = isNetworkAvailable()
}
