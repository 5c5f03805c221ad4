package app.helpers

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import listeners.ChatMessageListener
import org.json.JSONObject
import java.util.regex.Pattern

/**
 * Text of chat messages, feeds and notes: mentions are sent as tokens <@id|name> (<@c:id|name>
 * for a collaboration) and shown as "@name". It turns tokens into tappable mentions, splits a
 * message into its readable text and its mentions for editing, and highlights a search query in
 * list rows.
 */
class ChatTypingHelper {

    /**
     * The text with each mention token shown as "@name" that calls the listener when tapped
     * (onMention with the id and name, and onLinkClick("mention", id)).
     */
    fun formatContent(context: Context, content: String?, listener: ChatMessageListener?): CharSequence {
        val builder = SpannableStringBuilder()
        if (content == null) return builder
        val matcher = MENTION.matcher(content)
        var last = 0
        while (matcher.find()) {
            builder.append(content, last, matcher.start())
            val id = matcher.group(2) ?: ""
            val name = matcher.group(3) ?: ""
            val start = builder.length
            builder.append("@").append(name)
            builder.setSpan(MentionSpan(id, name, listener), start, builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            last = matcher.end()
        }
        builder.append(content, last, content.length)
        return builder
    }

    /** text with every occurrence of query (ignoring case) drawn in color. */
    fun highlight(color: Int, text: String?, query: String?): CharSequence {
        val source = text ?: ""
        val spannable = SpannableString(source)
        if (query.isNullOrEmpty()) return spannable
        var index = source.indexOf(query, 0, ignoreCase = true)
        while (index >= 0) {
            spannable.setSpan(ForegroundColorSpan(color), index, index + query.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            index = source.indexOf(query, index + query.length, ignoreCase = true)
        }
        return spannable
    }

    private class MentionSpan(
        private val id: String,
        private val name: String,
        private val listener: ChatMessageListener?
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            listener?.onMention(id, name)
            listener?.onLinkClick("mention", id)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ds.linkColor
            ds.isUnderlineText = false
        }
    }

    companion object INSTANCE {
        /** The key of the readable text in the map [parseMentions] returns. */
        const val CONTENT_KEY = "content"

        /** <@id|name> or <@c:id|name>: group 1 the "c:" of a collaboration, 2 the id, 3 the name. */
        private val MENTION: Pattern = Pattern.compile("<@(c:)?([^|>]+)\\|([^>]+)>")

        /**
         * A message split for editing: [CONTENT_KEY] holds the text with each mention as "@name",
         * and each "@name" maps to its token, so the tokens can be put back when it is sent.
         */
        @JvmStatic
        fun parseMentions(message: String?): HashMap<String, String> {
            val map = HashMap<String, String>()
            val text = StringBuilder()
            val source = message ?: ""
            val matcher = MENTION.matcher(source)
            var last = 0
            while (matcher.find()) {
                text.append(source, last, matcher.start())
                val shown = "@" + matcher.group(3)
                text.append(shown)
                map[shown] = matcher.group()
                last = matcher.end()
            }
            text.append(source, last, source.length)
            map[CONTENT_KEY] = text.toString()
            return map
        }

        /**
         * Pasted text that holds mention tokens, made editable: copied_string is the text with
         * "@name" for each token, copied_user_map (a HashMap) maps each "@name" to its token.
         */
        @JvmStatic
        fun extractCopiedMessage(input: String?): JSONObject {
            val parsed = parseMentions(input)
            val readable = parsed.remove(CONTENT_KEY) ?: ""
            val result = JSONObject()
            result.put("copied_user_map", parsed)
            result.put("copied_string", readable)
            return result
        }
    }
}
