/*
 * Deletes one note from the receptionist-note screen. invokeSuspend shows a progress dialog and
 * runs the HTTP delete on the IO dispatcher through the nested request class. On success it resets
 * the activity's note views and state, then asks for a fresh fetch. Either failure, a non-200
 * status or a false success flag, only shows a toast.
 */
package com.dalsanix.anywhereworks.activity

import com.dalsanix.anywhereworks.http.HttpHelper
import app.helpers.DialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

public class DeleteNoteCoroutine(private val activity: NoteToReceptionistActivity, private val noteId: String) {
   public suspend fun invokeSuspend() {
      val dialog = DialogHelper.showMessageDialog(activity.mContext, "Deleting Note")
      val res = withContext(Dispatchers.IO) {
         DeleteNoteRequestCoroutine(activity, noteId).invokeSuspend()
      }
      // A delete counts as done only when the status is 200 and the JSON body has success true;
      // getBoolean throws JSONException if the key is absent.
      if (res.responseStatusCode == 200) {
         if (JSONObject(res.responseData).getBoolean("success")) {
            DialogHelper.showToast(activity.mContext, "Deleted note successfully ")
            val binding = activity.mActivityBinding
            // 0 is View.VISIBLE and 8 is View.GONE, so the empty placeholder takes the place of
            // the note content.
            binding.noteEmptyLayout.setVisibility(0)
            binding.noteContentLayout.setVisibility(8)
            binding.noteInput.setText("")
            // The status line joins the formatted date, the word "at" and the time, with the
            // meridiem upper-cased, e.g. "10:30 am" becomes "10:30 AM".
            binding.noteStatusText.setText(
               "${activity.dateFormat.format(activity.mCalendarCurrentDate.timeInMillis).replace("am", "AM").replace("pm", "PM")}" +
                  " at " +
                  "${activity.timeFormat.format(activity.mCalendarCurrentDate.timeInMillis).replace("am", "AM").replace("pm", "PM")}"
            )
            activity.endTimeMillis = 0L
            activity.resetNoteInfo()
            activity.noteVisible = false
            activity.refreshNoteFetch()
         } else {
            DialogHelper.showToast(activity.mContext, "Something went wrong")
         }
      } else {
         DialogHelper.showToast(activity.mContext, "Something went wrong")
      }

      dialog.dismiss()
   }

   public class DeleteNoteRequestCoroutine(private val activity: NoteToReceptionistActivity, private val noteId: String) {
      public suspend fun invokeSuspend(): HttpHelper {
         var helper: HttpHelper? = null
         val token = activity.mPreference.getString("fullAuth_accessToken", "")
         if (token != null) {
            helper = activity.mViewModel.deleteAssetAccountNote2(
               noteId, activity.mPreference.getString("user_login", "")!!, token
            )
         }
         // If the token read yields null, helper stays null and the !! throws NullPointerException
         // instead of returning.
         return helper!!
      }
   }
}
