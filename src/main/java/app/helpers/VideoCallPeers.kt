package app.helpers

import app.api.AnywhereWorksRequests
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.activity.ChatActivity
import com.dalsanix.anywhereworks.helper.Peer
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Fetches the participants info for a video call and passes the IDs of the peers
 * still in the call (excluding the current user) to ChatActivity.handlePeersList().
 *
 * Flow:
 * 1. Does nothing unless [roomID] and [accessToken] are not empty.
 * 2. Launches a coroutine on the IO dispatcher to call [AnywhereWorksRequests.getParticipantsInfo].
 * 3. The result is processed on the main thread.
 * 4. If the request is successful:
 *    - Parses the participants info JSON data into a map of IDs to [Peer] objects.
 *    - Filters out the current user (by [userid]) and participants who have left.
 *    - Collects the remaining peer IDs into a list and hands it to the chat screen.
 * 5. Network errors and JSON parsing issues are logged and reported.
 *
 * @param userid The current user's ID to exclude from the result.
 * @param roomID The room ID for the call.
 * @param accessToken The access token used for API authentication.
 * @param chatActivity The chat screen the peers list is handed to.
 * @param presence The presence passed on with the peers list.
 */
fun fetchPeersList(userid: String, roomID: String, accessToken: String , chatActivity: ChatActivity?, presence: PresenceJDO?) {
    // An empty room ID or token skips the request entirely; nothing is logged and the chat screen
    // is not called.
    if (roomID.isNotEmpty() && accessToken.isNotEmpty()) {
        CoroutineScope(Dispatchers.IO).launch {
            try {

                val result = AnywhereWorksRequests().getParticipantsInfo(roomID, accessToken)
                // Parsing and the handoff run on the main thread; exceptions thrown here propagate
                // out of withContext into the catch below.
                withContext(Dispatchers.Main) {
                    // An unsuccessful result is dropped without notifying the chat screen.
                    if(result.isSuccessful){
                        val resp = JSONObject(result.responseData)
                        val data = resp.getJSONObject("data")
                        // participantsInfo is turned back into text so Jackson can bind it; the
                        // map keys are ignored and only each Peer's own id is used.
                        val peersString = data.get("participantsInfo").toString()
                        val mapper = ObjectMapper()
                        // The anonymous subclass keeps the generic type at runtime, so values bind
                        // as Peer rather than as plain maps.
                        val typeRef = object : TypeReference<HashMap<String, Peer>>() {}
                        val userMap: HashMap<String, Peer> = mapper.readValue(peersString, typeRef)
                        val peersList = userMap.values
                            .filter { peer -> peer.id != userid && peer.leftAt == null } // skip the current user and those who've left.
                            .map { peer -> peer.id }
                        ChatActivity.handlePeersList(chatActivity, presence, peersList)
                    }

                }

            } catch (e: Exception) {
                e.printStackTrace()
                SentryLogger.captureException(e)
            }
        }
    }
}
