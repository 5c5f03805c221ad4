package app.model

/**
 * The signed-in user (or a contact) as the support chat knows it: id, names, login e-mail, phone
 * number and photo id.
 */
data class ContactSummary(
    val id: String,
    val firstName: String,
    val lastName: String,
    val login: String,
    val phoneNumber: String,
    val photoId: String
)
