package app.helpers

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.RoomDatabase.AWRoomDatabase
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.FullHistoryParamJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.repository.AssetAccountRepository
import com.dalsanix.anywhereworks.worker.FetchAllCustomerContactWorker
import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.database.InteractionInfoDao
import com.dalsanix.anywhereworks.database.InteractionNoteDao
import com.dalsanix.anywhereworks.database.RoleTable
import com.dalsanix.anywhereworks.database.StreamDatabase
import app.api.AwApiClient
import app.api.AnywhereWorksRequests
import app.parsers.AccountResponseParser
import app.parsers.MessageParser

import java.io.IOException
import java.net.HttpURLConnection
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * FetchResourceHelper
 *
 * Encapsulates fetch operations used during app synchronization. It issues API requests,
 * parses the responses and persists the results in the local database.
 * The helper is constructed with a [Context], using it for shared preferences and local DB access.
 *
 * Supported operations:
 * - Asset account data and primary account info
 * - Interactions for all accounts and each asset account
 * - Streams and roles (with pagination cursor)
 * - User or guest contacts (with pagination cursor)
 * - Bots
 * - Scheduling a background contact sync worker
 */
class FetchResourceHelper(pContext: Context) {

    /** Log tag. */
    private val tag = "FetchResourceHelper"

    /** Parser for account and interaction responses. */
    private val responseParser: AccountResponseParser = AccountResponseParser()

    /** Parser for contact payloads. */
    private val contactParser: MessageParser = MessageParser()

    /** Preferences helper bound to the provided context for read/write of app settings. */
    private val prefsStore: PreferenceHelper = PreferenceHelper(pContext)

    /** Context used for actions such as broadcasts and DB access. */
    private val context: Context = pContext

    /** SharedPreferences instance for the app, retrieved through [prefsStore]. */
    private val prefs: SharedPreferences? = prefsStore.prefs

    /** Access token for authenticated API calls. */
    private var accessToken: String? = prefs?.getString("fullAuth_accessToken", "")

    /** Pagination cursor for streams/contacts fetch. May be empty for first page. */
    private var cursor: String = prefs?.getString("cursor", "")!!

    /** API client for stream, contact and bot requests. */
    private val api: AwApiClient = AwApiClient()

    /** Asset accounts cached after a successful fetch or loaded from the database. */
    private var accountList: List<AssetAccount>? = null

    /** Repository for persisting asset accounts. */
    private val assetAccountRepository = AssetAccountRepository(pContext)

    /**
     * Fetch the asset's accounts and store them locally.
     *
     * Steps:
     * 1) Requests asset account info via [AnywhereWorksRequests.getAssetAccount].
     * 2) Parses the response into a list of accounts and determines the default (primary) account.
     * 3) Persists basic info into SharedPreferences and stores the full list locally.
     * 4) Caches the account list to [accountList] for future reads.
     *
     * IO and JSON errors are reported and result in false.
     *
     * @return true if a non-empty list was retrieved and stored; false otherwise.
     */
    fun fetchAssetAccounts(): Boolean {
        try {
            val requests = AnywhereWorksRequests()
            val httpHelper: HttpHelper =
                requests.getAssetAccount(accessToken, prefs!!.getString("asset_account_id", ""))
            if (HttpURLConnection.HTTP_OK == httpHelper.responseStatusCode) {
                val jsonObject = JSONObject(httpHelper.responseData)
                // A missing "accessLevel" key throws JSONException, so the whole fetch returns
                // false.
                val mAccessLevel = jsonObject.getString("accessLevel")

                val mapper = ObjectMapper()

                val accountList = responseParser.parseAccounts(httpHelper.responseData)
                val accountAccess: MutableList<String> = ArrayList<String>()

                // An empty account list returns false before any preference or database write, so
                // earlier account info is left in place.
                if (accountList.size == 0) return false

                // Falls back to the first account. When several accounts are primary, the last one
                // in list order wins.
                var defaultAccount: String? = accountList[0].accountNo
                // The call-recording flag comes from the first account only, not from the primary
                // one.
                val isCallRecordingEnabled = accountList[0].isCallRecordEnabled

                for (account in accountList) {
                    if (account.isPrimary()) {
                        defaultAccount = account.accountNo
                    }

                    accountAccess.add(account.accountNo)
                }

                val prefValues: MutableMap<String?, Any?> = HashMap<String?, Any?>()
                prefValues.put("default_account_no", defaultAccount!!)
                prefValues.put("is_call_recording_enabled", isCallRecordingEnabled)
                // The admin flag needs an exact, case-sensitive "Admin" match.
                prefValues.put("is_branding_admin", mAccessLevel == "Admin")
                // Stored as a JSON array string, e.g. ["5551234567","5559876543"], which
                // fetchInteractions reads back through AccountListTypeReference.
                prefValues.put("account_access", mapper.writeValueAsString(accountAccess))

                prefsStore.saveValues(prefValues)

                // The cache is set before both database writes, so fetchInteractions on this
                // instance can use it without a database read.
                this.accountList=accountList
                val store = InteractionSyncStore(context)

                store.saveAccounts(accountList)
                assetAccountRepository.insert(accountList)

                return true
            }
        } catch (e: IOException) {
            SentryLogger.captureException(e)
            e.printStackTrace()
        } catch (e: JSONException) {
            SentryLogger.captureException(e)
            e.printStackTrace()
        }
        return false
    }

