package app.api;

import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.FullHistoryParamJDO;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import app.config2.Endpoints;
import app.util.UrlBuilder;

/**
 * Requests to the answering service (interactions, asset accounts, recordings, forwarding), the
 * phone verification service, the live support service and the account API. Like AwApiClient,
 * each method fills one HttpHelper, sends it through HttpConnectionUtil (blocking the calling
 * thread) and returns the helper holding the status code and body. Screens written in Kotlin
 * call the instance methods on a new AnywhereWorksRequests(); the others are static.
 */
public final class AnywhereWorksRequests {

    private static HttpHelper send(String url, HttpMethod method, String payload, String accessToken) throws IOException {
        HttpHelper helper = new HttpHelper();
        helper.setURL(url);
        helper.setRequestMethod(method);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        if (accessToken != null) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        helper.setHeaders(headers);
        if (payload != null) {
            helper.setPayload(payload);
        }
        return HttpConnectionUtil.sendRequest(helper);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // region Answering service

    /** GET the asset accounts (business lines) of the user, with the access level on them. */
    public HttpHelper getAssetAccount(String accessToken, String assetAccountId) throws IOException {
        return send(Endpoints.assetsUrl + "?uniquePin=" + encode(assetAccountId), HttpMethod.GET, null, accessToken);
    }

    /** POST the history query (folder, account, page) and get one page of interactions. */
    public HttpHelper getInteractions(String accessToken, FullHistoryParamJDO params) throws IOException {
        return send(Endpoints.fetchMessagesUrl, HttpMethod.POST, new ObjectMapper().writeValueAsString(params), accessToken);
    }

    /** GET the link a call recording plays from; the body holds status and the URL as data. */
    public static HttpHelper getCallRecordingUrl(String accessToken, String accountId, String callId, String recordingId) throws IOException {
        return send(UrlBuilder.build(new StringBuilder(), Endpoints.phoneApiUrl, "v1/account/", accountId,
                "/call/" + callId, "/recording/" + recordingId), HttpMethod.GET, null, accessToken);
    }

    /** POST interactions to forward by e-mail (body: interactions, recipients, sender). */
    public static HttpHelper sendForwardEmail(String accessToken, String assetAccountId, String body) throws IOException {
        return send(Endpoints.forwardMessagesUrl + "?uniquePin=" + encode(assetAccountId), HttpMethod.POST, body, accessToken);
    }

    /** GET the token that opens the business line's branded files; the body holds token. */
    public static HttpHelper fetchBrandingToken(String accessToken, String assetAccountId) throws IOException {
        return send(Endpoints.tokenUrl + encode(assetAccountId), HttpMethod.GET, null, accessToken);
    }

    /** POST in-app feedback; the service turns it into a feedback task. */
    public static HttpHelper sendFeedback(String payload, String accessToken) throws IOException {
        return send(Endpoints.feedbackTaskUrl, HttpMethod.POST, payload, accessToken);
    }

    /** POST a request for early access; the service files it as a task. */
    public static HttpHelper sendEarlyAccessRequest(String payload, String accessToken) throws IOException {
        return send(Endpoints.createTaskUrl, HttpMethod.POST, payload, accessToken);
    }

    // endregion

    // region Account API

    /** GET whether the account is verified, and whether it keeps FHIR records. */
    public static HttpHelper getAccountVerification(String accountId, String accessToken) throws IOException {
        return send(Endpoints.accountByIdUrl + accountId + "/verification", HttpMethod.GET, null, accessToken);
    }

    /**
     * GET one page of the account's customers matching query; filter is ALL, NAME or PHONE, and
     * cursor (null for the first page) names the page.
     */
    public static HttpHelper searchCustomers(String accountId, String query, String filter, String accessToken, String cursor) throws IOException {
        String url = Endpoints.accountUrl + "/" + accountId + Endpoints.customerSearchPath
                + "query=" + encode(query) + "&filter=" + encode(filter);
        if (cursor != null && !cursor.isEmpty()) {
            url += "&cursor=" + encode(cursor);
        }
        return send(url, HttpMethod.GET, null, accessToken);
    }

    /** GET whether SMS may be sent for the account under the brand. */
    public HttpHelper getSmsSettings(String accountId, String brandId, String accessToken) throws IOException {
        return send(Endpoints.smsEnabledUrl + "accountId=" + encode(accountId) + "&brandId=" + encode(brandId),
                HttpMethod.GET, null, accessToken);
    }

    /** POST a branded password reset ({email, brandId[, source]}); the body holds status. */
    public HttpHelper sendPasswordReset(String payload, String accessToken) throws IOException {
        return send(UrlBuilder.build(new StringBuilder(), Endpoints.webUrl, "signup/request/reset"), HttpMethod.POST, payload, accessToken);
    }

    /** GET the people in a video call room; the body holds data.participantsInfo. */
    public HttpHelper getParticipantsInfo(String roomId, String accessToken) throws IOException {
        return send(Endpoints.videoCallRoomUrl + roomId, HttpMethod.GET, null, accessToken);
    }

    // endregion

    // region Phone verification

    /** POST a mobile number ({mobile_number, brand_id, channel}) to be sent an OTP. */
    public HttpHelper requestOTP(String payload, String accessToken) throws IOException {
        return send(Endpoints.mobileVerificationSendUrl, HttpMethod.POST, payload, accessToken);
    }

    /** POST the OTP the user typed ({verification_code, verification_id}) to be checked. */
    public static HttpHelper postVerification(String payload, String accessToken) throws IOException {
        return send(Endpoints.mobileVerificationValidateUrl, HttpMethod.POST, payload, accessToken);
    }

    // endregion

    // region Live support

    /**
     * POST what the live support service should know of the user: an event of the user
     * ({projectId, userId, event}) when isEvent, otherwise the user's details.
     */
    public static HttpHelper trackUserInfo(String payload, String accessToken, boolean isEvent) throws IOException {
        return send(isEvent ? Endpoints.contactPeopleEventUrl : Endpoints.contactPeopleUrl, HttpMethod.POST, payload, accessToken);
    }

    // endregion
}
