/*
 * Holds the chat service endpoint addresses and a per-brand license lookup as static members, and
 * implements two unrelated interfaces on the same class. As an ImageTypeDetector it recognises
 * RIFF-based files from their first twelve bytes. As a Sentry IClientReportRecorder, each
 * recording method has an empty body and attachReportToEnvelope returns the envelope it receives,
 * so no client reports are collected.
 */
package chat.config

import android.content.Context
import imaging.ImageType
import imaging.ImageTypeDetector
import io.sentry.DataCategory
import io.sentry.SentryEnvelope
import io.sentry.SentryEnvelopeItem
import io.sentry.clientreport.DiscardReason
import io.sentry.clientreport.IClientReportRecorder

class ChatConfig : ImageTypeDetector, IClientReportRecorder {
    companion object {
        @JvmStatic val contactUrl                 = "https://api.chat-service.example/api/contact/getcontact"
        @JvmStatic val rtmSubscribeUrl            = "https://api.chat-service.example/api/rtm/subscribe/visitor"
        @JvmStatic val messagesUrl                = "https://api.chat-service.example/api/message/visitor/get"
        @JvmStatic val createConversationUrl      = "https://api.chat-service.example/api/conversation/visitor/create"
        /**
         * This address and lastMessageUrl end with a query separator, so parameters are appended
         * directly to them.
         */
        @JvmStatic val unreadCountUrl             = "https://api.chat-service.example/api/message/visitor/get/unreadcount?"
        @JvmStatic val clearCountUrl              = "https://api.chat-service.example/api/message/visitor/clear/count"
        @JvmStatic val lastMessageUrl             = "https://api.chat-service.example/api/message/visitor/get/last?"
        /**
         * Ends with an open socketId query parameter, so a socket id must be appended to form a
         * complete address.
         */
        @JvmStatic val socketUrl                  = "wss://realtime.example/connection?apiKey=YOUR_API_KEY&socketId="

        // Maps the stored brand id to its chat license key; unknown brands get the default key.
        @JvmStatic
        fun getLicenseKey(context: Context): String {
            // The brand id is read from the chat_sdk_preference store, and the lookup map is
            // rebuilt on each call; the id is trimmed before matching, so whitespace around the
            // stored value still finds its key.
            val brandId = context.getSharedPreferences("chat_sdk_preference", Context.MODE_PRIVATE)
                .getString("brand_id", "")!!
            val map = HashMap<String, String>()
            map["5a6e67a6-8bfd-45f5-a774-3462cb0c4e4c"] = "LICENSE_KEY_1"
            map["b2f8613c-0d56-40ae-a41d-55aceca62e86"] = "LICENSE_KEY_2"
            map["a6f26167-e9af-45b3-b73c-f9a9f04658ec"] = "LICENSE_KEY_3"
            map["c26495e9-f41e-4b8d-a442-22ab742563b7"] = "LICENSE_KEY_4"
            map["fd335ead-dac3-4ce1-8908-badaae9c0aa0"] = "LICENSE_KEY_5"
            map["014fc01c-2cfb-4a90-a15c-c70c07374cce"] = "LICENSE_KEY_6"
            map["b80d69bd-c236-4aff-82d8-1675f087c8d7"] = "LICENSE_KEY_7"
            map["12069e64-bd54-4ba9-97f7-249f62cc8178"] = "LICENSE_KEY_8"
            map["0db91e28-1e09-4420-9390-faac4ab2c931"] = "LICENSE_KEY_9"
            map["f6617466-07aa-4ad8-b109-0a8119362962"] = "LICENSE_KEY_10"
            map["5f472e89-7ebd-44a4-9169-82c5428c9549"] = "LICENSE_KEY_11"
            map["9c01c4a2-e055-4342-8589-2e5bd632524c"] = "LICENSE_KEY_12"
            map["b9a73179-8e11-4022-8684-e5fb220744ca"] = "LICENSE_KEY_13"
            map["d1f07baa-a57c-474b-8577-56502de6d182"] = "LICENSE_KEY_14"
            return if (map.containsKey(brandId.trim())) {
                map[brandId.trim()]!!
            } else "DEFAULT_LICENSE_KEY"
        }
    }

    override fun recordLostEvent(
        report: DiscardReason,
        event: DataCategory,
    ) {
    }

    override fun recordLostEvent(
        report: DiscardReason,
        event: DataCategory,
        count: Long,
    ) {
    }

    // RIFF container: the format tag sits at bytes 8..11.
    override fun detectType(bytes: ByteArray): ImageType {
        // The array must hold at least headerLength() bytes, because a shorter one makes the
        // String constructor throw IndexOutOfBoundsException instead of returning Unknown; the
        // bytes are decoded with the default charset.
        if (String(bytes, 0, 4) != "RIFF") {
            return ImageType.Unknown
        }
        val format = String(bytes, 8, 4)
        if (format == "WAVE") {
            return ImageType.Wav
        }
        // The AVI tag includes a trailing space to fill its four bytes. For example, a header of
        // RIFF, four size bytes, then WEBP yields WebP, while any other tag yields the generic
        // Riff type.
        if (format == "AVI ") {
            return ImageType.Avi
        }
        if (format == "WEBP") {
            return ImageType.WebP
        }
        return ImageType.Riff
    }

    override fun recordLostEnvelope(
        report: DiscardReason,
        item: SentryEnvelope?,
    ) {
    }

    // Number of header bytes needed by detectType.
    override fun headerLength(): Int {
        // Four bytes for the RIFF tag, four for the chunk size and four for the format tag read at
        // offset 8.
        return 12
    }

    override fun attachReportToEnvelope(item: SentryEnvelope): SentryEnvelope {
        return item
    }
    override fun recordLostEnvelopeItem(
        report: DiscardReason,
        item: SentryEnvelopeItem?,
    ) {
    }
}
