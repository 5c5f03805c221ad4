// Stand-in for the FullAuth SDK, written for this project.
package com.fullauth.api.model.oauth;

/**
 * Tokens issued by the auth server. {@link #getExpires()} is an absolute time: epoch milliseconds at
 * which the access token stops being valid, computed on the device as (time the request was sent)
 * + expires_in seconds * 1000; 0 when the server did not say.
 */
public class OauthAccessToken {
    private final String accessToken;
    private final String refreshToken;
    private final String tokenType;
    private final long expires;

    public OauthAccessToken(String accessToken, String refreshToken, String tokenType, long expires) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.tokenType = tokenType;
        this.expires = expires;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Null when the server issued none (e.g. on refresh, or without offline access). */
    public String getRefreshToken() {
        return refreshToken;
    }

    /** The server's "token_type", normally "Bearer"; may be null. */
    public String getTokenType() {
        return tokenType;
    }

    /** Expiry of the access token in epoch milliseconds; 0 when unknown. */
    public long getExpires() {
        return expires;
    }

    /** Token values are left out so that logging this object does not leak them. */
    @Override
    public String toString() {
        return "OauthAccessToken{accessToken=" + (accessToken == null ? "null" : "<set>")
                + ", refreshToken=" + (refreshToken == null ? "null" : "<set>")
                + ", tokenType=" + tokenType
                + ", expires=" + expires + "}";
    }
}
