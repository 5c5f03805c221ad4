/*
 * Unregisters this device's FCM token from Twilio Voice push after trying to refresh the Twilio
 * access token. The constructor takes a snapshot of the stored Twilio token, FCM token and brand
 * id. doInBackground posts to the access token endpoint with the caller's bearer token and
 * replaces the snapshot token only on a 200 reply whose success is true. onPostExecute then calls
 * Voice.unregister with whichever token is held, so a failed refresh falls back to the stored one.
 */
package com.dalsanix.voiceclientsdk;

import android.os.AsyncTask;

import app.config.ApiConfig;
import http.HttpRequest;
import http.HttpRequests;
import logging.AppLogger;
import com.dalsanix.voiceclientsdk.ErrorLogger;

import com.twilio.voice.Voice;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class UnregisterTokenTask extends AsyncTask<Void, Void, Void> {
    final AppConfig appConfig;
    final String accessToken;
    /**
     * Starts as the stored synclio_accesstoken, or "" if none is stored, and may be replaced by
     * the refresh.
     */
    String twilioToken;
    String fcmToken;
    String brandId;

    UnregisterTokenTask(AppConfig appConfig, String accessToken) {
        this.appConfig = appConfig;
        this.accessToken = accessToken;
        // These values are read when the task is built, on the calling thread, so later preference
        // changes do not affect this task.
        this.twilioToken = appConfig.preferences.getPreferences().getString("synclio_accesstoken", "");
        this.fcmToken = appConfig.getFcmToken();
        this.brandId = appConfig.getBrandId();
    }

    @Override
    protected final Void doInBackground(Void... voids) {
        AppConfig appConfig = this.appConfig;
        String accessToken = this.accessToken;
        AppLogger.info("AppConfig", ": Refreshing Twilio Token Before Un Registering");
        JSONObject payload = new JSONObject();
        try {
            payload.put("device", "android");
            payload.put("brand_id", brandId);
            final String accessToken2 = accessToken;
            final String payload2 = payload.toString();
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setUrl(ApiConfig.accessTokenUrl);
            httpRequest.setMethod(2);
            httpRequest.setPayload(payload2);
            HashMap<String, String> headers = new HashMap();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + accessToken2);
            httpRequest.setHeaders(headers);
            HttpRequests.execute(httpRequest);
            int responseCode = httpRequest.getResponseCode();
            // Any other status, or success false, keeps the stored token. JSON and IO errors are
            // logged and also keep it.
            if (responseCode == 200) {
                JSONObject response = new JSONObject(httpRequest.getResponseBody());
                if (response.getBoolean("success")) {
                    this.twilioToken = response.getString("access_token");
                }
            }
        } catch (JSONException e) {
            ErrorLogger.error(appConfig.context, e);
            e.printStackTrace();
        } catch (IOException e2) {
            ErrorLogger.error(appConfig.context, e2);
            e2.printStackTrace();
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Void aVoid) {
        // Runs on the main thread after doInBackground returns.
        super.onPostExecute(aVoid);
        AppLogger.info("AppConfig", "Un Registering TwilioToken, FCM Token: " + fcmToken);
        String tempToken = twilioToken;
        String tempFcmToken = fcmToken;
        // The result is reported only to UnregisterLogListener's log output.
        Voice.unregister(tempToken, Voice.RegistrationChannel.FCM, tempFcmToken, new UnregisterLogListener());

    }
}
