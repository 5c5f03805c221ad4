package com.dalsanix.anywhereworks.activity

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.ui.binding.ActivityNoteToReceptionistBinding
import app.ui.listeners.ActivityActionClickListener
import app.ui.listeners.BackNavigationClickListener
import app.ui.listeners.NavigationClickDispatcher
import app.ui.listeners.NoteDateSetListener
import app.ui.listeners.NoteTimeChangedListener
import app.viewmodel.NoteToReceptionistViewModel
import com.dalsanix.anywhereworks.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The note the receptionist sees for the user's business line, with the time it expires: shows
 * the current note, adds or updates one, and deletes it. The business line is the pref
 * `asset_account_id`; times are in the device's time zone.
 */
class NoteToReceptionistActivity : AppCompatActivity() {
    lateinit var mContext: Context
    lateinit var mPreference: SharedPreferences
    lateinit var mViewModel: NoteToReceptionistViewModel
    lateinit var mActivityBinding: ActivityNoteToReceptionistBinding
    lateinit var mSaveButton: View
    private lateinit var mCancelButton: View
    private lateinit var mActionsLayout: View

    /** The picked expiry; also the loaded note's expiry. */
    val mCalendarCurrentDate: Calendar = Calendar.getInstance()
    val expiryDateFormat = SimpleDateFormat("MMM dd, yyyy 'at' hh:mm a", Locale.getDefault())
    @JvmField
    val dateFormat = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
    val timeFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())

    /** True while a note exists on the server. */
    var noteVisible = false
    /** True when saving replaces the existing note rather than adding one. */
    var mAdd = false
    /** The business line id the note's address ends with. */
    var mAddOrUpdateLink = ""
    var endTimeMillis = 0L
    var endMonth = 0
    var endDay = 0
    var mExpiryTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receptionist_note)
        mContext = this
        mPreference = PreferenceHelper(this).getPreferences()
        mViewModel = ViewModelProvider(this).get(NoteToReceptionistViewModel::class.java)
        mAddOrUpdateLink = mPreference.getString("asset_account_id", "") ?: ""
        val container = findViewById<FrameLayout>(R.id.receptionist_note_container)!!
        mActivityBinding = DataBindingUtil.inflate(layoutInflater, R.layout.activity_note_to_receptionist, container, true)

        findViewById<View>(R.id.receptionist_note_back)!!.setOnClickListener(NavigationClickDispatcher(this, 15))
        mCancelButton = findViewById<View>(R.id.receptionist_note_cancel)!!
        mCancelButton.setOnClickListener(BackNavigationClickListener(this, 8))
        mSaveButton = findViewById<View>(R.id.receptionist_note_save)!!
        mSaveButton.setOnClickListener(ActivityClickHandler(this, 8))
        findViewById<View>(R.id.receptionist_note_pick_expiry)!!.setOnClickListener { pickExpiryDate() }
        mActionsLayout = findViewById<View>(R.id.receptionist_note_actions)!!
        findViewById<View>(R.id.receptionist_note_edit)!!.setOnClickListener(ViewClickDispatcher(this, 13))
        findViewById<View>(R.id.receptionist_note_delete)!!.setOnClickListener(ActivityActionClickListener(this, 7))

        resetNoteInfo()
        refreshNoteFetch()
    }

    /** Expiry format used in the "Expires on" line. */
    fun getDateFormat(): SimpleDateFormat = expiryDateFormat

    /** Back to a blank note expiring at the end of today. */
    fun resetNoteInfo() {
        mCalendarCurrentDate.timeInMillis = System.currentTimeMillis()
        mCalendarCurrentDate.set(Calendar.HOUR_OF_DAY, 23)
        mCalendarCurrentDate.set(Calendar.MINUTE, 59)
        mAdd = false
        showExpiry()
        mSaveButton.visibility = View.VISIBLE
        mCancelButton.visibility = View.GONE
        mActionsLayout.visibility = View.GONE
    }

    /** Loads the current note from the server. */
    fun refreshNoteFetch() {
        lifecycleScope.launch {
            FetchAssetAccountCoroutine(this@NoteToReceptionistActivity, mAddOrUpdateLink, TimeZone.getDefault().id).invokeSuspend()
            onNoteShown()
        }
    }

    private fun onNoteShown() {
        if (noteVisible) {
            mSaveButton.visibility = View.GONE
            mCancelButton.visibility = View.GONE
            mActionsLayout.visibility = View.VISIBLE
        }
    }

    private fun showExpiry() {
        mActivityBinding.noteStatusText.text = "Expires " + dateFormat.format(mCalendarCurrentDate.timeInMillis) +
            " at " + timeFormat.format(mCalendarCurrentDate.timeInMillis).replace("am", "AM").replace("pm", "PM")
    }

    private fun pickExpiryDate() {
        val dialog = DatePickerDialog(
            this, NoteDateSetListener(this),
            mCalendarCurrentDate.get(Calendar.YEAR), mCalendarCurrentDate.get(Calendar.MONTH),
            mCalendarCurrentDate.get(Calendar.DAY_OF_MONTH)
        )
        dialog.datePicker.minDate = System.currentTimeMillis() - 1000
        dialog.show()
    }

    private fun pickExpiryTime() {
        val picker = TimePicker(this)
        picker.hour = mCalendarCurrentDate.get(Calendar.HOUR_OF_DAY)
        picker.minute = mCalendarCurrentDate.get(Calendar.MINUTE)
        picker.setOnTimeChangedListener(NoteTimeChangedListener(this))
        AlertDialog.Builder(this).setView(picker).setPositiveButton("Done", null).show()
    }

    private fun save() {
        val note = mActivityBinding.noteInput.text.toString().trim()
        if (note.isEmpty()) {
            DialogHelper.showToast(this, "Write a note first")
            return
        }
        val expiry = mCalendarCurrentDate.timeInMillis
        if (expiry <= System.currentTimeMillis()) {
            DialogHelper.showToast(this, "Pick an expiry in the future")
            return
        }
        val body = Ref.ObjectRef<JSONObject>()
        body.element = JSONObject()
            .put("instruction", note)
            .put("startTime", System.currentTimeMillis())
            .put("endTime", expiry)
            .put("timeZone", TimeZone.getDefault().id)
            .put("login", mPreference.getString("user_login", ""))
        lifecycleScope.launch {
            addOrUpdateNote(this@NoteToReceptionistActivity, note, expiry, body)
            if (mExpiryTime == expiry) {
                noteVisible = true
                onNoteShown()
            }
        }
    }

    companion object {
        /** Save. */
        @JvmStatic
        fun addNote(activity: NoteToReceptionistActivity) = activity.save()

        /** Delete, after a confirmation. */
        @JvmStatic
        fun onActionClick(activity: NoteToReceptionistActivity) {
            AlertDialog.Builder(activity)
                .setMessage("Delete this note?")
                .setPositiveButton("Delete") { _, _ ->
                    activity.lifecycleScope.launch {
                        DeleteNoteCoroutine(activity, activity.mAddOrUpdateLink).invokeSuspend()
                    }
                }
                .setNegativeButton("Cancel", null)
                .show()
        }

        /** Edit: the current note goes back into the input to be updated. */
        @JvmStatic
        fun `onActionClick$lambda$18`(activity: NoteToReceptionistActivity) {
            val binding = activity.mActivityBinding
            binding.noteInput.setText(binding.noteText.text)
            binding.noteContentLayout.visibility = View.GONE
            binding.noteEmptyLayout.visibility = View.VISIBLE
            activity.mAdd = true
            activity.showExpiry()
            activity.mActionsLayout.visibility = View.GONE
            activity.mSaveButton.visibility = View.VISIBLE
            activity.mCancelButton.visibility = View.VISIBLE
        }

        /** Cancel while editing returns to the note as stored; otherwise leaves. */
        @JvmStatic
        fun onBackNavigationClick(activity: NoteToReceptionistActivity) {
            if (activity.mAdd && activity.noteVisible) {
                val binding = activity.mActivityBinding
                binding.noteEmptyLayout.visibility = View.GONE
                binding.noteContentLayout.visibility = View.VISIBLE
                activity.mCalendarCurrentDate.timeInMillis = activity.endTimeMillis
                activity.mAdd = false
                activity.onNoteShown()
            } else {
                activity.finish()
            }
        }

        /** The expiry date was picked; the time comes next. */
        @JvmStatic
        fun onDateSet(activity: NoteToReceptionistActivity, year: Int, month: Int, dayOfMonth: Int) {
            activity.mCalendarCurrentDate.set(year, month, dayOfMonth)
            activity.endMonth = month
            activity.endDay = dayOfMonth
            activity.showExpiry()
            activity.pickExpiryTime()
        }

        @JvmStatic
        fun onTimeChanged(activity: NoteToReceptionistActivity, hourOfDay: Int, minute: Int) {
            activity.mCalendarCurrentDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
            activity.mCalendarCurrentDate.set(Calendar.MINUTE, minute)
            activity.showExpiry()
        }
    }
}
