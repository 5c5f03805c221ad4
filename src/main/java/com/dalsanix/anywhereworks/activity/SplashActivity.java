/*
 * Decides where the app goes on launch and runs startup housekeeping first. onCreate reads
 * preferences, fetches remote config when online and enables or disables the share target
 * according to the chat module. It then either refreshes the auth token, when a FULL_AUTH_DOMAIN
 * is stored, or calls runStartupChecks directly; proceedAfterConfig is a static entry that leads
 * into runStartupChecks or an error dialog. runStartupChecks records the clock offset from the
 * server, gates old login versions and resets sync flags. It also starts an install referrer
 * lookup and, after 500 ms, routes to the launch, sync or navigation screen. InboxSyncTask
 * finishes an unsynced login by registering the device and then opening sync or navigation itself.
 */
package com.dalsanix.anywhereworks.activity;

import app.api.AwApiClient;
import app.config2.ServiceRegistry;
import app.helpers.AnalyticsTracker;
import app.helpers.CommonHelper;
import app.helpers.EncryptedPrefsStore;
import app.helpers.FullAuthHelper;
import app.helpers.GoogleLinkHelper;
import app.helpers.InboxSyncService;
import app.helpers.ModuleStore;
import app.helpers.NetworkUtil;
import app.helpers.PreferenceHelper;
import app.helpers.RemoteConfigHelper;
import app.helpers.SentryLogger;
import app.helpers.TimeHelper;
import app.ui.listeners.ProfileSplashNavigationListener;
import app.websocket.WebSocketManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.ModuleJDO;

import com.android.installreferrer.api.InstallReferrerClient;

