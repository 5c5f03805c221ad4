/*
 * Runs once setup after two-factor verification completes. It dismisses the dialog, starts the
 * next screen and finishes this activity's affinity stack. The tour flag is checked first, so a
 * user who has not seen the tour goes there even when sync is needed. Otherwise isSyncNeed chooses
 * between phone verification and the sync screen. Chat support and user details are set on every
 * path, and finishAffinity runs last, after the next screen has started.
 */
package app.ui.listeners

import android.app.Dialog
import android.content.Intent
import app.helpers.ChatSupportContactHelper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity
import com.dalsanix.anywhereworks.activity.SyncActivity
import com.dalsanix.anywhereworks.activity.TourActivity
import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity
import com.dalsanix.anywhereworks.service.InitialSyncService
import com.dalsanix.voiceclientsdk.AppConfig
import support.AppInstanceHolder

class VerificationSuccessCallback(
    val dialog: Dialog,
    val activity: TwoFactorAuthActivity
) : AppConfig.SetupCallback {
    override fun onSetupComplete(isSyncNeed: Boolean) {
        dialog.dismiss()
        val prefs = TwoFactorAuthActivity.getMPreferenceHelper(activity)
        // A missing tour_shown key reads as false, so the tour branch is taken until that flag is
        // stored as true.
        if (!prefs.preferences.getBoolean("tour_shown", false)) {
            TwoFactorAuthActivity.getMContext(activity).startActivity(Intent(TwoFactorAuthActivity.getMContext(activity), TourActivity::class.java).putExtra("fromSettings", false))
            activity.overridePendingTransition(R.anim.transition_from_right, R.anim.transition_to_left_short)
            TwoFactorAuthActivity.getMContext(activity).startService(Intent(TwoFactorAuthActivity.getMContext(activity), InitialSyncService::class.java))
        } else if (isSyncNeed) {
            // isSyncNeed is always true here, so this extra always carries true.
            TwoFactorAuthActivity.getMContext(activity).startActivity(Intent(TwoFactorAuthActivity.getMContext(activity), PhoneNumberVerificationActivity::class.java).putExtra("is_sync_need", isSyncNeed))
            activity.overridePendingTransition(R.anim.transition_from_right, R.anim.transition_to_left_short)
            TwoFactorAuthActivity.getMContext(activity).startService(Intent(TwoFactorAuthActivity.getMContext(activity), InitialSyncService::class.java))
        } else {
            // Only this branch starts no InitialSyncService itself; instead it passes
            // should_start_service to SyncActivity.
            TwoFactorAuthActivity.getMContext(activity).startActivity(Intent(TwoFactorAuthActivity.getMContext(activity), SyncActivity::class.java).putExtra("should_start_service", true))
            activity.overridePendingTransition(R.anim.transition_from_right, R.anim.transition_to_left_short)
        }
        ChatSupportContactHelper(TwoFactorAuthActivity.getMContext(activity)).fetchChatSupportContact()
        AppInstanceHolder.SupportChatManager.getInstance(TwoFactorAuthActivity.getMContext(activity)).setUserDetails(TwoFactorAuthActivity.getMUserDetails(activity))
        activity.finishAffinity()
        activity.overridePendingTransition(R.anim.transition_from_right, R.anim.transition_to_left_short)
    }
}
