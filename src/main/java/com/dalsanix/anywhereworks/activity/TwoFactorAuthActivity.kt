package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.helpers.ChatSupportContactHelper
import app.helpers.CommonHelper
import app.helpers.DialogHelper
import app.helpers.FullAuthHelper
import app.helpers.PreferenceHelper
import app.model.ContactSummary
import app.presenter.LoginPresenter
import app.ui.listeners.ResendCodeTextRunnable
import app.ui.listeners.TwoFactorKeyListener
import app.ui.listeners.VerificationSuccessCallback
import com.dalsanix.anywhereworks.R
import com.dalsanix.voiceclientsdk.VoiceClient
import com.dalsanix.voiceclientsdk.VoiceClientImpl
import com.fullauth.api.model.mfa.MFAResponse
import contracts.BaseView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Second sign-in step when the account has MFA on: the six-digit code sent by email is typed in
 * six one-digit fields and verified through [veryOtp]; the code can be sent again.
 */
class TwoFactorAuthActivity : AppCompatActivity() {
    lateinit var mOTPEt1: EditText
    lateinit var mOTPEt2: EditText
    lateinit var mOTPEt3: EditText
    lateinit var mOTPEt4: EditText
    lateinit var mOTPEt5: EditText
    lateinit var mOTPEt6: EditText
    private lateinit var mResendOTP: TextView
    private lateinit var mPreferenceHelper: PreferenceHelper
    private lateinit var mContext: Context
    private var mUserDetails: ContactSummary? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_two_factor_auth)
        mContext = this
        mPreferenceHelper = PreferenceHelper(this)
        mOTPEt1 = findViewById<EditText>(R.id.tfa_otp_1)!!
        mOTPEt2 = findViewById<EditText>(R.id.tfa_otp_2)!!
        mOTPEt3 = findViewById<EditText>(R.id.tfa_otp_3)!!
        mOTPEt4 = findViewById<EditText>(R.id.tfa_otp_4)!!
        mOTPEt5 = findViewById<EditText>(R.id.tfa_otp_5)!!
        mOTPEt6 = findViewById<EditText>(R.id.tfa_otp_6)!!
        mResendOTP = findViewById<TextView>(R.id.tfa_resend)!!
        for (field in otpFields()) {
            field.setOnKeyListener(TwoFactorKeyListener(this))
        }
        findViewById<android.view.View>(R.id.tfa_close)!!.setOnClickListener(ViewClickDispatcher(this, 16))
        findViewById<android.view.View>(R.id.tfa_verify)!!.setOnClickListener { verify() }
        mResendOTP.setOnClickListener { resend() }
    }

    private fun otpFields(): List<EditText> = listOf(mOTPEt1, mOTPEt2, mOTPEt3, mOTPEt4, mOTPEt5, mOTPEt6)

    private fun verify() {
        if (otpFields().any { it.text.toString().trim().isEmpty() }) {
            DialogHelper.showToast(this, "Enter the 6 digit code")
            return
        }
        val dialog = DialogHelper.showMessageDialog(this, "Verifying...")
        CoroutineScope(Dispatchers.IO).launch { veryOtp(dialog, this@TwoFactorAuthActivity) }
    }

    private fun resend() {
        mResendOTP.text = "Sending..."
        CoroutineScope(Dispatchers.IO).launch {
            val response = FullAuthHelper.resendOtp()
            runOnUiThread {
                mResendOTP.text = if (response != null && response.isOk) "Code sent" else "Could not send code"
                mResendOTP.postDelayed(ResendCodeTextRunnable(this@TwoFactorAuthActivity), 30000)
            }
        }
    }

    /**
     * Completes the sign-in with the tokens already stored by [veryOtp]: the password sign-in's
     * steps after the token ([LoginPresenter.completeSignIn]). Runs off the main thread; returns
     * an empty string on success, otherwise the message to show.
     */
    fun processMfaResponse(response: MFAResponse): String {
        val result = LoginPresenter.completeSignIn(response.oauthAccessToken.accessToken, this, mPreferenceHelper)
        mUserDetails = ChatSupportContactHelper(this).getCurrentUser()
        return result
    }

    companion object {
        @JvmStatic
        fun getMResendOTP(activity: TwoFactorAuthActivity): TextView = activity.mResendOTP

        @JvmStatic
        fun getMPreferenceHelper(activity: TwoFactorAuthActivity): PreferenceHelper = activity.mPreferenceHelper

        @JvmStatic
        fun getMContext(activity: TwoFactorAuthActivity): Context = activity.mContext

        @JvmStatic
        fun getMUserDetails(activity: TwoFactorAuthActivity): ContactSummary? = activity.mUserDetails

        /** Field key handler: runs the down, up and back handlers in turn. */
        @JvmStatic
        fun handleKey(activity: TwoFactorAuthActivity, keyCode: Int, event: KeyEvent) {
            handleKeyDown(activity, keyCode, event)
            handleKeyUp(activity, keyCode, event)
            handleKeyBack(activity, keyCode, event)
        }

        /** Delete in an empty field moves to the previous field and clears it. */
        @JvmStatic
        fun handleKeyDown(activity: TwoFactorAuthActivity, keyCode: Int, event: KeyEvent) {
            if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DEL) return
            val fields = activity.otpFields()
            val index = fields.indexOfFirst { it.hasFocus() }
            if (index > 0 && fields[index].text.isEmpty()) {
                fields[index - 1].text.clear()
                fields[index - 1].requestFocus()
            }
        }

        /** A typed digit moves to the next field; on the last one it verifies. */
        @JvmStatic
        fun handleKeyUp(activity: TwoFactorAuthActivity, keyCode: Int, event: KeyEvent) {
            if (event.action != KeyEvent.ACTION_UP) return
            val fields = activity.otpFields()
            val index = fields.indexOfFirst { it.hasFocus() }
            if (index < 0) return
            if (keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 && fields[index].text.isNotEmpty()) {
                if (index < fields.size - 1) fields[index + 1].requestFocus() else activity.verify()
            } else if (keyCode == KeyEvent.KEYCODE_ENTER && index == fields.size - 1) {
                activity.verify()
            }
        }

        /** Back leaves the screen. */
        @JvmStatic
        fun handleKeyBack(activity: TwoFactorAuthActivity, keyCode: Int, event: KeyEvent) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                activity.finish()
            }
        }
    }
}

