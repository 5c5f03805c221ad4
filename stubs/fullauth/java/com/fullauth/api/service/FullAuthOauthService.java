// Stand-in for the FullAuth SDK, written for this project.
package com.fullauth.api.service;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fullauth.api.enums.OauthAccessType;
import com.fullauth.api.enums.OauthExpiryType;
import com.fullauth.api.enums.OauthTokenTypeHint;
import com.fullauth.api.exception.MFAException;
import com.fullauth.api.exception.TokenResponseException;
import com.fullauth.api.model.mfa.MFASession;
import com.fullauth.api.model.oauth.OauthAccessToken;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/*
 * ============================================================================================
 * Wire protocol between this client and the sign-in server
 * ============================================================================================
 *
 * Base URL B = "https://" + authDomain, or authDomain itself when it already has a scheme
 * (e.g. "http://localhost:8080" for a local server). Trailing slashes are dropped.
 *
 * Every call is   POST B<path>   with headers
 *     Content-Type: application/json; charset=utf-8
 *     Accept: application/json
 * and a JSON object as body. Optional request fields are LEFT OUT (not sent as null or "") when
 * the client has no value for them. Scopes are one space-separated string, sorted.
 *
 * Error form (every non-2xx answer):
 *     {"error": "<short code>", "error_description": "<text, optional>"}
 * A non-JSON error body is tolerated (the client then uses "http_<status>" as the code).
 *
 * 1. POST B/v1/oauth/token                                  (token grants)
 *    Fields in every grant:
 *      grant_type     "password" | "google_token" | "jwt_bearer" | "refresh_token"
 *      client_id      when set on the builder
 *      client_secret  when set on the builder
 *    grant_type "password":       username, password, scope?, access_type?
 *    grant_type "google_token":   google_token (the token Google gave the app), scope?, access_type?
 *    grant_type "jwt_bearer":     assertion (a signed JWT, see ServiceAccountCredentials);
 *                                 the scopes are inside the JWT; usually no client_id/secret
 *    grant_type "refresh_token":  refresh_token, expiry_type ("short" | "long")
 *    access_type is "offline" when the app wants a refresh token along with the access token.
 *
 *    Success, HTTP 200:
 *      {"access_token": "...",        required, non-empty
 *       "token_type": "Bearer",       optional
 *       "expires_in": 3600,           seconds the access token lives (number; strongly wanted:
 *                                     without it the app sees expiry 0 and refreshes every time)
 *       "refresh_token": "..."}       for password / google_token grants with access_type offline;
 *                                     may be left out on refresh and jwt_bearer
 *    The client turns expires_in into an absolute expiry: (time it sent the request in epoch ms)
 *    + expires_in * 1000, exposed as OauthAccessToken.getExpires().
 *
 *    MFA challenge (password and google_token grants only), any non-2xx, 401 advised:
 *      {"error": "mfa_required", "mfa_code": "<opaque id of the pending sign-in>",
 *       "error_description": "..."}
 *    The server keeps user, client, scope and access_type with the mfa_code; the MFA calls below
 *    send only the mfa_code. The client throws MFAException carrying MFASession(mfa_code).
 *    (Answered to a jwt_bearer or refresh_token grant, mfa_required is an ordinary error.)
 *
 *    Errors: error form, e.g. 400 {"error":"invalid_request"}, 401 {"error":"invalid_grant"}
 *    (bad password, unknown / expired / revoked refresh token, bad JWT),
 *    401 {"error":"invalid_client"} (bad client_id / client_secret).
 *
 * 2. POST B/v1/oauth/revoke                                 (revoke a token)
 *      token, token_type_hint ("refresh_token"), client_id?, client_secret?
 *    Success: any 2xx; the body is ignored ({"ok": true} advised). An unknown token should also
 *    get 200, as in RFC 7009. Errors: error form.
 *
 * 3. POST B/v1/mfa/send        {"mfa_code", "mfa_type": "email", "client_id"?}
 *    Mails a new one-time password for the pending sign-in.
 *    Success, HTTP 200: {"ok": true, "message": "..."?}
 * 4. POST B/v1/mfa/resend      same fields and answer as send; mails a fresh OTP again.
 * 5. POST B/v1/mfa/verify      {"mfa_code", "mfa_type": "email", "otp": "123456", "client_id"?}
 *    Success, HTTP 200, with the sign-in's tokens in the same fields as a token grant:
 *      {"ok": true, "access_token": "...", "token_type": "Bearer", "expires_in": 3600,
 *       "refresh_token": "..."}
 *    Wrong OTP: error form, e.g. 400 {"error": "invalid_otp"}; unknown or expired mfa_code:
 *    e.g. 401 {"error": "invalid_mfa_session"}; too many tries: 429 {"error": "too_many_attempts"}.
 *    For all MFA calls the client reads "ok" strictly: a 2xx body without "ok": true counts as a
 *    failure (MFAResponse.isOk() == false). client_id is sent only when the MFAService was given a
 *    non-empty one (the app gives "").
 *
 * How the client maps answers:
 *   - non-2xx on /v1/oauth/*      -> TokenResponseException(status, error, error_description),
 *                                    except mfa_required + mfa_code on password / google_token
 *                                    -> MFAException
 *   - 2xx token answer without access_token -> TokenResponseException(status, "invalid_response")
 *   - non-2xx on /v1/mfa/*        -> MFAException(status, error) (see MFAService for the switch)
 *   - server not reachable, timeout (connect 15 s, read 30 s), broken exchange
 *                                 -> java.io.UncheckedIOException (NOT TokenResponseException: the app
 *                                    treats TokenResponseException as "session is dead")
 *   - authDomain blank            -> IllegalStateException, before any network traffic
 *   - refresh with a blank refresh token -> TokenResponseException(0, "invalid_request"), no traffic
 * ============================================================================================
 */

