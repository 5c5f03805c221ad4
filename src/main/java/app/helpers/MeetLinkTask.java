package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dalsanix.anywhereworks.http.HttpHelper;

import org.json.JSONObject;

import app.api.AwApiClient;
import app.callbacks.MeetLinkCallback;

/**
 * Creates a new meeting link in the background, stores it in the preferences with the time it
 * was made (google_meet_link, google_link_generated_time), and hands it to the callback on the
 * main thread. Nothing is handed over when no link could be had.
 */
public class MeetLinkTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final MeetLinkCallback callback;

    public MeetLinkTask(Context context, MeetLinkCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        TimeHelper timeHelper = new TimeHelper(context);
        try {
            HttpHelper res = AwApiClient.createSchedule(prefs.getString("account_id", ""),
                    prefs.getString("id", ""), prefs.getString("brand_id", ""),
                    timeHelper.getServerTime(), prefs.getString("fullAuth_accessToken", ""));
            if (res != null && res.getResponseStatusCode() == 200) {
                String meetLink = new JSONObject(res.getResponseData()).getJSONObject("data").getString("meetingUri");
                if (!meetLink.isEmpty()) {
                    prefs.edit().putString("google_meet_link", meetLink)
                            .putLong("google_link_generated_time", timeHelper.getServerTime()).commit();
                    return meetLink;
                }
            }
        } catch (Exception e) {
            Log.e("MeetLinkTask", "meeting link not created", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String meetLink) {
        if (meetLink != null) {
            callback.onLinkReady(meetLink);
        }
    }
}
