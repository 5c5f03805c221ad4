/*
 * Public entry point of the voice SDK: an abstract API whose single instance is a VoiceClientImpl
 * created on the first getInstance call. Static setup stores user info through a new AppConfig.
 * Static logout lets the implementation handle logout first, then wipes all stored preferences.
 */
package com.dalsanix.voiceclientsdk;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.callbacks.CallLoadCallback;
import app.enums.LoadType;
import com.dalsanix.voiceclientsdk.PreferencesStore;

import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException;
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException;
import com.dalsanix.voiceclientsdk.jdos.UserInfoJdo;
import com.google.i18n.phonenumbers.NumberParseException;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

public abstract class VoiceClient {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile VoiceClientImpl instance;

        public static VoiceClient getInstance() {
            if (instance == null) {
                synchronized (VoiceClient.class) {
                    if (instance == null) {
                        instance = new VoiceClientImpl();
                    }
                }
            }
            return instance;
        }

    /**
     * The declared exceptions signal that setup was not done or that the user is not valid.
     */
    public abstract boolean isSetupDone(Context context) throws SetupNotDoneException, NotAValidUserException;

    public abstract String getUserJson(Context context) throws SetupNotDoneException, NotAValidUserException, JSONException;

    public abstract void startCall(Context context, String calleeID, LoadType startListener, CallLoadCallback endListener, String extension);

    public abstract void updateTokens(Context context, String fcmToken, String accessToken);

    public abstract void updateFcmToken(Context context, String fcmToken);

    public abstract void updateAccessToken(Context context, String accessToken) throws JSONException;

    public abstract String normalizeNumber(String number) throws NumberParseException;

    public abstract void updateUserInfo(Context context, Map<String, String> userInfo) throws SetupNotDoneException, NotAValidUserException;

    public abstract ArrayList getCallHistory(Context context) throws SetupNotDoneException, NotAValidUserException;

    public abstract void showCallScreen(FragmentActivity activity);

    public abstract void handleIncomingPush(Context context, Map<String, String> data);

    /** Sets the voice client up for the app's signed-in user unless that is done already. */
    public abstract void setup(Context context);

    abstract void onLogout(Context context, String fcmToken);

    /**
     * This static overload and logout both lock on VoiceClient.class, so within the process they
     * never run at the same time.
     */
    public static synchronized void setup(Context context, UserInfoJdo userInfo, String accessToken, AppConfig.SetupCallback listener) {
        new AppConfig(context).setup(userInfo, accessToken, listener);
    }


    public static synchronized void logout(Context context, String fcmToken) {
        PreferencesStore preferences = new PreferencesStore(context);
        // onLogout runs before the clear so it can still read the stored tokens and ids; clearing
        // first would leave it with empty values.
        getInstance().onLogout(context, fcmToken);
        // commit writes synchronously, so the preferences are already empty when logout returns.
        preferences.getPreferences().edit().clear().commit();
    }
}
