package app.presenter

import android.app.Activity
import app.config2.Endpoints
import app.helpers.PreferenceHelper
import app.helpers.SentryLogger
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.http.HttpConnectionUtil
import com.dalsanix.anywhereworks.http.HttpHelper
import com.dalsanix.anywhereworks.http.HttpMethod
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import contracts.ShareView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shares an inbox interaction with a teammate: the share is stored as a note on the interaction
 * that mentions the teammate ("Shared message with <@id|name>"). Also offers the people recently
 * chatted with as share targets.
 */
class SharePresenter(
    private val activity: Activity,
    private val view: ShareView
) {

    private val preferences = PreferenceHelper(activity).getPreferences()
    private val scope = CoroutineScope(Dispatchers.Main)

    /**
     * The teammates (contacts, not the signed-in user) of the stored recent-chat list, most recent
     * first; null when that list cannot be read.
     */
    val users: List<EntityJDO>? by lazy { loadRecentUsers() }

    private fun loadRecentUsers(): List<EntityJDO>? {
        return try {
            val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            val recent: ArrayList<EntityJDO> = mapper.readValue(
                preferences.getString("all_recent_list", "[]"),
                object : TypeReference<ArrayList<EntityJDO>>() {}
            )
            val myId = preferences.getString("id", "")
            recent.filter { it.type == EntityJDO.EntityType.CONTACT && it.id != myId }
        } catch (e: Exception) {
            SentryLogger.captureException(e)
            null
        }
    }

    /**
     * Stores [payload] (the note body built by the caller, whose text is [message]) on
     * [interaction], sharing it with [entity]. The view's progress dialog is dismissed either way;
     * the outcome is shown as a toast.
     */
    fun sendShare(message: String, interaction: Interaction, payload: String, entity: EntityJDO) {
        scope.launch {
            val shared = withContext(Dispatchers.IO) {
                try {
                    val request = HttpHelper()
                    request.setURL(Endpoints.persistClientNoteUrl)
                    request.setRequestMethod(HttpMethod.POST)
                    val headers = HashMap<String, String>()
                    headers["Authorization"] = "Bearer " + preferences.getString("fullAuth_accessToken", "")
                    headers["Content-Type"] = "application/json"
                    request.setHeaders(headers)
                    request.setPayload(payload)
                    val response = HttpConnectionUtil.sendRequest(request)
                    response != null && (response.responseStatusCode == 200 || response.responseStatusCode == 201)
                } catch (e: Exception) {
                    SentryLogger.captureException(e)
                    false
                }
            }
            view.dismissDialogAndFinish(activity, false)
            if (shared) {
                view.showToast(activity, "Shared with " + (entity.firstName ?: entity.name ?: ""))
            } else {
                view.showToast(activity, "Something went wrong")
            }
        }
    }
}
