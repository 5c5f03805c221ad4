/*
 * Shows one interaction in detail: the caller and account numbers, recipients, time taken, either
 * a call conclusion or the call-detail list, a recording or voicemail player, and a paged list of
 * notes. When the view is built, the interaction passed to the constructor drives presenter
 * requests for notes, interaction info and details. The presenter answers through the
 * InteractionNoteView callbacks, which fill the message and note lists and their adapters. Past
 * notes wait in a pending list, and loadMoreNotes moves them into view five at a time, asking for
 * another page once the list is drained and more pages exist. A single bottom sheet offers to copy
 * a number, and two flags set by the long-press that opened it decide which number gets copied.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.adapter.InteractionInfoAdapter
import app.adapter.NoteAdapter
import app.helpers.AnalyticsTracker
import app.helpers.CommonHelper
import app.helpers.DialogHelper
import app.helpers.EventTracker
import app.helpers.NetworkUtil
import app.helpers.PreferenceHelper
import app.helpers.TimeHelper
import app.listeners.InteractionListener
import app.presenter.MessageDetailPresenter
import app.presenter.MessageFragmentPresenterImpl
import app.reminder.sheet.ShareOptionSheet
import util.ResultUnwrapper
import chat.sorting.InboxManager
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer
import com.dalsanix.anywhereworks.customviews.CustomeScrollView
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.customviews.NonScrollListView
import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.InteractionInfo
import com.dalsanix.anywhereworks.`object`.InteractionNote
import com.dalsanix.voiceclientsdk.VoiceClient
import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.i18n.phonenumbers.NumberParseException
import contracts.BaseView
import contracts.InteractionNoteView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import java.util.ArrayList

/**
 * Serves as the presenter's view and as the click listener for the load-more label; onCreateView
 * creates the presenter with this fragment as its view.
 */
class MessageDetailFragment : Fragment, InteractionNoteView, View.OnClickListener {

    /**
     * Used as the log tag and as the fragment-manager tag when the share sheet is shown.
     */
    private val logTag = "MessageDetailFragmentNew"
    private lateinit var mRootView: View
    private lateinit var mNotesContainer: RelativeLayout
    private lateinit var mMessageTakenNameTV: LatoTextView
    private lateinit var mMessageTakenText: LatoTextView
    private lateinit var mLoadMore: LatoTextView
    private lateinit var mCallRecordingPlayer: CustomAudioPlayer
    private lateinit var mCallRecordingParent: LinearLayout
    private lateinit var mCallValidityTV: LatoTextView
    private lateinit var mCallRecorderHeaderTV: LatoTextView
    /**
     * Set and read only through the BaseView setDialog and getDialog2 pair.
     */
    private var dialog: Dialog? = null
    /**
     * One sheet is shared by both long-press targets; its copy row reads isVoiceCallRBSelected and
     * isPhoneCallRBSelected to pick the number.
     */
    private lateinit var mCallTypeSheet: BottomSheetDialog
    private var dialogShareToOtherInbox: ShareOptionSheet? = null
    lateinit var mMessageInteraction: Interaction
    lateinit var mMessageLV: NonScrollListView
    lateinit var callConclusionLayout: View
    lateinit var callConcluTitle: LatoTextView
    lateinit var callConcluValue: LatoTextView
    lateinit var mMessagesNotesLV: NonScrollListView
    lateinit var NotesText: LatoTextView
    lateinit var mProgress: ProgressBar
    lateinit var mAccountNumberTV: LatoTextView
    lateinit var mFromNumberTv: LatoTextView
    lateinit var mFromNumberTitleTv: LatoTextView
    lateinit var mToNumberTV: LatoTextView
    lateinit var mToNumberTitleTV: LatoTextView
    private lateinit var mMsgRecipentsTv: LatoTextView
    private lateinit var mMsgRecipentsTitleTv: LatoTextView
    private lateinit var mTimeTakenTv: LatoTextView
    private lateinit var mTimeTakenTitleTv: LatoTextView
    private lateinit var mCallViaCarrier: LatoTextView
    private lateinit var mCopyPhoneNo: LatoTextView
    private lateinit var mCancelSheet: LatoTextView
    /**
     * Backing list of messageListAdapter; showInteractionInfo refills this same object, so the
     * adapter never needs a new list.
     */
    private var listOfMessages : ArrayList<InteractionInfo> = ArrayList()
    /**
     * Backing list of NoteAdapter: fresh notes are inserted at the front and past notes are
     * appended at the end.
     */
    private var notesList: ArrayList<InteractionNote> = ArrayList()
    /**
     * Past notes not yet shown; each showInteractionsWithNotes replaces it and loadMoreNotes
     * drains it from the front.
     */
    private var pastInteractionNotesDummy: ArrayList<InteractionNote> = ArrayList()
    /**
     * Past interactions gathered across every page received, so openInteractionDetail can find the
     * interaction behind any visible note.
     */
    private var pastInteractionListDummy: ArrayList<Interaction> = ArrayList()
    private var messageListAdapter: InteractionInfoAdapter? = null
    private var noteListAdapter: NoteAdapter? = null
    lateinit var mCommonHelper: CommonHelper
    lateinit var mMobileHelper: NetworkUtil
    private lateinit var mContactID: String
    lateinit var mPreference: SharedPreferences
    private lateinit var mContentView: LinearLayout
    lateinit var mScrollView: CustomeScrollView
    private var contact: Contact? = null
    private lateinit var mGoogleAnalyticsHelper: AnalyticsTracker
    lateinit var mContext: Context
    private var folder: InboxManager.FolderType? = null
    private val dateHelper = TimeHelper()
    private lateinit var mPhoneNumberListener: InteractionInfoAdapter.InteractionInfoListener
    private lateinit var mPresenter: MessageDetailPresenter
    private var interactionListener: InteractionListener? = null
    private var mAssetAccount: AssetAccount? = null
    /**
     * Presenter's flag telling whether another page of past notes exists; loadMoreNotes checks it
     * before requesting more.
     */
    private var hasMoreNotes = false
    /**
     * At most one of these two flags is true after a long-press; copyClickedNumber reads them and
     * then clears them.
     */
    private var isVoiceCallRBSelected = false
    private var isPhoneCallRBSelected = false
    /**
     * Days a recording stays available; a value of zero or less keeps the recording branch of
     * onCreateView from showing.
     */
    private var mRecordingValidityInDays = 0

