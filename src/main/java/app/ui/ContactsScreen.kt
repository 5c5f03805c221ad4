/*
 * Loads one page of notifications, up to the current time, when the view is made, and shows them
 * in a recycler whose adapter holds the `notifications` instance. fetchNotificationData does the
 * request and parsing, appends only ids not already held, and reports the outcome in a map under
 * "result". Tapping a row marks the notification read on the IO dispatcher and fetches its post.
 * It then passes the post JSON and the position to fetchFeed, with a "Loading.." dialog shown
 * until the network work ends.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.NotificationAdapter
import app.api.AwApiClient
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import app.reminder.sheet.ClickDispatcher
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.FeedJDO
import com.dalsanix.anywhereworks.`object`.NotificationJDO
import com.fasterxml.jackson.databind.ObjectMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The full notifications list StatusFragment opens over its feed ("View all", action
 * `ALL_NOTIFICATION`): the latest 50. A notification is marked read and its post opens in
 * CommentsActivity ([fetchFeed]). The close button removes it.
 */
class ContactsScreen(val hostContext: Context, private val action: String) : Fragment() {
    /** The post of the notification last opened. */
    var feed: FeedJDO? = null
    /**
     * Shared with the adapter and only ever appended to, so positions of earlier items stay fixed.
     */
    val notifications = ArrayList<NotificationJDO>()
    lateinit var progressDialog: Dialog
    /**
     * Set in onCreateView; setEmptyState and refreshNotifications must not run before it.
     */
    lateinit var recyclerView: RecyclerView
    private var mEmptyTV: TextView? = null
    /**
     * Index where the last appended page starts. It stays 0 until a page lands on a non-empty
     * list.
     */
    private var mFirstNewPosition = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_notifications_all, container, false)
        view.findViewById<View>(R.id.all_notifications_close)!!.setOnClickListener(ClickDispatcher(this, 1))
        mEmptyTV = view.findViewById(R.id.all_notifications_empty)
        recyclerView = view.findViewById<RecyclerView>(R.id.all_notifications_list)!!
        recyclerView.layoutManager = LinearLayoutManager(hostContext)
        recyclerView.adapter = NotificationAdapter(hostContext, notifications, ContactListClickListener(this))
        loadMore()
        return view
    }

    /**
     * A missing token is sent as an empty string.
     */
    private fun token(): String = PreferenceHelper(hostContext).getPreferences().getString("fullAuth_accessToken", "") ?: ""

    /** Loads the notifications up to now ([action] names this list). */
    private fun loadMore() {
        // The cutoff is the current time in epoch milliseconds, as a decimal string.
        val maxDate = System.currentTimeMillis().toString()
        // Runs in the view's lifecycle scope, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            fetchNotification(this@ContactsScreen, maxDate)
        }
    }

    /**
     * Fetches the notifications up to [maxDate] and appends the new ones. "result" is true when notifications
     * came, "empty" when there were none, false on failure. Runs off the main thread.
     */
    fun fetchNotificationData(maxDate: String): Map<String, Any?> {
        val result = HashMap<String, Any?>()
        try {
            val response = AwApiClient.getMessagesBefore(token(), maxDate)
            // A null response or any status other than 200 counts as failure.
            if (response == null || response.responseStatusCode != 200) {
                result["result"] = false
                return result
            }
            // The body must hold data.notifications; a missing key throws and is caught below as
            // failure.
            val data = JSONObject(response.responseData).getJSONObject("data")
            val page: ArrayList<NotificationJDO> = ObjectMapper().readValue(
                data.get("notifications").toString(), NotificationListTypeReference2()
            ) ?: ArrayList()
            // Drops items whose id is already held, so repeated pages add nothing twice.
            val fresh = page.filter { item -> notifications.none { it.id == item.id } }
            if (fresh.isEmpty()) {
                // With no new items, an empty list gives "empty"; a list of 10 receiving the same
                // 10 again gives true. "result" holds either a Boolean or a String.
                result["result"] = if (notifications.isEmpty()) "empty" else true
                return result
            }
            // For example, 10 held and 5 fresh: the page starts at index 10 and the list grows to
            // 15.
            mFirstNewPosition = notifications.size
            notifications.addAll(fresh)
            result["result"] = true
        } catch (e: Exception) {
            SentryLogger.captureException(e)
            result["result"] = false
        }
        return result
    }

    fun setEmptyState(empty: Boolean) {
        mEmptyTV?.visibility = if (empty) View.VISIBLE else View.GONE
        recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
    }

    fun refreshNotifications() {
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /** Where the list stands after a page came: the first new notification. */
    fun scrollPosition(): Int = if (mFirstNewPosition > 0) mFirstNewPosition else 0

    companion object {
        /** A notification: marked read, then its post is fetched and opened. */
        @JvmStatic
        fun onContactItemClicked(screen: ContactsScreen, position: Int) {
            // A position outside the list is ignored.
            if (position < 0 || position >= screen.notifications.size) return
            val notification = screen.notifications[position]
            // The token is read before the coroutine switches to the IO dispatcher.
            val token = screen.token()
            val progress = DialogHelper.showMessageDialog(screen.hostContext, "Loading..")
            screen.viewLifecycleOwner.lifecycleScope.launch {
                val response = withContext(Dispatchers.IO) {
                    try {
                        // The read mark's response is not checked; only an exception from it stops
                        // the post fetch.
                        AwApiClient.markRead(token, notification.id)
                        // The post id is the part of typeId before the first "/": "a/b" gives "a",
                        // "a" gives "a", and null gives "".
                        val feedId = (notification.typeId ?: "").substringBefore("/")
                        val feedResponse = AwApiClient.getFeedItem(token, feedId)
                        if (feedResponse != null && feedResponse.responseStatusCode == 200) JSONObject(feedResponse.responseData) else null
                    } catch (e: Exception) {
                        SentryLogger.captureException(e)
                        null
                    }
                }
                // The dialog closes whether the fetch worked or not, before any toast or
                // navigation.
                progress.dismiss()
                if (response == null) {
                    DialogHelper.showToast(screen.hostContext, "Something went wrong")
                    return@launch
                }
                // The tapped position is passed along with the post JSON.
                fetchFeed(screen, response, position)
            }
        }
    }
}
