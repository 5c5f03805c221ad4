package app.ui.binding

import android.widget.EditText

/** The number of characters typed in this field (0 when it has no text). */
fun EditText.getTextLength(): Int = text?.length ?: 0