    /**
     * Android needs a public no-argument constructor to recreate a fragment; built this way,
     * mMessageInteraction stays unset and onCreateView's isInitialized checks skip all
     * interaction-based content.
     */
    constructor() : super()

    /**
     * Keeps the interaction, folder, account, listeners and recording validity in fields for
     * onCreateView to read.
     */
    constructor(
        message: Interaction,
        fragType: InboxManager.FolderType?,
        account: AssetAccount?,
        idListener: InteractionInfoAdapter.InteractionInfoListener,
        listener: InteractionListener?,
        validity: Int
    ) : super() {
        MessageDetailFragment()
        this.mMessageInteraction = message
        this.folder = fragType
        this.mPhoneNumberListener = idListener
        this.interactionListener = listener
        this.mAssetAccount = account
        this.mRecordingValidityInDays = validity
    }

    companion object{

        /**
         * Opens the past interaction behind a tapped note in a new detail activity. Only notes of
         * type "interaction" whose id differs from the shown interaction qualify, so tapping a
         * note that belongs to the current interaction does nothing.
         */
        @JvmStatic fun openInteractionDetail(fragment: MessageDetailFragment, position: Int){
            var content: Interaction?
            if (fragment::mMessageInteraction.isInitialized) {
                if (fragment.notesList.get(position)
                        .type == "interaction"
                ) {
                    if (fragment.mMessageInteraction.interactionId != fragment.notesList.get(position).getId()) {
                        val intent = Intent(fragment.mContext, MessageDetailActivityNew::class.java)
                        val bundle = Bundle()
                        var mInteraction1 = Interaction()
                        // The loop does not stop at the first match, so the last entry with a
                        // matching id wins; with no match, an empty Interaction() is sent.
                        for (mInteraction in fragment.pastInteractionListDummy) {
                            content = mInteraction
                            if (content.interactionId == fragment.notesList.get(position).getId()) {
                                mInteraction1 = mInteraction
                            }
                        }
                        // The interaction travels as a Parcelable inside a Bundle stored under
                        // "bundle_detail", together with the "show_single_interaction" flag.
                        bundle.putParcelable("message_detail_intent", mInteraction1)
                        intent.putExtra("bundle_detail", bundle)
                        intent.putExtra("show_single_interaction", true)
                        // CLEAR_TOP finishes the activities above an existing instance in the
                        // task, and NEW_TASK is combined with it for the launch.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // overridePendingTransition has to follow startActivity to apply the
                        // custom animations; the cast relies on mContext coming from the host
                        // activity.
                        fragment.startActivity(intent)
                        (fragment.mContext as Activity).overridePendingTransition(
                            R.anim.pager_activity_open_enter,
                            R.anim.pager_activity_open_exit
                        )
                    }
                }
            }

        }

        /**
         * Only one flag is expected to be set, by whichever long-press opened the shared sheet.
         * Each flag is cleared after its copy so the next opening starts fresh. The caller id is
         * copied as stored, trimmed. The account number gets "+1" in front unless it already
         * starts with it, so "5551234567" is copied as "+15551234567".
         */
        fun copyClickedNumber(fragment: MessageDetailFragment) {
            if (fragment.isVoiceCallRBSelected) {
                val numbToCopy = fragment.mMessageInteraction.callerId
                fragment.copyToClipboard(numbToCopy.trim())
                fragment.isVoiceCallRBSelected = false
            } else if (fragment.isPhoneCallRBSelected) {
                val numbToCopy = fragment.mMessageInteraction.accountNumber.trim()
                fragment.copyToClipboard(if (numbToCopy.startsWith("+1")) numbToCopy else "+1" + numbToCopy)
                fragment.isPhoneCallRBSelected = false
            } else {
                fragment.isVoiceCallRBSelected = false
                fragment.isPhoneCallRBSelected = false
            }
        }

        /**
         * Wired to the cancel row of the sheet.
         */
        fun dismissActionSheet(fragment: MessageDetailFragment) {
            fragment.mCallTypeSheet.dismiss()
        }

        /**
         * The account ("To") number was long-pressed: show the sheet and arm only the phone flag,
         * so the copy row copies the account number.
         */
        fun openActionSheetToCopyAccountNo(fragment: MessageDetailFragment) {
            fragment.mCallTypeSheet.show()
            fragment.isVoiceCallRBSelected = false
            fragment.isPhoneCallRBSelected = true
        }

        /**
         * The caller ("From") number was long-pressed: arm only the voice flag, so the copy row
         * copies the caller id.
         */
        fun openActionSheetToVoiceCall(fragment: MessageDetailFragment) {
            fragment.mCallTypeSheet.show()
            fragment.isPhoneCallRBSelected = false
            fragment.isVoiceCallRBSelected = true
        }
        /**
         * Zero, used as a threshold for list sizes and for the recording validity rather than as a
         * position.
         */
        val DEFAULT_INDEX = 0
    }

