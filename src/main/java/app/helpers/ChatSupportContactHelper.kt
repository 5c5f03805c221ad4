/*
 * Fetches the chat support contact from the config endpoint on a background coroutine and saves it
 * locally, and reads the signed-in user's profile from preferences. On a 200 response, the
 * data.visitor object becomes a SUPPORT contact. Its presence form is serialized to JSON and
 * handed to sessionStore.putString with "support_recent_user", and the contact is inserted into
 * ContactTable. Nothing is returned to the caller, and failures are only printed.
 */
package app.helpers

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.api.AwApiClient
import app.model.ContactSummary
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.database.ContactTable
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class ChatSupportContactHelper(appContext: Context) {

    private val tag = "Chat\u00A0Support\u00A0SDK "
    private val context = appContext
    private val sessionStore = PreferenceHelper(appContext)
    private val prefs: SharedPreferences = sessionStore.prefs

    fun fetchChatSupportContact() {
        // Each call makes a new scope and drops the Job, so the caller cannot wait for or cancel
        // the fetch.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val httpHelper = AwApiClient.getConfig(prefs.getString("fullAuth_accessToken", ""))
                // The body is parsed before the status check, so a non-JSON body throws
                // JSONException into the catch below.
                val object1 = JSONObject(httpHelper.responseData)
                Log.d(tag, httpHelper.responseStatusCode.toString())
                Log.d(tag, object1.toString())
                if (httpHelper.responseStatusCode == 200) {
                    if (object1.has("data")) {
                        val data = object1.getJSONObject("data").getJSONObject("visitor")
                        val accountId = data.getString("accountId")
                        // Without a visitor "id", accountId is reused: accountId "42" alone gives
                        // contact id "42_visitor".
                        var id = accountId
                        if (data.has("id")) id = data.getString("id")
                        val contacts = ArrayList<Contact>()
                        val contact = Contact()

                        contact.accountId = accountId
                        contact.id = "${id}_visitor"
                        // getString throws if photoId or status is absent, which skips both the
                        // save and the insert.
                        contact.photoID = data.getString("photoId")
                        contact.firstName = "Team ${context.resources.getString(R.string.team_app_name)}"
                        contact.status = data.getString("status")
                        contact.lastName = ""
                        contact.userType = EntityJDO.ContactType.SUPPORT
                        contacts.add(contact)
                        val presenceJDO = CommonHelper(context).contactToPresenceEntity(contact)
                        val data1 = ObjectMapper().writeValueAsString(presenceJDO)
                        sessionStore.putString(data1, "support_recent_user")
                        Log.d(tag, "getChatSupportContact" + contacts.size)
                        ContactTable(context).insertContacts(contacts)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getCurrentUser(): ContactSummary{
        // A missing key reads as an empty string from the default.
        val firstname = prefs.getString("first_name","")!!
        val lastname = prefs.getString("last_name","")!!
        val user_login = prefs.getString("user_login","")!!
        val user_id = prefs.getString("id","")!!
        val phone_number = prefs.getString("phone_number","")!!
        val photo_id = prefs.getString("photo_id","")!!
        return ContactSummary(user_id,firstname,lastname,user_login,phone_number,photo_id)
    }
}
