/*
 * Lets the user review a company's details and edit its working-hours schedule and 24/7 setting,
 * then sends the result to a presenter. onCreate reads a CompanyJDO from the launching intent,
 * fills read-only fields from it, and copies its working hours into an editable list. A
 * WorkingHoursAdapter edits that list, asking for a time-picker bottom sheet whose Done button
 * hands the chosen time back to the adapter. Dirty flags and the save button's visibility record
 * pending changes. Saving builds a JSON body for EditCompanyPresenter, whose showCompanyDetail
 * callback writes the saved values back into the CompanyJDO and returns it as the activity result.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.customviews.NonScrollListView
import com.dalsanix.anywhereworks.`object`.CompanyJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO
import app.adapter.WorkingHoursAdapter
import app.helpers.CommonHelper
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.presenter.EditCompanyPresenter
import app.helpers.PhoneNumberHelper
import app.ui.binding.EditCompanyDetailsBinding
import binding.WorkingHoursContainerBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import contracts.BaseView
import contracts.CompanyDetailView
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashSet

/**
 * Implements CompanyDetailView so the presenter created in onCreate can call back into this screen
 * for toasts, progress dialogs and the saved company data.
 */
class EditCompanyDetailsActivity : AppCompatActivity(), CompanyDetailView {
    /**
     * Holds whatever dialog setDialog was last given; getDialog2 hands the same reference back.
     */
    private var currentDialog: Dialog? = null

    private lateinit var mTimeZoneBottomSheet: BottomSheetDialog

    private lateinit var mCompanyEmailLayout: RelativeLayout
    private lateinit var mCompanyNumberLayout: RelativeLayout
    private lateinit var mCompanyEmailParent: LinearLayout
    private lateinit var mCompanyNumberParent: LinearLayout
    private lateinit var mDoneTV: LatoTextView

    private lateinit var mEmailETV: LatoEditText
    private lateinit var mNumberETV: LatoEditText
    private lateinit var mAddEmailTV: LatoTextView
    private lateinit var mAddNumberTV: LatoTextView
    private lateinit var mWork24bar7Toggle: androidx.appcompat.widget.SwitchCompat
    private lateinit var mHoursListView: NonScrollListView
    private var mWorkingHoursAdapter: WorkingHoursAdapter? = null

    /**
     * selectedHour and selectedMinute follow every change in the time picker, and the Done button
     * reads them.
     */
    private var selectedHour: Int = 0
    private var selectedMinute: Int = 0
    /**
     * Set each time the adapter asks for the time picker, so Done applies the time to the row that
     * asked; it keeps its value after the sheet closes.
     */
    private var mEditingHourHolder: WorkingHoursAdapter.TimeSetListener? = null

    private lateinit var mTimePicker: TimePicker
    private lateinit var mSetTimeBottomSheet: BottomSheetDialog
    private lateinit var mAdditionalFieldBottomSheet: BottomSheetDialog
    private lateinit var mCompanyJDO: CompanyJDO
    /**
     * roundTheClock is the toggle's current state and originalRoundTheClock is the value loaded
     * from the CompanyJDO; comparing them decides roundTheClockChanged and the save button's
     * visibility.
     */
    private var roundTheClock: Boolean = false
    private var originalRoundTheClock: Boolean = false
    /**
     * These three flags decide whether onBackPressed asks "Do you want to save?" before leaving;
     * showCompanyDetail and the dialog's No button reset all three.
     */
    private var companyNameChanged: Boolean = false
    private var workingHoursChanged: Boolean = false
    private var roundTheClockChanged: Boolean = false
    private var appUtils: CommonHelper? = null

    /**
     * Returns this activity, so every use of mContext is the activity itself.
     */
    private val mContext: EditCompanyDetailsActivity get() = this

    private lateinit var mPresenter: EditCompanyPresenter
    private lateinit var mBackIv: androidx.appcompat.widget.AppCompatImageView
    private val TAG = EditCompanyDetailsActivity::class.java.simpleName
    private var primaryEmail: String? = ""
    private var primaryNumber: String? = ""
    private var companyName: String? = ""
    private var companyAddress: String? = ""
    private var profileUrl: String? = ""
    /**
     * Both counters start at 1 and rise by one for each added row, which receives the current
     * value as its view id; the email and number counters run separately, so an email row and a
     * number row can share an id.
     */
    private var emailFieldIdCounter = 1
    private var numberFieldIdCounter = 1

