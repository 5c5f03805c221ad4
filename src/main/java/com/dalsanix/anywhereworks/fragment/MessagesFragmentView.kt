package com.dalsanix.anywhereworks.fragment

import app.adapter.AccountFilterAdapter
import app.adapter.InteractionAdapter
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.binding.ContentBinding
import app.ui.binding.FilterBinding
import com.dalsanix.anywhereworks.NavigationToolbar
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import contracts.MessagesListView
import app.helpers.AnalyticsTracker
import app.helpers.DialogHelper
import app.helpers.EventTracker
import app.helpers.NetworkUtil
import app.helpers.PresenceStatusManager
import app.helpers.TimeHelper
import chat.sorting.InboxManager
import app.presenter.MessageFragmentPresenterImpl
import java.util.ArrayList
import java.util.HashMap

/**
 * Message list screen. The presenter owns the interaction list. This fragment edits that list
 * directly in places and then tells the adapter which rows changed.
 */
class MessagesFragmentView : Fragment(), View.OnClickListener, MessagesListView {

    enum class VisibilityState {
        STATE_VISIBLE,
        STATE_GONE
    }

    /**
     * A fun interface, so callers can pass a lambda that receives the new filter visibility state.
     */
    fun interface VisibilityListener {
        fun onStateChanged( state: VisibilityState )
    }

    private val dayDurationValue = 1
    private val meetingFilterCode = 2
    private val vacationFilterCode = 7
    private val allFilterCode = 15
    private val unreadFilterCode = 30
    private val availableFilterCode = 60
    private val busyFilterCode = 120

    enum class FilterType {
        ALL,
        UNREAD
    }

    private var mFilterState = VisibilityState.STATE_GONE
    private var filterChecked = true
    private var isHeaderVisible = true
    private var isLoading: Boolean = false
    private var isLoading2: Boolean = false
    /**
     * Acts as the selection-mode flag. While it is true, a tap toggles a row's selection instead
     * of opening the message.
     */
    private var hasPendingStatus: Boolean = false
    var logTag = "MessagesFragmentView"
    private var filtersApplied = false

    private var pendingStatusName: String = ""
    private var currentStatus: String = ""

