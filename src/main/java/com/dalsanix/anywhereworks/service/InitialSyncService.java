/*
 * Runs a resumable first-time data sync on the IntentService worker thread. onHandleIntent reads
 * the pending step names from PendingStepStore and performs each one through FetchResourceHelper
 * or InboxSyncService. After every success it removes the step and saves the shorter list, so a
 * later run resumes with only the steps still pending. The first failure ends the loop, and when
 * no steps remain it stores the server time and reports completion. Every SyncProgress update is
 * broadcast locally as "initial_sync" and also written to preferences as sync_completed, and a
 * "sync_page_opened" broadcast during the run makes the current state be sent again.
 */
package com.dalsanix.anywhereworks.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.global.AppCallbackAdapter;
import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import app.api.AnywhereWorksRequests;
import app.config2.Endpoints;
import app.helpers.EventTracker;
import app.helpers.FetchResourceHelper;
import app.helpers.InboxSyncService;
import app.helpers.PreferenceHelper;
import app.helpers.TimeHelper;
import app.parsers.MessageParser;
import sync.PendingStepStore;

import org.json.JSONObject;

public class InitialSyncService extends IntentService {

    /**
     * Assigned in onHandleIntent; onTokenFetched also writes the FCM token through it.
     */
    private SharedPreferences preferences;
    private EventTracker analytics;

    private String accessToken;

    /**
     * Step names as loaded at the start of the run; the loop iterates this set and never modifies
     * it.
     */
    private Set<String> pendingSteps;
    private String cursor = "";
    private PreferenceHelper storage;
    /**
     * Reset to true at the start of each run; the first failing step sets it false, which ends the
     * step loop.
     */
    boolean syncSucceeded = true;

    /**
     * Working copy of the pending steps: each finished step is removed here and the copy is saved,
     * so an interrupted run leaves exactly the unfinished steps stored.
     */
    private ArrayList remainingSteps = new ArrayList();
    /**
     * Step count read from sync_steps_count and sent unchanged as sync_progress_total.
     */
    private int totalSteps = 0;
    /**
     * Steps finished in earlier runs, added to the in-run step number so broadcasts count from the
     * overall start; with 9 total steps and 3 pending it is 6, so this run's first step is
     * reported as 7.
     */
    private int stepOffset = 0;
    /**
     * True only while the first step of this run is being processed; sent as
     * sync_progress_is_launch.
     */
    private boolean isLaunch = false;

    SyncProgress progress;

    public InitialSyncService() {
        super("InitialSyncService");
        new ObjectMapper();
        new MessageParser();
        progress = new SyncProgress();
    }

    /**
     * Completion handler for the FCM token request: on success it stores the token under
     * firebase_token, the key RegInbox and RegChat read; on failure it only logs, leaving any
     * stored token as it was.
     */
    public static void onTokenFetched(InitialSyncService service, Task task) {
        if (!task.isSuccessful()) {
            Log.e("InitialSyncService", "Fetching FCM registration token failed", task.getException());
        } else {
            String token = (String) task.getResult();
            Log.d("InitialSyncService", "FCM Token received");
            service.preferences.edit().putString("firebase_token", token).apply();
        }
    }


    final class SyncProgress {

        private boolean progressUpdate = true;

        private boolean completed = false;

        private String message = "Syncing ...";

        private int percentage = 1;

        public int getPercentage() {
            return percentage;
        }

        public String getMessage() {
            return message;
        }

        public boolean isProgressUpdate() {
            return progressUpdate;
        }

        public boolean isCompleted() {
            return completed;
        }

        /**
         * Replaces all four fields and broadcasts at once, so each call produces one
         * "initial_sync" intent and one preferences write; it needs storage, which onHandleIntent
         * sets before the first call.
         */
        public void update(String msg, int percentage, boolean isProgressUpdate, boolean completed) {
            this.progressUpdate = isProgressUpdate;
            this.completed = completed;
            this.message = msg;
            this.percentage = percentage;
            broadcastProgress(InitialSyncService.this);
        }
    }