import sync.PendingStepStore;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Single thread for the install referrer lookup; it is shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    SharedPreferences referrerPrefs, sharedPrefs;
    /**
     * Set to this in onCreate before any task or tracker reads it; ServerTimeTask and the
     * analytics calls use it.
     */
    SplashActivity activity;
    private NetworkUtil connectionHelper;
    private TimeHelper timeHelper;


    /**
     * Loaded from aw_last_sync_time on every onCreate; 0 when the key is absent.
     */
    public static Long lastSyncTime;

    public static void handleReferrerResult(SplashActivity splashActivity, InstallReferrerClient referrerClient) {
        referrerClient.startConnection(new InstallReferrerResponseListener(splashActivity, referrerClient));
    }

    /**
     * forceUpdate true shows the error dialog and stops there; false continues with the normal
     * startup checks.
     */
    public static void proceedAfterConfig(SplashActivity splashActivity, boolean forceUpdate) {
        if (!forceUpdate) {
            splashActivity.runStartupChecks();
        } else {
            CommonHelper.showErrorDialog(splashActivity);
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int i2, @Nullable Intent intent) {
        super.onActivityResult(requestCode, i2, intent);
    }


    final class InboxSyncTask extends AsyncTask<Void, Void, Void> {
        String firebaseToken;
        ModuleJDO moduleJDO;

        @Override
        protected final Void doInBackground(Void[] voids) {
            // With no stored modules neither registration runs, but onPostExecute still routes
            // onward.
            if (this.moduleJDO != null) {
                SplashActivity activity = SplashActivity.this; // Capture outer class activity instance
                if (this.moduleJDO.isInboxModuleEnabled()) {
                    // Inbox registration also sends the stored sync_key, which is null if it was
                    // never saved.
                    InboxSyncService.registerDeviceForInbox(
                            activity, // Use the captured activity instance
                            this.firebaseToken,
                            activity.sharedPrefs.getString("sync_key", null)
                    );
                }
                if (this.moduleJDO.isChatModuleEnabled()) {
                    InboxSyncService.registerDeviceForChat(activity, this.firebaseToken, "update");
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            SplashActivity activity = SplashActivity.this; // Capture outer class activity instance
            PendingStepStore pendingMessageStore = new PendingStepStore(activity);

            // Pending steps send the user back to SyncActivity with should_start_service true, so
            // that screen starts the sync service itself.
            if (pendingMessageStore.getPendingSteps().size() > 0) {
                activity.startActivity(new Intent(activity, SyncActivity.class).putExtra("should_start_service", true));
            } else {
                if (!WebSocketManager.connected) {
                    WebSocketManager.getInstance(activity).connect(true);
                }
                // Writing sync_completed and logged_in_verison 91 with commit, before navigation
                // starts, makes the next launch skip this task and pass the version reset check in
                // runStartupChecks.
                activity.sharedPrefs.edit()
                        .putBoolean("sync_completed", true)
                        .putInt("logged_in_verison", 91)
                        .commit();

                activity.startActivity(new Intent(activity, NavigationActivity.class));
            }

            // Both routes finish the splash screen, so it is not left on the back stack.
            activity.finish();
            activity.overridePendingTransition(2130772021, 2130772026);
        }

        @Override
        protected final void onPreExecute() {
            SplashActivity activity = SplashActivity.this; // Capture outer class activity instance
            this.firebaseToken = activity.sharedPrefs.getString("firebase_token", "");
            // The token and modules are read here on the UI thread, before doInBackground uses
            // them.
            this.moduleJDO = new ModuleStore(activity).loadModules();
            super.onPreExecute();
        }
    }

    final class ServerTimeTask extends AsyncTask<Void, Void, Void> {
        SharedPreferences prefs;

        @Override
        protected final Void doInBackground(Void[] voids) {
            try {
                // Reads SplashActivity.this.activity, so onCreate must have set that field before
                // this task starts.
                HttpHelper httpHelper = AwApiClient.getAppConfig(SplashActivity.this.activity);
                if (httpHelper.getResponseStatusCode() == 200) {
                    JSONObject jsonObject = new JSONObject(httpHelper.getResponseData());
                    if (jsonObject.getBoolean("ok")) {
                        Long serverTime = jsonObject.getJSONObject("data").getLong("curTime");
                        // Stores local clock minus server clock. For a device time of 1,000,500 ms
                        // and a server curTime of 1,000,000 ms, time_diff is 500, meaning the
                        // device runs ahead. Nothing is stored on a non-200 status or when ok is
                        // false.
                        Long timeDiff = System.currentTimeMillis() - serverTime;
                        this.prefs.edit().putLong("time_diff", timeDiff).commit();
                    }
                }
            } catch (JSONException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            this.prefs = new PreferenceHelper(SplashActivity.this).getPreferences();
        }
    }

    //region Startup checks and navigation
    private void runStartupChecks() {
        int versionCode;
        SharedPreferences refPrefs = new PreferenceHelper(this).getPreferences();

        // The offset refresh runs alongside the rest of the checks; the routing below does not
        // wait for it.
        if (NetworkUtil.isConnected(this)) {
            new ServerTimeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        try {
           // The target login version comes from a string resource. If it cannot be parsed it
           // becomes 0, and the gate below then only trips for a negative stored version.
           versionCode = Integer.parseInt(getResources().getString(2131951861));
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 0;
        }
        // A stored login version below the resource value sends the user to LaunchActivity and
        // skips every later step, including the delayed routing.
        if (sharedPrefs.getInt("logged_in_verison", 0) < versionCode) {
            startActivity(new Intent(this, LaunchActivity.class));
            finish();
            overridePendingTransition(2130772021, 2130772026);
            return;
        }
        // The installation event is logged once; the flag saved with apply stops later launches
        // from logging it again.
        if (!refPrefs.getBoolean("app_installation", false)) {
            AnalyticsTracker.getInstance(activity).logEvent("Android Installation", ServiceRegistry.getAppName(getString(2131951686)), getString(2131951686));
            refPrefs.edit().putBoolean("app_installation", true).apply();
        }
        // Versions below 91, the value InboxSyncTask stores, clear sync_completed and the referrer
        // flag. This forces a new sync and a new referrer lookup on this launch.
        if (this.sharedPrefs.getInt("logged_in_verison", 0) < 91) {
            this.sharedPrefs.edit().putBoolean("sync_completed", false).commit();
            this.referrerPrefs.edit().putBoolean("is_referrer_info_stored", false).commit();
        }
        Log.d("SplashActivity", "INSTALL REFERRER :checkInstallReferrer: ");
        // The referrer lookup runs on the single-thread executor only while no referrer info is
        // stored, and not once the screen is destroyed.
        if (!this.referrerPrefs.getBoolean("is_referrer_info_stored", false) && !this.executor.isShutdown()) {
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
            // The lambda only starts the referrer connection; the response listener receives the
            // result.
            Runnable referrerRunnable = () -> handleReferrerResult(this, referrerClient);
            this.executor.execute(referrerRunnable);
        }

        // Routing is posted to the current thread's looper with a 500 ms delay; the Google link
        // check after this block runs immediately, before routing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                SplashActivity splashActivity = SplashActivity.this;
                // A user who is not logged in, or who is in the create-password flow, goes to
                // LaunchActivity.
                if (!splashActivity.sharedPrefs.getBoolean("user_logged_in", false) || splashActivity.sharedPrefs.getBoolean("is_create_password_flow_enabled", false)) {
                    splashActivity.startActivity(new Intent(splashActivity, LaunchActivity.class));
                } else {
                    try {
                        // pending_messages is a JSON object whose string values are themselves
                        // JSON. A missing key parses as an empty map, and any parse failure is
                        // printed while routing continues.
                        HashMap<String, String> hashMap = new ObjectMapper().readValue(splashActivity.sharedPrefs.getString("pending_messages", "{}"), new TypeReference<HashMap<String, String>>() {});
                        TimeHelper timeHelper = splashActivity.timeHelper;
                        if (hashMap != null && !hashMap.isEmpty()) {

                            Iterator<Map.Entry<String, String>> iterator = hashMap.entrySet().iterator();
                            while (iterator.hasNext()) {
                                JSONObject jsonObject = new JSONObject(iterator.next().getValue());
                                if (jsonObject.has("time")) {
                                    // For a server time of 10,000,000 ms and a message time of
                                    // 6,000,000 ms, the age is 4,000,000 ms, which is at least
                                    // 3,600,000, so the entry is removed. Entries without a time
                                    // field are kept.
                                    long messageTime = jsonObject.getLong("time");
                                    // Drop pending messages that are an hour old or older
                                    if (!(timeHelper.getServerTime() - messageTime < 3600000)) {
                                        iterator.remove();
                                    }
                                }
                            }
                            // The pruned map is written back only when it started non-empty.
                            splashActivity.sharedPrefs.edit().putString("pending_messages", new ObjectMapper().writeValueAsString(hashMap)).commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Without a completed sync, InboxSyncTask takes over navigation and finishing,
                    // so this path returns before finish.
                    if (!splashActivity.sharedPrefs.getBoolean("sync_completed", false)) {
                        splashActivity.new InboxSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        AnalyticsTracker.getInstance(splashActivity.activity).logEvent("Android Update", ServiceRegistry.getAppName(splashActivity.getString(2131951686)), splashActivity.getString(2131951686));
                        return;
                    }
                    splashActivity.startActivity(new Intent(splashActivity, NavigationActivity.class));
                }
                splashActivity.finish();
                splashActivity.overridePendingTransition(2130772021, 2130772026);
            }
        }, 500);

        // Runs at once, not after the delay. For an online, logged-in, synced user the Google link
        // is fetched when none is stored or the stored one is older than five days.
        if (NetworkUtil.isConnected(this) && this.sharedPrefs.getBoolean("user_logged_in", false) && this.sharedPrefs.getBoolean("sync_completed", false)) {
            if (!this.sharedPrefs.getString("google_meet_link", "").isEmpty()) {
                TimeHelper timeHelper3 = this.timeHelper;
                // A missing generation time defaults to the current server time.
                if (!timeHelper3.isOlderThanFiveDays(this.sharedPrefs.getLong("google_link_generated_time", timeHelper3.getServerTime()))) {
                    return;
                }
            }
            Log.d("SplashActivity", "fetchAndPersistGoogleLink from Splash");
            new GoogleLinkHelper().fetchAndPersistGoogleLink(this.activity);
        }
    }
    //endregion

    //region Activity lifecycle
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558494);

        CommonHelper.announceForAccessibility(this, "Opening " + getResources().getString(2131951689));

        this.sharedPrefs = new PreferenceHelper(this).getPreferences();
        this.referrerPrefs = new PreferenceHelper(this).getPreferences();
        lastSyncTime = this.sharedPrefs.getLong("aw_last_sync_time", 0);
        this.activity = this;
        this.connectionHelper = new NetworkUtil();
        this.timeHelper = new TimeHelper(this);

        if (NetworkUtil.isConnected(this)) {
            Log.d("SplashActivity", "Calling getRemoteConfigDetails");
            new RemoteConfigHelper(this).fetchRemoteConfig();
        }

        boolean chatEnabled = false;
        ModuleJDO modules = new ModuleStore(this).loadModules();
        if (modules != null && modules.isChatModuleEnabled()) {
            chatEnabled = true;
        }

        PackageManager pm = getPackageManager();

        if (chatEnabled) {
            // With the chat module enabled the NativeShareActivity component is enabled, otherwise
            // disabled; DONT_KILL_APP keeps the running process alive across the change.
            pm.setComponentEnabledSetting(new ComponentName(this, NativeShareActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(new ComponentName(this, NativeShareActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }

        boolean isUserLoggedIn = this.sharedPrefs.getBoolean("user_logged_in", false);
        EncryptedPrefsStore prefsStore = new EncryptedPrefsStore(this.activity);
        SharedPreferences encryptedPrefs = prefsStore.openEncryptedPrefs();
        // A stored FULL_AUTH_DOMAIN routes through an async token refresh with a listener; only
        // the other branch calls runStartupChecks directly from here.
        if (!encryptedPrefs.getString("FULL_AUTH_DOMAIN", "").equalsIgnoreCase("")) {
            new FullAuthHelper().refreshTokenAsync(this, new ProfileSplashNavigationListener(this));
        } else {
            runStartupChecks();
        }
    }

    @Override
    protected final void onDestroy() {
        // After shutdown the executor rejects new work, which runStartupChecks avoids by testing
        // isShutdown first.
        this.executor.shutdown();
        super.onDestroy();
    }

    @Override
    protected final void onResume() {
        super.onResume();
    }

    @Override
    protected final void onStart() {
        super.onStart();
    }
    //endregion
}
