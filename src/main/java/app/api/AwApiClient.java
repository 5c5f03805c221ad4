/*
 * Builds authenticated HTTP requests for the app's REST endpoints and sends each one synchronously
 * through HttpConnectionUtil.sendRequest. Every method creates its own HttpHelper, builds the URL
 * from an Endpoints base plus path segments and query parameters, and adds a Bearer Authorization
 * header and usually a JSON Content-Type. It then sets the method and payload and sends. Tokens
 * and account ids come from arguments or from the preference keys "fullAuth_accessToken" and
 * "account_id". The fetch methods go further: they check the response envelope's "ok" flag, write
 * the parsed entities into the local tables and return the stored record read back from them.
 */
package app.api;

import app.common.ContactFilterFactory;

import app.config2.Endpoints;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.SplashActivity;
import com.dalsanix.anywhereworks.database.ContactMethodDatabase;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.database.RoleTable;
import com.dalsanix.anywhereworks.database.StreamDatabase;
import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileMetaJDO;
import com.dalsanix.anywhereworks.object.RoleJDONew;
import com.dalsanix.anywhereworks.object.StreamJDO;
import com.dalsanix.anywhereworks.service.ProgressPublisher;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import text.TextFormatter;
import app.helpers.CommonHelper;
import app.helpers.FullAuthHelper;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.logging.LoadingObserver;
import app.parsers.MessageParser;
import auth.AuthHeaders;
import app.util.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so no state is shared between calls; each method works only on its own new
 * HttpHelper and header map.
 */
public final class AwApiClient {

    // region Private helpers

    /** Build the standard JSON + Bearer headers HashMap used by most endpoints. */
    private static HashMap buildAuthHeaders(String accessToken) {
        // A new map is made on every call, so a caller that adds more headers to the result cannot
        // affect another request.
        HashMap map = new HashMap();
        // Authorization gets the "Bearer " prefix and the token, and Content-Type is then fixed to
        // application/json; most request methods below use this pair.
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        return map;
    }

    // endregion

    // region Account / profile

