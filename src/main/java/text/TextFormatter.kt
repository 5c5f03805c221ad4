package text

/**
 * Small text jobs shared by the request builders, notifications and chat screens: joining a label
 * and a value, the query value of a reminder status or feed filter, the Authorization value,
 * file names, and message text put back into an input for editing.
 */
object TextFormatter {

    /** Joins a label and a value, e.g. "Went on Break " + " for 10 mins". */
    @JvmStatic
    fun format(prefix: String?, value: Any?): String = (prefix ?: "") + (value ?: "")

    /** Joins the scheme word ("Bearer ") and the token into an Authorization header value. */
    @JvmStatic
    fun buildBearer(scheme: String, token: String?): String = scheme + (token ?: "")

    /** The reminder status as the reminder list query takes it. */
    @JvmStatic
    fun formatStatus(status: Int): String = status.toString()

    /**
     * The feed filter of a tab of the activity screen: 1 all activity, 2 updates, 3 learning.
     */
    @JvmStatic
    fun toFilterName(mode: Int): String = when (mode) {
        2 -> "UPDATE"
        3 -> "LEARNING"
        else -> "ALL"
    }

    /**
     * Message text as the server keeps it (HTML entities for the characters it escapes) turned
     * back into what the user typed, so it can be edited.
     */
    @JvmStatic
    fun formatText(text: String?): String {
        if (text == null) return ""
        return text.replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&apos;", "'")
            .replace("&nbsp;", " ")
            .replace("&amp;", "&")
    }

    /**
     * A file name safe to show and to save under: surrounding blanks dropped and the characters
     * file systems refuse replaced by '_'.
     */
    fun formatFileName(fileName: String): String =
        fileName.trim().replace(Regex("[\\\\/:*?\"<>|]"), "_")
}
