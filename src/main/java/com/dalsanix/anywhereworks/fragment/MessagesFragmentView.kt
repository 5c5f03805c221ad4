/*
 * Runs the inbox message screen. A Fragment shows the presenter's interaction list in a
 * RecyclerView, runs multi-select actions on that list, lets the user set a presence status with
 * an optional end time, and filters the list by read state, account and a call-conclusion
 * checkbox. onAttach creates MessageFragmentPresenterImpl. onCreateView must run before any
 * handler, because it binds the lateinit views, builds the status-options and duration dialogs,
 * wires the listener objects, registers a local broadcast receiver and starts the first page load.
 * Taps arrive either at this fragment directly or through the companion's static entry points,
 * which act on the fragment passed in. Each path ends by calling the presenter, editing its lists
 * and notifying the adapter. Filter choices travel through SharedPreferences under MessageType,
 * CallConclusion and AccountNumberPosition; applyFilters writes them and toggleFilterVisibility
 * reads them back.
 */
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
import java.util.Calendar
import java.util.Date
import android.view.inputmethod.InputMethodManager
import com.dalsanix.anywhereworks.activity.InboundSearchActivity
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import android.graphics.Rect
import android.view.WindowManager
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.activity.NavigationActivity
import app.helpers.CommonHelper
import android.animation.ValueAnimator
import android.widget.Toast
import androidx.lifecycle.LiveData
import app.ui.ChangeObserver
import app.ui.MessageViewResizeListener
import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity
import com.dalsanix.anywhereworks.activity.ForwardViaEmailActivity
import app.ui.listeners.SwitchTimeChangedListener
import app.reminder.sheet.MentionItemClickListener
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import app.ui.MessagesToolbarClickListener
import app.ui.MessagesCancelListener
import app.ui.MessagesDateListener
import app.ui.MessagesMenuClickListener
import app.ui.MessagesButtonClickListener
import app.ui.MessagesClickListener
import app.ui.MessagesDismissListener
import app.ui.MessagesFooterClickListener
import app.ui.MessagesClickListener2
import app.ui.MessagesTapListener
import app.ui.MessagesDismissListener2
import app.ui.MessagesTouchListener
import app.ui.ClickDispatcher
import app.ui.MessagesActionClickListener
import app.helpers.PreferenceHelper
import android.animation.Animator
import androidx.recyclerview.widget.DiffUtil
import util.dispatch.DispatchTask

/**
 * Message list screen. The presenter owns the interaction list. This fragment edits that list
 * directly in places and then tells the adapter which rows changed.
 *
 * Status and filter handling of the messages screen: tap and double-tap status
 * changes, the duration and date pickers, the filter panel and the click
 * handlers that drive them.
 *
 * Receives the account list from the presenter and applies DiffUtil results computed for the
 * message list.
 */
class MessagesFragmentView : Fragment(), View.OnClickListener, MessagesListView {

    /**
     * mFilterState holds one of these two values, and toggleFilterVisibility switches between
     * them. STATE_VISIBLE means the filter panel was last toggled open, even while its slide
     * animation is still running.
     */
    enum class VisibilityState {
        STATE_VISIBLE,
        STATE_GONE
    }

    /**
     * Listener notified when the filter menu
     * visibility state changes.
     *
     * A fun interface, so callers can pass a lambda that receives the new filter visibility state.
     */
    fun interface VisibilityListener {
        /**
         * Called at the end of every toggleFilterVisibility with the state just set, but only if
         * setStateListener registered a listener. When the panel closes, the listener hears
         * STATE_GONE before the slide-out animation finishes.
         */
        fun onStateChanged( state: VisibilityState )
    }

    /**
     * One day. It is the first vacation option ("1 Day"), passed to addDays by onDurationSelected
     * and updateDurationOptions.
     */
    private val dayDurationValue = 1
    /**
     * Two days, the second vacation option ("2 Days"), used by onAvailableTabClicked.
     */
    private val daysOptionTwo = 2
    /**
     * Seven days, the third vacation option labelled "1 Week", used by onStatusTapped.
     */
    private val daysOptionThree = 7
    /**
     * Passed to addMinutes as the first lunch duration, which is labelled "15 Minutes".
     */
    private val allFilterCode = 15
    /**
     * Second lunch duration, labelled "30 Minutes", used by onAvailableTabClicked.
     */
    private val minutesOptionTwo = 30
    /**
     * Sixty minutes. It is the third lunch option ("Next Hour"), and also the second option for
     * any other title, where that option is also labelled "Next Hour".
     */
    private val minutesOptionThree = 60
    /**
     * Two hours, the third option for titles other than lunch and vacation ("Next 2 Hours"); see
     * onStatusTapped.
     */
    private val minutesOptionFour = 120

    /**
     * Only UNREAD changes a fetch: it sets unreadOnly to true.
     *
     * These names become labels by lowercasing and capitalising, so ALL shows as "All".
     */
    enum class FilterType {
        /**
         * Saved to preferences under MessageType by its name. toggleFilterVisibility compares the
         * stored text case-sensitively with "ALL" and treats any other value as UNREAD.
         */
        ALL,
        UNREAD
    }

    /**
     * Starts as STATE_GONE, matching onCreateView, which moves both filter panels 1000 px up off
     * screen.
     */
    private var mFilterState = VisibilityState.STATE_GONE
    /**
     * Mirrors filterCheckbox. updateFilterCheckbox keeps it in step, and hasMessages returns it to
     * the presenter.
     */
    private var filterChecked = true
    /**
     * True while the first visible row is at or above index 0. updateScrollState sets it after
     * each scroll, and enableRefresh forces it back to true.
     */
    private var isHeaderVisible = true
    /**
     * Set by showLoadingMore through markRefreshing and cleared by clearMessages. While true,
     * scroll paging asks for no page and refreshRequested only stops the spinner.
     */
    private var isLoading: Boolean = false
    /**
     * Chooses which panel toggleFilterVisibility animates: true moves filterContainerLayout, false
     * moves contentFrame. onRefreshStarted and the human click set it to true; onFilterDismissed
     * and the customer click set it to false.
     */
    private var isLoading2: Boolean = false
    /**
     * True while the list is in multi-select mode. setStatusPending sets it on the first long
     * press or check. It is cleared when the selection becomes empty or when clearSelection2 runs.
     * While it is true, row taps toggle selection, back press leaves the mode, and pull-to-refresh
     * is refused.
     */
    private var hasPendingStatus: Boolean = false
    var logTag = "MessagesFragmentView"
    /**
     * Label passed to sendInboundStatus at the end of submitStatus. Only the with-expiry handlers
     * assign it, so it keeps the last value set, and it is empty if none of them has run.
     */
    private var pendingStatusName: String = ""
    /**
     * The status text last passed to setStatusTitle. handleStatusTap, hideStatusBackground2 and
     * updateStatusOptions compare it with resource strings to decide what to show.
     */
    private var currentStatus: String = ""

    /**
     * Only the profile_updated_success broadcast writes it, setting it to the entity's photo id.
     */
    private lateinit var mUserProfileImageUrl: String

    /**
     * User status placed in the PresenceJDO that submitStatus publishes. Every handler that opens
     * the duration dialog sets it to "meeting" first; as a lateinit it throws if read before any
     * assignment.
     */
    private lateinit var mUserStatus: String

    /**
     * Set in onCreateView to the host activity's Resources. All status and duration string
     * comparisons go through it.
     */
    lateinit var resources2: Resources
    /**
     * Preferences from PreferenceHelper. They hold the saved filter choices, the presence JSON and
     * the welcome name.
     */
    lateinit var preference: SharedPreferences
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private var selectedAccount: AssetAccount? = null
    /**
     * Interactions selected in multi-select mode, at most 20, in the order they were tapped.
     * toggleInteractionSelection fills it and clearSelection2 empties it. markInteractionsRead and
     * the forward action read it, and messageList exposes it to the presenter.
     */
    private var interactions: ArrayList<Interaction> = arrayListOf()
    /**
     * Stored by removeItem. When filters are applied, showProgress shows it as the count in the
     * subheading instead of the activity's unread count.
     */
    private var mNavigationIndex = 0
    private var selectedPosition = 0
    private var pageIndex = 0
    private var scrollPosition = 0

    lateinit var alphaShowAnimation: Animation
    lateinit var slideInAnimation: Animation
    lateinit var mAlphaHide: Animation
    lateinit var backgroundVanishAnimation: Animation
    lateinit var mSlideDownAnimation: Animation
    lateinit var blinkAnimation: Animation

    var isTrashFolder = false

    // Helper classes

    lateinit var messagesRecyclerAdapter: InteractionAdapter
    /**
     * Rebuilt from scratch by each setAssetAccounts call. addAssetAccount assumes one already
     * exists.
     */
    lateinit var mAccountFilterAdapter: AccountFilterAdapter
    lateinit var mViewHelper: DialogHelper
    private lateinit var mCrashlyticsHelper: EventTracker
    lateinit var mPresenceStatusManager: PresenceStatusManager
    lateinit var timeHelper: TimeHelper
    /**
     * Event properties taken once from EventTracker in onCreateView and sent with the "Add Notes"
     * event in onItemMove.
     */
    private lateinit var mMap: HashMap<String, String>
    /**
     * Created in onAttach, so it exists before onCreateView calls attachToInbox, loadPage and
     * fetchAccounts.
     */
    private lateinit var mMessageFragmentPresenter: MessageFragmentPresenterImpl
    /**
     * AlertDialog built once in onCreateView from the duration layout and shown again for every
     * duration choice. submitStatus and onBackToStatusOptions dismiss it.
     */
    private lateinit var mSetStatusDurationDialog: AlertDialog
    /**
     * Custom Dialog built once in onCreateView. Its dismissal goes to MessagesDismissListener.
     */
    private lateinit var mStatusOptionsDialog: Dialog
    private lateinit var filterBinding: FilterBinding
    /**
     * Optional observer set through setStateListener and told the new state after each
     * toggleFilterVisibility.
     */
    private var listener: VisibilityListener? = null

    /**
     * Taps counted by tapCountReset. handleStatusTap reads the count 500 ms after each tap and
     * then sets it back to zero.
     */
    private var tapCount = 0

    /**
     * True when the status shown is not a taking-call status. setStatusTitle sets it, a double tap
     * in handleStatusTap flips it between available and away, and updateStatusOptions uses it to
     * pick the highlighted option.
     */
    private var isCustomOptionSelected = false

    // UI Components
    lateinit var binding: ContentBinding
    lateinit var accountMenuListView: ListView
    lateinit var mInboxRV: RecyclerView
    lateinit var actionBarContainer: RelativeLayout
    lateinit var mMovedStatusTV: LatoTextView
    lateinit var archiveButton: AppCompatImageView
    lateinit var forwardButton: AppCompatImageView
    lateinit var closeButton: AppCompatImageView
    lateinit var moreButton: AppCompatImageView
    private lateinit var filterButton: AppCompatImageView
    private lateinit var mOptionDialogIV: AppCompatImageView
    lateinit var mRippleEffect: AppCompatImageView
    lateinit var mTakingCallUserImage: AppCompatImageView
    lateinit var dateText: LatoTextView
    lateinit var mOptionDialogDescriptionTV: LatoTextView
    lateinit var headerSubtitleText: LatoTextView
    lateinit var mStatusTitleTV: LatoTextView
    lateinit var statusDurationTitle: LatoEditText
    lateinit var mCustomStatusTitleTV: LatoTextView
    private lateinit var selectedCountText: LatoTextView
    private lateinit var selectedTextCounter: TextView
    lateinit var mStatusDropdownLayout: RelativeLayout
    lateinit var mAvailableOptionLayout: RelativeLayout
    lateinit var availabilityDescriptionLayout: RelativeLayout
    lateinit var awayLayout: RelativeLayout
    lateinit var mFilterCloseTV: LatoTextView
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

