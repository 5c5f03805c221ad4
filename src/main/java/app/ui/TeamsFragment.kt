/*
 * Shows the user's teams from the local stream database in a list, with a text filter and a
 * team-count label. onActivityCreated loads the teams off the main thread into teams, the
 * displayed list, and allTeams, the full copy, and then binds an adapter. filterTeams rebuilds
 * teams in place from allTeams and refreshes that same adapter. Tapping a team opens a bottom
 * sheet of its linked contacts, and tapping one of those goes to ContactClickHandler. Work runs in
 * a main-dispatcher scope that is cancelled in onDestroy.
 */
package app.ui

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ContactsAdapter
import app.adapter.UserListAdapter
import app.helpers.DialogHelper
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import app.websocket.WebSocketManager
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.database.StreamDatabase
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class TeamsFragment() : Fragment() {
    // Given by the caller, or the host's from onAttach when the system recreates the fragment.
    private lateinit var context: Context

    /**
     * Setting context here lets hostContext work before attachment. The no-argument form depends
     * on onAttach to fill it in.
     */
    constructor(context: Context) : this() {
        this.context = context
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var collabDetails: LatoTextView
    private var adapter: UserListAdapter? = null
    private val coroutineScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Main) }
    /**
     * The first access reads context, so it must not happen before the constructor or onAttach has
     * set it.
     */
    private val database: StreamDatabase by lazy { StreamDatabase(context) }
    /**
     * The adapter holds this list and filterTeams mutates it in place. allTeams keeps the
     * unfiltered set that filtering starts from.
     */
    private var teams: ArrayList<EntityJDO> = arrayListOf()
    private var allTeams: ArrayList<EntityJDO> = arrayListOf()
    /**
     * Preferences are read on first use, from the context above.
     */
    private val prefs: SharedPreferences by lazy { PreferenceHelper(context).getPreferences() }

    val hostContext: Context
        get() = context

    private fun updateTeamCount() {
        var unreadCount = 0
        for (team in teams) {
            unreadCount += team.count
        }

        // Only counts above one are plural: 0 gives "0 Team", 1 gives "1 Team", 3 gives "3 Teams".
        collabDetails.setText(teams.size.toString() + " " + (if (teams.size > 1) "Teams" else "Team"))
    }

    /**
     * position indexes the current, possibly filtered, teams list, which matches the adapter's
     * rows.
     */
    private fun showTeamSheet(position: Int) {
        val mBottomSheetMenu: BottomSheetDialog = BottomSheetDialog(context, R.style.SheetDialog)
        mBottomSheetMenu.setContentView(R.layout.collaboration_details_layout)
        val avatar: AvatarView = mBottomSheetMenu.findViewById(R.id.avatar)!!
        val name: LatoTextView = mBottomSheetMenu.findViewById(R.id.tvName)!!
        val members: LatoTextView = mBottomSheetMenu.findViewById(R.id.tvMembers)!!
        val contactDetailsContainer: RelativeLayout = mBottomSheetMenu.findViewById(R.id.collab_contact_details_container)!!
        val recyclerView: RecyclerView = mBottomSheetMenu.findViewById(R.id.contact_list)!!
        val contacts = ArrayList<EntityJDO>()
        val team = teams.get(position)
        // Null ids are skipped. Each id is looked up in WebSocketManager.userCache first and falls
        // back to ContactTable, and ids found in neither are dropped, so the sheet can list fewer
        // contacts than linkedContacts.
        for (contactId in team.linkedContacts) {
            contactId?.let {
                val contact: EntityJDO? =
                    if (WebSocketManager.userCache[contactId] != null) WebSocketManager.userCache[contactId] else ContactTable(context).getContactDetails(contactId)
                contact?.let { contacts.add(it) }
            }
        }

        contactDetailsContainer.setOnClickListener(NoOpClickListener())
        // The handler and the adapter share the same contacts list, so a tapped row's position
        // selects the right contact.
        ContactClickHandler(mBottomSheetMenu, this, contacts).also { listener ->
            avatar.setColor(Color.parseColor(team.getColorCode()))
            name.setText(team.name)
            // The label comes from team.count, not from how many contacts were resolved. A count
            // of 1 gives "1 member" and 4 gives "4 members".
            members.setText(team.count.toString() + if ((team.count > 1)) " members" else " member")
            val adapter: ContactsAdapter = ContactsAdapter(context, contacts)
            adapter.setClickListener(listener)
            recyclerView.setLayoutManager(LinearLayoutManager(context))
            recyclerView.setAdapter(adapter)
            mBottomSheetMenu.show()
        }
    }

    /**
     * An empty string restores every team. Otherwise a team is kept when its lowercased, trimmed
     * name contains the search text, ignoring case; for example "Design Team " matches "team".
     * Teams with a null name are left out.
     */
    fun filterTeams(mSearchString: String) {
        teams.clear()
        if (mSearchString.length == 0) {
            teams.addAll(allTeams)
        } else {
            for (team in allTeams) {
                if (team?.name != null) {
                    // The team name is lowercased and trimmed, and matched ignoring case.
                    if (team.name!!.lowercase(Locale.getDefault()).trim().contains(
                            mSearchString,
                            true
                        )
                    ) teams.add(
                        team
                    )
                }
            }
        }
        refreshTeamList()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This stays false when loading throws, which routes the main-thread step to the error
        // toast.
        var isDataLoaded = false

        coroutineScope.launch {

            withContext(Dispatchers.IO) {
                try {
                    // The current user's id is read from preferences, with "" as the default, and
                    // loading runs on the IO dispatcher.
                    teams = database.loadStreams(prefs.getString("id", ""), true)
                    // A separate copy keeps filtering, which clears teams, from emptying allTeams.
                    allTeams = ArrayList(teams)
                    isDataLoaded = true

                } catch (e: Exception) {
                    SentryLogger.SentryReporter.reportException(e)
                    e.printStackTrace()
                }
            }

            withContext(Dispatchers.Main) {
                if (isDataLoaded) {
                    // teams now refers to a new list, so any earlier adapter is dropped and
                    // refreshTeamList binds a new one to it.
                    adapter = null
                    refreshTeamList()
                    // This is called only after loading, so the label reflects the loaded list and
                    // not later filtering.
                    updateTeamCount()
                } else
                    DialogHelper.showToast(hostContext, "Something went wrong")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.teams_fragment_layout, container, false)
        // recyclerView and collabDetails are lateinit. refreshTeamList and updateTeamCount read
        // them, so those calls must come after this method.
        recyclerView = view.findViewById(R.id.listView)!!
        collabDetails = view.findViewById(R.id.tvCollabDetails)!!

        return view
    }

    override fun onDestroy() {
        // Cancelling stops a load still in flight from touching views after the fragment is
        // destroyed.
        coroutineScope.cancel()
        super.onDestroy()
    }

    fun refreshTeamList() {
        try {
            // The first call creates the adapter over teams, with a click callback that opens the
            // team sheet. Later calls only notify, which depends on teams being mutated in place.
            // Any exception is printed and not rethrown.
            if (adapter == null) {
                adapter = UserListAdapter(context, teams
                ) { position, _ -> showTeamSheet(position) }
                recyclerView.setLayoutManager(LinearLayoutManager(context))
                recyclerView.setAdapter(adapter)
            } else {
                adapter!!.notifyDataSetChanged()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        const val initialCount = 0
    }
}
