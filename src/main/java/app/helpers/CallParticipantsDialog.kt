/*
 * Shows a bottom sheet listing call peers, and builds the peer entities it shows. The dialog, list
 * view and adapter are created on the first showParticipants call and reused after that. peerList
 * is the list the adapter holds, so later calls change its contents in place. buildPeerEntities
 * turns peer ids into cached users, the signed-in user, or new guest entries.
 */
package app.helpers

import android.content.Context
import android.content.SharedPreferences
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ContactsAdapter
import app.util.StringHelper
import app.websocket.WebSocketManager
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import com.google.android.material.bottomsheet.BottomSheetDialog

class CallParticipantsDialog(val context: Context) {
    var dialog: BottomSheetDialog? = null
        private set
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: ContactsAdapter
    var entity: EntityJDO? = null
    lateinit var userActivityText: LatoTextView
    val peerList: ArrayList<EntityJDO> = ArrayList()
    val prefs: SharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun showParticipants(entityPeerList:ArrayList<EntityJDO>,onCall:Boolean){
        
        if (dialog == null) {
            dialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme_Presence)
            dialog!!.setContentView(R.layout.call_participants_dialog)

            recyclerView = dialog!!.findViewById(R.id.recyclerView)!!
            userActivityText = dialog!!.findViewById(R.id.text_follow_user)!!
            if(onCall){
                userActivityText.text="Call participants"
            }

            peerList.addAll(entityPeerList)
            val mListener = ProfileOpenListener(this)
            adapter = ContactsAdapter(context, peerList)
            adapter.setClickListener(mListener)

            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            recyclerView.adapter = adapter
        }else{
            if(!onCall){
                userActivityText.text = "On Call with"
            }else userActivityText.text="Call participants"
            // Clearing and refilling keeps the same ArrayList the adapter was built with, so
            // notifyDataSetChanged shows the new peers.
            peerList.clear()
            peerList.addAll(entityPeerList)
            adapter.notifyDataSetChanged()
        }

        dialog?.show()
    }

    fun buildPeerEntities(peerIds: List<String?>): ArrayList<EntityJDO?> {
        val cache = WebSocketManager.userCache
        val peerList = ArrayList<EntityJDO?>()

        var guestCount = 0
        var user:EntityJDO? = null

        // Cached peers go to the front, the signed-in user is put first as "You",
        // every other unknown peer becomes a numbered guest
        peerIds.forEachIndexed { _, s ->
            if(s != null) {
                if (cache.containsKey(s)) {
                    // Inserting at index 0 reverses the cached peers: ids a then b, both cached,
                    // come out as b, a, ahead of every guest.
                    peerList.add(0, cache[s])
                    return@forEachIndexed
                }
            }

            // A null id skips the cache lookup and lands here; a cached id never reaches this
            // check.
            if(prefs.getString("id","") == s) {
                user = CommonHelper().readCurrentUser(prefs)
                user!!.firstName = "You"
            }else {
                val guest = EntityJDO()
                guest.setID(s)
                // The first guest is plain "Guest"; later guests get StringHelper.repeatString of
                // a space with the running count appended, so their names differ.
                guest.firstName = "Guest${if (guestCount > 0) StringHelper.repeatString(" ", guestCount) else ""}"
                guest.presenceJDO = PresenceJDO().apply { message = "" }
                peerList.add(guest)
                guestCount++
            }
        }
        // Added last at index 0, the user ends up before the cached peers; if several ids match,
        // only the last match's entity is kept.
        if(user != null){
            peerList.add(0,user)
        }
        return peerList
    }
}
