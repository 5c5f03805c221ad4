package contracts

/**
 * Interface for invite views
 */
interface InviteView : BaseView {
    /**
     * The first two values may be null.
     */
    fun showInviteDialog(
        message: String?,
        shareLink: String?,
        contactName: String,
        contactPhone: String
    )
}
