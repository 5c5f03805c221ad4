package com.dalsanix.anywhereworks.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import contracts.MessagesListView

import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.NavigationActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker

import app.ui.binding.FilterBinding

import java.util.ArrayList
import java.util.Calendar
import app.helpers.DialogHelper
import app.helpers.CommonHelper

import app.presenter.MessageFragmentPresenterImpl

import strings.StringUtils

class MessagesFragmentView : Fragment(), View.OnClickListener, MessagesListView {
    lateinit var actionBarContainer: RelativeLayout
    private var listener: VisibilityListener? = null
    private lateinit var statusBackground: LinearLayout
    lateinit var hostContext: Context
    lateinit var dialogBuilder: AlertDialog.Builder
    private var logTag = "MessagesFragmentView"
    private var isLoading = false
    private var hasMoreItems = false
    /**
     * Number of unread interactions in the current selection; it is reset to 0 whenever the
     * selection empties.
     */
    private var customTapLimit = 0
    private var lastClickedPosition = 0

    private var pendingMessage: String? = null
    private var hasUnreadSelected = false
    private var isHeaderVisible = true

    private var hasPendingStatus = false
    private var isLoading2 = false
    private var filterLabel: String? = null
    private var currentStatus = ""

    private var interactions = ArrayList<Interaction>()

    lateinit var rippleEffect : AppCompatImageView
    lateinit var msgUnreadIcon: ImageView
    lateinit var checkIcon: ImageView
    lateinit var forwardIcon: ImageView

    /**
     * Starts as STATE_GONE; getViewState returns it unchanged.
     */
    private var mFilterState: VisibilityState = VisibilityState.STATE_GONE
    lateinit var rootView: View
    private lateinit var messagePresenter: MessageFragmentPresenterImpl
    private lateinit var dialogLayout: RelativeLayout
    lateinit var customLayout: RelativeLayout
    lateinit var statusDropdownLayout: RelativeLayout
    lateinit var awayLayout: RelativeLayout
    lateinit var statusDurationOptionLayout: LinearLayout
    lateinit var statusOptionLayout: LinearLayout
    private lateinit var alertDialog: AlertDialog
    private lateinit var statusOptionsDialog: Dialog
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var allTab: LatoTextView
    lateinit var customTab: LatoTextView
    private val dayDurationValue = 0
    lateinit var lunchOptionTV: LatoTextView
    lateinit var slideDownAnimation: Animation
    lateinit var alphaShowAnimation: Animation
    lateinit var backgroundVanishAnimation: Animation
    lateinit var slideInAnimation: Animation

