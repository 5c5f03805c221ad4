// Stand-in for the FullAuth SDK, written for this project.
package com.fullauth.api.enums;

/**
 * The second-factor channel an MFA exchange uses. Sent as "mfa_type" in the MFA requests (see the
 * protocol comment on {@link com.fullauth.api.service.FullAuthOauthService}).
 */
public enum MFATypes {
    /** One-time password mailed to the user's address. */
    EMAIL("email");

    private final String wireValue;

    MFATypes(String wireValue) {
        this.wireValue = wireValue;
    }

    /** The value written to the "mfa_type" request field. */
    public String getValue() {
        return wireValue;
    }
}