    /**
     * Puts plain text on the system clipboard with the description "label", shows a toast and
     * closes the sheet. When the fragment is detached, nothing happens and the sheet stays open.
     */
    private fun copyToClipboard(copiedText: String) {
        if (activity != null) {
            val clipboard = this.requireActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("label", copiedText)
            clipboard.setPrimaryClip(clip)
            DialogHelper.showToast(requireContext(), "Copied to Clipboard")
            mCallTypeSheet.dismiss()
        }
    }

    /**
     * Shows or hides the notes section depending on whether notesList is empty, then reports the
     * enable state to the listener. The NoteAdapter is built on the first call and only notified
     * after that; because it holds notesList itself, changes made in place appear on notify.
     */
    private fun userNewNotes() {

        if (notesList.size == 0) {
            mNotesContainer.visibility = View.GONE
            mMessagesNotesLV.visibility = View.GONE
            NotesText.visibility = View.GONE
            updateEnableStateOfInteraction()
        } else {
            mNotesContainer.visibility = View.VISIBLE
            mMessagesNotesLV.visibility = View.VISIBLE
            NotesText.visibility = View.VISIBLE
            updateEnableStateOfInteraction()
        }
        // The adapter is rebuilt after onDestroyView sets it to null, so a recreated view gets an
        // adapter bound to its new ListView.
        if (noteListAdapter == null) {
            val activity = mContext as Activity
            val string = mPreference.getString(
                "user_login",
                ""
            )
            var userDisplayName = ""
            if (CommonHelper.isValidEmail(string)) {
                val trimmed = string!!.trim { it <= ' ' }
                userDisplayName = CommonHelper.toTitleCase(
                    trimmed.substring(0, trimmed.indexOf("@")).replace(".", " ")
                )
            }
            noteListAdapter = NoteAdapter(activity, notesList)
            mMessagesNotesLV.adapter = noteListAdapter
        } else {
            noteListAdapter!!.notifyDataSetChanged()
        }
    }


    /**
     * Reports to the listener only when the interaction belongs to the account stored under
     * "asset_account_id" and a listener is present. The second argument is true exactly when there
     * are no notes. Both branches compute the third argument the same way: a non-empty title equal
     * to "N/A", ignoring case. For example, "n/a" gives true, and an empty title gives false.
     */
    fun updateEnableStateOfInteraction() {

        if (this::mMessageInteraction.isInitialized && mMessageInteraction.accountId == mPreference.getString(
                "asset_account_id", ""
            ) && interactionListener != null
        ) {
            if (notesList.size == 0) {
                interactionListener!!.updateState(
                    mMessageInteraction.interactionId,
                    true,
                    !TextUtils.isEmpty(mMessageInteraction.title) && mMessageInteraction.title.equals(
                        "N/A",
                        true
                    )
                )
            } else {
                interactionListener!!.updateState(
                    mMessageInteraction.interactionId,
                    false,
                    !(TextUtils.isEmpty(mMessageInteraction.title) || !mMessageInteraction.title.equals(
                        "N/A",
                        true
                    ))
                )
            }
        }
    }

