/*
 * Shows a progress dialog, then sends the note's JSON body to the activity's add-or-update link
 * with the stored access token on the IO dispatcher. On a 200 response whose JSON has "success"
 * true, it fills in the note and expiry views, stores the expiry time and hides the save button.
 * Any other outcome shows a generic toast. The finally block dismisses the dialog on every path.
 */
package com.dalsanix.anywhereworks.activity

import android.view.View
import com.dalsanix.anywhereworks.http.HttpHelper
import app.helpers.DialogHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun addOrUpdateNote(
    activity: NoteToReceptionistActivity,
    note: String,
    expiryTimeInMilliseconds: Long,
    body: Ref.ObjectRef<JSONObject>
) {
    val addOrUpdateProgressDialog = DialogHelper.showMessageDialog(
        activity.mContext,
        if (activity.mAdd) "Updating note" else "Adding note"
    )
    val httpHelper = Ref.ObjectRef<HttpHelper?>()
    try {
    withContext(Dispatchers.IO) {
        // The let block runs only for a non-null token; a null result makes !! throw, and finally
        // still dismisses the dialog.
        httpHelper.element = activity.mPreference.getString("fullAuth_accessToken", "")?.let {
            activity.mViewModel.updateAssetAccountNote2(
                activity.mAddOrUpdateLink,
                body.element.toString(),
                it
            )
        }!!
    }

    if (httpHelper.element!!.responseStatusCode == 200) {
        val jsonObject = JSONObject((httpHelper.element as HttpHelper).responseData)
        // A body with no "success" key makes getBoolean throw JSONException.
        if (jsonObject.getBoolean("success")) {
            activity.mActivityBinding.noteEmptyLayout.visibility = View.GONE
            activity.mActivityBinding.noteContentLayout.visibility = View.VISIBLE
            activity.mActivityBinding.noteText.text = note

            // Upper-cases every "am"/"pm" in the formatted text, so "3:05 pm" becomes "3:05 PM".
            val dateString = activity.getDateFormat()
                .format(expiryTimeInMilliseconds)
                .replace("am", "AM").replace("pm", "PM")
            activity.mActivityBinding.noteExpiryText.text = "Expires on: $dateString"

            activity.mExpiryTime = expiryTimeInMilliseconds
            DialogHelper.showToast(
                activity.mContext,
                if (activity.mAdd) "Updated the note successfully" else "Added the note successfully"
            )
            activity.mSaveButton.visibility = View.GONE
        } else {
            DialogHelper.showToast(activity.mContext, "Something went wrong")
        }
    } else {
        DialogHelper.showToast(activity.mContext, "Something went wrong")
    }
    } finally {
        // Reached on every path, including when an exception is thrown; a destroyed screen's
        // windows are already gone.
        if (!activity.isDestroyed) addOrUpdateProgressDialog.dismiss()
    }
}
