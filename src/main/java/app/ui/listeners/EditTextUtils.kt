package app.ui.listeners

import android.widget.EditText
import java.net.URLEncoder

/** Small text helpers for input fields and the query values built from them. */
object EditTextUtils {

    /** The value as it goes into a URL query: URL-encoded, or "" when there is none. */
    @JvmStatic
    fun toApiValue(value: String?): String =
        if (value == null) "" else URLEncoder.encode(value, "UTF-8")
}

/** True when the field's text is exactly [value]. */
fun EditText.isTextEqual(value: String): Boolean = text.toString() == value
