/*
 * Runs a text search over messages on the server and lists the matches, optionally narrowed to one
 * business line. runSearch builds a JSON payload on the main thread, posts it on an IO coroutine,
 * then returns to the main thread so showResults can rebuild the rows from mResults. Each row is
 * tagged with its index into mResults, and onResultViewClick reads that index back to open the
 * message. The account filter dialog writes only mPendingAccount. When the dialog is dismissed, a
 * pending value that differs from mSelectedAccount is committed and the search runs again, while
 * cancelling first resets the pending value so nothing changes.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.config2.Endpoints
import app.helpers.CommonHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import app.parsers.AccountResponseParser
import app.ui.listeners.InboundSearchActionListener
import app.ui.listeners.InboundSearchCancelListener
import app.ui.listeners.InboundSearchClickListener
import app.ui.listeners.InboundSearchClickListener2
import app.ui.listeners.InboundSearchDismissListener
import app.ui.listeners.InboundSearchEditorListener
import app.ui.listeners.InboundSearchViewListener
import app.ui.listeners.NavigationClickDispatcher
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.http.HttpConnectionUtil
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Searches the answering-service messages on the server, optionally within one business line
 * (extra `bundle_detail` {asset_account_list}). A result opens MessageDetailActivityNew.
 */
class InboundSearchActivity : AppCompatActivity() {
    /**
     * Comes from the launching intent and is empty when the extra is missing. The filter label is
     * shown only when there are two or more accounts.
     */
    private var mAccounts: ArrayList<AssetAccount> = ArrayList()
    /** Index into [mAccounts], or -1 for all accounts. */
    private var mSelectedAccount = -1
    /**
     * Holds the dialog's choice until it closes, using the same convention as mSelectedAccount,
     * where -1 means all accounts.
     */
    private var mPendingAccount = -1
    /**
     * Rows are added in this list's order, so a row's tag is its position here.
     */
    private val mResults = ArrayList<Interaction>()
    private lateinit var mSearchET: EditText
    private lateinit var mAccountTV: TextView
    private lateinit var mEmptyTV: TextView
    private lateinit var mResultsLayout: LinearLayout
    /**
     * This field and mAccountLV are set only while the filter dialog is open, and
     * onSearchDialogDismiss clears them again.
     */
    private var mAccountDialog: Dialog? = null
    private var mAccountLV: ListView? = null
    /**
     * Holds the latest search, so onDestroy can cancel it.
     */
    private var mSearchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_inbound)
        mAccounts = intent.getBundleExtra("bundle_detail")?.getParcelableArrayList("asset_account_list") ?: ArrayList()
        findViewById<View>(R.id.inbound_search_back)!!.setOnClickListener(NavigationClickDispatcher(this, 12))
        mSearchET = findViewById<EditText>(R.id.inbound_search_input)!!
        mSearchET.setOnEditorActionListener(InboundSearchEditorListener(this))
        findViewById<View>(R.id.inbound_search_bar)!!.setOnClickListener(InboundSearchViewListener(this, 0))
        findViewById<View>(R.id.inbound_search_go)!!.setOnClickListener(InboundSearchActionListener(this, 0))
        findViewById<View>(R.id.inbound_search_clear)!!.setOnClickListener(InboundSearchActionListener(this, 1))
        mAccountTV = findViewById<TextView>(R.id.inbound_search_account)!!
        mAccountTV.setOnClickListener(InboundSearchClickListener2(this, 0))
        // With zero or one account the filter is hidden and searches never carry an accountNumber.
        mAccountTV.visibility = if (mAccounts.size > 1) View.VISIBLE else View.GONE
        mEmptyTV = findViewById<TextView>(R.id.inbound_search_empty)!!
        mResultsLayout = findViewById<LinearLayout>(R.id.inbound_search_results)!!
    }

    override fun onDestroy() {
        // Cancelling the job makes its withContext(Main) step throw instead of running, so
        // showResults never touches the views of a destroyed activity.
        mSearchJob?.cancel()
        mSearchJob = null
        super.onDestroy()
    }

    private fun runSearch() {
        val query = mSearchET.text.toString().trim()
        // A blank or whitespace-only query does nothing and leaves any earlier results on screen.
        if (query.isEmpty()) return
        CommonHelper.hideKeyboard(this)
        mEmptyTV.text = "Searching..."
        mEmptyTV.visibility = View.VISIBLE
        val prefs = PreferenceHelper(this).getPreferences()
        // For a query "smith" with no account chosen, the payload is {"uniquePin":<stored
        // id>,"searchText":"smith","size":50}.
        val payload = JSONObject()
            .put("uniquePin", prefs.getString("asset_account_id", ""))
            .put("searchText", query)
            .put("size", 50)
        // When mSelectedAccount is -1 the field is left out, which searches all accounts.
        if (mSelectedAccount >= 0) payload.put("accountNumber", mAccounts[mSelectedAccount].accountNo)
        val token = prefs.getString("fullAuth_accessToken", "")
        // The preference values and the payload are read before the launch, so the coroutine uses
        // only captured values.
        mSearchJob = CoroutineScope(Dispatchers.IO).launch {
            val found: ArrayList<Interaction>? = try {
                var helper = HttpHelper()
                helper.setURL(Endpoints.searchMessagesUrl)
                helper.setRequestMethod(HttpMethod.POST)
                helper.setPayload(payload.toString())
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Bearer $token"
                headers["Content-Type"] = "application/json"
                helper.setHeaders(headers)
                helper = HttpConnectionUtil.sendRequest(helper)
                // Only a 200 response with a body gets parsed. Any other status, a null helper, or
                // an exception (caught below) yields null, which showResults reports as a failure,
                // whereas an empty list means the search worked but found nothing.
                if (helper != null && helper.responseStatusCode == 200 && helper.responseData != null)
                    AccountResponseParser.parse(helper.responseData).interactionList
                else null
            } catch (e: Exception) {
                SentryLogger.captureException(e)
                null
            }
            // Views may only be changed on the main thread.
            withContext(Dispatchers.Main) { showResults(found) }
        }
    }

    private fun showResults(found: ArrayList<Interaction>?) {
        mResults.clear()
        mResultsLayout.removeAllViews()
        // On failure the empty label is still visible from runSearch and now shows the error text.
        if (found == null) {
            mEmptyTV.text = "Search failed, please try again"
            return
        }
        mResults.addAll(found)
        mEmptyTV.text = "No messages found"
        // The "No messages found" text is set each time, but it is shown only when the list is
        // empty.
        mEmptyTV.visibility = if (mResults.isEmpty()) View.VISIBLE else View.GONE
        val inflater = LayoutInflater.from(this)
        for ((index, interaction) in mResults.withIndex()) {
            val row = inflater.inflate(android.R.layout.simple_list_item_2, mResultsLayout, false)
            // Falls back from the customer name to the phone number, then to an empty string.
            row.findViewById<TextView>(android.R.id.text1)!!.text = interaction.customerName ?: interaction.customerPhoneNumber ?: ""
            row.findViewById<TextView>(android.R.id.text2)!!.text = interaction.title ?: ""
            // onResultViewClick turns this index back into an interaction.
            row.tag = index
            row.setOnClickListener(InboundSearchViewListener(this, 1))
            mResultsLayout.addView(row)
        }
    }

    /**
     * Shows the chosen account's title, or its account number when the title is null.
     */
    private fun accountLabel(): String = if (mSelectedAccount < 0) "All Accounts" else mAccounts[mSelectedAccount].title ?: mAccounts[mSelectedAccount].accountNo

    private fun showAccountDialog() {
        val dialog = Dialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_search_account, null)
        val list = view.findViewById<ListView>(R.id.search_account_list)!!
        val names = ArrayList<String>()
        names.add("All Accounts")
        // Row 0 is "All Accounts", so account i sits at row i + 1.
        mAccounts.forEach { names.add(it.title ?: it.accountNo ?: "") }
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, names)
        // Checks the current choice: -1 checks row 0, and account 2 checks row 3.
        list.setItemChecked(mSelectedAccount + 1, true)
        view.findViewById<View>(R.id.search_account_apply)!!.setOnClickListener(InboundSearchClickListener(this, 0))
        view.findViewById<View>(R.id.search_account_reset)!!.setOnClickListener(InboundSearchClickListener(this, 1))
        dialog.setContentView(view)
        dialog.setOnDismissListener(InboundSearchDismissListener(this))
        dialog.setOnCancelListener(InboundSearchCancelListener(this))
        // The pending value is reset each time the dialog opens, so only the apply or reset button
        // can change it.
        mPendingAccount = mSelectedAccount
        mAccountLV = list
        mAccountDialog = dialog
        dialog.show()
    }

    companion object {
        /** The search button. */
        @JvmStatic
        fun onSearchActionClick(activity: InboundSearchActivity) = activity.runSearch()

        /** The clear button empties the query and the results. */
        @JvmStatic
        fun onSearchClearClick(activity: InboundSearchActivity) {
            // The selected account is kept, so the next search still uses the same filter.
            activity.mSearchET.text.clear()
            activity.mResults.clear()
            activity.mResultsLayout.removeAllViews()
            activity.mEmptyTV.visibility = View.GONE
        }

        /** A tap on the search bar focuses the query and brings up the keyboard. */
        @JvmStatic
        fun onSearchViewClick(activity: InboundSearchActivity) {
            activity.mSearchET.requestFocus()
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(activity.mSearchET, InputMethodManager.SHOW_IMPLICIT)
        }

        /** A result row (tagged with its index) opens the message. */
        @JvmStatic
        fun onResultViewClick(activity: InboundSearchActivity, view: View) {
            // A row whose tag is not an Int is ignored, and the next line ignores an index past
            // the end of mResults.
            val position = view.tag as? Int ?: return
            if (position >= activity.mResults.size) return
            val bundle = Bundle()
            bundle.putParcelable("message_detail_intent", activity.mResults[position])
            // The whole account list travels with the message to the detail screen.
            bundle.putParcelableArrayList("asset_account_list", activity.mAccounts)
            activity.startActivity(
                Intent(activity, MessageDetailActivityNew::class.java)
                    .putExtra("bundle_detail", bundle)
                    .putExtra("show_single_interaction", true)
                    .putExtra("is_from_search_activity", true)
            )
        }

        /** The keyboard's search key runs the search. */
        @JvmStatic
        fun onSearchEditorAction(activity: InboundSearchActivity, actionId: Int): Boolean {
            // Returning false for other actions leaves them to the default editor handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
            activity.runSearch()
            return true
        }

        /** The account filter. */
        @JvmStatic
        fun onSearchClick(activity: InboundSearchActivity) = activity.showAccountDialog()

        @JvmStatic
        fun onSearchCloseClick(activity: InboundSearchActivity) = activity.finish()

        /** The filter's apply button takes the checked account. */
        @JvmStatic
        fun onPrimaryClicked(activity: InboundSearchActivity) {
            val checked = activity.mAccountLV?.checkedItemPosition ?: ListView.INVALID_POSITION
            // Converts the row back to an account index: row 0 gives -1 (all accounts), row 3
            // gives account 2, and no checked row also gives -1.
            activity.mPendingAccount = if (checked == ListView.INVALID_POSITION) -1 else checked - 1
            // The dismiss listener decides whether the choice changed.
            activity.mAccountDialog?.dismiss()
        }

        /** The filter's reset button goes back to all accounts. */
        @JvmStatic
        fun onSecondaryClicked(activity: InboundSearchActivity) {
            activity.mPendingAccount = -1
            activity.mAccountDialog?.dismiss()
        }

        /** The filter closed: a changed account reruns the search. */
        @JvmStatic
        fun onSearchDialogDismiss(activity: InboundSearchActivity) {
            // Dropping both references keeps later calls from using a dialog that has closed.
            activity.mAccountDialog = null
            activity.mAccountLV = null
            // An unchanged choice does not rerun the search.
            if (activity.mPendingAccount == activity.mSelectedAccount) return
            activity.mSelectedAccount = activity.mPendingAccount
            activity.mAccountTV.text = activity.accountLabel()
            // If the query is blank, runSearch returns early and only the label changes.
            activity.runSearch()
        }

        /** Cancelling the filter keeps the account already chosen. */
        @JvmStatic
        fun onSearchDialogCancel(activity: InboundSearchActivity) {
            // Android runs the cancel listener before the dismiss listener, so
            // onSearchDialogDismiss then finds no change.
            activity.mPendingAccount = activity.mSelectedAccount
        }

        @JvmStatic
        fun onNavigationClick(activity: InboundSearchActivity) {
            // Hides the keyboard so it does not stay up on the screen returned to.
            CommonHelper.hideKeyboard(activity)
            activity.finish()
        }
    }
}