    /**
     * Fetch interactions for a given label.
     *
     * Implementation details:
     * - Builds a [FullHistoryParamJDO] with a page size of 20, the lower-cased label and call conclusions.
     * - If the user role is member and only a single account access entry exists, restricts fetch to that account.
     * - Persists interactions, their infos and notes, saves the latest interaction time per account
     *   and syncs the referenced contacts.
     *
     * IO and JSON errors are reported and result in false.
     *
     * @param pStreamId the label to fetch interactions for.
     * @return true when interactions were received and stored; false otherwise.
     */
    fun fetchInteractions(pStreamId: String?): Boolean {
        val pullHistoryParam = FullHistoryParamJDO()

        pullHistoryParam.setUniquePin(prefsStore.prefs.getString("asset_account_id", null))
        pullHistoryParam.setSize(20)
        // The label is lower-cased with the root locale. A null pStreamId throws here, outside the
        // try blocks.
        pullHistoryParam.setLabel(pStreamId!!.lowercase(Locale.ROOT))
        pullHistoryParam.setCallConclusion(true)

        var accountAccess: List<String>? = null
        try {
            val objectMapper = ObjectMapper()
            // A missing preference parses as an empty list. Malformed JSON is reported and leaves
            // the list null, so no account restriction is applied.
            accountAccess =
                objectMapper.readValue(
                    prefs?.getString("account_access", "[]"),
                    AccountListTypeReference()
                )
        } catch (e: IOException) {
            SentryLogger.captureException(e)
            e.printStackTrace()
        }

        val mUserRole = prefs?.getString("user_role", "")

        // The role check ignores case, and the restriction applies only when exactly one
        // account-access entry exists.
        if (mUserRole!!.equals("member", true) && accountAccess != null && accountAccess.size == 1) {
            var number = accountAccess.get(0)
            // Only a single "+"-prefixed entry longer than 10 characters is cut to its last 10
            // characters, e.g. "+15551234567" (12 chars) becomes "5551234567". "All Accounts",
            // shorter numbers and numbers without "+" are sent unchanged.
            if (!number.trim().equals("All Accounts", true) &&
                number.length > 10 &&
                number.startsWith("+", false)
            ) number = number.substring(number.length - 10, number.length)

            pullHistoryParam.setAccountNumber(number)
        }

        try {
            val requests = AnywhereWorksRequests()
            val pullHistoryHttp = requests.getInteractions(accessToken, pullHistoryParam)

            // A 200 response with no body is treated as a failure.
            if (HttpURLConnection.HTTP_OK == pullHistoryHttp.responseStatusCode && pullHistoryHttp.responseData != null) {
                val jsonObject = pullHistoryHttp.responseData
                val interactionsCollection = responseParser.parseInteractions(jsonObject)

                val interactionDao = InteractionDao(context)
                interactionDao.insertInteractions(interactionsCollection.getInteractionList())

                val interactionInfoDao = InteractionInfoDao(context)
                interactionInfoDao.insertInteractionInfos(interactionsCollection.getInteractionInfoList())

                val interactionNoteDao = InteractionNoteDao(context)
                interactionNoteDao.insertInteractionNotes(interactionsCollection.getInteractionNoteList())

                val store = InteractionSyncStore(context)
                // Times are read back after the inserts above, so they include the rows just
                // stored. "All Accounts" gets its own entry besides each account.
                var interaction: Interaction? =
                    InteractionDao(context).getInteraction("All Accounts", pStreamId, null)

                if (interaction != null) store.saveInteractionTime("All Accounts", pStreamId, interaction.time)

                // When fetchAssetAccounts has not run successfully on this instance, the accounts
                // come from the Room table instead.
                if (accountList == null) {
                    accountList =
                        AWRoomDatabase.getInstance(context).getAssetAccountDao().getAccountList()
                }

                var i: Int = 0
                val size: Int = accountList!!.size
                while (i < size) {
                    val asset: AssetAccount = accountList!!.get(i)

                    interaction =
                        InteractionDao(context).getInteraction(asset.accountNo, pStreamId, null)
                    if (interaction != null) {
                        store.saveInteractionTime(asset.accountNo, pStreamId, interaction.time)
                    }
                    i++
                }

                // The contact sync runs only when the parsed interactions reference at least one
                // contact.
                if (interactionsCollection.getContactIds().size > 0) {
                    val contactSyncStore = ContactSyncStore(context)
                    contactSyncStore.syncContacts(interactionsCollection.getContactIds())
                }

                return true
            }
        } catch (e: IOException) {
            SentryLogger.captureException(e)
            e.printStackTrace()
        } catch (e: JSONException) {
            SentryLogger.captureException(e)
            e.printStackTrace()
        }
        return false
    }

