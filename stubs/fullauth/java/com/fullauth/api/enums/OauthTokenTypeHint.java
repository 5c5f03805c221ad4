// Stand-in for the FullAuth SDK, written for this project.
package com.fullauth.api.enums;

/**
 * Tells the server which kind of token a revoke request carries. Sent as "token_type_hint".
 */
public enum OauthTokenTypeHint {
    REFRESH_TOKEN("refresh_token");

    private final String wireValue;

    OauthTokenTypeHint(String wireValue) {
        this.wireValue = wireValue;
    }

    /** The value written to the "token_type_hint" request field. */
    public String getValue() {
        return wireValue;
    }
}
