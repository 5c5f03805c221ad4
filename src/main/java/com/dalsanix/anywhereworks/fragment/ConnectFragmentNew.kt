/*
 * Builds the chat tab's single list from two sources: recent conversations decoded from JSON maps
 * in the preferences, and the user's streams plus active staff from the local databases.
 * loadEntities does all the reading on the IO dispatcher. showEntities then puts the recents
 * first, followed by every other entity whose id is not among them, and binds their names to a
 * plain ArrayAdapter. mShown keeps that same order, so a tapped position maps back to its entity.
 * A local receiver, registered in onCreateView and unregistered in onDestroyView, triggers
 * reloads.
 */
package com.dalsanix.anywhereworks.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.helpers.PreferenceHelper
import app.reminder.sheet.ClickDispatcher
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.activity.SearchActivity
import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.database.StreamDatabase
import com.fasterxml.jackson.databind.ObjectMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import support.AppInstanceHolder

/**
 * The chat tab of NavigationActivity: recent conversations first (prefs `recent_users` and
 * `recent_streams`, the last chatted first), then the user's groups and teammates. The recents are
 * kept as `all_recent_list` and, when there are any, sent with `recent_list_updated`
 * (`recent_chat_list`) for the calls tab; `recent_list_updated` without the list and
 * `recents_chat_update` reload them. A row opens its chat; the search bar opens SearchActivity.
 * Coming back to the tab reconnects the support chat's realtime link.
 */
class ConnectFragmentNew : Fragment() {
    /** The support chat whose realtime connection this tab keeps up. */
    lateinit var connectHelper: AppInstanceHolder.SupportChatManager
    /**
     * mRecents and mOthers hold the two loaded sources; mShown is their merged, de-duplicated
     * order as displayed.
     */
    private val mRecents = ArrayList<EntityJDO>()
    private val mOthers = ArrayList<EntityJDO>()
    private val mShown = ArrayList<EntityJDO>()
    private var mListView: ListView? = null
    private var mEmptyTV: TextView? = null

    /** Hands the fragment to work run later (see ConnectFragmentRunnable). */
    class ConnectFragmentNewCallback(@JvmField val outer: ConnectFragmentNew)

    /**
     * This fragment's own broadcast carries recent_chat_list. Reloading on it would send it again
     * and loop without end, so only broadcasts without the list cause a reload.
     */
    private val mRecentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // the list itself is what this tab sends after a reload
            if (!intent.hasExtra("recent_chat_list")) loadEntities()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The helper is set here, before onResume posts the work that uses it.
        connectHelper = AppInstanceHolder.SupportChatManager.getInstance(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_chat_tab, container, false)
        view.findViewById<View>(R.id.chat_tab_search)!!.setOnClickListener(ClickDispatcher(this, 2))
        mEmptyTV = view.findViewById(R.id.chat_tab_empty)
        val list = view.findViewById<ListView>(R.id.chat_tab_list)!!
        list.setOnItemClickListener { _, _, position, _ ->
            if (position < mShown.size) {
                startActivity(Intent(requireContext(), ChatActivity::class.java).putExtra("entity", mShown[position]))
            }
        }
        mListView = list
        val filter = IntentFilter("recent_list_updated")
        filter.addAction("recents_chat_update")
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mRecentReceiver, filter)
        loadEntities()
        return view
    }

    override fun onResume() {
        super.onResume()
        // The runnable goes through the view's queue and runs later on the main thread; when there
        // is no view, nothing is posted.
        view?.post(ConnectFragmentRunnable(ConnectFragmentNewCallback(this)))
    }

    override fun onDestroyView() {
        // This pairs with the registration in onCreateView. loadEntities uses viewLifecycleOwner,
        // which throws once there is no view.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mRecentReceiver)
        mListView = null
        mEmptyTV = null
        super.onDestroyView()
    }

    private fun loadEntities() {
        // The application context is taken before launching, so the IO block never calls
        // requireContext, which throws after the fragment detaches.
        val context = requireContext().applicationContext
        val prefs = PreferenceHelper(context).getPreferences()
        val ownId = prefs.getString("id", "") ?: ""
        viewLifecycleOwner.lifecycleScope.launch {
            val recents = ArrayList<EntityJDO>()
            val entities = withContext(Dispatchers.IO) {
                recents.addAll(readRecents(prefs.getString("recent_users", null)))
                recents.addAll(readRecents(prefs.getString("recent_streams", null)))
                // Newest first; an entry without a time counts as 0 and sorts last. Example: times
                // 300, none and 500 order as 500, 300, none.
                recents.sortByDescending { it.rtmRecentJDO?.recentChattedTime ?: 0L }
                // The sorted recents are saved before the merge, so all_recent_list holds recents
                // only.
                prefs.edit().putString("all_recent_list", ObjectMapper().writeValueAsString(recents)).apply()
                val all = ArrayList<EntityJDO>()
                // Guest streams are included here, unlike the default stream list.
                all.addAll(StreamDatabase(context).loadStreams(ownId, true))
                @Suppress("UNCHECKED_CAST")
                all.addAll(ContactTable(context).getActiveStaff() as List<EntityJDO>)
                all
            }
            mRecents.clear()
            mRecents.addAll(recents)
            mOthers.clear()
            mOthers.addAll(entities)
            showEntities()
            // The broadcast is sent only when there is something to share, through the application
            // context captured above.
            if (recents.isNotEmpty()) LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent("recent_list_updated").putExtra("recent_chat_list", recents))
        }
    }

    /** The conversations of a recents map kept in the preferences (none when unset or unreadable). */
    private fun readRecents(json: String?): Collection<EntityJDO> {
        if (json.isNullOrEmpty()) return emptyList()
        return try {
            // Only the map's values are kept; its keys are dropped.
            ObjectMapper().readValue(json, EntityMapTypeReference()).values
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    private fun showEntities() {
        // A load that finishes after the view is gone changes nothing on screen.
        val list = mListView ?: return
        mShown.clear()
        mShown.addAll(mRecents)
        // An entity that is both recent and a stream or teammate is shown once, in its recent
        // position. Each check scans all the recents.
        mOthers.filterTo(mShown) { other -> mRecents.none { it.id == other.id } }
        // The adapter is rebuilt on every load and displays names only; taps resolve through
        // mShown.
        list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, mShown.map { nameOf(it) })
        // The empty label shows only when both sources gave nothing.
        mEmptyTV?.visibility = if (mShown.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun nameOf(entity: EntityJDO): String {
        val full = listOfNotNull(entity.firstName, entity.lastName).joinToString(" ").trim()
        return if (full.isNotEmpty()) full else entity.name ?: ""
    }

    companion object {
        @JvmStatic
        fun openSearchScreen(fragment: ConnectFragmentNew) {
            fragment.startActivity(Intent(fragment.requireContext(), SearchActivity::class.java))
        }
    }
}
