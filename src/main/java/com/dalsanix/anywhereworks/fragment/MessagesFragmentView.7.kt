package com.dalsanix.anywhereworks.fragment

import app.ui.listeners.SwitchTimeChangedListener

import app.reminder.sheet.MentionItemClickListener
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import contracts.MessagesListView
import com.dalsanix.anywhereworks.NavigationToolbar
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker

import app.ui.binding.FilterBinding
import app.ui.binding.ContentBinding
import app.ui.MessagesToolbarClickListener
import app.ui.MessagesCancelListener
import app.ui.MessagesDateListener
import app.ui.MessagesMenuClickListener
import app.ui.MessagesButtonClickListener
import app.ui.MessagesClickListener
import app.ui.MessagesDismissListener
import app.ui.MessagesFooterClickListener
import app.ui.StatusOptionClickListener
import app.ui.MessagesTapListener
import app.ui.DurationDialogDismissListener
import app.ui.MessagesTouchListener
import app.ui.ClickDispatcher
import app.ui.MessagesActionClickListener

import app.helpers.AnalyticsTracker
import app.helpers.NetworkUtil
import app.helpers.PreferenceHelper
import app.helpers.TimeHelper
import app.helpers.DialogHelper
import app.helpers.CommonHelper
import app.helpers.PresenceStatusManager
import app.helpers.EventTracker

import app.presenter.MessageFragmentPresenterImpl

import app.adapter.InteractionAdapter
import chat.sorting.InboxManager

class MessagesFragmentView : Fragment(), View.OnClickListener, MessagesListView {

  lateinit var mVacationLayout: RelativeLayout
  lateinit var mNavToolbar: NavigationToolbar
  lateinit var mStatusDropdownLayout: RelativeLayout
  lateinit var mStatusOptionBg: View
  lateinit var mMovedStatusTV: LatoTextView
  private lateinit var mMsgActionLayout: RelativeLayout
  lateinit var mStatusTextTV: LatoTextView
  private lateinit var mSelectionCountTV: TextView
  lateinit var mStatusDescriptionTV: LatoTextView
  private lateinit var mSetStatusDurationDialog: AlertDialog
  private lateinit var mStatusOptionsDialog: Dialog
  lateinit var mDropDownArrowIV: AppCompatImageView
  lateinit var mStatusIconIV: AppCompatImageView
  lateinit var mStatusDurationTitleTV: LatoTextView
  lateinit var mFirstDurationTV: LatoTextView
  lateinit var mSecondDurationTV: LatoTextView
  lateinit var mFilterCloseTV: LatoTextView
  lateinit var mCustomTV: LatoTextView
  lateinit var mDoneTV: LatoTextView
  lateinit var mStatusClearIV: ImageView
  lateinit var mFooterLayout: LinearLayout
  lateinit var mTimePicker: TimePicker
  lateinit var mDateAndTimePicker: SingleDateAndTimePicker
  private var mEventMap: HashMap<*, *>? = null
  lateinit var mFadeInAnimation: Animation
  private lateinit var mEventTracker: EventTracker
  lateinit var mAlphaShowAnimation: Animation
  lateinit var mSlideDownAnimation: Animation
  lateinit var mAllFilterLayout: RelativeLayout
  lateinit var mSlideInAnimation: Animation
  lateinit var mUnreadFilterLayout: RelativeLayout
  lateinit var mBackgroundVanish: Animation
  lateinit var mStatusIndicatorIV: AppCompatImageView
  lateinit var mSlideInSlow: Animation
  lateinit var mSetCustomTimeIV: AppCompatImageView
  lateinit var mSetMeetingTimeIV: AppCompatImageView
  private lateinit var mStatusNoteLayout: LinearLayout
  lateinit var mSetLunchTimeIV: AppCompatImageView
  private lateinit var mStatusNoteCloseIcon: AppCompatImageView
  lateinit var mSetVacationTimeIV: AppCompatImageView
  private lateinit var mDialogStatusIndicatorIV: AppCompatImageView
  lateinit var mMsgRead: ImageView
  private lateinit var mDialogStatusTextTV: LatoTextView
  lateinit var mMsgUnread: ImageView
  private lateinit var mDialogStatusDescriptionTV: LatoTextView
  lateinit var mFwdIv: ImageView
  lateinit var mFilterContainer: FrameLayout
  lateinit var mAvailableOptionLayout: RelativeLayout
  lateinit var mAvailablityDescriptoinLayout: RelativeLayout
  lateinit var binding: ContentBinding
  lateinit var mMeetingOptionTV: LatoTextView
  lateinit var mMenuShadowBg: View
  lateinit var mMessagesAdapter: InteractionAdapter
  lateinit var mCustomOptionLayout: LinearLayout
  lateinit var mAccountMenuLV: ListView
  lateinit var mPreferences: SharedPreferences
  lateinit var mLunchOptionTV: LatoTextView
  lateinit var mInboxRV: RecyclerView
  lateinit var mContext: Context
  lateinit var mVacationOptionTV: LatoTextView
  lateinit var mFilterIconIV: ImageView
  lateinit var mNetworkUtil: NetworkUtil
  lateinit var mCustomOptionTV: LatoTextView
  lateinit var mWelcomeEmptyViewLayout: RelativeLayout
  lateinit var mPresenceStatusManager: PresenceStatusManager
  private lateinit var mMessageFragmentPresenter: MessageFragmentPresenterImpl
  lateinit var mToolbarLayout: RelativeLayout
  lateinit var mTimeHelper: TimeHelper
  private lateinit var mAssetAccount: AssetAccount
  lateinit var mFilterOptionLayout: RelativeLayout
  lateinit var mViewHelper: DialogHelper
  private lateinit var filterBinding: FilterBinding
  lateinit var mEmptyWelcomTV: LatoTextView
  lateinit var mResources: Resources
  lateinit var lDurationBuilder: AlertDialog.Builder
  lateinit var mStatusParentLayout: LinearLayout
  lateinit var mFilterContainerLayout: FrameLayout
  lateinit var mStatusOptionLayout: LinearLayout
  private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
  lateinit var mStatusDurationLayout: LinearLayout
  lateinit var mStatusET: LatoEditText
  lateinit var mAvailableLayout: RelativeLayout
  lateinit var mMeetingLayout: RelativeLayout
  lateinit var mCustomLayout: RelativeLayout
  lateinit var mLunchLayout: RelativeLayout
  var logTag: String = "MessagesFragmentView"
  /**
   * Stays null until a filter is chosen.
   */
  private var mSelectedFilter: FilterType? = null
  private val mInteractionListener = InteractionClickHandler()
  private val mBroadcastReceiver: BroadcastReceiver = InboxBroadcastReceiver()