/**
 * Client for the sign-in server's OAuth endpoints: password, Google-token and JWT grants, token
 * refresh and revocation. Build one with {@link #builder()} or {@link #builder(boolean)}. The wire
 * protocol is described in the comment at the top of this file.
 *
 * <p>The {@code liveEnvironment} flag given to {@link #builder(boolean)} (the app passes
 * "production build?") is only stored and reported by {@link #isLiveEnvironment()}; it changes no
 * URL and no request. The server is chosen by the auth domain alone.
 */
public class FullAuthOauthService {
    static final String TOKEN_PATH = "/v1/oauth/token";
    static final String REVOKE_PATH = "/v1/oauth/revoke";

    private final boolean liveEnvironment;
    private final String authDomain;
    private final String clientId;
    private final String clientSecret;
    private final OauthAccessType accessType;
    private final List<String> scopes;

    private FullAuthOauthService(Builder builder) {
        this.liveEnvironment = builder.liveEnvironment;
        this.authDomain = builder.authDomain;
        this.clientId = builder.clientId;
        this.clientSecret = builder.clientSecret;
        this.accessType = builder.accessType;
        this.scopes = Collections.unmodifiableList(new ArrayList<>(builder.scopes));
    }

    /** Same as {@code builder(true)}. */
    public static Builder builder() {
        return new Builder(true);
    }

    /** @param liveEnvironment stored only, see the class comment */
    public static Builder builder(boolean liveEnvironment) {
        return new Builder(liveEnvironment);
    }

    public boolean isLiveEnvironment() {
        return liveEnvironment;
    }

    public String getAuthDomain() {
        return authDomain;
    }

    /**
     * Exchanges a token that Google issued to the app for the server's tokens.
     *
     * @param scopes     scopes to ask for; null or empty falls back to the builder's scopes
     * @param accessType null falls back to the builder's access type
     * @throws MFAException           when the server asks for a second factor
     * @throws TokenResponseException when the server refuses the grant
     */
    public OauthAccessToken requestAccessTokenForGoogleToken(String googleToken, Collection<?> scopes,
                                                             OauthAccessType accessType)
            throws TokenResponseException, MFAException {
        ObjectNode body = grantBody("google_token", scopes, accessType);
        body.put("google_token", googleToken == null ? "" : googleToken);
        return grant(body);
    }

    /**
     * Signs in with user name and password (resource-owner credentials).
     *
     * @param scopes     scopes to ask for; null or empty falls back to the builder's scopes
     * @param accessType null falls back to the builder's access type
     * @throws MFAException           when the server asks for a second factor; it carries the
     *                                MFASession to use with {@link MFAService}
     * @throws TokenResponseException when the server refuses the grant
     */
    public OauthAccessToken requestAccessTokenForResourceCredentials(String username, String password,
                                                                     Collection<?> scopes,
                                                                     OauthAccessType accessType)
            throws TokenResponseException, MFAException {
        ObjectNode body = grantBody("password", scopes, accessType);
        body.put("username", username == null ? "" : username);
        body.put("password", password == null ? "" : password);
        return grant(body);
    }

    /**
     * Exchanges a signed JWT (see {@link ServiceAccountCredentials#jwtString}) for an access token.
     *
     * @throws TokenResponseException when the server refuses the assertion
     */
    public OauthAccessToken requestAccessTokenWithJWT(String jwt) throws TokenResponseException {
        ObjectNode body = JsonHttp.object();
        body.put("grant_type", "jwt_bearer");
        JsonHttp.putIfSet(body, "client_id", clientId);
        JsonHttp.putIfSet(body, "client_secret", clientSecret);
        body.put("assertion", jwt == null ? "" : jwt);
        return grantWithoutMfa(body);
    }