    /**
     * Delegates to the shared BaseView helper, always passing false as its flag.
     */
    override fun dismissDialogAndFinish(pContext: Context, pIsActivityFinished: Boolean) {

        BaseView.BaseViewHelper.dismissAndFinish(this, false, pContext)
    }

    /**
     * Delegates to the shared BaseView toast helper.
     */
    override fun showToast(pContext: Context, pToastValue: String) {

        BaseView.BaseViewHelper.showToastMessage(pToastValue, pContext)
    }

    /**
     * Maps the player's action strings onto player calls. "forward" passes false and "backward"
     * passes true to seekRelative, so the boolean selects a backward seek. Only "play" logs an
     * analytics event. Status strings such as "prepared", "playing" and "paused", and any unknown
     * value, are ignored.
     */
    fun playbackCallBack(action: String) {
        when (action) {
            "prepared" -> {}
            "play" -> {
                Log.d(logTag, "onplay is called")
                mCallRecordingPlayer.playAudio()
                AnalyticsTracker.getInstance(mContext).logEvent(
                    "Call Recording",
                    "Played",
                    ""
                )
            }

            "pause" -> {
                mCallRecordingPlayer.pauseAudio()
            }

            "stop" -> {
                mCallRecordingPlayer.stopAudio()
            }

            "forward" -> {
                Log.d(logTag, "onForward called")
                mCallRecordingPlayer.seekRelative(false)
            }

            "backward" -> {
                Log.d(logTag, "onBackward called")
                mCallRecordingPlayer.seekRelative(true)
            }

            "playing" -> {}
            "paused" -> {}
            else -> {}
        }
    }

    /**
     * Fresh notes from the presenter. An empty result falls back to showing pending past notes
     * through loadMoreNotes.
     */
    override fun showInteractionNotes(pInteractionNotesLocal: ArrayList<InteractionNote>) {

        if (pInteractionNotesLocal.isEmpty()) {
             loadMoreNotes()
        } else {
            // Each new note goes in at its own index, which keeps the incoming order ahead of
            // existing notes: notesList [X] plus incoming [A, B] becomes [A, B, X]. Notes already
            // present, by equals, are skipped.
            for (i in pInteractionNotesLocal.indices) {
                if (!notesList.contains(pInteractionNotesLocal.get(index = i)))
                    notesList.add(i, pInteractionNotesLocal.get(index = i))
            }
            userNewNotes()
        }
    }

    // Moves up to five of the pending past notes into the visible list
    fun loadMoreNotes() {
        // Nothing pending means nothing to move, and the load-more label keeps its current state.
        if (pastInteractionNotesDummy.isNotEmpty()) {
            // Each pass takes the head and removes it even when it is already visible, so
            // duplicates are dropped instead of added twice; the break stops early when fewer than
            // five remain. With 7 pending, 5 move into view and 2 stay.
            for (i in 0..4) {
                if (!notesList.contains(pastInteractionNotesDummy.get(0)))
                    notesList.add(pastInteractionNotesDummy.get(0))
                pastInteractionNotesDummy.remove(pastInteractionNotesDummy.get(0))
                if (pastInteractionNotesDummy.isEmpty()) break
            }
            // Pending notes remain, so refresh only and leave the load-more label as it is.
            if (pastInteractionNotesDummy.isNotEmpty()) {
                userNewNotes()
                return
            }
            // The pending list is drained: request the next page when one exists;
            // showInteractionsWithNotes then refills the pending list, and the label stays visible
            // for it.
            if (hasMoreNotes) {
                mPresenter.fetchNotes(mMessageInteraction)
                mLoadMore.visibility = View.VISIBLE
            } else {
                mLoadMore.visibility = View.GONE
            }
        }
        // Refreshes the list after moving notes, or after finding the pending list empty.
        userNewNotes()
    }