    private var pendingMessage: String? = null
    /**
     * Assigned only by the profile_updated_success broadcast. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mUserProfileImageUrl: String

    lateinit var mResources: Resources
    lateinit var mPreference: SharedPreferences
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var selectedAccount: AssetAccount? = null
    private var interactions: ArrayList<Interaction> = arrayListOf()
    private var mNavigationIndex = 0
    private var selectedPosition = 0
    private var pageIndex = 0
    private var scrollPosition = 0

    lateinit var alphaShowAnimation: Animation
    lateinit var slideInAnimation: Animation
    lateinit var mAlphaHide: Animation
    lateinit var backgroundVanishAnimation: Animation
    lateinit var slideDownAnimation: Animation
    lateinit var blinkAnimation: Animation

    var isTrashFolder = false

    // Helper classes

    lateinit var messagesRecyclerAdapter: InteractionAdapter
    lateinit var accountFilterAdapter: AccountFilterAdapter
    lateinit var toastUtils: DialogHelper
    private lateinit var mCrashlyticsHelper: EventTracker
    lateinit var sessionHelper: PresenceStatusManager
    lateinit var dataHelper: TimeHelper
    private lateinit var mMap: HashMap<String, String>
    private lateinit var mMessageFragmentPresenter: MessageFragmentPresenterImpl
    private var alertDialog: AlertDialog? = null
    private var statusOptionsDialog: Dialog? = null
    private var filterBinding: FilterBinding? = null
    private var visibilityListener: VisibilityListener? = null

    private var tapCount = 0

    private var isCustomOptionSelected = false

    // UI Components
    lateinit var binding: ContentBinding
    lateinit var accountMenuListView: ListView
    lateinit var messagesList: RecyclerView
    lateinit var actionBarContainer: RelativeLayout
    lateinit var mMovedStatusTV: LatoTextView
    lateinit var archiveButton: AppCompatImageView
    lateinit var forwardButton: AppCompatImageView
    lateinit var closeButton: AppCompatImageView
    lateinit var moreButton: AppCompatImageView
    private lateinit var filterButton: AppCompatImageView
    private lateinit var optionDialogIV: AppCompatImageView
    lateinit var rippleEffect: AppCompatImageView
    lateinit var takingCallUserImage: AppCompatImageView
    lateinit var dateText: LatoTextView
    lateinit var optionDialogDescriptionTV: LatoTextView
    lateinit var headerSubtitleText: LatoTextView
    lateinit var statusTitle: LatoTextView
    lateinit var mStatusDurationTitle: LatoEditText
    lateinit var customStatusTitleTV: LatoTextView
    private lateinit var selectedCountText: LatoTextView
    private lateinit var selectedTextCounter: TextView
    lateinit var statusDropdownLayout: RelativeLayout
    lateinit var availableOptionLayout: RelativeLayout
    lateinit var availabilityDescriptionLayout: RelativeLayout
    lateinit var awayLayout: RelativeLayout
    lateinit var mFilterMenuClose: LatoTextView
    lateinit var emptyStateTV: LatoTextView
    lateinit var mMovedTimeTV: LatoTextView
    lateinit var filterContainer: LinearLayout
    lateinit var hostContext: Context

    lateinit var mLunchLayout: RelativeLayout

    lateinit var mMeetingLayout: RelativeLayout

    lateinit var mVacationLayout: RelativeLayout
    lateinit var contentView: View
    lateinit var contentFrame: FrameLayout
    lateinit var filterContainerLayout: FrameLayout
    lateinit var emptyViewContainer: RelativeLayout
    lateinit var rootView: View

    lateinit var dialogBuilder: AlertDialog.Builder
    private lateinit var mMessageSelectedHeaderContainer: RelativeLayout
    lateinit var statusOptionLayout: LinearLayout
    lateinit var lunchOptionTV: LatoTextView
    lateinit var statusDurationOptionLayout: LinearLayout
    lateinit var meetingOptionTV: LatoTextView
    lateinit var dateHeaderText: LatoTextView
    lateinit var statusBackground: LinearLayout
    lateinit var customLayout: RelativeLayout
    lateinit var statusDurationTV: LatoTextView
    lateinit var customOptionLayout: LinearLayout
    lateinit var filterLayout: RelativeLayout
    lateinit var toolbar: NavigationToolbar
    private lateinit var buttonBar: LinearLayout
    lateinit var emptyImage: ImageView
    lateinit var checkIcon: ImageView
    lateinit var profileImage: ImageView
    lateinit var statusIcon: ImageView
    lateinit var mMobileHelper: NetworkUtil
    lateinit var timePicker: TimePicker
    lateinit var dateTimePicker: SingleDateAndTimePicker
    lateinit var mMeetingLunchTimeTV: LatoTextView
    lateinit var errorContainer: RelativeLayout
    lateinit var forwardIcon: ImageView
    private lateinit var statusTV: LatoTextView
    lateinit var extraStatusIcon: AppCompatImageView
    lateinit var mTrashFilterLayout: RelativeLayout

    // Custom types
    private var filterType = FilterType.ALL

    // Complex object members
    private var interactionListener = object : InteractionAdapter.InteractionListener {
        // The first long press enters selection mode: swipe is turned off, the selection header
        // replaces the toolbar, and the pressed row is selected. Later long presses only toggle
        // rows.
        override fun onItemLongClick( position: Int ) {
            if ( !hasPendingStatus ) {
                messagesRecyclerAdapter.setSwipeEnabled( false)
                setStatusPending()
                mMessageSelectedHeaderContainer.visibility = View.VISIBLE
                toolbar.startAnimation( mAlphaHide )
                toolbar.visibility = View.GONE
            }
             toggleInteractionSelection(position)
        }

        // Outside selection mode, a tap opens the detail screen. Inside it, a tap only changes the
        // selection.
        override fun onItemClick( position: Int ) {
            if ( hasPendingStatus ) {
                toggleInteractionSelection(position)
            } else {
                // Log message view analytics
                val analyticsTracker: AnalyticsTracker = AnalyticsTracker.getInstance(hostContext)
                analyticsTracker.logEvent("Message Viewed", "Inbox", "")
                analyticsTracker.logEvent("Message View Mode", "By Tap", "")

                // Create intent for message detail activity
                val intent = Intent(hostContext, MessageDetailActivityNew::class.java)
                val bundle = Bundle()
                // The detail screen gets the full account and interaction lists plus the tapped
                // index, so it can move between messages without reloading.
                bundle.putParcelableArrayList("asset_account_list", mMessageFragmentPresenter.accountList)
                bundle.putParcelableArrayList("interaction_list", mMessageFragmentPresenter.interactionList)
                bundle.putInt("current_interaction_position", position)
                bundle.putSerializable("inbox_type", mMessageFragmentPresenter.currentFolder)
                intent.putExtra("bundle_detail", bundle)

                // overridePendingTransition must come right after startActivity, or the slide-up
                // animation is not applied to this transition.
                startActivity(intent)
                activity!!
                    .overridePendingTransition(R.anim.up_from_bottom, R.anim.no_change)
                Handler().postDelayed({
                }, 500)
            }
        }

        // Checking a row behaves like a long press: it enters selection mode if needed, then
        // toggles the row.
        override fun onItemCheck( position: Int ) {
            if ( !hasPendingStatus ) {
                messagesRecyclerAdapter.setSwipeEnabled( false)
                setStatusPending()
                mMessageSelectedHeaderContainer.visibility = View.VISIBLE
                toolbar.startAnimation( mAlphaHide )
                toolbar.visibility = View.GONE
            }
            toggleInteractionSelection(position)
        }

        override fun onItemMove(folderType: InboxManager.FolderType, position: Int) {
            // Without a connection nothing is moved and only a toast is shown.
            val hasInternet = mMobileHelper.isConnected( hostContext )

            if ( hasInternet ) {

               val folderName = (hostContext.getString(R.string.moved_message))

                // The interaction is read by position before the move, so the position must still
                // match the presenter's list at this point.
                val interaction:Interaction = mMessageFragmentPresenter.interactionList[position]
                messagesRecyclerAdapter.resetSwipe()
                mMessageFragmentPresenter.moveInteraction( folderType,interaction )


                val bundle =EventTracker(hostContext).getDefaultParams()
                bundle.put("Type",folderName)
                mCrashlyticsHelper.logEvent("Move Interaction", bundle)
                mCrashlyticsHelper.logEvent("Add Notes", mMap)

               // The row is removed only if it is still in the list after moveInteraction. The
               // adapter is then notified at the same position.
               val isListHasInter = mMessageFragmentPresenter.interactionList.contains(interaction)

                if ( isListHasInter ) {
                    mMessageFragmentPresenter.interactionList.remove(interaction)
                    messagesRecyclerAdapter.notifyItemRemoved(position)
                }

            } else {
                DialogHelper.showToast( hostContext,"There is no internet connection")
            }
        }
    }

    companion object {
        private var isFirstRun: Boolean = false
        /**
         * Page indices start at 0. The receiver below also reloads from page 0.
         */
        const val FIRST_PAGE = 0
    }

    private var mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive( context: Context, pIntent: Intent ) {
            // Any exception in a branch, including a missing extra hit by !!, is printed and that
            // broadcast is ignored. The receiver stays registered.
            try {
                // Broadcasts without an action are ignored.
                val action = pIntent.action ?: return
                when (action) {
                    "customer_updated_contact" -> {

                        val bundle = pIntent.getBundleExtra("bundle_detail")

                        if ( bundle != null ) {
                            val contact = bundle.getSerializable("contact_collection") as Contact?
                            if (mMessageFragmentPresenter.interactionList != null || mMessageFragmentPresenter.interactionList.size > 0) {
                                mMessageFragmentPresenter.updateCustomer(contact!!)
                                // After a contact change, rows bound to that customer are
                                // refreshed through a local interaction_updated broadcast.
                                LocalBroadcastManager.getInstance(hostContext).sendBroadcast (
                                    Intent( "interaction_updated" )
                                )
                            }
                        }
                    }
                    "reminder_set" -> {
                        val interaction = pIntent.extras!!["interaction"] as Interaction?
                        val itemPosition: Int = mMessageFragmentPresenter.replaceInteraction(interaction!!)
                        if ( itemPosition > -1 ) {
                            if (itemPosition < mMessageFragmentPresenter.interactionList.size) {
                                setSelectedPosition(itemPosition)
                            }
                        }
                    }

                    "interaction_updated" -> {
                        val interaction = pIntent.extras!!["interaction"] as Interaction?
                        val isRead = pIntent.extras!!["read_status"] as Boolean
                        val isProfileUpdated = pIntent.extras!!["is_profile_updated_successfully"] as Boolean
                        Log.i(logTag, "" + isProfileUpdated)
                        if ( isProfileUpdated ) {
                            // The index is looked up before the item is removed. Looking it up
                            // after removal would give -1.
                            messagesRecyclerAdapter.notifyItemRemoved(mMessageFragmentPresenter.interactionList.indexOf( interaction ) )
                            mMessageFragmentPresenter.interactionList.remove( interaction )
                        } else if ( isRead ) {
                            mMessageFragmentPresenter.setInteractionRead( interaction!!, isRead )
                            setSelectedPosition( mMessageFragmentPresenter.interactionList.indexOf(interaction) )
                        }
                        // Runs for both branches and also when neither applies.
                        showProgress()
                    }

                    "profile_updated_success" -> {
                        val bundleExtra = pIntent.getBundleExtra("entity")!!
                        val entityJDO  = bundleExtra.get("entity_jdo") as EntityJDO?
                        val photoId =entityJDO!!.getPhotoID()

                        mUserProfileImageUrl = photoId

                        if (mUserProfileImageUrl != null && mUserProfileImageUrl == "") {

                        }
                    }

                    "account_access_changed" -> {
                        // Account access is reloaded before page 0 and the account list are
                        // fetched again.
                        mMessageFragmentPresenter.loadAccountAccess()
                        mMessageFragmentPresenter.loadPage(0)
                        mMessageFragmentPresenter.fetchAccounts()
                    }
                    "action_sync_update" -> {
                        Log.i(logTag, " !!!! Sync Update Receiver called")
                        Log.d(logTag, "HISTORY UPDATE  :  !!!! Sync Update Receiver called ")

                        // When the sender sets ignore_locale_updates, this broadcast leaves the
                        // list and adapter untouched. The flag defaults to false.
                        val ignoreLocalUpdates = pIntent.getBooleanExtra("ignore_locale_updates", false)
                        if ( !ignoreLocalUpdates ) {
                            mMessageFragmentPresenter.handleHistoryUpdate( pIntent )
                            messagesRecyclerAdapter.notifyDataSetChanged()
                        }
                    }

                    "action_re_sync" -> {
                        Log.d(logTag, "HISTORY UPDATE  :ReSync ReFetching ")
                        // The list is emptied before page 0 is requested, so the reload starts
                        // from nothing instead of adding to old rows.
                        mMessageFragmentPresenter.interactionList.clear()
                        mMessageFragmentPresenter.loadPage(0)
                    }

                    "interaction_sync_needed" -> {
                        val params = pIntent.extras
                        val interactionId = params!!.getString( "interactionID" )
                        // Only the first interaction with a matching ID is flagged. The loop stops
                        // there.
                        for (interaction in mMessageFragmentPresenter.interactionList ) {
                            if (interaction.getInteractionId() == interactionId) {
                                interaction.setHasAgentFeedback( true )
                                // Feedback is submitted only for a non-null ID, even though a null
                                // ID can match an interaction whose ID is also null.
                                if ( interactionId != null ) mMessageFragmentPresenter.submitFeedback( interactionId )
                                messagesRecyclerAdapter.notifyDataSetChanged()
                                break
                            }
                        }
                    }

                    "interaction_sync" -> {
                        val interactionId = pIntent .extras!!.getString( "interactionID" )
                        // The single interaction is read again from the local database into the
                        // INBOX folder manager. A failure here is printed and does not reach the
                        // outer catch.
                        try {
                            InboxManager.getInstance( InboxManager.FolderType.INBOX )!!
                                .updateInteractions( InteractionDao(hostContext).getInteractions( listOf(interactionId) ) )
                        } catch ( e: Exception ) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch ( e: Exception ) {
                e.printStackTrace()
            }
        }
    }


}
