package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;

import org.json.JSONObject;

import java.util.HashMap;

import app.config2.Endpoints;

/**
 * Registers this device's push token for the two kinds of server pushes: inbox sync from the
 * answering service (a device row with its sync key, kept in pref sync_key) and chat from the
 * platform API. Every method blocks; call them off the main thread.
 */
public final class InboxSyncService {

    private InboxSyncService() {
    }

    /**
     * Adds the device to the inbox sync (no sync key yet) or updates its token (sync key given).
     * The sync key the service answers with is kept in pref sync_key. True when the service
     * accepted it.
     */
    public static boolean registerDeviceForInbox(Context context, String pushToken, String syncKey) {
        SharedPreferences prefs = prefs(context);
        try {
            JSONObject payload = new JSONObject();
            payload.put("uniquePin", prefs.getString("asset_account_id", ""));
            payload.put("deviceToken", pushToken);
            payload.put("platform", "android");
            if (syncKey != null) {
                payload.put("syncKey", syncKey);
            }
            HttpHelper response = send(syncKey == null ? Endpoints.addDeviceUrl : Endpoints.updateDeviceUrl,
                    payload, prefs.getString("fullAuth_accessToken", ""));
            if (response.getResponseStatusCode() != 200 && response.getResponseStatusCode() != 201) {
                return false;
            }
            JSONObject body = new JSONObject(response.getResponseData());
            String newKey = body.optString("syncKey", syncKey);
            if (newKey != null && !newKey.isEmpty()) {
                prefs.edit().putString("sync_key", newKey).apply();
            }
            return true;
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            return false;
        }
    }

    /**
     * Registers the device (CommonHelper.getDeviceId, the id sign-out removes) and its token for
     * chat pushes; mode is "new" for a first registration and "update" for a changed token. True
     * when the service accepted it.
     */
    public static boolean registerDeviceForChat(Context context, String pushToken, String mode) {
        SharedPreferences prefs = prefs(context);
        try {
            JSONObject payload = new JSONObject();
            payload.put("deviceId", CommonHelper.getDeviceId(context));
            payload.put("deviceToken", pushToken);
            payload.put("platform", "android");
            payload.put("type", mode);
            HttpHelper response = send(Endpoints.syncDeviceUrl, payload, prefs.getString("fullAuth_accessToken", ""));
            return response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201;
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            return false;
        }
    }

    /**
     * At sign-out: removes the device with this sync key from the inbox sync, so no more inbox
     * pushes reach it, and forgets the key.
     */
    public static void startSync(Context context, String syncKey) {
        SharedPreferences prefs = prefs(context);
        try {
            JSONObject payload = new JSONObject();
            payload.put("uniquePin", prefs.getString("asset_account_id", ""));
            payload.put("syncKey", syncKey);
            send(Endpoints.removeDeviceSyncUrl, payload, prefs.getString("fullAuth_accessToken", ""));
            prefs.edit().remove("sync_key").apply();
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
        }
    }

    private static HttpHelper send(String url, JSONObject payload, String token) throws java.io.IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(url);
        helper.setRequestMethod(HttpMethod.POST);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        headers.put("Content-Type", "application/json");
        helper.setHeaders(headers);
        helper.setPayload(payload.toString());
        return HttpConnectionUtil.sendRequest(helper);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
