/*
 * VoiceClientImpl.signedInUser fills this holder from the app's preferences, and nothing here
 * checks or trims the fields.
 */
package com.dalsanix.voiceclientsdk.jdos;

/**
 * The signed-in user as VoiceClient.setup stores it in PreferencesStore.
 */
public class UserInfoJdo {
    /**
     * signedInUser falls back to "" for each missing preference key, so a user built there has
     * empty strings rather than nulls; appName alone comes from the app_name string resource.
     */
    private String userId;
    private String userEmail;
    private String appName;
    private String brandId;
    private String accountId;
    private String assetAccountId;
    /**
     * Copied from the app's "firebase_token" preference; empty when the app has stored none.
     */
    private String firebaseToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAssetAccountId() {
        return assetAccountId;
    }

    public void setAssetAccountId(String assetAccountId) {
        this.assetAccountId = assetAccountId;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }
}
