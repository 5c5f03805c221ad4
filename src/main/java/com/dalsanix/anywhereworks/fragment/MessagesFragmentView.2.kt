package com.dalsanix.anywhereworks.fragment

import android.app.Dialog
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TimePicker
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.binding.FilterBinding
import com.dalsanix.anywhereworks.NavigationToolbar
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import contracts.MessagesListView
import app.helpers.DialogHelper
import app.helpers.NetworkUtil
import app.presenter.MessageFragmentPresenterImpl
import java.util.Calendar
import java.util.Date

// Status and filter handling of the messages screen: tap and double-tap status
// changes, the duration and date pickers, the filter panel and the click
// handlers that drive them.
class MessagesFragmentView : Fragment(), MessagesListView, View.OnClickListener {

    lateinit var mNavigationToolbar: NavigationToolbar
    private var hasPendingStatus = false
    lateinit var mStatusTitleTV: LatoTextView
    lateinit var mStatusDescriptionTV: LatoTextView
    private lateinit var mStatusOptionsDialog: Dialog
    lateinit var mRippleEffect: AppCompatImageView
    lateinit var mLabelTV: LatoTextView
    lateinit var mSubLabelTV: LatoTextView
    lateinit var mCustomTV: LatoTextView
    private var mPreviousTotal = 0
    lateinit var mTimePicker: TimePicker
    private var mVisibleThreshold = 0
    lateinit var mDateAndTimePicker: SingleDateAndTimePicker
    private var tapCount = 0
    private var accountNumberPosition = 0
    private var isLoading = false
    private var mCurrentPage = 0
    lateinit var mSlideUpAnimation: Animation
    lateinit var mSlideDownAnimation: Animation
    lateinit var mFadeInAnimation: Animation
    lateinit var mStatusLayout: RelativeLayout
    lateinit var mFadeOutAnimation: Animation
    lateinit var mZoomInAnimation: Animation
    lateinit var mTakingCallUserImage: AppCompatImageView
    lateinit var mZoomOutAnimation: Animation
    private var isCustomOptionSelected = false
    private lateinit var mStatusBackground: LinearLayout
    lateinit var mRootView: View
    lateinit var mMessagesRecyclerView: RecyclerView
    lateinit var mFilterIV: ImageView
    lateinit var mEmptyLayout: RelativeLayout
    private lateinit var mMessageFragmentPresenter: MessageFragmentPresenterImpl
    lateinit var mFilterLayout: RelativeLayout
    private lateinit var filterBinding: FilterBinding
    lateinit var mInfoTV: LatoTextView
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var mStatusDurationOptionLayout: LinearLayout
    private var mCallback: Callback? = null
    private var filterVisible = false
    private var pendingMessage: String? = null
    lateinit var mStatusContainer: RelativeLayout
    private var logTag = "MessagesFragmentView"
    private var currentStatus = ""
    private var pendingStatusName = ""
    private val daysOptionOne: Int
    private val daysOptionTwo: Int
    private val daysOptionThree: Int
    private val minutesOptionOne: Int
    private val minutesOptionTwo: Int
    private val minutesOptionThree: Int
    private val minutesOptionFour: Int
    private var filterType: FilterType

    enum class VisibilityState {
        STATE_VISIBLE, STATE_GONE
    }

    /**
     * Only UNREAD changes a fetch: it sets unreadOnly to true.
     */
    enum class FilterType {
        ALL, UNREAD
    }

    /**
     * Same as onVacationClicked, except the status options panel is not toggled.
     */
    fun selectVacation() {
        showSetStatusDurationDialog()
        updateDurationOptions(com.dalsanix.anywhereworks.R.string.status_vacation)
        // Vacation is sent with the "meeting" presence value, and pendingStatusName marks it as a
        // vacation with an expiry.
        pendingMessage = "meeting"
        pendingStatusName = "Vacation With Expiry"
    }

