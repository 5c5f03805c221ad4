/*
 * Shows the staff contacts stored on the device and narrows them by name as a query arrives.
 * onCreateView reads ContactTable.getActiveStaff on the IO dispatcher into mAllContacts, then
 * filterContacts copies the matches into mShown, the same list the UserListAdapter holds, so
 * clicks index straight into it through the companion. A query with no local match reveals a
 * prompt; tapping it clears contactList and launches the server search, and showContacts(true)
 * later puts contactList in a bottom sheet. searchQuery keeps the last trimmed query, so a reload
 * applies it again.
 */
package com.dalsanix.anywhereworks.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ContactsAdapter
import app.adapter.UserListAdapter
import app.helpers.PreferenceHelper
import app.ui.ContactClickListener
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.activity.AddNewContactActivity
import com.dalsanix.anywhereworks.activity.ViewClickDispatcher
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.database.ContactTable
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The directory's "All" tab: every teammate stored on the device, filtered as the user types
 * ([filterContacts]). When nothing matches, the query can be run against the server's customer
 * search ([SearchContactFromServerCoroutine]), whose results open in a sheet.
 */
class AllContactFragment() : Fragment() {
    // Given by the caller, or the host's from onAttach when the system recreates the fragment.
    lateinit var mContext: Context

    /**
     * The system recreates a fragment through the no-argument constructor, so mContext is assigned
     * again in onAttach.
     */
    constructor(context: Context) : this() {
        mContext = context
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }
    lateinit var prefs: SharedPreferences
    /**
     * Holds the trimmed query, which filterContacts reapplies after the staff load finishes.
     */
    var searchQuery: String = ""
    /** Server search results. */
    val contactList = ArrayList<EntityJDO>()
    lateinit var mProgressDialog: Dialog
    lateinit var mAdvanceSearchTV: TextView
    private val mAllContacts = ArrayList<EntityJDO>()
    /**
     * The adapter keeps this exact instance, so it is only ever cleared and refilled, never
     * replaced.
     */
    private val mShown = ArrayList<EntityJDO>()
    private var mListView: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = PreferenceHelper(mContext).getPreferences()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_contacts_all, container, false)
        view.findViewById<View>(R.id.all_contacts_add)!!.setOnClickListener(ViewClickDispatcher(this, 20))
        mAdvanceSearchTV = view.findViewById<TextView>(R.id.all_contacts_advance_search)!!
        mAdvanceSearchTV.setOnClickListener {
            // Results of an earlier server search are dropped before the new one starts.
            contactList.clear()
            // The view's lifecycle scope cancels the search once the view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch { SearchContactFromServerCoroutine(this@AllContactFragment).run() }
        }
        val list = view.findViewById<RecyclerView>(R.id.all_contacts_list)!!
        list.layoutManager = LinearLayoutManager(mContext)
        list.adapter = UserListAdapter(mContext, mShown, ContactClickListener(this))
        mListView = list
        // Staff are read off the main thread, but the lists and the adapter notify are updated
        // back on the main thread once withContext returns.
        viewLifecycleOwner.lifecycleScope.launch {
            val staff = withContext(Dispatchers.IO) {
                @Suppress("UNCHECKED_CAST")
                ContactTable(mContext).getActiveStaff() as List<EntityJDO>
            }
            mAllContacts.clear()
            mAllContacts.addAll(staff)
            // This reapplies a query typed while the load was still running.
            filterContacts(searchQuery)
        }
        return view
    }

    override fun onDestroyView() {
        // filterContacts may still be called after this; the safe call on mListView then skips the
        // notify.
        mListView = null
        super.onDestroyView()
    }

    private fun nameOf(entity: EntityJDO): String {
        // Example: firstName "Ana" and lastName null give "Ana". If both are null or blank, the
        // result falls back to name, and then to "".
        val full = listOfNotNull(entity.firstName, entity.lastName).joinToString(" ").trim()
        return if (full.isNotEmpty()) full else entity.name ?: ""
    }

    /** Shows the teammates whose name contains [query]; none offers the server search. */
    fun filterContacts(query: String) {
        searchQuery = query.trim()
        mShown.clear()
        // An empty query keeps everyone. Matching ignores case, so "an" matches "Dana Li".
        mAllContacts.filterTo(mShown) { searchQuery.isEmpty() || nameOf(it).contains(searchQuery, true) }
        mListView?.adapter?.notifyDataSetChanged()
        // filterContacts can run before onCreateView. Reading the uninitialised lateinit would
        // throw, so the prompt is left alone until the view exists.
        if (!this::mAdvanceSearchTV.isInitialized) return
        if (searchQuery.isNotEmpty() && mShown.isEmpty()) {
            mAdvanceSearchTV.text = "Search contacts for \"$searchQuery\""
            mAdvanceSearchTV.visibility = View.VISIBLE
        } else {
            mAdvanceSearchTV.visibility = View.GONE
        }
    }

    /** With [searchResults], the server results open in a sheet; otherwise the list refreshes. */
    fun showContacts(searchResults: Boolean) {
        if (!searchResults) {
            filterContacts(searchQuery)
            return
        }
        val dialog = BottomSheetDialog(mContext)
        val sheet = LayoutInflater.from(mContext).inflate(R.layout.sheet_contact_results, null)
        sheet.findViewById<TextView>(R.id.contact_results_title)!!.text =
            if (contactList.isEmpty()) "No contacts found" else "${contactList.size} contacts found"
        // The sheet gets its own copy, so a later clear of contactList leaves the open sheet
        // intact. The click listener receives that same copy, so positions line up.
        val results = ArrayList(contactList)
        val adapter = ContactsAdapter(mContext, results)
        adapter.setClickListener(ContactItemClickListener(dialog, this, results))
        val list = sheet.findViewById<RecyclerView>(R.id.contact_results_list)!!
        list.layoutManager = LinearLayoutManager(mContext)
        list.adapter = adapter
        dialog.setContentView(sheet)
        dialog.show()
    }

    companion object {
        /** A teammate row opens their profile. */
        @JvmStatic
        fun onContactItemClicked(fragment: AllContactFragment, position: Int) {
            // A position left over from before a refilter is ignored instead of throwing.
            if (position < 0 || position >= fragment.mShown.size) return
            val bundle = Bundle()
            bundle.putParcelable("entity_jdo", fragment.mShown[position])
            bundle.putString("source_activity", "DirectoryActivity")
            fragment.startActivity(Intent(fragment.mContext, ViewProfileActivity::class.java).putExtra("bundle_detail", bundle))
        }

        @JvmStatic
        fun onAddContactClick(fragment: AllContactFragment) {
            fragment.startActivity(Intent(fragment.mContext, AddNewContactActivity::class.java))
        }
    }
}
