/*
 * Runnable that resets the activity's resend-OTP view text to "Resend code".
 */
package app.ui.listeners

import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity

class ResendCodeTextRunnable(val activity: TwoFactorAuthActivity) : Runnable {
    override fun run() {
        TwoFactorAuthActivity.getMResendOTP(activity).text = "Resend code"
    }
}
