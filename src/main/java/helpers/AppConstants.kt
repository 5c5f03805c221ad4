package helpers

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import listeners.ChatMessageListener
import org.json.JSONObject

/**
 * Mention markup of chat text. A mention is written "<@id|Name>" (a team's id starts with "c:");
 * on screen it is "@Name".
 */
object AppConstants {

    private val MENTION = Regex("<@([^|>]+)\\|([^>]*)>")

    /**
     * Text with mention markup turned into plain text: "copied_string" holds the text with each
     * mention shown as "@Name", and "copied_user_map" (a HashMap) maps each "@Name" back to its
     * markup, so the text can be turned back when it is sent. "hi <@42|Ann>" gives "hi @Ann" and
     * {"@Ann": "<@42|Ann>"}.
     */
    @JvmStatic
    fun parseTaggedMessage(message: String): JSONObject {
        val userMap = HashMap<String, String>()
        val copied = MENTION.replace(message) { match ->
            val shown = "@" + match.groupValues[2].trim()
            userMap[shown] = match.value
            shown
        }
        val result = JSONObject()
        result.put("copied_string", copied)
        result.put("copied_user_map", userMap)
        return result
    }

    /**
     * A message as it is shown: each mention as "@Name". With a listener, a tapped mention calls
     * its onMention with the user's id and name.
     */
    @JvmStatic
    fun buildMessageText(context: Context?, message: String?, listener: ChatMessageListener?): CharSequence {
        if (message == null) return ""
        val builder = SpannableStringBuilder()
        var last = 0
        for (match in MENTION.findAll(message)) {
            builder.append(message, last, match.range.first)
            val id = match.groupValues[1]
            val name = match.groupValues[2].trim()
            val start = builder.length
            builder.append("@").append(name)
            if (listener != null) {
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        listener.onMention(id, name)
                    }
                }, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            last = match.range.last + 1
        }
        builder.append(message, last, message.length)
        return builder
    }
}