    /**
     * Answers a "sync_page_opened" broadcast by resending the current state, so a screen that
     * opens mid-sync gets the latest progress without waiting for the next step.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            broadcastProgress(InitialSyncService.this);
        }
    };

    /**
     * error_occurred is true on every broadcast before completion, including ordinary progress
     * updates, so receivers tell real errors apart by is_progress_update being false.
     */
    static void broadcastProgress(InitialSyncService service) {
        Log.i("InitialSyncService", "The msg : " + service.progress.getMessage() + "     :       " + service.progress.isCompleted());
        Intent broadcastIntent = new Intent("initial_sync");
        broadcastIntent.putExtra("is_progress_update", service.progress.isProgressUpdate());
        broadcastIntent.putExtra("error_message", service.progress.getMessage());
        broadcastIntent.putExtra("syncing_percentage", service.progress.getPercentage() + service.stepOffset);
        broadcastIntent.putExtra("sync_progress_total", service.totalSteps);
        broadcastIntent.putExtra("sync_progress_is_launch", service.isLaunch);
        HashMap<String, Object> params = new HashMap<>();

        // Only the completion broadcast stores sync_completed true along with logged_in_verison;
        // every other broadcast stores sync_completed false.
        if (service.progress.isCompleted()) {
            broadcastIntent.putExtra("error_occurred", false);
            params.put("sync_completed", true);
            params.put("logged_in_verison", 91);
        } else {
            broadcastIntent.putExtra("error_occurred", true);
            params.put("sync_completed", false);
        }
        service.storage.saveValues(params);
        LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(broadcastIntent);
    }


    @Override
    protected final void onHandleIntent(@Nullable Intent intent) {
        Log.i("InitialSyncService", "initialSyncService Started");

        // Must come before any progress update, because every broadcast saves values through
        // storage.
        storage = new PreferenceHelper(this);
        preferences = storage.getPreferences();
        preferences.edit();
        analytics = new EventTracker(this);

        accessToken = preferences.getString("fullAuth_accessToken", "");
        String currentUserId = preferences.getString("account_id", "");
        // Paging cursor from the last run, passed to the Stream, Team, Contacts and Guests
        // fetches.
        cursor = preferences.getString("cursor", "");

        // The token request finishes asynchronously, so it may not have stored a new token by the
        // time a registration step reads firebase_token.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new AppCallbackAdapter(this, 3));

        HashMap<String, String> props = new EventTracker(this).getEventProperties();

        PendingStepStore stepStore = new PendingStepStore(this);
        pendingSteps = stepStore.getPendingSteps();
        syncSucceeded = true;
        // Cleared first because the field keeps its contents from any earlier intent handled by
        // this same service instance.
        remainingSteps.clear();
        remainingSteps.addAll(pendingSteps);

        totalSteps = preferences.getInt("sync_steps_count", 0);

        stepOffset = totalSteps - pendingSteps.size();

        // Registered only for the duration of the step loop and unregistered at the end of this
        // method.
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, new IntentFilter("sync_page_opened"));

        FetchResourceHelper resourceProvider = new FetchResourceHelper(this);

        // Counts steps within this run and is sent as the progress percentage; it advances only
        // after a step succeeds.
        int stepNumber = 1;

