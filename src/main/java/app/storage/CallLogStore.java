package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsanix.voiceclientsdk.jdos.VoiceActivityJdo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import app.helpers.SentryLogger;

/**
 * The calls of the call history that the user changed on the device (a number linked to a
 * contact), kept in the app's preferences (call_logs, a JSON array) so the change outlives the
 * screen. A call replaces the stored call with the same id.
 */
public final class CallLogStore {

    private static final String KEY = "call_logs";

    private final SharedPreferences prefs;
    private final ObjectMapper mapper = new ObjectMapper();

    public CallLogStore(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Keeps the call as it is now, replacing its earlier copy. */
    public void updateCallLog(VoiceActivityJdo call) {
        try {
            JsonNode updated = mapper.valueToTree(call);
            JsonNode stored = mapper.readTree(prefs.getString(KEY, "[]"));
            ArrayNode calls = stored instanceof ArrayNode ? (ArrayNode) stored : mapper.createArrayNode();
            String id = updated.path("id").asText("");
            boolean replaced = false;
            for (int i = 0; i < calls.size() && !id.isEmpty(); i++) {
                if (id.equals(calls.get(i).path("id").asText(""))) {
                    calls.set(i, updated);
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                calls.add(updated);
            }
            prefs.edit().putString(KEY, mapper.writeValueAsString(calls)).apply();
        } catch (Exception e) {
            SentryLogger.captureException(e);
        }
    }
}