    /**
     * Builds a ShareOptionSheet for the current interaction. When it reports a result, the message
     * list is refreshed on the main thread and the sheet is dismissed.
     */
    fun showActionDialog() {
        val activity = activity
        dialogShareToOtherInbox = if (activity != null){
            ShareOptionSheet(activity, mMessageInteraction, object : ShareOptionSheet.ShareListener {
                override fun onResult() {
                    // lifecycleScope is cancelled once the fragment is destroyed, so a late result
                    // does not refresh a torn-down list.
                    lifecycleScope.launch(Dispatchers.Main) {
                        messageListAdapter?.notifyDataSetChanged()
                    }
                    dialogShareToOtherInbox?.dismiss()
                }
            })
        }
        else null
        // Seeds the presenter's static accountsByNo map with this fragment's account, keyed by
        // account number, only when the map is still empty.
        if (mAssetAccount != null && MessageFragmentPresenterImpl.accountsByNo.isEmpty() ){
            MessageFragmentPresenterImpl.accountsByNo.put(mAssetAccount!!.getAccountNo(), mAssetAccount!!)
        }
        val activity1 = this.activity
        if (activity1 != null) {
            val supportFragmentManager = activity1.supportFragmentManager
            if (supportFragmentManager != null) {
                // The sheet is shown under logTag in the host activity's fragment manager.
                dialogShareToOtherInbox!!.show(
                    supportFragmentManager,
                    logTag
                )
            }
        }
    }

    /**
     * Replaces the contents of listOfMessages in place. The first call builds the adapter with the
     * listener and whatever contact is loaded at that moment; later calls only notify it.
     */
    override fun showInteractionInfo(pInteractionInfos: ArrayList<InteractionInfo>) {

        listOfMessages.clear()
        listOfMessages.addAll(pInteractionInfos)


        if (messageListAdapter == null) {
            messageListAdapter = InteractionInfoAdapter(
                mContext,
                listOfMessages,
                mPhoneNumberListener,
                contact
            )
            mMessageLV.adapter = messageListAdapter

            Log.d(logTag, "adapter set :: " + listOfMessages.size)
        } else {

           Log.d(logTag, "notifying adapter set :: " + listOfMessages.size)
            messageListAdapter?.let {
                it.notifyDataSetChanged()
            }
        }

    }

    /**
     * Takes one page of past data. The page's notes replace the pending list, the interactions are
     * added to the running list, and the load-more label shows whenever notes are pending. Moving
     * notes into view is left to loadMoreNotes.
     */
    override fun showInteractionsWithNotes(
        pPastInteractionNotesLocal: ArrayList<InteractionNote>,
        pPastInteractionList: List<Interaction>,
        hasMorePages: Boolean
    ) {

        hasMoreNotes = hasMorePages
        // Stores the presenter's list object itself, and loadMoreNotes removes items from it.
        pastInteractionNotesDummy = pPastInteractionNotesLocal
        // Interactions accumulate across pages, so notes from earlier pages can still be opened.
        pastInteractionListDummy.addAll(pPastInteractionList)
        if (pastInteractionNotesDummy.size > DEFAULT_INDEX) {
            mLoadMore.visibility = View.VISIBLE
        } else {
            mLoadMore.visibility = View.GONE
        }


    }

    /**
     * Requests the info again; the result comes back through showInteractionInfo.
     */
    fun fetchInteractionInfo() {

        mPresenter.fetchInteractionInfo(mMessageInteraction)
    }

    /**
     * Stores the dialog that the BaseView helpers later fetch with getDialog2.
     */
    override fun setDialog(pDialog: Dialog?) {
        dialog = pDialog
    }

    override fun getDialog2(): Dialog? {
        return dialog
    }

    override fun showConfirmDialog(pContext: Context) {
        throw NullPointerException()
    }

    /**
     * Builds the progress dialog through the shared BaseView helper.
     */
    override fun createProgressDialog(pContext: Context, pMessage: String?): Dialog {
        return BaseView.BaseViewHelper.showProgressDialog(this, pMessage, pContext)
    }

    /**
     * Only the load-more label is handled here; every other view id is ignored.
     */
    override fun onClick(view: View?) {
        if (view?.id == R.id.load_more) {
            loadMoreNotes()
        }
    }

    /**
     * Returns the live list rather than a snapshot, so callers see later refills.
     */
    val interactionInfos: ArrayList<InteractionInfo>
        get() = listOfMessages