    lateinit var dateAndTimePicker: SingleDateAndTimePicker
    private var filterChecked = true
    private val allFilterCode = 0
    private var interactionListener: MessageListener2? = null
    private var broadcastReceiver: MessagesBroadcastReceiver? = null
    private lateinit var selectedTextCounter: TextView
    private lateinit var filterBinding: FilterBinding
    enum class VisibilityState {
        STATE_VISIBLE,
        STATE_GONE
    }
    companion object{
        /**
         * Held in the companion object, so this value is shared by every instance of this
         * fragment.
         */
        private var filtersApplied = false

        // Selects or deselects the interaction at the given position, up to 20 at a time
        internal fun toggleInteractionSelection(view:MessagesFragmentView, position:Int){
            // Recorded before any limit check, so a tap rejected at 20 still updates the last
            // clicked position.
            view.lastClickedPosition = position
            val interaction = view.messagePresenter.getInteractionList().get(position)
            var read = interaction.isRead()
            if (!interaction.isSelected()){
                // The contains check stops duplicates. When the list already holds 20, the toast
                // is shown and the method returns before the list, adapter and counter are
                // refreshed.
                if (!view.interactions.contains(interaction) && view.interactions.size < 20) {
                    view.interactions.add(interaction)
                    interaction.setSelected(true)
                    if (!read) view.customTapLimit++
                } else if (view.interactions.size >= 20){
                    DialogHelper.showToast(view.hostContext, "Reached maximum limit of 20 ")
                    return
                }
            } else {
                view.interactions.remove(interaction)
                interaction.setSelected(false)
                if (!read){
                    // customTapLimit counts the unread interactions in the selection. When the
                    // last one is removed, read is forced to true so the icon check below goes
                    // back to the unread icon.
                    view.customTapLimit--
                    if (view.customTapLimit ==0){
                        view.hasUnreadSelected = false
                        read = true
                    }

                }

            }

            // Forwarding is offered only for a single selected interaction outside HIPAA accounts
            if (view.interactions.size == 1 && !MessageFragmentPresenterImpl.HipaaAccounts.isHipaaAccount(view.interactions[0].getAccountNumber())){
                view.forwardIcon.visibility = View.VISIBLE
            } else {
                view.forwardIcon.visibility = View.GONE
            }

            // Writes the updated interaction back at the same index, so position must still index
            // the presenter's current list.
            view.messagePresenter.getInteractionList().set(position, interaction)
            view.getMessagesRecyclerAdapter().notifyDataSetChanged()
            view.setSelectedPosition(position)

            // An empty selection ends selection mode: the unread counter resets, the toolbar fades
            // back in and the selection bar is hidden.
            if (view.interactions.size == 0){
                view.customTapLimit = 0
                view.getMessagesRecyclerAdapter().setSelectionMode(true)
                view.hasPendingStatus = false
                view.getNavigationToolbar().let {
                    it.startAnimation(view.alphaShowAnimation)
                    it.visibility = View.VISIBLE
                }
                view.dialogLayout.visibility = View.GONE
                view.selectedTextCounter.text = ""
            } else {
                view.selectedTextCounter.text = view.interactions.size.toString()
            }

            // Icons change only when the tapped item's state calls for it: a read item shows the
            // unread icon only while no unread item is selected, and an unread item switches to
            // the check icon. A read tap while unread items remain selected leaves both icons as
            // they are.
            if (read && !view.hasUnreadSelected) {
                view.msgUnreadIcon.visibility = View.VISIBLE
                view.checkIcon.visibility = View.GONE
            } else if (!read){
                view.checkIcon.visibility = View.VISIBLE
                view.msgUnreadIcon.visibility = View.GONE
                view.hasUnreadSelected = true
            }
        }

        internal fun setStatusPending(view:MessagesFragmentView){
            view.hasPendingStatus = true
        }

        internal fun enableRefresh(view:MessagesFragmentView){
            view.isHeaderVisible = true
        }

        internal fun setPendingStatus(view:MessagesFragmentView, pendingStatus:String?){
            view.filterLabel = pendingStatus
        }

        internal fun onBackToStatusOptions(view:MessagesFragmentView){
            CommonHelper.hideKeyboard(view.hostContext as NavigationActivity)
            view.alertDialog.dismiss()
            view.statusOptionsDialog.show()
        }

        internal fun hideStatusBackground2(view:MessagesFragmentView){
            if(view.currentStatus != view.getResources2().getString(R.string.status_available)){
                view.rippleEffect.visibility = View.GONE
                view.statusBackground.visibility = View.GONE
                Handler().postDelayed(Runnable {
                }, 500)
            }
        }

        internal fun onAssetsChanged(view:MessagesFragmentView, pAccountsList: List<AssetAccount>?) {
            Log.i(view.logTag, "Asset Onchanged called")
            if (pAccountsList != null) {
                val messagePresenter = view.messagePresenter
                messagePresenter.setAccounts(pAccountsList)
                messagePresenter.getAccountList().clear()
                messagePresenter.getAccountList().addAll(pAccountsList)
                view.showProgress()
                // The list must be a java.util.ArrayList at runtime; this cast throws
                // ClassCastException for any other List. A null list is ignored.
                view.setAssetAccounts(pAccountsList as java.util.ArrayList<AssetAccount>)
            }
        }

        internal fun onVacationSelected(view:MessagesFragmentView){
            // Reselecting vacation sends nothing, but the status panel is still toggled below.
            if (!view.getVacationLayout().isSelected()) {
                view.clearStatusSelection()
                view.getVacationLayout().isSelected = true

                var title = view.getResources2().getString(R.string.presence_vacation)
                var message = view.getResources2().getString(R.string.presence_oncall)

                view.setStatusTitle(title, message)
                val messagePresenter = view.messagePresenter
                messagePresenter.sendInboundStatus("Vacation Without Expiry")

                title = view.getResources2().getString(R.string.vacation)
                // Vacation is sent as a "meeting" presence whose message is the vacation label.
                // updatePresenceStatus recognises vacation by that message, not by the status
                // value.
                messagePresenter.updatePresence("meeting", title, false)
            }
            view.toggleStatusOptions()
        }

        internal fun onAvailableSelected(view:MessagesFragmentView){
            var title = view.getResources2().getString(R.string.presence_online)
            var message = view.getResources2().getString(R.string.presence_available)
            view.setStatusTitle(title, message)

            val messagePresenter = view.messagePresenter
            messagePresenter.sendInboundStatus("Available")
            title = view.getResources2().getString(R.string.status_online)

            messagePresenter.updatePresence("online", title, true)

            view.statusOptionsDialog.dismiss()
        }
    }

