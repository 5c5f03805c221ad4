/*
 * Reads user, brand, account and FCM token values from a PreferencesStore and writes them in
 * setup. setup stores the user info, marks setup as done, and starts a SetupTask on the thread
 * pool only when a connected network exists.
 */
package com.dalsanix.voiceclientsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.dalsanix.voiceclientsdk.jdos.UserInfoJdo;

import logging.AppLogger;
import com.dalsanix.voiceclientsdk.PreferencesStore;

import java.util.HashMap;

@SuppressLint("StaticFieldLeak")
public final class AppConfig {
    /**
     * Package-private, so other classes in the package read the context and preferences directly.
     */
    Context context;
    PreferencesStore preferences;

    public AppConfig(Context context) {
        this.context = context;
        this.preferences = new PreferencesStore(context);
    }

    /**
     * Each getter returns "" when its key was never stored or was cleared.
     */
    public final String getUserId() {
        return this.preferences.getPreferences().getString("user_id", "");
    }

    public final String getBrandId() {
        return this.preferences.getPreferences().getString("brand_id", "");
    }

    public final String getFcmToken() {
        return this.preferences.getPreferences().getString("firebase_token", "");
    }

    public final String getAssetAccountId() {
        return this.preferences.getPreferences().getString("asset_account_id", "");
    }

   public final void setup(UserInfoJdo userInfo, String accessToken, SetupCallback listener) {
        HashMap values = new HashMap();
        values.put("user_id", userInfo.getUserId());
        values.put("user_email", userInfo.getUserEmail());
        values.put("app_name", userInfo.getAppName());
        values.put("brand_id", userInfo.getBrandId());
        values.put("account_id", userInfo.getAccountId());
        values.put("asset_account_id", userInfo.getAssetAccountId());
        values.put("firebase_token", userInfo.getFirebaseToken());
        // The user values are stored before the is_setup_done flag is written.
        this.preferences.putAll(values);
        AppLogger.info("AppConfig", "AppConfig Stored Preferences - Setup Done");
        this.preferences.putValue(true, "is_setup_done");
        // "connectivity" is the Context.CONNECTIVITY_SERVICE name.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // With no active network, or one that is not connected, no SetupTask starts and this code
        // never calls the listener, although is_setup_done is already true.
        if(info != null && info.isConnected()) {
            new SetupTask(this, accessToken, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
        public interface SetupCallback {
        void onSetupComplete(boolean success);
    }

}