  /**
   * Every Exception thrown while laying out children is logged and that layout pass is dropped
   * instead of crashing; the catch is wider than the IndexOutOfBoundsException named in the
   * message.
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

  enum class FilterType {
    ALL,
    UNREAD
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

    binding = ContentBinding.inflate(layoutInflater, container)
    filterBinding = binding.filterContainerAllInclude

    // requireActivity throws IllegalStateException if the fragment is not attached; mContext holds
    // the activity itself, not the application context.
    mContext = requireActivity()
    AssetAccountRepository(requireActivity())
    mResources = mContext.resources

    mPresenceStatusManager = PresenceStatusManager(mContext)
    mTimeHelper = TimeHelper(mContext)
    mViewHelper = DialogHelper()

    CommonHelper(mContext)
    mEventTracker = EventTracker(mContext)

    mNavToolbar = binding.navToolbar

    mNavToolbar.setToolbarHeading(resources.getString(2131952095))

    mNavToolbar.setToggleBackroudImage(2131231669)

    mFilterContainerLayout = binding.filterContainerLayout

    mMenuShadowBg = binding.menuShadowBg

    mToolbarLayout = binding.navToolbar.findViewById(2131362781)

    mInboxRV = binding.messagesListview

    mSwipeRefreshLayout = binding.swiperefresh

    mAllFilterLayout = binding.filterContainer.findViewById(2131362177)

    mUnreadFilterLayout = binding.filterContainer.findViewById(2131363655)

    mFilterIconIV = binding.filterContainer.findViewById(2131362806)

    mAvailablityDescriptoinLayout = binding.statusNoteLayout.availabilityDescriptionLayout

    mFilterContainer = binding.filterContainer

    mStatusNoteLayout = binding.statusNoteLayout.root

    mAccountMenuLV = binding.filterContainerLayout.findViewById(2131363524)

    mFooterLayout = binding.footerLayout

    mEmptyWelcomTV = binding.welcomeUserNameTv

    mStatusIndicatorIV = binding.statusParentLayout.findViewById(2131363558)

    binding.welcomeEmptyViewLayout.findViewById<AppCompatImageView>(2131363817)

    mFilterOptionLayout = binding.filterContainer.findViewById(2131363343)

    mMsgRead = binding.selectionActionLayout.findViewById(2131362971)

    mMsgUnread = binding.selectionActionLayout.findViewById(2131362979)

    mFwdIv = binding.selectionActionLayout.findViewById(2131362709)

    mStatusIconIV = binding.statusParentLayout.findViewById(2131363310)

    //Status options
    mAvailableLayout = binding.statusParentLayout.findViewById(2131362205)

    mMeetingLayout = binding.statusParentLayout.findViewById(2131362897)

    mCustomLayout = binding.statusParentLayout.findViewById(2131362431)

    mLunchLayout = binding.statusParentLayout.findViewById(2131362854)

    mVacationLayout = binding.statusParentLayout.findViewById(2131363773)

    mStatusDropdownLayout = binding.statusParentLayout.findViewById(2131362521)

    mStatusParentLayout = binding.statusParentLayout

    mStatusOptionLayout = binding.statusParentLayout.findViewById(2131363510)

    mWelcomeEmptyViewLayout = binding.welcomeEmptyViewLayout

    mStatusNoteCloseIcon = binding.statusNoteLayout.statusNoteCloseIcon

    val availableOptionTV: LatoTextView = binding.statusParentLayout.findViewById(2131362206)

    val meetingOptionTV: LatoTextView = binding.statusParentLayout.findViewById(2131362898)

    val lunchOptionTV: LatoTextView = binding.statusParentLayout.findViewById(2131362855)

    val vacationOptionTV: LatoTextView = binding.statusParentLayout.findViewById(2131363774)

    mStatusTextTV = binding.statusParentLayout.findViewById(2131363514)

    binding.welcomeDetailInfoTV

    val availableTitleTV: LatoTextView = binding.statusParentLayout.findViewById(2131362203)

    val meetingTitleTV: LatoTextView = binding.statusParentLayout.findViewById(2131362895)

    val lunchTitleTV: LatoTextView = binding.statusParentLayout.findViewById(2131362852)

    val vacationTitleTV: LatoTextView = binding.statusParentLayout.findViewById(2131363771)

    mStatusDescriptionTV = binding.statusParentLayout.findViewById(2131363500)

    binding.statusParentLayout.findViewById<View>(2131362204)

    binding.statusParentLayout.findViewById<View>(2131362896)

    binding.statusParentLayout.findViewById<View>(2131362853)

    binding.statusParentLayout.findViewById<View>(2131363772)

    mMovedStatusTV = binding.movedStatusTv

    mFilterCloseTV = binding.filterContainerLayout.findViewById(2131362670)

    mStatusOptionBg = binding.statusParentLayout.findViewById(2131363495)

    mDropDownArrowIV = binding.statusParentLayout.findViewById(2131362520)

    binding.tempBottomView

    mSetMeetingTimeIV = binding.statusParentLayout.findViewById(2131363401)

    mSetLunchTimeIV = binding.statusParentLayout.findViewById(2131363400)

    mSetVacationTimeIV = binding.statusParentLayout.findViewById(2131363407)

    mSetCustomTimeIV = binding.statusParentLayout.findViewById(2131363398)

    // Status options dialog
    mViewHelper
    val dialog = Dialog(mContext, 2132017490)
    // Window features must be requested before setContentView, or Android throws when the feature
    // is requested.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(2131558783)
    // A transparent window background removes the default dialog frame, so only the inflated
    // layout's own background shows.
    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.window!!.attributes.windowAnimations = 2132017487
    dialog.setCanceledOnTouchOutside(true)
    dialog.setCancelable(true)
    val window = dialog.window!!

    window.setGravity(Gravity.CENTER)
    // The options dialog spans the full screen width, and its height follows its content.
    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.WRAP_CONTENT)
    mStatusOptionsDialog = dialog

    // These lookups use !!, so each id must exist in the dialog layout, or onCreateView fails with
    // a NullPointerException.
    mDialogStatusIndicatorIV = dialog.findViewById<AppCompatImageView>(2131363558)!!
    mDialogStatusTextTV = mStatusOptionsDialog.findViewById<LatoTextView>(2131363514)!!
    mDialogStatusDescriptionTV = mStatusOptionsDialog.findViewById<LatoTextView>(2131363500)!!
    mStatusOptionsDialog.findViewById<LatoTextView>(2131362203)!!.text = mResources.getString(2131951814)

    // Status duration dialog
    lDurationBuilder = AlertDialog.Builder(mContext, 2132017485)

    val durationView: View = LayoutInflater.from(mContext).inflate(2131558770, null, false)

    lDurationBuilder.setView(durationView)
    val durationDialog: AlertDialog = lDurationBuilder.create()
    mSetStatusDurationDialog = durationDialog
    durationDialog.window?.attributes?.windowAnimations = 2132017487

    mStatusDurationTitleTV = durationView.findViewById<LatoTextView>(2131363694)!!

    mFirstDurationTV = durationView.findViewById<LatoTextView>(2131363048)!!

    mSecondDurationTV = durationView.findViewById<LatoTextView>(2131363046)!!

    mCustomTV = durationView.findViewById<LatoTextView>(2131362435)!!

    mStatusDurationLayout = durationView.findViewById<LinearLayout>(2131363502)!!

    mStatusET = durationView.findViewById<LatoEditText>(2131363513)!!

    // Status text is capped at 60 characters; typed or pasted input beyond that is cut off by the
    // filter.
    mStatusET.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(60))

    val durationLabelTV: LatoTextView = durationView.findViewById<LatoTextView>(2131362578)!!

    mTimePicker = durationView.findViewById<TimePicker>(2131363607)!!

    mDateAndTimePicker = durationView.findViewById<SingleDateAndTimePicker>(2131362454)!!

    mDoneTV = durationView.findViewById<LatoTextView>(2131362507)!!
    mStatusClearIV = durationView.findViewById<ImageView>(2131363501)!!
    // A TextView scrolls as a marquee only while it is selected, provided its ellipsize mode is
    // marquee.
    mStatusDurationTitleTV.isSelected = true

    mFadeInAnimation = AnimationUtils.loadAnimation(mContext, 2130771982)
    mAlphaShowAnimation = AnimationUtils.loadAnimation(mContext, 2130771983)
    mSlideDownAnimation = AnimationUtils.loadAnimation(mContext, 2130772039)
    mSlideInAnimation = AnimationUtils.loadAnimation(mContext, 2130772036)
    // Built from the same resource as mFadeInAnimation but loaded separately, so the listener
    // added to this instance never runs when the fade-in plays.
    mBackgroundVanish = AnimationUtils.loadAnimation(mContext, 2130771982)
    mSlideInSlow = AnimationUtils.loadAnimation(mContext, 2130772037)

    mMsgActionLayout = binding.selectionActionLayout.findViewById(2131362974)

    mSelectionCountTV = binding.selectionActionLayout.findViewById(2131363385)

    mPreferences = PreferenceHelper(mContext).getPreferences()

    mNetworkUtil = NetworkUtil()

    mEventMap = EventTracker(mContext).getEventMap()

    mAvailableOptionLayout = mStatusOptionsDialog.findViewById<RelativeLayout>(2131362205)!!

    mMeetingOptionTV = mStatusOptionsDialog.findViewById<LatoTextView>(2131363508)!!

    mLunchOptionTV = mStatusOptionsDialog.findViewById<LatoTextView>(2131363507)!!

    mVacationOptionTV = mStatusOptionsDialog.findViewById<LatoTextView>(2131363516)!!

    mCustomOptionLayout = mStatusOptionsDialog.findViewById<LinearLayout>(2131363499)!!

    mCustomOptionTV = mStatusOptionsDialog.findViewById<LatoTextView>(2131362432)!!

    // One placeholder account entry, with the same "All Accounts" string used for title, account
    // number and id.
    mAssetAccount = AssetAccount()

    mAssetAccount.setTitle("All Accounts")

    mAssetAccount.setAccountNo("All Accounts")

    mAssetAccount.setAssetAccountId("All Accounts")

    mStatusOptionsDialog.setOnDismissListener(MessagesDismissListener(this))

    mStatusET.addTextChangedListener(StatusTextWatcher())

    mAvailablityDescriptoinLayout.background = AppCompatResources.getDrawable(mContext, 2131231833)

    mAvailableOptionLayout.setOnClickListener(MessagesFooterClickListener(this, 1))

    mMeetingOptionTV.setOnClickListener(MessagesToolbarClickListener(this, 3))

    mLunchOptionTV.setOnClickListener(ClickDispatcher(this, 2))

    mVacationOptionTV.setOnClickListener(MessagesFooterClickListener(this, 2))

    mCustomOptionLayout.setOnClickListener(StatusOptionClickListener(this, 3))

    // Missing name preferences fall back to empty strings; with first_name "A" and last_name "B"
    // the text reads "Welcome, A B!".
    mEmptyWelcomTV.text = "Welcome, " + mPreferences.getString("first_name", "") + " " + mPreferences.getString("last_name", "") + "!"

    mNavToolbar.setOnOptionClickListener(MessagesToolbarClickListener(this, 4))

    mNavToolbar.setOnFilterListener(MessagesMenuClickListener(this, 4))

    mStatusDropdownLayout.setOnClickListener(MessagesButtonClickListener(this, 3))

    mFilterOptionLayout.setOnClickListener(MessagesClickListener(this, 3))

    // Both filter panels start 1000 px above their place, out of view; animate() moves them there
    // as a short animation instead of an instant jump.
    mFilterContainer.animate().translationY(-1000f)

    mFilterContainerLayout.animate().translationY(-1000f)

    val mLayoutManager = InboxLayoutManager(mContext)

    mInboxRV.layoutManager = mLayoutManager

    Log.d(logTag, "onCreate")

    // Presenter calls run in this order: initialize first, then status, then the first page of
    // messages at offset 0, then accounts.
    mMessageFragmentPresenter.initialize()

    mMessageFragmentPresenter.loadStatus()

    AnalyticsTracker.getInstance(mContext).logScreenView("Message - Inbox")

    // Offset 0 loads the first page; later pages pass the current interaction count as the offset.
    mMessageFragmentPresenter.loadMessages(0)

    mMessageFragmentPresenter.loadAccounts()
    mAllFilterLayout.setOnClickListener(this)
    mUnreadFilterLayout.setOnClickListener(this)
    mToolbarLayout.setOnClickListener(this)
    mFilterIconIV.setOnClickListener(this)
    mStatusIconIV.setOnClickListener(this)
    mFilterCloseTV.setOnClickListener(this)
    binding.selectionActionLayout.findViewById<View>(2131362708).setOnClickListener(this)
    binding.selectionActionLayout.findViewById<View>(2131362471).setOnClickListener(this)
    binding.selectionActionLayout.findViewById<View>(2131363658).setOnClickListener(this)
    binding.selectionActionLayout.findViewById<View>(2131362333).setOnClickListener(this)
    mMsgRead.setOnClickListener(this)
    mMsgUnread.setOnClickListener(this)
    mFwdIv.setOnClickListener(this)

    mAvailableLayout.setOnClickListener(ClickDispatcher(this, 0))

    mLunchLayout.setOnClickListener(MessagesFooterClickListener(this, 0))

    mCustomLayout.setOnClickListener(StatusOptionClickListener(this, 0))

    mMeetingLayout.setOnClickListener(MessagesToolbarClickListener(this, 1))

    mVacationLayout.setOnClickListener(MessagesMenuClickListener(this, 1))

    mStatusDurationTitleTV.setOnClickListener(MessagesButtonClickListener(this, 1))

    mFirstDurationTV.setOnClickListener(MessagesClickListener(this, 1))

    mSecondDurationTV.setOnClickListener(MessagesActionClickListener(this, 2))

    mCustomTV.setOnClickListener(MessagesTapListener(this, 0))

    mSetMeetingTimeIV.setOnClickListener(ClickDispatcher(this, 1))

    mSetLunchTimeIV.setOnClickListener(StatusOptionClickListener(this, 1))

    mSetVacationTimeIV.setOnClickListener(MessagesToolbarClickListener(this, 2))

    mSetCustomTimeIV.setOnClickListener(MessagesMenuClickListener(this, 2))

    mStatusDurationLayout.setOnClickListener(MessagesButtonClickListener(this, 2))

    mStatusOptionBg.setOnClickListener(MessagesClickListener(this, 2))

    // The duration dialog reports its dismissal to DurationDialogDismissListener.
    mSetStatusDurationDialog.setOnDismissListener(DurationDialogDismissListener(this))

    mSetStatusDurationDialog.setOnCancelListener(MessagesCancelListener(this))

    mTimePicker.setOnTimeChangedListener(SwitchTimeChangedListener(this, 2))

    // The date-and-time picker reports changes to MessagesDateListener.
    mDateAndTimePicker.j(MessagesDateListener(this))

    mDoneTV.setOnClickListener(StatusOptionClickListener(this, 2))

    mStatusNoteCloseIcon.setOnClickListener(MessagesMenuClickListener(this, 3))

    mSetStatusDurationDialog.setOnCancelListener {
      val imm: InputMethodManager =
          mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0)
    }

    // The option layout is hidden only once the slide-down has finished, so the slide stays
    // visible; the arrow animation starts at that same moment.
    mSlideDownAnimation.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationEnd(animation: Animation) {
        mDropDownArrowIV.startAnimation(AnimationUtils.loadAnimation(mContext, 2130772028))
        mStatusOptionLayout.visibility = View.GONE
      }

      override fun onAnimationRepeat(animation: Animation) {
      }

      override fun onAnimationStart(animation: Animation) {
      }
    })

    mSlideInAnimation.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationEnd(animation: Animation) {
        mDropDownArrowIV.startAnimation(AnimationUtils.loadAnimation(mContext, 2130772029))
      }

      override fun onAnimationRepeat(animation: Animation) {
      }

      override fun onAnimationStart(animation: Animation) {
      }
    })

    // The background is set GONE only after the vanish animation ends; hiding it earlier would cut
    // the animation off.
    mBackgroundVanish.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationEnd(animation: Animation) {
        mStatusOptionBg.visibility = View.GONE
      }

      override fun onAnimationRepeat(animation: Animation) {
      }

      override fun onAnimationStart(animation: Animation) {
      }
    })

    mSlideInSlow.setAnimationListener(SlideInSlowListener())

    mAccountMenuLV.setOnItemClickListener(MentionItemClickListener(this, 1))

    // Touches on the list go through MessagesTouchListener before the RecyclerView handles them.
    mInboxRV.setOnTouchListener(MessagesTouchListener(0))

    // Pull-to-refresh hands control to onSwipeRefresh with this fragment.
    mSwipeRefreshLayout.setOnRefreshListener { onSwipeRefresh(this) }

    mInboxRV.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      private var lastVisibleItem = 0

      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        Log.d(logTag, "onScrolled")
        // The cast always succeeds because InboxLayoutManager, set above, extends
        // LinearLayoutManager.
        val layoutManager = mInboxRV.layoutManager as LinearLayoutManager?
        val lastVisiblePosition = layoutManager!!.findLastVisibleItemPosition()
        // Pages only while the list moves toward its end: the last visible position must be past
        // the one seen on the previous scroll event, so scrolling back up or re-laying out in
        // place never asks for more.
        if (mMessageFragmentPresenter.getInteractions().size > 0 && lastVisibleItem < lastVisiblePosition) {
          val size = mMessageFragmentPresenter.getInteractions().size
          // Load the next page once the last loaded item becomes visible
          if (lastVisiblePosition == size - 1 && !isLoading && hasMoreMessages) {
            mFooterLayout.visibility = View.VISIBLE
            showLoadingMore()
            // A filtered list pages with the same filter choice and checkbox state, so each
            // following page matches what is already shown.
            if (isFilterApplied()) {
              // A null filter counts as not UNREAD here, so a list with no filter chosen pages
              // with unreadOnly false.
              val unreadOnly = mSelectedFilter == FilterType.UNREAD
              val checked = filterBinding.filterCheckbox.isChecked
              mMessageFragmentPresenter.loadFilteredMessages(mMessageFragmentPresenter.getInteractions().size, unreadOnly, checked)
            } else {
              mMessageFragmentPresenter.loadMessages(mMessageFragmentPresenter.getInteractions().size)
            }
          }
        }
        // Updated on every scroll event, whether or not a page was requested, so the next
        // comparison is against the latest position.
        lastVisibleItem = lastVisiblePosition
        updateScrollState()
      }
    })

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

    // Registered through LocalBroadcastManager, so only in-process broadcasts with one of the ten
    // actions above reach this receiver.
    LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, mIntentFilter)

    mMessagesAdapter = InteractionAdapter(mContext, mMessageFragmentPresenter.getInteractions(), mInteractionListener, true,
        InboxManager.FolderType.INBOX
    )

    mInboxRV.adapter = mMessagesAdapter

    mStatusClearIV.setOnClickListener(MessagesTapListener(this, 1))

    mMessageFragmentPresenter.loadAllAccountMessages()

    // commit writes synchronously, unlike apply, so the ALL message type and account position 0
    // are stored before this method returns.
    mPreferences.edit().putString("MessageType", "ALL").putBoolean("CallConclusion", true).putInt("AccountNumberPosition", 0).commit()

    return binding.root
  }

}
