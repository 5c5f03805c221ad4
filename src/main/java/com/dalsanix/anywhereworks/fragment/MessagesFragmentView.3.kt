package com.dalsanix.anywhereworks.fragment

import app.adapter.InteractionAdapter
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.FilterBinding
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.InboundSearchActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import contracts.MessagesListView
import app.helpers.AnalyticsTracker
import app.helpers.DialogHelper
import app.helpers.EventTracker
import app.helpers.PresenceStatusManager
import app.presenter.MessageFragmentPresenterImpl
import java.util.ArrayList
import java.util.HashMap

class MessagesFragmentView : Fragment(), View.OnClickListener, MessagesListView {
    lateinit var emptyStateTV: LatoTextView
    lateinit var mStatusDescriptionTV: LatoTextView
    lateinit var mStatusTitleTV: LatoTextView
    lateinit var mTakingCallUserImage: AppCompatImageView
    lateinit var dropDownArrowIcon: AppCompatImageView
    private var isHeaderVisible = true
    private var isLoading = false

    enum class FilterType { ALL, UNREAD }

    private var filterType: FilterType? = null
    private var accountNumberPosition: Int = 0
    lateinit var rootView: View
    private var currentStatus = ""
    private var dialogLayout: RelativeLayout? = null
    private var hasPendingStatus = false
    private var filterButton: AppCompatImageView? = null
    private var filterLabel: String? = null
    lateinit var messagesList: RecyclerView
    lateinit var forwardButton: AppCompatImageView
    lateinit var archiveButton: AppCompatImageView
    lateinit var forwardIcon: ImageView
    lateinit var archiveIcon: ImageView
    lateinit var allTab: LatoTextView
    lateinit var mContext: Context
    private var logTag = "MessagesFragmentView"
    lateinit var interactionAdapter: InteractionAdapter
    private var interactions = ArrayList<Interaction>()
    private lateinit var mMessageFragmentPresenter: MessageFragmentPresenterImpl

    private var selectedAccount: AssetAccount? = null

    lateinit var actionBarContainer: RelativeLayout
    lateinit var mStatusHelper: PresenceStatusManager
    private var isCustomOptionSelected = false
    private var analyticsMap: HashMap<String, Any>? = null
    private lateinit var filterBinding: FilterBinding
    private lateinit var mUserStatus: String
    private var pendingStatusName = ""
    private lateinit var mStatusOptionsDialog: Dialog
    lateinit var mAvailableOptionLayout: RelativeLayout
    lateinit var mCustomOptionLayout: LinearLayout
    lateinit var mMeetingOptionTV: LatoTextView
    private lateinit var mOptionDialogIV: AppCompatImageView
    private lateinit var mOptionDialogTitleTV: LatoTextView
    private lateinit var mOptionDialogDescriptionTV: LatoTextView
    lateinit var mLunchOptionTV: LatoTextView
    lateinit var mVacationOptionTV: LatoTextView
    lateinit var mCustomStatusTitleTV: LatoTextView
    private lateinit var mSetStatusDurationDialog: AlertDialog
    private lateinit var mStatusBackground: LinearLayout
    lateinit var mRippleEffect: AppCompatImageView
    lateinit var awayLayout: RelativeLayout
    lateinit var mStatusDropdownLayout: RelativeLayout
    lateinit var availabilityDescriptionLayout: RelativeLayout

    private var crashlyticsHelper: EventTracker? = null

    private fun applyUnreadFilter() {
        filterBinding.unreadFilterTV.setCustomFont(
            hostContext,
            resources.getString(R.string.unread_font_type)
        )
        filterBinding.allFilterTV.setCustomFont(
            hostContext,
            resources.getString(R.string.all_reg_font)
        )
        // Set before updateFilterVisibility, which reads it.
        filterType = FilterType.UNREAD
        updateFilterVisibility()
    }

    private fun markInteractionsRead(read: Boolean) {
        // Each interaction is updated and passed to the presenter separately. An empty list sends
        // nothing.
        for (interaction in interactions) {
            interaction.isRead = read
            mMessageFragmentPresenter.onSingleEntityUpdated(interaction)
        }
    }

    /**
     * Any value other than ALL, including null before a filter is chosen, shows the unread
     * indicator.
     */
    private fun updateFilterVisibility() {
        if (filterType == FilterType.ALL) {
            filterBinding.allFilterIndicator.visibility = View.VISIBLE
            filterBinding.unreadFilterIndicator.visibility = View.GONE
        } else {
            filterBinding.unreadFilterIndicator.visibility = View.VISIBLE
            filterBinding.allFilterIndicator.visibility = View.GONE
        }
    }