        for (final String step : pendingSteps) {

            if (stepNumber == 1) {
                isLaunch = true;
            } else {
                isLaunch = false;
            }

            // File access tokens are refreshed only after chat registration or an unknown step
            boolean refreshFileTokens = false;
            switch (step) {
                case "AssetsAccounts":
                    // Announced before the work starts; on failure a second update replaces it
                    // with an error message flagged as not a progress update.
                    progress.update("Syncing Assets...", stepNumber, true, false);
                    if (resourceProvider.fetchAssetAccounts()) {
                        remainingSteps.remove(step);
                        // The contact sync is queued only after the asset accounts are fetched.
                        resourceProvider.enqueueContactSync();
                        stepStore.savePendingSteps(remainingSteps);
                        analytics.trackEvent("Asset Account Synced", props);
                    } else {
                        progress.update("Error occurred while syncing", stepNumber, false, false);
                        syncSucceeded = false;
                    }
                    break;
                case "Stream":
                    progress.update("Syncing Collabs...", stepNumber, true, false);
                    if (resourceProvider.fetchStreams(currentUserId, cursor, false)) {
                        remainingSteps.remove(step);
                        stepStore.savePendingSteps(remainingSteps);
                        analytics.trackEvent("Stream Fetched", props);
                        // Cleared after a successful fetch so any later paged step in this run
                        // starts from an empty cursor; Team leaves the cursor unchanged.
                        cursor = "";
                    } else {
                        progress.update("Error occurred while syncing", stepNumber, false, false);
                        syncSucceeded = false;
                    }
                    break;
                case "RegInbox":
                    progress.update("Syncing Messages...", stepNumber, true, false);
                    // Empty string when no token has been stored yet; the registration call
                    // receives it as is.
                    String registeredToken = preferences.getString("firebase_token", "");
                    Log.d("InitialSyncService", "FCM Token loaded");

                    if (InboxSyncService.registerDeviceForInbox(this, registeredToken, null)) {
                        HashMap<String, Object> registered = new HashMap<>();
                        storage.saveValues(registered);
                        remainingSteps.remove(step);
                        stepStore.savePendingSteps(remainingSteps);
                        analytics.trackEvent("Device Registered in CWA", props);
                    } else {
                        progress.update("Error occurred while syncing", stepNumber, false, false);
                        syncSucceeded = false;
                    }

                    break;
                case "Team":
                    progress.update("Syncing Teams...", stepNumber, true, false);
                    // Same stream fetch as the Stream step, with the last argument true instead of
                    // false.
                    if (resourceProvider.fetchStreams(currentUserId, cursor, true)) {
                        remainingSteps.remove(step);
                        stepStore.savePendingSteps(remainingSteps);
                        analytics.trackEvent("Team Fetched", props);
                    } else {
                        progress.update("Error occurred while syncing", stepNumber, false, false);
                        syncSucceeded = false;
                    }
                    break;
                case "Contacts":
                    progress.update("Syncing Contacts...", stepNumber, true, false);
                    if (resourceProvider.fetchContacts(currentUserId, cursor, EntityJDO.ContactType.STAFF)) {
                        remainingSteps.remove(step);
                        stepStore.savePendingSteps(remainingSteps);
                        analytics.trackEvent("Staff Fetched", props);
                        cursor = "";
                    } else {
                        progress.update("Error occurred while syncing", stepNumber, false, false);
                        syncSucceeded = false;
                    }
                    break;
                case "Guests":
                    progress.update("Syncing Guests...", stepNumber, true, false);
                    if (resourceProvider.fetchContacts(currentUserId, cursor, EntityJDO.ContactType.GUEST)) {
                        remainingSteps.remove(step);
                        stepStore.savePendingSteps(remainingSteps);
                        analytics.trackEvent("Guest Fetched", props);
                        cursor = "";
                    } else {
                        progress.update("Error occurred while syncing", stepNumber, false, false);
                        syncSucceeded = false;
                    }
                    break;
                case "Bot":
                    progress.update("Syncing Teams...", stepNumber, true, false);
                    if (resourceProvider.fetchBotContacts(currentUserId)) {
                        remainingSteps.remove(step);
                        stepStore.savePendingSteps(remainingSteps);
                        analytics.trackEvent("Bot Fetched", props);
                    } else {
                        progress.update("Error occurred while syncing", stepNumber, false, false);
                        syncSucceeded = false;
                    }
                    break;
                case "RegChat":
                    progress.update("Registering Device For Chat...", stepNumber, true, false);
                    if (InboxSyncService.registerDeviceForChat(this, preferences.getString("firebase_token", ""), "new")) {
                        remainingSteps.remove(step);
                        stepStore.savePendingSteps(remainingSteps);
                        analytics.trackEvent("Device Registered in AW", props);
                        refreshFileTokens = true;
                    } else {
                        progress.update("Error occurred while syncing", stepNumber, false, false);
                        syncSucceeded = false;
                    }
                    break;
                case "Interactions":
                    progress.update("Syncing Messages...", stepNumber, true, false);
                    // Both folders must succeed; because of && Archive is not fetched when Inbox
                    // fails.
                    if (resourceProvider.fetchInteractions("Inbox") && resourceProvider.fetchInteractions("Archive")) {
                        remainingSteps.remove(step);
                        stepStore.savePendingSteps(remainingSteps);
                        analytics.trackEvent("Inbox Message Fetched", props);
                    } else {
                        progress.update("Error occurred while syncing", stepNumber, false, false);
                        syncSucceeded = false;
                    }
                    break;
                default:
                    refreshFileTokens = true;
                    break;
            }


            // Two independent requests; a non-200 status or missing field leaves that stored token
            // unchanged, and nothing here affects syncSucceeded.
            if (refreshFileTokens) {
                try {
                    new AnywhereWorksRequests();
                    // The branding token is stored only on status 200 with a token field present.
                    HttpHelper brandingTokenResponse = AnywhereWorksRequests.fetchBrandingToken(accessToken, preferences.getString("asset_account_id", ""));
                    if (brandingTokenResponse.getResponseStatusCode() == 200) {
                        JSONObject jsonObject = new JSONObject(brandingTokenResponse.getResponseData());
                        if (jsonObject.has("token")) {
                            storage.putString(jsonObject.getString("token"), "branding_file_access_token");
                        }
                    }

                    HttpHelper authTokenRequest = new HttpHelper();
                    authTokenRequest.setURL(Endpoints.fileAuthTokenUrl);
                    authTokenRequest.setRequestMethod(HttpMethod.GET);
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + accessToken);
                    authTokenRequest.setHeaders(headers);
                    HttpHelper authTokenRes = HttpConnectionUtil.sendRequest(authTokenRequest);
                    if (authTokenRes.getResponseStatusCode() == 200) {
                        JSONObject authTokenResJson = new JSONObject(authTokenRes.getResponseData());
                        // A missing ok, data or authToken throws JSONException, which the catch
                        // below handles.
                        if (authTokenResJson.getBoolean("ok")) {
                            authTokenResJson = authTokenResJson.getJSONObject("data");
                            String authToken = authTokenResJson.getString("authToken");
                            storage.putString(authToken, "file_access_token");
                        }
                    }
                } catch (Exception e) {
                    // Every failure in the refresh, network or JSON, is only printed, so the step
                    // loop continues.
                    e.printStackTrace();
                }
            }
            // Stopping on the first failure keeps the failed step and every step not yet reached
            // in the saved list for the next run.
            if (!syncSucceeded) {
                break;
            } else {
                stepNumber = stepNumber + 1;
            }

        }


        // Also true when nothing was pending at the start, in which case the run goes straight to
        // completion.
        if (remainingSteps.size() == 0) {
            Long syncTime = new TimeHelper(getApplicationContext()).getServerTime();
            // commit writes synchronously, so the sync times are stored before the completion
            // broadcast goes out.
            preferences.edit().putLong("aw_last_sync_time", syncTime).putLong("customer_sync_time", syncTime).commit();
            // Percentage 0 makes the broadcast carry stepOffset alone, for example 6 with 9 total
            // steps and 3 pending at the start.
            progress.update("Successfully completed", 0, false, true);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
    }
}
