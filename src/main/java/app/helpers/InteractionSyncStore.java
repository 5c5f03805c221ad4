package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsanix.anywhereworks.object.AssetAccount;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * What the inbox sync remembers between runs, in the app's preferences: the business lines of the
 * user (asset_accounts) and, per business line and folder, the time of the newest interaction
 * stored (interaction_time_&lt;account&gt;_&lt;label&gt;), from which the next sync starts.
 */
public final class InteractionSyncStore {

    private final SharedPreferences prefs;

    public InteractionSyncStore(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Keeps the business lines as a JSON array. */
    public void saveAccounts(List<AssetAccount> accounts) {
        try {
            prefs.edit().putString("asset_accounts", new ObjectMapper().writeValueAsString(accounts)).apply();
        } catch (JsonProcessingException e) {
            SentryLogger.captureException(e);
        }
    }

    /** Keeps the newest interaction time of a business line's folder (label may be null: all). */
    public void saveInteractionTime(String accountNumber, String label, long time) {
        prefs.edit().putLong("interaction_time_" + accountNumber + "_" + label, time).apply();
    }
}