    /**
     * Hides the preset durations and marks the custom one. A vacation title gets the date-and-time
     * picker. Any other title gets the time picker, set to the hour and minute of
     * timeHelper.serverTime.
     */
    fun showDateFilterOptions() {
        mStatusDurationOptionLayout.visibility = View.GONE
        clearDurationSelection()
        mCustomTV.isSelected = true
        if (statusDurationTitle.text.toString() == appResources.getString(com.dalsanix.anywhereworks.R.string.status_vacation)) {
            mDateAndTimePicker.visibility = View.VISIBLE
            mDateAndTimePicker.setDefaultDate(Date(timeHelper.serverTime.toLong()))
        } else {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeHelper.serverTime.toLong()
            timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY))
            timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE))
            timePicker.visibility = View.VISIBLE
        }
    }

    /**
     * Third duration option. The minutes or days depend on the dialog title. The trim removes
     * spaces and control characters so the title can match the resource string exactly.
     */
    fun onStatusTapped() {
        clearDurationSelection()
        statusDurationThirdOpt.isSelected = true
        val content = statusDurationTitle.text.toString().trim { it <= ' ' }
        if (content == appResources.getString(com.dalsanix.anywhereworks.R.string.none_cancel)) {
            mMessageFragmentPresenter.addMinutes(minutesOptionThree)
        } else if (content == appResources.getString(com.dalsanix.anywhereworks.R.string.status_vacation)) {
            mMessageFragmentPresenter.addDays(daysOptionThree)
        } else {
            // For titles other than none_cancel and vacation, the options move up one step: the
            // third option uses minutesOptionFour.
            mMessageFragmentPresenter.addMinutes(minutesOptionFour)
        }
    }

    fun refreshRequested() {
        // While a page is loading or a status change is pending, no second request is made. The
        // swipe spinner is stopped here because nothing else would stop it.
        if (isLoading || hasPendingStatus) {
            if (mSwipeRefreshLayout.isRefreshing) {
                mSwipeRefreshLayout.isRefreshing = false
            }
            return
        }

        // With filters saved, refresh reloads from offset 0 with the same unread and
        // call-conclusion choices. Without them, it falls back to the plain page load.
        if (filtersApplied) {
            val unreadOnly = filterType == FilterType.UNREAD
            mMessageFragmentPresenter.fetchHistory(0, unreadOnly, filterBinding.callConclusionCheckBox.isChecked)
        } else {
            mMessageFragmentPresenter.loadPage(-1)
        }
    }

    fun applyFilters() {
        mobileHelper
        // Nothing is changed or saved while offline. Only a toast is shown.
        if (NetworkUtil.isConnected(hostContext)) {
            filtersApplied = true
            val unreadOnly = filterType == FilterType.UNREAD
            mMessageFragmentPresenter.setAccountNumberPosition(accountNumberPosition)
            showProgress()

            // commit() writes the filter choices synchronously, so they are stored before the
            // history fetch begins.
            val editor = preference.edit().putString("MessageType", filterType.name)
            editor.putBoolean("CallConclusion", filterBinding.callConclusionCheckBox.isChecked)
                .putInt("AccountNumberPosition", accountNumberPosition).commit()
            toggleFilterVisibility()
            mMessageFragmentPresenter.fetchHistory(0, unreadOnly, filterBinding.callConclusionCheckBox.isChecked)
        } else {
            DialogHelper.showToast(hostContext, "There is no internet connection")
        }
    }

    fun onVacationClicked() {
        toggleStatusOptions()
        showSetStatusDurationDialog()
        updateDurationOptions(com.dalsanix.anywhereworks.R.string.status_vacation)
        pendingMessage = "meeting"
        pendingStatusName = "Vacation With Expiry"
    }

    /**
     * Runs after the tap delay. A count of 1 shows the ripple and status background. A count of 2
     * switches between Available and Away, with isCustomOptionSelected recording which one was set
     * last. Counts of 0 or 3 and above change nothing. In every case the count is cleared.
     */
    fun handleStatusTap() {
        when (tapCount) {
            1 -> {
                if (currentStatus != appResources.getString(com.dalsanix.anywhereworks.R.string.status_off)) {
                    mRippleEffect.visibility = View.VISIBLE
                    mStatusBackground.visibility = View.VISIBLE
                }
                mMessageFragmentPresenter.voiceClient!!.trackEvent("Status Change Mode", "By Navigation", "")
            }
            2 -> {
                mMessageFragmentPresenter.voiceClient!!.trackEvent("Status Change Mode", "By Double tap", "")
                // When the status is Off, a double tap is still tracked, but the presence is left
                // as it is.
                if (currentStatus != appResources.getString(com.dalsanix.anywhereworks.R.string.status_off)) {
                    mStatusBackground.visibility = View.GONE
                    mRippleEffect.visibility = View.GONE
                    // The flag is flipped together with the presence it describes, so the next
                    // double tap picks the opposite state.
                    if (isCustomOptionSelected) {
                        mTakingCallUserImage.setImageResource(com.dalsanix.anywhereworks.R.drawable.ic_available)
                        mStatusTitleTV.text = appResources.getString(com.dalsanix.anywhereworks.R.string.status_available)
                        mStatusDescriptionTV.text = appResources.getString(com.dalsanix.anywhereworks.R.string.business_hours)
                        val availableMessage = appResources.getString(com.dalsanix.anywhereworks.R.string.message_available)
                        mMessageFragmentPresenter.updatePresence("online", availableMessage, true)
                        isCustomOptionSelected = false
                    } else {
                        mTakingCallUserImage.setImageResource(com.dalsanix.anywhereworks.R.drawable.icon_meeting)
                        mStatusTitleTV.text = appResources.getString(com.dalsanix.anywhereworks.R.string.status_away)
                        mStatusDescriptionTV.text = appResources.getString(com.dalsanix.anywhereworks.R.string.away_status_message)
                        val awayMessage = appResources.getString(com.dalsanix.anywhereworks.R.string.status_away)
                        mMessageFragmentPresenter.updatePresence("meeting", awayMessage, false)
                        isCustomOptionSelected = true
                    }
                }
            }
        }
        tapCount = 0
    }

    fun onAvailableClicked() {
        // Tapping the status that is already selected only closes the panel. Nothing is sent
        // again.
        if (availableFilterLayout.isSelected) {
            toggleStatusOptions()
            return
        }

        clearStatusSelection()
        availableFilterLayout.isSelected = true
        setStatusTitle(
            appResources.getString(com.dalsanix.anywhereworks.R.string.status_available),
            appResources.getString(com.dalsanix.anywhereworks.R.string.business_hours)
        )
        mMessageFragmentPresenter.sendInboundStatus("Available")
        val availableMessage = appResources.getString(com.dalsanix.anywhereworks.R.string.message_available)
        // The last argument is true for "online" and false for "meeting", as in handleStatusTap.
        mMessageFragmentPresenter.updatePresence("online", availableMessage, true)
        toggleStatusOptions()
    }

    fun onCancelClicked() {
        toggleStatusOptions()
    }

    fun onMeetingClicked() {
        // The duration dialog opens only when the custom layout is not already selected. The
        // options panel is toggled in both cases.
        if (!customLayout.isSelected) {
            showSetStatusDurationDialog()
            updateDurationOptions(com.dalsanix.anywhereworks.R.string.status_meeting)
            pendingMessage = "meeting"
        }
        toggleStatusOptions()
    }

    /**
     * Every tap posts its own check 500 ms later. The first check to run sees the full count and
     * resets it to 0. Checks that run after that see 0 and do nothing. So two quick taps act once,
     * as a double tap.
     */
    fun tapCountReset() {
        tapCount++
        // Taps within the delay are counted together, then evaluated as single or double tap
        Handler().postDelayed({ handleStatusTap() }, 500)
    }

    /**
     * Only the presenter's calendar is updated. Nothing is sent until a later step reads it.
     */
    fun onDatePicked(newDate: Date) {
        mMessageFragmentPresenter.calendar.timeInMillis = newDate.time
    }

    /**
     * These static entry points take the fragment as an argument, so callers outside the class can
     * reach its private state and handlers.
     */
    companion object {
        /**
         * Held in the companion, so it is shared by every instance of this fragment. Once set, it
         * stays set after the fragment is recreated.
         */
        private var filtersApplied = false

        @JvmStatic
        fun onFilterDismissed(fragment: MessagesFragmentView) {
            // The flag is forced to false before toggling, whatever its earlier value.
            fragment.filterVisible = false
            fragment.toggleFilterVisibility()
        }

        @JvmStatic
        fun handleStatusTap(fragment: MessagesFragmentView) = fragment.handleStatusTap()

        @JvmStatic
        fun onStatusClicked(fragment: MessagesFragmentView) = fragment.updateFilterCheckbox()

        @JvmStatic
        fun onDurationSelected(fragment: MessagesFragmentView) {
            // First duration option. For a title that is neither none_cancel nor vacation, no time
            // is added, but the option is still shown as selected.
            fragment.clearDurationSelection()
            val content = fragment.statusDurationTitle.text.toString().trim { it <= ' ' }
            if (content == fragment.appResources.getString(com.dalsanix.anywhereworks.R.string.none_cancel)) {
                fragment.mMessageFragmentPresenter.addMinutes(fragment.minutesOptionOne)
            } else if (content == fragment.appResources.getString(com.dalsanix.anywhereworks.R.string.status_vacation)) {
                fragment.mMessageFragmentPresenter.addDays(fragment.daysOptionOne)
            }
            fragment.statusDurationFirstOpt.isSelected = true
        }

        @JvmStatic
        fun onRefreshStarted(fragment: MessagesFragmentView) {
            // The flag is forced to true before toggling, whatever its earlier value.
            fragment.filterVisible = true
            fragment.toggleFilterVisibility()
        }

        @JvmStatic
        fun onOptionsClosed(fragment: MessagesFragmentView) {
            fragment.resetDurationOptions()
        }

        @JvmStatic
        fun onDurationDialogClosed(fragment: MessagesFragmentView) {
            fragment.resetDurationOptions()
        }

        @JvmStatic
        fun refreshRequested(fragment: MessagesFragmentView) = fragment.refreshRequested()

        @JvmStatic
        fun onAvailableClicked(fragment: MessagesFragmentView) = fragment.onAvailableClicked()

        @JvmStatic
        fun onCancelClicked(fragment: MessagesFragmentView) = fragment.onCancelClicked()

        @JvmStatic
        fun onMeetingClicked(fragment: MessagesFragmentView) = fragment.onMeetingClicked()

        @JvmStatic
        fun onVacationClicked(fragment: MessagesFragmentView) = fragment.onVacationClicked()

        @JvmStatic
        fun applyFilters(fragment: MessagesFragmentView) = fragment.applyFilters()

        @JvmStatic
        fun dismissStatusOptions(fragment: MessagesFragmentView) {
            fragment.mStatusOptionsDialog.dismiss()
        }

        @JvmStatic
        fun onStatusTapped(fragment: MessagesFragmentView) = fragment.onStatusTapped()

        @JvmStatic
        fun selectVacation(fragment: MessagesFragmentView) = fragment.selectVacation()

        @JvmStatic
        fun tapCountReset(fragment: MessagesFragmentView) = fragment.tapCountReset()

        @JvmStatic
        fun resetFilters(fragment: MessagesFragmentView) {
            // Regular font on Unread and bold on All marks All as the active filter. This matches
            // the filterType set below.
            fragment.filterBinding.unreadFilterTV.setCustomFont(
                fragment.hostContext,
                fragment.resources.getString(com.dalsanix.anywhereworks.R.string.font_lato_regular)
            )
            fragment.filterBinding.allFilterTV.setCustomFont(
                fragment.hostContext,
                fragment.resources.getString(com.dalsanix.anywhereworks.R.string.font_lato_bold)
            )
            fragment.filterType = FilterType.ALL
            fragment.updateFilterVisibility()
        }

        @JvmStatic
        fun onDatePicked(fragment: MessagesFragmentView, date: Date) {
            fragment.onDatePicked(date)
        }

        @JvmStatic
        fun showDateFilterOptions(fragment: MessagesFragmentView) = fragment.showDateFilterOptions()

        /**
         * Second duration option. The other-title branch uses minutesOptionThree, which matches
         * the one-step shift in onStatusTapped.
         */
        @JvmStatic
        fun onAvailableTabClicked(fragment: MessagesFragmentView) {
            fragment.clearDurationSelection()
            fragment.statusDurationSecondOpt.isSelected = true
            val selected = fragment.statusDurationTitle.text.toString().trim { it <= ' ' }
            if (selected == fragment.appResources.getString(com.dalsanix.anywhereworks.R.string.none_cancel)) {
                fragment.mMessageFragmentPresenter.addMinutes(fragment.minutesOptionTwo)
            } else if (selected == fragment.appResources.getString(com.dalsanix.anywhereworks.R.string.status_vacation)) {
                fragment.mMessageFragmentPresenter.addDays(fragment.daysOptionTwo)
            } else {
                fragment.mMessageFragmentPresenter.addMinutes(fragment.minutesOptionThree)
            }
        }

        @JvmStatic
        fun onTimePicked(fragment: MessagesFragmentView, hour: Int, minute: Int) {
            fragment.mMessageFragmentPresenter.setTime(hour, minute)
        }
    }

}
