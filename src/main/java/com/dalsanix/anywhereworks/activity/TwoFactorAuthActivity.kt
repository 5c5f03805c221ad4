package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.config2.Endpoints
import app.helpers.ChatSupportContactHelper
import app.helpers.DialogHelper
import app.helpers.FullAuthHelper
import app.helpers.ModuleStore
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import app.model.ContactSummary
import app.ui.listeners.ResendCodeTextRunnable
import app.ui.listeners.TwoFactorKeyListener
import app.ui.listeners.VerificationSuccessCallback
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.ModuleJDO
import com.dalsanix.anywhereworks.http.HttpConnectionUtil
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.fullauth.api.model.mfa.MFAResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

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
     * Completes the sign-in with the tokens already stored by [veryOtp]: fetches the current user
     * and saves the profile keys the rest of the app reads. Runs off the main thread.
     */
    fun processMfaResponse(response: MFAResponse): Boolean {
        try {
            val accessToken = response.oauthAccessToken.accessToken
            var helper = HttpHelper()
            helper.setURL(Endpoints.currentUserUrl)
            helper.setRequestMethod(HttpMethod.GET)
            val headers = HashMap<String, String>()
            headers["Authorization"] = "Bearer $accessToken"
            headers["Content-Type"] = "application/json"
            helper.setHeaders(headers)
            helper = HttpConnectionUtil.sendRequest(helper)
            if (helper == null || helper.responseStatusCode != 200) return false
            val json = JSONObject(helper.responseData)
            if (!json.optBoolean("success", json.optBoolean("ok"))) return false
            val data = json.getJSONObject("data")
            val accounts = data.optJSONArray("linkedAccounts")
            // LoginPresenter.authenticate's brand gate: another brand's user passes only through
            // one of the linked accounts that sign in as "SEN42".
            val sen42 = listOf("SEN42", "91dfed2f-d29f-4302-89ee-341e9364b941", "YH0D44", "487MZ6", "JDGUYL", "2NVE43", "468GJK")
                .any { accounts.toString().contains(it) }
            if (data.optString("brandID") != resources.getString(2131951686) && !sen42) return false
            val accountId = if (sen42) "SEN42" else if (accounts != null && accounts.length() > 0) accounts.getString(0) else ""
            val profile = HashMap<String, Any?>()
            profile["id"] = data.getString("id")
            profile["first_name"] = data.optString("firstName")
            profile["last_name"] = data.optString("lastName")
            profile["user_login"] = data.optString("login")
            profile["brand_id"] = data.optString("brandID")
            profile["account_id"] = accountId
            profile["asset_account_id"] = accountId
            profile["user_logged_in"] = true
            mPreferenceHelper.saveValues(profile)
            // the modules every sign-in of this version stores (LoginPresenter.authenticate)
            ModuleStore(this).saveModules(ModuleJDO().apply { chatModule = true; inboxModule = false })
            mUserDetails = ChatSupportContactHelper(this).getCurrentUser()
            return true
        } catch (e: Exception) {
            SentryLogger.captureException(e)
            e.printStackTrace()
        }
        return false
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

/** After [TwoFactorAuthActivity.processMfaResponse]: routes on into the app, or reports failure. */
fun showMfaResult(dialog: Dialog, result: Boolean, activity: TwoFactorAuthActivity) {
    if (result) {
        VerificationSuccessCallback(dialog, activity).onSetupComplete(false)
    } else {
        dialog.dismiss()
        DialogHelper.showToast(activity, "Login doesn't exist")
    }
}
