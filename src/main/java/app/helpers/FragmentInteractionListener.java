package app.helpers;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;

import app.api.AwApiClient;

/**
 * Posts a status change (for example "Went on Break for 2 hours") to the activity feed, so that
 * others see the update. Started by PresenceStatusManager.publishStatus when asked to notify.
 */
final class FragmentInteractionListener extends AsyncTask<Void, Void, Void> {
    private final Context context;
    private final String message;

    FragmentInteractionListener(Context context, String message) {
        this.context = context.getApplicationContext();
        this.message = message;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // postActivity reports its own failures and never throws.
        AwApiClient.postActivity(context, new JSONArray(), message, new ArrayList<String>());
        return null;
    }
}
