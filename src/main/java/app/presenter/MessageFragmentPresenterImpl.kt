package app.presenter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.DiffUtil
import chat.sorting.ChatCallback
import chat.sorting.InboxManager
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.FullHistoryParamJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import com.dalsanix.voiceclientsdk.AnalyticsTracker
import contracts.MessagesListView
import app.dralafen.InteractionDiffCallback
import app.helpers.PreferenceHelper
import app.helpers.PresenceStatusManager
import app.helpers.SentryLogger
import app.helpers.TimeHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import org.json.JSONArray

/**
 * Presenter of the messages list: loads inbox history and asset accounts and reacts to list callbacks.
 */
class MessageFragmentPresenterImpl(
    val context: Context?,
    mMessagesFragmentView: MessagesListView
) : ChatCallback<Interaction> {

    /**
     * Receives every rendering call the presenter makes. Its messageList also serves as the
     * current selection, which the move, unselect and reload calls pass to the inbox manager.
     */
    val view: MessagesListView = mMessagesFragmentView
    /**
     * Assigned only by initDependencies. selectAccount, fetchAccounts, loadAccountAccess and
     * fetchHistory read it, so initDependencies must run before any of them or the lateinit access
     * throws.
     */
    lateinit var preferences: SharedPreferences
    var voiceClient: AnalyticsTracker? = null
        private set
    /**
     * Stays null until attachToInbox assigns the INBOX manager. Every method that uses it
     * dereferences it with !!, so attachToInbox has to be called first.
     */
    var interactionManager: InboxManager? = null
        private set
    /**
     * Holds the offset of the most recent fetchHistory call. An offset of zero marks the start of
     * a fresh pagination.
     */
    var pageOffset: Int = 0
    private lateinit var accountRepository: AssetAccountRepository
    /**
     * Set to the current time here. initDependencies, addDays, addMinutes and setTime then reset
     * it to server time before applying their own offsets.
     */
    val calendar: Calendar
    var callRecordEnabled: Boolean = false
    /**
     * Indices chosen in the view map directly onto this list. fetchAccounts may insert a synthetic
     * "All" entry at index 0, which shifts every real account down by one.
     */
    val assetAccountList: ArrayList<AssetAccount> = arrayListOf()
    /**
     * Holds the rendered interactions. applyInteractionList replaces it wholesale, while
     * handleHistoryUpdate, submit and the replace helpers patch single entries, finding them with
     * indexOf and therefore Interaction equality.
     */
    val interactionList: ArrayList<Interaction> = arrayListOf<Interaction>()
    private val timeManager = TimeHelper(context)
    private val presenceManager = PresenceStatusManager(context)

    /**
     * The value "All Accounts" is a sentinel. When it is set, fetchHistory sends no account number
     * unless the member rule applies.
     */
    var selectedAccount: String = "All Accounts"
    /**
     * Cleared whenever fetchHistory starts at offset zero. The time of its last element, minus
     * one, becomes the upper time bound of the next page request.
     */
    val fetchedInteractions: ArrayList<Interaction> = arrayListOf()
    /**
     * Derived by loadAccountAccess from the stored account_access list. fetchAccounts uses it to
     * decide between the synthetic "All" entry and a single matching account.
     */
    private var accountAccess = "All Accounts"
    /**
     * The value -1 means no lower time bound is added to the history request.
     */
    private var fromDate = -1L

    /**
     * Counts unread entries in fetchedInteractions, not in interactionList.
     */
    val unreadCount: Int
        get() = fetchedInteractions.count { !it.isRead }

    init {
        calendar = Calendar.getInstance()
    }

    /**
     * Must run once before most other methods. The !! on context makes this throw when the
     * presenter was built with a null context.
     */
    fun initDependencies() {
        preferences = PreferenceHelper(context).getPreferences()
        calendar.timeInMillis = TimeHelper(context).getServerTime()
        voiceClient = AnalyticsTracker.getInstance(context)
        accountRepository = AssetAccountRepository(context!!)
    }

    /**
     * Passes the view's current selection to the manager along with the reload.
     */
    fun reloadInteractions() {
        interactionManager!!.reloadInteractions(view.messageList, false)
    }

    /**
     * Handles list update callback: reloads the first history page when the view asks for it,
     * otherwise renders the given interaction list.
     */
    override fun refresh(pInteractionList: ArrayList<Interaction>, keepMessages: Boolean, scrollUp: Boolean) {
        Log.d(tag, "onListUpdated")
        Log.d(tag, "HISTORY UPDATE  : onListUpdated  List size " + pInteractionList.size)

        // When the view's status flag is set, the supplied list is ignored and the first history
        // page is requested instead. isUnread is true only while the adapter filter is UNREAD, and
        // isBottom comes from view.hasMessages().
        if (MessagesFragmentView.getStatusFlag()) {
            fetchHistory(0, view.getMessageAdapter() == MessagesFragmentView.FilterType.UNREAD, view.hasMessages())
        } else {
            applyInteractionList(pInteractionList,keepMessages,scrollUp)
        }
    }

    fun unselectAll() {
        interactionManager!!.unselectAll(view.messageList, false)
    }

    /**
     * Does nothing outside selection mode. When active, it moves every interaction in
     * view.messageList to TRASH if trash is true and to ARCHIVE otherwise, then shows a matching
     * message.
     */
    fun moveSelected(trash: Boolean) {
        if (view.isSelectionMode){
            var toast = ""
            if (trash) {
                interactionManager!!.moveInteractions(InboxManager.FolderType.TRASH, view.messageList,false)
                toast ="Trash"
            }else{
                interactionManager!!.moveInteractions(InboxManager.FolderType.ARCHIVE, view.messageList,false)
                toast = "Archive"
            }
            view.showMessage("Moved to " + toast)
            view.updateRange(0,125)
        }
    }

    fun moveInteraction(folderType: InboxManager.FolderType, interaction: Interaction) {
        if (view.isSelectionMode){
            // Wraps the single interaction in a one-element list because moveInteractions takes a
            // list. Any folder other than ARCHIVE is reported as "Trash".
            val list =  Collections.singletonList(interaction)
            interactionManager!!.moveInteractions(folderType, list ,false)
            val toast = if (folderType == InboxManager.FolderType.ARCHIVE) "Archive" else "Trash"
            view.showMessage("Moved to " + toast)
            view.updateRange(0,125)
        }
    }

    /**
     * Both checks must pass before anything happens, so a negative or out-of-range index, or an
     * empty list, is silently ignored.
     */
    fun openAccount(index: Int) {
        if (index >= 0 && assetAccountList.size > 0) {
            if (assetAccountList.size > index) {
                val assetAccount = assetAccountList[index]

                view.addAssetAccount(assetAccount)
            }
        }
    }

    /**
     * Has no bounds check, so an index outside assetAccountList throws IndexOutOfBoundsException.
     */
    fun selectAccount(index: Int) {
        val assetAccount = assetAccountList[index]

        selectedAccount = assetAccount.accountNo
        callRecordEnabled = assetAccount.isCallRecordEnabled

        // The synthetic "All" entry inserted by fetchAccounts carries accountNo " ". Picking it
        // maps the selection back to the "All Accounts" sentinel. For example, selecting index 0
        // after that insertion yields "All Accounts".
        if (selectedAccount == " ") selectedAccount = "All Accounts"

        InboxManager.setSelectedAccount(selectedAccount)

        // Each commit writes synchronously in its own editor, so the two keys are stored one after
        // the other rather than atomically.
        preferences.edit().putString("selected_acc_type", selectedAccount).commit()
        preferences.edit().putBoolean("is_call_recording_enabled", callRecordEnabled).commit()

        view.addAssetAccount(assetAccount)
    }

    /**
     * Handles single-entity callback and updates the corresponding interaction.
     */
    override fun submit(interaction: Interaction) {
        Log.d(tag, "onSingleEntityUpdated")
        // The view receives the unread count computed from fetchedInteractions before the list is
        // patched.
        view.removeItem(unreadCount)
        view.showProgress()
        // If the interaction is not found by equality, indexOf returns -1 and neither the list nor
        // the selected position changes.
        val index = interactionList.indexOf(interaction)

        if (index != -1) {
            interactionList[index] = interaction

            view.setSelectedPosition(index)
        }
    }

    fun updatePresence(status: String?, message: String?, taking: Boolean) {
        val agentStatus = PresenceJDO()
        agentStatus.userStatus = status
        agentStatus.message = message
        // The !! throws if server time is unavailable. Start, end and updated time all share this
        // one value, and the duration is set to zero.
        val createdTime = timeManager.getServerTime()!!
        agentStatus.statusStartsAt = createdTime
        agentStatus.statusEndsAt = createdTime
        agentStatus.statusDuration = 0L
        agentStatus.updatedTime = createdTime
        agentStatus.device = "android"
        agentStatus.setTakingCall(taking)
        // Reads server time a second time, so eventTime can differ slightly from createdTime.
        agentStatus.eventTime = timeManager.getServerTime()

        presenceManager.publishStatus(agentStatus, true)
    }

    fun registerListener() {
        interactionManager!!.addListener(this)
    }

    /**
     * Starts from the current server time on every call, so offsets do not accumulate. For
     * example, addDays(-7) always yields exactly one week before now, however many times it is
     * called.
     */
    fun addDays(days: Int) {
        val currentTime = timeManager.getServerTime()
        calendar.timeInMillis = currentTime
        calendar.add(Calendar.DATE, days)
    }

    fun addMinutes(minutes: Int) {
        val currentTime = timeManager.getServerTime()
        calendar.timeInMillis = currentTime
        calendar.add(Calendar.MINUTE, minutes)
    }

    /**
     * Precondition: the interaction must be in interactionList. Otherwise indexOf returns -1 and
     * the indexed access throws.
     */
    fun setInteractionRead(interaction: Interaction, read: Boolean) {
        val index = interactionList.indexOf(interaction)
        interactionList[index].setRead(read)
    }

    /**
     * Keeps the server date and its seconds and milliseconds, and replaces only the hour of day
     * and the minute.
     */
    fun setTime(hour: Int, minute: Int) {
        val currentTime = timeManager.getServerTime()
        calendar.timeInMillis = currentTime
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)

    }

    /**
     * The manager loads the page starting at offset into interactionList.
     */
    fun loadPage(offset: Int) {
        interactionManager!!.loadInteractions(offset, interactionList)
    }

    /**
     * Rebuilds the shared accountsByNo map from scratch. The !! throws on an account whose
     * accountNo is null, which can leave the map only partly rebuilt.
     */
    fun updateAccountList(list: List<AssetAccount>) {
        this.assetAccountList.clear()
        this.assetAccountList.addAll(list)

        accountsByNo.clear()

        for (assetAccount in this.assetAccountList){
            accountsByNo[assetAccount.accountNo!!] = assetAccount
        }
        Log.d(tag, "mAccountList size " + assetAccountList.size)
    }

    fun submitFeedback(interactionId: String) {
        val interactionDao = InteractionDao(context)
        // The !! throws if no interaction with this id is stored.
        val updatedInteraction = interactionDao.getInteraction(interactionId)!!
        updatedInteraction.setHasAgentFeedback(true)
        interactionDao.updateInteraction(updatedInteraction, interactionId)
    }

    fun sendInboundStatus(pAction: String) {
        // voiceClient is only set by initDependencies, so calling this first throws.
        voiceClient!!.trackEvent("Inbound Status Change", pAction, "")
    }

    /**
     * Reads the companion map, so its answer reflects the last updateAccountList call made by any
     * presenter instance. Unknown or null account numbers return false.
     */
    object HipaaAccounts {
        fun isHipaaAccount(accountNo: String?): Boolean {
            if (accountsByNo.size > 0 && accountsByNo.containsKey(accountNo)) {
                val assetAccount: AssetAccount? = accountsByNo[accountNo]

                return assetAccount!!.isHIPPA()
            }
            return false
        }
    }

    /**
     * Stops at the first interaction whose customer id matches and persists that one through the
     * DAO. hideProgress runs once for each non-matching interaction checked before the match, or
     * for every interaction if none matches.
     */
    fun updateCustomer(customer: Contact) {
        for (interaction in interactionList) {
            if (interaction.getCustomerId() == customer.id) {
                interaction.setCustomerId(customer.id)
                interaction.setCustomerName("${customer.firstName} ${customer.lastName}")
                // Stores the same object back at its own index. The renamed customer is already
                // visible through the shared reference.
                interactionList[interactionList.indexOf(interaction)] = interaction

                val interactionDao = InteractionDao(context)
                interactionDao.updateInteraction(interaction, interaction.getInteractionId())

                break
            } else {
                view.hideProgress()
            }
        }
    }

    fun getCurrentFolder(): InboxManager.FolderType {
        return interactionManager!!.getFolderType()
    }

    /**
     * Returns -1 and leaves the list unchanged when the interaction is absent. Callers can use the
     * result to update a single row.
     */
    fun replaceInteraction(interaction: Interaction): Int {
        val index = interactionList.indexOf(interaction)
        if (index > -1 &&  index < interactionList.size) {
            interactionList[index] = interaction
        }
        return index
    }

    /**
     * Each string in the updated_interaction_ids extra is parsed as a JSON array of ids. A
     * malformed string throws JSONException, which is not caught here.
     */
    fun handleHistoryUpdate(pIntent: Intent) {
        var needForSorting = false
        if (pIntent.hasExtra("updated_interaction_ids")) {
            val updatedInteractionIdsList: List<String> =
                pIntent.getStringArrayListExtra("updated_interaction_ids")!!

            Log.d(tag, "HISTORY UPDATE  :  Interaction Size   " + updatedInteractionIdsList.size)
            Log.d(tag, "HISTORY UPDATE  :  Interaction ids   $updatedInteractionIdsList")

            if (updatedInteractionIdsList.size > 0) {


                Log.d(tag, "HISTORY UPDATE  :  Before List size " + interactionList.size)

                val interactionDao = InteractionDao(context)
                Log.d(tag, "HISTORY UPDATE  :  i  0 updates list size " + updatedInteractionIdsList.size)

                for (i in 0 until updatedInteractionIdsList.size) {
                    val jsonArray = JSONArray(updatedInteractionIdsList[i])
                    for (c in 0 until jsonArray.length()) {
                        var interactionId: String = jsonArray.getString(c)
                        // An id that still contains a bracket is read again through
                        // get(c).toString() from a fresh parse of the same entry.
                        if (interactionId.contains("[")
                            || interactionId.contains("]")
                        ) {
                            interactionId = JSONArray(
                                updatedInteractionIdsList[i]
                            ).get(c).toString()
                        }
                        val interaction =
                            interactionDao.getInteraction(interactionId)

                        if (interaction != null) {
                            // Membership and index rely on Interaction equality with the freshly
                            // loaded database copy.
                            if (interactionList.contains(interaction)) {
                                var index = interactionList.indexOf(interaction)
                                // A known interaction whose label matches either of these two ids
                                // is removed. Any other label replaces the entry in place.
                                if (interaction.getLabelId() == "dd32ec02-3383-4945-a1e8-b1238bdd80ab"
                                    || interaction.getLabelId() == "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec"
                                ) {
                                    interactionList.remove(interaction)
                                    Log.d(tag, "HISTORY UPDATE  : Removed  Interaction    $interaction")
                                } else {
                                    interactionList[index] = interaction
                                    Log.d(tag, "HISTORY UPDATE  : Updated   Interaction    $interaction")

                                }
                            } else if (interaction.getLabelId() == "9bde98a3-b6ab-419b-bae7-06ee85028ead"
                            ) {
                                Log.d(tag, "HISTORY UPDATE  : Added  Interaction    $interaction")
                                interactionList.add(interaction)
                                needForSorting = true
                            }
                        } else {
                            // Logs the whole JSON entry rather than the single id that was not
                            // found.
                            Log.d(tag, "HISTORY UPDATE  : Interaction  Not found  in DB   " +updatedInteractionIdsList[i])
                        }
                    }
                }

                Log.d(tag, "HISTORY UPDATE  :  After List size " + interactionList.size)

                // Replacements keep their positions, so sorting is needed only after additions
                // appended to the end.
                if (needForSorting) {
                    Log.d(tag, "HISTORY UPDATE  : Sorted the list based on time ")
                    try {
                        // A comparator failure is printed and leaves the list in its appended
                        // order.
                        Collections.sort(interactionList, InteractionTimeComparator)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // Refills the list against the page size of 20 used by fetchHistory. An empty list loads
        // from offset 0. A short list loads from its current size, so 12 items request
        // loadInteractions(12, ...).
        if (interactionList.size == 0) {
            interactionManager!!.loadInteractions(0, interactionList)
            view.showLoadingMore()
        } else if (interactionList.size < 20) {
            view.showLoadingMore()
            interactionManager!!.loadInteractions(interactionList.size, interactionList)
            view.setRefreshing(true)
        } else {
            view.setRefreshing(true)
        }
    }

    /**
     * Always binds to the INBOX folder and registers this presenter as listener. It then pushes
     * the current selectedAccount to InboxManager.
     */
    fun attachToInbox() {
        interactionManager = InboxManager.getInstance(InboxManager.FolderType.INBOX)
        interactionManager!!.addListener(this)

        InboxManager.setSelectedAccount(selectedAccount)
    }

    /**
     * Called by the history fetch when the server reports no further page.
     */
    fun onLastPageLoaded() {
        MessagesFragmentView.setLastPageLoaded(true)
    }

    /**
     * The diff is computed and dispatched against the old contents before interactionList is
     * replaced. Reversing that order would diff the new list against itself.
     */
    fun applyInteractionList(pInteractionList: ArrayList<Interaction>,
                             keepMessages: Boolean, scrollUp: Boolean) {
        val diffResult = DiffUtil.calculateDiff(InteractionDiffCallback(interactionList, pInteractionList))

        view.applyDiffResult(diffResult)

        interactionList.clear()
        interactionList.addAll(pInteractionList)


        val selectedInteractions = mutableListOf<Interaction>()
        // Keeps only selections that still exist. For example, if A and B were selected and the
        // new list holds A but not B, A is marked selected and messageList becomes [A].
        view.messageList?.let {
            // Mark selected interactions
            for (interaction in it) {
                if (interactionList.contains(interaction)) {
                    val index = interactionList.indexOf(interaction)
                    interactionList[index].isSelected = true
                    selectedInteractions.add(interaction as Interaction)
                }
            }
        }
        (view.messageList as ArrayList<Interaction>?)?.clear()
        (view.messageList as ArrayList<Interaction>?)?.addAll(selectedInteractions)

        if (!keepMessages) view.clearMessages()

        // Refreshing is switched off only when the new list is empty.
        if (interactionList.size == 0) {
            view.setRefreshing(false)
        } else {
            view.setRefreshing(true)
        }

        if (scrollUp) {
            view.refreshMessages()
        }

        view.showProgress()
    }

    /**
     * The inner launch runs independently, so the Main block below reads assetAccountList in
     * whatever state it has at that moment.
     */
    fun fetchAccounts() {
        CoroutineScope(Dispatchers.IO).launch {
            CoroutineScope(Dispatchers.IO).launch {
                SyncAccountsTask(this@MessageFragmentPresenterImpl)
            }

            withContext(Dispatchers.Main) {
                // With exactly one account, that account is selected and persisted without user
                // input.
                if (assetAccountList.size == 1) {
                    selectedAccount = assetAccountList[0].accountNo
                    callRecordEnabled = assetAccountList[0].isCallRecordEnabled

                    preferences.edit().putString("selected_acc_type", selectedAccount).commit()
                    preferences.edit().putBoolean("is_call_recording_enabled", callRecordEnabled).commit()

                } else if (assetAccountList.size > 1) {
                    // When access covers all accounts, a synthetic "All" entry with accountNo " "
                    // is put at index 0. selectAccount maps that value back to the sentinel.
                    if (accountAccess.equals("All Accounts", true)) {
                        val assetAccount = AssetAccount()
                        assetAccount.title = "All"
                        assetAccount.accountNo = " "
                        assetAccount.assetAccountId = "All Accounts"

                        assetAccountList.add(0, assetAccount)
                    } else {
                        // Otherwise selects the account whose number matches accountAccess,
                        // ignoring case. If nothing matches, it falls back to the first account.
                        var assetAccount: AssetAccount
                        assetAccount = assetAccountList[0]
                        for (i in assetAccountList.indices) {
                            if (assetAccountList[i].accountNo.equals(
                                    accountAccess,
                                    true
                                )
                            ) {
                                assetAccount = assetAccountList[i]
                                break
                            }
                        }
                        selectedAccount = assetAccount.accountNo
                        callRecordEnabled = assetAccount.isCallRecordEnabled

                        preferences.edit().putString("selected_acc_type", selectedAccount).commit()
                        preferences.edit().putBoolean("is_call_recording_enabled", callRecordEnabled).commit()
                    }
                }

                // The view always receives the list here, even when it is empty and no selection
                // was made.
                view.setAssetAccounts(assetAccountList as ArrayList<AssetAccount?>)
            }
        }
    }

    /**
     * Maps the stored id list to an access value. Two or more ids give "All Accounts", ["A1"]
     * gives "A1", and an empty list gives "".
     */
    fun loadAccountAccess() {
        try {
            val accountIds: List<String> = ObjectMapper().readValue(
                preferences.getString("account_access", "[]"),
                object : TypeReference<List<String>>() {}
            )
            if (accountIds.size > 1) {
                accountAccess = "All Accounts"
            } else if (accountIds.size > 0) {
                accountAccess = accountIds[0]
            } else {
                accountAccess = ""
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Runs even after a parse failure, in which case selectedAccount receives the previous
        // accountAccess value.
        selectedAccount = accountAccess
    }

    /**
     * Reads the repository on the IO dispatcher and hands the resulting LiveData to the view on
     * the main thread.
     */
    fun observeAllAssetAccounts() {
        CoroutineScope(Dispatchers.IO).launch {
            val data = accountRepository.getAllAssetAccounts()
            withContext(Dispatchers.Main) {
                view.observeAssetAccounts(data as LiveData<List<AssetAccount?>?>)
            }
        }
    }

    override fun clear2() {
        view.clearMessages()
    }

    /**
     * Builds the paginated history request for the selected account and loads it in the background.
     */
    fun fetchHistory(pageOffset: Int, isUnread: Boolean, isBottom: Boolean) {
        // Stored so later checks and the background load agree on the offset of this request.
        this.pageOffset = pageOffset

        val historyRequest = FullHistoryParamJDO()
        // Reads the field preferences. The local preferences declared below shadows it for the
        // rest of the method.
        historyRequest.setUniquePin(preferences.getString("asset_account_id", null))
        // The page size of 20 matches the short-list threshold in handleHistoryUpdate.
        historyRequest.setSize(20)
        // The folder label is lowercased using the root locale.
        historyRequest.label = InboxManager.FolderType.INBOX.label().lowercase(Locale.ROOT)
        historyRequest.setCallConclusion(isBottom)

        if (isUnread) historyRequest.setNeedReadInteraction(false)

        val preferences = PreferenceHelper(context).getPreferences()
        // Starts as true and is passed by reference into the background continuation along with
        // the request.
        val reachedEnd = Ref.BooleanRef()
        reachedEnd.element = true

        // A parse failure leaves accountIds null, reports it through SentryLogger, and skips the
        // single-account member rule below.
        var accountIds: List<String>? =null
        try {
            val objectMapper = ObjectMapper()
            accountIds = objectMapper.readValue(preferences.getString("account_access", "[]"),
                object : TypeReference<List<String>>() {}
            )
        } catch (e: IOException) {

            SentryLogger.captureException(e)

            e.printStackTrace()
        }

        if (selectedAccount != "All Accounts") {
            // Numbers longer than 10 characters that contain "+" are cut with substring(length %
            // 10). For "+15551234567", length 12 gives substring(2), which is "5551234567".
            if (selectedAccount.length > 10 && selectedAccount.contains("+")){

                historyRequest.setAccountNumber(selectedAccount.substring(selectedAccount.length % 10))
            }else {
                historyRequest.setAccountNumber(selectedAccount)
            }
        } else {
            // With no specific selection, a user whose role is "member" and who has exactly one
            // account id is still restricted to that id.
            val role = preferences.getString("user_role", "")!!
            if (role.equals("member", true) && accountIds != null && accountIds.size == 1) {
                historyRequest.setAccountNumber(accountIds[0])
            }
        }

        // Offset zero begins a new pagination: accumulated results are dropped and the last-page
        // marker is reset.
        if (this.pageOffset == 0) {
            fetchedInteractions.clear()
            MessagesFragmentView.setLastPageLoaded(false)
        }

        // Subtracting one excludes the boundary item from the next page. If the last fetched time
        // is 1000, the request asks for times up to 999.
        val uptoDate = if (fetchedInteractions.isEmpty()) {
            -1L
        } else {
            fetchedInteractions[fetchedInteractions.size - 1].time - 1
        }

        if (uptoDate != -1L) {
            historyRequest.setToDate(uptoDate)
        }

        if (fromDate != -1L) {
            historyRequest.setFromDate(fromDate)
        }

        // Runs the history load on the IO dispatcher. fetchHistory itself returns before any
        // results arrive.
        CoroutineScope(Dispatchers.IO).launch {
            interactionFilterContinuation(this@MessageFragmentPresenterImpl, historyRequest, isUnread, reachedEnd, pageOffset)
        }
    }

    companion object {
        private const val tag = "MessagesFragmentView"
        /**
         * Shared statically across instances. updateAccountList writes it and HipaaAccounts reads
         * it.
         */
        val accountsByNo: MutableMap<String?, AssetAccount?> = HashMap()
        // Newest interaction first
        private val InteractionTimeComparator: (Interaction, Interaction) -> Int =
            { interaction, t1 ->
                t1.time.compareTo(interaction.time)
            }
    }
}
