package com.dalsanix.voiceclientsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.callbacks.CallLoadCallback;
import app.enums.LoadType;
import app.helpers.PreferenceHelper;

import com.dalsanix.anywhereworks.R;

import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException;
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException;
import com.dalsanix.voiceclientsdk.jdos.UserInfoJdo;
import com.dalsanix.voiceclientsdk.jdos.VoiceActivityJdo;
import com.dalsanix.voiceclientsdk.worker.AnswerCallWorker;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.twilio.voice.Voice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The voice client behind VoiceClient.getInstance(). State lives in PreferencesStore: the setup
 * flag, the user fields of setup, the voice user of the phone API ("user_json", whose
 * "phone_number" is the business line), the voice access token and the first page of the call
 * history.
 */
public final class VoiceClientImpl extends VoiceClient {
    /** Paging cursor of the call history, from the last page loaded. */
    volatile String historyCursor;

    VoiceClientImpl() {
    }

    @Override
    public boolean isSetupDone(Context context) {
        return new PreferencesStore(context).getPreferences().getBoolean("is_setup_done", false);
    }

    /**
     * The voice user as stored by setup; throws when setup is not done or the phone API gave no
     * voice user.
     */
    private JSONObject requireUser(Context context) throws SetupNotDoneException, NotAValidUserException {
        if (!isSetupDone(context)) {
            throw new SetupNotDoneException();
        }
        String json = new PreferencesStore(context).getPreferences().getString("user_json", "");
        if (json.isEmpty()) {
            throw new NotAValidUserException();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new NotAValidUserException();
        }
    }

    /** The business line number of the voice user. */
    @Override
    public String getUserJson(Context context) throws SetupNotDoneException, NotAValidUserException, JSONException {
        return requireUser(context).getString("phone_number");
    }

    /**
     * Loads one page of the call history for the account (accessToken: the app's access token,
     * extension: the business line's account id) and reports it to the callback.
     */
    @Override
    public void startCall(Context context, String accessToken, LoadType loadType, CallLoadCallback callback, String extension) {
        new CallHistoryTask(this, new PreferencesStore(context), accessToken, loadType, callback, extension)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Refreshes the voice token with the access token and moves the push registration to fcmToken. */
    @Override
    public void updateTokens(Context context, String fcmToken, String accessToken) {
        new UpdateTokenTask(new AppConfig(context), accessToken, fcmToken)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Moves the push registration to fcmToken with the stored voice token; nothing happens
     * before setup.
     */
    @Override
    public void updateFcmToken(Context context, String fcmToken) {
        if (!isSetupDone(context)) {
            return;
        }
        AppConfig appConfig = new AppConfig(context);
        String twilioToken = appConfig.preferences.getPreferences().getString("synclio_accesstoken", "");
        String oldFcmToken = appConfig.getFcmToken();
        if (!oldFcmToken.isEmpty() && !oldFcmToken.equals(fcmToken)) {
            Voice.unregister(twilioToken, Voice.RegistrationChannel.FCM, oldFcmToken, new UnregisterLogListener());
        }
        appConfig.preferences.putValue(fcmToken, "firebase_token");
        Voice.register(twilioToken, Voice.RegistrationChannel.FCM, fcmToken, new RegistrationLogListener());
    }

    /** Refreshes the voice token with a new access token and registers the stored FCM token again. */
    @Override
    public void updateAccessToken(Context context, String accessToken) throws JSONException {
        AppConfig appConfig = new AppConfig(context);
        new UpdateTokenTask(appConfig, accessToken, appConfig.getFcmToken())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A number for display: national format for US numbers ("(555) 010-0100"), international
     * format for others. Numbers without a country code are read as US numbers.
     */
    @Override
    public String normalizeNumber(String number) throws NumberParseException {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber parsed = util.parse(number, "US");
        PhoneNumberUtil.PhoneNumberFormat format = "US".equals(util.getRegionCodeForNumber(parsed))
                ? PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                : PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL;
        return util.format(parsed, format);
    }

    /** Merges the given fields into the stored voice user. */
    @Override
    public void updateUserInfo(Context context, Map<String, String> userInfo) throws SetupNotDoneException, NotAValidUserException {
        JSONObject user = requireUser(context);
        try {
            for (Map.Entry<String, String> entry : userInfo.entrySet()) {
                user.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            ErrorLogger.error(context, e);
            return;
        }
        new PreferencesStore(context).putValue(user.toString(), "user_json");
    }

    /** The calls of the last first-page load of the call history (VoiceActivityJdo), newest first. */
    @Override
    public ArrayList getCallHistory(Context context) throws SetupNotDoneException, NotAValidUserException {
        requireUser(context);
        ArrayList<VoiceActivityJdo> calls = new ArrayList<>();
        String stored = new PreferencesStore(context).getPreferences().getString("call_history", "[]");
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                calls.add(CallHistoryTask.parseCall(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            ErrorLogger.error(context, e);
        }
        return calls;
    }

    /** Brings the call screen up while a call is ringing or in progress. */
    @Override
    public void showCallScreen(FragmentActivity activity) {
        if (CallService.instance != null) {
            activity.startActivity(new Intent(activity, CallActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    /**
     * Hands a voice push to AnswerCallWorker, which reads the call invite from it and rings; the
     * payload travels as the worker's input data.
     */
    @Override
    public void handleIncomingPush(Context context, Map<String, String> data) {
        HashMap<String, Object> values = new HashMap<String, Object>(data);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AnswerCallWorker.class)
                .setInputData(new Data.Builder().putAll(values).build())
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }

    /**
     * Runs VoiceClient.setup with the signed-in user of the app's preferences (id, login, brand,
     * accounts, FCM and access tokens), unless setup is done and gave a voice user already.
     */
    @Override
    public void setup(Context context) {
        if (isSetupDone(context) && !new PreferencesStore(context).getPreferences().getString("user_json", "").isEmpty()) {
            return;
        }
        setup(context, signedInUser(context), new PreferenceHelper(context).getPreferences().getString("fullAuth_accessToken", ""), null);
    }

    /** The signed-in user of the app's preferences, as VoiceClient.setup takes it. */
    public static UserInfoJdo signedInUser(Context context) {
        SharedPreferences prefs = new PreferenceHelper(context).getPreferences();
        UserInfoJdo userInfo = new UserInfoJdo();
        userInfo.setUserId(prefs.getString("id", ""));
        userInfo.setUserEmail(prefs.getString("user_login", ""));
        userInfo.setAppName(context.getString(R.string.app_name));
        userInfo.setBrandId(prefs.getString("brand_id", ""));
        userInfo.setAccountId(prefs.getString("account_id", ""));
        userInfo.setAssetAccountId(prefs.getString("asset_account_id", ""));
        userInfo.setFirebaseToken(prefs.getString("firebase_token", ""));
        return userInfo;
    }

    /**
     * Unregisters the stored FCM token from voice pushes. VoiceClient.logout's callers pass their
     * access token here, which the token refresh needs.
     */
    @Override
    void onLogout(Context context, String accessToken) {
        new UnregisterTokenTask(new AppConfig(context), accessToken)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
