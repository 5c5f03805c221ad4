/*
 * Shows interactions one page at a time in a ViewPager2 and offers actions for the page on screen:
 * call, text, reminders, notes, feedback, folder moves, read state and blocking. onCreate builds
 * the bottom sheets and listeners, then fills mInteractions from one of four launch paths: a list
 * passed in a bundle, an interaction id fetched through MessageDetailPresenter, a deep link, or a
 * single interaction. Most actions read mInteractions[mCurrentPosition], which the page-change
 * callback keeps in step with the pager. Updates come back through presenter and InboxManager
 * callbacks, LiveData observers, and a local broadcast receiver registered in onCreate and removed
 * in onDestroy, and are passed on to the MessageDetailAdapter.
 */
package com.dalsanix.anywhereworks.activity

import app.adapter.InteractionInfoAdapter
import adapter.MessageDetailAdapter
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.widget.ViewPager2
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.ReminderJDO
import com.dalsanix.anywhereworks.database.ContactMethodDatabase
import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import com.dalsanix.voiceclientsdk.VoiceClient
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.google.android.material.bottomsheet.BottomSheetDialog
import contracts.BaseView
import contracts.InteractionDetailView
import app.ui.binding.ActivityMessageDetailBinding
import app.ui.binding.InteractionShareBinding
import app.accountdeletion.factory.ViewProfileViewModelFactory
import app.helpers.AnalyticsTracker
import app.helpers.CommonHelper
import app.helpers.DialogHelper
import app.helpers.EventTracker
import app.helpers.InAppReviewHelper
import app.helpers.NetworkUtil
import app.helpers.PermissionHelper
import app.helpers.PhoneNumberHelper
import app.helpers.PreferenceHelper
import app.helpers.ReminderHelper
import app.helpers.SentryLogger
import app.helpers.TimeHelper
import inbox.InboxListener
import chat.sorting.InboxManager
import app.listeners.InteractionListener
import org.json.JSONArray
import org.json.JSONObject
import app.presenter.MessageFragmentPresenterImpl
import app.presenter.MessageDetailPresenter
import app.ui.ReminderFragment
import app.viewmodel.ViewProfileViewModel
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.HashMap

/**
 * Passes itself as the view to MessageDetailPresenter, as a listener to InboxManager, and as a
 * callback to MessageDetailAdapter and ReminderFragment. Those objects report back through the
 * overrides below.
 */
