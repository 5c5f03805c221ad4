package com.dalsanix.anywhereworks.object;

/**
 * The outcome of a sign-in: the access and refresh tokens on success, or whether a second factor
 * is needed and the error text. The token is "" until one is received.
 */
public class FullAuthToken {

    private boolean success;
    private boolean mfaEnabled;
    private String errorMessage;
    private String token = "";
    private String refreshToken;

    public FullAuthToken() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * True when the sign-in stopped for a one-time code.
     */
    public boolean isMfaEnabled() {
        return mfaEnabled;
    }

    public void setMfaEnabled(boolean mfaEnabled) {
        this.mfaEnabled = mfaEnabled;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
