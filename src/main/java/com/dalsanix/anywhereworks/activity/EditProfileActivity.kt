/*
 * Edits the signed-in user's profile in place. Names and designation are rows that switch between
 * a text and an input. Phone numbers are rows added under mProfilePhoneNumberParent, and a picked
 * photo is uploaded first, with its link kept in mPhotoId. refreshSaveButton enables Save through
 * hasChanges, which compares the rows' shown text, mPhotoId and the phone list with what the
 * screen opened with; back navigation asks before discarding changes. Save asks to confirm, sends
 * the values with updateMember on the IO dispatcher, then updates the entity, the preferences, the
 * result and a local broadcast.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.AwApiClient
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import app.ui.listeners.ActivityActionClickListener
import app.ui.listeners.BackNavigationClickListener
import app.ui.listeners.ProfileCheckedListener
import app.ui.listeners.ProfileFieldClickListener
import app.ui.listeners.ProfileFieldSaveListener
import app.ui.listeners.ProfileLayoutClickListener
import app.ui.listeners.ProfileOkListener
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.ContactMethod
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.fragment.WorkingHoursFragment
import com.bumptech.glide.Glide
import com.google.i18n.phonenumbers.PhoneNumberUtil
import contracts.EditProfileContract
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Edits the signed-in user's photo (picked from the gallery and uploaded through
 * FileUploaderService), first name, last name, designation and phone numbers, and shows
 * their working hours (WorkingHoursFragment, which opens their editor). Extras:
 * entity_jdo, contactId, profile_type, current_user_designation, current_user_phone_no, email_list.
 * Saving returns is_profile_updated_successfully and an `entity` bundle holding the updated
 * entity_jdo, keeps the names and photo in the preferences and broadcasts the entity as
 * `contact_profile_update`.
 */
class EditProfileActivity : AppCompatActivity() {
    /**
     * The activity itself, used as the context for toasts, preferences and broadcasts inside the
     * callbacks.
     */
    private lateinit var mContext: Context
    /**
     * The profile being edited; save does nothing without it.
     */
    private var mEntityJDO: EntityJDO? = null
    /**
     * The id sent to updateMember and to the working-hours fragment: the contactId extra,
     * otherwise the entity's id.
     */
    private var mContactId: String? = null
    private lateinit var mSaveTV: TextView
    private lateinit var mFirstNameRow: RelativeLayout
    private lateinit var mLastNameRow: RelativeLayout
    private lateinit var mDesignationRow: RelativeLayout
    private lateinit var mCountryCodeTV: TextView
    private lateinit var mCountryCodeRV: RecyclerView
    private lateinit var mPhoneSection: View
    lateinit var mProfilePhoneNumberParent: LinearLayout
    private lateinit var mPhotoIV: ImageView
    /** The link of the photo uploaded here, saved with the profile. */
    private var mPhotoId: String? = null
    /**
     * The listener waiting on an upload; it is unregistered when the upload reports back or the
     * screen is destroyed.
     */
    private var mUploadReceiver: BroadcastReceiver? = null

