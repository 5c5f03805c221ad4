// Stand-in for the FullAuth SDK, written for this project.
package com.fullauth.api.model.mfa;

import com.fullauth.api.model.oauth.OauthAccessToken;

/**
 * The answer to an MFA call (send, resend, verify). {@link #isOk()} mirrors the server's "ok" field.
 * After a successful verify the server also returns the sign-in's tokens, available through
 * {@link #getOauthAccessToken()}; for send and resend that is null.
 */
public class MFAResponse {
    private final boolean ok;
    private final String message;
    private final String error;
    private final OauthAccessToken oauthAccessToken;

    public MFAResponse(boolean ok, String message, String error, OauthAccessToken oauthAccessToken) {
        this.ok = ok;
        this.message = message;
        this.error = error;
        this.oauthAccessToken = oauthAccessToken;
    }

    public boolean isOk() {
        return ok;
    }

    /** The server's "message" (or "error_description") text; may be null. */
    public String getMessage() {
        return message;
    }

    /** The server's short error code, when the answer was a failure; may be null. */
    public String getError() {
        return error;
    }

    /** The tokens issued by a successful verify; null otherwise. */
    public OauthAccessToken getOauthAccessToken() {
        return oauthAccessToken;
    }

    @Override
    public String toString() {
        return "MFAResponse{ok=" + ok
                + ", message=" + message
                + ", error=" + error
                + ", oauthAccessToken=" + oauthAccessToken + "}";
    }
}
