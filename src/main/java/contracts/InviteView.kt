package contracts

/**
 * Interface for invite views
 */
interface InviteView : BaseView {
    /**
     * All four values may be null.
     */
    fun showInviteDialog(
        message: String?,
        shareLink: String?,
        contactName: String?,
        contactPhone: String?
    )
}
