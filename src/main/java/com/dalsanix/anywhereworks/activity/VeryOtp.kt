/*
 * Builds a six-part OTP from the activity's fields and verifies it with FullAuthHelper, switching
 * to Main for each UI step. A null or not-ok response shows the failure and returns. Otherwise it
 * shows success, saves the refresh token, access token and expiry to preferences, passes the
 * response to processMfaResponse, and shows that result.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.util.Log
import com.fullauth.api.model.mfa.MFAResponse
import app.helpers.FullAuthHelper
import app.helpers.PreferenceHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun veryOtp(dialog: Dialog, activity: TwoFactorAuthActivity) {
    val mfaResponse = Ref.ObjectRef<MFAResponse>()
    val otp = StringBuilder()
    otp.append(activity.mOTPEt1.getText())
    otp.append(activity.mOTPEt2.getText())
    otp.append(activity.mOTPEt3.getText())
    otp.append(activity.mOTPEt4.getText())
    otp.append(activity.mOTPEt5.getText())
    // Only the last field has spaces removed, so "1","2","3","4","5"," 6" becomes "123456".
    otp.append(activity.mOTPEt6.getText().toString().replace(" ", "").trim())
    mfaResponse.element = FullAuthHelper.verifyOtp(otp.toString())

    Log.d(
        "lMFAResponse",
        "lMFAResponse ${mfaResponse.element}"
    )

    // A null response and an isOk of false both take the failure path.
    if (mfaResponse.element == null || !(mfaResponse.element?.isOk ?: false)) {
        withContext(Dispatchers.Main) {
            showMfaFailure(dialog, mfaResponse, activity)
        }
        return
    }

    withContext(Dispatchers.Main) {
        showMfaSuccess(dialog, activity)
    }

    // Successfully completed mfa and got the access token and refresh token
    PreferenceHelper(activity).getPreferences().edit()
        .putString("fullAuth_refreshToken", mfaResponse.element!!.oauthAccessToken.refreshToken)
        .putString(
            "fullAuth_accessToken",
            mfaResponse.element!!.oauthAccessToken.accessToken
        )
        .putLong(
            "access_token_expires_at",
            mfaResponse.element!!.oauthAccessToken.expires
        )
        .commit()

    // commit writes synchronously, so the tokens are already persisted when this runs.
    val lResult = activity.processMfaResponse(mfaResponse.element!!)

    withContext(Dispatchers.Main) {
        showMfaResult(dialog, lResult, activity)
    }
}