    private fun updateDurationOptions(selectedOption: Int) {
        getStatusDurationTitle().setText(selectedOption)
        // selectedOption is a string resource id. Each case preselects the first duration: Further
        // Notice, 15 Minutes or 1 Day.
        when (selectedOption) {
            R.string.presence_offline -> {
                getStatusDurationTitle().setEnabled(true)
                getStatusDurationTitle().requestFocus()
                // For offline the title is cleared and made editable with the keyboard forced
                // open, replacing the resource text set at the top.
                alertDialog.getWindow()?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                getStatusDurationTitle().setText("")
                getStatusDurationFirstOpt().setSelected(true)
                getStatusDurationFirstOpt().setText("Further Notice")
                getStatusDurationSecondOpt().setText("Next Hour")
                getStatusDurationThirdOpt().setText("Next 2 Hours")
            }

            R.string.meeting -> {
                getStatusDurationFirstOpt().setSelected(true)
                getStatusDurationFirstOpt().setText("Further Notice")
                getStatusDurationSecondOpt().setText("Next Hour")
                getStatusDurationThirdOpt().setText("Next 2 Hours")
            }

            R.string.lunch -> {
                getStatusDurationFirstOpt().setText("15 Minutes")
                getStatusDurationSecondOpt().setText("30 Minutes")
                getStatusDurationThirdOpt().setText("Next Hour")
                getStatusDurationFirstOpt().setSelected(true)
                // allFilterCode is 0, so this passes 0 minutes. The vacation case below likewise
                // passes 0 days.
                messagePresenter.addMinutes(allFilterCode)
            }

            R.string.vacation -> {
                getStatusDurationFirstOpt().setSelected(true)
                getStatusDurationFirstOpt().setText("1 Day")
                getStatusDurationSecondOpt().setText("2 Days")
                getStatusDurationThirdOpt().setText("1 Week")
                messagePresenter.addDays(dayDurationValue)
            }
        }
    }

    private fun updatePresenceStatus(presenceJDO: PresenceJDO) {

        val userStatus = presenceJDO.getUserStatus()
        var statusMsg = presenceJDO.getMessage()
        var presenceStatus: String
        val presenceMessage: String

        if (userStatus == "online") {
            presenceStatus = getResources2().getString(R.string.presence_online)
            if (statusMsg == "call" || statusMsg == "audioCall") {
                presenceStatus = "I am on call"
                presenceMessage = getResources2().getString(R.string.presence_oncall)
            } else
                presenceMessage = getResources2().getString(R.string.presence_available)
            getAvailableFilterLayout().setSelected(true)
        } else {
            var presenceEndsAt = ""
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = getTimeHelper().getServerTime().toLong()
            Log.i(logTag,"setStatusValue: current time ${calendar.timeInMillis} ends at ${presenceJDO.getStatusEndsAt()} until ${presenceJDO.getStatusEndsAt() > calendar.timeInMillis}")
            // The end time is shown only when it differs from the current formatted time
            if (presenceJDO.getStatusEndsAt() > calendar.timeInMillis) {
                presenceEndsAt = getTimeHelper().formatTimeOrDate(presenceJDO.getStatusEndsAt())
                if (presenceEndsAt.isEmpty()) {
                    presenceMessage = getResources2().getString(R.string.presence_oncall)
                } else {

                    // If the end time formats the same as the current time, "until" is left off
                    // and only the plain message is shown.
                    if (presenceEndsAt == getTimeHelper().formatTimeOrDate(
                            getTimeHelper().getServerTime().toLong()
                        )
                    )
                        presenceMessage = getResources2().getString(R.string.presence_oncall)
                    else
                        presenceMessage = getResources2().getString(R.string.presence_oncall) + " until " + presenceEndsAt
                }
            } else
                presenceMessage = getResources2().getString(R.string.presence_oncall)


            // Every status other than online uses the raw message as its title, whatever the
            // status value is.
            if (userStatus == "meeting") {
                presenceStatus = statusMsg
            } else if (userStatus == "busy") {
                presenceStatus = statusMsg
            } else {
                presenceStatus = statusMsg
            }
        }

        if (StringUtils.equals(
                statusMsg,
                getResources2().getString(R.string.lunch),
                true
            )
        ) {
            statusMsg = getResources2().getString(R.string.lunch_status)
            getLunchLayout().setSelected(true)

        } else if (StringUtils.equals(
                statusMsg,
                getResources2().getString(R.string.meeting),
                true
            )
        ) {
            statusMsg = getResources2().getString(R.string.in_meeting_status)
            getMeetingLayout().setSelected(true)

        } else if (statusMsg == getResources2().getString(R.string.vacation)) {
            statusMsg = getResources2().getString(R.string.presence_vacation)
            getVacationLayout().setSelected(true)

        } else if (userStatus == "online") {
            statusMsg = presenceStatus

        } else {
            customLayout.setSelected(true)

        }

        // commit() writes to preferences synchronously on the calling thread, so the stored
        // presence is saved before the title is updated.
        getPreference().edit().putString("presence_jdo", ObjectMapper().writeValueAsString(presenceJDO)).commit()
        setStatusTitle(statusMsg, presenceMessage)
    }

