/*
 * Loads the note for one asset and account into the receptionist-note screen. invokeSuspend shows
 * a loading dialog and runs the nested request class on the IO dispatcher. On a 200 response with
 * success true, it fills the note text and expiry from the JSON and copies endTime into the
 * activity's calendar, endTimeMillis, endMonth and endDay. A false flag only reveals the empty
 * layout, and any other status finishes the activity. The finally block handles the dialog on
 * every path, including thrown exceptions.
 */
package com.dalsanix.anywhereworks.activity

import com.dalsanix.anywhereworks.http.HttpHelper
import app.helpers.DialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

public class FetchAssetAccountCoroutine(
   private val activity: NoteToReceptionistActivity,
   private val assetId: String,
   private val accountId: String
) {
   public suspend fun invokeSuspend() {
      val dialog = DialogHelper.showMessageDialog(activity.mContext, "Loading")
      try {
      val res = withContext(Dispatchers.IO) {
         FetchAssetAccountRequestCoroutine(activity, assetId, accountId).invokeSuspend()
      }
      if (res.responseStatusCode == 200) {
         val json = JSONObject(res.responseData)
         if (json.getBoolean("success")) {
            activity.noteVisible = true
            val binding = activity.mActivityBinding
            binding.noteEmptyLayout.setVisibility(8)
            binding.noteContentLayout.setVisibility(0)
            binding.noteText.setText(json.getString("instruction"))
            // endTime is read as epoch milliseconds; the same instant drives both the stored end
            // fields and the expiry text.
            activity.mCalendarCurrentDate.setTimeInMillis(json.getLong("endTime"))
            activity.endTimeMillis = activity.mCalendarCurrentDate.timeInMillis
            activity.mCalendarCurrentDate.get(1)
            // Calendar fields 2 and 5 are MONTH, zero-based so January is 0, and DAY_OF_MONTH.
            activity.endMonth = activity.mCalendarCurrentDate.get(2)
            activity.endDay = activity.mCalendarCurrentDate.get(5)
            binding.noteExpiryText.setText(
               "Expires on: " + activity.expiryDateFormat.format(activity.mCalendarCurrentDate.timeInMillis)
                  .replace("am", "AM").replace("pm", "PM")
            )
         } else {
            activity.mActivityBinding.noteEmptyLayout.setVisibility(0)
         }
      } else {
         activity.finish()
         DialogHelper.showToast(activity.mContext, "Something went wrong")
      }

      } finally {
         // On the non-200 path finish() has already run, so the activity may be destroyed;
         // dismissal is skipped then because the dialog's window is gone.
         if (!activity.isDestroyed) dialog.dismiss()
      }
   }

   public class FetchAssetAccountRequestCoroutine(
      private val activity: NoteToReceptionistActivity,
      private val assetId: String,
      private val accountId: String
   ) {
      public suspend fun invokeSuspend(): HttpHelper {
         var helper: HttpHelper? = null
         val token = activity.mPreference.getString("fullAuth_accessToken", "")
         if (token != null) {
            // A null token leaves helper null, so the !! below throws.
            helper = activity.mViewModel.fetchAssetAccountNote2(assetId, accountId, token)
         }
         return helper!!
      }
   }
}
