package app.helpers

import android.content.Context
import android.util.Log
import app.api.AwApiClient
import com.dalsanix.anywhereworks.http.HttpHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Helper class to handle Google Meet link fetching and persistence.
 */
class GoogleLinkHelper {

    /**
     * Fetches a Google Meet link from the backend and persists it in SharedPreferences.
     *
     * The request runs on the IO dispatcher; the meeting URI from the response is saved
     * on the main thread together with the time it was generated.
     *
     * @param context Used for the app's shared preferences and the current time.
     */
    fun fetchAndPersistGoogleLink(context: Context) {
        // This file, named after the package, supplies the account values and also receives the
        // link.
        val sharedPreferences = context.getSharedPreferences(
            context.packageName, Context.MODE_PRIVATE
        )
        var res: HttpHelper?
        val timeHelper = TimeHelper(context)
        CoroutineScope(Dispatchers.IO).launch {
            Log.d("GoogleLink", "fetchAndPersistGoogleLink")
            try {
                // Missing preference keys are sent as empty strings. The time sent here is read
                // separately from the one stored below.
                res = AwApiClient.createSchedule(
                    sharedPreferences.getString("account_id", ""),
                    sharedPreferences.getString("id", ""),
                    sharedPreferences.getString("brand_id", ""),
                    timeHelper.serverTime, sharedPreferences.getString(
                        "fullAuth_accessToken",
                        ""
                    )
                )

                withContext(Dispatchers.Main) {
                    if (res != null) {
                        // Only status 200 is handled; any other status leaves a previously stored
                        // link in place.
                        if (res!!.responseStatusCode == 200) {
                            val meetLink = JSONObject(res!!.responseData).getJSONObject(
                                "data"
                            ).getString("meetingUri")
                            // An empty meetingUri is not stored, so the earlier link and its
                            // timestamp are kept.
                            if (meetLink!!.isNotEmpty()) {
                                // commit() writes synchronously, saving the link and its
                                // generation time together.
                                sharedPreferences.edit()
                                    .putString("google_meet_link", meetLink)
                                    .putLong(
                                        "google_link_generated_time",
                                        timeHelper.serverTime
                                    ).commit()
                                Log.d("GoogleLink", "fetchAndPersistGoogleLink Persisted ")
                            }
                        }
                    }

                }

            } catch (e: Exception) {
                // Failures, including a missing data or meetingUri field, are only printed, and
                // nothing is persisted.
                e.printStackTrace()
            }
        }
    }
}