    /**
     * A TypeReference subclass keeps the generic List<String> type at runtime for Jackson, which a
     * plain class literal would lose to erasure.
     */
    internal class AccountListTypeReference : TypeReference<List<String>>()

    /**
     * Fetch streams and roles and persist them locally.
     *
     * Supports pagination via a cursor. When there is no more data, the cursor is cleared.
     *
     * @param pAccountID the account identifier to scope the request.
     * @param pCursor    the pagination cursor to continue from; empty string for first page.
     * @param pLeafName  flag passed through to the stream request.
     * @return true if the last processed page was stored; false on a failed request or an error.
     */

    fun fetchStreams(pAccountID: String, pCursor: String, pLeafName: Boolean): Boolean {
        var shouldContinue = false
        var isSuccess = false
        var cursor = pCursor

        /**
         * The stored cursor is cleared before the first request, so a failed first page never
         * leaves an old cursor behind.
         */
        this.cursor=""
        prefsStore.clearCursor()

        do {
            try {
                val httpHelper = AwApiClient.getPublicStreams(accessToken,pAccountID, cursor, pLeafName)

                if (HttpURLConnection.HTTP_OK == httpHelper.responseStatusCode) {
                    val response = JSONObject(httpHelper.responseData)
                    if (response.getBoolean("ok")) {
                        Log.i(tag,"Stream Response - "+response.getString("data"))

                        val data = JSONObject(response.getString("data"))

                        // A cursor counts only when the key exists and its text is neither "null"
                        // (any case) nor empty. Any other value ends paging and clears the stored
                        // cursor.
                        if (data.has("cursor") && data.getString("cursor") != null && !data.getString("cursor").equals("null", true) && data.getString("cursor") != "") {
                            cursor=data.getString("cursor")
                            this.cursor=data.getString("cursor")
                            // The next page's cursor is stored before this page's rows are
                            // written, so an interrupted run leaves the cursor of the page still
                            // to come.
                            prefsStore.putString(this.cursor,"cursor")
                            shouldContinue = true
                        } else {
                            this.cursor=""
                            prefsStore.clearCursor()
                            shouldContinue = false
                        }

                        val responseParser = MessageParser().parseStreams(data)
                        RoleTable(context).insertRoles(responseParser.roleJDOList)
                        for (streamJDO in responseParser.streamJDOList) {
                            val id = streamJDO.id
                            // Any stream whose id starts with "_all" is renamed to "Everyone"
                            // before it is stored.
                            if (id.startsWith("_all", false)) streamJDO.name =
                                "Everyone"
                        }
                        StreamDatabase(context).insertStreams(responseParser.streamJDOList)
                        // The result reflects only the last page processed. Rows from earlier
                        // successful pages stay in the database even when a later page fails.
                        isSuccess = true
                    } else {
                        shouldContinue = false
                        isSuccess = false
                    }
                } else {
                    shouldContinue = false
                    isSuccess = false
                }
            } catch (e: Exception) {
                SentryLogger.captureException(e)
                e.printStackTrace()
                shouldContinue = false
                isSuccess = false
            }

        } while (shouldContinue)

        return isSuccess
    }

