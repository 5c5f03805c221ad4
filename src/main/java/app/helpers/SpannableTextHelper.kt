/*
 * Builds styled text for a TextView in which chosen substrings are colored and open the help
 * dialog when tapped. setFullText must come before the span methods, because it replaces the
 * builder and drops any spans added earlier. apply then puts the builder into the view.
 */
package app.helpers

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.widget.TextView
import app.ui.HelpDialogController

public class SpannableTextHelper {
    private var spannable: SpannableStringBuilder? = null
    private var textView: TextView? = null
    private var linkTexts: Array<out String> = arrayOf<String>()
    private var fullText: String = ""

    fun apply(){
        textView?.setText(spannable, TextView.BufferType.SPANNABLE)
        // LinkMovementMethod makes the TextView pass taps on to ClickableLinkSpan.
        textView?.movementMethod = LinkMovementMethod.getInstance()
    }

    fun addClickSpans(helpDialogListener: HelpDialogController){
        for (linkText in linkTexts){

            // Each span covers the first occurrence of its link text in fullText.
            spannable?.setSpan(
                ClickableLinkSpan(
                    helpDialogListener),
                fullText.indexOf(linkText),
                fullText.indexOf(linkText) + linkText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    fun setColors(vararg colors: Int){
        var i = 0
        for (linkText in linkTexts){
            // Colors pair with link texts by position, so there must be at least as many colors as
            // link texts.
            spannable?.setSpan(
                ForegroundColorSpan2(colors[i]
                ),
                fullText.indexOf(linkText),
                fullText.indexOf(linkText) + linkText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            i++
        }
    }

    fun setFullText(completeString: String) {
        this.fullText = completeString
        this.spannable = SpannableStringBuilder(completeString)
    }

    fun setLinkTexts(vararg strings: String) {
        this.linkTexts = strings
    }

    fun setTextView(helpTextview: TextView) {
        this.textView = helpTextview
    }
}