    lateinit var lDurationBuilder: AlertDialog.Builder
    private lateinit var dialogLayout: RelativeLayout
    lateinit var statusOptionLayout: LinearLayout
    lateinit var statusDurationOptionLayout: LinearLayout
    lateinit var dateHeaderText: LatoTextView
    lateinit var mStatusBackground: LinearLayout
    lateinit var customLayout: RelativeLayout
    lateinit var statusDurationTV: LatoTextView
    lateinit var mCustomOptionLayout: LinearLayout
    lateinit var filterLayout: RelativeLayout
    lateinit var mNavToolbar: NavigationToolbar
    private lateinit var buttonBar: LinearLayout
    lateinit var emptyImage: ImageView
    lateinit var checkIcon: ImageView
    lateinit var profileImage: ImageView
    lateinit var statusIcon: ImageView
    lateinit var mMobileHelper: NetworkUtil
    lateinit var timePicker: TimePicker
    lateinit var mDateAndTimePicker: SingleDateAndTimePicker
    lateinit var mMeetingLunchTimeTV: LatoTextView
    lateinit var errorContainer: RelativeLayout
    lateinit var forwardIcon: ImageView
    private lateinit var statusTV: LatoTextView
    lateinit var extraStatusIcon: AppCompatImageView
    lateinit var mTrashFilterLayout: RelativeLayout
    lateinit var mStatusDescriptionTV: LatoTextView
    lateinit var mLabelTV: LatoTextView
    lateinit var mSubLabelTV: LatoTextView
    lateinit var mCustomTV: LatoTextView
    private var mPreviousTotal = 0
    private var mVisibleThreshold = 0
    /**
     * Index into the presenter's assetAccountList of the account picked in the filter panel.
     * onPositionSelected sets it, applyFilters saves it, and showProgress reads the title at this
     * index.
     */
    private var accountNumberPosition = 0
    private var mCurrentPage = 0
    lateinit var mSlideUpAnimation: Animation
    lateinit var mFadeInAnimation: Animation
    lateinit var mStatusLayout: LinearLayout
    lateinit var mFadeOutAnimation: Animation
    lateinit var mZoomInAnimation: Animation
    lateinit var mZoomOutAnimation: Animation
    lateinit var mFilterIconIV: ImageView
    lateinit var mEmptyLayout: RelativeLayout
    lateinit var mInfoTV: LatoTextView
    lateinit var mStatusContainer: RelativeLayout
    lateinit var mDropDownArrowIV: AppCompatImageView
    /**
     * Written only by the companion's setPendingStatus.
     */
    private var filterLabel: String? = null
    lateinit var archiveIcon: ImageView
    lateinit var allTab: LatoTextView
    lateinit var mMeetingOptionTV: LatoTextView
    private lateinit var mOptionDialogTitleTV: LatoTextView
    lateinit var mLunchOptionTV: LatoTextView
    lateinit var mVacationOptionTV: LatoTextView
    /**
     * Tracks whether the status option layout is shown. toggleStatusOptions slides the layout out
     * when this is true and in when it is false, then flips it.
     */
    private var hasMoreItems = false
    /**
     * Number of unread interactions in the current selection. It goes up when an unread row is
     * added and down when one is removed, and reaching 0 clears hasUnreadSelected.
     */
    private var customTapLimit = 0
    private var lastClickedPosition = 0
    /**
     * True once an unread interaction is in the selection. It decides whether the check icon or
     * mMsgUnread is shown in the action bar.
     */
    private var hasUnreadSelected = false
    lateinit var mMsgUnread: ImageView
    lateinit var mStatusOptionBg: View
    lateinit var statusDurationFirstOpt: LatoTextView
    lateinit var statusDurationSecondOpt: LatoTextView
    lateinit var statusDurationThirdOpt: LatoTextView
    lateinit var mDoneTV: LatoTextView
    lateinit var mStatusDurationBackIcon: ImageView
    lateinit var mFooterLayout: LinearLayout
    lateinit var mSlideInSlow: Animation
    lateinit var mSetCustomTimeIV: AppCompatImageView
    lateinit var mSetMeetingTimeIV: AppCompatImageView
    lateinit var mSetLunchTimeIV: AppCompatImageView
    lateinit var mSetVacationTimeIV: AppCompatImageView
    lateinit var filterShadowBG: View
    lateinit var countText: LatoTextView
    lateinit var mIvCloseMenu: ImageView
    lateinit var mWelcomeEmptyViewLayout: RelativeLayout
    lateinit var mToolbarLayout: RelativeLayout
    private lateinit var mAssetAccount: AssetAccount
    lateinit var mSearchContainer: RelativeLayout
    lateinit var mStatusIconIV: AppCompatImageView
    lateinit var mStatusDurationTitleTV: LatoTextView
    lateinit var mFirstDurationTV: LatoTextView
    lateinit var mSecondDurationTV: LatoTextView
    lateinit var mStatusClearIV: ImageView
    lateinit var mAllFilterLayout: RelativeLayout
    lateinit var mUnreadFilterLayout: RelativeLayout
    private lateinit var mStatusNoteLayout: LinearLayout
    private lateinit var mStatusNoteCloseIcon: AppCompatImageView
    lateinit var mCustomOptionTV: LatoTextView
    lateinit var mFilterOptionLayout: RelativeLayout
    lateinit var mEmptyWelcomTV: LatoTextView
    lateinit var mStatusParentLayout: LinearLayout

    // Custom types
    private var filterType = FilterType.ALL

