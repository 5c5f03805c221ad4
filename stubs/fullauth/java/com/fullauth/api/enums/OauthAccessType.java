// Stand-in for the FullAuth SDK, written for this project.
package com.fullauth.api.enums;

/**
 * The kind of access a token grant asks for. Sent as "access_type" in token requests; "offline"
 * asks the server to issue a refresh token along with the access token.
 */
public enum OauthAccessType {
    OFFLINE("offline");

    private final String wireValue;

    OauthAccessType(String wireValue) {
        this.wireValue = wireValue;
    }

    /** The value written to the "access_type" request field. */
    public String getValue() {
        return wireValue;
    }
}
