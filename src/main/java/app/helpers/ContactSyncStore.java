package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.EntityJDO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.AwApiClient;
import app.parsers.MessageParser;

/**
 * Keeps the customers that interactions and client web access (CWA) messages name stored on the
 * device: fetches them from the account API in batches and saves them with their contact methods.
 * Blocks; run it off the main thread.
 */
public final class ContactSyncStore {

    /** Customers asked for per batch request. */
    private static final int BATCH = 30;

    private final Context context;
    private final SharedPreferences prefs;

    public ContactSyncStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Fetches and stores the customers of these ids that are not stored yet. */
    public void syncContacts(List<String> contactIds) {
        ContactTable table = new ContactTable(context);
        List<String> missing = new ArrayList<>();
        for (String id : contactIds) {
            if (id != null && !id.isEmpty() && !table.hasContact(id)) {
                missing.add(id);
            }
        }
        fetch(missing);
    }

    /**
     * A customer changed in client web access: the message's customer(s) ("customer" or
     * "customers") are stored as sent; ids alone ("customerIds" or "customerId") are fetched
     * again.
     */
    public void syncCwa(JSONObject data) {
        JSONArray customers = data.optJSONArray("customers");
        JSONObject customer = data.optJSONObject("customer");
        if (customers == null && customer != null) {
            customers = new JSONArray().put(customer);
        }
        if (customers != null) {
            MessageParser.saveContacts(customers.toString(), EntityJDO.ContactType.CUSTOMER, context, false);
            return;
        }
        List<String> ids = new ArrayList<>();
        JSONArray idArray = data.optJSONArray("customerIds");
        if (idArray != null) {
            for (int i = 0; i < idArray.length(); i++) {
                ids.add(idArray.optString(i));
            }
        } else if (!data.optString("customerId").isEmpty()) {
            ids.add(data.optString("customerId"));
        }
        fetch(ids);
    }

    private void fetch(List<String> ids) {
        String token = prefs.getString("fullAuth_accessToken", "");
        String accountId = prefs.getString("account_id", "");
        for (int start = 0; start < ids.size(); start += BATCH) {
            List<String> batch = ids.subList(start, Math.min(ids.size(), start + BATCH));
            try {
                HttpHelper response = AwApiClient.getCustomersByIds(token, accountId, null, new ArrayList<>(batch));
                if (response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201) {
                    JSONObject body = new JSONObject(response.getResponseData());
                    if (body.optBoolean("ok")) {
                        JSONArray found = body.getJSONObject("data").getJSONArray("customers");
                        MessageParser.saveContacts(found.toString(), EntityJDO.ContactType.CUSTOMER, context, false);
                    }
                }
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
            }
        }
    }
}
