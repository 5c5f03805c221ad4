/*
 * Shows the help and support screen and routes its three buttons to the companion functions: the
 * call option opens the phone dialer with the support number filled in, the feedback option opens
 * FeedbackActivity, and onNavigationClick closes the screen. The two options are told apart only
 * by the string handed to each click listener, which must be one of the constants that
 * onOptionClick matches on.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.ui.listeners.DispatchClickListener
import app.ui.listeners.NavigationClickDispatcher
import com.dalsanix.anywhereworks.R

/** Ways to reach support, from the More tab: call the support line or send feedback. */
class HelpAndSupportActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_support)
        findViewById<View>(R.id.help_support_back)!!.setOnClickListener(NavigationClickDispatcher(this, 11))
        // The third argument is the option string; it has to be OPTION_CALL or OPTION_FEEDBACK for
        // onOptionClick to act on it.
        findViewById<View>(R.id.help_support_call)!!.setOnClickListener(DispatchClickListener(0, this, OPTION_CALL))
        findViewById<View>(R.id.help_support_feedback)!!.setOnClickListener(DispatchClickListener(0, this, OPTION_FEEDBACK))
    }

    companion object {
        private const val OPTION_CALL = "call"
        private const val OPTION_FEEDBACK = "feedback"

        @JvmStatic
        fun onOptionClick(activity: HelpAndSupportActivity, option: String) {
            // Any other option string matches no branch and the click does nothing.
            when (option) {
                // ACTION_DIAL only fills the number into the dialer for the user to confirm, so no
                // call is placed from here.
                OPTION_CALL -> activity.startActivity(
                    Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.getString(R.string.support_phone)))
                )
                OPTION_FEEDBACK -> activity.startActivity(Intent(activity, FeedbackActivity::class.java))
            }
        }

        @JvmStatic
        fun onNavigationClick(activity: HelpAndSupportActivity) {
            activity.finish()
        }
    }
}
