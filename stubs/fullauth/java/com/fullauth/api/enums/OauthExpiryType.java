// Stand-in for the FullAuth SDK, written for this project.
package com.fullauth.api.enums;

import java.util.Locale;

/**
 * The lifetime class asked for when refreshing an access token. Sent as "expiry_type" in refresh
 * requests; the server picks the actual lifetime and reports it in "expires_in".
 */
public enum OauthExpiryType {
    SHORT("short"),
    LONG("long");

    private final String wireValue;

    OauthExpiryType(String wireValue) {
        this.wireValue = wireValue;
    }

    /** The value written to the "expiry_type" request field. */
    public String getValue() {
        return wireValue;
    }

    /**
     * Looks a type up by its wire value ("short" or "long"), ignoring case and surrounding blanks.
     *
     * @throws IllegalArgumentException for null or any other value
     */
    public static OauthExpiryType getExpiryType(String value) {
        if (value != null) {
            String wanted = value.trim().toLowerCase(Locale.ROOT);
            for (OauthExpiryType type : values()) {
                if (type.wireValue.equals(wanted)) {
                    return type;
                }
            }
        }
        throw new IllegalArgumentException("Unknown expiry type: " + value);
    }
}
