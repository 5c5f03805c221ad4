/*
 * Runs a multi-step account removal flow inside one container, where each ProfileViewCallbacks
 * method stacks the next fragment on top of the current one and records it on the back stack under
 * that fragment's class name. onCreate places only the first fragment, and handleBackPress walks
 * the stack back down, finishing the activity once nothing is stacked. Two callbacks end the flow
 * differently: onRefresh hands RESULT_OK back to the caller and closes, while onReset shows a
 * sign-out dialog. The title text is shared state: showError writes error text into it, and
 * handleBackPress resets it on the way back to the first fragment.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalsanix.anywhereworks.R
import databinding.AccountAccessMainBinding
import app.ui.AccountDeleteFragment
import app.ui.DeleteAccountOtpFragment
import app.ui.HelpAccountDeletionFragment
import app.ui.ReviewDeleteFragment
import app.ui.listeners.AccessAccountFragment
import app.ui.listeners.AccountAccessCancelListener
import app.ui.listeners.NavigationClickDispatcher
import app.ui.listeners.ProfileViewCallbacks

/**
 * Fragments are built with this activity as their callback, so every step of the flow reports back
 * through the overrides below.
 */
class AccountAccessMainActivity : AppCompatActivity() , ProfileViewCallbacks {

    /**
     * Read by handleBackPress and showError, so it must be assigned in onCreate before any
     * fragment can call back.
     */
    private lateinit var activityAccountAccessMainBinding: AccountAccessMainBinding

    companion object {
        const val ZERO_VALUE = 0

        // Closes the screen when no fragment is stacked; restores the title when going back to the first fragment
        @JvmStatic
        fun handleBackPress(activity: AccountAccessMainActivity) {
            if (activity.supportFragmentManager.backStackEntryCount == ZERO_VALUE) {
                activity.finish()
            } else if (activity.supportFragmentManager.backStackEntryCount > 1) {
                activity.supportFragmentManager.popBackStack()
            } else if (activity.supportFragmentManager.backStackEntryCount == 1) {
                // With exactly one entry, popping returns to the first fragment, so the title is
                // reset, undoing any text that showError put there.
                activity.supportFragmentManager.popBackStack()
                activity.activityAccountAccessMainBinding.titleText.text =
                    activity.getString(R.string.remove_deactivate_user_title)
            }
        }


    }

    override fun onSubmitClicked() {
        // add rather than replace keeps the lower fragment in the container underneath, so a pop
        // shows it again in its last state.
        supportFragmentManager.beginTransaction()
            .add(R.id.mainContainer, HelpAccountDeletionFragment(this))
            .addToBackStack(HelpAccountDeletionFragment::class.java.name)
            .commit()
    }

    /**
     * Errors are shown in the title slot, and only a back press down to the first fragment
     * restores the title.
     */
    override fun showError(errMsg: String) {
        activityAccountAccessMainBinding.titleText.text = errMsg
    }

    override fun onDone() {
        supportFragmentManager.beginTransaction().add(R.id.mainContainer, AccountDeleteFragment(this))
            .addToBackStack(AccountDeleteFragment::class.java.name).commit()
    }

    override fun onCancel() {
        supportFragmentManager.beginTransaction()
            .add(R.id.mainContainer, ReviewDeleteFragment(this))
            .addToBackStack(ReviewDeleteFragment::class.java.name).commit()
    }

    override fun onRefresh() {
        // An empty intent, so the caller gets RESULT_OK with no extras.
        val returnIntent = Intent()
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /** A deletion task already exists: the same result as [onRefresh]. */
    override fun onDeletionTaskExists() {
        onRefresh()
    }

    override fun onReset() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(getString(R.string.signed_out))
        alertDialogBuilder.setMessage(getString(R.string.signed_out_message))
        // Not cancelable, so the dialog can only be closed with the login button.
        alertDialogBuilder?.setCancelable(false)
        alertDialogBuilder!!.setPositiveButton(getString(R.string.login), AccountAccessCancelListener())
        alertDialogBuilder.show()
    }

    /**
     * The reason text is passed to the OTP fragment's constructor, so that step receives it
     * directly and not through the activity.
     */
    override fun onTextChanged(pReasonToDeleteAccount: String) {
        supportFragmentManager.beginTransaction()
            .add(
                R.id.mainContainer,
                DeleteAccountOtpFragment(this, pReasonToDeleteAccount)
            )
            .addToBackStack(
                DeleteAccountOtpFragment::class.java.name
            ).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Inflated before super.onCreate, so the binding already exists if fragments restored
        // during super.onCreate call back into the activity.
        activityAccountAccessMainBinding = AccountAccessMainBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
        setContentView(activityAccountAccessMainBinding.root)
        val listener = NavigationClickDispatcher(this, 1)
        activityAccountAccessMainBinding.backButton.setOnClickListener(listener)
        // Added without addToBackStack, so a back-stack count of zero means this first fragment is
        // showing, and handleBackPress then finishes the activity. A recreated screen has it back.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.mainContainer, AccessAccountFragment(this))
            .commit()
    }
}