    private val additionalEmailFieldIds = ArrayList<Int>()
    private val additionalNumberFieldIds = ArrayList<Int>()
    private val additionalEmailValues = ArrayList<String>()

    /**
     * workingHours is the list the adapter edits; originalWorkingHours keeps the entries as loaded
     * so hasWorkingHoursChanged can compare against them.
     */
    private var workingHours: ArrayList<WorkingHourJDO> = ArrayList()
    private var originalWorkingHours: ArrayList<WorkingHourJDO> = ArrayList()
    private val objectMapper: ObjectMapper = ObjectMapper()

    private val invalidEmailMessage = "Please enter a valid email"
    private val invalidNumberMessage = "Please enter a valid number"
    private val duplicateEmailMessage = "This email id is already exist"
    private val duplicateNumberMessage = "This number is already exist"
    private lateinit var activityEditCompanyDetailsBinding: EditCompanyDetailsBinding

    private lateinit var workingHoursContainerBinding: WorkingHoursContainerBinding

    companion object {
        const val DEFAULT_INDEX = 0
        /**
         * Passes the save view to callSaveBtOnclick, which does nothing unless that view is
         * currently visible.
         */
        @JvmStatic fun onSaveAccountClicked(a: EditCompanyDetailsActivity) = a.callSaveBtOnclick(a.activityEditCompanyDetailsBinding.saveAccountTv)

        /** The 24/7 toggle: hides or shows the hours list and the save button. */
        @JvmStatic
        fun onRoundTheClockChanged(activity: EditCompanyDetailsActivity, isChecked: Boolean) = with(activity) {
            if (isChecked) {
                mHoursListView.visibility = View.GONE
                roundTheClock = true
            } else {
                roundTheClock = false
                // Turning 24/7 off with an empty list adds one Monday to Friday row (start 480,
                // end 1020, key "480:1020"), so the list that becomes visible is never empty.
                if (workingHours.size == 0) {
                    val defaultDays = HashSet<String>()
                    defaultDays.add("MO")
                    defaultDays.add("TU")
                    defaultDays.add("WE")
                    defaultDays.add("TH")
                    defaultDays.add("FR")
                    val jdo = WorkingHourJDO(480, 1020, defaultDays)
                    jdo.key = "${jdo.startTime}:${jdo.endTime}"
                    workingHours.add(jdo)
                    refreshHoursList()
                }
                mHoursListView.visibility = View.VISIBLE
            }
            // The save button depends only on the toggle compared with its loaded value: if the
            // company loaded as not 24/7, switching on shows it and switching back off hides it
            // again.
            roundTheClockChanged = originalRoundTheClock != roundTheClock
            activityEditCompanyDetailsBinding.saveAccountTv.visibility =
                if (originalRoundTheClock == roundTheClock) View.GONE else View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityEditCompanyDetailsBinding = EditCompanyDetailsBinding.inflate(layoutInflater)
        setContentView(activityEditCompanyDetailsBinding.root)
        // Binds the included working-hours container so its add-hour button can be reached through
        // its own binding.
        workingHoursContainerBinding = WorkingHoursContainerBinding.bind(activityEditCompanyDetailsBinding.workingHoursContainer.root)

        Log.d(TAG,"the oncreate called ")
        PreferenceHelper(mContext)
        appUtils = CommonHelper(this)

        mPresenter = EditCompanyPresenter(mContext, this)
        // Builds the timezone bottom sheet and looks up its views; the !! calls make a layout
        // missing any of these ids fail at startup.
        mTimeZoneBottomSheet = BottomSheetDialog(mContext, R.style.AppBottomSheetDialogTheme)
        mTimeZoneBottomSheet.setContentView(R.layout.timezone_bottomsheet)
        val tv_tz_heading: LatoTextView = mTimeZoneBottomSheet.findViewById<LatoTextView>(R.id.tv_chat_list_header)!!
        val tv_tz_save: LatoTextView = mTimeZoneBottomSheet.findViewById<LatoTextView>(R.id.tv_tz_save)!!
        val rv_tz_list: RecyclerView = mTimeZoneBottomSheet.findViewById<RecyclerView>(R.id.rv_tz_list)!!
        val tv_tz_cancel: LatoTextView = mTimeZoneBottomSheet.findViewById<LatoTextView>(R.id.tv_tz_cancel)!!

        mSetTimeBottomSheet = BottomSheetDialog(mContext, R.style.AppBottomSheetDialogTheme)
        mSetTimeBottomSheet.setContentView(R.layout.set_time_bottomsheet)
        // The first child of each parent is the primary row from the main layout; rows added later
        // are appended after it.
        mCompanyEmailParent = findViewById(R.id.company_email_parent)!!
        mCompanyNumberParent = findViewById(R.id.company_number_parent)!!
        mCompanyEmailLayout = mCompanyEmailParent.getChildAt(0) as RelativeLayout
        mCompanyNumberLayout = mCompanyNumberParent.getChildAt(0) as RelativeLayout
        mEmailETV = mCompanyEmailLayout.findViewById(R.id.email_tv)!!
        mNumberETV = mCompanyNumberLayout.findViewById(R.id.company_number_tv)!!

        mAdditionalFieldBottomSheet = BottomSheetDialog(mContext, R.style.AppBottomSheetDialogTheme_SmallDim)
        mAdditionalFieldBottomSheet.setContentView(R.layout.additional_fields_layout)
        mAddEmailTV = mAdditionalFieldBottomSheet.findViewById<View>(R.id.add_email) as LatoTextView
        mAddNumberTV = mAdditionalFieldBottomSheet.findViewById<View>(R.id.add_number) as LatoTextView

        val companyNameText: LatoTextView = findViewById(R.id.company_name_text)!!
        val companyAddressText: LatoTextView = findViewById(R.id.company_address_text)!!
        mHoursListView = findViewById(R.id.my_working_list_view)!!
        mWork24bar7Toggle = findViewById(R.id.work_24_bar_7_toggle)!!
        mBackIv  = findViewById(R.id.cd_back_iv)!!
        mAdditionalFieldBottomSheet.setCanceledOnTouchOutside(true)
        val llTimezoneSection  = findViewById<LinearLayout>(R.id.ll_timezone_section)!!

        // The timezone section stays hidden on this screen, and the timezone sent on save always
        // comes from the CompanyJDO.
        llTimezoneSection.visibility = View.GONE
        mTimePicker = mSetTimeBottomSheet.findViewById<TimePicker>(R.id.set_time_picker)!!
        mDoneTV = mSetTimeBottomSheet.findViewById<LatoTextView>(R.id.done_button)!!
        val intent = intent
        val bundleObject = intent.getBundleExtra("company_jdo")
        // The intent must carry the "company_jdo" bundle with a "company_jdo_parcel" entry,
        // because casting a missing value to the non-null CompanyJDO type throws.
        mCompanyJDO = bundleObject?.getSerializable("company_jdo_parcel") as CompanyJDO

        activityEditCompanyDetailsBinding.companyDetailContainer.visibility = View.VISIBLE
        companyName = mCompanyJDO.mCompanyName
        companyAddress = mCompanyJDO.mAddress
        // Only the first email and the first phone number become the primary values; an empty list
        // leaves them as "".
        if (mCompanyJDO.mEmailList.size > 0) {
            primaryEmail = mCompanyJDO.mEmailList[DEFAULT_INDEX]
        }
        if (mCompanyJDO.mPhoneNumberList.size > 0) {
            primaryNumber = mCompanyJDO.mPhoneNumberList[DEFAULT_INDEX]
        }
        profileUrl = mCompanyJDO.mProfileUrl

        // A null or empty name hides both the name label and its text view instead of showing a
        // blank row.
        if (companyName != null && companyName != "") {
            activityEditCompanyDetailsBinding.companyNameEdit.setText(companyName)
            activityEditCompanyDetailsBinding.companyNameText.setText(companyName)
        } else {
            activityEditCompanyDetailsBinding.companyNameLabel.visibility = View.GONE
            activityEditCompanyDetailsBinding.companyNameText.visibility  = View.GONE
        }
        if (companyAddress != null && companyAddress != "") {
            activityEditCompanyDetailsBinding.companyAddressEdit.setText(companyAddress)
        } else {
            activityEditCompanyDetailsBinding.companyAddressLabel.visibility = View.GONE
        }
        if (profileUrl != null && profileUrl != "") {
            activityEditCompanyDetailsBinding.profileUrlEdit.setText(profileUrl)
        } else {
            activityEditCompanyDetailsBinding.profileUrlLabel.visibility = View.GONE
        }
        // The primary email and number are shown disabled, so only rows added through the
        // additional-fields sheet can be edited.
        if (primaryEmail != null && primaryEmail != "") {
            mEmailETV.setText(primaryEmail)
            mEmailETV.isEnabled = false
        } else {
            activityEditCompanyDetailsBinding.emailRow.visibility = View.GONE
        }
        if (primaryNumber != null && primaryNumber != "") {
            mNumberETV.setText(primaryNumber)
            mNumberETV.isEnabled = false
        } else {
            activityEditCompanyDetailsBinding.numberRow.visibility = View.GONE
        }

        roundTheClock = mCompanyJDO.mIs24Bar7Enabled
        originalRoundTheClock = mCompanyJDO.mIs24Bar7Enabled
        mWork24bar7Toggle.isChecked = roundTheClock

        // The cast requires the JDO's working-hour list to be an ArrayList; the originals are the
        // JDO's own objects, not copies.
        originalWorkingHours.addAll(mCompanyJDO.mWorkingHourList as ArrayList<WorkingHourJDO>)
        // Each editable entry gets its own HashSet of days, so changing days in workingHours
        // leaves the originals alone; hasWorkingHoursChanged depends on that to see any
        // difference.
        for (jdo1 in originalWorkingHours) {
            val jdo2 = WorkingHourJDO(jdo1.startTime, jdo1.endTime, HashSet<String>(jdo1.days))
            jdo2.key = jdo1.key
            workingHours.add(jdo2)
        }
        // If no working hours exist, fill in a default Mon-Fri schedule
        if (workingHours.size == 0 && !roundTheClock) {
            val defaultDays = HashSet<String>()
            defaultDays.add("MO")
            defaultDays.add("TU")
            defaultDays.add("WE")
            defaultDays.add("TH")
            defaultDays.add("FR")
            val jdo = WorkingHourJDO(480, 1020, defaultDays)
            jdo.key = "${jdo.startTime}:${jdo.endTime}"
            workingHours.add(jdo)
        }
        // The first call creates the adapter over workingHours; later calls only notify it.
        refreshHoursList()

        mBackIv.setOnClickListener { onBackPressed() }
        activityEditCompanyDetailsBinding.companyNameEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            // Becomes true whenever the text differs from the loaded name, and false again if the
            // user types the original name back.
            override fun afterTextChanged(editable: Editable?) {
                companyNameChanged = companyName != editable.toString()
            }
        })
        activityEditCompanyDetailsBinding.companyAddressEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                companyAddress == editable.toString()
            }
        })
        activityEditCompanyDetailsBinding.profileUrlEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                profileUrl== editable.toString()
            }
        })
        activityEditCompanyDetailsBinding.additionalFieldsButton.setOnClickListener {
            toggleAdditionalSheet(true)
        }
        // Adding an email closes the sheet and appends an empty row only when validateEntries
        // passes, that is, when at least one existing row is filled in and no row is invalid or
        // repeated.
        mAddEmailTV.setOnClickListener {
            toggleAdditionalSheet(false)
            if (validateEntries(true)) {
                val row = inflateEntryRow(true)
                row.id = emailFieldIdCounter
                emailFieldIdCounter++
                mCompanyEmailParent.addView(row)
            }
        }
        // Works the same way for phone numbers, using the number parent and numberFieldIdCounter.
        mAddNumberTV.setOnClickListener {
            toggleAdditionalSheet(false)
            if (validateEntries(false)) {
                val row = inflateEntryRow(false)
                row.id = numberFieldIdCounter
                numberFieldIdCounter++
                mCompanyNumberParent.addView(row)
            }
        }
        mTimePicker.setOnTimeChangedListener { _, hourOfDay, minute ->
            selectedHour = hourOfDay
            selectedMinute = minute
        }
        // Applies the tracked hour and minute to the waiting adapter row and shows the save
        // button; with no row waiting it only closes the sheet.
        mDoneTV.setOnClickListener {
            val holder = mEditingHourHolder
            if (holder != null) {
                holder.onTimeSelected(selectedHour, selectedMinute)
                activityEditCompanyDetailsBinding.saveAccountTv.visibility = View.VISIBLE
            }
            mSetTimeBottomSheet.dismiss()
        }

        // In normal mode a new default row (start 480, end 1020) is added only when no row is left
        // without days and fewer than 7 rows exist; in 24/7 mode the click instead switches the
        // toggle off.
        workingHoursContainerBinding.addHourTv.setOnClickListener {
            if (!roundTheClock) {
                // A new row is only added when no existing row is left without days
                var hasEmptyRow = false
                for (jdo in workingHours) {
                    if (jdo.days.size == 0) {
                        hasEmptyRow = true
                        break
                    }
                }
                if (!hasEmptyRow) {
                    if (workingHours.size < 7) {
                        val jdo = WorkingHourJDO()
                        jdo.startTime = 480
                        jdo.endTime = 1020
                        jdo.key = "${jdo.startTime}:${jdo.endTime}"
                        workingHours.add(jdo)
                        refreshHoursList()
                    } else {
                        DialogHelper.showToast(mContext, "Can't customize more than 7 working hours")
                    }
                }
            }
            // Recomputed before the toggle change below, whose listener then recomputes it again.
            roundTheClockChanged = roundTheClock != originalRoundTheClock
            if (roundTheClock) {
                // Since roundTheClock is true here, this unchecks the toggle, and its listener
                // seeds a default row if the list is empty and shows the list.
                mWork24bar7Toggle.isChecked = !roundTheClock
            }
        }

        // Attached last so that only user changes, and the add-hour button's change, reach
        // onRoundTheClockChanged.
        mWork24bar7Toggle.setOnCheckedChangeListener { _, isChecked -> onRoundTheClockChanged(this, isChecked) }
    }

    /**
     * Passing true opens the sheet only if it is hidden; any other call, including true while it
     * is already showing, dismisses it.
     */
    private fun toggleAdditionalSheet(shouldOpen: Boolean) {
        if (shouldOpen) {
            if (!mAdditionalFieldBottomSheet.isShowing) {
                mAdditionalFieldBottomSheet.show()
                return
            }
        }
        mAdditionalFieldBottomSheet.dismiss()
    }

    private fun validateEntries(isEmailType: Boolean): Boolean {
        val parent = if (isEmailType) mCompanyEmailParent else mCompanyNumberParent
        var hasValidEntry = false

        for (i in 0 until parent.childCount) {
            val editRow = parent.getChildAt(i) as RelativeLayout

            // Relies on the row layout's child order: index 2 is the input field, index 4 the
            // divider and index 5 the error text.
            val field: LatoEditText = editRow.getChildAt(2) as LatoEditText

            val dividerView = editRow.getChildAt(4)
            val errorMessageTV: LatoTextView
            var errorMessage = ""
            if (isEmailType) {
                errorMessageTV = editRow.getChildAt(5) as LatoTextView
            } else {
                errorMessageTV = editRow.getChildAt(5) as LatoTextView
            }
            val workEmail = field.text.toString()

            // Empty rows are skipped, so they neither fail validation nor count as a valid entry.
            if (workEmail == "") {
                continue
            }

            // Emails go through CommonHelper.isValidEmail and numbers through the first element of
            // PhoneNumberHelper's parse result.
            if (!(if (isEmailType) CommonHelper.isValidEmail(workEmail)
                    else PhoneNumberHelper.getInstance(this).parsePhoneNumber(workEmail).first)) {
                errorMessage = if (isEmailType) invalidEmailMessage else invalidNumberMessage
                dividerView.setBackgroundColor(ContextCompat.getColor(this, R.color.leave_red))
                errorMessageTV.visibility = View.VISIBLE
                if (errorMessage != "") errorMessageTV.text = errorMessage
                return false
            }

            // Compare against the rows above this one
            val fieldParent = if (isEmailType) mCompanyEmailParent else mCompanyNumberParent
            var isDuplicate = false
            // Each row is compared only with the rows above it, so the later of two equal entries
            // is the one flagged.
            for (si in 0 until i) {
                val rowWork = fieldParent.getChildAt(si) as RelativeLayout
                val f = rowWork.getChildAt(2) as LatoEditText
                val existingText = f.text.toString().trim()
                if (existingText != "" && existingText == workEmail) {
                    isDuplicate = true
                    break
                }
            }
            if (isDuplicate) {
                errorMessage = if (isEmailType) duplicateEmailMessage else duplicateNumberMessage
                dividerView.setBackgroundColor(ContextCompat.getColor(this, R.color.leave_red))
                errorMessageTV.visibility = View.VISIBLE
                if (errorMessage != "") errorMessageTV.text = errorMessage
                return false
            }
            hasValidEntry = true
        }
        return hasValidEntry
    }

    /**
     * Inflates without attaching (attachToRoot false); the caller sets the id and adds the row to
     * the matching parent.
     */
    private fun inflateEntryRow(isEmailType: Boolean): RelativeLayout {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return if (isEmailType) {
            inflater.inflate(R.layout.company_additional_email_row, mCompanyEmailLayout, false) as RelativeLayout
        } else {
            inflater.inflate(R.layout.company_additional_number_row, mCompanyNumberParent, false) as RelativeLayout
        }
    }

    /**
     * The adapter holds the workingHours list itself, so edits made through the adapter and the
     * additions in this activity share one list; notifyDataSetChanged is enough only as long as
     * workingHours is not replaced by a new list.
     */
    private fun refreshHoursList() {
        if (mWorkingHoursAdapter == null) {
            mWorkingHoursAdapter = WorkingHoursAdapter(mContext, R.layout.company_working_hour_item_row, workingHours, true)
            mHoursListView.adapter = mWorkingHoursAdapter
            mWorkingHoursAdapter!!.setTimePickerListener(object : WorkingHoursAdapter.TimePickerCallback {
                // Remembers which row asked, loads that row's time into the picker and opens the
                // sheet; the Done button finishes the exchange.
                override fun showTimePicker(listener: WorkingHoursAdapter.TimeSetListener, hour: Int, minute: Int) {
                    mEditingHourHolder = listener
                    mTimePicker.setCurrentHour(hour)
                    mTimePicker.setCurrentMinute(minute)
                    mSetTimeBottomSheet.show()
                    Log.d(TAG, "Hour $hour Minutes $minute")
                }

                // Any edit from the adapter shows the save button, whether or not
                // hasWorkingHoursChanged finds a difference.
                override fun onTimesChanged() {
                    workingHoursChanged = hasWorkingHoursChanged()
                    activityEditCompanyDetailsBinding.saveAccountTv.visibility = View.VISIBLE
                }
            })
        } else {
            mWorkingHoursAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * A different row count means a change. Otherwise each original is found in the edited list
     * through WorkingHourJDO's equals, and its day set must match exactly: an original with {MO,
     * TU} whose copy now has {MO} differs in size and returns true.
     */
    private fun hasWorkingHoursChanged(): Boolean {
        if (originalWorkingHours.size != workingHours.size) {
            return true
        } else {
            for (original in originalWorkingHours) {
                val index = workingHours.indexOf(original)

                if (index == -1) {
                    return true
                }

                val updated = workingHours[index]

                if (original.days.size != updated.days.size) {
                    return true
                }

                for (day in original.days) {
                    if (!updated.days.contains(day)) {
                        return true
                    }
                }
            }
            return false
        }
    }

    override fun showToast(pContext: Context, pToastValue: String) {
        BaseView.BaseViewHelper.showToastMessage(pToastValue, pContext)
    }
    /**
     * Works only while the save button is visible and a network connection is active. If the 24/7
     * state is unchanged, at least one row must have days before anything is sent.
     */
    fun callSaveBtOnclick(pView: View){
        if (activityEditCompanyDetailsBinding.saveAccountTv.visibility == View.VISIBLE) {
            val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                var isWorkingHoursChanged = true
                if (originalRoundTheClock == roundTheClock) {
                    isWorkingHoursChanged = false
                    for (jdo in workingHours) {
                        if (jdo.days.size > 0) {
                            isWorkingHoursChanged = true
                        }
                    }
                }
                if (isWorkingHoursChanged) {
                    // Each day maps to that row's single start/end pair: a row {480, 1020, {MO,
                    // TU}} gives weekDayConfig
                    // {"MO":{"hours":[{"start":480,"end":1020}]},"TU":{...same...}}, and a day
                    // that appears in two rows keeps the later row's entry.
                    val bodyToSave = JSONObject()
                    try {
                        // In 24/7 mode, or with no rows, weekDayConfig is left out and only
                        // timezone, type and roundTheClock are sent.
                        if (!roundTheClock && workingHours.size > 0) {
                            val weekDayConfig = JSONObject()
                            for (jdo in workingHours) {
                                val hoursConfig = JSONArray()
                                val timeEntry = JSONObject()
                                timeEntry.put("start", jdo.startTime)
                                timeEntry.put("end", jdo.endTime)
                                hoursConfig.put(timeEntry)
                                val dayConfig = JSONObject()
                                dayConfig.put("hours", hoursConfig)
                                for (day in jdo.days) {
                                    weekDayConfig.put(day, dayConfig)
                                }
                            }
                            bodyToSave.put("weekDayConfig", weekDayConfig)
                        }
                        bodyToSave.put("timezone", mCompanyJDO.mTimeZone.toString().trim())
                        bodyToSave.put("type", "account")
                        bodyToSave.put("roundTheClock", roundTheClock)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Called even if building the JSON threw, so the presenter then gets whatever
                    // fields were added before the exception.
                    mPresenter.saveCompanyDetails(bodyToSave.toString())
                }
            } else {
                DialogHelper.showToast(mContext, "There is no internet connection")
            }
        }
    }

    /**
     * Always passes false to dismissAndFinish, whatever pIsFeatureSoon is.
     */
    override fun dismissDialogAndFinish(pContext: Context, pIsFeatureSoon: Boolean) {
        BaseView.BaseViewHelper.dismissAndFinish(this, false, pContext)
    }

    override fun setDialog(dialog: Dialog?) {
        currentDialog = dialog
    }

    @Throws(java.lang.NullPointerException::class)
    override fun showConfirmDialog(context: Context) {
        throw NullPointerException()
    }

    override fun createProgressDialog(pContext: Context, pReasonText: String?): Dialog? {
        return BaseView.BaseViewHelper.showProgressDialog(
            this,
            pReasonText,
            pContext
        )
    }

    override fun getDialog2(): Dialog? {
        return currentDialog
    }

    /**
     * Clears the dirty flags first, so the onBackPressed call at the end finishes the screen
     * without asking to save again.
     */
    override fun showCompanyDetail(jdo: CompanyJDO) {
        companyNameChanged = false
        workingHoursChanged = false
        roundTheClockChanged = false

        // Only the working-hour, 24/7, timezone and sorted-hours fields are copied into the local
        // CompanyJDO, which goes back under the same keys the activity was started with.
        mCompanyJDO.mWorkingHourList = jdo!!.mWorkingHourList
        mCompanyJDO.mIs24Bar7Enabled = jdo.mIs24Bar7Enabled
        mCompanyJDO.mTimeZone        = jdo.mTimeZone
        mCompanyJDO.mWorkingHoursSortedList = jdo.mWorkingHoursSortedList
        val sendBundle = Bundle()
        sendBundle.putSerializable("company_jdo_parcel", mCompanyJDO)
        val intent: Intent = Intent()
        intent.putExtra("company_jdo", sendBundle)

        setResult(Activity.RESULT_OK, intent)
        onBackPressed()
    }

    /**
     * Only changes to the name, the working hours or the 24/7 state make this ask before leaving;
     * edits to the address or profile URL leave without a prompt.
     */
    override fun onBackPressed() {
        if (companyNameChanged || workingHoursChanged || roundTheClockChanged) {
            Log.d(TAG, "the alert messge is called")
            // Makes the save button visible so that callSaveBtOnclick, started from Yes or from
            // cancelling the dialog, passes its visibility check.
            activityEditCompanyDetailsBinding.saveAccountTv.visibility = View.VISIBLE
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Alert message").setMessage("Do you want to save?")
            // Cancelling the dialog, for example with back, saves just as Yes does.
            builder.setOnCancelListener {
                callSaveBtOnclick(activityEditCompanyDetailsBinding.saveAccountTv)
            }
            builder.setPositiveButton("Yes") { _, _ ->
                callSaveBtOnclick(activityEditCompanyDetailsBinding.saveAccountTv)
            }
                .setNegativeButton("No") { _, _ ->
                    companyNameChanged = false
                    workingHoursChanged = false
                    roundTheClockChanged = false
                    // With all flags cleared, this second call goes straight to the finishing
                    // branch.
                    onBackPressed()
                }
                .show()
        } else {
            // Hides the keyboard, finishes, sets the left-slide transition and then lets the
            // framework's back handling run.
            CommonHelper.hideKeyboard(mContext)

            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            super.onBackPressed()
        }
    }
}