    private fun setStatusTitle(status: String, endTime: String) {
        val takingCallAvailability = resources2.getString(R.string.taking_calls_avalability)
        // Matching is case-sensitive. Any status containing the taking-calls text is shown with
        // the taking-call title instead.
        mStatusTitleTV.text = if (status.contains(takingCallAvailability, false))
            resources2.getString(R.string.taking_call) else status
        currentStatus = status
        // The dropdown is hidden only when the status exactly matches the available text.
        if (status == resources.getString(R.string.available))
            mStatusDropdownLayout.visibility = View.GONE
        else
            mStatusDropdownLayout.visibility = View.VISIBLE

        mStatusDescriptionTV.text = endTime
        val takingCallStatus = resources2.getString(R.string.taking_call_status)
        // This flag decides which branch updateStatusOptions takes: false shows the available
        // option, true shows the current status.
        if (status.contains(takingCallStatus, false)) {
            mTakingCallUserImage.setImageResource(R.drawable.taking_call_ic)
            isCustomOptionSelected = false
        } else {
            mTakingCallUserImage.setImageResource(R.drawable.settings)
            isCustomOptionSelected = true
        }
    }

    companion object {
        /**
         * Held in the companion, so one value is shared by every instance of this fragment.
         */
        var filtersApplied = false
    }

    private fun onMeetingOptionClick() {
        toggleStatusOptions()
        showSetStatusDurationDialog()
        updateDurationOptions(R.string.availability_info)
        mUserStatus = "meeting"
    }

    private fun onLunchOptionClick() {
        showSetStatusDurationDialog()
        updateDurationOptions(R.string.availability_info)
        mUserStatus = "meeting"
    }

    private fun onMeetingWithoutExpiryClick() {
        // The guard stops the same presence from being sent again when meeting is already
        // selected. The options panel is toggled either way.
        if (!getMeetingLayout().isSelected) {
            clearStatusSelection()
            getMeetingLayout().isSelected = true
            setStatusTitle(
                resources2.getString(R.string.meet),
                resources2.getString(R.string.until_manual_change)
            )
            mMessageFragmentPresenter.sendInboundStatus("Meeting Without Expiry")
            val availability = resources2.getString(R.string.meeting_info_otv)
            mMessageFragmentPresenter.updatePresence("meeting", availability, false)
        }
        toggleStatusOptions()
    }

    private fun onMeetingWithExpiryClick() {
        // Preselecting the first duration option makes submitStatus skip the past end-time check
        // and use the open-ended end time rules.
        getStatusDurationFirstOpt().isSelected = true
        toggleStatusOptions()
        showSetStatusDurationDialog()
        updateDurationOptions(R.string.meeting_info_otv)
        mUserStatus = "meeting"
        pendingStatusName = "Meeting With Expiry"
    }

    private fun onMeetingWithExpiryDurationClick() {
        // Same as onMeetingWithExpiryClick except that the options panel is not toggled.
        getStatusDurationFirstOpt().isSelected = true
        showSetStatusDurationDialog()
        updateDurationOptions(R.string.meeting_info_otv)
        mUserStatus = "meeting"
        pendingStatusName = "Meeting With Expiry"
    }

    private fun onLunchWithoutExpiryClick() {
        if (!getLunchLayout().isSelected) {
            clearStatusSelection()
            getLunchLayout().isSelected = true
            setStatusTitle(
                resources2.getString(R.string.lunch),
                resources2.getString(R.string.until_manual_change)
            )
            mMessageFragmentPresenter.sendInboundStatus("Lunch Without Expiry")
            val availability = resources2.getString(R.string.lunch_info_otv)
            // Lunch is published with the "meeting" user status; only the availability text
            // differs from the meeting case.
            mMessageFragmentPresenter.updatePresence("meeting", availability, false)
        }
        toggleStatusOptions()
    }

    private fun onLunchWithExpiryClick() {
        showSetStatusDurationDialog()
        updateDurationOptions(R.string.lunch_info_otv)
        mUserStatus = "meeting"
        pendingStatusName = "Lunch With Expiry"
    }

    private fun onLunchWithExpiryOptionClick() {
        toggleStatusOptions()
        showSetStatusDurationDialog()
        updateDurationOptions(R.string.lunch_info_otv)
        mUserStatus = "meeting"
        pendingStatusName = "Lunch With Expiry"
    }

    fun onPositionSelected(position: Int) {
        mMessageFragmentPresenter.openAccount(position)
        accountNumberPosition = position
    }

    fun openSearch() {
        val intent = Intent(hostContext, InboundSearchActivity::class.java)
        val bundle = Bundle()
        // The list travels inside a nested bundle, so the search screen must read "bundle_detail"
        // first and then "asset_account_list".
        bundle.putParcelableArrayList(
            "asset_account_list",
            mMessageFragmentPresenter.accountList
        )
        intent.putExtra("bundle_detail", bundle)
        startActivity(intent)
        AnalyticsTracker.getInstance(hostContext).logEvent(
            "Inbox Dropdown", "Search", ""
        )
        AnalyticsTracker.getInstance(hostContext).logEvent(
            "Message Search", "Search", ""
        )
        // Called right after startActivity so the slide animation applies to this launch.
        requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
    }

