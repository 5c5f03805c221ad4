package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The keys and secrets from the "AndroidCredentials" remote config, stored in the encrypted
 * preferences under the same names. Jackson reads the fields under their own names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class AndroidCredentialsConfigJDO {

    private String GOOGLE_MAP_API_KEY;
    private String SENTRY_DNS;
    private String UXCAM_KEY;
    private String WEBSOCKET_API_KEY;
    private String ANYWHERE_WORKS_API_KEY;
    private String ADAPTIVEYOU_API_KEY;
    private String FULL_HISTORY_API_KEY;
    private String FULL_AUTH_DOMAIN;
    private String FULL_AUTH_CLIENT_ID;
    private String FULL_AUTH_CLIENT_SECRET;
    /**
     * The Google service account key file's JSON object, kept as parsed (maps and lists).
     */
    private Object SERVICE_ACCOUNT;

    public AndroidCredentialsConfigJDO() {
    }

    public String getGOOGLE_MAP_API_KEY() {
        return GOOGLE_MAP_API_KEY;
    }

    public String getSENTRY_DNS() {
        return SENTRY_DNS;
    }

    public String getUXCAM_KEY() {
        return UXCAM_KEY;
    }

    public String getWEBSOCKET_API_KEY() {
        return WEBSOCKET_API_KEY;
    }

    public String getANYWHERE_WORKS_API_KEY() {
        return ANYWHERE_WORKS_API_KEY;
    }

    public String getADAPTIVEYOU_API_KEY() {
        return ADAPTIVEYOU_API_KEY;
    }

    public String getFULL_HISTORY_API_KEY() {
        return FULL_HISTORY_API_KEY;
    }

    public String getFULL_AUTH_DOMAIN() {
        return FULL_AUTH_DOMAIN;
    }

    public String getFULL_AUTH_CLIENT_ID() {
        return FULL_AUTH_CLIENT_ID;
    }

    public String getFULL_AUTH_CLIENT_SECRET() {
        return FULL_AUTH_CLIENT_SECRET;
    }

    public Object getSERVICE_ACCOUNT() {
        return SERVICE_ACCOUNT;
    }
}