    /** "+1", "+44", ... as offered in the country code list. */
    var countryCallingCodes: List<String> = ArrayList()
    /**
     * Used to put numbers without a "+" into international form and to pick the hint's region; it
     * starts at "+1".
     */
    var selectedCountryCode: String = "+1"
    /** Example number of the selected code's region, shown as the phone hint. */
    var phoneNumberFormat: String = ""
    /** The numbers the user started with. */
    var phoneNumberList: ArrayList<String> = ArrayList()
    /** The numbers as currently typed. */
    var phoneNumbers: ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_edit)
        mContext = this
        mEntityJDO = intent.extras?.getParcelable("entity_jdo")
        mContactId = intent.getStringExtra("contactId") ?: mEntityJDO?.id
        phoneNumberList = intent.getStringArrayListExtra("current_user_phone_no") ?: ArrayList()
        // With no numbers passed directly, contact methods of type phone that have a value are
        // used; the type is compared case-insensitively, so "Phone" also counts.
        if (phoneNumberList.isEmpty()) {
            val methods: ArrayList<ContactMethod>? = intent.getParcelableArrayListExtra("email_list")
            methods?.filter { "phone".equals(it.type, true) && !it.value.isNullOrEmpty() }
                ?.forEach { phoneNumberList.add(it.value) }
        }

        findViewById<View>(R.id.edit_profile_back)!!.setOnClickListener(BackNavigationClickListener(this, 6))
        mSaveTV = findViewById<TextView>(R.id.edit_profile_save)!!
        mSaveTV.setOnClickListener(ActivityActionClickListener(this, 6))
        mPhotoIV = findViewById<ImageView>(R.id.edit_profile_photo)!!
        // The current photo is loaded only when there is a link.
        if (!mEntityJDO?.photoID.isNullOrEmpty()) Glide.with(this).load(mEntityJDO?.photoID).into(mPhotoIV)
        mPhotoIV.setOnClickListener {
            // The picked image comes back in onActivityResult under PICK_PHOTO_REQUEST.
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO_REQUEST)
        }

        mFirstNameRow = setUpField(R.id.edit_profile_first_name, "First name", mEntityJDO?.firstName)
        mLastNameRow = setUpField(R.id.edit_profile_last_name, "Last name", mEntityJDO?.lastName)
        // The designation starts from the extra and falls back to customerTitle; hasChanges
        // compares against the same choice.
        mDesignationRow = setUpField(
            R.id.edit_profile_designation, "Designation",
            intent.getStringExtra("current_user_designation") ?: mEntityJDO?.customerTitle
        )

        mPhoneSection = findViewById<View>(R.id.edit_profile_phone_section)!!
        val phoneSwitch = findViewById<CompoundButton>(R.id.edit_profile_phone_switch)!!
        // The phone section starts shown; onToggleChanged hides or shows it.
        phoneSwitch.isChecked = true
        phoneSwitch.setOnCheckedChangeListener(ProfileCheckedListener(this))

        // The library's calling codes are sorted as numbers and then prefixed, so 7 and 44 give
        // "+7" before "+44".
        countryCallingCodes = PhoneNumberUtil.getInstance().supportedCallingCodes.sorted().map { "+$it" }
        mCountryCodeTV = findViewById<TextView>(R.id.edit_profile_country_code)!!
        mCountryCodeRV = findViewById<RecyclerView>(R.id.edit_profile_country_list)!!
        mCountryCodeRV.layoutManager = LinearLayoutManager(this)
        mCountryCodeRV.adapter = CodeAdapter(countryCallingCodes)
        // Taps on a code are handled by this touch listener; CodeAdapter only draws the codes.
        mCountryCodeRV.addOnItemTouchListener(PhoneNumberAdapter(this, mCountryCodeRV, PhoneItemClickListener(this)))
        // The code list appears on tap; dismissCountryCodeList hides it again.
        mCountryCodeTV.setOnClickListener { mCountryCodeRV.visibility = View.VISIBLE }
        showSelectedCountryCode()
        updatePhoneNumberHint()

        mProfilePhoneNumberParent = findViewById<LinearLayout>(R.id.edit_profile_phone_parent)!!
        for (number in phoneNumberList) addPhoneRow(number)
        // With no numbers, one empty row is offered.
        if (phoneNumberList.isEmpty()) addPhoneRow("")
        findViewById<View>(R.id.edit_profile_add_phone)!!.setOnClickListener { addPhoneRow("") }
        // A snapshot of the trimmed, non-empty numbers as first shown, without country codes.
        phoneNumbers = collectPhoneNumbers(false)
        refreshSaveButton()
        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment.
        if (savedInstanceState == null) {
            val hours = WorkingHoursFragment()
            // The fragment gets the profile's id and the fixed user type "staff".
            hours.arguments = Bundle().apply { putString("user_id", mContactId); putString("user_type", "staff") }
            supportFragmentManager.beginTransaction().replace(R.id.edit_profile_working_hours, hours).commit()
        }
    }

    private fun setUpField(id: Int, label: String, value: String?): RelativeLayout {
        val row = findViewById<RelativeLayout>(id)!!
        row.findViewById<TextView>(R.id.profile_field_label)!!.text = label
        // The row's views go into Ref.ObjectRef holders shared by the edit and done listeners,
        // which read them back through element.
        val text = Ref.ObjectRef<TextView>()
        text.element = row.findViewById(R.id.profile_field_text)
        text.element.text = value ?: ""
        val edit = Ref.ObjectRef<EditText>()
        edit.element = row.findViewById(R.id.profile_field_edit)
        val editButton = Ref.ObjectRef<View>()
        editButton.element = row.findViewById(R.id.profile_field_edit_btn)
        val saveButton = Ref.ObjectRef<View>()
        saveButton.element = row.findViewById(R.id.profile_field_save_btn)
        editButton.element.setOnClickListener(ProfileFieldClickListener(row, text, edit, editButton, saveButton, this))
        saveButton.element.setOnClickListener(ProfileFieldSaveListener(row, text, edit, editButton, saveButton, this))
        return row
    }

    /**
     * This reads the text view, not the input, so a value being typed counts only after the row's
     * done button copies it over.
     */
    private fun fieldValue(row: RelativeLayout): String =
        row.findViewById<TextView>(R.id.profile_field_text)!!.text.toString().trim()

    private fun addPhoneRow(number: String) {
        // Inflated against the parent for its layout params, but attached only by addView below.
        val row = LayoutInflater.from(this).inflate(R.layout.row_profile_phone, mProfilePhoneNumberParent, false) as RelativeLayout
        val input = row.findViewById<EditText>(R.id.profile_phone_input)!!
        input.setText(number)
        // New rows take the current format as their hint; applyPhoneNumberFormat updates rows that
        // already exist.
        input.hint = phoneNumberFormat
        val clearIcon = Ref.ObjectRef<AppCompatImageView>()
        clearIcon.element = row.findViewById(R.id.ivClear)
        // Clearing empties the input but keeps the row.
        clearIcon.element.setOnClickListener { input.text.clear() }
        input.addTextChangedListener(PhoneTextWatcher(clearIcon, row, this))
        row.setOnClickListener(ProfileLayoutClickListener(this, row))
        mProfilePhoneNumberParent.addView(row)
    }

    /** Position of [row] among [parent]'s children, or -1. */
    fun indexOfPhoneRow(row: View, parent: ViewGroup): Int = parent.indexOfChild(row)

    /** The typed numbers; with [withCode], numbers lacking a "+" get the selected country code. */
    fun collectPhoneNumbers(withCode: Boolean): ArrayList<String> {
        val numbers = ArrayList<String>()
        for (i in 0 until mProfilePhoneNumberParent.childCount) {
            // Children without a phone input are skipped.
            val input = mProfilePhoneNumberParent.getChildAt(i).findViewById<EditText>(R.id.profile_phone_input) ?: continue
            val value = input.text.toString().trim()
            // Blank rows are dropped, so rows "" and " 555 " give ["555"].
            if (value.isEmpty()) continue
            // A number that already starts with "+" is kept as typed, even when withCode is set.
            numbers.add(if (withCode && !value.startsWith("+")) toInternational(value) else value)
        }
        return numbers
    }

    /** [value] as typed in the selected code's national format, in international form. */
    private fun toInternational(value: String): String {
        val util = PhoneNumberUtil.getInstance()
        // The selected code without its "+" is mapped to a region; a code that is not a number
        // becomes 0, which has no region.
        val region = util.getRegionCodeForCountryCode(selectedCountryCode.removePrefix("+").toIntOrNull() ?: 0)
        return try {
            // With "+1" selected, "(202) 555-0100" becomes "+12025550100".
            util.format(util.parse(value, region), PhoneNumberUtil.PhoneNumberFormat.E164)
        } catch (e: Exception) {
            // When the library cannot parse the number, the selected code is put in front of the
            // text as typed.
            selectedCountryCode + value
        }
    }

    /** Uploads the picked photo; its link is kept for the save once the upload completes. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Other requests, cancelled picks and results without a URI are ignored.
        if (requestCode != PICK_PHOTO_REQUEST || resultCode != Activity.RESULT_OK || uri == null) return
        // The picked image is previewed at once, before the upload finishes.
        Glide.with(this).load(uri).into(mPhotoIV)
        val dialog = DialogHelper.showMessageDialog(this, "Uploading...")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                onPhotoUploaded(dialog, intent)
            }
        }
        mUploadReceiver = receiver
        // A completed upload and a cancelled one both reach onPhotoUploaded, which dismisses the
        // dialog.
        val filter = IntentFilter("action_aw_file_upload_completed")
        filter.addAction("action_upload_cancelled")
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        // The profile_type extra's enum name is mapped to a ContactType, falling back to the
        // entity's userType.
        val type = intent.getSerializableExtra("profile_type") as? Enum<*>
        EditProfileContract.EditProfileHelper.uploadProfileImage(
            uri.toString(), false, null, fieldValue(mFirstNameRow), fieldValue(mLastNameRow),
            EntityJDO.ContactType.fromValue(type?.name) ?: mEntityJDO?.userType, this
        )
    }

    private fun onPhotoUploaded(dialog: Dialog, intent: Intent) {
        // One-shot: the receiver is removed on the first broadcast it gets.
        mUploadReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        mUploadReceiver = null
        dialog.dismiss()
        // A missing file list counts as empty and shows the failure toast.
        val files = JSONArray(intent.getStringExtra("cwa_uploaded_file_list") ?: "[]")
        if (files.length() == 0) {
            DialogHelper.showToast(mContext, "Could not upload photo")
            return
        }
        // Only the first uploaded file's link is kept.
        mPhotoId = files.getJSONObject(0).getString("fileLink")
        refreshSaveButton()
    }

    override fun onDestroy() {
        // Removes a receiver that is still waiting on an upload.
        mUploadReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        super.onDestroy()
    }

    /**
     * Any difference counts: a new photo, a name or designation that differs from the opening
     * values, or a phone list that differs in content or order.
     */
    private fun hasChanges(): Boolean =
        mPhotoId != null ||
        fieldValue(mFirstNameRow) != (mEntityJDO?.firstName ?: "") ||
            fieldValue(mLastNameRow) != (mEntityJDO?.lastName ?: "") ||
            fieldValue(mDesignationRow) != (intent.getStringExtra("current_user_designation") ?: mEntityJDO?.customerTitle ?: "") ||
            phoneNumbers != phoneNumberList

    /** Save is enabled once something differs from what the screen opened with. */
    fun refreshSaveButton() {
        // Save also needs a non-empty first name, whatever else changed.
        val enabled = hasChanges() && fieldValue(mFirstNameRow).isNotEmpty()
        mSaveTV.isEnabled = enabled
        // A disabled Save is dimmed to 40% opacity.
        mSaveTV.alpha = if (enabled) 1f else 0.4f
    }

    fun dismissCountryCodeList() {
        mCountryCodeRV.visibility = View.GONE
    }

    fun showSelectedCountryCode() {
        mCountryCodeTV.text = selectedCountryCode
    }

    /** Takes the selected code's example number as the new format. */
    fun updatePhoneNumberHint() {
        val util = PhoneNumberUtil.getInstance()
        // "+1" maps to region "US", whose example number in national format becomes the hint.
        val region = util.getRegionCodeForCountryCode(selectedCountryCode.removePrefix("+").toIntOrNull() ?: 0)
        val example = util.getExampleNumber(region)
        // A region without an example number gives an empty hint.
        phoneNumberFormat = if (example != null) util.format(example, PhoneNumberUtil.PhoneNumberFormat.NATIONAL) else ""
    }

    /** Clears the numbers that were typed in a different code's format. */
    fun resetPhoneNumberFields() {
        for (i in 0 until mProfilePhoneNumberParent.childCount) {
            // Each row's input is emptied; the rows themselves stay.
            mProfilePhoneNumberParent.getChildAt(i).findViewById<EditText>(R.id.profile_phone_input)?.text?.clear()
        }
    }

    fun applyPhoneNumberFormat(format: String) {
        for (i in 0 until mProfilePhoneNumberParent.childCount) {
            mProfilePhoneNumberParent.getChildAt(i).findViewById<EditText>(R.id.profile_phone_input)?.hint = format
        }
    }

    override fun onBackPressed() {
        // With changes pending, leaving needs a confirmation; Discard goes through
        // onDialogConfirmed.
        if (hasChanges()) {
            AlertDialog.Builder(this)
                .setMessage("Discard your changes?")
                .setPositiveButton("Discard") { _, _ -> onDialogConfirmed(this) }
                .setNegativeButton("Keep editing", null)
                .show()
        } else {
            super.onBackPressed()
        }
    }

    private fun save() {
        val entity = mEntityJDO ?: return
        val firstName = fieldValue(mFirstNameRow)
        val lastName = fieldValue(mLastNameRow)
        val title = fieldValue(mDesignationRow)
        // Numbers are sent in international form, with the selected code used for those without a
        // "+".
        val numbers = collectPhoneNumbers(true)
        // putOpt leaves photoID out when no photo was uploaded here.
        val payload = JSONObject()
            .put("firstName", firstName)
            .put("lastName", lastName)
            .put("title", title)
            .put("phoneNumbers", JSONArray(numbers))
            .putOpt("photoID", mPhotoId)
            .toString()
        val dialog = DialogHelper.showMessageDialog(this, "Saving...")
        val token = PreferenceHelper(this).getPreferences().getString("fullAuth_accessToken", "")
        // The request runs on its own IO scope, not on the activity's lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            val ok = try {
                val response = AwApiClient.updateMember(payload, mContactId ?: entity.id, token, false)
                response != null && response.responseStatusCode == 200
            } catch (e: Exception) {
                SentryLogger.captureException(e)
                false
            }
            withContext(Dispatchers.Main) {
                dialog.dismiss()
                if (!ok) {
                    DialogHelper.showToast(mContext, "Could not update profile")
                    // On failure the screen stays open with the edits.
                    return@withContext
                }
                entity.firstName = firstName
                entity.lastName = lastName
                entity.customerTitle = title
                // "Ann" with an empty last name gives "Ann" after the trim.
                entity.name = "$firstName $lastName".trim()
                // The photo link changes only when a new photo was uploaded.
                entity.photoID = mPhotoId ?: entity.photoID
                val edit = PreferenceHelper(mContext).getPreferences().edit().putString("first_name", firstName)
                    .putString("last_name", lastName).putString("user_title", title)
                // photo_id is written only after a new upload.
                if (mPhotoId != null) edit.putString("photo_id", mPhotoId)
                edit.apply()
                val result = Intent()
                    .putExtra("is_profile_updated_successfully", true)
                    .putExtra("entity", Bundle().apply { putParcelable("entity_jdo", entity) })
                // Listeners receive the same entity bundle the caller gets in the result.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                    Intent("contact_profile_update").putExtra("entity", result.getBundleExtra("entity"))
                )
                setResult(Activity.RESULT_OK, result)
                finish()
            }
        }
    }

    /**
     * Draws each calling code in a plain row; simple_list_item_1's root is a TextView, which
     * onBindViewHolder casts to.
     */
    private class CodeAdapter(val codes: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = codes[position]
        }

        override fun getItemCount(): Int = codes.size
    }

    companion object {
        private const val PICK_PHOTO_REQUEST = 1010

        /** A field's edit button: shows its input in place of its text. */
        @JvmStatic
        fun onProfileFieldClick(
            layout: RelativeLayout, textHolder: Ref.ObjectRef<*>, editTextHolder: Ref.ObjectRef<*>,
            editButtonHolder: Ref.ObjectRef<*>, saveButtonHolder: Ref.ObjectRef<*>, activity: EditProfileActivity
        ) {
            val text = textHolder.element as TextView
            val edit = editTextHolder.element as EditText
            text.visibility = View.GONE
            (editButtonHolder.element as View).visibility = View.GONE
            // The input starts from the shown value, with the cursor at its end.
            edit.setText(text.text)
            edit.visibility = View.VISIBLE
            (saveButtonHolder.element as View).visibility = View.VISIBLE
            edit.requestFocus()
            edit.setSelection(edit.text.length)
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Opens the keyboard for the now focused input.
            imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
        }

        /** A field's done button: takes the typed value back into its text. */
        @JvmStatic
        fun onProfileFieldSave(
            layout: RelativeLayout, textHolder: Ref.ObjectRef<*>, editTextHolder: Ref.ObjectRef<*>,
            editButtonHolder: Ref.ObjectRef<*>, saveButtonHolder: Ref.ObjectRef<*>, activity: EditProfileActivity
        ) {
            val text = textHolder.element as TextView
            val edit = editTextHolder.element as EditText
            // The trimmed input becomes the shown value that fieldValue and hasChanges read.
            text.text = edit.text.toString().trim()
            edit.visibility = View.GONE
            (saveButtonHolder.element as View).visibility = View.GONE
            text.visibility = View.VISIBLE
            (editButtonHolder.element as View).visibility = View.VISIBLE
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(edit.windowToken, 0)
            // The field may now differ from its opening value, so Save is checked again.
            activity.refreshSaveButton()
        }

        /** A tap anywhere on a phone row focuses its input. */
        @JvmStatic
        fun onLayoutClicked(activity: EditProfileActivity, layout: RelativeLayout) {
            layout.findViewById<EditText>(R.id.profile_phone_input)?.requestFocus()
        }

        /** The phone switch shows or hides the phone numbers section. */
        @JvmStatic
        fun onToggleChanged(activity: EditProfileActivity, checked: Boolean) {
            // Hiding the section keeps the numbers; save still collects every row.
            activity.mPhoneSection.visibility = if (checked) View.VISIBLE else View.GONE
        }

        /** The save confirmation's OK. */
        @JvmStatic
        fun onConfirmClicked(activity: EditProfileActivity) {
            activity.save()
        }

        /** The discard-changes dialog's confirm: leaves without saving. */
        @JvmStatic
        fun onDialogConfirmed(activity: EditProfileActivity) {
            // Leaving through discard reports RESULT_CANCELED.
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }

        @JvmStatic
        fun onBackNavigationClick(activity: EditProfileActivity) {
            // This and onNavigationClick both go through onBackPressed, so the discard prompt
            // applies to both.
            activity.onBackPressed()
        }

        @JvmStatic
        fun onNavigationClick(activity: EditProfileActivity) {
            activity.onBackPressed()
        }

        /** Save: asks once before sending the changes. */
        @JvmStatic
        fun onActionClick(activity: EditProfileActivity) {
            // Taps on a disabled Save are ignored.
            if (!activity.mSaveTV.isEnabled) return
            AlertDialog.Builder(activity)
                .setMessage("Save the changes to your profile?")
                .setPositiveButton("Save") { dialog, which -> ProfileOkListener(activity).onClick(dialog, which) }
                .setNegativeButton("Cancel", null)
                .show()
        }
    }
}
