package com.dalsanix.anywhereworks.data_model

import com.google.gson.annotations.SerializedName

/**
 * The account's usage metrics shown before deletion: data.metrics holds the chat and stream
 * counts. With defaults, ok is false and data is null.
 */
data class HelpAccountDeletionResponse(
    @field:SerializedName("ok")
    val ok: Boolean = false,
    @field:SerializedName("data")
    val data: Data? = null
) {
    /** The response's data object. */
    data class Data(
        @field:SerializedName("metrics")
        val metrics: Metrics? = null
    )

    /** Counts of the account's chats and streams; null when the server left one out. */
    data class Metrics(
        @field:SerializedName("chatCount")
        val chatCount: Long? = null,
        @field:SerializedName("streamCount")
        val streamCount: Long? = null
    )
}