    private fun updateStatusOptions() {
        // Every option is cleared first so that at most one stays selected after the branches
        // below.
        mCustomStatusTitleTV.visibility = View.GONE
        mAvailableOptionLayout.isSelected = false
        mMeetingOptionTV.isSelected = false
        mLunchOptionTV.isSelected = false
        mVacationOptionTV.isSelected = false
        mCustomOptionLayout.isSelected = false
        if (!isCustomOptionSelected) {
            mOptionDialogIV.setImageResource(R.drawable.taking_call_ic)
            mOptionDialogTitleTV.text = resources2.getString(R.string.available_manual_change)
            mOptionDialogDescriptionTV.text = resources2.getString(R.string.available_status_info)
            mAvailableOptionLayout.isSelected = true
        } else {
            mAvailableOptionLayout.isSelected = false
            mOptionDialogIV.setImageResource(R.drawable.settings)
            mOptionDialogTitleTV.text = currentStatus
            mOptionDialogDescriptionTV.text = resources2.getString(R.string.until_manual_change)
            val currentAvailabilityStatus = currentStatus
            when {
                currentAvailabilityStatus == resources2.getString(R.string.meet) -> mMeetingOptionTV.isSelected = true
                currentAvailabilityStatus == resources2.getString(R.string.lunch) -> mLunchOptionTV.isSelected = true
                currentAvailabilityStatus == resources2.getString(R.string.break_status) -> mVacationOptionTV.isSelected = true
                else -> {
                    mCustomOptionLayout.isSelected = true
                    mCustomStatusTitleTV.visibility = View.VISIBLE
                    // A status matching none of the named options appears in parentheses, e.g.
                    // "Focus" becomes "(Focus)".
                    mCustomStatusTitleTV.text = "($currentAvailabilityStatus)"
                }
            }
        }

        mStatusOptionsDialog.show()
    }

    fun submitStatus(view: View?) {
        val sb = getStatusDurationTitle().text.toString()
        var count = sb.length - 1
        var i = 0
        var startFound = false
        var ch: Char
        // Strip leading and trailing characters up to and including the space character
        while (i <= count) {
            ch = if (startFound) sb[count] else sb[i]
            // Codes 32 and below cover the space and every control character, including tab and
            // newline.
            val isBlank = ch.code <= 32
            if (!startFound) if (!isBlank) startFound = true else i++ else if (!isBlank) break else --count
        }
        // Keeps the span between the first and last character with a code above 32, so "  Lunch
        // \n" gives "Lunch". Empty or all-blank text gives "", which the empty-status check below
        // rejects.
        val statusMsg = sb.subSequence(i, count + 1).toString()
        when {
            // The end-time check runs first. It is skipped when the first duration option is
            // selected, so an open-ended status is never rejected because of a past calendar time.
            !getStatusDurationFirstOpt().isSelected && timeHelper.serverTime > mMessageFragmentPresenter.calendar.timeInMillis -> DialogHelper.showToast(hostContext,
                "End time can't be lesser than current time"
            )
            statusMsg == "" -> DialogHelper.showToast(hostContext,
                "Status field can't be empty can you please set your status"
            )
            else -> {
                val imm = hostContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                imm.hideSoftInputFromWindow(view?.windowToken, 0)
                val startTime: Long? = timeHelper.serverTime
                var endTime: Long?
                if (getStatusDurationFirstOpt().isSelected) {
                    if (statusMsg == getString(R.string.lunch_info_otv) || statusMsg == getString(
                            R.string.outside_status
                        )
                    ) {
                        endTime = mMessageFragmentPresenter.calendar.timeInMillis
                    } else {
                        endTime = startTime
                    }
                } else {
                    endTime = mMessageFragmentPresenter.calendar.timeInMillis
                }
                val presenceJDO = PresenceJDO()
                // mUserStatus is lateinit, so one of the option handlers must have run before this
                // point or reading it throws.
                presenceJDO.setUserStatus(mUserStatus)
                presenceJDO.setMessage(statusMsg)
                presenceJDO.statusStartsAt = startTime!!
                presenceJDO.statusEndsAt = endTime!!
                // Duration never goes negative: an end at or before the start stores 0, e.g. start
                // 1000 and end 900 give 0, not -100.
                presenceJDO.setStatusDuration(if (endTime > startTime) endTime - startTime else 0L)
                presenceJDO.updatedTime = startTime
                presenceJDO.setDevice("android")
                presenceJDO.setTakingCall(false)
                presenceJDO.setEventTime(timeHelper.serverTime)
                mStatusHelper.publishStatus(presenceJDO, true)
                // After publishing, the other options are cleared so the custom layout is the only
                // one left selected.
                clearStatusSelection()
                getCustomLayout().isSelected = true
                mStatusOptionsDialog.dismiss()
                mSetStatusDurationDialog.dismiss()
                resetDurationOptions()
                // Sends whatever name the last with-expiry handler stored. It stays "" if none has
                // run.
                mMessageFragmentPresenter.sendInboundStatus(pendingStatusName)
            }
        }
    }

    fun hideStatusBackground() {
        mRippleEffect.visibility = View.GONE
        mStatusBackground.visibility = View.GONE
    }
}
