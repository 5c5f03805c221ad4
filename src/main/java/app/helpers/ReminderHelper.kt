package app.helpers

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api.AwApiClient
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.ReminderJDO
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The reminder set on an interaction: fetches it from the reminders API and deletes it. Results
 * arrive through LiveData, so the screen observing them gets them on the main thread.
 */
class ReminderHelper private constructor(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    private val reminderLiveData = MutableLiveData<ReminderJDO?>()
    private val deleteReminderLiveData = MutableLiveData<HashMap<Boolean, String>>()

    /** The last reminder fetched; null when the fetch failed. */
    fun getReminderLiveData(): LiveData<ReminderJDO?> = reminderLiveData

    /** After a delete: {true: interactionId} when it was deleted, {false: interactionId} if not. */
    fun getDeleteReminderLiveData(): LiveData<HashMap<Boolean, String>> = deleteReminderLiveData

    /** Fetches the reminder with this id. */
    fun fetchReminder(reminderId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            var reminder: ReminderJDO? = null
            try {
                val response = AwApiClient.getReminder(reminderId, prefs.getString("fullAuth_accessToken", ""))
                if (response.responseStatusCode == 200) {
                    val root = JSONObject(response.responseData)
                    val data = root.optJSONObject("data") ?: root
                    val json = data.optJSONObject("reminder") ?: data
                    reminder = mapper.readValue(json.toString(), ReminderJDO::class.java)
                }
            } catch (e: Exception) {
                SentryLogger.captureException(e)
            }
            reminderLiveData.postValue(reminder)
        }
    }

    /** Deletes the reminder of the interaction; nothing happens when either is missing. */
    fun deleteReminder(reminder: ReminderJDO?, interaction: Interaction?) {
        if (reminder?.id != null && interaction != null) {
            deleteReminder(reminder.id, interaction.interactionId)
        }
    }

    /** Deletes the reminder with this id, set on the interaction with interactionId. */
    fun deleteReminder(reminderId: String, interactionId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            var deleted = false
            try {
                val response = AwApiClient.updateReminder(reminderId, "", prefs.getString("fullAuth_accessToken", ""))
                deleted = response.responseStatusCode == 200 || response.responseStatusCode == 204
            } catch (e: Exception) {
                SentryLogger.captureException(e)
            }
            deleteReminderLiveData.postValue(hashMapOf(deleted to interactionId))
        }
    }

    /**
     * The reminder to edit for a contact: a copy of reminder whose meta also names the contact
     * (contextId, contextName).
     */
    fun toReminder(reminder: ReminderJDO, entity: EntityJDO): ReminderJDO {
        val copy = ReminderJDO()
        copy.id = reminder.id
        val meta = HashMap(reminder.meta)
        meta["contextId"] = entity.getID()
        meta["contextName"] = entity.name
        copy.meta = meta
        return copy
    }

    companion object {
        private var instance: ReminderHelper? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ReminderHelper? {
            if (instance == null) {
                instance = ReminderHelper(context)
            }
            return instance
        }
    }
}