/** A wrong or expired code: the dialog closes, the server's text is shown and the fields clear. */
fun showMfaFailure(dialog: Dialog, response: Ref.ObjectRef<MFAResponse>, activity: TwoFactorAuthActivity) {
    dialog.dismiss()
    DialogHelper.showToast(activity, response.element?.message ?: "Invalid code, please try again")
    for (field in listOf(activity.mOTPEt1, activity.mOTPEt2, activity.mOTPEt3, activity.mOTPEt4, activity.mOTPEt5, activity.mOTPEt6)) {
        field.text.clear()
    }
    activity.mOTPEt1.requestFocus()
}

/** The code was accepted; the dialog stays up while the sign-in completes. */
fun showMfaSuccess(dialog: Dialog, activity: TwoFactorAuthActivity) {
    DialogHelper.showToast(activity, "Verified")
}

/**
 * After [TwoFactorAuthActivity.processMfaResponse]: the voice setup of the signed-in user, whose
 * result routes on into the app; an inactive account's member is signed out with its notice, as
 * the password sign-in does; any other refusal is shown.
 */
fun showMfaResult(dialog: Dialog, result: String, activity: TwoFactorAuthActivity) {
    if (result == "") {
        val accessToken = TwoFactorAuthActivity.getMPreferenceHelper(activity).preferences.getString("fullAuth_accessToken", "")
        VoiceClient.setup(activity, VoiceClientImpl.signedInUser(activity), accessToken, VerificationSuccessCallback(dialog, activity))
    } else if (result == "Account deletion initiated") {
        dialog.dismiss()
        CommonHelper().handleAccountDeletion(activity)
        BaseView.BaseViewHelper.showConfirmDialogBox(activity)
    } else {
        dialog.dismiss()
        DialogHelper.showToast(activity, result)
    }
}
