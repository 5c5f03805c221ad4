package com.dalsanix.anywhereworks.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.database.RoleTable;
import com.dalsanix.anywhereworks.database.StreamDatabase;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.StreamJDO;

import org.json.JSONObject;

import app.api.AwApiClient;
import app.helpers.SentryLogger;
import app.helpers.TimeHelper;
import app.parsers.MessageParser;

/**
 * Brings the chat directory on the device up to date when the app comes to the front: the users,
 * the streams (with the user's roles in them) and the customers changed on the platform since the
 * last sync (pref aw_last_sync_time, and customer_sync_time for customers), page by page. The
 * sync times move forward only when every page of their kind was read.
 */
public class AWAPISyncService extends IntentService {

    public AWAPISyncService() {
        super("AWAPISyncService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        String token = prefs.getString("fullAuth_accessToken", "");
        String accountId = prefs.getString("account_id", "");
        if (token.isEmpty() || accountId.isEmpty()) {
            return;
        }
        long now = new TimeHelper(this).getServerTime();
        long since = prefs.getLong("aw_last_sync_time", 0);
        boolean directoryDone = syncUsers(token, accountId, since)
                & syncStreams(token, accountId, since, true)
                & syncStreams(token, accountId, since, false);
        if (directoryDone) {
            prefs.edit().putLong("aw_last_sync_time", now).apply();
        }
        if (syncCustomers(token, accountId, prefs.getLong("customer_sync_time", since))) {
            prefs.edit().putLong("customer_sync_time", now).apply();
        }
    }

    /** The users changed since, in pages of 100; true when all were read. */
    private boolean syncUsers(String token, String accountId, long since) {
        MessageParser parser = new MessageParser();
        String cursor = "";
        try {
            do {
                HttpHelper response = AwApiClient.getUsersSince(since, token, accountId, cursor);
                JSONObject data = okData(response);
                if (data == null) {
                    return false;
                }
                new ContactTable(this).insertContacts(parser.parseContacts(data, EntityJDO.ContactType.STAFF, accountId));
                cursor = nextCursor(data);
            } while (!cursor.isEmpty());
            return true;
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            return false;
        }
    }

    /** The public or private streams changed since; true when they were read. */
    private boolean syncStreams(String token, String accountId, long since, boolean isPublic) {
        try {
            HttpHelper response = AwApiClient.getStreamsSince(since, token, accountId, isPublic);
            JSONObject data = okData(response);
            if (data == null) {
                return false;
            }
            MessageParser.StreamPage page = new MessageParser().parseStreams(data);
            new RoleTable(this).insertRoles(page.getRoleJDOList());
            for (StreamJDO stream : page.getStreamJDOList()) {
                if (stream.getId() != null && stream.getId().startsWith("_all")) {
                    stream.setName("Everyone");
                }
            }
            new StreamDatabase(this).insertStreams(page.getStreamJDOList());
            return true;
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            return false;
        }
    }

    /** The customers changed since, in pages of 30; true when all were read. */
    private boolean syncCustomers(String token, String accountId, long since) {
        String cursor = null;
        try {
            do {
                HttpHelper response = AwApiClient.getCustomersSince(since, accountId, token, cursor);
                JSONObject data = okData(response);
                if (data == null) {
                    return false;
                }
                if (data.has("customers")) {
                    MessageParser.saveContacts(data.getJSONArray("customers").toString(),
                            EntityJDO.ContactType.CUSTOMER, this, false);
                }
                String next = nextCursor(data);
                cursor = next.isEmpty() ? null : next;
            } while (cursor != null);
            return true;
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            return false;
        }
    }

    /** The data of an {ok: true, data} reply (data may be sent as text); null otherwise. */
    private static JSONObject okData(HttpHelper response) throws org.json.JSONException {
        if (response.getResponseStatusCode() != 200) {
            return null;
        }
        JSONObject body = new JSONObject(response.getResponseData());
        if (!body.optBoolean("ok")) {
            return null;
        }
        Object data = body.opt("data");
        return data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data));
    }

    /** The cursor of the next page; "" when this was the last ("", "null" or absent). */
    private static String nextCursor(JSONObject data) {
        String cursor = data.optString("cursor", "").trim();
        return "null".equalsIgnoreCase(cursor) ? "" : cursor;
    }
}