    /**
     * Gets a new access token for a refresh token. The answer may carry no refresh token; the
     * caller then keeps the one it has.
     *
     * @param expiryType lifetime class to ask for; null leaves the field out
     * @throws TokenResponseException when the refresh token is blank or refused
     */
    public OauthAccessToken refreshAccessToken(String refreshToken, OauthExpiryType expiryType)
            throws TokenResponseException {
        if (refreshToken == null || refreshToken.trim().isEmpty()) {
            throw new TokenResponseException(0, "invalid_request", "No refresh token to refresh with");
        }
        ObjectNode body = JsonHttp.object();
        body.put("grant_type", "refresh_token");
        JsonHttp.putIfSet(body, "client_id", clientId);
        JsonHttp.putIfSet(body, "client_secret", clientSecret);
        body.put("refresh_token", refreshToken);
        if (expiryType != null) {
            body.put("expiry_type", expiryType.getValue());
        }
        return grantWithoutMfa(body);
    }

    /**
     * Revokes a token on the server.
     *
     * @param hint which kind of token it is; null leaves the field out
     * @throws TokenResponseException when the server refuses the request
     */
    public void revokeToken(String token, OauthTokenTypeHint hint) throws TokenResponseException {
        ObjectNode body = JsonHttp.object();
        body.put("token", token == null ? "" : token);
        if (hint != null) {
            body.put("token_type_hint", hint.getValue());
        }
        JsonHttp.putIfSet(body, "client_id", clientId);
        JsonHttp.putIfSet(body, "client_secret", clientSecret);
        JsonHttp.Reply reply = post(REVOKE_PATH, body);
        if (!reply.isSuccess()) {
            throw reply.toTokenException();
        }
    }

    private ObjectNode grantBody(String grantType, Collection<?> requestedScopes,
                                 OauthAccessType requestedAccessType) {
        ObjectNode body = JsonHttp.object();
        body.put("grant_type", grantType);
        JsonHttp.putIfSet(body, "client_id", clientId);
        JsonHttp.putIfSet(body, "client_secret", clientSecret);
        String scope = JsonHttp.joinScopes(requestedScopes);
        if (scope == null) {
            scope = JsonHttp.joinScopes(this.scopes);
        }
        JsonHttp.putIfSet(body, "scope", scope);
        OauthAccessType type = requestedAccessType != null ? requestedAccessType : this.accessType;
        if (type != null) {
            body.put("access_type", type.getValue());
        }
        return body;
    }

    /** A grant that the server may answer with an MFA challenge. */
    private OauthAccessToken grant(ObjectNode body) throws TokenResponseException, MFAException {
        long sentAt = System.currentTimeMillis();
        JsonHttp.Reply reply = post(TOKEN_PATH, body);
        if (!reply.isSuccess()) {
            String mfaCode = reply.text("mfa_code");
            if ("mfa_required".equals(reply.text("error")) && mfaCode != null && !mfaCode.isEmpty()) {
                String description = reply.errorDescription();
                throw new MFAException(description != null ? description : "Second factor required",
                        new MFASession(mfaCode), reply.status, "mfa_required");
            }
            throw reply.toTokenException();
        }
        return JsonHttp.accessTokenFrom(reply, sentAt);
    }

    /** A grant for which an MFA challenge is just another refusal. */
    private OauthAccessToken grantWithoutMfa(ObjectNode body) throws TokenResponseException {
        long sentAt = System.currentTimeMillis();
        JsonHttp.Reply reply = post(TOKEN_PATH, body);
        if (!reply.isSuccess()) {
            throw reply.toTokenException();
        }
        return JsonHttp.accessTokenFrom(reply, sentAt);
    }

    private JsonHttp.Reply post(String path, ObjectNode body) {
        String url = JsonHttp.baseUrl(authDomain, false) + path;
        try {
            return JsonHttp.postJson(url, body);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not reach the auth server at " + url, e);
        }
    }

    /** Collects the settings of a {@link FullAuthOauthService}. */
    public static final class Builder {
        private final boolean liveEnvironment;
        private String authDomain;
        private String clientId;
        private String clientSecret;
        private OauthAccessType accessType;
        private final List<String> scopes = new ArrayList<>();

        private Builder(boolean liveEnvironment) {
            this.liveEnvironment = liveEnvironment;
        }

        /** Host name of the sign-in server ("auth.example"), or a full base URL with scheme. */
        public Builder authDomain(String authDomain) {
            this.authDomain = authDomain;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder clientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        /** Default access type for grants that are not given one. */
        public Builder accessType(OauthAccessType accessType) {
            this.accessType = accessType;
            return this;
        }

        /** Default scopes for grants that are not given any; replaces earlier ones. */
        public Builder scopes(Collection<?> scopes) {
            this.scopes.clear();
            if (scopes != null) {
                for (Object scope : scopes) {
                    if (scope != null) {
                        this.scopes.add(scope.toString());
                    }
                }
            }
            return this;
        }

        public FullAuthOauthService build() {
            return new FullAuthOauthService(this);
        }
    }
}
