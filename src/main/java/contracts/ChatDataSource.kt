package contracts

import com.dalsanix.anywhereworks.`object`.ChatMessageJDO
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction

import org.json.JSONObject

/**
 * Interface to abstract data source operations from the ChatEngine
 */
interface ChatDataSource {
    /**
     * Get the last message time
     */
    fun getLastMessageTime(): Long

    /**
     * Get the last sync time
     */
    fun getLastSyncTime(): Long

    /**
     * Get the current user name
     */
    fun getCurrentUserName(): String?

    /**
     * Get the current entity user id
     */
    fun getCurrentEntityId(): Long

    /**
     * Get the company id
     */
    fun getCompanyId(): Long

    /**
     * Get the message count
     */
    fun getMessageCount(): Long

    /**
     * Send a message
     */
    fun sendMessage(
        pMessageJson: ChatMessageJDO?,
        receiver: EntityJDO?,
        pInteractionId: String?,
        pSaveDataJson: JSONObject?,
        pSendPacket: Boolean
    )

    /**
     * Update message status
     */
    fun updateMessageStatus(referMessage: ChatMessageJDO?, id: Long, isAll: Boolean, port: EntityJDO?)

    /**
     * Returns a non-null path, unlike getMessageText, which may return null.
     */
    fun getAttachmentPath(referMessageId: Long): String

    /**
     * Update interaction last updated time
     */
    fun updateInteractionTime(interaction: Interaction?, time: Long)

    /**
     * May return null, so callers must handle missing text for the id.
     */
    fun getMessageText(id: Long): String?

    fun getSenderName(): String?
    fun getEntityNameById(parseLong: Long): String?
}
