/*
 * Replaces the FCM token registered for Twilio Voice push with a new one. Like
 * UnregisterTokenTask, it takes a snapshot of the stored Twilio and FCM tokens, refreshes the
 * Twilio token in the background, and keeps the stored token if the refresh fails. onPostExecute
 * unregisters the old FCM token, stores the new one as firebase_token, then registers the new
 * token with the same Twilio token.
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

final class UpdateTokenTask extends AsyncTask<Void, Void, Void> {
    final AppConfig appConfig;
    final String accessToken;
    /**
     * The token supplied by the caller; fcmToken holds the old, stored one.
     */
    final String newFcmToken;
    String twilioToken;
    String fcmToken;

    UpdateTokenTask(AppConfig appConfig, String accessToken, String fcmToken) {
        this.appConfig = appConfig;
        this.accessToken = accessToken;
        this.newFcmToken = fcmToken;
        this.twilioToken = appConfig.preferences.getPreferences().getString("synclio_accesstoken", "");
        this.fcmToken = appConfig.getFcmToken();
        // The returned value is discarded, and doInBackground reads the brand id again.
        appConfig.getBrandId();
    }

    @Override
    protected final Void doInBackground(Void... voids) {
        AppConfig appConfig = this.appConfig;
        String accessToken = this.accessToken;
        AppLogger.info("AppConfig", ": Refreshing Twilio Token Before Updating");
        JSONObject payload = new JSONObject();
        try {
            payload.put("device", "android");
            // Unlike in UnregisterTokenTask, the brand id is read at request time on the
            // background thread.
            payload.put("brand_id", appConfig.getBrandId());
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
            // A non-200 status, success false, or a JSON or IO error keeps the stored Twilio
            // token.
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
        super.onPostExecute(aVoid);
        AppLogger.info("AppConfig", "Un Registering TwilioToken, FCM Token: " + fcmToken);
        String tempToken2 = twilioToken;
        String tempFcmToken2 = fcmToken;
        // Unregister and register are both started without waiting for either result; each reports
        // to its own log listener.
        Voice.unregister(tempToken2, Voice.RegistrationChannel.FCM, tempFcmToken2, new UnregisterLogListener());
        // Stored before registering, so getFcmToken returns the new token from here on.
        appConfig.preferences.putValue(this.newFcmToken, "firebase_token");
        AppLogger.info("AppConfig", "Updating TwilioToken, FCM Token: " + fcmToken);
        String tempToken1 = twilioToken;
        String tempFcmToken1 = newFcmToken;
        Voice.register(tempToken1, Voice.RegistrationChannel.FCM, tempFcmToken1, new RegistrationLogListener());
    }
}