    /**
     * Fetch contacts for a given account id and persist them locally.
     *
     * Depending on [pType], requests either guest contacts or the account's users.
     * Supports paging when the API returns a non-empty cursor.
     *
     * @param pAccountID the account id used to scope the user contact fetch.
     * @param pCursor    the pagination cursor to continue from; empty string for first page.
     * @param pType      type of contacts to fetch; GUEST uses the guest request.
     * @return true if the last processed request succeeded; false otherwise.
     */
    fun fetchContacts(pAccountID: String, pCursor: String, pType: EntityJDO.ContactType): Boolean {
        this.cursor=""
        prefsStore.clearCursor()
        var cursor = pCursor
        var shouldContinue = false
        var result = false
        // Read once and passed to the parser for every page, so all pages are tagged with the same
        // account.
        val accountNo = prefsStore.prefs.getString("account_id", "")

        do {
            try {
                val httpHelper: HttpHelper
                if (pType == EntityJDO.ContactType.GUEST) {
                    httpHelper = AwApiClient.getEventsPage(accessToken, cursor)
                } else {
                    httpHelper = AwApiClient.getUsers(accessToken, pAccountID, cursor)
                }

                if (HttpURLConnection.HTTP_OK == httpHelper.responseStatusCode) {
                    val response = JSONObject(httpHelper.responseData)
                    if (response.getBoolean("ok")) {
                        Log.i(tag,"User Response - "+response.getString("data"))
                        val data = JSONObject(response.getString("data"))
                        var isCursorUpdated = false
                        if (data.has("cursor") && data.getString("cursor") != null) {
                            // Unlike the stream fetch, the cursor is trimmed first, so a
                            // whitespace-only cursor ends paging just like an empty one or "null".
                            if (!data.getString("cursor").trim { it <= ' ' }.equals("null", true) &&
                                data.getString("cursor").trim { it <= ' ' } != ""
                            ) {
                                isCursorUpdated = true
                                cursor = data.getString("cursor").trim { it <= ' ' }
                                shouldContinue = true
                                prefsStore.putString(cursor,"cursor")
                            }
                        }

                        if (!isCursorUpdated) {
                            shouldContinue = false
                            this.cursor=""
                            prefsStore.clearCursor()
                        }
                        val users: List<Contact> = contactParser.parseContacts(data, pType, accountNo)

                        ContactTable(context).insertContacts(users)
                        result = true
                    } else if (pType == EntityJDO.ContactType.GUEST) {
                        shouldContinue = false
                        result = true
                    } else {
                        shouldContinue = false
                        result = false
                    }
                } else {
                    // The session-expired broadcast is sent only on HTTP 401 when the body is
                    // exactly "session_expired". Other failures just end the loop with false.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == httpHelper.responseStatusCode && "session_expired" == httpHelper.responseData) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("session_expired"))
                    }
                    shouldContinue = false
                    result = false
                }
            } catch (e: Exception) {
                SentryLogger.captureException(e)
                e.printStackTrace()
                shouldContinue = false
                result = false
            }
        } while (shouldContinue)

        return result
    }


    /**
     * Fetch bot contacts and persist them locally.
     *
     * @param pAccountId the account id to scope the bots request.
     * @return true on success; false otherwise.
     */
    fun fetchBotContacts(pAccountId: String): Boolean {
        try {
            // Bots come in one request, with no cursor, and are stored as BOT contacts with no
            // account number.
            val httpHelper = AwApiClient.getBots(accessToken,pAccountId)

            if (HttpURLConnection.HTTP_OK == httpHelper.responseStatusCode) {
                val response = JSONObject(httpHelper.responseData)

                if (response.getBoolean("ok")) {
                    Log.i(tag,"User Response - "+response.getString("data"))

                    val data = JSONObject(response.getString("data"))

                   val users=contactParser.parseContacts(data, EntityJDO.ContactType.BOT,null)
                    ContactTable(context).insertContacts(users)
                    return true
                }
            }
        } catch (e: Exception) {
            SentryLogger.captureException(e)
            e.printStackTrace()
        }
        return false
    }

    /**
     * Enqueue a one-time [FetchAllCustomerContactWorker] to synchronize all customer contacts in the background.
     *
     * The request requires network connectivity and carries inputs for user account id and access token.
     */
    fun enqueueContactSync() {
// Create a Data object with the input data

        val inputData = Data.Builder()
            .putString("user_account_id", prefs!!.getString("account_id", ""))
            .putString("access_token", prefs!!.getString("fullAuth_accessToken", ""))
            .build()

// Create the Constraints object
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

// Build the one-time work request
        val workRequest: OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(FetchAllCustomerContactWorker::class.java)
                .setConstraints(constraints)
                .setInputData(inputData)
                .build()

// Enqueue the work request
        WorkManager.getInstance(context).enqueue(workRequest)
    }
}
