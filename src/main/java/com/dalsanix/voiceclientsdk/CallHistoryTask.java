package com.dalsanix.voiceclientsdk;

import android.os.AsyncTask;

import app.callbacks.CallLoadCallback;
import app.config.ApiConfig;
import app.enums.LoadType;
import http.HttpRequest;
import http.HttpRequests;

import com.dalsanix.voiceclientsdk.jdos.CallGroup;
import com.dalsanix.voiceclientsdk.jdos.Contact;
import com.dalsanix.voiceclientsdk.jdos.VoiceActivityJdo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the call history from the phone API (POST fetch-call-interaction with the
 * business line's account id, a page size and the paging cursor), names each call's contact
 * through the callback, groups the calls into rows and hands them to onCallsLoaded on the main
 * thread; any failure goes to onLoadFailed. A landing or swipe load starts from the first page and
 * is also kept as the stored history VoiceClient.getCallHistory returns.
 */
final class CallHistoryTask extends AsyncTask<Void, Void, ArrayList<CallGroup>> {
    static final int PAGE_SIZE = 20;

    private final VoiceClientImpl client;
    private final PreferencesStore preferences;
    private final String accessToken;
    private final LoadType loadType;
    private final CallLoadCallback callback;
    private final String accountId;
    private boolean endReached;

    CallHistoryTask(VoiceClientImpl client, PreferencesStore preferences, String accessToken, LoadType loadType,
                    CallLoadCallback callback, String accountId) {
        this.client = client;
        this.preferences = preferences;
        this.accessToken = accessToken;
        this.loadType = loadType;
        this.callback = callback;
        this.accountId = accountId;
    }

    @Override
    protected ArrayList<CallGroup> doInBackground(Void... voids) {
        try {
            String cursor = loadType == LoadType.ONSCROLL ? client.historyCursor : null;
            JSONObject payload = new JSONObject();
            payload.put("account_id", accountId);
            payload.put("limit", PAGE_SIZE);
            if (cursor != null && !cursor.isEmpty()) {
                payload.put("cursor", cursor);
            }
            HttpRequest request = new HttpRequest();
            request.setUrl(ApiConfig.fetchCallInteractionUrl);
            request.setMethod(2);
            request.setPayload(payload.toString());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + accessToken);
            request.setHeaders(headers);
            HttpRequests.execute(request);
            if (request.getResponseCode() != 200 || request.getResponseBody() == null) {
                return null;
            }
            JSONObject response = new JSONObject(request.getResponseBody());
            if (!response.optBoolean("success", true)) {
                return null;
            }
            JSONArray data = response.optJSONArray("data");
            if (data == null) {
                data = new JSONArray();
            }
            String nextCursor = response.optString("cursor", "");
            if (nextCursor.equals("null")) {
                nextCursor = "";
            }
            client.historyCursor = nextCursor;
            endReached = nextCursor.isEmpty() || data.length() < PAGE_SIZE;
            if (loadType != LoadType.ONSCROLL) {
                preferences.putValue(data.toString(), "call_history");
            }
            ArrayList<VoiceActivityJdo> calls = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                VoiceActivityJdo call = parseCall(json);
                nameContact(call, json.optJSONObject("customer"));
                calls.add(call);
            }
            return group(calls);
        } catch (JSONException | IOException | RuntimeException e) {
            ErrorLogger.error(null, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<CallGroup> groups) {
        if (groups == null) {
            callback.onLoadFailed();
        } else {
            callback.onCallsLoaded(groups, loadType, endReached);
        }
    }

    /** Reads one call of the phone API's response; missing fields stay null (0 for numbers). */
    static VoiceActivityJdo parseCall(JSONObject json) {
        VoiceActivityJdo call = new VoiceActivityJdo();
        call.setCallSid(text(json, "call_sid", text(json, "id", null)));
        call.setContactId(text(json, "contact_id", null));
        call.setContactName(text(json, "contact_name", null));
        call.setStartTime(json.optLong("start_time", 0L));
        if (json.has("created_at")) {
            call.setCreatedAt(json.optLong("created_at"));
        }
        call.setDuration(json.optInt("duration", 0));
        call.setDirection(text(json, "direction", null));
        call.setCallTypeId(text(json, "activity_type_id", null));
        call.setFromNumber(text(json, "from", null));
        call.setToNumber(text(json, "to", null));
        call.setAgentId(text(json, "agent_id", null));
        call.setAgentName(text(json, "agent_name", null));
        return call;
    }

    private static String text(JSONObject json, String key, String fallback) {
        return json.has(key) && !json.isNull(key) ? json.optString(key) : fallback;
    }

    /**
     * A call with a contact id takes the saved contact's name; a call with an embedded customer
     * record has it saved through the callback and takes its id and name.
     */
    private void nameContact(VoiceActivityJdo call, JSONObject customer) {
        Contact contact = null;
        if (call.getContactId() != null && !call.getContactId().equals("null")) {
            contact = callback.findContact(call.getContactId());
        }
        if (contact == null && customer != null) {
            contact = callback.parseCustomerContact(customer.toString());
            if (contact != null) {
                call.setContactId(contact.getId());
            }
        }
        if (contact != null && contact.getFirstName() != null) {
            String lastName = contact.getLastName() == null ? "" : contact.getLastName();
            call.setContactName((contact.getFirstName() + " " + lastName).trim());
        }
    }

    /**
     * Puts calls in a row into one group when they have the same contact id, or the same call
     * type and the same number on the other side.
     */
    static ArrayList<CallGroup> group(ArrayList<VoiceActivityJdo> calls) {
        ArrayList<CallGroup> groups = new ArrayList<>();
        CallGroup current = null;
        for (VoiceActivityJdo call : calls) {
            if (current != null && sameRow(current.getCalls().get(0), call)) {
                current.getCalls().add(call);
            } else {
                ArrayList<VoiceActivityJdo> list = new ArrayList<>();
                list.add(call);
                current = new CallGroup(list, call.getContactId());
                groups.add(current);
            }
        }
        return groups;
    }

    private static boolean sameRow(VoiceActivityJdo first, VoiceActivityJdo call) {
        String contactId = call.getContactId();
        if (contactId != null && !contactId.equals("null")) {
            return contactId.equals(first.getContactId());
        }
        String callType = call.getCallTypeId();
        String number = otherSide(call);
        return callType != null && callType.equals(first.getCallTypeId())
                && number != null && number.equals(otherSide(first));
    }

    /** The caller for inbound and missed calls, the callee for every other direction. */
    private static String otherSide(VoiceActivityJdo call) {
        String direction = call.getDirection();
        if (direction != null && (direction.equalsIgnoreCase("Inbound") || direction.equalsIgnoreCase("Missed Call"))) {
            return call.getFromNumber();
        }
        return call.getToNumber();
    }
}