@Suppress("DEPRECATION")
class MessageDetailActivityNew : AppCompatActivity(),
    InteractionDetailView,
    InboxListener,
    InteractionInfoAdapter.InteractionInfoListener,
    View.OnClickListener, View.OnLongClickListener, InteractionListener,
    ReminderFragment.ReminderListener {

    companion object {
        private const val TAG = "MessageDetailActivityNew"
    }

    /**
     * The interaction that reminder, feedback and header actions treat as current.
     * checkContactVerification overwrites it with mInteractions[mCurrentPosition] whenever the
     * list is non-empty.
     */
    private var mInteraction: Interaction? = null
    private lateinit var mCommonHelper: CommonHelper
    private lateinit var mMobileHelper: NetworkUtil
    private lateinit var mPreference: SharedPreferences
    private lateinit var mViewHelper: DialogHelper
    private lateinit var mContactTable: ContactTable
    private lateinit var mContactMethodTable: ContactMethodDatabase
    private var mReminder: ReminderJDO? = null
    private lateinit var mSwipeMessageViewPager: ViewPager2
    private lateinit var mMessageDetailActivityPresenter: MessageDetailPresenter
    private var mSourceActivity: String = ""
    /**
     * The position recorded when contact verification or a profile update was last requested. It
     * is -1 until then, and onContactVerified forwards a result only while it equals
     * mCurrentPosition.
     */
    private var mLastPosition = -1
    private var mCurrentPosition = 0
    /**
     * Pager data. onListUpdated and onInteractionLoaded clear and refill it in place. Only the
     * bundle launch path assigns a new list, and it does so before setupAdapter runs.
     */
    private var mInteractions = ArrayList<Interaction>()
    private val PERMISSION_REQUEST_CODE = 1007
    private val NOTES_REQUEST_CODE = 1008
    /**
     * Set only by the show_single_interaction launch path. In that mode onListUpdated hands the
     * current interaction back as a result and closes the screen instead of refreshing the pager.
     */
    private var mSingleInteractionMode = false
    private var mFromSearch = false
    private lateinit var mReminderHelper: ReminderHelper
    private var mPermissionHelper: PermissionHelper? = null
    private var mAnalytics: AnalyticsTracker? = null
    private lateinit var mMessageMenuBottomSheetDialog: BottomSheetDialog
    private lateinit var mMoveToArchieveOrUnArchieveTV: LatoTextView
    private lateinit var mMoveToTrashTV: LatoTextView
    private lateinit var mMarkUnreadTV: LatoTextView
    private lateinit var mAddFeedBackTV: LatoTextView
    private lateinit var mUnblockCutomerTV: LatoTextView
    private lateinit var mBlockCustomerTV: LatoTextView
    private lateinit var mContactUpdateInfoTV: LatoTextView
    private lateinit var mContext: MessageDetailActivityNew
    private lateinit var mBackButton: AppCompatImageView
    private lateinit var mCustomerCallLayout: LinearLayout
    private lateinit var mCustomerTextLayout: LinearLayout
    private lateinit var mAddFeedBackRL: RelativeLayout
    private lateinit var mParentLayout: RelativeLayout
    private lateinit var mCustomerActivityLayout: LinearLayout
    private lateinit var mMessageOptionMenu: AppCompatImageView
    private lateinit var mAllActivity: AppCompatImageView
    private lateinit var mReminderEditBottomSheet: BottomSheetDialog
    private lateinit var mReminderNotesTv: LatoTextView
    private lateinit var mReminderEditTV: LatoTextView
    private lateinit var mReminderRemoveTv: LatoTextView
    private lateinit var mReminderProgress: ProgressBar
    private lateinit var mReminderTimeEditDelTv: LatoTextView
    /**
     * Read from VoiceClient in onCreate. Null, including when that call throws, means there is no
     * business line, which changes which call and text options are offered.
     */
    private var mBusinessLineNumber: String? = null
    private var mInboxManager: InboxManager? = null
    private var mAdapter: MessageDetailAdapter? = null
    private lateinit var mFeedBackET: LatoEditText
    private lateinit var mFeedBackSentBT: AppCompatImageView
    private lateinit var mSadFaceICon: AppCompatImageView
    private lateinit var mSmilyFaceIcon: AppCompatImageView
    /**
     * lateinit and set only by updateCustomerInfo. hasContactMethods reads it, so that method
     * throws if no interaction's customer info has been loaded yet.
     */
    private lateinit var mCurrentCustomerId: String
    private var mLastCustomerId = ""
    private var mLoadingDialog: Dialog? = null
    /**
     * Target folder for the archive/inbox menu entry, chosen each time the options menu opens.
     */
    private lateinit var mMoveTo: InboxManager.FolderType
    private lateinit var mCallTypeSheet: BottomSheetDialog
    private lateinit var mSetReminderBottomSheet: BottomSheetDialog
    private var mCallViaCarrierTV: LatoTextView? = null
    private var mCopyNumberTV: LatoTextView? = null
    private var mContact: Contact? = null
    /**
     * mAudioListener, mContactVerifiedListener and mActivityClickListener all end up holding the
     * MessageDetailAdapter assigned in setupAdapter.
     */
    private var mAudioListener: MessageDetailAdapter? = null
    private var mContactVerifiedListener: MessageDetailAdapter? = null
    private lateinit var mActivityClickListener: MessageDetailAdapter
    private lateinit var mTimeHelper: TimeHelper
    /**
     * True when the call-type sheet was opened for texting. In that case its carrier entry opens
     * the SMS app instead of dialling.
     */
    private var mIsTextClick = false
    private var mIsAllActivity = false
    /**
     * Empty until the sad or smiley icon is tapped, then "Sad" or "Good". Feedback cannot be sent
     * while it is empty.
     */
    private var mFeedbackEmotion = ""
    private var mHeaderLayout: RelativeLayout? = null
    private var mActionLayout: ConstraintLayout? = null
    /**
     * Starts as an empty list. Launch paths may replace it, and if it is null at the end of
     * onCreate, the accounts are fetched.
     */
    private var mAssetAccounts: ArrayList<AssetAccount>? = ArrayList()
    private lateinit var mSelectedDateTV: LatoTextView
    private lateinit var mSetTV: LatoTextView
    private lateinit var mDateAndTimePicker: SingleDateAndTimePicker
    private var mDateFormatPattern: String = "dd MMM yyyy"
    private lateinit var mViewProfileViewModel: ViewProfileViewModel
    /**
     * The number picked in the phone-list sheet, kept so the call can be retried with it once the
     * call permission is granted.
     */
    private lateinit var phoneListSelectedPhone: String
    private lateinit var activityMessageDetailBinding: ActivityMessageDetailBinding
    private lateinit var interactionShareBinding: InteractionShareBinding

    /**
     * Handles the local broadcasts registered at the end of onCreate. Audio actions are forwarded
     * to the adapter with the id of the interaction on the current page, so they assume
     * mInteractions is non-empty and mCurrentPosition is in range.
     */
    private val mAudioPlayBroadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (context == null || intent == null) {
                return
            }
            val action = intent.action ?: return
            when (action) {
                "interaction_sync_needed" -> {
                    // markFeedbackGiven sends this action itself, so the activity also receives
                    // its own feedback broadcasts.
                    val interactionId = intent.extras!!.getString("interactionID")
                    // In list mode the matching interaction gets the feedback flag and the method
                    // returns at once. So the menu's feedback entry is refreshed here only in
                    // single-interaction mode or when no id matches.
                    if (!this@MessageDetailActivityNew.intent.hasExtra("show_single_interaction")) {
                        for (interaction in getInteractions()) {
                            if (interaction.interactionId == interactionId) {
                                Log.i(TAG, "FEEDBACK INTERACTION_SYNC" + interaction.customerName)
                                interaction.setHasAgentFeedback(true)
                                return
                            }
                        }
                    } else {
                        Log.i(TAG, "FEEDBACK INTERACTION_SINGLE" + mInteraction!!.customerName)
                        mInteraction!!.setHasAgentFeedback(true)
                    }
                    updateFeedbackOption()
                    updateFeedbackOption()
                }
                "audio_paused" -> {
                    // Errors in this branch, including an out-of-range index, are caught, printed
                    // and reported to SentryLogger.
                    try {
                        mAudioListener?.onAudioPaused(getInteractions()[getCurrentPosition()].interactionId)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        SentryLogger.captureException(e)
                    }
                }
                "stop_audio" -> {
                    Log.d(TAG, "audion stopped")
                    mAudioListener?.onAudioStop(getInteractions()[getCurrentPosition()].interactionId)
                }
                "audio_playing" -> {
                    mAudioListener?.onAudioPlaying(getInteractions()[getCurrentPosition()].interactionId)
                }
                "reminder_set" -> {
                    // The id loop confirms the interaction is on screen. The replacement index
                    // then comes from indexOf, which compares by Interaction's equals.
                    if (!intent.hasExtra("interaction")) return
                    val interaction = intent.extras!!.get("interaction") as Interaction?
                    if (interaction != null) {
                        var interactionFound = false
                        for (item in getInteractions()) {
                            if (item.interactionId == interaction.interactionId) {
                                interactionFound = true
                                break
                            }
                        }
                        if (!interactionFound) return
                        val pos: Int = getInteractions().indexOf(interaction)
                        getInteractions()[pos] = interaction
                        if (interaction.interactionId == mInteraction!!.interactionId) {
                            mInteraction = interaction
                            // A reminderInfo that is null, blank or the empty JSON array "[]"
                            // counts as no reminder, so the label reads Reminder. Any other value
                            // reads Edit reminder.
                            if (interaction.reminderInfo != null && interaction.reminderInfo.trim() != ""
                                && interaction.reminderInfo.trim() != "[]"
                            ) {
                                interactionShareBinding.reminderTv.text = "Edit reminder"
                            } else {
                                interactionShareBinding.reminderTv.text = "Reminder"
                            }
                        }
                    }
                }
                "customer_profile_update" -> {
                    // The current position is recorded first so checkContactVerification can
                    // forward its result, because onContactVerified requires mLastPosition to
                    // equal mCurrentPosition.
                    mLastPosition = getCurrentPosition()
                    checkContactVerification()
                    updateCustomerInfo(mLastPosition)
                    if (intent.hasExtra("entity")) {
                        val bundle = intent.getBundleExtra("entity")
                        val entityJDO = bundle?.get("entity_jdo")
                        (entityJDO as EntityJDO).contactActiveStatus.equals("BLOCKED")
                    }
                }
                "action_audio_player" -> {
                    // The action_play_or_pause extra selects the adapter call. Unknown or missing
                    // values are ignored.
                    when (intent.getStringExtra("action_play_or_pause")) {
                        "forward" -> {
                            Log.d(TAG, "onForward called")
                            mAudioListener?.onAudioForward(getInteractions()[getCurrentPosition()].interactionId)
                        }
                        "play" -> {
                            Log.d(TAG, "audion playing")
                            mAudioListener?.onAudioPlay(getInteractions()[getCurrentPosition()].interactionId)
                        }
                        "pause" -> {
                            Log.d(TAG, "audion pause")
                            mAudioListener?.onAudioPause(getInteractions()[getCurrentPosition()].interactionId)
                        }
                        "dismiss" -> {
                            Log.d(TAG, "audion cancel")
                            mAudioListener?.onAudioStop(getInteractions()[getCurrentPosition()].interactionId)
                        }
                        "backward" -> {
                            Log.d(TAG, "onBackward called")
                            mAudioListener?.onAudioBackward(getInteractions()[getCurrentPosition()].interactionId)
                        }
                    }
                }
                "audio_prepared" -> {
                    Log.d(TAG, "audion prepared")
                    mAudioListener?.onAudioPrepared(getInteractions()[getCurrentPosition()].interactionId)
                }
                "notes_added" -> {
                    mAdapter?.onNotesAdded(getInteractions()[getCurrentPosition()].interactionId)
                }
            }
        }
    }

    /**
     * Replaces the stored copy at the same index so the page keeps its position. contains and
     * indexOf compare by Interaction's equals, and an interaction not in the list is ignored.
     */
    override fun onInteractionUpdated(pInteraction: Any) {
        val interaction = pInteraction as Interaction
        if (mInteractions.contains(interaction)) {
            val pos = mInteractions.indexOf(interaction)
            if (pos >= 0) {
                mInteractions.removeAt(pos)
                mInteractions.add(pos, interaction)
                mAdapter?.notifyDataSetChanged()
                mCustomerTextLayout.visibility = if (hasCustomerPhoneNumber(pos)) View.VISIBLE else View.GONE
            }
        }
    }

    override fun dismissDialogAndFinish(pContext: Context, isVisible: Boolean) {
        BaseView.BaseViewHelper.dismissAndFinish(this, false, pContext)
    }

    override fun showToast(pContext: Context, pToastValue: String) {
        BaseView.BaseViewHelper.showToastMessage(pToastValue, pContext)
    }

    /**
     * In single-interaction mode the list is not refreshed. Instead, the current interaction is
     * returned to the caller as the bundle_interaction result and the screen closes. This happens
     * only if the list holds at least one item when opened from search, or at least two otherwise.
     */
    override fun onListUpdated(
        pInteractionList: ArrayList<Interaction>,
        isDeleteInteraction: Boolean,
        isRefreshed: Boolean,
    ) {
        Log.d(TAG, "onListUpdated ${mInteractions.size} ${pInteractionList.size}")
        if (mSingleInteractionMode) {
            if (mFromSearch) {
                val intent = Intent()
                val interactionBundle = Bundle()
                if (mInteractions.size > 0) {
                    interactionBundle.putParcelable("interacton_intent", mInteractions[mCurrentPosition])
                    interactionBundle.putBoolean("is_profile_updated_successfully", true)
                    intent.putExtra("bundle_interaction", interactionBundle)
                    setResult(RESULT_OK, intent)
                    finish()
                    overridePendingTransition(2130772019, 2130772025)
                }
            } else {
                val intent = Intent()
                val interactionBundle = Bundle()
                if (mInteractions.size > 1) {
                    interactionBundle.putParcelable("interacton_intent", mInteractions[mCurrentPosition])
                    interactionBundle.putBoolean("is_profile_updated_successfully", true)
                    intent.putExtra("bundle_interaction", interactionBundle)
                    setResult(RESULT_OK, intent)
                    finish()
                    overridePendingTransition(2130772019, 2130772025)
                }
            }
        } else {
            // Otherwise the list is replaced and the pager repositioned. An empty list calls
            // finish, but the code below still runs and selects item 0.
            mInteractions.clear()
            mInteractions.addAll(pInteractionList)

            setupAdapter(mCurrentPosition)
            mSwipeMessageViewPager.isSaveEnabled = false
            if (mInteractions.size < 1) {
                finish()
            }
            // Keeps the page index if it still exists, or else steps back one. For example, with
            // current index 4 and a new list of 4 items, item 3 is selected. If neither fits, the
            // first page is used.
            if (mCurrentPosition < mInteractions.size) {
                mSwipeMessageViewPager.currentItem = mCurrentPosition
            } else if (mCurrentPosition - 1 >= 0 && mCurrentPosition - 1 < mInteractions.size) {
                // the current page is gone, fall back to the previous one
                mSwipeMessageViewPager.currentItem = mCurrentPosition - 1
            } else {
                mSwipeMessageViewPager.currentItem = 0
            }
            updateHeader(mSwipeMessageViewPager.currentItem)
        }
    }

    override fun onContactVerified(pInteraction: Interaction, isVerified: Boolean) {
        if (mLastPosition == mCurrentPosition) {
            mContactVerifiedListener?.onContactVerified(mInteractions[mCurrentPosition].interactionId, isVerified)
        }
    }

    /**
     * z is passed on as the text-click flag, so a detail long-press reuses the same sheet logic.
     */
    override fun onDetailLongClick(z: Boolean) = showCallTypeSheet(z)

    /**
     * Chooses between the SMS app and the call-type sheet. Texting with no business line opens the
     * SMS app directly, and texting with a non-empty business line shows the sheet with only the
     * carrier-text entry. Every other case, including texting with an empty business-line string,
     * shows the call options, where the carrier entry appears only when a business line exists.
     */
    fun showCallTypeSheet(pIsTextClick: Boolean) {
        mIsTextClick = pIsTextClick
        if (pIsTextClick && mBusinessLineNumber == null) {
            openSmsApp()
        } else {
            if (pIsTextClick && mBusinessLineNumber!!.isNotEmpty()) {
                // A sheet that is already showing is left alone, so its labels are not rewritten.
                if (!mCallTypeSheet.isShowing) {
                    mCallTypeSheet.show()
                    mCallViaCarrierTV?.text = "Text Message via Carrier"
                    mCopyNumberTV?.visibility = View.GONE
                }
                return
            }

            // call options
            if (!mCallTypeSheet.isShowing) {
                mCallTypeSheet.show()
                if (mBusinessLineNumber != null) {
                    mCallViaCarrierTV?.visibility = View.VISIBLE
                    mCallViaCarrierTV?.text = "Call via Carrier"
                } else {
                    mCallViaCarrierTV?.visibility = View.GONE
                }
                mCopyNumberTV?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A number tapped in the detail view always places a business-line call and clears any text
     * mode.
     */
    override fun onNumberClicked() {
        mIsTextClick = false
        callCustomer()
    }

    override fun onResponse(pResponse: String) {
    }

    fun getCurrentPosition(): Int {
        return mCurrentPosition
    }

    fun getInteractions(): ArrayList<Interaction> {
        return mInteractions
    }

    /**
     * True only when the customer number and the caller id are both non-empty and differ. Callers
     * then show the phone-list sheet so the user can pick one.
     */
    fun hasSecondNumber(): Boolean {
        return !mInteractions[mCurrentPosition].customerPhoneNumber.isNullOrEmpty()
                && !mInteractions[mCurrentPosition].callerId.isNullOrEmpty()
                && mInteractions[mCurrentPosition].customerPhoneNumber != mInteractions[mCurrentPosition].callerId
    }

    override fun hideActionLayouts() {
        activityMessageDetailBinding.actionLayout.visibility = View.INVISIBLE
        activityMessageDetailBinding.bottomLayout.visibility = View.GONE
        activityMessageDetailBinding.menuLayout.visibility = View.GONE
    }

    /**
     * Flags the current list item and mInteraction, then broadcasts interaction_sync_needed so the
     * receiver above and any other receiver registered for that action update too. The menu entry
     * is hidden only when mInteraction is set.
     */
    fun markFeedbackGiven() {
        if (mInteractions.size > 0) {
            mInteractions[mCurrentPosition].setHasAgentFeedback(true)
        }
        val interaction = mInteraction
        if (interaction != null) {
            interaction.setHasAgentFeedback(true)
            val intent = Intent()
            intent.action = "interaction_sync_needed"
            intent.putExtra("interactionID", mInteraction!!.interactionId)
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
            mAddFeedBackTV.visibility = View.GONE
        }
    }

    /**
     * Bounds-checked, so out-of-range positions such as -1 return false instead of throwing.
     */
    fun hasCustomerPhoneNumber(position: Int): Boolean {
        return if (mInteractions.size > position && position >= 0) {
            !mInteractions[position].customerPhoneNumber.isNullOrEmpty()
        } else {
            false
        }
    }

    override fun closeScreen() {
        finish()
        overridePendingTransition(2130772021, 2130772026)
    }

    override fun getDialog2(): Dialog? {
        return mLoadingDialog
    }

    override fun showConfirmDialog(pContext: Context) {
        BaseView.BaseViewHelper.showConfirmDialogBox(pContext)
    }

    fun setCurrentPosition(position: Int) {
        mCurrentPosition = position
    }

    /**
     * Remembers the position so the presenter's later verification result is forwarded only if the
     * user is still on the same page.
     */
    override fun onVerifyRequested(isAllActivity: Boolean) {
        mLastPosition = mCurrentPosition
        mMessageDetailActivityPresenter.loadActivities(mInteractions[mLastPosition], isAllActivity)
    }

    /**
     * Each emission replaces mAssetAccounts. If an interaction is already known, it is reloaded
     * through onInteractionLoaded, which resets the pager to that one interaction.
     */
    override fun onAssetAccountsLoaded(pAssetAccountLiveData: LiveData<List<AssetAccount>>) {
        pAssetAccountLiveData.observe(this, Observer { list ->
            mAssetAccounts = list as ArrayList<AssetAccount>
            if (mAssetAccounts != null && mInteraction != null) {
                onInteractionLoaded(mInteraction!!, mAssetAccounts!!)
            }
        })
    }

    fun updateFeedbackOption() {
        if (mInteraction?.isHasAgentFeedback == true) {
            mAddFeedBackTV.visibility = View.GONE
        } else {
            mAddFeedBackTV.visibility = View.VISIBLE
        }
    }

    /**
     * After notes are saved, the adapter is told. With in-app review enabled, a counter in
     * preferences is also incremented and committed synchronously before CommonHelper decides
     * whether to request a review. The keyboard is hidden for every result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == NOTES_REQUEST_CODE) {
            mAdapter?.onNotesAdded(mInteractions[mCurrentPosition].interactionId)
            if (mPreference.getBoolean("is_in_app_review_enabled", false)) {
                val notesAddedCount: Int = mPreference.getInt("notes_added_count", 0) + 1
                mPreference.edit().putInt("notes_added_count", notesAddedCount).commit()
                if (mCommonHelper.shouldPromptReview()) {
                    val reviewHelper = InAppReviewHelper.getValue(mContext)
                    reviewHelper.requestReviewInfo()
                    reviewHelper.attachListeners()
                }
            }
        }
        toggleKeyboard(false)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Does not call super. The keyboard is hidden using the focused view's token, then the
     * activity finishes with its own transition.
     */
    override fun onBackPressed() {
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService("input_method") as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        finish()
        overridePendingTransition(2130772019, 2130772025)
    }

    /**
     * The ids here are the ones looked up in onCreate: the back button, the call-type sheet's
     * carrier and copy entries, and the activity, call and text layouts.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {
            // Back first closes an open feedback panel. Only a second press leaves the screen.
            2131362211 -> {
                if (mAddFeedBackRL.visibility == View.VISIBLE) {
                    hideFeedbackLayout()
                } else {
                    onBackPressed()
                }
            }

            // The carrier entry opens the SMS app in text mode. Otherwise the system dialer gets
            // the customer number, or the caller id when the customer number is empty.
            2131362290 -> {
                if (mIsTextClick) {
                    openSmsApp()
                } else {
                    val customerPhoneNumber: String? = if (hasCustomerPhoneNumber(mCurrentPosition)) {
                        mInteractions[mCurrentPosition].customerPhoneNumber
                    } else {
                        mInteractions[mCurrentPosition].callerId
                    }
                    dialNumber(customerPhoneNumber!!)
                }
            }

            // Copies the normalized number. If normalizePhone throws, the raw customer number is
            // copied instead, so the clipboard is still set.
            2131362403 -> {
                val clipboard = getSystemService("clipboard") as ClipboardManager
                var clip: ClipData?
                try {
                    clip = if (hasCustomerPhoneNumber(mCurrentPosition)) {
                        ClipData.newPlainText(
                            "label",
                            CommonHelper.normalizePhone(this, mInteractions[mCurrentPosition].customerPhoneNumber)
                        )
                    } else {
                        ClipData.newPlainText(
                            "label",
                            CommonHelper.normalizePhone(this, mInteractions[mCurrentPosition].callerId)
                        )
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    clip = null
                }
                if (clip == null) {
                    clip = ClipData.newPlainText("label", mInteractions[mCurrentPosition].customerPhoneNumber)
                }
                clipboard.setPrimaryClip(clip!!)
                mCallTypeSheet.dismiss()
                DialogHelper.showToast(this, "Copied to Clipboard")
            }

            // Toggles between current and all activity, swaps the icon, and passes the new state
            // to the adapter for the interaction on screen.
            2131362915 -> {
                if (!mIsAllActivity) {
                    mAllActivity.setImageResource(2131231419)
                    mIsAllActivity = true
                } else {
                    mAllActivity.setImageResource(2131231414)
                    mIsAllActivity = false
                }
                mActivityClickListener.onActivityClick(mInteractions[mCurrentPosition].interactionId, mIsAllActivity)
            }

            // With two distinct numbers, the user picks one from the phone-list sheet for a
            // business-line call. Otherwise the call goes straight through callCustomer.
            2131362916 -> {
                if (hasSecondNumber()) {
                    showPhoneListSheet(false)
                } else {
                    callCustomer()
                }
            }

            // A customer with at least one active phone contact method goes to ChatActivity.
            // Without one, the text options sheet is shown instead.
            2131362917 -> {
                if (hasContactMethods()) {
                    AnalyticsTracker.getInstance(mContext).logEvent("Text Via", "Business Line", "")
                    openChat()
                } else {
                    showCallTypeSheet(true)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityMessageDetailBinding = ActivityMessageDetailBinding.inflate(layoutInflater)
        setContentView(activityMessageDetailBinding.root)

        interactionShareBinding = InteractionShareBinding.bind(activityMessageDetailBinding.interactionShareLayout.root)

        AnalyticsTracker.getInstance(this).logScreenView("Message Detail page")
        mContext = this

        mPermissionHelper = PermissionHelper(this)
        mCommonHelper = CommonHelper(this)
        ObjectMapper()
        mMobileHelper = NetworkUtil()
        mViewHelper = DialogHelper()
        mTimeHelper = TimeHelper(mContext)
        EventTracker(this)
        mContactTable = ContactTable(this)
        mContactMethodTable = ContactMethodDatabase(this)
        val phoneNumberHelper: PhoneNumberHelper = PhoneNumberHelper.getInstance(this)
        EventTracker(this).initialize()
        mPreference = PreferenceHelper(this).getPreferences()
        mAnalytics = AnalyticsTracker.getInstance(mContext)

        mSwipeMessageViewPager = findViewById(2131363534)!!
        mBackButton = findViewById(2131362211)!!
        mCustomerCallLayout = findViewById(2131362916)!!
        mCustomerTextLayout = findViewById(2131362917)!!
        mCustomerActivityLayout = findViewById(2131362915)!!
        mAllActivity = findViewById(2131362154)!!
        mAddFeedBackRL = findViewById(2131362117)!!
        mContactUpdateInfoTV = findViewById(2131362360)!!
        mMessageDetailActivityPresenter = MessageDetailPresenter(this, this)
        mMessageOptionMenu = findViewById(2131362925)!!

        val viewProfileViewModelFactory = ViewProfileViewModelFactory(application)
        mViewProfileViewModel =
            ViewModelProvider(this, viewProfileViewModelFactory).get(ViewProfileViewModel::class.java)

        // message options sheet
        mMessageMenuBottomSheetDialog = BottomSheetDialog(mContext, 2132017462)
        mMessageMenuBottomSheetDialog.setContentView(2131558675)
        mMoveToArchieveOrUnArchieveTV = mMessageMenuBottomSheetDialog.findViewById<LatoTextView>(2131362961)!!
        mMoveToTrashTV = mMessageMenuBottomSheetDialog.findViewById<LatoTextView>(2131362962)!!
        mMarkUnreadTV = mMessageMenuBottomSheetDialog.findViewById<LatoTextView>(2131362863)!!
        mAddFeedBackTV = mMessageMenuBottomSheetDialog.findViewById<LatoTextView>(2131362118)!!
        mUnblockCutomerTV = mMessageMenuBottomSheetDialog.findViewById<LatoTextView>(2131363683)!!
        mBlockCustomerTV = mMessageMenuBottomSheetDialog.findViewById<LatoTextView>(2131362225)!!

        // call type sheet
        mCallTypeSheet = BottomSheetDialog(this, 2132017462)
        mCallTypeSheet.setContentView(2131558531)
        mCallViaCarrierTV = mCallTypeSheet.findViewById<View>(2131362290) as LatoTextView?
        mCopyNumberTV = mCallTypeSheet.findViewById<View>(2131362403) as LatoTextView?

        // feedback
        mFeedBackET = findViewById<LatoEditText>(2131362777)!!
        mFeedBackSentBT = findViewById<AppCompatImageView>(2131362645)!!
        mSadFaceICon = findViewById<AppCompatImageView>(2131362234)!!
        mSmilyFaceIcon = findViewById<AppCompatImageView>(2131363447)!!

        mParentLayout = findViewById(2131362929)!!
        mHeaderLayout = findViewById<View>(2131362447) as RelativeLayout?
        mActionLayout = findViewById<View>(2131363116) as ConstraintLayout?

        // reminder options sheet
        mReminderEditBottomSheet = BottomSheetDialog(this, 2132017462)
        mReminderEditBottomSheet.setContentView(2131558751)
        mReminderEditBottomSheet.setCanceledOnTouchOutside(true)
        mReminderNotesTv = mReminderEditBottomSheet.findViewById<LatoTextView>(2131361982)!!
        mReminderEditTV = mReminderEditBottomSheet.findViewById<LatoTextView>(2131361977)!!
        mReminderRemoveTv = mReminderEditBottomSheet.findViewById<LatoTextView>(2131361984)!!
        mReminderProgress = mReminderEditBottomSheet.findViewById<ProgressBar>(2131361983)!!
        mReminderTimeEditDelTv = mReminderEditBottomSheet.findViewById<LatoTextView>(2131361988)!!
        AssetAccountRepository(this)

        // set reminder sheet
        mSetReminderBottomSheet = BottomSheetDialog(this, 2132017462)
        mSetReminderBottomSheet.setContentView(2131558769)
        mSetReminderBottomSheet.setCancelable(true)
        mReminderHelper = ReminderHelper.getInstance(this)!!
        mSetReminderBottomSheet.setCanceledOnTouchOutside(true)
        mSelectedDateTV = mSetReminderBottomSheet.findViewById<LatoTextView>(2131363383)!!
        mSetTV = mSetReminderBottomSheet.findViewById<LatoTextView>(2131363404)!!
        mDateAndTimePicker = mSetReminderBottomSheet.findViewById<SingleDateAndTimePicker>(2131362454)!!
        val lDateFormat = SimpleDateFormat(mDateFormatPattern)
        val lDateAndTimeFormat = SimpleDateFormat("EEE MMM dd h:mm a")
        val lTimeFormat = SimpleDateFormat(" h:mm a")
        mHeaderLayout!!.height

        // ViewPager2 keeps up to three pages on each side of the visible one alive.
        mSwipeMessageViewPager.offscreenPageLimit = 3

        mBackButton.setOnClickListener(this)
        mCustomerCallLayout.setOnClickListener(this)
        mCustomerTextLayout.setOnClickListener(this)
        mCustomerCallLayout.setOnLongClickListener(this)
        mCustomerTextLayout.setOnLongClickListener(this)
        mCustomerActivityLayout.setOnClickListener(this)
        mCallViaCarrierTV!!.setOnClickListener(this)
        mCopyNumberTV!!.setOnClickListener(this)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // A true loading value shows a "Please wait" progress dialog. A false value hands off to
        // BaseViewHelper.dismissAndFinish, and null is ignored.
        mViewProfileViewModel.getLoading().observe(this, Observer { isLoading: Boolean? ->
            if (isLoading != null) {
                if (isLoading) {
                    createProgressDialog(this, "Please wait")
                } else {
                    BaseView.BaseViewHelper.dismissAndFinish(this, false, this)
                }
            }
        })

        // Null, empty or whitespace-only messages are not shown.
        mViewProfileViewModel.getMessage().observe(this, Observer { message: String? ->
            if (message != null && !message.trim().toString().equals("", ignoreCase = true)) {
                showToast(this, message)
            }
        })

        mViewProfileViewModel.getBlockedStatus().observe(this, Observer { })

        try {
            mBusinessLineNumber = VoiceClient.getInstance().getUserJson(this)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        mParentLayout.setOnClickListener {
            if (mAddFeedBackRL.visibility == View.VISIBLE) {
                hideFeedbackLayout()
            }
        }

        // title opens the customer profile
        activityMessageDetailBinding.titleTv.setOnClickListener {
            if (mAddFeedBackRL.visibility == View.VISIBLE) {
                hideFeedbackLayout()
            } else if (mPreference.getBoolean("is_customer_enabled", true)) {
                val intent = Intent(this, ViewProfileActivity::class.java)
                val entityJDO = mContactTable.getContactById(mInteractions[mCurrentPosition].customerId)
                if (entityJDO != null) {
                    val bundle = Bundle()
                    bundle.putParcelable("entity_jdo", entityJDO)
                    bundle.putBoolean("is_entity_type", true)
                    bundle.putString("source_activity", "MessageDetailActivityNew")
                    intent.putExtra("bundle_detail", bundle)
                    startActivity(intent)
                    overridePendingTransition(2130772021, 2130772026)
                }
            }
        }

        // The picked time must be later than TimeHelper's server time, not the device clock.
        // Otherwise the sheet stays open and a toast is shown.
        mSetTV.setOnClickListener {
            val time = mDateAndTimePicker.date.time
            if (time > mTimeHelper.getServerTime()) {
                mSetReminderBottomSheet.cancel()
                val interaction = mInteraction
                if (interaction != null) {
                    mMessageDetailActivityPresenter.setReminder(interaction, mDateAndTimePicker.date.time)
                }
            } else {
                DialogHelper.showToast(mContext, "Reminder time can't be lesser than current time")
            }
        }

        // Dates are compared by their formatted day strings, so any time on the same server-time
        // day reads "Today" plus the time. Other days show weekday, month, day and time.
        mDateAndTimePicker.addOnDateChangedListener { _, date ->
            val actualTime: Long = mTimeHelper.getServerTime()
            if (lDateFormat.format(Date(actualTime)) == lDateFormat.format(date)) {
                mSelectedDateTV.text = "Today " + lTimeFormat.format(date)
            } else {
                mSelectedDateTV.text = lDateAndTimeFormat.format(date)
            }
        }

        // reminderInfo is parsed as a JSON array, and only its first object is used. A non-empty
        // object with a non-empty actionCustomProperty.ReminderId array opens the edit sheet,
        // using the cached mReminder or, when online, fetching the first id through
        // ReminderHelper, whose result arrives in the reminder LiveData observer. A non-empty
        // object without reminder ids does nothing. Invalid JSON or an empty array leads to
        // creating a new reminder instead.
        interactionShareBinding.reminderLayout.setOnClickListener {
            var jsonObject: JSONObject?
            try {
                val array = JSONArray(mInteraction!!.reminderInfo)
                jsonObject = if (array.length() > 0) {
                    array.getJSONObject(0)
                } else {
                    JSONObject()
                }
                if (jsonObject == null) {
                    jsonObject = JSONObject()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                jsonObject = null
            }
            if (jsonObject != null && jsonObject.length() > 0) {
                // an existing reminder: show its details
                if (jsonObject.has("actionCustomProperty")) {
                    val customProperty = jsonObject.getJSONObject("actionCustomProperty")
                    if (customProperty.has("ReminderId")) {
                        val reminderIds = customProperty.getJSONArray("ReminderId")
                        if (reminderIds.length() > 0) {
                            showReminderEditSheet(true)
                            val reminder = mReminder
                            if (reminder != null) {
                                showReminderDetails(reminder)
                            } else if (NetworkUtil.isNetworkAvailable(this)) {
                                mReminderProgress.visibility = View.VISIBLE
                                mReminderProgress.progress
                                // The details are blanked while the fetch runs so the sheet does
                                // not show the previous reminder's text.
                                mReminderTimeEditDelTv.text = ""
                                mReminderNotesTv.text = ""
                                val reminderId: String = reminderIds.getString(0)
                                mReminderHelper.fetchReminder(reminderId)
                            } else {
                                DialogHelper.showToast(mContext, "There is no internet connection")
                            }
                        }
                    }
                }
            } else {
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    // A new reminder needs a loaded contact with an active phone, because the
                    // fragment is given an EntityJDO built from mContact.
                    if (mInteraction != null && hasContactMethods()) {
                        val entityJDO = CommonHelper.contactToEntity(mContact!!)
                        ReminderFragment(this, mInteraction!!, null, this, entityJDO)
                            .show(supportFragmentManager, "")
                    }
                } else {
                    DialogHelper.showToast(mContext, "There is no internet connection")
                }
            }
        }

        // The is_hippa extra carries whether the interaction's account number is a HIPAA account.
        // The result comes back under NOTES_REQUEST_CODE.
        interactionShareBinding.notesLayout.setOnClickListener {
            val intent = Intent(mContext, AddNotesActivity::class.java)
                .putExtra("interacton_intent", mInteractions[mCurrentPosition])
            startActivityForResult(
                intent.putExtra(
                    "is_hippa",
                    MessageFragmentPresenterImpl.HipaaAccounts.isHipaaAccount(mInteractions[mCurrentPosition].accountNumber)
                ),
                NOTES_REQUEST_CODE
            )
        }

        // Receives the result of fetchReminder. It hides the spinner and fills the edit sheet,
        // which also caches the reminder in mReminder.
        mReminderHelper.getReminderLiveData().observe(this, Observer { reminder: ReminderJDO? ->
            mReminderProgress.visibility = View.GONE
            if (reminder != null) {
                showReminderDetails(reminder)
            } else {
                DialogHelper.showToast(this, "null")
            }
        })

        // key is the result of the delete, value the interaction id
        mReminderHelper.getDeleteReminderLiveData().observe(this, Observer { map: HashMap<Boolean, String>? ->
            if (map != null && map.size > 0) {
                // On success the cached reminder is dropped if it belonged to mInteraction. The
                // first matching list item then gets an empty reminderInfo, is saved through the
                // presenter and broadcast as interaction_updated. The label reset and toasts
                // happen only when the reminder belongs to the interaction on screen.
                if (map.keys.first()) {
                    val interactionId = map[true]!!
                    if (mInteraction!!.interactionId == interactionId) {
                        mReminder = null
                    }
                    for (interaction in mInteractions) {
                        if (!interaction.interactionId.equals(interactionId)) {
                            continue
                        }
                        interaction.reminderInfo = ""
                        mMessageDetailActivityPresenter.updateInteraction(interaction)
                        val intent = Intent("interaction_updated")
                        intent.putExtra("interaction", interaction)
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
                        break
                    }
                    mReminderProgress.visibility = View.GONE
                    showReminderEditSheet(false)
                    if (mInteraction!!.interactionId.equals(map.values.first())) {
                        interactionShareBinding.reminderTv.text = "Reminder"
                        DialogHelper.showToast(this, "Reminder deleted")
                    }
                    return@Observer
                }
                mReminderProgress.visibility = View.GONE
                showReminderEditSheet(false)
                if (mInteraction!!.interactionId.equals(map.values.first())) {
                    DialogHelper.showToast(this, "Something went wrong")
                }
            }
        })

        // Editing needs the cached mReminder and a loaded contact. If either is missing, the
        // thrown exception is caught and nothing happens.
        mReminderEditTV.setOnClickListener {
            try {
                if (hasContactMethods()) {
                    val entityJDO = CommonHelper.contactToEntity(mContact!!)
                    val reminder = mReminderHelper.toReminder(mReminder!!, entityJDO)
                    if (NetworkUtil.isNetworkAvailable(mContext)) {
                        showReminderEditSheet(false)
                        ReminderFragment(mContext, mInteraction!!, reminder, this, entityJDO)
                            .show(supportFragmentManager, "")
                    } else {
                        DialogHelper.showToast(mContext, "There is no internet connection")
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // Deletion is confirmed through a dialog. The spinner stays visible until the delete
        // LiveData observer reports back.
        mReminderRemoveTv.setOnClickListener {
            val builder = DialogHelper.createDeleteReminderDialog(this)
            builder.setPositiveButton("DELETE") { dialog, _ ->
                dialog.dismiss()
                mReminderProgress.visibility = View.VISIBLE
                mReminderHelper.deleteReminder(mReminder, mInteraction)
            }
            builder.setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
            val dialog = builder.create()
            dialog.setOnShowListener { }
            dialog.show()
        }

        // The sheet opens only while the menu layout is visible, and an open feedback panel is
        // closed first. Outside archive and trash, including a null folder type, the entry offers
        // Move to Archive with trash available. In archive it offers Move to Inbox with trash, and
        // in trash it offers Move to Inbox without trash.
        mMessageOptionMenu.setOnClickListener {
            if (activityMessageDetailBinding.menuLayout.visibility == View.VISIBLE) {
                updateFeedbackOption()
                if (mAddFeedBackRL.visibility == View.VISIBLE) {
                    hideFeedbackLayout()
                } else {
                    val folderType = mInboxManager?.getFolderType()
                    if (folderType != InboxManager.FolderType.ARCHIVE
                        && mInboxManager?.getFolderType() != InboxManager.FolderType.TRASH
                    ) {
                        mMoveToArchieveOrUnArchieveTV.text = "Move to Archive"
                        mMoveTo = InboxManager.FolderType.ARCHIVE
                        mMoveToTrashTV.visibility = View.VISIBLE
                    } else {
                        mMoveToArchieveOrUnArchieveTV.text = "Move to Inbox"
                        mMoveTo = InboxManager.FolderType.INBOX
                        if (mInboxManager?.getFolderType() == InboxManager.FolderType.ARCHIVE) {
                            mMoveToTrashTV.visibility = View.VISIBLE
                        } else {
                            mMoveToTrashTV.visibility = View.GONE
                        }
                    }
                    if (mInteractions.size > 0 && mInteractions[mCurrentPosition].isRead) {
                        mMarkUnreadTV.text = "Mark Unread"
                    } else {
                        mMarkUnreadTV.text = "Mark Read"
                    }
                    mMessageMenuBottomSheetDialog.show()
                }
            }
        }

        // Moves only the current interaction. When the screen was opened from ChatActivity, it
        // also closes.
        mMoveToArchieveOrUnArchieveTV.setOnClickListener {
            val list = ArrayList<Interaction>()
            list.add(mInteractions[mCurrentPosition])
            mInboxManager?.moveInteractions(mMoveTo, list, true)
            if (mSourceActivity.equals("ChatActivity")) {
                onBackPressed()
            }
            mMessageMenuBottomSheetDialog.dismiss()
        }

        mMoveToTrashTV.setOnClickListener {
            val list = ArrayList<Interaction>()
            list.add(mInteractions[mCurrentPosition])
            mInboxManager?.moveInteractions(InboxManager.FolderType.TRASH, list, true)
            if (mSourceActivity.equals("ChatActivity")) {
                onBackPressed()
            }
            mMessageMenuBottomSheetDialog.dismiss()
        }

        mMarkUnreadTV.setOnClickListener {
            val list = ArrayList<Interaction>()
            val interaction = mInteractions[mCurrentPosition]
            list.add(interaction)
            if (interaction.isRead) {
                mInboxManager?.markAsUnread(list, true)
            } else {
                mInboxManager?.markAsRead(list, true)
            }
            mMessageMenuBottomSheetDialog.dismiss()
            if (mSourceActivity.equals("ChatActivity")) {
                onBackPressed()
            }
        }

        // Block and unblock both need mContact, loaded by loadContact, and the asset_account_id
        // preference. The outcome shows through the view model's loading and message observers.
        mUnblockCutomerTV.setOnClickListener {
            mViewProfileViewModel.blockUnblockCustomerProfile(
                mContact?.id!!,
                mPreference.getString("asset_account_id", "")!!,
                false
            )
            mMessageMenuBottomSheetDialog.dismiss()
        }

        mBlockCustomerTV.setOnClickListener {
            mViewProfileViewModel.blockUnblockCustomerProfile(
                mContact?.id!!,
                mPreference.getString("asset_account_id", "")!!,
                true
            )
            mMessageMenuBottomSheetDialog.dismiss()
        }

        // Hides the bottom action bar while the feedback panel is open. hideFeedbackLayout and a
        // successful send bring it back.
        mAddFeedBackTV.setOnClickListener {
            mMessageMenuBottomSheetDialog.cancel()
            activityMessageDetailBinding.bottomLayout.visibility = View.GONE
            mAddFeedBackRL.visibility = View.VISIBLE
            if (mFeedBackET.requestFocus()) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
            toggleKeyboard(true)
        }

        mFeedBackET.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The send icon switches to its active image only when there is text and an emotion
            // has been chosen.
            override fun afterTextChanged(s: Editable?) {
                val length = s.toString().length
                if (length > 0 && mFeedbackEmotion != "") {
                    mFeedBackSentBT.setImageResource(2131231795)
                } else {
                    mFeedBackSentBT.setImageResource(2131231797)
                }
            }
        })

        // Sending requires an emotion and non-blank text. Blank text with an emotion chosen also
        // falls through to the Select Your Experience toast. The outcome is read from the message
        // preference right after sendFeedback returns, and an empty value counts as success.
        mFeedBackSentBT.setOnClickListener {
            if (mFeedbackEmotion != "") {
                if (mFeedBackET.text.toString().trim().isNotEmpty()) {
                    val activeNetworkInfo =
                        (mContext.getSystemService("connectivity") as ConnectivityManager).activeNetworkInfo
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                        mMessageDetailActivityPresenter.sendFeedback(
                            mFeedbackEmotion,
                            mFeedBackET.text.toString(),
                            mInteractions[mCurrentPosition],
                            mInboxManager?.getFolderType()
                        )
                        val message = mPreference.getString("message", "")
                        if (message == "Your feedback sent successfully") {
                            showToast(this, "Your feedback sent successfully")
                            markFeedbackGiven()
                        } else if (message == "Something went wrong") {
                            showToast(this, "Something went wrong")
                        } else if (message == "") {
                            showToast(this, "Your feedback sent successfully")
                            markFeedbackGiven()
                        }
                        // The panel is reset whatever message was read, including an unrecognized
                        // one that shows no toast.
                        mAddFeedBackRL.visibility = View.GONE
                        if (mMessageMenuBottomSheetDialog.isShowing) {
                            mMessageMenuBottomSheetDialog.cancel()
                        }
                        toggleKeyboard(false)
                        mFeedBackET.setText("")
                        mFeedbackEmotion = ""
                        mSadFaceICon.setImageResource(2131231462)
                        mSmilyFaceIcon.setImageResource(2131231809)
                        mFeedBackSentBT.setImageResource(2131231797)
                        activityMessageDetailBinding.bottomLayout.visibility = View.VISIBLE
                        return@setOnClickListener
                    }
                    showToast(mContext, "There is no internet connection")
                    return@setOnClickListener
                }
            }
            showToast(mContext, "Select Your Experience")
        }

        // Choosing one face resets the other's image, so only one emotion appears selected.
        mSadFaceICon.setOnClickListener {
            mFeedbackEmotion = "Sad"
            mSadFaceICon.setImageResource(2131231785)
            mSmilyFaceIcon.setImageResource(2131231809)
            updateFeedbackSendButton()
        }

        mSmilyFaceIcon.setOnClickListener {
            mFeedbackEmotion = "Good"
            mSmilyFaceIcon.setImageResource(2131231810)
            mSadFaceICon.setImageResource(2131231462)
            updateFeedbackSendButton()
        }

        // Launch path one is a list and position passed in bundle_detail. An InboxManager for the
        // given folder is set up when a folder type is supplied.
        if (intent.extras != null && intent.getBundleExtra("bundle_detail") != null
            && !intent.hasExtra("show_single_interaction")
        ) {
            val interactionBundle = intent.getBundleExtra("bundle_detail")
            val folderType = interactionBundle?.getSerializable("inbox_type") as InboxManager.FolderType?
            if (folderType != null) {
                mInboxManager = InboxManager.getInstance(folderType)
                mInboxManager?.addListener(this)
            }
            mAssetAccounts =
                interactionBundle?.getParcelableArrayList<AssetAccount>("asset_account_list") as ArrayList<AssetAccount>
            mInteractions = interactionBundle.getParcelableArrayList<Interaction>("interaction_list")!!
            val pos = interactionBundle.getInt("current_interaction_position")

            if (mInteractions.size > 3) {
                mSwipeMessageViewPager.offscreenPageLimit = 3
            }
            mCurrentPosition = pos
            updateCustomerInfo(pos)
            updateHeader(pos)
            markAsRead(mCurrentPosition)

            // Preloads more items near the end of the list. With 20 items, positions 18 and 19
            // trigger a load unless the last page has already been loaded.
            if (mCurrentPosition >= mInteractions.size - 2 && !MessagesFragmentView.isLastPageLoaded()) {
                mInboxManager?.loadInteractions(mInteractions.size, mInteractions)
            }
            setupAdapter(mCurrentPosition)
        } else if (intent.hasExtra("interactionID")) {
            mSourceActivity = intent.getStringExtra("source_activity")!!
            val interactionId = intent.extras!!.getString("interactionID")!!
            val assetAccountId = intent.extras!!.getString("asset_account")!!
            mMessageDetailActivityPresenter.getInteractionDetail(assetAccountId, interactionId, true)
        } else if (intent.action != null && intent.action == Intent.ACTION_VIEW) {
            if (mPreference.getBoolean("sync_completed", false)) {
                val uriLink: String = intent.data.toString()
                if (uriLink.contains("accountnumber") && uriLink.contains("conversationdetail")) {
                    // The offsets skip each marker plus one separator character. For a link ending
                    // in accountnumber/ABC/conversationdetail/XYZ, 13 letters plus 1 give ABC, and
                    // 18 letters plus 1 give XYZ.
                    val assetAccountId: String = uriLink.substring(
                        uriLink.indexOf("accountnumber") + 14,
                        uriLink.indexOf("conversationdetail") - 1
                    )
                    val interactionId: String = uriLink.substring(uriLink.indexOf("conversationdetail") + 19)
                    mMessageDetailActivityPresenter.getInteractionDetail(assetAccountId, interactionId, false)
                } else {
                    openSplashOrFinish()
                }
            } else {
                openSplashOrFinish()
            }
        } else if (intent.extras != null && intent.hasExtra("show_single_interaction")) {
            mSingleInteractionMode = true
            val interactionBundle = intent.getBundleExtra("bundle_detail")
            Log.d(TAG, "From Inbox Search Activity")

            if (intent.getBooleanExtra("is_from_search_activity", false)) {
                mFromSearch = true
            }

            mInteraction = interactionBundle?.getParcelable<Interaction>("message_detail_intent")!!

            val folderType = interactionBundle.getSerializable("inbox_type") as InboxManager.FolderType?
            if (folderType != null) {
                mInboxManager = InboxManager.getInstance(folderType)
                mInboxManager?.addListener(this)
            }

            mAssetAccounts =
                interactionBundle.getParcelableArrayList<AssetAccount>("asset_account_list") as? ArrayList<AssetAccount>
            if (mAssetAccounts != null) {
                onInteractionLoaded(mInteraction!!, mAssetAccounts!!)
            }
        }

        if (mInteractions.size > 0) {
            checkContactVerification()
        }

        mSwipeMessageViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            // Keeps all per-page state in step with the selected page: position, contact, feedback
            // entry, verification, header, customer info, adapter, view counter and read state.
            // The cached reminder is dropped so the next reminder tap refetches it, and the
            // all-activity toggle is reset to off.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (position >= 0 && getInteractions().size > 0) {
                    mAnalytics!!.logEvent("Message View Mode", "By Swipe", "")
                    setCurrentPosition(position)

                    val currInteraction: Interaction = getInteractions()[position]
                    loadContact()
                    updateFeedbackOption()
                    checkContactVerification()
                    mReminder = null
                    // checkContactVerification has just set mInteraction to the selected item
                    // whenever the list is non-empty, so this time belongs to the selected page.
                    val highlightedInteraction: Interaction = if (mInteraction != null) {
                        mInteraction!!
                    } else {
                        getInteractions()[getCurrentPosition()]
                    }
                    val time: String = mTimeHelper.formatTimeOrDate(highlightedInteraction.answeredTime)
                    activityMessageDetailBinding.timeTv.text = time
                    updateCustomerInfo(position)
                    mCustomerTextLayout.visibility =
                        if (hasCustomerPhoneNumber(getCurrentPosition())) View.VISIBLE else View.GONE

                    // The adapter listener is lateinit and may not exist yet if a page is selected
                    // before setupAdapter has run.
                    if (this@MessageDetailActivityNew::mActivityClickListener.isInitialized) {
                        mActivityClickListener.onInteractionChanged(currInteraction.interactionId)
                    }
                    updateHeader(position)
                    incrementMessageViewCount()

                    mAllActivity.setImageResource(2131231414)
                    mIsAllActivity = false
                    markAsRead(getCurrentPosition())

                    // load the next page when reaching the end of the list
                    if (getCurrentPosition() == getInteractions().size - 2) {
                        Log.d(TAG, "onPage Selected and getInteractions called")
                        // Fires only when exactly the second-to-last page is selected, for example
                        // position 18 of 20.
                        mInboxManager?.loadInteractions(getInteractions().size, getInteractions())
                    }
                }
            }
        })

        interactionShareBinding.shareLayout.setOnClickListener {
            mAdapter?.onShareClicked(mInteractions[mCurrentPosition].interactionId)
        }

        // The header time uses mInteraction first, then the current list item, and stays empty
        // when neither exists.
        val interaction = mInteraction
        activityMessageDetailBinding.timeTv.text = if (interaction != null) {
            mTimeHelper.formatTimeOrDate(interaction.answeredTime)
        } else if (mCurrentPosition >= 0 && mInteractions.size > 0) {
            mTimeHelper.formatTimeOrDate(mInteractions[mCurrentPosition].answeredTime)
        } else {
            ""
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction("action_audio_player")
        intentFilter.addAction("stop_audio")
        intentFilter.addAction("audio_prepared")
        intentFilter.addAction("audio_playing")
        intentFilter.addAction("audio_paused")
        intentFilter.addAction("interaction_sync_needed")
        intentFilter.addAction("customer_profile_update")
        intentFilter.addAction("reminder_set")
        intentFilter.addAction("notes_added")

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mAudioPlayBroadCastReceiver, intentFilter)

        // Asset accounts are fetched only if no launch path supplied them. The result comes back
        // through onAssetAccountsLoaded.
        if (mAssetAccounts == null) {
            mMessageDetailActivityPresenter.getAssetAccounts()
        }
    }

    /**
     * Removes the receiver and the InboxManager listener added in onCreate, so no callbacks reach
     * a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mAudioPlayBroadCastReceiver)
        mInboxManager?.removeListener(this)
    }

    /**
     * A long press opens carrier options. With two numbers it shows the phone-list sheet in
     * carrier mode, and otherwise the call or text sheet. Returning true consumes the event, so no
     * click follows.
     */
    override fun onLongClick(v: View?): Boolean {
        when (v!!.id) {
            2131362916 -> {
                if (hasSecondNumber()) {
                    showPhoneListSheet(true)
                } else {
                    showCallTypeSheet(false)
                }
            }

            2131362917 -> {
                showCallTypeSheet(true)
            }
        }
        return true
    }

    /**
     * Any denied result hands the first requested permission to PermissionHelper. On success the
     * call is retried, using the number picked in the phone-list sheet when two numbers exist and
     * one was picked, and the default number otherwise.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            var permissionGranted = true
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    permissionGranted = false
                    break
                }
            }

            if (permissionGranted) {
                try {
                    if (hasSecondNumber() && this::phoneListSelectedPhone.isInitialized) {
                        callViaBusinessLine(phoneListSelectedPhone)
                    } else {
                        callCustomer()
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                return
            }
            mPermissionHelper!!.handleDenied(permissions[0])
        }
    }

    /**
     * Only logs the down and up positions and returns false, leaving the event unhandled.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event!!.action == MotionEvent.ACTION_DOWN) {
            Log.d(TAG, "ontouch event action down")
            Log.d(TAG, "the y position is " + event.y)
        } else if (event.action == MotionEvent.ACTION_UP) {
            Log.d(TAG, "ontouch event action up")
            Log.d(TAG, "the y position is " + event.y)
        }
        return false
    }

    override fun createProgressDialog(pContext: Context, message: String?): Dialog? {
        return BaseView.BaseViewHelper.showProgressDialog(this, message, pContext)
    }

    /**
     * Carrier mode applies when there is no business line or the sheet was opened by a long press.
     * It selects the title string and makes a tap open the system dialer instead of the business
     * line. The tapped number is stored first so a permission retry uses it.
     */
    fun showPhoneListSheet(isCarrierCall: Boolean) {
        val bottomSheetDialog = BottomSheetDialog(this, 2132017462)
        bottomSheetDialog.setContentView(2131558776)
        val titleTV = bottomSheetDialog.findViewById<View>(2131362278) as LatoTextView?
        val callerIdTV = bottomSheetDialog.findViewById<View>(2131362705) as LatoTextView?
        val customerNumberTV = bottomSheetDialog.findViewById<View>(2131363160) as LatoTextView?
        val callerId = mInteractions[mCurrentPosition].callerId
        val customerPhoneNumber = mInteractions[mCurrentPosition].customerPhoneNumber
        callerIdTV?.text = callerId
        val viaCarrier = mBusinessLineNumber == null || isCarrierCall
        titleTV?.text = getString(if (viaCarrier) 2131951699 else 2131951698)
        customerNumberTV?.text = customerPhoneNumber
        callerIdTV?.setOnClickListener {
            phoneListSelectedPhone = callerId!!
            if (viaCarrier) {
                dialNumber(callerId)
            } else {
                callViaBusinessLine(callerId)
            }
            bottomSheetDialog.dismiss()
        }
        customerNumberTV?.setOnClickListener {
            phoneListSelectedPhone = customerPhoneNumber!!
            if (viaCarrier) {
                dialNumber(customerPhoneNumber)
            } else {
                callViaBusinessLine(customerPhoneNumber)
            }
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }

    override fun onContactVerification(pStatus: String) {
        mAnalytics!!.logEvent(
            "Contact Verification",
            if (pStatus == "success") "Verified" else "UnVerified",
            pStatus
        )
    }

    /**
     * mLoadingDialog is stored through setDialog and returned by getDialog2.
     */
    override fun setDialog(pDialogPlaceholder: Dialog?) {
        mLoadingDialog = pDialogPlaceholder
    }

    /**
     * The first call creates the adapter and positions the pager without animation. Later calls
     * post notifyDataSetChanged to the pager's queue and refresh the text button there.
     * mActivityClickListener is set on every call, so it exists once this has run.
     */
    fun setupAdapter(position: Int) {
        if (mAdapter == null) {
            val folderType = mInboxManager?.getFolderType()
            val adapter = MessageDetailAdapter(this, mInteractions, folderType, mAssetAccounts, this, this)
            mAdapter = adapter
            mSwipeMessageViewPager.adapter = adapter
            mSwipeMessageViewPager.isSaveEnabled = false
            mSwipeMessageViewPager.setCurrentItem(position, false)
            mAudioListener = mAdapter
            mContactVerifiedListener = mAdapter!!
        } else {
            mSwipeMessageViewPager.post {
                mAdapter!!.notifyDataSetChanged()
                if (mInteractions.isNotEmpty()) {
                    mCustomerTextLayout.visibility =
                        if (hasCustomerPhoneNumber(mCurrentPosition)) View.VISIBLE else View.GONE
                }
            }
        }
        mActivityClickListener = mAdapter!!
    }

    /**
     * Resets the screen to this one interaction at position 0. Without an InboxManager, the folder
     * is derived from the interaction's label id, and unknown labels are treated as inbox. An
     * unread interaction is marked read only when online.
     */
    override fun onInteractionLoaded(pInteraction: Interaction, pAccountList: ArrayList<AssetAccount>) {
        if (mInboxManager == null) {
            val labelId: String = pInteraction.labelId
            val folderType: InboxManager.FolderType = when (labelId) {
                "dd32ec02-3383-4945-a1e8-b1238bdd80ab" -> InboxManager.FolderType.ARCHIVE
                "9bde98a3-b6ab-419b-bae7-06ee85028ead" -> InboxManager.FolderType.INBOX
                "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec" -> InboxManager.FolderType.TRASH
                else -> InboxManager.FolderType.INBOX
            }
            mInboxManager = InboxManager.getInstance(folderType)
            mInboxManager?.addListener(this)
        }
        mInteraction = pInteraction
        mInteractions.clear()
        mInteractions.add(pInteraction)
        mAssetAccounts = pAccountList

        if (mInteractions.size > 3) {
            mSwipeMessageViewPager.offscreenPageLimit = 3
        }
        mCurrentPosition = 0
        updateCustomerInfo(0)
        updateHeader(0)
        val interaction: Interaction = mInteractions[mCurrentPosition]
        if (!interaction.isRead) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                mInboxManager?.markInteractionAsRead(interaction)
            }
        }
        setupAdapter(mCurrentPosition)
        checkContactVerification()
    }

    fun checkCurrentInteraction(pInteraction: Interaction) {
        mInteractions[mCurrentPosition].interactionId == pInteraction.interactionId
    }

    /**
     * Applies only to the interaction on screen. A visible tab hides the action layout. Otherwise
     * the action layout is shown, and the activity layout is hidden when a note was added.
     */
    override fun updateState(pInteractionId: String, isNoteAdded: Boolean, isTabVisible: Boolean) {
        if (mCurrentPosition >= 0 && mInteractions.size > 0 && mCurrentPosition < mInteractions.size
            && pInteractionId == mInteractions[mCurrentPosition].interactionId
        ) {
            if (isTabVisible) {
                mActionLayout?.visibility = View.GONE
            } else {
                mActionLayout?.visibility = View.VISIBLE
            }
            if (!isTabVisible) {
                mCustomerActivityLayout.visibility = if (isNoteAdded) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onDismissed() {
    }

    override fun refreshContact(context: Context) {
        throw NullPointerException()
    }

    /**
     * Opening the sheet hides the edit entry before showing it.
     */
    private fun showReminderEditSheet(show: Boolean) {
        if (show) {
            mReminderEditTV.visibility = View.GONE
            mReminderEditBottomSheet.show()
        } else {
            mReminderEditBottomSheet.dismiss()
        }
    }

    // loads the contact of the current interaction and passes its verification state on
    private fun checkContactVerification() {
        if (mInteractions.size > 0) {
            mInteraction = mInteractions[mCurrentPosition]
        }
        // The result is passed on only through onContactVerified, which still requires
        // mLastPosition to match the current page.
        if (mInteraction != null && mInteraction!!.customerId != null) {
            val customerId = mInteraction!!.customerId
            loadContact()
            val contact = ContactTable(this).getContactRecord(customerId)
            if (contact != null) {
                val isVerified = contact.contactIsVerifiedOrNot
                onContactVerified(mInteraction!!, isVerified)
            }
        }
    }

    /**
     * Unlike the text watcher, this checks only trimmed text, because it runs right after an
     * emotion was chosen.
     */
    private fun updateFeedbackSendButton() {
        if (mFeedBackET.text.toString().trim().isNotEmpty()) {
            mFeedBackSentBT.setImageResource(2131231795)
        } else {
            mFeedBackSentBT.setImageResource(2131231797)
        }
    }

    private fun hideFeedbackLayout() {
        mAddFeedBackRL.visibility = View.GONE
        activityMessageDetailBinding.bottomLayout.visibility = View.VISIBLE
        toggleKeyboard(false)
    }

    /**
     * Opens the dialer only for numbers that PhoneNumberHelper parses as valid. ACTION_DIAL itself
     * needs no call permission.
     */
    private fun dialNumber(pNumber: String) {
        val isValid: Boolean = PhoneNumberHelper.getInstance(this).parsePhoneNumber(pNumber).first
        if (isValid) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$pNumber")
            startActivity(intent)
            mCallTypeSheet.dismiss()
        } else {
            DialogHelper.showToast(this, "Phone number is not valid")
        }
    }

    private fun openSmsApp() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("smsto:" + mInteractions[mCurrentPosition].customerPhoneNumber)
        startActivity(intent)
    }

    /**
     * True when the current customer has at least one active phone among its stored contact
     * methods. It depends on mCurrentCustomerId already being set.
     */
    private fun hasContactMethods(): Boolean {
        return CommonHelper.getActivePhones(mContactMethodTable.getContactMethods(mCurrentCustomerId)).size > 0
    }

    /**
     * Also sets the status bar colour each time. Titles are shown as they are, except that
     * phone-number titles are formatted, blank ones become Your Message, and empty or null ones
     * become NO NAME FOUND.
     */
    private fun updateHeader(position: Int) {
        mContactUpdateInfoTV.visibility = View.GONE
        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(mContext, 2131100528)
        if (mInteractions.size > 0) {
            val interaction: Interaction = mInteractions[position]
            if (interaction.title != null && !interaction.title.equals("", ignoreCase = true)) {
                val title: String = interaction.title
                // phone numbers used as titles are shown formatted
                val displayTitle = if (Regex("^(\\+\\d{1,2}\\s?)?1?\\-?\\.?\\s?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$").matches(title)) {
                    // For example, 5551234567 or +1 555-123-4567 match and are formatted with US
                    // rules. Text with letters or too few digits is shown unchanged.
                    PhoneNumberUtils.formatNumber(interaction.title, "US")
                } else {
                    interaction.title
                }
                if (displayTitle.toString().trim() == "") {
                    activityMessageDetailBinding.titleTv.text = "Your Message"
                } else {
                    activityMessageDetailBinding.titleTv.text = displayTitle
                }
            } else {
                activityMessageDetailBinding.titleTv.text = "NO NAME FOUND"
            }
            activityMessageDetailBinding.timeTv.text = mTimeHelper.formatTimeOrDate(interaction.answeredTime)
        }
    }

    /**
     * Requires network and an InboxManager. The read state is sent for just this one interaction.
     */
    private fun markAsRead(position: Int) {
        val interaction: Interaction = mInteractions[position]
        if (!interaction.isRead) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                val inboxManager = mInboxManager
                if (inboxManager != null) {
                    val index = mInteractions.indexOf(interaction)
                    if (index != -1) {
                        inboxManager.markAsRead(Collections.singletonList(mInteractions[index]), false)
                    }
                }
            }
        }
    }

    /**
     * When launched from ChatActivity, simply finishes to return there. Any other source restarts
     * at SplashActivity.
     */
    private fun openSplashOrFinish() {
        if (mSourceActivity.equals("ChatActivity", ignoreCase = true)) {
            finish()
        } else {
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        }
        overridePendingTransition(2130772019, 2130772025)
    }

    /**
     * Catching IndexOutOfBoundsException means a bad position leaves mCurrentCustomerId and the
     * text button unchanged.
     */
    private fun updateCustomerInfo(position: Int) {
        try {
            mCurrentCustomerId = mInteractions[position].customerId
            val accountId: String = mInteractions[position].accountId
            mCurrentCustomerId == mLastCustomerId
            mCustomerTextLayout.visibility = if (hasCustomerPhoneNumber(position)) View.VISIBLE else View.GONE
        } catch (ex: IndexOutOfBoundsException) {
            ex.printStackTrace()
        }
    }

    /**
     * Calls through the business line using the customer number, or the caller id when the
     * customer number is empty.
     */
    private fun callCustomer() {
        Log.d(TAG, "Business line number list $mBusinessLineNumber")
        if (hasCustomerPhoneNumber(mCurrentPosition)) {
            callViaBusinessLine(mInteractions[mCurrentPosition].customerPhoneNumber)
        } else {
            callViaBusinessLine(mInteractions[mCurrentPosition].callerId)
        }
    }

    /**
     * placeCall runs only when requestPermission returns true. The retry for this request code
     * happens in onRequestPermissionsResult. A number that normalizePhone rejects shows an
     * invalid-number toast.
     */
    private fun callViaBusinessLine(pNumber: String) {
        Log.d(TAG, "Business line number list $mBusinessLineNumber")
        if (mPermissionHelper!!.requestPermission(PERMISSION_REQUEST_CODE, "android.permission.CALL_PHONE")) {
            try {
                DialogHelper.placeCall(this, mBusinessLineNumber, CommonHelper.normalizePhone(mContext, pNumber))
            } catch (ex: Exception) {
                DialogHelper.showToast(this, "Phone number is not valid")
                ex.printStackTrace()
            }
        }
    }

    private fun toggleKeyboard(show: Boolean) {
        val manager = getSystemService("input_method") as InputMethodManager
        if (show) {
            manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        } else {
            manager.hideSoftInputFromWindow(mFeedBackET.windowToken, 0)
        }
    }

    /**
     * Uses mInteraction's customer first. mContact is set to null when ContactTable has no record
     * for that customer.
     */
    private fun loadContact() {
        val customerId = if (mInteraction != null) {
            mInteraction!!.customerId
        } else {
            mInteractions[mCurrentPosition].customerId
        }
        val contact = mContactTable.getContactRecord(customerId)
        mContact = contact
        if (contact != null) {
            contact.status == getString(2131951678)
        }
    }

    /**
     * Caches the reminder for later edit and delete. The note line is shown only for a non-empty
     * note.
     */
    private fun showReminderDetails(reminder: ReminderJDO?) {
        mReminder = reminder
        if (reminder != null) {
            val time = TimeHelper.formatDateAtTime(reminder.time)
            mReminderTimeEditDelTv.text = time
            mReminderTimeEditDelTv.text = time
            if (mReminder!!.note != null && !mReminder!!.note.equals("")) {
                mReminderNotesTv.visibility = View.VISIBLE
                mReminderNotesTv.text = mReminder!!.note
                return
            }
            mReminderNotesTv.visibility = View.GONE
        }
    }

    /**
     * Passes the contact entity, the inbound interaction id and the customer number to
     * ChatActivity.
     */
    private fun openChat() {
        AnalyticsTracker.getInstance(this).logEvent("SMS Chat", "From Inbound", "")
        val intent = Intent(this, ChatActivity::class.java)
        val customerId = mInteractions[mCurrentPosition].customerId
        val entityJDO: EntityJDO = ContactTable(this).getContactById(customerId)
        intent.putExtra("entity", entityJDO)
        intent.putExtra("is_from_sms", true)
        intent.putExtra("inbound_message_id", mInteractions[mCurrentPosition].interactionId)
        val customerPhoneNumber: String = mInteractions[mCurrentPosition].customerPhoneNumber
        intent.putExtra("phone_number", customerPhoneNumber)
        startActivity(intent)
        overridePendingTransition(2130772021, 2130772026)
    }

    /**
     * Counts message views in preferences only when in-app review is enabled. commit writes
     * synchronously.
     */
    private fun incrementMessageViewCount() {
        if (mPreference.getBoolean("is_in_app_review_enabled", false)) {
            val viewedCount = mPreference.getInt("inbox_message_viewed_count", 0) + 1
            mPreference.edit().putInt("inbox_message_viewed_count", viewedCount).commit()
        }
    }

    class NoOpClickListener internal constructor() : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }


    /**
     * When online, deletes the cached reminder by id for the current mInteraction. Both must be
     * non-null.
     */
    class ReminderClickListener internal constructor(
        private val activity: MessageDetailActivityNew
    ) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, which: Int) {
            if (NetworkUtil.isNetworkAvailable(activity)) {
                activity.mReminderProgress.visibility = View.VISIBLE
                activity.mReminderHelper.deleteReminder(
                    activity.mReminder!!.id,
                    activity.mInteraction!!.interactionId
                )
            } else DialogHelper.showToast(activity, "There is no internet connection")
        }
    }

    class BooleanObserver internal constructor() : Observer<Boolean?> {
        override fun onChanged(t: Boolean?) {}
    }
}