    private fun showSetStatusDurationDialog() {
        statusOptionsDialog.dismiss()
        alertDialog.show()
        val rect = Rect()
        val window = requireActivity().window
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        // The size is set after show() so the dialog's own sizing on show does not replace it.
        // Width is 90% of the visible frame, for example 1080 px gives 972 px.
        alertDialog.window?.setLayout((rect.width() * 0.9).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    private fun updateFilterCheckbox() {
        // filterChecked mirrors the checkbox, and the button drawable is swapped by hand to match
        // the checked state.
        filterChecked = filterBinding.filterCheckbox.isChecked
        if (filterBinding.filterCheckbox.isChecked) {
            val drawable = resources.getDrawable(R.drawable.ic_accepted_btn, null)
            filterBinding.filterCheckbox.buttonDrawable = drawable
        } else {
            val drawable = resources.getDrawable(R.drawable.ic_accept_btn_empty, null)
            filterBinding.filterCheckbox.buttonDrawable = drawable
        }
    }

    private fun resetDurationOptions(){
        getStatusDurationTitle().setText("")
        getStatusDurationTitle().setEnabled(false)
        clearDurationSelection()
        // Both pickers are hidden and the preset duration options are shown again.
        dateAndTimePicker.visibility = View.GONE
        getTimePicker().visibility = View.GONE
        statusDurationOptionLayout.visibility = View.VISIBLE

        val calendar = messagePresenter.getCalendar()
        // Each reset moves the presenter's calendar back to the time helper's current time, so
        // earlier picks are discarded.
        calendar.timeInMillis = getTimeHelper().getServerTime().toLong()
    }

    private fun toggleStatusOptions() {
        if (hasMoreItems) {
            getStatusLayout().startAnimation(slideDownAnimation)
            getStatusOptionBGView().startAnimation(backgroundVanishAnimation)
        } else {
            statusOptionLayout.visibility = View.VISIBLE
            getStatusOptionBGView().visibility = View.VISIBLE
            getStatusLayout().startAnimation(slideInAnimation)
            getStatusOptionBGView().startAnimation(alphaShowAnimation)
        }

        // The flag flips after the animation starts. A true value means the next call runs the
        // slide-down animation instead of showing the panel.
        hasMoreItems = !hasMoreItems
    }

    private fun clearSelection2() {
        customTapLimit = 0
        hasUnreadSelected = false
        getNavigationToolbar().visibility = View.VISIBLE
        dialogLayout.visibility = View.GONE
        hasPendingStatus = false
        getMessagesRecyclerAdapter().setSelectionMode(true)
        for (interaction in interactions) {
            // Matched by indexOf, so interactions no longer in the presenter's list (index -1) are
            // skipped.
            val index = messagePresenter.getInteractionList().indexOf(interaction)
            if (index != -1) {
                val interaction = messagePresenter.getInteractionList().get(index)
                interaction.setSelected(false)
                setSelectedPosition(index)
            }
        }
        // Cleared only after the loop, because removing items while iterating the list would throw
        // ConcurrentModificationException.
        interactions.clear()
    }

    private fun clearDurationSelection() {
        getStatusDurationFirstOpt().setSelected(false)
        getStatusDurationSecondOpt().setSelected(false)
        getStatusDurationThirdOpt().setSelected(false)
        // The custom tab is cleared along with the three preset durations, so nothing stays
        // selected.
        customTab.setSelected(false)
    }

    private fun clearStatusSelection() {
        getAvailableFilterLayout().setSelected(false)
        getMeetingLayout().setSelected(false)
        customLayout.setSelected(false)
        getLunchLayout().setSelected(false)
        getVacationLayout().setSelected(false)
    }

    fun getViewState(): VisibilityState {
        return mFilterState
    }
}
