/*
 * Declares edit-profile operations and bundles a helper object with concrete versions of two of
 * them. The helper's fetch checks image permissions, reads recent gallery images on an IO
 * coroutine and passes the list to a WorkingHourView on the main thread. Its upload packs one
 * image path and the profile fields into an Intent for FileUploaderService.
 */
package contracts

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

import helpers.FileUploader

import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.repository.RecentImagesFromGallery
import com.dalsanix.anywhereworks.service.FileUploaderService

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

interface EditProfileContract {
    object EditProfileHelper {
        fun fetchRecentImages(context: Context, pView: WorkingHourView) {
            // Either permission is enough; with neither granted the method returns without calling
            // the view, so showRecentImages is never reached.
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_MEDIA_IMAGES
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Load the gallery images off the main thread, then hand them to the view
                CoroutineScope(Dispatchers.IO).launch {
                    // Each call starts a fresh IO scope, so repeated calls can overlap and each
                    // delivers its own list to the view.
                    val imageList = RecentImagesFromGallery.getInstance()
                        .getImageList(context)
                    withContext(Dispatchers.Main) {
                        pView.showRecentImages(imageList)
                    }
                }
            }
        }

        /**
         * Sends exactly one file: the image path becomes a single-element list under file_uris,
         * uploaded with the PUBLIC upload type.
         */
        fun uploadProfileImage(
            pImageUrl: String,
            isCustomer: Boolean,
            displayName: String?,
            firstName: String?,
            lastName: String?,
            contactType: EntityJDO.ContactType?,
            activity: EditProfileActivity?
        ) {
            val filePaths = ArrayList<String>()
            filePaths.add(pImageUrl)
            val intent =
                Intent(activity, FileUploaderService::class.java)
            intent.putExtra(
                "file_upload_type",
                FileUploader.UploadType.PUBLIC
            )
            intent.putStringArrayListExtra("file_uris", filePaths)
            // First and last name with a space between; a missing part is left empty.
            intent.putExtra("sender_name", (firstName ?: "") + " " + (lastName ?: ""))
            intent.putExtra("is_customer", isCustomer)
            intent.putExtra("customer_id", displayName)
            // contactType and activity must be non-null; the !! assertions throw a
            // NullPointerException before the service starts. The type value is upper-cased with
            // the default locale.
            intent.putExtra("profile_type", contactType!!.value.uppercase(Locale.getDefault()))
            activity!!.startService(intent)
        }
    }

    fun fetchRecentImages(context: Context?, view: WorkingHourView?)

    fun updateProfileData(
        docUrlMap: HashMap<String?, JSONObject?>?,
        pEntityJDO: EntityJDO?
    )

    /**
     * Unlike the helper, this takes a non-null contact type and no image path.
     */
    fun uploadProfileImage(
        isCustomer: Boolean,
        displayName: String?,
        parseBoolean: Boolean,
        firstName: String?,
        lastName: String?,
        name: String?,
        pJdo: EntityJDO.ContactType,
        activity: EditProfileActivity?
    )
}