    /**
     * Loads the contact from ContactTable using mContactID if onCreateView did not already load
     * it, sets its verified flag and refreshes the call-detail list.
     */
    fun setContactVerified(isVerified: Boolean) {
        if (contact == null) {
            val contactTable = ContactTable(mContext)
            contact = contactTable.getContactRecord(mContactID)
        }
        contact!!.setContactIsVerifiedOrNot(isVerified)
        if (messageListAdapter != null) {
            if (messageListAdapter != null) {
                messageListAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Scrolls to the top edge of the notes container or of the message list. Before layout both
     * tops are 0, so the call has effect only once the view has been laid out.
     */
    fun scrollToNotes(isNotes: Boolean) {
        if (isNotes) {
            mScrollView.smoothScrollTo(0, mNotesContainer.top)
        } else {
            mScrollView.smoothScrollTo(0, mMessageLV.top)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Builds the screen: inflates the layout and binds views, creates the helpers, presenter and
     * copy sheet, starts data requests when an interaction is present, sets up the voice client,
     * then fills the header fields and the audio section. mContext, mPresenter and mPreference are
     * all assigned before the first request is made.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.message_detail_fragment_new, container, false)

        // Later cast to Activity in openInteractionDetail and userNewNotes, which relies on the
        // host being an activity.
        mContext = requireContext()

        mCommonHelper = CommonHelper()
        mMobileHelper = NetworkUtil()
        mPresenter = MessageDetailPresenter(mContext, this)
        EventTracker(
            mContext
        )

        val bottomArea = mRootView.findViewById<RelativeLayout>(R.id.listBottomRl)
        mMessageLV = mRootView
            .findViewById<View>(R.id.messageListView) as NonScrollListView

        /** Call Conclusion Reasons  */
        callConclusionLayout = mRootView.findViewById(R.id.message_detail_call_conclusion_ll)!!
        callConcluTitle = callConclusionLayout.findViewById(R.id.interaction_listview_fragment_tvCallStatusTitle)!!
        callConcluValue =  callConclusionLayout.findViewById(R.id.interaction_listview_fragment_tvCallReason)!!
        mCallValidityTV = mRootView.findViewById(R.id.message_detail_tvCallRecordingInfo)!!

        val f = mRootView.findViewById<View>(R.id.message_detail_ll_header_faded_layout) as LatoTextView

        mMessagesNotesLV = mRootView.findViewById(R.id.notesListview)!!

        NotesText = mRootView.findViewById(R.id.message_detail_tv_msg)!!

        mCallRecorderHeaderTV = mRootView.findViewById(R.id.message_detail_header_call_recorder)!!

        mScrollView = mRootView.findViewById<View>(R.id.message_detail_sv) as CustomeScrollView
        mContentView = mRootView.findViewById<View>(R.id.message_detail_container) as LinearLayout
        mProgress = mRootView.findViewById<View>(R.id.message_detail_progress_bar) as ProgressBar
        this.mNotesContainer =
            mRootView.findViewById<View>(R.id.notesListContainer)  as RelativeLayout

        mLoadMore = mRootView.findViewById<View>(R.id.load_more) as LatoTextView
        // Creates an event tracker and initializes it.
        EventTracker(mContext).initialize()
        mGoogleAnalyticsHelper = AnalyticsTracker.getInstance(mContext)

        mPreference = PreferenceHelper(mContext).getPreferences()

        // One sheet per created view, built with the app's bottom-sheet theme. The three rows are
        // looked up with !!, so bottom_sheet_actions_layout must contain those ids.
        mCallTypeSheet = BottomSheetDialog(
            requireActivity(), R.style.AppBottomSheetDialogTheme
        )
        mCallTypeSheet.setContentView(R.layout.bottom_sheet_actions_layout)

        mCallViaCarrier = mCallTypeSheet.findViewById<LatoTextView>(R.id.bottom_sheet_call_carrier_tv)!!
        mCopyPhoneNo = mCallTypeSheet.findViewById<LatoTextView>(R.id.bottom_sheet_copy_phone_number_tv)!!
        mCancelSheet = mCallTypeSheet.findViewById<LatoTextView>(R.id.bottom_sheet_cancel_tv)!!
        // The carrier-call row is hidden, leaving only copy and cancel.
        mCallViaCarrier.visibility = View.GONE
        mCancelSheet.visibility = View.VISIBLE
        mCancelSheet.setOnClickListener { dismissActionSheet(this) }

        // Passes the folder to InboxManager's shared state only when one was supplied.
        if (folder != null) {
            InboxManager.setFolderType(folder!!)
        }
        val folderType = InboxManager.FolderType.INBOX
        // The content is shown at once and fills in as the presenter callbacks arrive.
        mProgress.visibility = View.GONE
        mContentView.visibility = View.VISIBLE
        // Logs a "Message Viewed" event with the unwrapped label id and the interaction id.
        if (this::mMessageInteraction.isInitialized) {
            mGoogleAnalyticsHelper.logEvent(
                "Message Viewed",
                ResultUnwrapper.unwrap(mMessageInteraction.labelId),
                mMessageInteraction.interactionId
            )
            mContactID = mMessageInteraction.customerId
            val answeredTime = mMessageInteraction.answeredTime
            val timeToAnswer = mMessageInteraction.time - answeredTime!!
            // An empty customer id means there is no contact, so the table is not queried.
            if (mContactID != "" ) {
                val contactTable = ContactTable(mContext)
                contact = contactTable.getContactRecord(mContactID)
                if (contact != null) {
                    Log.d(logTag, contact.toString())
                }
            }

            // Notes and info are requested whatever the network state is; details are requested
            // only for calls not concluded, and only when online.
            mPresenter.fetchNotes(mMessageInteraction)
            mPresenter.fetchInteractionInfo(mMessageInteraction)

            // A concluded call shows its status line in place of the call-detail list.
            if (mMessageInteraction.isCallConcluded) {
                callConclusionLayout.visibility = View.VISIBLE
                mMessageLV.visibility = View.GONE
                callConcluTitle.text = getString(R.string.interaction_listview_fragment_callStatus)
                callConcluValue.text = mMessageInteraction.callConclusionStatus
            } else {
                callConclusionLayout.visibility = View.GONE
                mMessageLV.visibility = View.VISIBLE
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    mPresenter.fetchDetails(mMessageInteraction)
                } else {
                    DialogHelper.showToast(mContext, "There is no internet connection")
                }
            }
        }

        mLoadMore.setOnClickListener(this)
        // Tapping a note row opens the interaction behind it through openInteractionDetail.
        mMessagesNotesLV.setOnItemClickListener { _, _, position, _ -> openInteractionDetail(this, position) }

        // Sets up the voice client with the host activity. Each of the three listed failures is
        // printed and ignored, so the view is still built.
        try {
            VoiceClient.getInstance().setup(activity)
        } catch (e: SetupNotDoneException) {
            e.printStackTrace()
        } catch (e: NotAValidUserException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val detailsLayout = mRootView.findViewById<View>(2131362956) as? LinearLayout
        mMessageTakenNameTV = mRootView
            .findViewById(R.id.message_detail_tvMsgTakenByName)!!
        mMessageTakenText = mRootView
            .findViewById(R.id.message_detail_tvDeliveredToValue)!!
        mCallRecordingPlayer = mRootView
            .findViewById(R.id.message_detail_call_recorder_player)!!
        mCallRecordingParent = mRootView
            .findViewById(R.id.message_detail_ll_call_recording)!!
        mAccountNumberTV = mRootView
            .findViewById(R.id.message_detail_tvAssetValue)!!
        mFromNumberTitleTv = mRootView.findViewById(R.id.message_detail_tvFrom)!!
        mFromNumberTv = mRootView
            .findViewById(R.id.message_detail_tvFromValue)!!

        mToNumberTitleTV = mRootView
            .findViewById(R.id.message_detail_tvTo)!!
        mToNumberTV = mRootView
            .findViewById(R.id.message_detail_tvToValue)!!

        mMsgRecipentsTitleTv = mRootView
            .findViewById(R.id.message_detail_tvMsgRecipients)!!
        mMsgRecipentsTv = mRootView
            .findViewById(R.id.message_detail_tvMsgRecipientsValue)!!

        mTimeTakenTitleTv = mRootView
            .findViewById(R.id.message_detail_tvTimeTaken)!!
        mTimeTakenTv = mRootView
            .findViewById(R.id.message_detail_tvTimeTakenValue)!!

        // The caller id is trimmed and normalized. A null or blank id, or any exception during
        // normalization, hides the "From" row.
        var from: String? = ""
        if (this::mMessageInteraction.isInitialized
            && mMessageInteraction.callerId != null
            && !mMessageInteraction.callerId.isBlank()
        ) {
            try {
                from =
                    (mMessageInteraction.callerId.trim())
                from = CommonHelper.normalizePhone(activity, from)
                mFromNumberTv.text = from
            } catch (e: Exception) {
                e.printStackTrace()
                isVoiceCallRBSelected = false
                mFromNumberTitleTv.visibility = View.GONE
                mFromNumberTv.visibility = View.GONE
            }
        } else {
            isVoiceCallRBSelected = false
            mFromNumberTitleTv.visibility = View.GONE
            mFromNumberTv.visibility = View.GONE
        }
        // The long-press opens the copy sheet armed for the caller id; once the row is hidden, it
        // cannot be pressed.
        mFromNumberTv.setOnLongClickListener {
            openActionSheetToVoiceCall(this)
            true
        }

        var accountNumber: String? = "";

        if (this::mMessageInteraction.isInitialized
            && mMessageInteraction.accountNumber != null
            && !mMessageInteraction.accountNumber.isBlank()
        ) {
            // A number already starting with "+1" is normalized as it is. Any other number gets
            // "+1" in front first, so "5551234567" becomes "+15551234567". A NumberParseException
            // on that prefixed path leaves the field empty.
            if (mMessageInteraction.accountNumber.trim().startsWith("+1")) {
                accountNumber = mMessageInteraction.accountNumber.trim()
                accountNumber  = CommonHelper.normalizePhone(activity, accountNumber)
            } else {
                accountNumber = "+1" + mMessageInteraction.accountNumber.trim()
                try {
                    accountNumber = CommonHelper.normalizePhone(
                        activity,
                        accountNumber
                    )
                } catch (e: NumberParseException) {
                    e.printStackTrace()
                    accountNumber = ""
                }
            }
            // Shows the normalized account number in the "To" row; a null or blank number hides
            // the row instead.
            mToNumberTV.text = accountNumber

        } else {
            isPhoneCallRBSelected = false
            mToNumberTitleTV.visibility = View.GONE
            mToNumberTV.visibility = View.GONE
        }

        // The long-press opens the copy sheet armed for the account number.
        mToNumberTV.setOnLongClickListener {
            openActionSheetToCopyAccountNo(this)
            true
        }
        mCopyPhoneNo.setOnClickListener { copyClickedNumber(this) }
        if (this::mMessageInteraction.isInitialized) {
            // The asset field shows the raw account number, unlike the normalized "To" value.
            mAccountNumberTV.setText(mMessageInteraction.accountNumber)

            mMessageTakenNameTV.setText(mMessageInteraction.agentName)

            // Recipients show only when the delivery address has characters left after trimming
            // spaces and control characters.
            if (mMessageInteraction.deliveryAddress != null
                && !TextUtils.isEmpty(mMessageInteraction.deliveryAddress.trim { it <= ' ' })
            ) {
                mMsgRecipentsTv.setText(mMessageInteraction.deliveryAddress)
            } else {
                mMsgRecipentsTv.visibility = View.GONE
                mMsgRecipentsTitleTv.visibility = View.GONE
            }

            // A positive taken time is formatted as day and time; a null or non-positive value
            // hides the row.
            if (mMessageInteraction.takenTime != null && mMessageInteraction.takenTime.toLong() > 0) {
                mTimeTakenTv.setText(TimeHelper.formatDayAndTime(mMessageInteraction.takenTime))
            } else {
                mTimeTakenTv.visibility = View.GONE
                mTimeTakenTitleTv.visibility = View.GONE
            }
        }

        // set Call Recorder Title and show the player for Record and Voice Mail
        if (this::mMessageInteraction.isInitialized && mMessageInteraction.isRecordEnabled()
            && mRecordingValidityInDays > DEFAULT_INDEX) {
            // Recording branch: recording is enabled and the validity is positive, so a validity
            // of 30 reads "Available for 30 days". The player gets the connection id, the
            // voicemail URL and the title.
            mCallRecordingParent.visibility = View.VISIBLE
            mCallRecorderHeaderTV.text = "Call Recording"
            mCallValidityTV.text = "Available for $mRecordingValidityInDays days"
            mMessageTakenNameTV.visibility = View.VISIBLE
            mMessageTakenText.visibility = View.VISIBLE
            mCallRecordingPlayer.setAudioInfo(
                mMessageInteraction.connectionId, mMessageInteraction.voiceMailUrl,
                mMessageInteraction.getTitle()
            )
        } else if (this::mMessageInteraction.isInitialized && !TextUtils.isEmpty(mMessageInteraction.voiceMailUrl)
            && !mMessageInteraction.isRecordEnabled()) {
            // Voicemail branch: recording is off and a voicemail URL exists. The validity text and
            // the taken-by fields are hidden.
            mCallRecordingParent.visibility = View.VISIBLE
            mCallValidityTV.visibility = View.GONE
            mCallRecorderHeaderTV.text = "Voice Mail"
            mMessageTakenNameTV.visibility = View.GONE
            mMessageTakenText.visibility = View.GONE

            val voiceMailUrl = mMessageInteraction.getVoiceMailUrl()
            // Non-Twilio voicemail files need the file access token
            if (!voiceMailUrl.startsWith("https://api.twilio.com")) {
                // The token is appended to the URL on the interaction object itself, so the
                // following setVoicemailUri call receives the extended URL.
                mMessageInteraction.setVoiceMailUrl(
                    mMessageInteraction.getVoiceMailUrl() + "?auth_token=" + mPreference.getString(
                        "branding_file_access_token", ""
                    )
                )
            }
            mCallRecordingPlayer.setVoicemailUri(
                mMessageInteraction.getVoiceMailUrl(),
                mMessageInteraction.getTitle()
            )
        } else {
            // Hidden in all other cases, including recording enabled with a validity of zero or
            // less.
            mCallRecordingParent.visibility = View.GONE
        }

        return mRootView
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(logTag, "onDestroy Interaction id")
    }

    /**
     * Clears the shown lists and drops both adapters so the next view builds fresh ones bound to
     * its new ListViews, and stops playback. The pending notes and past interactions are not
     * cleared, so they survive a view rebuild.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        listOfMessages.clear()
        notesList.clear()
        noteListAdapter = null
        messageListAdapter = null
        mCallRecordingPlayer.stopAudio()
    }

}