    // Complex object members
    private var interactionListener = object : InteractionAdapter.InteractionListener {
        // Entering selection mode: only the first long press turns off swipe, sets the pending
        // flag, shows the action bar and fades out the toolbar. Every long press then toggles that
        // row.
        override fun onItemLongClick( position: Int ) {
            if ( !hasPendingStatus ) {
                messagesRecyclerAdapter.setSwipeEnabled( false)
                setStatusPending(this@MessagesFragmentView)
                dialogLayout.visibility = View.VISIBLE
                mNavToolbar.startAnimation( mAlphaHide )
                mNavToolbar.visibility = View.GONE
            }
             toggleInteractionSelection(this@MessagesFragmentView, position)
        }

        // In selection mode a tap toggles the row. Otherwise the tap logs two view events and
        // opens the detail screen.
        override fun onItemClick( position: Int ) {
            if ( hasPendingStatus ) {
                toggleInteractionSelection(this@MessagesFragmentView, position)
            } else {
                // Log message view analytics
                val analyticsTracker: AnalyticsTracker = AnalyticsTracker.getInstance(hostContext)
                analyticsTracker.logEvent("Message Viewed", "Inbox", "")
                analyticsTracker.logEvent("Message View Mode", "By Tap", "")

                // Create intent for message detail activity
                val intent = Intent(hostContext, MessageDetailActivityNew::class.java)
                val bundle = Bundle()
                // Both presenter lists, the tapped position and the current folder go into one
                // bundle under bundle_detail, which is the key this screen uses for every launch.
                bundle.putParcelableArrayList("asset_account_list", mMessageFragmentPresenter.assetAccountList)
                bundle.putParcelableArrayList("interaction_list", mMessageFragmentPresenter.interactionList)
                bundle.putInt("current_interaction_position", position)
                bundle.putSerializable("inbox_type", mMessageFragmentPresenter.getCurrentFolder())
                intent.putExtra("bundle_detail", bundle)

                startActivity(intent)
                // activity!! throws if the fragment has been detached by the time the tap is
                // handled.
                activity!!
                    .overridePendingTransition(R.anim.up_from_bottom, R.anim.no_change)
                Handler().postDelayed({
                }, 500)
            }
        }

        // Checking a row behaves exactly like a long press: the first check enters selection mode,
        // and every check toggles the row.
        override fun onItemCheck( position: Int ) {
            if ( !hasPendingStatus ) {
                messagesRecyclerAdapter.setSwipeEnabled( false)
                setStatusPending(this@MessagesFragmentView)
                dialogLayout.visibility = View.VISIBLE
                mNavToolbar.startAnimation( mAlphaHide )
                mNavToolbar.visibility = View.GONE
            }
            toggleInteractionSelection(this@MessagesFragmentView, position)
        }

        // Moves the row at position into folderType. Without a connection it only shows a toast,
        // and the list is left unchanged.
        override fun onItemMove(folderType: InboxManager.FolderType, position: Int) {
            val hasInternet = NetworkUtil.isConnected( hostContext )

            if ( hasInternet ) {

               val folderName = (hostContext.getString(R.string.moved_message))

                // The interaction is captured before moveInteraction, so the same object can be
                // removed afterwards by identity rather than by index.
                val interaction:Interaction = mMessageFragmentPresenter.interactionList[position]
                messagesRecyclerAdapter.resetSwipe()
                mMessageFragmentPresenter.moveInteraction( folderType,interaction )

                // Event properties get a Type entry set to the moved-message string before the
                // "Move Interaction" event is tracked.
                val bundle =EventTracker(hostContext).getEventProperties()
                bundle.put("Type",folderName)
                mCrashlyticsHelper.trackEvent("Move Interaction", bundle)
                mCrashlyticsHelper.trackEvent("Add Notes", mMap)

               // If the presenter list no longer holds the interaction, neither the removal nor
               // notifyItemRemoved happens. When it does, the adapter is told about the old
               // position.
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
        const val FIRST_PAGE = 0

        @JvmField
        val FILTER_MENU_HEIGHT_DP = 272

        /**
         * Static, so it outlives this fragment instance. Being private, it can only be set inside
         * this class, and only applyFilters writes it, always to true. After the first apply,
         * refresh and paging use fetchHistory.
         */
        private var filtersApplied = false

        /**
         * Read by MessageFragmentPresenterImpl: true while filters are applied, so a list update
         * refetches history from offset 0 with the saved filter choices.
         */
        @JvmStatic
        fun getStatusFlag(): Boolean = filtersApplied

        /**
         * Shared like filtersApplied: set by the presenter when a history fetch reports its last
         * page, cleared when a fetch starts again from offset 0.
         */
        private var lastPageLoaded = false

        /**
         * Read by MessageDetailActivityNew before it asks for the next page from the detail screen.
         */
        @JvmStatic
        fun isLastPageLoaded(): Boolean = lastPageLoaded

        @JvmStatic
        fun setLastPageLoaded(loaded: Boolean) {
            lastPageLoaded = loaded
        }

        /**
         * Each static entry point takes the fragment it acts on, so code that holds only a
         * fragment reference can reach its private state. This one sets isLoading2 to false so the
         * toggle moves contentFrame.
         */
        @JvmStatic
        fun onFilterDismissed(fragment: MessagesFragmentView) {
            fragment.isLoading2 = false
            fragment.toggleFilterVisibility()
        }

        @JvmStatic
        fun handleStatusTap(fragment: MessagesFragmentView) = fragment.handleStatusTap()

        @JvmStatic
        fun onStatusClicked(fragment: MessagesFragmentView) = fragment.updateFilterCheckbox()

        @JvmStatic
        fun onDurationSelected(fragment: MessagesFragmentView) {
            // First duration option. For a title that is neither lunch nor vacation, no time
            // is added, but the option is still shown as selected.
            fragment.clearDurationSelection()
            // The trim drops leading and trailing characters whose code is at or below a space, so
            // padding around the title does not stop the match. For example, a title equal to
            // lunch_info_otv adds 15 minutes.
            val content = fragment.statusDurationTitle.text.toString().trim { it <= ' ' }
            if (content == fragment.resources2.getString(R.string.lunch_info_otv)) {
                fragment.mMessageFragmentPresenter.addMinutes(fragment.allFilterCode)
            } else if (content == fragment.resources2.getString(com.dalsanix.anywhereworks.R.string.status_vacation)) {
                fragment.mMessageFragmentPresenter.addDays(fragment.dayDurationValue)
            }
            // Set after clearDurationSelection, so only the first option stays highlighted.
            fragment.statusDurationFirstOpt.isSelected = true
        }

        /**
         * Setting isLoading2 to true makes the following toggle move filterContainerLayout rather
         * than contentFrame.
         */
        @JvmStatic
        fun onRefreshStarted(fragment: MessagesFragmentView) {
            fragment.isLoading2 = true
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

        /**
         * Dismissing fires MessagesDismissListener, which onCreateView attached to this dialog.
         */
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

        /**
         * Bold font on All and regular on Unread, with filterType set back to ALL. Only the panel
         * changes here; preferences stay as they were until applyFilters.
         */
        @JvmStatic
        fun resetFilters(fragment: MessagesFragmentView) {
            fragment.filterBinding.unreadFilterTV.setCustomFont(
                fragment.hostContext,
                fragment.resources.getString(com.dalsanix.anywhereworks.R.string.font_lato_regular)
            )
            fragment.filterBinding.allFilterTV.setCustomFont(
                fragment.hostContext,
                fragment.resources.getString(com.dalsanix.anywhereworks.R.string.font_lato_bold)
            )
            // updateFilterVisibility then shows the All indicator and hides the Unread one.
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
         * Second duration option. For example, a lunch title adds 30 minutes, a vacation title
         * adds 2 days, and any other title adds 60 minutes.
         */
        @JvmStatic
        fun onAvailableTabClicked(fragment: MessagesFragmentView) {
            fragment.clearDurationSelection()
            fragment.statusDurationSecondOpt.isSelected = true
            val selected = fragment.statusDurationTitle.text.toString().trim { it <= ' ' }
            if (selected == fragment.resources2.getString(R.string.lunch_info_otv)) {
                fragment.mMessageFragmentPresenter.addMinutes(fragment.minutesOptionTwo)
            } else if (selected == fragment.resources2.getString(com.dalsanix.anywhereworks.R.string.status_vacation)) {
                fragment.mMessageFragmentPresenter.addDays(fragment.daysOptionTwo)
            } else {
                fragment.mMessageFragmentPresenter.addMinutes(fragment.minutesOptionThree)
            }
        }

        /**
         * Passes the picked hour and minute to the presenter. submitStatus later takes the end
         * time from the presenter's calendar.
         */
        @JvmStatic
        fun onTimePicked(fragment: MessagesFragmentView, hour: Int, minute: Int) {
            fragment.mMessageFragmentPresenter.setTime(hour, minute)
        }

        // Selects or deselects the interaction at the given position, up to 20 at a time
        internal fun toggleInteractionSelection(view:MessagesFragmentView, position:Int){
            // Recorded before any checks, so it holds the last tapped position even when the
            // 20-item limit rejects the tap.
            view.lastClickedPosition = position
            val interaction = view.mMessageFragmentPresenter.interactionList.get(position)
            // Captured before the toggle. It is rewritten to true below when the last unread item
            // leaves the selection, so the icon logic treats the remaining selection as read.
            var read = interaction.isRead()
            if (!interaction.isSelected()){
                // The contains check blocks duplicates. For example, with 20 items selected,
                // tapping a 21st unselected row shows the toast and returns before any row or
                // counter is updated.
                if (!view.interactions.contains(interaction) && view.interactions.size < 20) {
                    view.interactions.add(interaction)
                    interaction.setSelected(true)
                    // Only unread rows count here, so customTapLimit equals the number of unread
                    // interactions selected.
                    if (!read) view.customTapLimit++
                } else if (view.interactions.size >= 20){
                    DialogHelper.showToast(view.hostContext, "Reached maximum limit of 20 ")
                    return
                }
            } else {
                view.interactions.remove(interaction)
                interaction.setSelected(false)
                // When deselecting brings the unread count to 0, hasUnreadSelected is cleared. For
                // example, select unread A and read B, then deselect A: the count drops from 1 to
                // 0 and mMsgUnread shows again.
                if (!read){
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

            // The same object is written back into its slot. The adapter then redraws every row,
            // and setSelectedPosition also notifies this row and sends interaction_updated.
            view.mMessageFragmentPresenter.interactionList.set(position, interaction)
            view.messagesRecyclerAdapter.notifyDataSetChanged()
            view.setSelectedPosition(position)

            // An empty selection ends selection mode: the unread count is reset, the toolbar fades
            // back in, the action bar is hidden and the counter text is cleared.
            if (view.interactions.size == 0){
                view.customTapLimit = 0
                view.messagesRecyclerAdapter.setSelectionMode(true)
                view.hasPendingStatus = false
                view.mNavToolbar.let {
                    it.startAnimation(view.alphaShowAnimation)
                    it.visibility = View.VISIBLE
                }
                view.dialogLayout.visibility = View.GONE
                view.selectedTextCounter.text = ""
            } else {
                view.selectedTextCounter.text = view.interactions.size.toString()
            }

            // Picks the bulk action icon: mMsgUnread while only read rows are selected, and the
            // check icon once any unread row is in. Selecting a read row while an unread one is
            // still selected leaves both icons as they are.
            if (read && !view.hasUnreadSelected) {
                view.mMsgUnread.visibility = View.VISIBLE
                view.checkIcon.visibility = View.GONE
            } else if (!read){
                view.checkIcon.visibility = View.VISIBLE
                view.mMsgUnread.visibility = View.GONE
                view.hasUnreadSelected = true
            }
        }

        /**
         * Marks selection mode as active. Callers use it on the first long press or check.
         */
        internal fun setStatusPending(view:MessagesFragmentView){
            view.hasPendingStatus = true
        }

        /**
         * Only sets the flag. The swipe layout's enabled state is changed only by
         * updateScrollState.
         */
        internal fun enableRefresh(view:MessagesFragmentView){
            view.isHeaderVisible = true
        }

        internal fun setPendingStatus(view:MessagesFragmentView, pendingStatus:String?){
            view.filterLabel = pendingStatus
        }

        /**
         * Casts hostContext to NavigationActivity to hide the keyboard, so the host must be that
         * activity. The duration dialog is swapped back for the options dialog.
         */
        @JvmStatic
        fun onBackToStatusOptions(view:MessagesFragmentView){
            CommonHelper.hideKeyboard(view.hostContext as NavigationActivity)
            view.mSetStatusDurationDialog.dismiss()
            view.mStatusOptionsDialog.show()
        }

        /**
         * Hides the ripple and status background for every status except the status_available
         * text. The note layout disappears with them, because mStatusBackground is the same view.
         */
        @JvmStatic
        fun hideStatusBackground2(view:MessagesFragmentView){
            if(view.currentStatus != view.resources2.getString(R.string.status_available)){
                view.mRippleEffect.visibility = View.GONE
                view.mStatusBackground.visibility = View.GONE
                Handler().postDelayed(Runnable {
                }, 500)
            }
        }

        /**
         * The accounts are copied into the presenter's own list in place, so every holder of that
         * list object sees the new accounts. A null list is ignored.
         */
        @JvmStatic
        fun onAssetsChanged(view:MessagesFragmentView, pAccountsList: List<AssetAccount>?) {
            Log.i(view.logTag, "Asset Onchanged called")
            if (pAccountsList != null) {
                val mMessageFragmentPresenter = view.mMessageFragmentPresenter
                mMessageFragmentPresenter.updateAccountList(pAccountsList)
                // clear and addAll run before showProgress, which may insert the "All Accounts"
                // placeholder at index 0 of this same list.
                mMessageFragmentPresenter.assetAccountList.clear()
                mMessageFragmentPresenter.assetAccountList.addAll(pAccountsList)
                view.showProgress()
                // The filter lists the presenter's accounts (with "All Accounts" first), the list
                // its positions index. A null list is ignored.
                view.setAssetAccounts(mMessageFragmentPresenter.assetAccountList as java.util.ArrayList<AssetAccount?>)
            }
        }

        /**
         * The selected check stops a second tap from resending the same vacation status. The
         * options panel is toggled in either case.
         */
        @JvmStatic
        fun onVacationSelected(view:MessagesFragmentView){
            if (!view.mVacationLayout.isSelected()) {
                view.clearStatusSelection()
                view.mVacationLayout.isSelected = true

                var title = view.resources2.getString(R.string.presence_vacation)
                var message = view.resources2.getString(R.string.presence_oncall)

                view.setStatusTitle(title, message)
                val mMessageFragmentPresenter = view.mMessageFragmentPresenter
                // Sends "Vacation Without Expiry" and publishes presence as "meeting" with the
                // vacation text and false as the flag.
                mMessageFragmentPresenter.sendInboundStatus("Vacation Without Expiry")

                title = view.resources2.getString(R.string.vacation)
                mMessageFragmentPresenter.updatePresence("meeting", title, false)
            }
            view.toggleStatusOptions()
        }

        /**
         * Unlike onAvailableClicked, this has no selected check, so it always resends "Available".
         * It closes the options dialog rather than toggling the panel.
         */
        @JvmStatic
        fun onAvailableSelected(view:MessagesFragmentView){
            var title = view.resources2.getString(R.string.presence_online)
            var message = view.resources2.getString(R.string.presence_available)
            view.setStatusTitle(title, message)

            val mMessageFragmentPresenter = view.mMessageFragmentPresenter
            mMessageFragmentPresenter.sendInboundStatus("Available")
            title = view.resources2.getString(R.string.status_online)

            mMessageFragmentPresenter.updatePresence("online", title, true)

            view.mStatusOptionsDialog.dismiss()
        }

        @JvmStatic
        fun applyUnreadFilter(fragment: MessagesFragmentView) = fragment.applyUnreadFilter()

        @JvmStatic
        fun onMeetingOptionClick(fragment: MessagesFragmentView) = fragment.onMeetingOptionClick()

        @JvmStatic
        fun onLunchOptionClick(fragment: MessagesFragmentView) = fragment.onLunchOptionClick()

        @JvmStatic
        fun onMeetingWithoutExpiryClick(fragment: MessagesFragmentView) = fragment.onMeetingWithoutExpiryClick()

        @JvmStatic
        fun onMeetingWithExpiryClick(fragment: MessagesFragmentView) = fragment.onMeetingWithExpiryClick()

        @JvmStatic
        fun onMeetingExpiryOptionClick(fragment: MessagesFragmentView) = fragment.onMeetingExpiryOptionClick()

        @JvmStatic
        fun onLunchWithoutExpiryClick(fragment: MessagesFragmentView) = fragment.onLunchWithoutExpiryClick()

        @JvmStatic
        fun onLunchWithExpiryClick(fragment: MessagesFragmentView) = fragment.onLunchWithExpiryClick()

        @JvmStatic
        fun onLunchExpiryOptionClick(fragment: MessagesFragmentView) = fragment.onLunchExpiryOptionClick()

        @JvmStatic
        fun hideStatusBackground(fragment: MessagesFragmentView) = fragment.hideStatusBackground()

        @JvmStatic
        fun openSearch(fragment: MessagesFragmentView) = fragment.openSearch()

        @JvmStatic
        fun submitStatus(fragment: MessagesFragmentView, view: View?) = fragment.submitStatus(view)
    }

    /**
     * Registered with LocalBroadcastManager in onCreateView and unregistered in onDestroyView.
     * LocalBroadcastManager delivers on the main thread. The outer catch prints and drops any
     * exception from a branch, including a !! on a missing extra.
     */
    private var mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive( context: Context, pIntent: Intent ) {
            try {
                // An intent with no action is ignored.
                val action = pIntent.action ?: return
                when (action) {
                    "customer_updated_contact" -> {

                        // The contact comes from the bundle_detail bundle. After the presenter
                        // updates the customer, interaction_updated is broadcast.
                        val bundle = pIntent.getBundleExtra("bundle_detail")

                        if ( bundle != null ) {
                            val contact = bundle.getSerializable("contact_collection") as Contact?
                            if (mMessageFragmentPresenter.interactionList != null || mMessageFragmentPresenter.interactionList.size > 0) {
                                mMessageFragmentPresenter.updateCustomer(contact!!)
                                LocalBroadcastManager.getInstance(hostContext).sendBroadcast (
                                    Intent( "interaction_updated" )
                                )
                            }
                        }
                    }
                    "reminder_set" -> {
                        // replaceInteraction returns the row index, or -1 when nothing matched.
                        // Only an index inside the current list is refreshed.
                        val interaction = pIntent.extras!!["interaction"] as Interaction?
                        val itemPosition: Int = mMessageFragmentPresenter.replaceInteraction(interaction!!)
                        if ( itemPosition > -1 ) {
                            if (itemPosition < mMessageFragmentPresenter.interactionList.size) {
                                setSelectedPosition(itemPosition)
                            }
                        }
                    }

                    "interaction_updated" -> {
                        // The read_status and is_profile_updated_successfully extras are cast to
                        // Boolean, so an intent without them throws and ends up in the outer
                        // catch.
                        val interaction = pIntent.extras!!["interaction"] as Interaction?
                        val isRead = pIntent.extras!!["read_status"] as Boolean
                        val isProfileUpdated = pIntent.extras!!["is_profile_updated_successfully"] as Boolean
                        Log.i(logTag, "" + isProfileUpdated)
                        // A successful profile update removes the interaction: the adapter hears
                        // about the removal first, then the row leaves the list.
                        if ( isProfileUpdated ) {
                            messagesRecyclerAdapter.notifyItemRemoved(mMessageFragmentPresenter.interactionList.indexOf( interaction ) )
                            mMessageFragmentPresenter.interactionList.remove( interaction )
                        } else if ( isRead ) {
                            // The presenter marks the interaction read, and its row is redrawn.
                            // showProgress then refreshes the subheading count in every branch.
                            mMessageFragmentPresenter.setInteractionRead( interaction!!, isRead )
                            setSelectedPosition( mMessageFragmentPresenter.interactionList.indexOf(interaction) )
                        }
                        showProgress()
                    }

                    "profile_updated_success" -> {
                        // Keeps the photo id from the entity in the entity bundle.
                        val bundleExtra = pIntent.getBundleExtra("entity")!!
                        val entityJDO  = bundleExtra.get("entity_jdo") as EntityJDO?
                        val photoId =entityJDO!!.getPhotoID()

                        mUserProfileImageUrl = photoId

                        if (mUserProfileImageUrl != null && mUserProfileImageUrl == "") {

                        }
                    }

                    "account_access_changed" -> {
                        // A change in account access reloads access rules, the first page and the
                        // account list, in that order.
                        mMessageFragmentPresenter.loadAccountAccess()
                        mMessageFragmentPresenter.loadPage(0)
                        mMessageFragmentPresenter.fetchAccounts()
                    }
                    "action_sync_update" -> {
                        Log.i(logTag, " !!!! Sync Update Receiver called")
                        Log.d(logTag, "HISTORY UPDATE  :  !!!! Sync Update Receiver called ")

                        // Unless the sender set ignore_locale_updates, the presenter applies the
                        // history update and every row is redrawn.
                        val ignoreLocalUpdates = pIntent.getBooleanExtra("ignore_locale_updates", false)
                        if ( !ignoreLocalUpdates ) {
                            mMessageFragmentPresenter.handleHistoryUpdate( pIntent )
                            messagesRecyclerAdapter.notifyDataSetChanged()
                        }
                    }

                    "action_re_sync" -> {
                        Log.d(logTag, "HISTORY UPDATE  :ReSync ReFetching ")
                        // Clears the presenter list, then reloads page 0.
                        mMessageFragmentPresenter.interactionList.clear()
                        mMessageFragmentPresenter.loadPage(0)
                    }

                    "interaction_sync_needed" -> {
                        // Only the first interaction with a matching id is flagged as having agent
                        // feedback. The break stops the scan there, and submitFeedback runs only
                        // for a non-null id.
                        val params = pIntent.extras
                        val interactionId = params!!.getString( "interactionID" )
                        for (interaction in mMessageFragmentPresenter.interactionList ) {
                            if (interaction.getInteractionId() == interactionId) {
                                interaction.setHasAgentFeedback( true )
                                if ( interactionId != null ) mMessageFragmentPresenter.submitFeedback( interactionId )
                                messagesRecyclerAdapter.notifyDataSetChanged()
                                break
                            }
                        }
                    }

                    "interaction_sync" -> {
                        // Reads the interaction from the local InteractionDao and hands it to the
                        // INBOX manager. The inner catch keeps a failure here from reaching the
                        // outer one.
                        val interactionId = pIntent .extras!!.getString( "interactionID" )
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

    /**
     * Every Exception thrown while laying out children is logged and that layout pass is dropped
     * instead of crashing; the catch is wider than the IndexOutOfBoundsException named in the
     * message.
     *
     * Swallows and logs any exception thrown while laying out children, so a RecyclerView out of
     * sync with its adapter skips that layout pass instead of crashing the app.
     */
    class InboxLayoutManager(context: Context) : LinearLayoutManager(context) {

        override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (e: Exception) {
                Log.e("Error", "IndexOutOfBoundsException in RecyclerView happens", e)
            }
        }
    }

    /**
     * Same as onVacationClicked, except that it does not toggle the status option panel first.
     */
    fun selectVacation() {
        showSetStatusDurationDialog()
        updateDurationOptions(com.dalsanix.anywhereworks.R.string.status_vacation)
        mUserStatus = "meeting"
        pendingStatusName = "Vacation With Expiry"
    }

    /**
     * Hides the preset durations and marks the custom one. A vacation title gets the date-and-time
     * picker. Any other title gets the time picker, set to the hour and minute of
     * timeHelper.serverTime.
     */
    fun showDateFilterOptions() {
        // resetDurationOptions later shows the preset layout again and hides both pickers.
        statusDurationOptionLayout.visibility = View.GONE
        clearDurationSelection()
        mCustomTV.isSelected = true
        if (statusDurationTitle.text.toString() == resources2.getString(com.dalsanix.anywhereworks.R.string.status_vacation)) {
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
     * Third duration option. For example, a lunch title adds 60 minutes ("Next Hour") and a
     * vacation title adds 7 days ("1 Week").
     */
    fun onStatusTapped() {
        clearDurationSelection()
        statusDurationThirdOpt.isSelected = true
        val content = statusDurationTitle.text.toString().trim { it <= ' ' }
        if (content == resources2.getString(R.string.lunch_info_otv)) {
            mMessageFragmentPresenter.addMinutes(minutesOptionThree)
        } else if (content == resources2.getString(com.dalsanix.anywhereworks.R.string.status_vacation)) {
            mMessageFragmentPresenter.addDays(daysOptionThree)
        } else {
            // For titles other than lunch and vacation, the options move up one step: the
            // third option uses minutesOptionFour.
            mMessageFragmentPresenter.addMinutes(minutesOptionFour)
        }
    }

    /**
     * While a page is loading or selection mode is on, the pull is refused: only the spinner is
     * stopped.
     */
    fun refreshRequested() {
        if (isLoading || hasPendingStatus) {
            if (mSwipeRefreshLayout.isRefreshing) {
                mSwipeRefreshLayout.isRefreshing = false
            }
            return
        }

        // With filters applied, the refresh refetches from offset 0 using the unread flag and the
        // call-conclusion checkbox. Otherwise it asks loadPage for -1.
        if (filtersApplied) {
            val unreadOnly = filterType == FilterType.UNREAD
            mMessageFragmentPresenter.fetchHistory(0, unreadOnly, filterBinding.callConclusionCheckBox.isChecked)
        } else {
            mMessageFragmentPresenter.loadPage(-1)
        }
    }

    /**
     * Needs a connection; offline it only shows a toast. The presenter switches account, and
     * showProgress rebuilds the subheading from the new filterType.
     */
    fun applyFilters() {
        mMobileHelper
        if (NetworkUtil.isConnected(hostContext)) {
            filtersApplied = true
            val unreadOnly = filterType == FilterType.UNREAD
            mMessageFragmentPresenter.selectAccount(accountNumberPosition)
            showProgress()

            // commit saves synchronously before toggleFilterVisibility runs. That toggle reads
            // MessageType, CallConclusion and AccountNumberPosition back from preferences, so
            // saving afterwards would put the old choices back on screen.
            val editor = preference.edit().putString("MessageType", filterType.name)
            editor.putBoolean("CallConclusion", filterBinding.callConclusionCheckBox.isChecked)
                .putInt("AccountNumberPosition", accountNumberPosition).commit()
            // Closes the panel, then starts the filtered fetch from offset 0.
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
        mUserStatus = "meeting"
        pendingStatusName = "Vacation With Expiry"
    }

    /**
     * For example, one tap shows the ripple and status background (unless the status is
     * status_off) and logs "By Navigation". Two taps log "By Double tap" and flip between
     * available and away. Three or more taps match no branch and only reset the count.
     */
    fun handleStatusTap() {
        when (tapCount) {
            1 -> {
                if (currentStatus != resources2.getString(com.dalsanix.anywhereworks.R.string.status_off)) {
                    mRippleEffect.visibility = View.VISIBLE
                    mStatusBackground.visibility = View.VISIBLE
                }
                // voiceClient!! throws if the presenter has no voice client.
                mMessageFragmentPresenter.voiceClient!!.trackEvent("Status Change Mode", "By Navigation", "")
            }
            2 -> {
                mMessageFragmentPresenter.voiceClient!!.trackEvent("Status Change Mode", "By Double tap", "")
                if (currentStatus != resources2.getString(com.dalsanix.anywhereworks.R.string.status_off)) {
                    mStatusBackground.visibility = View.GONE
                    mRippleEffect.visibility = View.GONE
                    // A custom status goes back to available and online presence, and any other
                    // status goes to away as "meeting". The flag is flipped so the next double tap
                    // reverses the change.
                    if (isCustomOptionSelected) {
                        mTakingCallUserImage.setImageResource(com.dalsanix.anywhereworks.R.drawable.ic_available)
                        mStatusTitleTV.text = resources2.getString(com.dalsanix.anywhereworks.R.string.status_available)
                        mStatusDescriptionTV.text = resources2.getString(com.dalsanix.anywhereworks.R.string.business_hours)
                        val availableMessage = resources2.getString(com.dalsanix.anywhereworks.R.string.message_available)
                        mMessageFragmentPresenter.updatePresence("online", availableMessage, true)
                        isCustomOptionSelected = false
                    } else {
                        mTakingCallUserImage.setImageResource(com.dalsanix.anywhereworks.R.drawable.icon_meeting)
                        mStatusTitleTV.text = resources2.getString(com.dalsanix.anywhereworks.R.string.status_away)
                        mStatusDescriptionTV.text = resources2.getString(com.dalsanix.anywhereworks.R.string.away_status_message)
                        val awayMessage = resources2.getString(com.dalsanix.anywhereworks.R.string.status_away)
                        mMessageFragmentPresenter.updatePresence("meeting", awayMessage, false)
                        isCustomOptionSelected = true
                    }
                }
            }
        }
        // The reset runs on every call, so the delayed calls posted after the first one see 0 and
        // do nothing.
        tapCount = 0
    }

    /**
     * Tapping an already selected Available only closes the panel. Otherwise it highlights
     * Available, shows the business-hours title, sends "Available" and publishes online presence.
     */
    fun onAvailableClicked() {
        if (getAvailableFilterLayout().isSelected) {
            toggleStatusOptions()
            return
        }

        clearStatusSelection()
        getAvailableFilterLayout().isSelected = true
        setStatusTitle(
            resources2.getString(com.dalsanix.anywhereworks.R.string.status_available),
            resources2.getString(com.dalsanix.anywhereworks.R.string.business_hours)
        )
        mMessageFragmentPresenter.sendInboundStatus("Available")
        val availableMessage = resources2.getString(com.dalsanix.anywhereworks.R.string.message_available)
        mMessageFragmentPresenter.updatePresence("online", availableMessage, true)
        toggleStatusOptions()
    }

    fun onCancelClicked() {
        toggleStatusOptions()
    }

    /**
     * If the custom option is already active, only the panel is toggled. Otherwise the duration
     * dialog opens with the custom title, which updateDurationOptions makes editable.
     */
    fun onMeetingClicked() {
        if (!customLayout.isSelected) {
            showSetStatusDurationDialog()
            updateDurationOptions(R.string.availability_info)
            mUserStatus = "meeting"
        }
        toggleStatusOptions()
    }

    /**
     * For example, two taps 200 ms apart: both increment the count to 2, the first delayed call
     * sees 2 and handles a double tap, and the second sees 0.
     */
    fun tapCountReset() {
        tapCount++
        // Taps within the delay are counted together, then evaluated as single or double tap
        Handler().postDelayed({ handleStatusTap() }, 500)
    }

    /**
     * Writes the picked date straight into the presenter's calendar, which submitStatus reads as
     * the end time.
     */
    fun onDatePicked(newDate: Date) {
        mMessageFragmentPresenter.calendar.timeInMillis = newDate.time
    }

    /**
     * Unread becomes bold and All regular, and filterType is set to UNREAD. Nothing is saved until
     * applyFilters, so closing the panel by toggle restores the saved choice.
     */
    private fun applyUnreadFilter() {
        filterBinding.unreadFilterTV.setCustomFont(
            hostContext,
            resources.getString(R.string.unread_font_type)
        )
        filterBinding.allFilterTV.setCustomFont(
            hostContext,
            resources.getString(R.string.all_reg_font)
        )
        filterType = FilterType.UNREAD
        updateFilterVisibility()
    }

    private fun markInteractionsRead(read: Boolean) {
        // The Inbox's manager marks them on the server and passes each one back to the presenter.
        // An empty list sends nothing.
        if (read) mMessageFragmentPresenter.interactionManager!!.markAsRead(interactions, false)
        else mMessageFragmentPresenter.interactionManager!!.markAsUnread(interactions, false)
    }

    /**
     * Exactly one of the two indicators is visible, matching filterType.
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

    /**
     * Shows a status title and description and records the status in currentStatus. For example, a
     * status containing taking_calls_avalability is shown as the taking_call text, while
     * currentStatus keeps the original text.
     */
    private fun setStatusTitle(status: String, endTime: String) {
        val takingCallAvailability = resources2.getString(R.string.taking_calls_avalability)
        // contains with false as ignoreCase is a case-sensitive match.
        mStatusTitleTV.text = if (status.contains(takingCallAvailability, false))
            resources2.getString(R.string.taking_call) else status
        currentStatus = status
        // The dropdown is hidden only when the status equals the available string exactly.
        if (status == resources.getString(R.string.available))
            mStatusDropdownLayout.visibility = View.GONE
        else
            mStatusDropdownLayout.visibility = View.VISIBLE

        mStatusDescriptionTV.text = endTime
        val takingCallStatus = resources2.getString(R.string.taking_call_status)
        // The taking-call icon also clears isCustomOptionSelected. Any other status gets the
        // settings icon and marks the status as custom.
        if (status.contains(takingCallStatus, false)) {
            mTakingCallUserImage.setImageResource(R.drawable.taking_call_ic)
            isCustomOptionSelected = false
        } else {
            mTakingCallUserImage.setImageResource(R.drawable.settings)
            isCustomOptionSelected = true
        }
    }

    /**
     * Closes the option panel, then opens the duration dialog with the editable custom title.
     */
    private fun onMeetingOptionClick() {
        toggleStatusOptions()
        showSetStatusDurationDialog()
        updateDurationOptions(R.string.availability_info)
        mUserStatus = "meeting"
    }

    /**
     * Like onMeetingOptionClick but without toggling the panel. pendingStatusName is not changed,
     * so submitStatus sends whatever it last held.
     */
    private fun onLunchOptionClick() {
        showSetStatusDurationDialog()
        updateDurationOptions(R.string.availability_info)
        mUserStatus = "meeting"
    }

    /**
     * A second tap on an already selected meeting does not resend the status. The panel is toggled
     * in either case.
     */
    private fun onMeetingWithoutExpiryClick() {
        if (!mMeetingLayout.isSelected) {
            clearStatusSelection()
            mMeetingLayout.isSelected = true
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

    /**
     * Preselects the first duration, then opens the dialog with the meeting labels and names the
     * status "Meeting With Expiry" for submitStatus.
     */
    private fun onMeetingWithExpiryClick() {
        statusDurationFirstOpt.isSelected = true
        toggleStatusOptions()
        showSetStatusDurationDialog()
        updateDurationOptions(R.string.meeting_info_otv)
        mUserStatus = "meeting"
        pendingStatusName = "Meeting With Expiry"
    }

    /**
     * Same as onMeetingWithExpiryClick, except that the option panel is not toggled.
     */
    private fun onMeetingExpiryOptionClick() {
        statusDurationFirstOpt.isSelected = true
        showSetStatusDurationDialog()
        updateDurationOptions(R.string.meeting_info_otv)
        mUserStatus = "meeting"
        pendingStatusName = "Meeting With Expiry"
    }

    /**
     * Sends "Lunch Without Expiry" and publishes presence as "meeting" with the lunch text. The
     * guard skips this when lunch is already selected.
     */
    private fun onLunchWithoutExpiryClick() {
        if (!mLunchLayout.isSelected) {
            clearStatusSelection()
            mLunchLayout.isSelected = true
            setStatusTitle(
                resources2.getString(R.string.lunch),
                resources2.getString(R.string.until_manual_change)
            )
            mMessageFragmentPresenter.sendInboundStatus("Lunch Without Expiry")
            val availability = resources2.getString(R.string.lunch_info_otv)
            mMessageFragmentPresenter.updatePresence("meeting", availability, false)
        }
        toggleStatusOptions()
    }

    /**
     * Opens the lunch durations. updateDurationOptions also adds the first 15 minutes to the
     * presenter's calendar.
     */
    private fun onLunchWithExpiryClick() {
        showSetStatusDurationDialog()
        updateDurationOptions(R.string.lunch_info_otv)
        mUserStatus = "meeting"
        pendingStatusName = "Lunch With Expiry"
    }

    /**
     * Same as onLunchWithExpiryClick, but toggles the option panel first.
     */
    private fun onLunchExpiryOptionClick() {
        toggleStatusOptions()
        showSetStatusDurationDialog()
        updateDurationOptions(R.string.lunch_info_otv)
        mUserStatus = "meeting"
        pendingStatusName = "Lunch With Expiry"
    }

    /**
     * The presenter opens the account at once. The position is saved to preferences only by
     * applyFilters, so a toggle without applying reopens the saved account.
     */
    fun onPositionSelected(position: Int) {
        mMessageFragmentPresenter.openAccount(position)
        accountNumberPosition = position
    }

    /**
     * The search screen gets the presenter's account list under bundle_detail, and two analytics
     * events are logged before the slide transition.
     */
    fun openSearch() {
        val intent = Intent(hostContext, InboundSearchActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelableArrayList(
            "asset_account_list",
            mMessageFragmentPresenter.assetAccountList
        )
        intent.putExtra("bundle_detail", bundle)
        startActivity(intent)
        AnalyticsTracker.getInstance(hostContext).logEvent(
            "Inbox Dropdown", "Search", ""
        )
        AnalyticsTracker.getInstance(hostContext).logEvent(
            "Message Search", "Search", ""
        )
        requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
    }

    /**
     * Clears every highlight in the options dialog, then highlights the current status and shows
     * the dialog.
     */
    private fun updateStatusOptions() {
        mCustomStatusTitleTV.visibility = View.GONE
        mAvailableOptionLayout.isSelected = false
        mMeetingOptionTV.isSelected = false
        mLunchOptionTV.isSelected = false
        mVacationOptionTV.isSelected = false
        mCustomOptionLayout.isSelected = false
        // A non-custom status shows the taking-call icon and the available text. A custom status
        // shows currentStatus, with "until manual change" as its description.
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
            // Meeting, lunch and break_status map to the meeting, lunch and vacation options. For
            // example, any other status such as "Training" highlights the custom option and shows
            // "(Training)".
            when {
                currentAvailabilityStatus == resources2.getString(R.string.meet) -> mMeetingOptionTV.isSelected = true
                currentAvailabilityStatus == resources2.getString(R.string.lunch) -> mLunchOptionTV.isSelected = true
                currentAvailabilityStatus == resources2.getString(R.string.break_status) -> mVacationOptionTV.isSelected = true
                else -> {
                    mCustomOptionLayout.isSelected = true
                    mCustomStatusTitleTV.visibility = View.VISIBLE
                    mCustomStatusTitleTV.text = "($currentAvailabilityStatus)"
                }
            }
        }

        mStatusOptionsDialog.show()
    }

    /**
     * Validates the duration dialog, builds a PresenceJDO from the title and the chosen end time,
     * publishes it, and closes both dialogs.
     */
    fun submitStatus(view: View?) {
        val sb = statusDurationTitle.text.toString()
        var count = sb.length - 1
        var i = 0
        var startFound = false
        var ch: Char
        // Strip leading and trailing characters up to and including the space character
        while (i <= count) {
            ch = if (startFound) sb[count] else sb[i]
            val isBlank = ch.code <= 32
            if (!startFound) if (!isBlank) startFound = true else i++ else if (!isBlank) break else --count
        }
        val statusMsg = sb.subSequence(i, count + 1).toString()
        when {
            // The end-time check runs before the empty-title check. A past calendar time is
            // rejected only when an option other than the first is selected.
            !statusDurationFirstOpt.isSelected && timeHelper.serverTime > mMessageFragmentPresenter.calendar.timeInMillis -> DialogHelper.showToast(hostContext,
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
                if (statusDurationFirstOpt.isSelected) {
                    // With the first option selected, only the lunch_info_otv and outside_status
                    // titles use the presenter's calendar. Every other title gets an end time
                    // equal to the start time, which gives a duration of 0.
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
                presenceJDO.setUserStatus(mUserStatus)
                presenceJDO.setMessage(statusMsg)
                presenceJDO.statusStartsAt = startTime!!
                presenceJDO.statusEndsAt = endTime!!
                // For example, start 1,000 and end 901,000 store 900,000. An end at or before the
                // start stores 0.
                presenceJDO.setStatusDuration(if (endTime > startTime) endTime - startTime else 0L)
                presenceJDO.updatedTime = startTime
                presenceJDO.setDevice("android")
                presenceJDO.setTakingCall(false)
                presenceJDO.setEventTime(timeHelper.serverTime)
                // Published with true as the second argument. The cleanup afterwards runs only on
                // this success path.
                mPresenceStatusManager.publishStatus(presenceJDO, true)
                clearStatusSelection()
                // The custom option becomes the highlighted status after a submit.
                customLayout.isSelected = true
                mStatusOptionsDialog.dismiss()
                mSetStatusDurationDialog.dismiss()
                // Must follow the PresenceJDO build, because resetDurationOptions moves the
                // presenter's calendar back to server time.
                resetDurationOptions()
                // Sent last, and it is an empty string if no with-expiry handler set a name.
                mMessageFragmentPresenter.sendInboundStatus(pendingStatusName)
            }
        }
    }

    fun hideStatusBackground() {
        mRippleEffect.visibility = View.GONE
        mStatusBackground.visibility = View.GONE
    }

    /**
     * setText with a resource id loads that string into the title. Each branch then sets the three
     * option labels, and the lunch and vacation branches also move the presenter's calendar.
     */
    private fun updateDurationOptions(selectedOption: Int) {
        statusDurationTitle.setText(selectedOption)
        when (selectedOption) {
            R.string.availability_info -> {
                // Only this branch enables editing. resetDurationOptions disables the title again.
                statusDurationTitle.setEnabled(true)
                statusDurationTitle.requestFocus()
                // For a custom status the title is cleared and made editable with the keyboard forced
                // open, replacing the resource text set at the top.
                mSetStatusDurationDialog.getWindow()?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                statusDurationTitle.setText("")
                statusDurationFirstOpt.setSelected(true)
                statusDurationFirstOpt.setText("Further Notice")
                statusDurationSecondOpt.setText("Next Hour")
                statusDurationThirdOpt.setText("Next 2 Hours")
            }

            // Meeting uses the same labels as custom, but the title stays uneditable and the
            // calendar is not touched.
            R.string.meeting_info_otv -> {
                statusDurationFirstOpt.setSelected(true)
                statusDurationFirstOpt.setText("Further Notice")
                statusDurationSecondOpt.setText("Next Hour")
                statusDurationThirdOpt.setText("Next 2 Hours")
            }

            R.string.lunch_info_otv -> {
                statusDurationFirstOpt.setText("15 Minutes")
                statusDurationSecondOpt.setText("30 Minutes")
                statusDurationThirdOpt.setText("Next Hour")
                statusDurationFirstOpt.setSelected(true)
                // allFilterCode is 15, so this passes 15 minutes. The vacation case below likewise
                // passes dayDurationValue, 1 day.
                mMessageFragmentPresenter.addMinutes(allFilterCode)
            }

            // The vacation labels are days and a week. The first option is preselected.
            R.string.status_vacation -> {
                statusDurationFirstOpt.setSelected(true)
                statusDurationFirstOpt.setText("1 Day")
                statusDurationSecondOpt.setText("2 Days")
                statusDurationThirdOpt.setText("1 Week")
                mMessageFragmentPresenter.addDays(dayDurationValue)
            }
        }
    }

    /**
     * Turns a PresenceJDO into the status title and description, highlights the matching option
     * layout, and saves the JDO.
     */
    private fun updatePresenceStatus(presenceJDO: PresenceJDO) {

        val userStatus = presenceJDO.getUserStatus()
        var statusMsg = presenceJDO.getMessage()
        var presenceStatus: String
        val presenceMessage: String

        if (userStatus == "online") {
            presenceStatus = resources2.getString(R.string.presence_online)
            if (statusMsg == "call" || statusMsg == "audioCall") {
                presenceStatus = "I am on call"
                presenceMessage = resources2.getString(R.string.presence_oncall)
            } else
                presenceMessage = resources2.getString(R.string.presence_available)
            getAvailableFilterLayout().setSelected(true)
        } else {
            // For any other status the description is presence_oncall. For example, with an end
            // time ahead that formats differently from now, it reads "<presence_oncall> until
            // <formatted end>".
            var presenceEndsAt = ""
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeHelper.getServerTime().toLong()
            Log.i(logTag,"setStatusValue: current time ${calendar.timeInMillis} ends at ${presenceJDO.getStatusEndsAt()} until ${presenceJDO.getStatusEndsAt() > calendar.timeInMillis}")
            // The end time is shown only when it differs from the current formatted time
            if (presenceJDO.getStatusEndsAt() > calendar.timeInMillis) {
                presenceEndsAt = timeHelper.formatTimeOrDate(presenceJDO.getStatusEndsAt())
                if (presenceEndsAt.isEmpty()) {
                    presenceMessage = resources2.getString(R.string.presence_oncall)
                } else {

                    if (presenceEndsAt == timeHelper.formatTimeOrDate(
                            timeHelper.getServerTime().toLong()
                        )
                    )
                        presenceMessage = resources2.getString(R.string.presence_oncall)
                    else
                        presenceMessage = resources2.getString(R.string.presence_oncall) + " until " + presenceEndsAt
                }
            } else
                presenceMessage = resources2.getString(R.string.presence_oncall)

            // Every branch sets the same value: a non-online status always uses its message as the
            // title.
            if (userStatus == "meeting") {
                presenceStatus = statusMsg
            } else if (userStatus == "busy") {
                presenceStatus = statusMsg
            } else {
                presenceStatus = statusMsg
            }
        }

        // Lunch and meeting match ignoring case, vacation matches exactly, online falls back to
        // presenceStatus, and anything else highlights the custom layout.
        if (statusMsg.equals(
                resources2.getString(R.string.lunch),
                true
            )
        ) {
            statusMsg = resources2.getString(R.string.lunch_status)
            mLunchLayout.setSelected(true)

        } else if (statusMsg.equals(
                resources2.getString(R.string.meeting),
                true
            )
        ) {
            statusMsg = resources2.getString(R.string.in_meeting_status)
            mMeetingLayout.setSelected(true)

        } else if (statusMsg == resources2.getString(R.string.vacation)) {
            statusMsg = resources2.getString(R.string.presence_vacation)
            mVacationLayout.setSelected(true)

        } else if (userStatus == "online") {
            statusMsg = presenceStatus

        } else {
            customLayout.setSelected(true)

        }

        // Jackson's ObjectMapper serialises the JDO to JSON under presence_jdo. commit writes it
        // synchronously.
        preference.edit().putString("presence_jdo", ObjectMapper().writeValueAsString(presenceJDO)).commit()
        setStatusTitle(statusMsg, presenceMessage)
    }

    /**
     * Closes the options dialog before showing the duration dialog, so only one is on screen.
     */
    private fun showSetStatusDurationDialog() {
        mStatusOptionsDialog.dismiss()
        mSetStatusDurationDialog.show()
        val rect = Rect()
        val window = requireActivity().window
        window?.decorView?.getWindowVisibleDisplayFrame(rect)
        // Width is 90% of the activity's visible frame. For example, a 1080 px frame gives 972 px,
        // with the height left to wrap its content.
        mSetStatusDurationDialog.window?.setLayout((rect.width() * 0.9).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Copies the checkbox state into filterChecked and swaps in the matching accepted or empty
     * button drawable.
     */
    private fun updateFilterCheckbox() {
        filterChecked = filterBinding.filterCheckbox.isChecked
        if (filterBinding.filterCheckbox.isChecked) {
            val drawable = resources.getDrawable(R.drawable.ic_accepted_btn, null)
            filterBinding.filterCheckbox.buttonDrawable = drawable
        } else {
            val drawable = resources.getDrawable(R.drawable.ic_accept_btn_empty, null)
            filterBinding.filterCheckbox.buttonDrawable = drawable
        }
    }

    /**
     * Clears the title, locks editing, drops the option highlights, hides both pickers and shows
     * the preset options again.
     */
    private fun resetDurationOptions(){
        statusDurationTitle.setText("")
        statusDurationTitle.setEnabled(false)
        clearDurationSelection()
        mDateAndTimePicker.visibility = View.GONE
        timePicker.visibility = View.GONE
        statusDurationOptionLayout.visibility = View.VISIBLE

        // Resets the presenter's calendar to server time, so the next duration is added to now
        // rather than to a previous choice.
        val calendar = mMessageFragmentPresenter.calendar
        calendar.timeInMillis = timeHelper.getServerTime().toLong()
    }

    /**
     * Slides the status option panel out or in, depending on hasMoreItems.
     */
    private fun toggleStatusOptions() {
        // Closing only starts the animations. The listeners set in onCreateView hide
        // statusOptionLayout and mStatusOptionBg when their animations end.
        if (hasMoreItems) {
            mStatusLayout.startAnimation(mSlideDownAnimation)
            mStatusOptionBg.startAnimation(backgroundVanishAnimation)
        } else {
            // Opening makes both views visible before animating, so the slide-in can be seen.
            statusOptionLayout.visibility = View.VISIBLE
            mStatusOptionBg.visibility = View.VISIBLE
            mStatusLayout.startAnimation(slideInAnimation)
            mStatusOptionBg.startAnimation(alphaShowAnimation)
        }

        hasMoreItems = !hasMoreItems
    }

    /**
     * Leaves selection mode: resets the unread tracking, shows the toolbar, hides the action bar
     * and turns selection mode on in the adapter.
     */
    private fun clearSelection2() {
        customTapLimit = 0
        hasUnreadSelected = false
        mNavToolbar.visibility = View.VISIBLE
        dialogLayout.visibility = View.GONE
        hasPendingStatus = false
        messagesRecyclerAdapter.setSelectionMode(true)
        // Each selected interaction still in the presenter list is deselected and its row redrawn.
        // Ones no longer in the list are skipped.
        for (interaction in interactions) {
            val index = mMessageFragmentPresenter.interactionList.indexOf(interaction)
            if (index != -1) {
                val interaction = mMessageFragmentPresenter.interactionList.get(index)
                interaction.setSelected(false)
                setSelectedPosition(index)
            }
        }
        // Cleared after the loop, so callers that act on the selection must do so before calling
        // this.
        interactions.clear()
    }

    private fun clearDurationSelection() {
        statusDurationFirstOpt.setSelected(false)
        statusDurationSecondOpt.setSelected(false)
        statusDurationThirdOpt.setSelected(false)
        mCustomTV.setSelected(false)
    }

    private fun clearStatusSelection() {
        getAvailableFilterLayout().setSelected(false)
        mMeetingLayout.setSelected(false)
        customLayout.setSelected(false)
        mLunchLayout.setSelected(false)
        mVacationLayout.setSelected(false)
    }

    fun getViewState(): VisibilityState {
        return mFilterState
    }

    /**
     * true shows the list and hides the welcome empty view; false does the reverse.
     */
    override fun setRefreshing(pRefreshing: Boolean) {
        if (pRefreshing) {
            mSwipeRefreshLayout.visibility = View.VISIBLE
            mWelcomeEmptyViewLayout.visibility = View.GONE
        } else {
            mSwipeRefreshLayout.visibility = View.GONE
            mWelcomeEmptyViewLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Returns the selected interactions, not the presenter's full list.
     */
    override val messageList: ArrayList<Interaction>?
        get() = interactions

    /**
     * notifyItemChanged is guarded, so a bad position is printed and ignored.
     */
    override fun setSelectedPosition(pPosition: Int) {
        try {
            messagesRecyclerAdapter.notifyItemChanged(pPosition)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Sends interaction_updated with no extras. The isInitialized check avoids a lateinit
        // exception when this runs before hostContext is set.
        if (this::hostContext.isInitialized) LocalBroadcastManager.getInstance(hostContext).sendBroadcast(Intent("interaction_updated"))
    }

    /**
     * Only makes the footer visible. clearSelection2 is what actually empties the selection.
     */
    override fun clearSelection() {
        if (mFooterLayout.visibility != View.VISIBLE) {
            mFooterLayout.visibility = View.VISIBLE
        }
    }

    /**
     * The account must be non-null because of the !!. Its number is added to the filter adapter
     * and stored under selected_account_type with apply, which writes in the background. Then
     * account_no_updated is broadcast.
     */
    override fun addAssetAccount(pAssetAccount: AssetAccount?) {
        mAccountFilterAdapter.addAccount(pAssetAccount!!.accountNo)
        preference.edit().putString("selected_account_type", pAssetAccount.accountNo).apply()
        mAccountFilterAdapter.notifyDataSetChanged()
        val broadcastIntent = Intent().apply {
            action = "account_no_updated"
        }
        LocalBroadcastManager.getInstance(hostContext).sendBroadcast(broadcastIntent)
    }

    /**
     * Posts to the UI thread, so presenter code on a background thread can call it.
     */
    override fun refreshMessages() {
        requireActivity().runOnUiThread { messagesRecyclerAdapter.notifyDataSetChanged() }
    }

    /**
     * Returns the current filter type.
     */
    override fun getMessageAdapter(): FilterType = filterType

    override val isEmpty: Boolean
        get() = mMessageFragmentPresenter.interactionList.isEmpty()

    /**
     * Shows the footer and marks a page load in progress, so scrolling asks for no further page
     * until clearMessages clears the flag.
     */
    override fun showLoadingMore() {
        mFooterLayout.visibility = View.VISIBLE
        markRefreshing()
    }

    /**
     * Scroll paging stops once the last page has been reported.
     */
    private val hasMoreMessages: Boolean
        get() = !lastPageLoaded

    /**
     * Records the first visible row after each scroll. Pull-to-refresh is offered only while the
     * top of the list is showing.
     */
    private fun updateScrollState() {
        val layoutManager = mInboxRV.layoutManager as LinearLayoutManager
        scrollPosition = layoutManager.findFirstVisibleItemPosition()
        isHeaderVisible = scrollPosition <= 0
        mSwipeRefreshLayout.isEnabled = isHeaderVisible
    }

    /**
     * Watches the status text of the duration dialog. The text is capped at 60 characters by its
     * length filter, so reaching 60 tells the user the limit is hit.
     */
    inner class StatusTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s != null && s.length >= 60) {
                DialogHelper.showToast(hostContext, "Max length is 60")
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }
    }

    /**
     * Listens to the slow slide-in of the status layout. Like the other panel animations, the
     * final visibility is settled when the animation ends.
     */
    inner class SlideInSlowListener : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
        }

        override fun onAnimationEnd(animation: Animation) {
            mStatusLayout.visibility = View.VISIBLE
        }

        override fun onAnimationRepeat(animation: Animation) {
        }
    }

    /**
     * Reports the last known state of the filter checkbox.
     */
    override fun hasMessages(): Boolean {
        return filterChecked
    }

    /**
     * Animates an int from pFrom to pTo over 300 ms, and MessageViewResizeListener receives each
     * value. The end listener is added after start, before the first frame runs.
     */
    override fun updateRange(pFrom: Int, pTo: Int) {
        val animator = ValueAnimator.ofInt(pFrom, pTo).setDuration(300)
        animator.addUpdateListener(MessageViewResizeListener(this))
        animator.start()
        animator.addListener(MessagesAnimatorListener(this))
    }

    /**
     * The parenthesised test already contains view != null, so the check amounts to a view
     * existing while the fragment is added. Observing with viewLifecycleOwner ties the observer to
     * the view's lifecycle.
     */
    override fun observeAssetAccounts(list: LiveData<List<AssetAccount?>?>?) {
        binding
        if (view != null && isAdded && (!isRemoving || activity != null || !isDetached || !isAdded || view != null)) {
            list!!.observe(viewLifecycleOwner, ChangeObserver(this, 1))
        }
    }

    override fun showMessage(pUpdateInfoText: String?) {
        mMovedStatusTV.visibility = View.VISIBLE
        mMovedStatusTV.text = pUpdateInfoText
    }

    /**
     * Only stores the position. showProgress shows it as the count while filters are applied.
     */
    override fun removeItem(pPosition: Int) {
        mNavigationIndex = pPosition
    }

    /**
     * A getter with a side effect: offline it shows a toast and returns false.
     */
    override val isSelectionMode: Boolean get() {
        mMobileHelper
        return if (NetworkUtil.isConnected(hostContext)) {
            true
        } else {
            Toast.makeText(hostContext, "There is no internet connection", Toast.LENGTH_SHORT).show()
            false
        }
    }

    /**
     * Only redraws every row.
     */
    override fun hideProgress() {
        messagesRecyclerAdapter.notifyDataSetChanged()
    }

    /**
     * Builds the filter subheading and copies it to the toolbar. An empty account list leaves both
     * unchanged.
     */
    override fun showProgress() {
        if (!mMessageFragmentPresenter.assetAccountList.isNullOrEmpty()) {
            // The "All Accounts" placeholder goes in at index 0 only when the list has more than
            // one account and does not already contain it.
            if (!mMessageFragmentPresenter.assetAccountList.contains(mAssetAccount)) {
                if (mMessageFragmentPresenter.assetAccountList.size > 1) {
                    mMessageFragmentPresenter.assetAccountList.add(0, mAssetAccount)
                }
            }
            // Filtered lists show mNavigationIndex. Otherwise the host, cast to
            // NavigationActivity, supplies the unread count.
            val count = if (filtersApplied) {
                mNavigationIndex
            } else {
                (activity as NavigationActivity).countUnreadInteractions()
            }
            // For example, ALL on all accounts with a count of 5 gives "All (5)" and with 0 gives
            // "All ". UNREAD gives "Unread", and a named account "Sales" gives "All . Sales".
            val s: String = if (mMessageFragmentPresenter.assetAccountList[accountNumberPosition].title == "All Accounts" || mMessageFragmentPresenter.assetAccountList.size == 1) {
                if (filterType.name == "ALL") {
                    filterType.name.lowercase().capitalize() + " " + (if (count > 0) "($count)" else "")
                } else {
                    filterType.name.lowercase().capitalize()
                }
            } else {
                if (mMessageFragmentPresenter.assetAccountList[accountNumberPosition].title == "") {
                    var accountNo = mMessageFragmentPresenter.assetAccountList[accountNumberPosition].accountNo
                    // An untitled account shows its number, cut to the last 10 characters. For
                    // example, "12345678901234" becomes "5678901234".
                    if (accountNo.length > 10) {
                        accountNo = accountNo.substring(accountNo.length - 10)
                    }
                    "${filterType.name.lowercase().capitalize()} . $accountNo"
                } else {
                    "${filterType.name.lowercase().capitalize()} . ${mMessageFragmentPresenter.assetAccountList[accountNumberPosition].title}"
                }
            }
            filterBinding.filterSubHeading.text = s
            mNavToolbar.setToolbarSubHeading(s)
        }
    }

    /**
     * Returns true when the back press was used to leave selection mode. Otherwise it returns
     * false so the host handles it.
     */
    fun handleBackPress(): Boolean {
        if (hasPendingStatus) {
            clearSelection2()
            return true
        }
        return false
    }

    /**
     * Applies a PresenceJDO from the status_update extra. A missing extra throws at the !!, and
     * the catch prints it.
     */
    fun handlePresenceUpdate(intent: Intent?) {
        if (intent != null) {
            try {
                val jdo = intent.getParcelableExtra<PresenceJDO>("status_update")!!
                Log.d(logTag, "Presence JDO${ObjectMapper().writeValueAsString(jdo)}")
                // All highlights are cleared first, so updatePresenceStatus leaves only the
                // matching one selected.
                clearStatusSelection()
                updatePresenceStatus(jdo)
                // A hidden status layout slides in slowly. SlideInSlowListener makes it visible
                // when the animation ends.
                if (mStatusLayout.visibility == View.GONE) {
                    mStatusLayout.visibility = View.VISIBLE
                    mStatusLayout.startAnimation(mSlideInSlow)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The presenter is created here, before onCreateView, which calls it. hostContext is assigned
     * again in onCreateView.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostContext = context
        mMessageFragmentPresenter = MessageFragmentPresenterImpl(hostContext, this)
        mMessageFragmentPresenter.initDependencies()
    }

    /**
     * Routes clicks on the views that onCreateView registered with this fragment.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // Needs a connection: the presenter reloads, the selection is marked read, and only
            // then is the selection cleared.
            R.id.unread -> {

                mMobileHelper.let {
                    if (NetworkUtil.isNetworkAvailable(hostContext)) {
                        mMessageFragmentPresenter.reloadInteractions()
                        // Must run before clearSelection2, which empties the list this call reads.
                        markInteractionsRead(true)
                        clearSelection2()
                    } else
                        DialogHelper.showToast(hostContext, "There is no internet connection")
                }
            }

            // Same order as the unread case, but it unselects everything in the presenter and
            // marks the selection unread.
            R.id.read -> {

                mMobileHelper.let {
                    if (NetworkUtil.isNetworkAvailable(hostContext)) {
                        mMessageFragmentPresenter.unselectAll()
                        markInteractionsRead(false)
                        clearSelection2()
                    } else
                        DialogHelper.showToast(hostContext, "There is no internet connection")
                }
            }

            R.id.toggleFilter -> {
                toggleFilterVisibility()
            }

            // Closes the filter panel, then opens the archive folder with the account list and the
            // presenter's selected account.
            R.id.tvArchive -> {
                AnalyticsTracker.getInstance(hostContext)
                    .logEvent("Inbox Dropdown", "Archive", "")
                toggleFilterVisibility()
                val bundle = Bundle()
                bundle.putParcelableArrayList("asset_account_list", mMessageFragmentPresenter.assetAccountList)
                startActivity(
                    Intent(activity, ArchiveOrTrashActivity::class.java)
                        .putExtra("bundle_detail", bundle)
                        .putExtra("inbox_type", InboxManager.FolderType.ARCHIVE)
                        .putExtra("account_number", mMessageFragmentPresenter.selectedAccount)
                )
            }

            R.id.tvTrash -> {
                toggleFilterVisibility()
                val bundle = Bundle()
                bundle.putParcelableArrayList("asset_account_list", mMessageFragmentPresenter.assetAccountList)
                startActivity(
                    Intent(activity, ArchiveOrTrashActivity::class.java)
                        .putExtra("bundle_detail", bundle)
                        .putExtra("inbox_type", InboxManager.FolderType.TRASH)
                        .putExtra("account_number", mMessageFragmentPresenter.selectedAccount)
                )
            }

            // Sets the flag before toggling, so the toggle moves contentFrame; the human case
            // below moves filterContainerLayout.
            R.id.customer -> {
                isLoading2 = false
                toggleFilterVisibility()
            }

            R.id.human -> {
                isLoading2 = true
                toggleFilterVisibility()
            }

            // false archives the selection and the delete case passes true. The selection is
            // cleared afterwards.
            R.id.btnArchive -> {
                mMessageFragmentPresenter.moveSelected(false)
                clearSelection2()
            }

            R.id.btnDelete -> {
                mMessageFragmentPresenter.moveSelected(true)
                clearSelection2()
            }

            // Forwards the first selected interaction. The forward icon is shown only when exactly
            // one interaction is selected, and an empty selection would throw at index 0.
            R.id.ibForward -> {
                val intent = Intent(hostContext, ForwardViaEmailActivity::class.java)
                intent.putExtra(
                    "interactionID",
                    interactions[0].interactionId
                )
                intent.putExtra(
                    "label_id",
                    interactions[0].labelId
                )
                intent.putExtra(
                    "customer_name",
                    interactions[0].customerName
                )
                // Opening the activity pauses this fragment, and onPause clears the selection, so
                // the extras are read before that.
                startActivityForResult(intent, 102)
            }

            R.id.btnCloseSelection -> clearSelection2()
            R.id.ibClear -> clearSelection2()
            else -> {
            }
        }
    }

    /**
     * Binds the views, builds both status dialogs, wires every listener, registers the broadcast
     * receiver, creates the adapter and starts the first loads. Views are found by integer
     * resource ids, and each !! fails at once if a layout lacks that id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // The filter panel's views come from the included binding that filterBinding points to.
        binding = ContentBinding.inflate(layoutInflater, container)
        filterBinding = binding.filterContainerAllInclude

        // requireActivity throws IllegalStateException if the fragment is not attached; hostContext holds
        // the activity itself, not the application context.
        hostContext = requireActivity()
        AssetAccountRepository(requireActivity())
        resources2 = hostContext.resources

        mPresenceStatusManager = PresenceStatusManager(hostContext)
        timeHelper = TimeHelper(hostContext)
        mViewHelper = DialogHelper()

        CommonHelper(hostContext)
        mCrashlyticsHelper = EventTracker(hostContext)

        mNavToolbar = binding.navToolbar

        mNavToolbar.setToolbarHeading(resources.getString(2131952095))

        mNavToolbar.setToggleBackroudImage(2131231669)

        filterContainerLayout = binding.filterContainerLayout

        filterShadowBG = binding.menuShadowBg

        mToolbarLayout = binding.navToolbar.findViewById(2131362781)!!

        mInboxRV = binding.messagesListview

        mSwipeRefreshLayout = binding.swiperefresh

        mAllFilterLayout = binding.filterContainer.findViewById(2131362177)!!

        mUnreadFilterLayout = binding.filterContainer.findViewById(2131363655)!!

        mFilterIconIV = binding.filterContainer.findViewById(2131362806)!!

        availabilityDescriptionLayout = binding.statusNoteLayout.availabilityDescriptionLayout

        contentFrame = binding.filterContainer

        mStatusNoteLayout = binding.statusNoteLayout.root

        accountMenuListView = binding.filterContainerLayout.findViewById(2131363524)!!

        mFooterLayout = binding.footerLayout

        mEmptyWelcomTV = binding.welcomeUserNameTv

        mTakingCallUserImage = binding.statusParentLayout.findViewById(2131363558)!!

        binding.welcomeEmptyViewLayout.findViewById<AppCompatImageView>(2131363817)

        mFilterOptionLayout = binding.filterContainer.findViewById(2131363343)!!

        checkIcon = binding.selectionActionLayout.findViewById(2131362971)!!

        mMsgUnread = binding.selectionActionLayout.findViewById(2131362979)!!

        forwardIcon = binding.selectionActionLayout.findViewById(2131362709)!!

        mStatusIconIV = binding.statusParentLayout.findViewById(2131363310)!!

        mRippleEffect = binding.statusParentLayout.findViewById(R.id.status_ripple_iv)!!

        // The same view as mStatusNoteLayout, so hiding the status background also hides the note
        // layout.
        mStatusBackground = binding.statusNoteLayout.root

        //Status options
        filterLayout = binding.statusParentLayout.findViewById(2131362205)!!

        mMeetingLayout = binding.statusParentLayout.findViewById(2131362897)!!

        customLayout = binding.statusParentLayout.findViewById(2131362431)!!

        mLunchLayout = binding.statusParentLayout.findViewById(2131362854)!!

        mVacationLayout = binding.statusParentLayout.findViewById(2131363773)!!

        mStatusDropdownLayout = binding.statusParentLayout.findViewById(2131362521)!!

        mStatusParentLayout = binding.statusParentLayout

        statusOptionLayout = binding.statusParentLayout.findViewById(2131363510)!!
        // Both names refer to one view, so toggleStatusOptions animates the view whose visibility
        // the listeners change.
        mStatusLayout = statusOptionLayout

        mWelcomeEmptyViewLayout = binding.welcomeEmptyViewLayout

        mStatusNoteCloseIcon = binding.statusNoteLayout.statusNoteCloseIcon

        val availableOptionTV: LatoTextView = binding.statusParentLayout.findViewById(2131362206)!!

        val meetingOptionTV: LatoTextView = binding.statusParentLayout.findViewById(2131362898)!!

        val lunchOptionTV: LatoTextView = binding.statusParentLayout.findViewById(2131362855)!!

        val vacationOptionTV: LatoTextView = binding.statusParentLayout.findViewById(2131363774)!!

        mStatusTitleTV = binding.statusParentLayout.findViewById(2131363514)!!

        binding.welcomeDetailInfoTV

        val availableTitleTV: LatoTextView = binding.statusParentLayout.findViewById(2131362203)!!

        val meetingTitleTV: LatoTextView = binding.statusParentLayout.findViewById(2131362895)!!

        val lunchTitleTV: LatoTextView = binding.statusParentLayout.findViewById(2131362852)!!

        val vacationTitleTV: LatoTextView = binding.statusParentLayout.findViewById(2131363771)!!

        mStatusDescriptionTV = binding.statusParentLayout.findViewById(2131363500)!!

        binding.statusParentLayout.findViewById<View>(2131362204)

        binding.statusParentLayout.findViewById<View>(2131362896)

        binding.statusParentLayout.findViewById<View>(2131362853)

        binding.statusParentLayout.findViewById<View>(2131363772)

        mMovedStatusTV = binding.movedStatusTv

        mFilterCloseTV = binding.filterContainerLayout.findViewById(2131362670)!!

        mStatusOptionBg = binding.statusParentLayout.findViewById(2131363495)!!

        mDropDownArrowIV = binding.statusParentLayout.findViewById(2131362520)!!

        binding.tempBottomView

        mSetMeetingTimeIV = binding.statusParentLayout.findViewById(2131363401)!!

        mSetLunchTimeIV = binding.statusParentLayout.findViewById(2131363400)!!

        mSetVacationTimeIV = binding.statusParentLayout.findViewById(2131363407)!!

        mSetCustomTimeIV = binding.statusParentLayout.findViewById(2131363398)!!

        // Status options dialog
        mViewHelper
        // The options dialog has no title and a transparent background. It is centred at full
        // width, and a tap outside or back closes it.
        val dialog = Dialog(hostContext, 2132017490)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(2131558783)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.attributes.windowAnimations = 2132017487
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        val window = dialog.window!!

        window.setGravity(Gravity.CENTER)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT)
        mStatusOptionsDialog = dialog

        // These lookups search the dialog's own layout, separate from the status views found in
        // statusParentLayout above.
        mOptionDialogIV = dialog.findViewById<AppCompatImageView>(2131363558)!!
        mOptionDialogTitleTV = mStatusOptionsDialog.findViewById<LatoTextView>(2131363514)!!
        mOptionDialogDescriptionTV = mStatusOptionsDialog.findViewById<LatoTextView>(2131363500)!!
        mStatusOptionsDialog.findViewById<LatoTextView>(2131362203)!!.text = resources2.getString(2131951814)

        // Status duration dialog
        lDurationBuilder = AlertDialog.Builder(hostContext, 2132017485)

        val durationView: View = LayoutInflater.from(hostContext).inflate(2131558770, null, false)

        lDurationBuilder.setView(durationView)
        val durationDialog: AlertDialog = lDurationBuilder.create()
        mSetStatusDurationDialog = durationDialog
        durationDialog.window?.attributes?.windowAnimations = 2132017487

        mStatusDurationTitleTV = durationView.findViewById<LatoTextView>(2131363694)!!

        mFirstDurationTV = durationView.findViewById<LatoTextView>(2131363048)!!

        mSecondDurationTV = durationView.findViewById<LatoTextView>(2131363046)!!
        // The duration options as the dialog's handlers select them: title, first, second view.
        statusDurationFirstOpt = mStatusDurationTitleTV
        statusDurationSecondOpt = mFirstDurationTV
        statusDurationThirdOpt = mSecondDurationTV

        mCustomTV = durationView.findViewById<LatoTextView>(2131362435)!!

        statusDurationOptionLayout = durationView.findViewById<LinearLayout>(2131363502)!!

        statusDurationTitle = durationView.findViewById<LatoEditText>(2131363513)!!

        // Caps the title at 60 characters. StatusTextWatcher shows a toast when the cap is
        // reached.
        statusDurationTitle.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(60))

        val durationLabelTV: LatoTextView = durationView.findViewById<LatoTextView>(2131362578)!!

        timePicker = durationView.findViewById<TimePicker>(2131363607)!!

        mDateAndTimePicker = durationView.findViewById<SingleDateAndTimePicker>(2131362454)!!

        mDoneTV = durationView.findViewById<LatoTextView>(2131362507)!!
        mStatusClearIV = durationView.findViewById<ImageView>(2131363501)!!
        // The first option starts highlighted.
        mStatusDurationTitleTV.isSelected = true

        mFadeInAnimation = AnimationUtils.loadAnimation(hostContext, 2130771982)
        alphaShowAnimation = AnimationUtils.loadAnimation(hostContext, 2130771983)
        mAlphaHide = AnimationUtils.loadAnimation(hostContext, R.anim.fade_out)
        mSlideDownAnimation = AnimationUtils.loadAnimation(hostContext, 2130772039)
        slideInAnimation = AnimationUtils.loadAnimation(hostContext, 2130772036)
        // Each loadAnimation call returns its own Animation, so this vanish animation's end
        // listener does not affect mFadeInAnimation from the same resource.
        backgroundVanishAnimation = AnimationUtils.loadAnimation(hostContext, 2130771982)
        mSlideInSlow = AnimationUtils.loadAnimation(hostContext, 2130772037)

        // The selection action bar and its counter shown during multi-select.
        dialogLayout = binding.selectionActionLayout.findViewById(2131362974)!!

        selectedTextCounter = binding.selectionActionLayout.findViewById(2131363385)!!

        preference = PreferenceHelper(hostContext).getPreferences()

        mMobileHelper = NetworkUtil()

        mMap = EventTracker(hostContext).getEventProperties()

        mAvailableOptionLayout = mStatusOptionsDialog.findViewById<RelativeLayout>(2131362205)!!

        mMeetingOptionTV = mStatusOptionsDialog.findViewById<LatoTextView>(2131363508)!!

        mLunchOptionTV = mStatusOptionsDialog.findViewById<LatoTextView>(2131363507)!!

        mVacationOptionTV = mStatusOptionsDialog.findViewById<LatoTextView>(2131363516)!!

        mCustomOptionLayout = mStatusOptionsDialog.findViewById<LinearLayout>(2131363499)!!

        mCustomOptionTV = mStatusOptionsDialog.findViewById<LatoTextView>(2131362432)!!

        // Placeholder account whose title, number and id are all "All Accounts". showProgress
        // inserts it into the account list and compares titles against that text.
        mAssetAccount = AssetAccount()

        mAssetAccount.setTitle("All Accounts")

        mAssetAccount.setAccountNo("All Accounts")

        mAssetAccount.setAssetAccountId("All Accounts")

        // Any dismissal of the options dialog, whether by tap outside or in code, reaches
        // MessagesDismissListener.
        mStatusOptionsDialog.setOnDismissListener(MessagesDismissListener(this))

        statusDurationTitle.addTextChangedListener(StatusTextWatcher())

        availabilityDescriptionLayout.background = AppCompatResources.getDrawable(hostContext, 2131231833)

        mAvailableOptionLayout.setOnClickListener(MessagesFooterClickListener(this, 1))

        mMeetingOptionTV.setOnClickListener(MessagesToolbarClickListener(this, 3))

        mLunchOptionTV.setOnClickListener(ClickDispatcher(this, 2))

        mVacationOptionTV.setOnClickListener(MessagesFooterClickListener(this, 2))

        mCustomOptionLayout.setOnClickListener(MessagesClickListener2(this, 3))

        // For example, a missing last name gives "Welcome, <first> !", with an empty string in its
        // place.
        mEmptyWelcomTV.text = "Welcome, " + preference.getString("first_name", "") + " " + preference.getString("last_name", "") + "!"

        mNavToolbar.setOnOptionClickListener(MessagesToolbarClickListener(this, 4))

        mNavToolbar.setOnFilterListener(MessagesMenuClickListener(this, 4))

        mStatusDropdownLayout.setOnClickListener(MessagesButtonClickListener(this, 3))

        mFilterOptionLayout.setOnClickListener(MessagesClickListener(this, 3))

        // Both filter panels start 1000 px above their place, matching the initial STATE_GONE.
        // toggleFilterVisibility slides them to 0.
        contentFrame.animate().translationY(-1000f)

        filterContainerLayout.animate().translationY(-1000f)

        // Uses the exception-catching layout manager for the message list.
        val mLayoutManager = InboxLayoutManager(hostContext)

        mInboxRV.layoutManager = mLayoutManager

        Log.d(logTag, "onCreate")

        // The presenter attaches to the inbox and loads account access, then the first page and
        // the accounts.
        mMessageFragmentPresenter.attachToInbox()

        mMessageFragmentPresenter.loadAccountAccess()

        AnalyticsTracker.getInstance(hostContext).logScreenView("Message - Inbox")

        mMessageFragmentPresenter.loadPage(0)

        mMessageFragmentPresenter.fetchAccounts()
        // These views use this fragment's onClick, which dispatches on view id.
        mAllFilterLayout.setOnClickListener(this)
        mUnreadFilterLayout.setOnClickListener(this)
        mToolbarLayout.setOnClickListener(this)
        mFilterIconIV.setOnClickListener(this)
        mStatusIconIV.setOnClickListener(this)
        mFilterCloseTV.setOnClickListener(this)
        binding.selectionActionLayout.findViewById<View>(2131362708)!!.setOnClickListener(this)
        binding.selectionActionLayout.findViewById<View>(2131362471)!!.setOnClickListener(this)
        binding.selectionActionLayout.findViewById<View>(2131363658)!!.setOnClickListener(this)
        binding.selectionActionLayout.findViewById<View>(2131362333)!!.setOnClickListener(this)
        checkIcon.setOnClickListener(this)
        mMsgUnread.setOnClickListener(this)
        forwardIcon.setOnClickListener(this)

        // The status option layouts use listener objects created with this fragment and an int.
        filterLayout.setOnClickListener(MessagesActionClickListener(this, 0))

        mLunchLayout.setOnClickListener(MessagesFooterClickListener(this, 0))

        customLayout.setOnClickListener(MessagesClickListener2(this, 0))

        mMeetingLayout.setOnClickListener(MessagesToolbarClickListener(this, 1))

        mVacationLayout.setOnClickListener(MessagesMenuClickListener(this, 1))

        mStatusDurationTitleTV.setOnClickListener(MessagesButtonClickListener(this, 1))

        mFirstDurationTV.setOnClickListener(MessagesClickListener(this, 1))

        mSecondDurationTV.setOnClickListener(MessagesActionClickListener(this, 2))

        mCustomTV.setOnClickListener(MessagesTapListener(this, 0))

        mSetMeetingTimeIV.setOnClickListener(MessagesActionClickListener(this, 1))

        mSetLunchTimeIV.setOnClickListener(MessagesClickListener2(this, 1))

        mSetVacationTimeIV.setOnClickListener(MessagesToolbarClickListener(this, 2))

        mSetCustomTimeIV.setOnClickListener(MessagesMenuClickListener(this, 2))

        statusDurationOptionLayout.setOnClickListener(MessagesButtonClickListener(this, 2))

        mStatusOptionBg.setOnClickListener(MessagesClickListener(this, 2))

        // The duration dialog reports its dismissal to MessagesDismissListener2.
        mSetStatusDurationDialog.setOnDismissListener(MessagesDismissListener2(this))

        mSetStatusDurationDialog.setOnCancelListener(MessagesCancelListener(this))

        // The time picker and the date-and-time picker feed the chosen end time to their
        // listeners.
        timePicker.setOnTimeChangedListener(SwitchTimeChangedListener(this, 2))

        mDateAndTimePicker.addOnDateChangedListener(MessagesDateListener(this))

        mDoneTV.setOnClickListener(MessagesClickListener2(this, 2))

        mStatusNoteCloseIcon.setOnClickListener(MessagesMenuClickListener(this, 3))

        // Cancelling the duration dialog hides a soft keyboard that was only implicitly shown.
        mSetStatusDurationDialog.setOnCancelListener {
            val imm: InputMethodManager =
                    hostContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
        }

        // When the slide-out ends, the arrow plays its animation and the option layout is removed
        // from layout.
        mSlideDownAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                mDropDownArrowIV.startAnimation(AnimationUtils.loadAnimation(hostContext, 2130772028))
                statusOptionLayout.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })

        // When the slide-in ends, the dropdown arrow plays its animation.
        slideInAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                mDropDownArrowIV.startAnimation(AnimationUtils.loadAnimation(hostContext, 2130772029))
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })

        // The option background is hidden only after its fade finishes.
        backgroundVanishAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                mStatusOptionBg.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })

        mSlideInSlow.setAnimationListener(SlideInSlowListener())

        // Taps on a row of the account list go to MentionItemClickListener.
        accountMenuListView.setOnItemClickListener(MentionItemClickListener(this, 1))

        mInboxRV.setOnTouchListener(MessagesTouchListener(0))

        // Pull-to-refresh hands control to refreshRequested with this fragment.
        mSwipeRefreshLayout.setOnRefreshListener { refreshRequested(this) }

        mInboxRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Kept per listener and compared with each new last visible row, so paging starts only
            // while scrolling moves further down.
            private var lastVisibleItem = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                Log.d(logTag, "onScrolled")
                val layoutManager = mInboxRV.layoutManager as LinearLayoutManager?
                val lastVisiblePosition = layoutManager!!.findLastVisibleItemPosition()
                // For example, with 20 rows loaded, a scroll that moves the last visible row from
                // 18 to 19 requests the page at offset 20, provided no load is running and the
                // last page is not loaded.
                if (mMessageFragmentPresenter.interactionList.size > 0 && lastVisibleItem < lastVisiblePosition) {
                    val size = mMessageFragmentPresenter.interactionList.size
                    // Load the next page once the last loaded item becomes visible
                    if (lastVisiblePosition == size - 1 && !isLoading && hasMoreMessages) {
                        mFooterLayout.visibility = View.VISIBLE
                        showLoadingMore()
                        // Filtered paging continues fetchHistory at the current list size using
                        // filterCheckbox. Unfiltered paging calls loadPage with that size.
                        if (filtersApplied) {
                            val unreadOnly = filterType == FilterType.UNREAD
                            val checked = filterBinding.filterCheckbox.isChecked
                            mMessageFragmentPresenter.fetchHistory(mMessageFragmentPresenter.interactionList.size, unreadOnly, checked)
                        } else {
                            mMessageFragmentPresenter.loadPage(mMessageFragmentPresenter.interactionList.size)
                        }
                    }
                }
                // Updated after every scroll, so a later scroll back up cannot trigger a load.
                lastVisibleItem = lastVisiblePosition
                updateScrollState()
            }
        })

        // The actions this fragment listens for. Each one the receiver handles is a branch of its
        // when.
        val mIntentFilter = IntentFilter()
        mIntentFilter.addAction("interaction_added")
        mIntentFilter.addAction("interaction_sync")
        mIntentFilter.addAction("action_sync_update")
        mIntentFilter.addAction("action_re_sync")
        mIntentFilter.addAction("account_access_changed")
        mIntentFilter.addAction("profile_updated_success")
        mIntentFilter.addAction("customer_updated_contact")
        mIntentFilter.addAction("interaction_updated")
        mIntentFilter.addAction("interaction_sync_needed")
        mIntentFilter.addAction("reminder_set")

        // Registered against hostContext and removed in onDestroyView.
        LocalBroadcastManager.getInstance(hostContext).registerReceiver(mBroadcastReceiver, mIntentFilter)

        // The adapter gets the presenter's interaction list, this fragment's listener and the
        // INBOX folder.
        messagesRecyclerAdapter = InteractionAdapter(hostContext, mMessageFragmentPresenter.interactionList, interactionListener, true,
                InboxManager.FolderType.INBOX
        )

        mInboxRV.adapter = messagesRecyclerAdapter

        mStatusClearIV.setOnClickListener(MessagesTapListener(this, 1))

        mMessageFragmentPresenter.observeAllAssetAccounts()

        // Every view creation saves the default filter choices: ALL, call conclusion on, account
        // 0. filtersApplied is static and is not reset here.
        preference.edit().putString("MessageType", "ALL").putBoolean("CallConclusion", true).putInt("AccountNumberPosition", 0).commit()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the receiver registered in onCreateView, so broadcasts stop once the view is
        // gone.
        LocalBroadcastManager.getInstance(hostContext).unregisterReceiver(mBroadcastReceiver)
        mMessageFragmentPresenter.registerListener()
    }

    /**
     * Pausing, including when another activity opens, always ends selection mode.
     */
    override fun onPause() {
        clearSelection2()
        super.onPause()
    }

    /**
     * Returns the filter layout for archived conversations
     * @return RelativeLayout
     */
    fun getArchiveFilterLayout(): RelativeLayout {
        return emptyViewContainer
    }

    /**
     * Returns the layout for available conversations
     * @return RelativeLayout
     */
    fun getAvailableFilterLayout(): RelativeLayout {
        return filterLayout
    }

    /**
     * Returns content view for this fragment
     * @return ContentBinding
     */
    fun getContentView(): ContentBinding {
        return binding
    }

    override fun onResume() {
        super.onResume()
        Log.d(logTag, "onResume")
        // Each resume writes "All Accounts" under selected_acc_type with commit.
        preference.edit().putString("selected_acc_type", "All Accounts").commit()

    }

    /**
     * Mark current refresh state of message list
     */
    fun markRefreshing() {
        isLoading = true
    }

    /**
     * The filter panel's toolbar, menu, button and call-conclusion checkbox get their listeners
     * once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbarClickListener = MessagesToolbarClickListener(this, 0)
        filterBinding.filterToolbar.setOnClickListener(toolbarClickListener)
        val menuClickListener = MessagesMenuClickListener(this, 0)
        filterBinding.filterMenu.setOnClickListener(menuClickListener)
        val buttonClickListener = MessagesButtonClickListener(this, 0)
        filterBinding.filterButton.setOnClickListener(buttonClickListener)
        val messageClickListener = MessagesClickListener(this, 0)
        filterBinding.callConclusionCheckBox.setOnClickListener(messageClickListener)
    }

    /**
     * Set state listener to this fragment to set filter menu visibility
     * @param listener VisibilityListener
     */
    fun setStateListener(listener: VisibilityListener) {
        this.listener = listener
    }

    /**
     * Builds a new account adapter each time, attaches it, and resizes the list's card to fit the
     * given number of accounts.
     */
    override fun setAssetAccounts(pAccountsList: ArrayList<AssetAccount?>) {
        mAccountFilterAdapter = AccountFilterAdapter(hostContext, pAccountsList)
        mAccountFilterAdapter.filter(" ")
        accountMenuListView.adapter = mAccountFilterAdapter
        // The resize runs only when the binding has an accountListItem view.
        filterBinding.accountListItem?.let {
            setDynamicHeight(accountMenuListView, pAccountsList.size, it)
        }
    }

    // Sizes the account list to its items, capped at the maximum list height
    private fun setDynamicHeight(
        listView: ListView,
        maxItems: Int,
        cardView: View
    ) {
        // getDimension returns pixels, and toInt truncates them.
        val maxHeightDp = hostContext.resources.getDimension(R.dimen.messages_account_listview_height)
                .toInt()
        // Without an adapter the height is left unchanged.
        val adapter = listView.adapter ?: return

        // Before layout the width can still be 0. The measure spec is UNSPECIFIED either way.
        val width = listView.width
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.UNSPECIFIED)

        var totalHeight = 0

        // The first row's height is taken as every row's height. An empty adapter gives a total of
        // 0.
        if (!adapter.isEmpty) {
            val item = adapter.getView(0, null, listView)
            item.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED)
            totalHeight = item.measuredHeight * maxItems
        }

        val layoutParams = cardView.layoutParams

        // For example, with 120 px rows, 3 accounts and a 2 px divider the total is 360, which is
        // under a 600 px cap. The final height is 360 + 20 + 2 × 2 = 384. A capped height gets no
        // padding.
        val finalHeight = if (totalHeight > maxHeightDp) {
            maxHeightDp
        } else {
            totalHeight + 20 + (listView.dividerHeight * (adapter.count - 1))

        }

        layoutParams.height = finalHeight
        cardView.layoutParams = layoutParams
    }

    /**
     * Hide the footer and stop the refresh indicator
     */
    override fun clearMessages() {
        // Hides the footer, stops the spinner and clears isLoading, so scroll paging can ask for
        // the next page again.
        if(mFooterLayout.visibility == View.VISIBLE) {
            mFooterLayout.visibility =  View.GONE
        }
        if(mSwipeRefreshLayout.isRefreshing) {
            mSwipeRefreshLayout.isRefreshing = false
        }
        isLoading = false
    }

    /**
     * Toggle filter menu visibility
     */
    fun toggleFilterVisibility() {
        // Every toggle first reloads the saved filter choices from preferences, so picks made
        // since the last applyFilters are discarded.
        val layout = if (isLoading2) filterContainerLayout else contentFrame
        filterType = if (preference.getString("MessageType", "ALL").equals(
                "ALL", false
            )) FilterType.ALL else FilterType.UNREAD
        updateFilterVisibility()
        // Also restores the call-conclusion checkbox and reopens the saved account position.
        val callConclusion = preference.getBoolean("CallConclusion", true)
        filterBinding.callConclusionCheckBox.isChecked = callConclusion
        updateFilterCheckbox()
        mMessageFragmentPresenter.openAccount(preference.getInt("AccountNumberPosition", 0))
        // Opening sets the state first, makes the panel and shadow visible, slides the panel to 0
        // and fades the shadow in.
        if (mFilterState == VisibilityState.STATE_GONE) {
            mFilterState = VisibilityState.STATE_VISIBLE
            layout.visibility = View.VISIBLE
            filterShadowBG.visibility = View.VISIBLE
            layout.animate().translationY(0f)
            filterShadowBG.animate().alpha(1f)
        } else {
            // Closing hides the keyboard and slides the panel up by its own height.
            CommonHelper.hideKeyboard(activity)
            mFilterState = VisibilityState.STATE_GONE
            val container = layout
            // ViewPropertyAnimator keeps this listener for later animations, so it also runs when
            // the next open slide ends. Checking the current state then keeps the panel visible,
            // and reopening mid-slide is handled the same way.
            layout.animate().translationY(-layout.height.toFloat()).setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (getViewState() == VisibilityState.STATE_VISIBLE) {
                        container.visibility = View.VISIBLE
                    } else {
                        container.visibility = View.GONE
                    }
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            // The shadow follows the same rule: it is hidden at the end of the fade only if the
            // panel is still closed.
            filterShadowBG.animate().alpha(0f).setListener(object: Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    if (getViewState() == VisibilityState.STATE_VISIBLE) {
                        filterShadowBG.visibility = View.VISIBLE
                    } else {
                        filterShadowBG.visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
        }
        // The listener hears the state just set, before any close animation completes.
        if (listener != null) {
            listener!!.onStateChanged(mFilterState)
        }
    }

    /**
     * Posts a DispatchTask carrying the diff result to the UI thread. runOnUiThread runs it
     * immediately if already on that thread, and requireActivity throws if the fragment is
     * detached.
     */
    override fun applyDiffResult(diffResult: DiffUtil.DiffResult?) {
        requireActivity().runOnUiThread(
            DispatchTask(2, diffResult, this)
        )
    }
}