    public static HttpHelper getAccountProfile(String accessToken) throws IOException {
        // Sends a GET to fileAuthTokenUrl with only the Authorization header; unlike most methods
        // here, no Content-Type is added.
        HttpHelper helper = new HttpHelper();
        helper.setURL(Endpoints.fileAuthTokenUrl);
        // initRequest receives the helper and the HTTP method and returns the map that the headers
        // then go into; methods using this pattern never call setRequestMethod themselves.
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.GET);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        helper.setHeaders(map);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getAccountOrUser(String token, String id, boolean isAccount) throws IOException {
        HttpHelper helper = new HttpHelper();
        // isAccount picks the query: for id "42", true appends "?type=account&accountId=42" and
        // false appends "?type=user&userId=42" to workingHoursUrl. The id is concatenated as
        // given.
        helper.setURL(Endpoints.workingHoursUrl + (isAccount ? "?type=account&accountId=" : "?type=user&userId=") + id);
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.GET);
        AuthHeaders.putBearerHeader("Bearer ", token, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper signupAccount(String token, String accountId, String payload, String brandId) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The path is webUrl, then "signup/account/", the account id and inviteMemberPath,
        // followed by the brandId query. For accountId "A1" and brandId "B2" the result is webUrl
        // + "signup/account/A1" + inviteMemberPath + "?brandId=B2".
        helper.setURL(Endpoints.webUrl + "signup/account/" + accountId + Endpoints.inviteMemberPath + "?brandId=" + brandId);
        helper.setRequestMethod(HttpMethod.POST);
        helper.setPayload(payload);
        // The headers are built by hand here rather than through buildAuthHeaders, but they end up
        // with the same two entries.
        HashMap<String, String> headers = new HashMap<>();
        AuthHeaders.putBearerHeader("Bearer ", token, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        helper.setHeaders(headers);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getAccountItems(
            String accessToken, String accountId, int status,
            String context, String contextId) throws IOException {
        HttpHelper helper = new HttpHelper();
        StringBuilder url = new StringBuilder();
        // The builder starts with reminderUrl, "account/", the account id and "?status=", and the
        // remaining query parameters are chained onto it.
        AuthHeaders.appendAll(url, Endpoints.reminderUrl, "account/", accountId, "?status=");
        // The int status goes through TextFormatter.formatStatus instead of being appended raw.
        // context and contextId are appended as given, and fetchAsc=false is always sent, so no
        // caller can choose the sort order.
        url.append(TextFormatter.formatStatus(status)).append("&context=").append(context)
                .append("&contextId=").append(contextId).append("&fetchAsc=false");
        helper.setURL(url.toString());
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    /**
     * Unlike the methods that declare IOException, this one handles network failure itself: it
     * reports the exception and returns the helper it built. Callers must therefore inspect the
     * returned helper's response fields instead of catching.
     */
    public static HttpHelper inviteMember(String payload, String accountId, String memberId, String accessToken) {
        HttpHelper helper = new HttpHelper();
        // The URL joins signupAccountUrl, the account id, "/user/invite/member?userId=" and the
        // member id. For account "A1" and member "M9" it ends in
        // "A1/user/invite/member?userId=M9".
        helper.setURL(UrlBuilder.build(new StringBuilder(), Endpoints.signupAccountUrl, accountId, "/user/invite/member?userId=", memberId));
        Log.i("AWAPI", "The invite url : " + helper.getURL());
        helper.setRequestMethod(HttpMethod.POST);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        AuthHeaders.putBearerHeader("Bearer ", accessToken, headers, "Authorization");
        helper.setHeaders(headers);
        // setPayload sits inside the try together with the send, so both are covered by the same
        // IOException handling.
        try {
            helper.setPayload(payload);
            return HttpConnectionUtil.sendRequest(helper);
        } catch (IOException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
            return helper;
        }
    }

    public static HttpHelper getAccountInfo(String accessToken) throws IOException {
        HttpHelper helper = new HttpHelper();
        // A plain GET to unreadCountUrl carrying the standard JSON and Bearer headers.
        helper.setURL(Endpoints.unreadCountUrl);
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getChanges(FragmentActivity activity, String offset) throws IOException {
        // The token is read from preferences and not passed in; when the key is missing, the empty
        // default is sent as the token.
        String accessToken = new PreferenceHelper(activity).getPreferences()
                .getString("fullAuth_accessToken", "");
        HttpHelper helper = new HttpHelper();
        String base = Endpoints.offlineMessagesUrl;
        // The min parameter is added only for a real offset. Both "" and the text "null" (in any
        // case) are skipped, so offset "1700" gives base + "&min=1700" and offset "NULL" sends the
        // base URL alone. A null offset must not reach this point, because concat would throw.
        if (!"".equals(offset) && !"null".equalsIgnoreCase(offset)) {
            base = base + "&min=".concat(offset);
        }
        helper.setURL(base);
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.GET);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        return HttpConnectionUtil.sendRequest(helper);
    }

    // endregion

    // region Streams

    public static HttpHelper getStreamAdminRoles(
            String accessToken, String accountId, String streamId) throws IOException {
        HttpHelper helper = new HttpHelper();
        StringBuilder url = new StringBuilder();
        // The builder starts with accountUrl, "/", the account id and "/stream/"; the stream id
        // and the role path follow.
        AuthHeaders.appendAll(url, Endpoints.accountUrl, "/", accountId, "/stream/");
        // One request asks for both admin and owner roles; the comma-separated list is part of the
        // literal query.
        url.append(streamId).append("/user/role?types=admin,owner");
        helper.setURL(url.toString());
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    /**
     * Fetches one stream using the saved account id and token, saves the stream and any role into
     * the local tables, and returns the stream read back by streamUrl. It returns null for a
     * non-200 status, a null body, "ok" false, a response without data.stream, or any JSON or IO
     * failure. Failures are logged or reported, never thrown.
     */
    public static EntityJDO fetchStreamContact(Context context, String streamUrl) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
        SharedPreferences prefs = preferenceHelper.getPreferences();
        String accountId = prefs.getString("account_id", "");
        StringBuilder url = new StringBuilder();
        AuthHeaders.appendAll(url, Endpoints.accountUrl, "/", accountId, "/stream/");
        // streamUrl is both the last path segment of the request and the key later used to read
        // the stored stream back.
        url.append(streamUrl);
        HttpHelper helper = new HttpHelper();
        HashMap<String, String> headers = new HashMap<>();
        // The Authorization value comes from the saved token with "Bearer " in front, read through
        // UrlBuilder.getPrefixedPref instead of a token argument.
        headers.put("Authorization", UrlBuilder.getPrefixedPref(
                prefs, "fullAuth_accessToken", "", new StringBuilder("Bearer ")));
        headers.put("Content-Type", "application/json");
        helper.setHeaders(headers);
        helper.setRequestMethod(HttpMethod.GET);
        helper.setURL(url.toString());
        try {
            HttpHelper response = HttpConnectionUtil.sendRequest(helper);
            // Parsing needs a 200 status and a non-null body together; any other status, including
            // 201, goes to the log in the outer else and ends with null.
            if (response.getResponseStatusCode() == 200 && response.getResponseData() != null) {
                JSONObject obj = new JSONObject(response.getResponseData());
                // getBoolean throws JSONException when "ok" is missing. The catch below reports
                // it, and the method returns null.
                if (obj.getBoolean("ok")) {
                    StreamDatabase streamDatabase = null;
                    if (obj.has("data") && obj.getJSONObject("data").has("stream")) {
                        ObjectMapper mapper = new ObjectMapper();
                        StreamJDO streamJdo = mapper.readValue(
                                obj.getJSONObject("data").getJSONObject("stream").toString(),
                                StreamJDO.class);
                        // A stream counts as a guest stream when data.stream.acctMembers exists
                        // and has more than one key. Two member entries give true; one entry,
                        // none, or no acctMembers object gives false.
                        boolean isGuest = obj.getJSONObject("data").getJSONObject("stream").has("acctMembers")
                                && obj.getJSONObject("data").getJSONObject("stream").getJSONObject("acctMembers").length() > 1;
                        streamJdo.setGuestStream(isGuest);
                        // insertStreams takes a list, so the single parsed stream is wrapped in a
                        // one-element ArrayList.
                        ArrayList<StreamJDO> streams = new ArrayList<>();
                        streams.add(streamJdo);
                        streamDatabase = new StreamDatabase(context);
                        streamDatabase.insertStreams(streams);
                    }
                    // The role is handled apart from the stream. A response with a role but no
                    // stream still stores the role, yet returns null because streamDatabase is
                    // never created.
                    if (obj.has("data") && obj.getJSONObject("data").has("role")) {
                        Log.d("AWAPI", "the role data is " + obj.toString());
                        ArrayList<RoleJDONew> roles = new ArrayList<>();
                        ObjectMapper mapper = new ObjectMapper();
                        roles.add(mapper.readValue(
                                obj.getJSONObject("data").getJSONObject("role").toString(),
                                RoleJDONew.class));
                        new RoleTable(context).insertRoles(roles);
                    }
                    // The stream is returned through a database read instead of the parsed object,
                    // so the caller gets the stored form of the row keyed by streamUrl.
                    if (streamDatabase != null) return streamDatabase.getStreamById(streamUrl);
                } else {
                    LoadingObserver.getInstance().log(
                            "Custom crash - Contact is missing, Requested url  : "
                            + response.getURL().replace("https://", "")
                            + "   Response code : " + response.getResponseStatusCode());
                }
            } else {
                LoadingObserver.getInstance().log(
                        "Custom crash - Contact is missing, Requested url  : "
                        + response.getURL().replace("https://", "")
                        + "   Response code : " + response.getResponseStatusCode());
            }
        } catch (FileNotFoundException | JSONException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } catch (IOException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
        return null;
    }

    public static HttpHelper getStreamsSince(
            long since, String accessToken, String accountId, boolean isPublic) throws IOException {
        HttpHelper helper = new HttpHelper();
        StringBuilder url = new StringBuilder();
        AuthHeaders.appendAll(url, Endpoints.accountUrl, "/", accountId, "/stream?public=");
        // With accountId "A", isPublic true and since 1000, the URL becomes accountUrl +
        // "/A/stream?public=true&status=active&limit=30&since=1000". The status filter and the
        // limit of 30 are fixed.
        String mUrl = url.append(isPublic).append("&status=active&limit=30&since=").append(since).toString();
        Log.i("AWAPI", "Url - " + mUrl);
        helper.setURL(mUrl);
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.GET);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getPublicStreams(
            String accessToken, String accountId, String next, boolean isPublic) throws IOException {
        HttpHelper helper = new HttpHelper();
        StringBuilder url = new StringBuilder();
        AuthHeaders.appendAll(url, Endpoints.accountUrl, "/", accountId, "/stream?public=");
        String mUrl = url.append(isPublic).append("&status=active&limit=30").toString();
        // A cursor is added only when next is not blank after trimming. next must not be null,
        // because trim is called on it. A blank value fetches the first page.
        if (!next.trim().equalsIgnoreCase("")) {
            // appendParam receives the URL, the "&cursor=" key and the cursor; its return value
            // replaces mUrl.
            mUrl = ContactFilterFactory.appendParam(mUrl, "&cursor=", next);
        }
        Log.i("AWAPI", "Url - " + mUrl);
        helper.setURL(mUrl);
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.GET);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper leaveStream(String accessToken, String accountId, String streamId) throws IOException {
        HttpHelper helper = new HttpHelper();
        StringBuilder url = new StringBuilder();
        AuthHeaders.appendAll(url, Endpoints.accountUrl, "/", accountId, "/stream/");
        // The request goes to accountUrl/{accountId}/stream/{streamId}/leave and carries no
        // payload.
        helper.setURL(url.append(streamId).append("/leave").toString());
        // PUT is passed to initRequest, which returns the header map, so the method is not set a
        // second time.
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.PUT);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper updateStream(String payload, String accessToken, String accountId, String streamUrl) throws IOException {
        HttpHelper helper = new HttpHelper();
        StringBuilder url = new StringBuilder();
        AuthHeaders.appendAll(url, Endpoints.accountUrl, "/", accountId, "/stream/");
        // streamUrl is appended as the last path segment, the same way fetchStreamContact uses it.
        url.append(streamUrl);
        helper.setURL(url.toString());
        helper.setRequestMethod(HttpMethod.PUT);
        helper.setHeaders(buildAuthHeaders(accessToken));
        // The payload is sent as given under the JSON Content-Type; no validation or wrapping
        // happens here.
        helper.setPayload(payload);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper addStreamUser(String payload, String accessToken, String accountId, String streamUrl) throws IOException {
        HttpHelper helper = new HttpHelper();
        StringBuilder url = new StringBuilder();
        AuthHeaders.appendAll(url, Endpoints.accountUrl, "/", accountId, "/stream/");
        // The request goes to accountUrl/{accountId}/stream/{streamUrl}/user/add with the caller's
        // payload, sent as a PUT.
        url.append(streamUrl).append("/user/add");
        helper.setURL(url.toString());
        helper.setRequestMethod(HttpMethod.PUT);
        helper.setHeaders(buildAuthHeaders(accessToken));
        helper.setPayload(payload);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getStatus(String token) throws IOException {
        // The token is checked before any request is built. Null raises NullPointerException, and
        // blank-after-trim raises RuntimeException, so no request leaves with an empty token. The
        // request itself is a GET to recentConversationsUrl.
        if (token == null) throw new NullPointerException("AccessToken should not be null");
        if (token.trim().equalsIgnoreCase("")) throw new RuntimeException("AccessToken should not be empty");
        String mUrl = Endpoints.recentConversationsUrl;
        HttpHelper helper = new HttpHelper();
        helper.setURL(mUrl);
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(token));
        return HttpConnectionUtil.sendRequest(helper);
    }

    // endregion

    // region Customers

    public static HttpHelper getCustomers(String token) throws IOException {
        HttpHelper helper = new HttpHelper();
        // Fetches accountBaseUrl itself with no account id or query.
        helper.setURL(Endpoints.accountBaseUrl);
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(token));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getCustomersPage(String accessToken, String accountId, String pageToken) throws IOException {
        HttpHelper helper = new HttpHelper();
        StringBuilder url = new StringBuilder();
        // The builder starts with accountBaseUrl, "/", the account id and "/customer"; a cursor
        // may follow.
        AuthHeaders.appendAll(url, Endpoints.accountBaseUrl, "/", accountId, "/customer");
        // Without a pageToken the first page is requested with no query string at all. A token is
        // appended as given, without URL encoding.
        if (pageToken != null) url.append("?cursor=").append(pageToken);
        helper.setURL(url.toString());
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getCustomersSince(
            long since, String accountId, String accessToken, String pageToken) throws IOException {
        HttpHelper helper = new HttpHelper();
        // since is always sent, even when a cursor follows, because it is part of the base string.
        String mUrl = UrlBuilder.build(new StringBuilder(), Endpoints.accountBaseUrl, "/", accountId, "/customer?")
                + "since=" + since;
        // The cursor is URL-encoded as UTF-8, and limit=30 is added only together with it. For
        // since 500 and token "a b" the URL ends "/customer?since=500&cursor=a+b&limit=30"; a null
        // token ends it at "since=500".
        if (pageToken != null) {
            mUrl += "&cursor=" + URLEncoder.encode(pageToken, StandardCharsets.UTF_8.toString()) + "&limit=30";
        }
        helper.setURL(mUrl);
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getCustomersByIds(
            String accessToken, String accountId, String pageToken, List ids) throws IOException {
        HttpHelper helper = new HttpHelper();
        String mUrl = "";
        // The batch URL is built only when accountId is non-null and non-empty; otherwise mUrl
        // stays "".
        if (accountId != null && !accountId.equals("")) {
            mUrl = UrlBuilder.build(new StringBuilder(), Endpoints.accountBaseUrl, "/", accountId, "/customer/id/batch");
        }
        // With a page token, the cursor and a fixed limit of 30 are added as a query.
        // fetchCustomerContact passes null, so it sends no query.
        if (pageToken != null) mUrl += "?cursor=" + pageToken + "&limit=30";
        helper.setURL(mUrl);
        helper.setRequestMethod(HttpMethod.POST);
        helper.setHeaders(buildAuthHeaders(accessToken));
        // The ids list becomes a JSON array body; a list holding "c1" and "c2" is sent as
        // ["c1","c2"] in a POST.
        helper.setPayload(new JSONArray(ids).toString());
        return HttpConnectionUtil.sendRequest(helper);
    }

    /**
     * Looks up one customer through the batch-by-id endpoint using the saved token and account id.
     * It saves all returned customers as CUSTOMER contacts, then returns the stored contact with
     * its contact methods attached. It returns null for a status other than 200 or 201, "ok"
     * false, or any exception while parsing, saving or reading back.
     */
    public static EntityJDO fetchCustomerContact(Context context, String customerId) {
        try {
            PreferenceHelper preferenceHelper = new PreferenceHelper(context);
            SharedPreferences prefs = preferenceHelper.getPreferences();
            HttpHelper response = getCustomersByIds(
                    prefs.getString("fullAuth_accessToken", ""),
                    prefs.getString("account_id", ""),
                    null,
                    Collections.singletonList(customerId));
            // Both 200 and 201 are accepted as success here, unlike the stream and user fetches,
            // which accept 200 only.
            if (response.getResponseStatusCode() == 200 || response.getResponseStatusCode() == 201) {
                try {
                    JSONObject obj = new JSONObject(response.getResponseData());
                    JSONArray customers;
                    if (obj.getBoolean("ok")) {
                        MessageParser messageParser = new MessageParser();
                        customers = obj.getJSONObject("data").getJSONArray("customers");
                        // Saving goes through MessageParser with the whole customers array as JSON
                        // text, so every customer in the response is stored, not only the one
                        // requested.
                        messageParser.saveContacts(customers.toString(), EntityJDO.ContactType.CUSTOMER, context, false);
                        ContactTable contactTable = new ContactTable(context);
                        // The contact is read back from ContactTable by the requested id, so the
                        // returned object is the stored row rather than the parsed JSON.
                        EntityJDO customerContact = contactTable.getContactDetails(customerId);
                        ContactMethodDatabase contactMethodDatabase = new ContactMethodDatabase(context);
                        // Contact methods are kept in their own database and are loaded by the
                        // stored contact's id and set on it before returning.
                        customerContact.setContactMethods(contactMethodDatabase.getContactMethods(customerContact.getID()));
                        return customerContact;
                    }
                } catch (Exception e) {
                    SentryLogger.SentryReporter.reportException(e);
                    e.printStackTrace();
                    return null;
                }
            }
        } catch (IOException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
        return null;
    }

    public static HttpHelper createCustomer(String accountId, String payload, String token) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The URL is accountByIdUrl + accountId + "/customer", with no separator added, so the
        // base must already end where the id belongs.
        helper.setURL(Endpoints.accountByIdUrl + accountId + "/customer");
        helper.setRequestMethod(HttpMethod.POST);
        helper.setPayload(payload);
        helper.setHeaders(buildAuthHeaders(token));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper updateCustomer(
            String accountId, String payload, String accessToken, String customerId) throws IOException {
        HttpHelper helper = new HttpHelper();
        StringBuilder url = new StringBuilder();
        // The builder starts with accountUrl, "/", the account id and "/customer/"; the customer
        // id is then appended as the last segment.
        AuthHeaders.appendAll(url, Endpoints.accountUrl, "/", accountId, "/customer/");
        url.append(customerId);
        helper.setURL(url.toString());
        helper.setRequestMethod(HttpMethod.PUT);
        helper.setPayload(payload);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper createScheduleEvent(String payload, String accessToken) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The path "/schedule/v1/events" is added to schedulingApiUrl; the schedule-event methods
        // further down use schedulingEngineUrl instead.
        helper.setURL(Endpoints.schedulingApiUrl + "/schedule/v1/events");
        helper.setRequestMethod(HttpMethod.POST);
        helper.setPayload(payload);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper postCustomerResource(String accessToken, String accountId, String payload) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The URL is accountBaseUrl, "/", the account id, then streamPath from Endpoints.
        helper.setURL(Endpoints.accountBaseUrl + "/" + accountId + Endpoints.streamPath);
        // POST goes through initRequest, and the payload is set after the headers; the order of
        // these setters does not matter before sendRequest.
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.POST);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        helper.setPayload(payload);
        return HttpConnectionUtil.sendRequest(helper);
    }

    // endregion

    // region Users

    public static HttpHelper getUsers(String accessToken, String accountId, String next) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The base already holds "?status=active&limit=30", so a cursor has to be joined with "&".
        String mUrl = UrlBuilder.build(new StringBuilder(), Endpoints.accountUrl, "/", accountId, "/user?status=active&limit=30");
        // The cursor is skipped when next is null or blank, so both mean the first page.
        if (next != null && !next.trim().equalsIgnoreCase("")) {
            mUrl = ContactFilterFactory.appendParam(mUrl, "&cursor=", next);
        }
        Log.i("AWAPI", "Url - " + mUrl);
        helper.setURL(mUrl);
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.GET);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getUsersSince(
            long since, String accessToken, String accountId, String cursor) throws IOException {
        HttpHelper helper = new HttpHelper();
        // A cursor takes precedence over since. For since 900 and cursor "", the URL ends
        // "/user?limit=100&since=900"; for cursor "x" it ends "/user?limit=100&cursor=x" and since
        // is dropped. cursor must not be null, and a cursor of spaces is not treated as empty.
        String param = cursor.isEmpty()
                ? UrlBuilder.build(new StringBuilder(), "since=", since)
                : "cursor=" + cursor;
        StringBuilder url = new StringBuilder();
        // This method uses a limit of 100, whereas getUsers uses 30.
        AuthHeaders.appendAll(url, Endpoints.accountUrl, "/", accountId, "/user?limit=100&");
        String mUrl = url.append(param).toString();
        Log.i("AWAPI", "Url - " + mUrl);
        helper.setURL(mUrl);
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.GET);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        return HttpConnectionUtil.sendRequest(helper);
    }

    /**
     * Fetches one user from userUrl/{contactId}, classifies it as BOT, STAFF or GUEST, stores it
     * in ContactTable and returns the stored row. It returns null for a non-200 status, a null
     * body, "ok" false, or a JSON or mapping failure.
     */
    public static EntityJDO fetchUserContact(Context context, String contactId) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
        SharedPreferences prefs = preferenceHelper.getPreferences();
        String url = Endpoints.userUrl + "/" + contactId;
        HttpHelper helper = new HttpHelper();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", UrlBuilder.getPrefixedPref(
                prefs, "fullAuth_accessToken", "", new StringBuilder("Bearer ")));
        headers.put("Content-Type", "application/json");
        helper.setHeaders(headers);
        helper.setRequestMethod(HttpMethod.GET);
        helper.setURL(url);
        try {
            HttpHelper response = HttpConnectionUtil.sendRequest(helper);
            if (response.getResponseStatusCode() == 200 && response.getResponseData() != null) {
                JSONObject obj = new JSONObject(response.getResponseData());
                if (obj.getBoolean("ok")) {
                    ArrayList<Contact> contactJdos = new ArrayList<>();
                    ObjectMapper mapper = new ObjectMapper();
                    // Jackson's readValue throws IOException subtypes on bad JSON, so mapping
                    // failures end in the IOException catch and yield null.
                    Contact contactJdo = mapper.readValue(
                            obj.getJSONObject("data").getJSONObject("user").toString(), Contact.class);
                    // getBoolean("bot") throws JSONException when the user object has no "bot"
                    // field, so such a user is not stored and null is returned.
                    boolean isBot = obj.getJSONObject("data").getJSONObject("user").getBoolean("bot");
                    if (isBot) {
                        contactJdo.setUserType(EntityJDO.ContactType.BOT);
                    } else {
                        // A non-bot user is STAFF when its trimmed account id equals the saved
                        // account_id, and GUEST otherwise. With saved "A1", a user account "A1 "
                        // gives STAFF and "B7" gives GUEST. The user's account id must not be
                        // null, because trim is called on it.
                        boolean isStaff = prefs.getString("account_id", "")
                                .equals(contactJdo.getAccountId().trim());
                        contactJdo.setUserType(isStaff ? EntityJDO.ContactType.STAFF : EntityJDO.ContactType.GUEST);
                    }
                    contactJdos.add(contactJdo);
                    ContactTable contactTable = new ContactTable(context);
                    contactTable.insertContacts(contactJdos);
                    // The return value is read back from the table by contactId rather than taken
                    // from the parsed object.
                    return contactTable.getContactDetails(contactId);
                } else {
                    LoadingObserver.getInstance().log(
                            "Custom crash - Contact is missing, Requested url  : "
                            + response.getURL().replace("https://", "")
                            + "   Response code : " + response.getResponseStatusCode());
                }
            } else {
                LoadingObserver.getInstance().log(
                        "Custom crash - Contact is missing, Requested Contact id   : "
                        + response.getURL().replace("https://", "")
                        + "   Response code : " + response.getResponseStatusCode());
            }
        } catch (IOException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } catch (JSONException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches users by id in one batch POST and stores them. It returns true only once at least
     * one user has been stored; an empty users array, a non-200 status, "ok" false or an IO/JSON
     * failure returns false.
     */
    public static boolean fetchUsersByIds(FragmentActivity activity, ArrayList ids) {
        try {
            // The id list becomes the JSON array body, and the URL uses the saved account_id, so
            // the caller passes ids only.
            JSONArray idsArray = new JSONArray(ids);
            PreferenceHelper preferenceHelper = new PreferenceHelper(activity);
            SharedPreferences prefs = preferenceHelper.getPreferences();
            String url = Endpoints.accountUrl + "/" + prefs.getString("account_id", "") + "/user/id/batch";
            HashMap<String, String> headers = new HashMap<>();
            // The header value is built by plain concatenation here, without AuthHeaders.
            headers.put("Authorization", "Bearer " + prefs.getString("fullAuth_accessToken", ""));
            headers.put("Content-Type", "application/json");
            HttpHelper helper = new HttpHelper();
            helper.setURL(url);
            helper.setHeaders(headers);
            helper.setRequestMethod(HttpMethod.POST);
            helper.setPayload(idsArray.toString());
            HttpHelper response = HttpConnectionUtil.sendRequest(helper);
            if (response.getResponseStatusCode() == 200) {
                JSONObject obj = new JSONObject(response.getResponseData());
                if (obj.getBoolean("ok")) {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONArray usersArray = obj.getJSONObject("data").getJSONArray("users");
                    ArrayList<Contact> users = new ArrayList<>();
                    // An empty users array skips the insert and leads to false even though the
                    // request succeeded.
                    if (usersArray.length() > 0) {
                        for (int i = 0; i < usersArray.length(); i++) {
                            // Each array element is mapped on its own to Contact. Unlike
                            // fetchUserContact, no user type is assigned before insertion.
                            users.add(mapper.readValue(usersArray.getJSONObject(i).toString(), Contact.class));
                        }
                        ContactTable contactTable = new ContactTable(activity);
                        contactTable.insertContacts(users);
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } catch (JSONException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
        return false;
    }

    public static HttpHelper updatePassword(
            String accountId, String userId, String token, String payload) throws Exception {
        HttpHelper helper = new HttpHelper();
        StringBuilder url = new StringBuilder();
        // The builder starts with accountApiV2Url, the account id, "/user/" and the user id; no
        // slash is added after the base.
        AuthHeaders.appendAll(url, Endpoints.accountApiV2Url, accountId, "/user/", userId);
        url.append("/pwd/update?brandId=");
        // The brandId query value is taken from CommonHelper.getServerUrl(), not from any
        // parameter.
        url.append(CommonHelper.getServerUrl());
        helper.setURL(url.toString());
        helper.setRequestMethod(HttpMethod.PUT);
        helper.setHeaders(buildAuthHeaders(token));
        helper.setPayload(payload);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper updateMember(String payload, String memberId, String token, boolean appended) throws IOException {
        HttpHelper helper = new HttpHelper();
        // With appended true the URL is userBaseUrl alone and memberId is unused; with false,
        // "?userId=" and memberId are added. memberId must not be null when appended is false,
        // because concat would throw.
        helper.setURL(Endpoints.userBaseUrl + (appended ? "" : "?userId=".concat(memberId)));
        helper.setRequestMethod(HttpMethod.PUT);
        helper.setPayload(payload);
        helper.setHeaders(buildAuthHeaders(token));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getMyRole(String accessToken) throws IOException {
        HttpHelper helper = new HttpHelper();
        // "/role/me" is added to accountUrl, so this GET needs no account id; the token alone sets
        // the scope.
        helper.setURL(Endpoints.accountUrl + "/role/me");
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getConfig(String token) throws Exception {
        HttpHelper helper = new HttpHelper();
        // A plain GET of visitorMeUrl; the signature declares Exception although only the send can
        // fail here.
        helper.setURL(Endpoints.visitorMeUrl);
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(token));
        return HttpConnectionUtil.sendRequest(helper);
    }

    // endregion

    // region Reminders / Tasks

    public static HttpHelper getReminder(String reminderId, String accessToken) throws IOException, RuntimeException {
        // The reminder id is checked before the token, so when both are bad the reminder-id error
        // is raised. Null gives NullPointerException, and blank-after-trim gives RuntimeException.
        if (reminderId == null) throw new NullPointerException("Reminder id should not null");
        if (reminderId.trim().equalsIgnoreCase("")) throw new RuntimeException("Reminder id should not empty");
        if (accessToken == null) throw new NullPointerException("AccessToken should not be null");
        if (accessToken.trim().equalsIgnoreCase("")) throw new RuntimeException("AccessToken should not be empty");
        HttpHelper helper = new HttpHelper();
        // The reminder id is joined straight onto reminderUrl, which must therefore end with its
        // own separator.
        helper.setURL(Endpoints.reminderUrl + reminderId);
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper updateReminder(
            String reminderId, String payload, String accessToken) throws Exception {
        HttpHelper helper = new HttpHelper();
        helper.setURL(Endpoints.reminderV2Url + reminderId);
        // An empty payload turns the call into a DELETE with no body; any other payload is sent as
        // a PUT. payload must not be null, because isEmpty is called on it.
        if (payload.isEmpty()) {
            helper.setRequestMethod(HttpMethod.DELETE);
        } else {
            helper.setRequestMethod(HttpMethod.PUT);
            helper.setPayload(payload);
        }
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper moveReminder(
            String accessToken, String payload, String reminderId, String moveType) throws Exception {
        // The token and the reminder id are checked first for null and then for blank. moveType is
        // only tested for blank, so a null moveType fails with NullPointerException from trim.
        if (accessToken == null) throw new NullPointerException("AccessToken id should not be null");
        if (accessToken.trim().equalsIgnoreCase("")) throw new RuntimeException("AccessToken id should not be empty");
        if (reminderId == null) throw new NullPointerException("Reminder id should not be null");
        if (reminderId.trim().equalsIgnoreCase("")) throw new RuntimeException("Reminder id should not be empty");
        if (moveType.trim().equalsIgnoreCase("")) throw new RuntimeException("Reminder move type should not be empty");
        HttpHelper helper = new HttpHelper();
        // For reminder "r1" and moveType "m", the URL is reminderV2Url + "r1/m".
        helper.setURL(UrlBuilder.build(new StringBuilder(), Endpoints.reminderV2Url, reminderId, "/", moveType));
        helper.setRequestMethod(HttpMethod.PUT);
        // The payload is attached only when non-empty, so an empty string sends a PUT with no
        // body; payload must not be null.
        if (!payload.isEmpty()) helper.setPayload(payload);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getEventsSince(long since, String accessToken) throws IOException {
        HttpHelper helper = new HttpHelper();
        // since is a long appended as decimal text, for example 1000 gives guestUserUrl +
        // "?since=1000".
        String url = Endpoints.guestUserUrl + "?since=" + since;
        Log.i("AWAPI", "Url - " + url);
        helper.setURL(url);
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.GET);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getEventsPage(String token, String cursor) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The cursor is appended as given; a null cursor would be sent as the text "null".
        helper.setURL(Endpoints.guestUserUrl + "?cursor=" + cursor);
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.GET);
        AuthHeaders.putBearerHeader("Bearer ", token, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper patchScheduleEvents(String payload, String accessToken) throws IOException {
        HttpHelper helper = new HttpHelper();
        // Same path as postScheduleEvents but sent as PATCH, with the payload set before the
        // method.
        helper.setURL(Endpoints.schedulingEngineUrl + "/schedule/v1/events");
        helper.setPayload(payload);
        helper.setRequestMethod(HttpMethod.PATCH);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper postScheduleEvents(String payload, String accessToken) throws IOException {
        HttpHelper helper = new HttpHelper();
        // Posts a new schedule event to schedulingEngineUrl under "/schedule/v1/events";
        // createScheduleEvent posts the same path on schedulingApiUrl.
        helper.setURL(Endpoints.schedulingEngineUrl + "/schedule/v1/events");
        helper.setRequestMethod(HttpMethod.POST);
        helper.setPayload(payload);
        helper.setHeaders(buildAuthHeaders(accessToken));
        // concat throws NullPointerException on a null payload, so payload must not be null here.
        Log.d("AWAPI", "the payload is ".concat(payload));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper eventKeyDelete(String eventKey, String accessToken) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The key is put straight into the query with a fixed action=EVENT; for key "k1" the URL
        // ends "/schedule/v1/events?key=k1&action=EVENT".
        helper.setURL(UrlBuilder.build(new StringBuilder(), Endpoints.schedulingEngineUrl,
                "/schedule/v1/events?key=", eventKey, "&action=EVENT"));
        helper.setRequestMethod(HttpMethod.DELETE);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper submitQuery(String payload, String accessToken) throws IOException {
        HttpHelper helper = new HttpHelper();
        // POSTs the caller's payload to setReminderUrl with the standard headers.
        helper.setURL(Endpoints.setReminderUrl);
        helper.setRequestMethod(HttpMethod.POST);
        helper.setPayload(payload);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper postArrayToServer(Context context, JSONArray json) throws IOException {
        // The token comes from preferences, not from a parameter, so the caller supplies only the
        // context and the JSON body.
        String url = Endpoints.inviterUrl;
        String token = new PreferenceHelper(context).getPreferences()
                .getString("fullAuth_accessToken", "");
        HttpHelper helper = new HttpHelper();
        HashMap<String, String> headers = new HashMap<>();
        AuthHeaders.putBearerHeader("Bearer ", token, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        helper.setURL(url);
        // The JSONArray is sent as its string form, for example ["a","b"].
        helper.setPayload(json.toString());
        helper.setRequestMethod(HttpMethod.POST);
        helper.setHeaders(headers);
        return HttpConnectionUtil.sendRequest(helper);
    }

    // endregion

    // region Files

    public static HttpHelper uploadFile(
            Context context,
            String uploadUrl,
            Uri filePath,
            final FileMetaJDO fileMetaJdo,
            final ProgressPublisher publisher) throws Exception {
        // Sends a file upload. The body is not a string payload: the file Uri, its metadata and
        // the progress publisher are handed to HttpConnectionUtil.uploadFile.
        HttpHelper helper = new HttpHelper();
        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
        SharedPreferences prefs = preferenceHelper.getPreferences();
        helper.setURL(uploadUrl);
        helper.setRequestMethod(HttpMethod.POST);
        // The payload is cleared to null because the file content is handled by uploadFile and not
        // through setPayload.
        helper.setPayload(null);
        HashMap<String, String> headers = new HashMap<>();
        // Only Authorization is set here; no JSON Content-Type is added, since the body is file
        // content.
        headers.put("Authorization", UrlBuilder.getPrefixedPref(
                prefs, "fullAuth_accessToken", "", new StringBuilder("Bearer ")));
        helper.setHeaders(headers);
        HttpConnectionUtil.uploadFile(context, filePath, helper, fileMetaJdo, publisher);
        // The helper that was passed to uploadFile is returned, not a separate response object.
        return helper;
    }

    public static HttpHelper getImageFiles(String accessToken) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The image filter is a fixed query on recentFilesUrl, and only the Authorization header
        // is added.
        helper.setURL(Endpoints.recentFilesUrl + "?fileType=image");
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.GET);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        helper.setHeaders(map);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper shareFiles(
            String accessToken, List fileIds, String accessType,
            ArrayList users, ArrayList streams) throws IOException, JSONException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(Endpoints.fileAccessUrl);
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.PUT);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        helper.setHeaders(map);
        // The JSON content type is set through setContentType and not as a header entry in the
        // map.
        helper.setContentType("application/json");
        JSONObject json = new JSONObject();
        // The body always has access_type and fileIds; for access "x" and one file "f1" it begins
        // {"access_type":"x","fileIds":["f1"]}.
        json.put("access_type", accessType);
        json.put("fileIds", new JSONArray(fileIds));
        // users and streams are left out of the body when empty, but both lists must be non-null
        // because size() is called on them.
        if (users.size() > 0) json.put("users", new JSONArray(users));
        if (streams.size() > 0) json.put("streams", new JSONArray(streams));
        helper.setPayload(json.toString());
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper postDetails(String accessToken, String accountId, String payload) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The URL is accountBaseUrl, "/", the account id and batchConversationPath, sent as a POST
        // with the caller's payload.
        helper.setURL(Endpoints.accountBaseUrl + "/" + accountId + Endpoints.batchConversationPath);
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.POST);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        helper.setPayload(payload);
        return HttpConnectionUtil.sendRequest(helper);
    }

    // endregion

    // region Notifications / Integrations

    public static HttpHelper getPagedNotifications(Context context, String cursor) throws IOException {
        String processedUrl = Endpoints.inviteGuestUrl;
        // A null cursor fetches the first page from inviteGuestUrl as is. Any non-null cursor,
        // including "", is added with "?cursor=" through appendParam.
        if (cursor != null) {
            processedUrl = ContactFilterFactory.appendParam(processedUrl, "?cursor=", cursor);
        }
        HttpHelper helper = new HttpHelper();
        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
        // The token comes from preferences; a missing key sends an empty bearer value.
        String token = preferenceHelper.getPreferences().getString("fullAuth_accessToken", "");
        HashMap<String, String> headers = new HashMap<>();
        AuthHeaders.putBearerHeader("Bearer ", token, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        helper.setURL(processedUrl);
        helper.setHeaders(headers);
        helper.setRequestMethod(HttpMethod.GET);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getMessagesBefore(String accessToken, String maxDate) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The page size is fixed at 50, and maxDate is appended as given with no encoding.
        helper.setURL(Endpoints.notificationUrl + "?limit=50&maxDate=" + maxDate);
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper markRead(String accessToken, String notifId) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The URL is notificationsUrl/{notifId}/read, sent as a PUT with no body.
        helper.setURL(UrlBuilder.build(new StringBuilder(), Endpoints.notificationsUrl, "/", notifId, "/read"));
        helper.setRequestMethod(HttpMethod.PUT);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper postAction(String token, String notifId) {
        HttpHelper helper = new HttpHelper();
        // notifId is appended straight after rtmSubscribeUrl with no separator, so the base must
        // end where the id belongs.
        helper.setURL(Endpoints.rtmSubscribeUrl + notifId);
        helper.setRequestMethod(HttpMethod.POST);
        helper.setPayload(null);
        HashMap<String, String> headers = new HashMap<>();
        AuthHeaders.putBearerHeader("Bearer ", token, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        helper.setHeaders(headers);
        // An IOException is reported and the unsent helper is returned, so callers read the
        // outcome from the helper rather than from an exception.
        try {
            return HttpConnectionUtil.sendRequest(helper);
        } catch (IOException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
            return helper;
        }
    }

    public static HttpHelper getFeedItem(String accessToken, String feedId) throws Exception {
        HttpHelper helper = new HttpHelper();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        AuthHeaders.putBearerHeader("Bearer ", accessToken, headers, "Authorization");
        helper.setHeaders(headers);
        // The feed id is joined to feedUrl with a "/", and the request is a GET.
        helper.setURL(Endpoints.feedUrl + "/" + feedId);
        helper.setRequestMethod(HttpMethod.GET);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper postUserResource(String accessToken, String contextId, String payload) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The URL is feedUrl, "/", the context id, then commentPath from Endpoints.
        helper.setURL(Endpoints.feedUrl + "/" + contextId + Endpoints.commentPath);
        HashMap<String, String> headers = new HashMap<>();
        AuthHeaders.putBearerHeader("Bearer ", accessToken, headers, "Authorization");
        helper.setHeaders(headers);
        // The content type is set through setContentType, not placed in the header map.
        helper.setContentType("application/json");
        helper.setHeaders(headers);
        helper.setContentType("application/json");
        helper.setRequestMethod(HttpMethod.POST);
        helper.setPayload(payload);
        return HttpConnectionUtil.sendRequest(helper);
    }

    /**
     * Builds a feed post of type "activity" from the content, optional attachment links and
     * optional mentions, then POSTs it to feedUrl with the saved token. Network failure is
     * reported and the unsent helper is returned.
     */
    public static HttpHelper postActivity(
            Context context, JSONArray mentionedUsers, String content, ArrayList attachmentsIdsInString) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
        SharedPreferences prefs = preferenceHelper.getPreferences();
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            // attachmentLinks is included only when the list has at least one entry; the list
            // itself must not be null.
            if (attachmentsIdsInString.size() > 0) {
                json.put("attachmentLinks", new JSONArray(attachmentsIdsInString));
            }
            json.put("type", "activity");
            // mentionedUsers is left out for an empty array, so a post without mentions carries
            // only content, type and maybe attachments.
            if (mentionedUsers.length() > 0) {
                json.put("mentionedUsers", mentionedUsers);
            }
        } catch (JSONException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
        HttpHelper helper = new HttpHelper();
        helper.setURL(Endpoints.feedUrl);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", UrlBuilder.getPrefixedPref(
                prefs, "fullAuth_accessToken", "", new StringBuilder("Bearer ")));
        headers.put("Content-Type", "application/json");
        helper.setHeaders(headers);
        // JSON is declared both as a header entry and through setContentType.
        helper.setContentType("application/json");
        helper.setRequestMethod(HttpMethod.POST);
        helper.setPayload(json.toString());
        try {
            return HttpConnectionUtil.sendRequest(helper);
        } catch (IOException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
            return helper;
        }
    }

    public static HttpHelper sendRequest(
            String path,
            String accessToken,
            HttpMethod httpMethod,
            String feedId,
            String payload) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The path is appended straight after the feed id, so it needs its own leading separator.
        // For feedId "f1" and path "/x" the URL is feedUrl + "/f1/x".
        helper.setURL(UrlBuilder.build(new StringBuilder(), Endpoints.feedUrl, "/", feedId, path));
        helper.setHeaders(buildAuthHeaders(accessToken));
        helper.setRequestMethod(httpMethod);
        // The caller chooses the method and payload; a null payload is passed to setPayload as it
        // is.
        helper.setPayload(payload);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper deleteResource(String accessToken, String parentId, String itemId) throws IOException {
        HttpHelper helper = new HttpHelper();
        StringBuilder url = new StringBuilder();
        // The builder starts with recentConversationUrl, the parent id and a trailing "/"; the
        // item id completes the path.
        AuthHeaders.appendAll(url, Endpoints.recentConversationUrl, "/", parentId, "/");
        helper.setURL(url.append(itemId).toString());
        // DELETE goes through initRequest and carries no body.
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.DELETE);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper postJson(String payload, String accessToken) {
        HttpHelper helper = new HttpHelper();
        // POSTs to signupIndirectUrl with JSON and Bearer headers.
        helper.setURL(Endpoints.signupIndirectUrl);
        helper.setRequestMethod(HttpMethod.POST);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        AuthHeaders.putBearerHeader("Bearer ", accessToken, headers, "Authorization");
        helper.setHeaders(headers);
        try {
            // setPayload and the send share one try, so an IOException from either returns the
            // unsent helper instead of propagating.
            helper.setPayload(payload);
            return HttpConnectionUtil.sendRequest(helper);
        } catch (IOException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
            return helper;
        }
    }

    public static HttpHelper postChatAction(ChatActivity activity, String invitationId) throws IOException {
        HttpHelper helper = new HttpHelper();
        PreferenceHelper preferenceHelper = new PreferenceHelper(activity);
        String accessToken = preferenceHelper.getPreferences().getString("fullAuth_accessToken", "");
        // The invitation id is the last path segment of acceptInviteUrl, and the POST carries no
        // body.
        helper.setURL(Endpoints.acceptInviteUrl + "/" + invitationId);
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.POST);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper declineGuestInvite(ChatActivity activity, String invitationId) throws IOException {
        HttpHelper helper = new HttpHelper();
        PreferenceHelper preferenceHelper = new PreferenceHelper(activity);
        String accessToken = preferenceHelper.getPreferences().getString("fullAuth_accessToken", "");
        helper.setURL(Endpoints.declineInviteUrl + "/" + invitationId);
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.DELETE);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        // The response is logged with its status and body before being returned, unlike the other
        // methods, which return the sent helper directly.
        HttpHelper response = HttpConnectionUtil.sendRequest(helper);
        Log.i("AWAPI", "The guest decline response  : " + response.getResponseStatusCode()
                + "           :       " + response.getResponseData());
        return response;
    }

    // endregion

    // region Chat / Messages

    public static HttpHelper clearUnreadCount(ChatActivity activity, EntityJDO entity) throws IOException {
        String accessToken = new PreferenceHelper(activity).getPreferences().getString("fullAuth_accessToken", "");
        HttpHelper helper = new HttpHelper();
        // When entity, its type or its id is null, no request is made and null is returned, so
        // callers must check for null as well as read the status.
        if (entity != null && entity.getType() != null && entity.getID() != null) {
            Log.i("AWAPI", "The clear count url is : " + Endpoints.unreadUrl + "/" + entity.getType() + "/" + entity.getID());
            // Customers are cleared by their user type, everything else by the entity type
            String type = entity.getUserType() != null && entity.getUserType() == EntityJDO.ContactType.CUSTOMER
                    ? entity.getUserType().getValue() : entity.getType().getValue();
            StringBuilder url = new StringBuilder();
            // The builder starts with unreadUrl, "/", the chosen type and "/"; the entity id
            // completes the DELETE path.
            AuthHeaders.appendAll(url, Endpoints.unreadUrl, "/", type, "/");
            helper.setURL(url.append(entity.getID()).toString());
            HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.DELETE);
            AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
            map.put("Content-Type", "application/json");
            helper.setHeaders(map);
            return HttpConnectionUtil.sendRequest(helper);
        }
        return null;
    }

    public static HttpHelper postChatMessage(
            String token, String accountId, String contextId, String context, String message) throws IOException, JSONException {
        HttpHelper helper = new HttpHelper();
        StringBuilder url = new StringBuilder();
        AuthHeaders.appendAll(url, Endpoints.accountUrl, "/", accountId, "/chat/");
        // The chat path continues the account prefix. For context "c" and contextId "42" the URL
        // is accountUrl/{accountId}/chat/c/42/message.
        helper.setURL(UrlBuilder.build(url, context, "/", contextId, "/message"));
        helper.setRequestMethod(HttpMethod.POST);
        JSONObject json = new JSONObject();
        // The raw message is wrapped as {"msg": message}, so JSONObject escapes quotes and control
        // characters in the text.
        json.put("msg", message);
        helper.setPayload(json.toString());
        HashMap header = new HashMap();
        AuthHeaders.putBearerHeader("Bearer ", token, header, "Authorization");
        header.put("Content-Type", "application/json");
        helper.setHeaders(header);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper deleteMessages(
            String accessToken, String accountId, ArrayList messageIds) throws IOException, JSONException {
        // The token and account id are each checked for null and then for blank, in that order,
        // before anything is built.
        if (accessToken == null)
            throw new NullPointerException("Accesstoken id should not null");
        if (accessToken.trim().equalsIgnoreCase(""))
            throw new RuntimeException("Acctoken id should not be empty");
        if (accountId == null)
            throw new NullPointerException("Account id should not be null");
        if (accountId.trim().equalsIgnoreCase(""))
            throw new RuntimeException("Account id should not be empty");
        // messageIds must not be null. An empty list raises RuntimeException, so a DELETE with an
        // empty id array is never sent.
        if (messageIds.size() <= 0)
            throw new RuntimeException("Delete message id should not be size 0");
        HttpHelper helper = new HttpHelper();
        helper.setURL(UrlBuilder.build(new StringBuilder(), Endpoints.accountUrl, "/", accountId, "/chat"));
        helper.setRequestMethod(HttpMethod.DELETE);
        helper.setHeaders(buildAuthHeaders(accessToken));
        Log.d("AWAPI", "hte message if of the delete message id's are " + messageIds);
        // The ids go in the body of the DELETE as a JSON array, since the URL names only the
        // account's chat collection.
        helper.setPayload(new JSONArray(messageIds).toString());
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper pinMessage(
            String accountId, String messageId, String accessToken,
            String markType, ChatMessageJDO chatMessageJdo, String context) throws IOException, RuntimeException {
        // The account id, token and message id are checked for null and blank. markType, context
        // and chatMessageJdo are not checked, so nulls there fail later with NullPointerException.
        if (accountId == null) throw new NullPointerException("Account id should not be null");
        if (accountId.trim().equalsIgnoreCase("")) throw new RuntimeException("Account id should not be empty");
        if (accessToken == null) throw new NullPointerException("AccessToken should not be null");
        if (accessToken.trim().equalsIgnoreCase("")) throw new RuntimeException("AccessToken should not be empty");
        if (messageId == null) throw new NullPointerException("Message id should not be null");
        if (messageId.trim().equalsIgnoreCase("")) throw new RuntimeException("Message id should not be empty");
        // markUrl becomes "mark/pin" only when markType equals "pin" in any case; every other
        // value, including "", chooses "unmark/pin".
        String markUrl = "unmark/pin";
        if (markType.equalsIgnoreCase("pin")) markUrl = "mark/pin";
        StringBuilder mUrlBuilder = new StringBuilder();
        AuthHeaders.appendAll(mUrlBuilder, Endpoints.accountUrl, "/", accountId, "/chat/message/");
        AuthHeaders.appendAll(mUrlBuilder, messageId, "/", markUrl, "?context=");
        // This general URL is
        // accountUrl/{accountId}/chat/message/{messageId}/{markUrl}?context={context}, with the
        // caller's context appended as given.
        String mUrlMark = mUrlBuilder.append(context).toString();
        StringBuilder markPinUrlPrefix = new StringBuilder();
        AuthHeaders.appendAll(markPinUrlPrefix, Endpoints.accountUrl, "/", accountId, "/chat/message/");
        // For SMS messages the mark path puts markType itself into the path and fixes
        // context=CUSTOMER. For message "m1" and markType "pin" it ends
        // "/chat/message/m1/mark/pin?context=CUSTOMER".
        String mUrlMarkPin = UrlBuilder.build(markPinUrlPrefix, messageId, "/mark/", markType, "?context=CUSTOMER");
        StringBuilder unmarkPinUrlPrefix = new StringBuilder();
        AuthHeaders.appendAll(unmarkPinUrlPrefix, Endpoints.accountUrl, "/", accountId, "/chat/message/");
        String mUrlUnmarkPin = UrlBuilder.build(new StringBuilder(), unmarkPinUrlPrefix, messageId, "/unmark/pin?context=CUSTOMER");
        HttpHelper helper = new HttpHelper();
        // Messages whose type equals "sms" in any case use the CUSTOMER-context URLs and pick mark
        // or unmark by markType; all other messages use mUrlMark with the caller's context.
        if (chatMessageJdo.getType().equalsIgnoreCase("sms")) {
            if (markType.equalsIgnoreCase("pin")) helper.setURL(mUrlMarkPin);
            else helper.setURL(mUrlUnmarkPin);
        } else {
            helper.setURL(mUrlMark);
        }
        // Pinning is a POST and any other markType is a PUT; no body is sent in either case.
        if (markType.equalsIgnoreCase("pin")) helper.setRequestMethod(HttpMethod.POST);
        else helper.setRequestMethod(HttpMethod.PUT);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    // endregion

    // region Channel / Room

    public static HttpHelper getClaimRoom(String accessToken) throws IOException {
        HttpHelper helper = new HttpHelper();
        // A plain GET of claimRoomUrl with the standard JSON and Bearer headers.
        helper.setURL(Endpoints.claimRoomUrl);
        helper.setRequestMethod(HttpMethod.GET);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    // endregion

    // region Teams / Settings

    public static HttpHelper getTeleportMessages(
            String accessToken, String accountId, String roomId,
            Long startTime, Long endTime, String limit) throws RuntimeException, IOException {
        // The token, account id and room id are checked for null and blank first. startTime and
        // endTime are unboxed below, so a null Long for either throws NullPointerException.
        if (accessToken == null) throw new NullPointerException("AccessToken should not be null");
        if (accessToken.trim().equalsIgnoreCase("")) throw new RuntimeException("AccessToken should not be empty");
        if (accountId == null) throw new NullPointerException("Account Id should not null");
        if (accountId.trim().equalsIgnoreCase("")) throw new RuntimeException("Account id should not be empty");
        if (roomId == null) throw new NullPointerException("Room id should not be null");
        if (roomId.trim().equalsIgnoreCase("")) throw new RuntimeException("Rooom id should not empty");
        StringBuilder mUrlBuilder = new StringBuilder();
        AuthHeaders.appendAll(mUrlBuilder, Endpoints.accountUrl, "/", accountId, "/conversation/message/teleport/room/");
        String mUrl = mUrlBuilder.append(roomId).toString();
        // A startTime of zero or less is left out; a positive value opens the query string with
        // "?".
        if (startTime > 0L) {
            mUrl += "?startTime=" + startTime;
        }
        if (endTime > 0L) {
            // endTime is joined with "&" when a query already exists and with "?" otherwise, and
            // is left out when zero or less.
            mUrl = AuthHeaders.newBuilder(mUrl)
                    .append((mUrl.contains("?") ? "&endTime=" : "?endTime=") + endTime)
                    .toString();
        }
        // limit is always sent, with the separator chosen the same way. Start 10 and end 0 give
        // "?startTime=10" followed by "&limit="; start 0 and end 0 make limit open the query with
        // "?limit=".
        if (mUrl.contains("?")) {
            mUrl = ContactFilterFactory.appendParam(mUrl, "&limit=", limit);
        } else {
            mUrl = ContactFilterFactory.appendParam(mUrl, "?limit=", limit);
        }
        // fetchAsc=true is always last, so results are asked for in ascending order, unlike
        // getAccountItems, which sends false.
        mUrl = mUrl.contains("?") ? mUrl.concat("&fetchAsc=true") : mUrl.concat("?fetchAsc=true");
        HttpHelper helper = new HttpHelper();
        helper.setURL(mUrl);
        helper.setHeaders(buildAuthHeaders(accessToken));
        helper.setRequestMethod(HttpMethod.GET);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getDefaults(String accessToken) {
        HttpHelper helper = new HttpHelper();
        // A GET of rtmInitUrl. An IOException is reported and the unsent helper is returned
        // instead of thrown.
        helper.setURL(Endpoints.rtmInitUrl);
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.GET);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        try {
            return HttpConnectionUtil.sendRequest(helper);
        } catch (IOException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
            return helper;
        }
    }

    public static HttpHelper updateSettings(String accessToken, String payload) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The caller's payload is sent as a PUT to notificationsReadAllUrl with the standard
        // headers.
        helper.setURL(Endpoints.notificationsReadAllUrl);
        helper.setRequestMethod(HttpMethod.PUT);
        helper.setPayload(payload);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    // endregion

    // region Bots / Integrations

    public static HttpHelper getBots(String accessToken, String accountId) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The URL is accountUrl/{accountId}/bot, sent as a GET.
        String url = UrlBuilder.build(new StringBuilder(), Endpoints.accountUrl, "/", accountId, "/bot");
        Log.i("AWAPI", "Url - " + url);
        helper.setURL(url);
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.GET);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getIntegrations(String accessToken, String accountId) {
        HttpHelper helper = new HttpHelper();
        // The '+' in the literal query is form encoding for a space, so a server that decodes
        // forms reads the type value with a space in it.
        helper.setURL(UrlBuilder.build(new StringBuilder(), Endpoints.accountUrl, "/", accountId, "/apps/integration/me?type=aw+tools"));
        HashMap map = ContactFilterFactory.initRequest(helper, HttpMethod.GET);
        AuthHeaders.putBearerHeader("Bearer ", accessToken, map, "Authorization");
        map.put("Content-Type", "application/json");
        helper.setHeaders(map);
        // Network failure is swallowed: the exception is reported and the unsent helper is
        // returned.
        try {
            return HttpConnectionUtil.sendRequest(helper);
        } catch (IOException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
            return helper;
        }
    }

    public static HttpHelper putNotification(String payload, String accessToken) {
        HttpHelper helper = new HttpHelper();
        // "notification" is joined straight onto userPrefBaseUrl, which must therefore end with
        // its own separator.
        helper.setURL(Endpoints.userPrefBaseUrl + "notification");
        helper.setRequestMethod(HttpMethod.PUT);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        AuthHeaders.putBearerHeader("Bearer ", accessToken, headers, "Authorization");
        helper.setHeaders(headers);
        helper.setPayload(payload);
        // An IOException is reported and the unsent helper is returned, so the caller sees no
        // exception.
        try {
            return HttpConnectionUtil.sendRequest(helper);
        } catch (IOException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
            return helper;
        }
    }

    // endregion

    // region Activation

    public static HttpHelper activateEntity(String customerId, String accessToken) throws IOException {
        HttpHelper helper = new HttpHelper();
        // The id argument fills the path accountBaseUrl/{customerId}/activate, sent as a PUT with
        // no body.
        helper.setURL(UrlBuilder.build(new StringBuilder(), Endpoints.accountBaseUrl, "/", customerId, "/activate"));
        helper.setRequestMethod(HttpMethod.PUT);
        helper.setHeaders(buildAuthHeaders(accessToken));
        return HttpConnectionUtil.sendRequest(helper);
    }

    // endregion

    // region Misc

    public static HttpHelper postValue(Context context, JSONArray array) throws IOException {
        SharedPreferences prefs = new PreferenceHelper(context).getPreferences();
        HttpHelper helper = new HttpHelper();
        helper.setURL(Endpoints.urlMetaUrl);
        // The token comes from preferences; buildAuthHeaders already adds the JSON Content-Type,
        // which setContentType below states again.
        helper.setHeaders(buildAuthHeaders(prefs.getString("fullAuth_accessToken", "")));
        helper.setPayload(array.toString());
        helper.setContentType("application/json");
        helper.setRequestMethod(HttpMethod.POST);
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper createSchedule(
            String accountId, String hostId,
            String brandId, Long startsAt, String accessToken) throws Exception {
        HttpHelper helper = new HttpHelper();
        helper.setURL(Endpoints.spacesUrl);
        helper.setRequestMethod(HttpMethod.POST);
        helper.setHeaders(buildAuthHeaders(accessToken));
        // The body holds hostId, accountId, brandId, startsAt and a fixed isRecurring false, so
        // this method always creates a one-off schedule.
        JSONObject json = new JSONObject();
        json.put("hostId", hostId);
        json.put("accountId", accountId);
        json.put("brandId", brandId);
        json.put("startsAt", startsAt);
        json.put("isRecurring", false);
        helper.setPayload(json.toString());
        return HttpConnectionUtil.sendRequest(helper);
    }

    public static HttpHelper getAppConfig(SplashActivity activity) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(activity);
        SharedPreferences prefs = preferenceHelper.getPreferences();
        HttpHelper helper = new HttpHelper();
        // A GET of timeUrl using the saved token. Network failure is reported and the unsent
        // helper is returned.
        helper.setURL(Endpoints.timeUrl);
        helper.setRequestMethod(HttpMethod.GET);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", UrlBuilder.getPrefixedPref(
                prefs, "fullAuth_accessToken", "", new StringBuilder("Bearer ")));
        helper.setHeaders(headers);
        try {
            return HttpConnectionUtil.sendRequest(helper);
        } catch (IOException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
            return helper;
        }
    }

    /**
     * Sends a POST to accountUrl/{accountId}/setup with the body {"contactId": contactId}. The
     * response is dropped, and IO or JSON failures are only reported, so callers get no sign of
     * success or failure.
     */
    public static void setupContact(
            String contactId, String accountId, String accessToken) {
        HttpHelper helper = new HttpHelper();
        helper.setURL(UrlBuilder.build(new StringBuilder(), Endpoints.accountUrl, "/", accountId, "/setup"));
        helper.setRequestMethod(HttpMethod.POST);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        AuthHeaders.putBearerHeader("Bearer ", accessToken, headers, "Authorization");
        helper.setHeaders(headers);
        try {
            JSONObject json = new JSONObject();
            json.put("contactId", contactId);
            helper.setPayload(json.toString());
            HttpConnectionUtil.sendRequest(helper);
        } catch (IOException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        } catch (JSONException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }

    public static void unregisterDevice(Context context, String accessToken) {
        HttpHelper helper = new HttpHelper();
        helper.setRequestMethod(HttpMethod.DELETE);
        // The device path segment comes from CommonHelper.getDeviceId for the given context, so
        // the same device id is deleted each time this runs on a device.
        helper.setURL(Endpoints.syncDeviceUrl + "/" + CommonHelper.getDeviceId(context));
        HashMap<String, String> headers = new HashMap<>();
        AuthHeaders.putBearerHeader("Bearer ", accessToken, headers, "Authorization");
        headers.put("Content-Type", "application/json");
        helper.setHeaders(headers);
        try {
            HttpConnectionUtil.sendRequest(helper);
            // The refresh token is revoked only after sendRequest returns without IOException,
            // whatever status came back. If the send throws, revocation is skipped and only the
            // exception is reported.
            new FullAuthHelper().revokeRefreshToken(accessToken);
        } catch (IOException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }

    // endregion
}
