package app.presenter

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.api.AwApiClient
import app.config2.Endpoints
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import app.parsers.AccountResponseParser
import chat.sorting.InboxManager
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.http.HttpConnectionUtil
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.InteractionInfo
import com.dalsanix.anywhereworks.`object`.InteractionNote
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import contracts.InteractionDetailView
import contracts.InteractionNoteView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Work behind an inbox interaction's detail. For a detail page ([InteractionNoteView]): the
 * interaction's notes and info rows and the caller's earlier interactions, read from the
 * interaction history. For the detail screen ([MessageDetailActivityNew]): loading one
 * interaction by id, the business lines, the contact's verification, reminders, agent feedback
 * and saving an interaction locally. Network work runs on the IO dispatcher; results are handed
 * back on the main thread.
 */
class MessageDetailPresenter private constructor(
    private val context: Context,
    private val noteView: InteractionNoteView?,
    private val detailScreen: MessageDetailActivityNew?
) {

    constructor(context: Context, view: InteractionNoteView) : this(context, view, null)

    constructor(activity: MessageDetailActivityNew, view: InteractionDetailView) : this(activity, null, activity)

    private val preferences = PreferenceHelper(context).getPreferences()
    private val scope = CoroutineScope(Dispatchers.Main)
    private val token: String get() = preferences.getString("fullAuth_accessToken", "") ?: ""

    /** The next page of the caller's history that fetchDetails asks for. */
    private var historyPage = 0

    // region Detail page

    /** Shows the notes written on [interaction]. */
    fun fetchNotes(interaction: Interaction) {
        scope.launch {
            val history = withContext(Dispatchers.IO) { fetchHistory(interaction, 0) }
            noteView?.showInteractionNotes(history?.notes?.get(interaction.interactionId) ?: ArrayList())
        }
    }

    /** Shows the info rows (call details, messages) of [interaction]. */
    fun fetchInteractionInfo(interaction: Interaction) {
        scope.launch {
            val history = withContext(Dispatchers.IO) { fetchHistory(interaction, 0) }
            val infos = ArrayList<InteractionInfo>()
            history?.infos?.filterTo(infos) { it.interactionId == interaction.interactionId }
            noteView?.showInteractionInfo(infos)
        }
    }

    /**
     * Shows the next page of the caller's other interactions with their notes; each call moves
     * one page on.
     */
    fun fetchDetails(interaction: Interaction) {
        val page = historyPage++
        scope.launch {
            val history = withContext(Dispatchers.IO) { fetchHistory(interaction, page) }
            val others = ArrayList<Interaction>()
            val notes = ArrayList<InteractionNote>()
            history?.interactions?.forEach { other ->
                if (other.interactionId != interaction.interactionId) {
                    others.add(other)
                    history.notes[other.interactionId]?.let { notes.addAll(it) }
                }
            }
            val hasMore = history != null && history.interactions.count { it !== interaction } >= PAGE_SIZE
            noteView?.showInteractionsWithNotes(notes, others, hasMore)
        }
    }

    /** One page of history for the interaction's caller, grouped by interaction; null on failure. */
    private fun fetchHistory(interaction: Interaction, page: Int): History? {
        return try {
            val payload = JSONObject()
                .put("uniquePin", preferences.getString("asset_account_id", ""))
                .put("searchText", interaction.customerPhoneNumber ?: interaction.customerId ?: "")
                .put("accountNumber", interaction.accountNumber)
                .put("size", PAGE_SIZE)
                .put("from", page * PAGE_SIZE)
            val response = post(Endpoints.searchMessagesUrl, payload.toString())
            if (response == null || response.responseStatusCode != 200 || response.responseData == null) return null
            val data = JSONObject(response.responseData).optJSONArray("data") ?: JSONArray()
            val collection = AccountResponseParser.parse(response.responseData)
            val notes = HashMap<String, ArrayList<InteractionNote>>()
            for (i in 0 until data.length()) {
                val item = data.optJSONObject(i) ?: continue
                val id = item.optString("interactionId")
                val itemNotes = item.optJSONArray("notes") ?: continue
                notes[id] = AccountResponseParser.parseNotes(id, itemNotes)
            }
            // The interaction itself is always part of its own history.
            if (collection.interactionList.none { it.interactionId == interaction.interactionId }) {
                collection.interactionList.add(0, interaction)
            }
            History(collection.interactionList, collection.interactionInfoList, notes)
        } catch (e: Exception) {
            SentryLogger.captureException(e)
            null
        }
    }

    /** A page of a caller's history: the interactions, their info rows, and notes by interaction id. */
    private class History(
        val interactions: ArrayList<Interaction>,
        val infos: ArrayList<InteractionInfo>,
        val notes: HashMap<String, ArrayList<InteractionNote>>
    )

    // endregion

    // region Detail screen

    /** Gives the screen the active business lines to observe. */
    fun getAssetAccounts() {
        detailScreen?.onAssetAccountsLoaded(AssetAccountRepository(context).getAllActiveAssetAccounts())
    }

    /**
     * Loads the interaction with [interactionId] of the business line [assetAccountId], from the
     * device when it is stored there, else from the history service; the screen closes when it
     * cannot be found. [showLoading] shows a progress dialog meanwhile.
     */
    fun getInteractionDetail(assetAccountId: String, interactionId: String, showLoading: Boolean) {
        val screen = detailScreen ?: return
        if (showLoading) screen.createProgressDialog(context, "Loading...")
        scope.launch {
            val interaction = withContext(Dispatchers.IO) {
                try {
                    InteractionDao(context).getInteraction(interactionId) ?: run {
                        val payload = JSONObject()
                            .put("uniquePin", assetAccountId)
                            .put("searchText", interactionId)
                            .put("size", PAGE_SIZE)
                        val response = post(Endpoints.searchMessagesUrl, payload.toString())
                        if (response != null && response.responseStatusCode == 200 && response.responseData != null) {
                            AccountResponseParser.parse(response.responseData).interactionList
                                .firstOrNull { it.interactionId == interactionId }
                        } else {
                            null
                        }
                    }
                } catch (e: Exception) {
                    SentryLogger.captureException(e)
                    null
                }
            }
            if (showLoading) screen.dismissDialogAndFinish(context, false)
            if (interaction != null) {
                screen.onInteractionLoaded(interaction, ArrayList<AssetAccount>())
            } else {
                screen.showToast(context, "Message not found")
                screen.closeScreen()
            }
        }
    }

    /**
     * Reports whether the caller of [interaction] is a verified contact, as stored on the device.
     * [isAllActivity] is the page's all-activity toggle at the time of the request.
     */
    fun loadActivities(interaction: Interaction, isAllActivity: Boolean) {
        val screen = detailScreen ?: return
        val customerId = interaction.customerId ?: return
        scope.launch {
            val contact = withContext(Dispatchers.IO) {
                try {
                    ContactTable(context).getContactRecord(customerId)
                } catch (e: Exception) {
                    SentryLogger.captureException(e)
                    null
                }
            }
            if (contact != null) {
                screen.onContactVerified(interaction, contact.contactIsVerifiedOrNot)
            }
        }
    }

    /**
     * Sets a reminder at [time] (epoch ms) on [interaction]. On success the interaction's reminder
     * info is stored and "reminder_set" is broadcast with it; otherwise a toast tells the user.
     */
    fun setReminder(interaction: Interaction, time: Long) {
        val screen = detailScreen ?: return
        scope.launch {
            val reminderId = withContext(Dispatchers.IO) {
                try {
                    val payload = JSONObject()
                        .put("time", time)
                        .put("context", "INBOX")
                        .put("contextId", interaction.interactionId)
                        .put("contextName", interaction.customerName ?: interaction.title ?: "")
                        .put("accountId", preferences.getString("account_id", ""))
                    val response = AwApiClient.submitQuery(payload.toString(), token)
                    if (response != null && response.responseStatusCode == 200) {
                        val data = JSONObject(response.responseData).optJSONObject("data")
                        val reminder = data?.optJSONObject("reminder") ?: data
                        reminder?.optString("id")?.takeIf { it.isNotEmpty() }
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    SentryLogger.captureException(e)
                    null
                }
            }
            if (reminderId == null) {
                screen.showToast(context, "Something went wrong")
                return@launch
            }
            val customProperty = JSONObject().put("ReminderId", JSONArray().put(reminderId))
            interaction.reminderInfo = JSONArray().put(JSONObject().put("actionCustomProperty", customProperty)).toString()
            updateInteraction(interaction)
            val intent = Intent("reminder_set")
            intent.putExtra("interaction", interaction)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    /** Stores [interaction] (as changed on screen) on the device. */
    fun updateInteraction(interaction: Interaction) {
        scope.launch(Dispatchers.IO) {
            try {
                InteractionDao(context).updateInteraction(interaction, interaction.interactionId)
            } catch (e: Exception) {
                SentryLogger.captureException(e)
            }
        }
    }

    /**
     * Sends the agent's feedback ([emotion] and [feedback] text) on [interaction]. The outcome
     * text is kept in the "message" preference; on success the interaction is marked as having
     * feedback and "interaction_sync_needed" is broadcast.
     */
    fun sendFeedback(emotion: String, feedback: String, interaction: Interaction, folderType: InboxManager.FolderType?) {
        scope.launch {
            val sent = withContext(Dispatchers.IO) {
                try {
                    val payload = JSONObject()
                        .put("interactionId", interaction.interactionId)
                        .put("accountNumber", interaction.accountNumber)
                        .put("emotion", emotion)
                        .put("feedback", feedback.trim())
                        .put("userEmail", preferences.getString("user_login", ""))
                    val response = post(Endpoints.agentFeedbackUrl + preferences.getString("asset_account_id", ""),
                        payload.toString())
                    response != null && response.responseStatusCode == 200
                } catch (e: Exception) {
                    SentryLogger.captureException(e)
                    false
                }
            }
            preferences.edit().putString("message",
                if (sent) "Your feedback sent successfully" else "Something went wrong").apply()
            if (sent) {
                interaction.isHasAgentFeedback = true
                updateInteraction(interaction)
                val intent = Intent("interaction_sync_needed")
                folderType?.let { intent.putExtra("inbox_type", it) }
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }
    }

    // endregion

    private fun post(url: String, payload: String): HttpHelper? {
        val request = HttpHelper()
        request.setURL(url)
        request.setRequestMethod(HttpMethod.POST)
        val headers = HashMap<String, String>()
        headers["Authorization"] = "Bearer $token"
        headers["Content-Type"] = "application/json"
        request.setHeaders(headers)
        request.setPayload(payload)
        return HttpConnectionUtil.sendRequest(request)
    }

    companion object {
        /** Interactions asked for per history page. */
        private const val PAGE_SIZE = 20
    }
}
