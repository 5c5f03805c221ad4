/*
 * Handles a tap on a call participant. It dismisses the host dialog and chooses the profile
 * entity: the stored current user when the row's first name is "You", otherwise the tapped peer.
 * It bundles that entity, adds a caller list built from the presence peers, and starts
 * ViewProfileActivity unless the row is "Guest". Presence comes from the socket user cache for the
 * tapped id, falling back to the stored current user. A host that is itself ViewProfileActivity is
 * then finished, even for a guest.
 */
package app.helpers

import android.content.Intent
import android.os.Bundle
import app.adapter.ContactsAdapter
import app.websocket.WebSocketManager
import com.dalsanix.anywhereworks.activity.ViewProfileActivity

class ProfileOpenListener(private val pHost: CallParticipantsDialog) : ContactsAdapter.ContactClickListener {

    override fun onItemClick(pos: Int) {
        pHost.dialog!!.dismiss()
        val newIntent = Intent(pHost.context, ViewProfileActivity::class.java)

        val currentUserJDO = WebSocketManager.userCache[pHost.peerList[pos].id]
            ?: CommonHelper().readCurrentUser(pHost.prefs)
        val peer = currentUserJDO.presenceJDO
        val peersList = peer?.peersList

        val lBundle = Bundle()
        if (pHost.peerList[pos].firstName == "You") {
            pHost.entity = CommonHelper().readCurrentUser(pHost.prefs)
        } else {
            pHost.entity = pHost.peerList[pos]
        }
        lBundle.putParcelable("entity_jdo", pHost.entity)
        lBundle.putString("source_activity", "ChatActivity")
        newIntent.putExtra("bundle_detail", lBundle)

        peersList?.let {
            newIntent.putExtra("caller_list", pHost.buildPeerEntities(it))
        }

        if (pHost.peerList[pos].firstName != "Guest") {
            pHost.context.startActivity(newIntent)
        }
        if (pHost.context is ViewProfileActivity) {
            (pHost.context as ViewProfileActivity).finish()
        }
    }
}
