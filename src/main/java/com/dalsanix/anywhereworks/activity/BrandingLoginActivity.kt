/*
 * Login screen that collects a user name and email, offers Google sign-in, and passes every action
 * to BrandingLoginPresenter. onCreate inflates the form, stores the Firebase messaging token in
 * preferences when the fetch succeeds, builds two labels with bolded endings, wires the listeners
 * and then calls setUpScreen. Tapping buttonRow sets actionInProgress, which blocks further taps
 * until resetActionInProgress clears it. Unless the "credential_manager_fallback_enabled"
 * preference is true, loginInProgress and resumed track whether the screen comes back through
 * onResume soon after onPause, and a delayed check in onPause cancels the Google sign-in when it
 * does not.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.messaging.FirebaseMessaging
import contracts.BaseView
import contracts.BaseView.BaseViewHelper
import app.ui.binding.ButtonFormBinding
import app.helpers.PreferenceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.ui.listeners.BrandingLoginEditorListener
import app.ui.listeners.MiscClickListener
import app.ui.listeners.ToolbarClickListener
import app.presenter.BrandingLoginPresenter

class BrandingLoginActivity : AppCompatActivity(), View.OnClickListener , BaseView {
   private lateinit var  activityBrandingLoginBinding: ButtonFormBinding
    private lateinit var mPreference: SharedPreferences
    private lateinit var mBrandingLoginPresenter: BrandingLoginPresenter
    private val logTag = "BrandingLoginActivity"
    /**
     * onActivityResult clears both inputs only for results carrying this code; results with other
     * codes go to super and nothing else.
     */
    private val requestCode = 1004
    /**
     * Holds the job launched by the latest Google sign-in tap; it is cancelled before a new one is
     * started, so at most one such job is pending.
     */
    private var pendingJob: Job? = null
    /**
     * Set by a Google sign-in tap when the fallback preference is off, and cleared by
     * resetLoginInProgress or by the check in onPause.
     */
    private var loginInProgress = false
    /**
     * Set to true in onResume only while loginInProgress is true; each new sign-in tap resets it
     * to false.
     */
    private var resumed = false
    private var actionInProgress = false
    /**
     * The progress dialog kept for BaseView through setDialog and getDialog2.
     */
    private var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activityBrandingLoginBinding = ButtonFormBinding.inflate(layoutInflater)
        setContentView(activityBrandingLoginBinding.rootLayout)
        mPreference = PreferenceHelper(this).preferences
        activityBrandingLoginBinding.submitButton.setOnClickListener(this)
        activityBrandingLoginBinding.buttonRow.setOnClickListener(this)

        // The token arrives asynchronously; success writes it under "firebase_token", while
        // failure only logs and leaves the stored value unchanged.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.e(logTag, "Fetching FCM registration token failed", task.exception)
            } else {
                val token = task.result
                Log.d(logTag, "FCM token received")
                mPreference.edit().putString("firebase_token", token).apply()
            }
        }
        val helpBuilder = SpannableStringBuilder()
        helpBuilder.append("Need help? ")
        helpBuilder.append("Call Us")
        // The offset 7 is the length of "Call Us", so the bold span covers exactly that text:
        // "Need help? " is 11 characters, giving a span from 11 to 18.
        helpBuilder.setSpan(StyleSpan(Typeface.BOLD), helpBuilder.length - 7, helpBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        activityBrandingLoginBinding.statusLabel.text = helpBuilder

        val termsBuilder = SpannableStringBuilder()
        termsBuilder.append("By logging in you agree to ")
        termsBuilder.append("Terms & Privacy")
        // The offset 15 is the length of "Terms & Privacy", and the prefix is 27 characters, so
        // the span runs from 27 to 42; changing either text means changing this number.
        termsBuilder.setSpan(StyleSpan(Typeface.BOLD), termsBuilder.length - 15, termsBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        activityBrandingLoginBinding.nameLabel.text = termsBuilder

        mBrandingLoginPresenter = BrandingLoginPresenter(this, this)

        activityBrandingLoginBinding.emailInput.setOnEditorActionListener(
            BrandingLoginEditorListener(this)
        )
        activityBrandingLoginBinding.emailLabel.setOnClickListener(ToolbarClickListener(this, 4))
        activityBrandingLoginBinding.statusLabel.setOnClickListener(
            ActivityClickHandler(
                this@BrandingLoginActivity,
                2
            )
        )
        activityBrandingLoginBinding.nameLabel.setOnClickListener(
            MiscClickListener(
                this@BrandingLoginActivity,
                2
            )
        )
        // Runs after the presenter and every listener are in place.
        mBrandingLoginPresenter.setUpScreen()
    }

    /** Lets buttonRow taps through again (PreventMultipleClicksCoroutine). */
    fun resetActionInProgress() {
        actionInProgress = false
    }

    /** Clears the pending Google sign-in mark (ResetGoogleSignInCoroutine). */
    fun resetLoginInProgress() {
        loginInProgress = false
    }

    fun submitUsername() {
        val username = this.activityBrandingLoginBinding.nameInput.text.toString().trim()
        this.mBrandingLoginPresenter.callSupport(username)
    }

    fun checkEmailExists() {
        // Unlike submitUsername, this passes the text untrimmed.
        val email = this.activityBrandingLoginBinding.nameInput.text.toString()
        this.mBrandingLoginPresenter.checkEmail(email)
    }

    override fun showToast(pContext: Context, pToastValue: String) {
        BaseViewHelper.showToastMessage(pToastValue, pContext)
    }

    override fun onClick(v: View?) {
        // Uses the same inputs and arguments as handleEditorAction, so the submit button and the
        // keyboard's Done action start the same login.
        if (v!!.id == activityBrandingLoginBinding.submitButton.id) {
            val user = activityBrandingLoginBinding.nameInput.text.toString().trim()
            val email = activityBrandingLoginBinding.emailInput.text.toString()
            val password = ""
            mBrandingLoginPresenter.login(user, email, password, false)
            return
        }
        if (v.id == activityBrandingLoginBinding.buttonRow.id) {
            // Ignores repeated taps while the flag is set.
            if (!actionInProgress) {
                actionInProgress = true
                mBrandingLoginPresenter.signInWithGoogle()
                // A missing preference reads as false, so sign-in tracking is on by default.
                if (!mPreference.getBoolean("credential_manager_fallback_enabled", false)) {
                    loginInProgress = true
                    resumed = false
                    pendingJob?.cancel()
                    pendingJob =
                        CoroutineScope(Dispatchers.Main).launch {
                        this@BrandingLoginActivity.resetGoogleSignInProgressValue()
                        }
                }
                // Launched whatever the fallback preference says, so the repeated-tap guard is
                // always scheduled.
                CoroutineScope(Dispatchers.Main).launch {
                    this@BrandingLoginActivity.preventMultipleClicks()
                }
            }
        }
    }


    override fun dismissDialogAndFinish(pContext: Context, finish: Boolean) {
        BaseViewHelper.dismissAndFinish(this, false, pContext)
    }

    override fun createProgressDialog(pContext: Context, message: String?): Dialog? {
        return BaseViewHelper.showProgressDialog(this, message, pContext)
    }

    override fun showConfirmDialog(context: Context) {
        throw NullPointerException()
    }

    override fun getDialog2(): Dialog? {
        return dialog
    }

    override fun setDialog(progressDialog: Dialog?) {
        dialog = progressDialog
    }

    override fun onPause() {
        super.onPause()
        if (!mPreference.getBoolean("credential_manager_fallback_enabled", false)) {
            CoroutineScope(Dispatchers.Main).launch {
                // we need to wait to see if the call resulted in a return from a login view
                // or if it was a cancellation
                delay(200L)
                // Example: a tap sets loginInProgress true and resumed false; if onResume runs
                // within the 200 ms, resumed is true and nothing is cancelled, otherwise the
                // presenter cancels and the mark is cleared.
                if (loginInProgress && !resumed) {
                    mBrandingLoginPresenter.cancelGoogleSignIn()
                    loginInProgress = false
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (!mPreference.getBoolean("credential_manager_fallback_enabled", false)) {
            // Ordinary resumes with no sign-in pending leave resumed as it is.
            if (loginInProgress) {
                resumed = true
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including returns from other screens, not only the first launch.
        mBrandingLoginPresenter.signOutIfLoggedOut()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            activityBrandingLoginBinding.nameInput.setText("")
            activityBrandingLoginBinding.emailInput.setText("")
        }
    }

    companion object {

        /**
         * Returns true only for IME_ACTION_DONE, marking the action as handled; for any other
         * action it returns false, so the default editor behaviour still applies.
         */
        @JvmStatic fun handleEditorAction(activity: BrandingLoginActivity, actionId: Int): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val user = activity.activityBrandingLoginBinding.nameInput.text.toString().trim()
                val email = activity.activityBrandingLoginBinding.emailInput.text.toString()
                val password = ""
                activity.mBrandingLoginPresenter.login(user, email, password, false)
                return true
            }
            return false
        }

        fun reloadBranding(activity: BrandingLoginActivity) {
            activity.mBrandingLoginPresenter.fetchRemoteConfig()
        }
    }
}
