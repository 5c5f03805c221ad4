/*
 * Lists either team members or customer contacts in one activity with a search bar. onCreate reads
 * the header extra to pick the mode and adds the matching fragment. It also wires a text watcher
 * that sends each trimmed, lower-cased query to whichever fragment was created. In contacts mode
 * the add button starts AddNewContactActivity for a result, and any returned entity is handed to
 * the contacts fragment. The select_contact extra hides the add button and, in contacts mode, is
 * passed on to the fragment as an argument.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import databinding.ActivityManageContactBinding
import app.ui.binding.SearchBarBinding
import databinding.TimeProvider
import app.ui.CustomerContactsFragment
import app.ui.TeamsContactsFragment
import app.ui.listeners.NavigationClickDispatcher
import app.ui.listeners.ProfileClickListener
import java.util.Locale

class ManageContactActivity : FragmentActivity() {

    /**
     * Filtering happens in onTextChanged, so every keystroke refilters the list. The other two
     * callbacks do nothing.
     */
    class SearchTextWatcher internal constructor(
        private val binding: SearchBarBinding,
        private val activity: ManageContactActivity
    ) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) = Unit

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // For input "  Ann " the query becomes "ann". An input of only spaces gives an empty
            // query, which hides the clear button but is still sent to the fragment.
            val query = s.toString().trim().lowercase(Locale.getDefault())

            binding.clearButton.visibility = if (query.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Only the fragment for the active mode is ever created. The other reference stays
            // null, so its safe call does nothing.
            if (activity.isTeamMode) {
                activity.teamFragment?.filterEntities(query)
            } else {
                activity.contactsFragment?.filterContacts(query)
            }
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0

        @JvmStatic
        fun ManageContactActivity.onAddContactClick() {
            // The request code matches the one checked in onActivityResult, which is where the new
            // contact is added to the list.
            startActivityForResult(
                Intent(this, AddNewContactActivity::class.java),
                addContactRequestCode
            )
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        }
    }

    private var contactsFragment: CustomerContactsFragment? = null
    private var teamFragment : TeamsContactsFragment? = null
    /**
     * Defaults to true, but onCreate always sets it explicitly from the header extra.
     */
    private var isTeamMode = true
    private val addContactRequestCode = 1111
    private var isSelect = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivityManageContactBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val titleBar = TimeProvider.bind(binding.titleBarLayout.root)
        val searchBar = SearchBarBinding.bind(binding.searchBarLayout.root)

        val fragmentTransaction = supportFragmentManager.beginTransaction()

        if (intent.hasExtra("select_contact")) {
            isSelect = true
            titleBar.addButton.visibility = View.GONE
        }

        // The match is case-sensitive. A header of "team" or a missing header both select contacts
        // mode, because String?.equals on a null receiver is true only against null.
        if (intent.getStringExtra("header").equals("Team", false)) {
            searchBar.searchInput.setHint("Search team members")
            titleBar.titleText.text = "Team Members"
            isTeamMode = true
            teamFragment = TeamsContactsFragment()
            titleBar.addButton.visibility = View.GONE
            // Team mode hides the add button whether or not select_contact was passed.
            fragmentTransaction.add(binding.fragmentContainer.id, teamFragment!!)
        } else {
            searchBar.searchInput.setHint("Search contacts")
            titleBar.titleText.text = "Contacts"
            isTeamMode = false
            contactsFragment = CustomerContactsFragment()
            if (isSelect) {
                val bundle = Bundle()
                bundle.putBoolean("select_contact", true)
                contactsFragment?.setArguments(bundle)
            }
            fragmentTransaction.add(binding.fragmentContainer.id, contactsFragment!!)
            titleBar.addButton.setOnClickListener(
                ProfileClickListener(
                    this,
                    10
                )
            )

        }

        // Committed once, after exactly one fragment has been added.
        fragmentTransaction.commit()

        titleBar.closeButton.setOnClickListener(NavigationClickDispatcher(this, 13))

        searchBar.clearButton.setOnClickListener(ViewClickDispatcher(searchBar, 10))

        // Attached last, after the fragment field for the current mode has been assigned.
        searchBar.searchInput.addTextChangedListener(SearchTextWatcher(searchBar, this))
    }


    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // In team mode contactsFragment is null, so a returned contact is ignored there.
        if (resultCode == Activity.RESULT_OK && requestCode == addContactRequestCode) {
            contactsFragment?.addContact(data?.getParcelableExtra<EntityJDO>("entity"))
        }
    }

}
