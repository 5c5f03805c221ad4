/*
 * Setup runs in two stages, in order. First, doInBackground posts the brand id to the token
 * endpoint on a pool thread and returns the voice token, or null. Then onPostExecute, on the main
 * thread, passes that token to Voice.register. The token reaches the second stage only as that
 * return value; the copy written to appConfig.preferences is for later readers. Every outcome
 * reaches the listener through complete.
 */
package com.dalsanix.voiceclientsdk;

import android.os.AsyncTask;

import app.config.ApiConfig;
import http.HttpRequest;
import http.HttpRequests;
import logging.AppLogger;

import com.twilio.voice.RegistrationException;
import com.twilio.voice.RegistrationListener;
import com.twilio.voice.Voice;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finishes VoiceClient.setup off the main thread: gets a voice access token from the phone API
 * (stored as "synclio_accesstoken", with the voice user of the response as "user_json"), then
 * registers the stored FCM token for incoming-call pushes. The callback hears true once the
 * registration succeeded, false if no token came back or the registration failed.
 */
final class SetupTask extends AsyncTask<Void, Void, String> {
    final AppConfig appConfig;
    /**
     * The app's bearer token, sent only with the token request; registration uses the voice token
     * from the response instead.
     */
    final String accessToken;
    /**
     * May be null, in which case complete drops the outcome.
     */
    final AppConfig.SetupCallback listener;

    SetupTask(AppConfig appConfig, String accessToken, AppConfig.SetupCallback listener) {
        this.appConfig = appConfig;
        this.accessToken = accessToken;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        AppLogger.info("AppConfig", ": Fetching Twilio Token for setup");
        try {
            JSONObject payload = new JSONObject();
            payload.put("device", "android");
            payload.put("brand_id", appConfig.getBrandId());
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setUrl(ApiConfig.accessTokenUrl);
            httpRequest.setMethod(2);
            httpRequest.setPayload(payload.toString());
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + accessToken);
            httpRequest.setHeaders(headers);
            HttpRequests.execute(httpRequest);
            // Any status other than 200 falls through to the null return, so onPostExecute reports
            // false without trying to register.
            if (httpRequest.getResponseCode() == 200) {
                JSONObject response = new JSONObject(httpRequest.getResponseBody());
                // A response without "success" makes getBoolean throw JSONException, which is
                // logged below and also ends in null.
                if (response.getBoolean("success")) {
                    String twilioToken = response.getString("access_token");
                    HashMap<String, Object> values = new HashMap<>();
                    values.put("synclio_accesstoken", twilioToken);
                    JSONObject user = response.optJSONObject("user");
                    if (user != null) {
                        values.put("user_json", user.toString());
                    }
                    // Both keys go in one commit; when the response has no "user" object, any
                    // earlier "user_json" is left as it was.
                    appConfig.preferences.putAll(values);
                    return twilioToken;
                }
            }
        } catch (JSONException | IOException e) {
            // Once the error is logged, control reaches the null return, so the listener still
            // hears false.
            ErrorLogger.error(appConfig.context, e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String twilioToken) {
        if (twilioToken == null) {
            complete(false);
            return;
        }
        // Registration finishes later, so the listener hears nothing until one of the two
        // callbacks below fires.
        Voice.register(twilioToken, Voice.RegistrationChannel.FCM, appConfig.getFcmToken(), new RegistrationListener() {
            @Override
            public void onRegistered(String accessToken, String fcmToken) {
                AppLogger.info("AppConfig", "onRegistration Successful");
                complete(true);
            }

            @Override
            public void onError(RegistrationException error, String accessToken, String fcmToken) {
                AppLogger.info("AppConfig", "Error : " + error.getMessage());
                complete(false);
            }
        });
    }

    private void complete(boolean success) {
        if (listener != null) {
            listener.onSetupComplete(success);
        }
    }
}
