/*
 * Runs the app's main tabbed screen. onCreate builds a page list from the enabled modules, binds
 * it to the pager and the bottom navigation, and then routes a notification intent to a chat,
 * message or support view. It also starts sync work and several AsyncTasks that fetch settings,
 * tokens and user info. Those tasks read the bearer token from prefs and write their results back
 * into it. Play in-app update info is requested on create, on resume and on network change, and
 * the static update methods choose between the immediate and flexible flows and react to download
 * and install states. Local broadcasts drive the call banner, the tab badges, the dialogs and
 * logout until onDestroy unregisters both receivers.
 */
package com.dalsanix.anywhereworks.activity;

import app.adapter.FragmentListPagerAdapter2;
import app.api.AnywhereWorksRequests;
import app.api.AwApiClient;
import call.CallSession;
import app.config2.Endpoints;
import app.config2.ServiceRegistry;
import app.helpers.AnalyticsTracker;
import app.helpers.ChatSupportContactHelper;
import app.helpers.CommonHelper;
import app.helpers.DialogHelper;
import app.helpers.EventTracker;
import app.helpers.GoogleLinkHelper;
import app.helpers.ModuleStore;
import app.helpers.NetworkUtil;
import app.helpers.PermissionHelper;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.helpers.TimeHelper;
import chat.sorting.InboxManager;
import app.ui.listeners.ArchiveOrNavigationRunnable;
import app.ui.listeners.NavigationInstallListener;
import app.ui.listeners.ProfileSplashNavigationListener;
import app.ui.listeners.SwitchCallbackListener;
import app.ui.listeners.SwitchDismissClickListener;
import parser.NotifyPrefParser;
import support.AppInstanceHolder;
import app.ui.CallFragment;
import app.ui.StatusFragment;
import app.websocket.WebSocketManager;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.CustomViewPager;
import com.dalsanix.anywhereworks.data_model.AlertDialogContent;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.database.StreamDatabase;
import com.dalsanix.anywhereworks.fragment.ConnectFragmentNew;
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;
import com.dalsanix.anywhereworks.fragment.MoreFragment;
import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.service.AWAPISyncService;
import com.dalsanix.anywhereworks.service.BrandingSyncService;
import com.dalsanix.anywhereworks.service.RetryHttpRequestService;
import com.dalsanix.voiceclientsdk.VoiceClient;
import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException;
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class
NavigationActivity extends FragmentActivity {
    public String TAG = "NavigationActivity";
    public static final int NO_VALUE = 0;
    CustomViewPager viewPager;
    BottomNavigationView bottomNavigation;
    MessagesFragmentView messagesFragment;
    ConnectFragmentNew connectFragment;
    CallFragment callFragment;
    StatusFragment statusFragment;
    MoreFragment moreFragment;
    private View messagesOverlay;
    /**
     * Pages in display order. Which fragments are present depends on the module flags and
     * preferences read in onCreate, so code that selects a tab looks its position up with indexOf
     * instead of using fixed numbers.
     */
    ArrayList fragments;
    /**
     * Set to this in onCreate. Background tasks and helpers use it as their Context, so it is null
     * before onCreate runs.
     */
    NavigationActivity activityContext;
    private NetworkUtil permissionChecker;
    CommonHelper sessionManager;
    ModuleJDO moduleConfig;
    private PermissionHelper permissionRequester;
    /**
     * Holds the badge most recently returned by getTabBadge and is overwritten on every call.
     */
    private BadgeDrawable currentTabBadge;
    private EventTracker analyticsLogger;
    private RelativeLayout callBanner;
    private TextView callTimerView;
    AnalyticsTracker analyticsTracker;
    SharedPreferences prefs;
    AppUpdateManager appUpdateManager;
    /**
     * Call history from VoiceClient. It stays null when the client throws because setup is not
     * done or the user is not valid.
     */
    List<String> voiceRoomNames;
    /**
     * Makes sure the downloaded-update prompt is posted at most once per activity instance,
     * whichever of handleUpdateDownloaded or onInstallStateUpdated sees the downloaded status
     * first.
     */
    private boolean isUpdateDownloadShown = false;
    /**
     * Set to true only when the flexible flow starts. onActivityResult reads it to decide whether
     * a cancelled update closes the app or is only logged.
     */
    private boolean isFlexibleUpdate = false;
    TimeHelper timeHelper;
    /**
     * Last count received in a message_updated broadcast. It stays zero until one arrives, which
     * keeps the chat badge hidden.
     */
    private int recentChatListSize;
    private DialogHelper mfaHelper = new DialogHelper();


    /**
     * Switches pages when a bottom tab is tapped. For an item that is already checked it returns
     * false, which skips the keyboard, analytics and badge work and leaves the selection
     * unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationItemListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                    int indexOfMessageFragment;
                    Log.d(TAG, "The item checked : "+item.isChecked()+"  :   "+item.getTitle());

                    if (!item.isChecked()) {
                        // The event properties are built once, before the switch, so every tab
                        // event sent below carries the same set.
                        HashMap<String, String> analyticsParams = new EventTracker(NavigationActivity.this).getEventProperties();

                        // A failure while hiding the keyboard is only printed and does not stop
                        // the tab switch.
                        try {
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputManager != null) {
                                inputManager.hideSoftInputFromWindow(new View(NavigationActivity.this).getWindowToken(), 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        switch (item.getItemId()) {
                            case R.id.action_message:
                                // If the fragment was never added (its module is disabled),
                                // indexOf returns -1 and that value is passed to setCurrentItem
                                // unchanged.
                                indexOfMessageFragment = fragments.indexOf(messagesFragment);
                                analyticsLogger.trackEvent("Inbox Tab", analyticsParams);
                                analyticsTracker.logScreenView("Message Screen");
                                // Opening the inbox shows the chat dot when chats exist and hides
                                // the inbox dot. The boolean chooses whether the badge may be
                                // shown; it does not report the tab's checked state.
                                updateConnectTabBadge(true);
                                updateMessageTabBadge(false);
                                analyticsTracker.logEvent("Tab Used","Inbox","");
                                break;
                            case R.id.action_connect:
                                indexOfMessageFragment = fragments.indexOf(connectFragment);
                                analyticsLogger.trackEvent("Chat Tab", analyticsParams);
                                analyticsTracker.logScreenView("Chat Screen");
                                // Opening the chat tab hides its own dot. Every other tab passes
                                // true so that the dot comes back.
                                updateConnectTabBadge(false);
                                analyticsTracker.logEvent("Tab Used","Connect","");

                                break;
                            case R.id.action_phones:
                                // callFragment exists only when the login or account check in
                                // onCreate passes; otherwise this index is -1.
                                indexOfMessageFragment = fragments.indexOf(callFragment);
                                analyticsLogger.trackEvent("Contact Tab", analyticsParams);
                                analyticsTracker.logScreenView("Directory Screen");
                                updateConnectTabBadge(true);
                                break;
                            case R.id.action_status:
                                indexOfMessageFragment = fragments.indexOf(statusFragment);
                                analyticsLogger.trackEvent("Status Tab", analyticsParams);
                                analyticsTracker.logScreenView("Status Screen");
                                updateConnectTabBadge(true);
                                analyticsTracker.logEvent("Tab Used","Updates","");
                                break;
                            case R.id.action_more:
                                indexOfMessageFragment = fragments.indexOf(moreFragment);
                                analyticsLogger.trackEvent("More Tab", analyticsParams);
                                analyticsTracker.logScreenView("More Screen");
                                updateConnectTabBadge(true);
                                analyticsTracker.logEvent("Tab Used","More","");
                                break;
                            default:
                                // Unknown menu ids fall back to the first page.
                                indexOfMessageFragment = 0;
                                break;

                        }
                        // Passing false jumps straight to the page without the pager's scroll
                        // animation.
                        viewPager.setCurrentItem(indexOfMessageFragment, false);
                        return true;
                    }
                    return false;
                }
            };

    /**
     * Any tab name other than "Message" resolves to the chat tab's badge. getOrCreateBadge reuses
     * an existing badge on later calls, so repeated updates change one drawable.
     */
    private BadgeDrawable getTabBadge(String tab) {
        if (tab.equals("Message")) {
            currentTabBadge = bottomNavigation.getOrCreateBadge(R.id.action_message);
        } else
            currentTabBadge = bottomNavigation.getOrCreateBadge(R.id.action_connect);
        return currentTabBadge;
    }

    /**
     * Shows a plain red dot with no number on the chat tab only when recentChatListSize is above
     * zero and isChecked is true. For example, size 3 with false hides the dot, and size 0 hides
     * it whatever the flag.
     */
    private void updateConnectTabBadge(boolean isChecked){
        BadgeDrawable chatTabBadge = getTabBadge("Connect");
        if (recentChatListSize > 0) {
            if(isChecked)
            {
                chatTabBadge.setVisible(true);
                chatTabBadge.clearNumber();
                chatTabBadge.setBackgroundColor(getResources().getColor(R.color.red_color));
            }
            else
            {
                chatTabBadge.setVisible(false);
            }

        } else {
            chatTabBadge.setVisible(false);
        }
    }

    private void updateMessageTabBadge(boolean isChecked) {
        BadgeDrawable messageTabBadge = getTabBadge("Message");
        // Each call queries unread interactions from the database again, on the calling thread, so
        // the dot reflects the stored state at that moment.
        InteractionDao interactionDao = new InteractionDao(activityContext);
        ArrayList<Interaction> unreadInteractions = interactionDao.getUnreadInteractions();
        Log.i(TAG, "UNREAD COUNT" + unreadInteractions.size());
        // The dot appears only when isChecked is true and at least one interaction is unread.
        // Passing false always hides it, which is how opening the inbox clears it.
        if(isChecked)
        {
            if (unreadInteractions.size() > 0) {
                messageTabBadge.setVisible(true);
                messageTabBadge.clearNumber();
                messageTabBadge.setBackgroundColor(getResources().getColor(R.color.red_color));
            }
            else{
                messageTabBadge.setVisible(false);
            }
        }
        else
        {
            messageTabBadge.setVisible(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Registered only when the flexible flow starts and unregistered once the install status
     * reaches 4. It keeps a reference to this activity.
     */
    NavigationInstallListener installStateListener = new NavigationInstallListener(this);

    /**
     * Creates the update manager lazily, so calls from onCreate, onResume and this method share
     * one instance. The result goes to a SwitchCallbackListener built with this activity and the
     * value 3.
     */
    static void fetchAppUpdateInfo(NavigationActivity activity) {
        if (activity.appUpdateManager == null)
            activity.appUpdateManager = AppUpdateManagerFactory.create(activity);

        // Checks that the platform will allow the specified type of update.
        activity.appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new SwitchCallbackListener(activity, 3));
    }

    /**
     * Chooses between the two update requests. The first applies when appUpdateInfo.isUpdateTypeAllowed(1) holds and
     * any one of these is true: the "force_update_version" pref is above 91, the available version
     * is at least 5 above 91, or the staleness is at least 30 days. The second applies when
     * appUpdateInfo.isUpdateTypeAllowed(0) holds and either the available version differs from the saved one or more
     * than 5 days have passed since the last reminder.
     */
    public static void onAppUpdateInfoReceived(NavigationActivity activity, AppUpdateInfo appUpdateInfo) {
        Log.d(activity.TAG, "addOnSuccessListener app update info" + appUpdateInfo.updateAvailability());
        // Whole days since the last flexible reminder. With no stored reminder date the value is
        // 3, which on its own does not pass the "> 5" test below.
        long lastUpdateDate = 0L;
        if (activity.prefs.getLong("update_reminder_date", 0) == 0) {
            lastUpdateDate = 3;
        } else {
            lastUpdateDate = activity.timeHelper.getServerTime() - activity.prefs.getLong("update_reminder_date", 0);

            // For example, a reminder stored 6.5 days earlier gives 561,600,000 ms. toDays
            // truncates that to 6, which is enough for the flexible branch.
            lastUpdateDate = TimeUnit.MILLISECONDS.toDays(lastUpdateDate);
        }
        Log.d(activity.TAG, "checkAppUpdate " + "Available version " + appUpdateInfo.availableVersionCode());
        Log.d(activity.TAG, "checkAppUpdate  " + "version Current version " + 91);
        Log.d(activity.TAG, "checkAppUpdate  " + "clientVersionStalenessDays " + appUpdateInfo.clientVersionStalenessDays());
        int currentVersion = appUpdateInfo.availableVersionCode();
        // Defaults to 91 when nothing has been saved, so a first check that finds available code
        // 92 counts as a new version.
        int savedVersion = activity.prefs.getInt("existing_app_version", 91);

        // 2 is Play Core's UPDATE_AVAILABLE value. With any other availability the method returns
        // without starting a flow.
        if (appUpdateInfo.updateAvailability() == 2
        ) {
            activity.analyticsTracker.logEvent("In App Update", "Update Available", "");

            // For example, available code 96 gives 96 − 91 = 5. That meets the immediate condition
            // even when no forced version is stored and the staleness is unknown.
            if (appUpdateInfo.isUpdateTypeAllowed(1) &&
                    ((activity.prefs.getInt("force_update_version", 0) > 91
                            || (appUpdateInfo.availableVersionCode() - 91) >= 5
                            || (appUpdateInfo.clientVersionStalenessDays() != null && appUpdateInfo.clientVersionStalenessDays() >= 30))
                    )) {
                // Request the update.

                try {
                    // The available code is saved before the flow starts, so the next check
                    // compares against it and does not treat the same version as new.
                    activity.prefs.edit().putInt("existing_app_version", currentVersion).apply();
                    Log.d(activity.TAG, "checkAppUpdate AppUpdateType.IMMEDIATE");
                    activity.analyticsTracker.logEvent("In App Update", "Showing immediate update", "");
                    // The flow is started with request code 1022, which onActivityResult matches
                    // to handle the outcome. The second argument, 1, is the type logged just above
                    // as IMMEDIATE.
                    activity.appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            1,
                            activity,
                            1022
                    );
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else if (appUpdateInfo.isUpdateTypeAllowed(0) &&
                    (currentVersion != savedVersion || lastUpdateDate > 5)) {
                // Reached only when the immediate test fails. For example, code 92 already saved
                // as 92, with a reminder 3 days old, shows nothing.
                activity.prefs.edit().putInt("existing_app_version", currentVersion).apply();
                // The listener is registered before the flow starts, so install-state changes
                // during the background download are observed.
                activity.appUpdateManager.registerListener(activity.installStateListener);
                Log.d(activity.TAG, "checkAppUpdate AppUpdateType.FLEXIBLE");

                try {
                    activity.isFlexibleUpdate = true;
                    // Saving the current server time here starts the reminder window again, so the
                    // flexible prompt is not shown again for the same code until more than 5 whole
                    // days pass.
                    activity.prefs.edit().putLong("update_reminder_date", activity.timeHelper.getServerTime()).apply();
                    activity.analyticsTracker.logEvent("In App Update", "Showing flexible update", "");

                    activity.appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            0,
                            activity,
                            1022
                    );
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void handleUpdateDownloaded(NavigationActivity activity, AppUpdateInfo appUpdateInfo) {
        // 11 is Play Core's DOWNLOADED status. On the first sighting the restart prompt is posted
        // to the UI thread through an ArchiveOrNavigationRunnable built with the value 1.
        if (appUpdateInfo.installStatus() == 11) {
            if (!activity.isUpdateDownloadShown) {
                activity.isUpdateDownloadShown = true;
                activity.runOnUiThread(new ArchiveOrNavigationRunnable(activity, 1));
            }
        }
    }

    //When update is downloaded(Flexible)
    public static void showRestartDialog(NavigationActivity activity) {
        // Uses activityContext, so this must run after onCreate. The buttons pass fixed int
        // arguments to DialogActionListener and SwitchDismissClickListener.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity.activityContext);
        alertBuilder.setMessage("Need to restart app")
                .setTitle("App updated");
        alertBuilder.setPositiveButton("Restart", new
                DialogActionListener(activity, 1));
        alertBuilder.setNegativeButton("Later", new SwitchDismissClickListener(activity, 0));

        AlertDialog alertDialog = alertBuilder.show();
    }

    // When an update is downloaded and then installed(Flexibe)
    public static void onInstallStateUpdated(NavigationActivity activity, InstallState installState) {
        // Uses the same check and flag as handleUpdateDownloaded, so a download reported through
        // both paths posts only one prompt.
        if (installState.installStatus() == 11) {
            Log.d(activity.TAG, " download called");
            if (!activity.isUpdateDownloadShown) {
                activity.isUpdateDownloadShown = true;
                activity.runOnUiThread(new ArchiveOrNavigationRunnable(activity, 1));

            }
            // After the update is downloaded, show a notification
            // and request user confirmation to restart the app.

        } else if (installState.installStatus() == 4) {
            // 4 is Play Core's INSTALLED status. The listener is removed at that point, and a
            // manager is created first if none exists so that unregisterListener has a target.
            if (activity.appUpdateManager != null) {
                activity.appUpdateManager.unregisterListener(activity.installStateListener);
            } else {
                activity.appUpdateManager = AppUpdateManagerFactory.create(activity);
                activity.appUpdateManager.unregisterListener(activity.installStateListener);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "checkAppUpdate " + "onActivityResult " + requestCode + "  " + resultCode);
        // Only RESULT_OK reaches this switch. 1022 is the update request code and 111 is forwarded
        // to the More fragment, which onCreate creates before its early return.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1022:

                    if (isFlexibleUpdate) {

                        Toast.makeText(NavigationActivity.this, "Downloading app", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(NavigationActivity.this, "Downloading app", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 111:
                    moreFragment.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }

        // This test sits outside the RESULT_OK switch so that cancellations and failures of the
        // update flow are handled too.
        if (requestCode == 1022) {
            // Handle the update result
            if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "checkAppUpdate " + "Cancelled ");
                // Handle cancellation

                if (isFlexibleUpdate) {
                    analyticsTracker.logEvent("In App Update","Cancelled flexible update","");
                } else {
                    // A cancelled immediate update calls finishAffinity, which closes the
                    // activities in this task. A cancelled flexible update is only logged.
                    finishAffinity();
                    analyticsTracker.logEvent("In App Update","Cancelled immediate update","");

                }

            } else if (resultCode == 1) {
                // Result code 1 is Play Core's RESULT_IN_APP_UPDATE_FAILED. For both update types
                // it only shows a toast and logs an event.
                Log.d(TAG, "checkAppUpdate " + "Failed ");
                // Handle failure
                Toast.makeText(NavigationActivity.this, "App Update failed RESULT_IN_APP_UPDATE_FAILED", Toast.LENGTH_SHORT).show();
                if (isFlexibleUpdate) {
                    analyticsTracker.logEvent("In App Update","Failed flexible update","");

                } else {

                    analyticsTracker.logEvent("In App Update","Failed immediate update","");

                }
            }
        }
    }

    private void handleReminderNotification(Intent intent) {
        Log.d(TAG,"called remainder notification method");
        // Only reminders of type single_user are handled. The type is compared without regard to
        // case, and other types do nothing.
        if (intent.hasExtra("remainder_notification_type") && intent.getStringExtra("remainder_notification_type").equalsIgnoreCase("single_user")) {
            String streamId = null, contactId = null, recentUser = "";
            String remainderId = "";
            String userType;
            // When a contact id is present, the recent-users JSON and the remainder_id extra are
            // used. Otherwise the stream id extra and the recent-streams JSON are used, and
            // remainderId stays empty.
            if (intent.hasExtra("remainder_notification_contact_id")) {
                userType = "recentUser";
                recentUser = prefs.getString("recent_users", "");
                contactId = intent.getStringExtra("remainder_notification_contact_id");
                remainderId = intent.getExtras().getString("remainder_id");
            } else {
                userType = "streamUser";
                recentUser = prefs.getString("recent_streams", "");
                streamId = intent.getStringExtra("reaminder_notification_stream_id");
            }
            // Moves to the chat tab before the lookup starts, so the chat screen opens over it if
            // an entity is found.
            viewPager.setCurrentItem(fragments.indexOf(connectFragment));
            bottomNavigation.setSelectedItemId(R.id.action_connect);
            // The contact id is used when present, otherwise the stream id. The task runs on
            // AsyncTask's default serial executor.
            new EntityLookupTask(recentUser, contactId != null ? contactId : streamId, userType,remainderId).execute();
        }
    }

    /**
     * Resolves an EntityJDO by trying, in order, the cached recent JSON, the local contact or
     * stream table, and then the API when the device is online. The first non-null result is
     * returned. onPostExecute then gives priority to the websocket user cache and opens
     * ChatActivity.
     */
    private final class EntityLookupTask extends AsyncTask<Void, Void, EntityJDO> {

        String recentJson, contactId, contactType,remainderId;
        EntityJDO entity;
        AwApiClient apiClient;
        EntityLookupTask(String entityJson, String contactId, String type, String remainderId) {
            recentJson = entityJson;
            this.contactId = contactId;
            this.contactType = type;
            this.apiClient = new AwApiClient();
            this.remainderId = remainderId;
        }

        @Override
        protected EntityJDO doInBackground(Void... params) {

            EntityJDO result = null;
            HashMap<String, EntityJDO> recentHashMap = null;
            // This is only a substring test; the parsed map is then checked for the exact key.
            // When this branch is taken and parsing fails or the key is missing, the database and
            // then the network are tried.
            if (contactId != null && recentJson.contains(contactId)) {
                try {
                    ObjectMapper _mapper = new ObjectMapper();
                    // The whole recent JSON is parsed again on every lookup. A parse failure is
                    // reported to Sentry and printed.
                    recentHashMap = (HashMap<String, EntityJDO>) _mapper.readValue(recentJson, new EntityJDOMapTypeReference());
                    if (recentHashMap != null && recentHashMap.containsKey(contactId)) {
                        result = recentHashMap.get(contactId);

                        return result;
                    }
                } catch (Exception e) {
                    SentryLogger.captureException(e);
                    e.printStackTrace();
                }
            }
            // When the id is null, every lookup below is skipped and null is returned.
            if (contactId != null) {
                // "recentUser" selects the contact table and the user endpoint. Any other type is
                // treated as a stream.
                if (contactType.equals("recentUser")) {
                    entity = new ContactTable(NavigationActivity.this).getContactDetails(contactId);
                } else {
                    StreamDatabase dataSource = new StreamDatabase(NavigationActivity.this);
                    entity = dataSource.getStreamById(contactId);
                }
                if (entity != null) {
                    return entity;
                }
                // The network is tried only when the device is online and the id is not blank.
                // Whatever the API returns, including null, becomes the result.
                if (permissionChecker.isConnected(activityContext) && contactId != null && !contactId.trim().equals("")) {
                    if (contactType.equals("recentUser")) {
                        entity = apiClient.fetchUserContact(NavigationActivity.this, contactId);
                        return entity;
                    } else {
                        entity = apiClient.fetchStreamContact(NavigationActivity.this, contactId);
                        return entity;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(EntityJDO entity) {
            super.onPostExecute(entity);
            // The websocket user cache takes priority. When it holds the id, that cached object is
            // opened and only the recent-message data from the looked-up entity is copied onto it.
            EntityJDO selectedEntity = WebSocketManager.userCache.get(contactId);
            if (selectedEntity != null) {
                if (entity != null)
                    selectedEntity.setRtmRecentJDO(entity.getRtmRecentJDO());
                entity = selectedEntity;
            }

            // When no source produced an entity, nothing is opened.
            if (entity != null) {
                Intent i = new Intent(NavigationActivity.this, ChatActivity.class);
                i.putExtra("entity", entity);
                i.putExtra("remainder_id",remainderId);
                startActivity(i);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_navigation);

        // Updating the color of status bar(otherwise default) and icons to black
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


        permissionChecker = new NetworkUtil();
        // The websocket connects before preferences and modules are loaded, so it starts even when
        // the migration check below sends the user to the splash screen.
        WebSocketManager.getInstance(this).connect(true);
        activityContext = NavigationActivity.this;
        sessionManager = new CommonHelper(this);
        permissionRequester = new PermissionHelper(this);


        //analytics
        analyticsLogger = new EventTracker(activityContext);

        timeHelper = new TimeHelper(activityContext);
        bottomNavigation = findViewById(R.id.navigation_bar_view);
        viewPager = findViewById(R.id.main_viewpager);

        callBanner = findViewById(R.id.call_banner);
        TextView callBannerTitle = findViewById(R.id.call_banner_title);
        callTimerView = findViewById(R.id.call_timer);

        messagesOverlay = findViewById(R.id.messages_overlay);
        // A failure to load call history is printed and leaves voiceRoomNames null.
        try {
            voiceRoomNames = VoiceClient.getInstance().getCallHistory(this);
        } catch (SetupNotDoneException e) {
            e.printStackTrace();
        } catch (NotAValidUserException e) {
            e.printStackTrace();
        }

        messagesOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // messagesFragment is null when the inbox module is disabled, so the overlay click
                // then does nothing.
                if(messagesFragment!=null){
                    messagesFragment.toggleFilterVisibility();
                }
            }
        });

        callBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The call screen opens only after VoiceClient setup is done. Any exception
                    // hides both the banner and the timer.
                    if (VoiceClient.getInstance().isSetupDone(NavigationActivity.this))
                        VoiceClient.getInstance().showCallScreen(NavigationActivity.this);

                } catch (Exception e) {
                    e.printStackTrace();
                    callBanner.setVisibility(View.GONE);
                    callTimerView.setVisibility(View.GONE);
                }
            }
        });

        bottomNavigation.setOnNavigationItemSelectedListener(navigationItemListener);

        analyticsTracker = AnalyticsTracker.getInstance(activityContext);


        prefs = new PreferenceHelper(this).getPreferences();

        // The module flags decide which pages exist and their order: messages, chat and call when
        // enabled, followed by status and more, which are always added. For example, with the
        // inbox off, chat on and the call check failing, the list is chat, status, more, and
        // status is page 1.
        moduleConfig = new ModuleStore(this).loadModules();
        fragments = new ArrayList();
        if (moduleConfig.isInboxModuleEnabled()) {

            messagesFragment = new MessagesFragmentView();
            messagesFragment.setStateListener(new MessagesFragmentView.VisibilityListener() {
                @Override
                public void onStateChanged(MessagesFragmentView.VisibilityState visibility) {
                    // The overlay fades in while the messages filter is visible. For any other
                    // state the fade-out starts but the view is set GONE at once.
                    if(visibility == MessagesFragmentView.VisibilityState.STATE_VISIBLE){
                        messagesOverlay.setVisibility(View.VISIBLE);
                        messagesOverlay.animate().alpha(1.0f);
                    } else{
                        messagesOverlay.animate().alpha(0.0f);
                        messagesOverlay.setVisibility(View.GONE);
                    }

                }
            });
            fragments.add(messagesFragment);
            bottomNavigation.setSelectedItemId(R.id.action_message);
            CommonHelper.announceForAccessibility(this,"Messages");
        } else {
            bottomNavigation.setSelectedItemId(R.id.action_connect);
            CommonHelper.announceForAccessibility(this,"Chats");
        }
        if (moduleConfig.isChatModuleEnabled()) {
            connectFragment = new ConnectFragmentNew();
            fragments.add(connectFragment);
        }

        // The call tab is kept only when the stored login contains one fixed string or the account
        // id equals one fixed value. Otherwise its menu item is hidden and callFragment stays
        // null.
        if(!prefs.getString("user_login","").contains("company.example") && !prefs.getString("account_id","").equals("SEN42")) {
            bottomNavigation.getMenu().findItem(R.id.action_phones).setVisible(false);
        }
        else{
            Log.d(TAG, "CALL FRAGMENT ISSUE check : Created fragment");
            callFragment = new CallFragment();
            fragments.add(callFragment);
        }

        final MenuItem lbasMenuItems = bottomNavigation.getMenu().findItem(R.id.action_status);

        if (lbasMenuItems != null) {
            lbasMenuItems.setVisible(true);
        }
        statusFragment = new StatusFragment();

        fragments.add(statusFragment);

        moreFragment = new MoreFragment();
        fragments.add(moreFragment);
        getSupportFragmentManager();
        // The chat view is removed at index 1 before the inbox view is removed at index 0. If
        // index 0 went first, the chat view would shift to index 0 and the wrong item would be
        // removed at index 1.
        BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        if (!moduleConfig.isChatModuleEnabled()) {
            bottomNavigationMenuView.removeViewAt(1);
        }
        if (!moduleConfig.isInboxModuleEnabled()) {
            bottomNavigationMenuView.removeViewAt(0);
        }
        FragmentListPagerAdapter2 adapter = new FragmentListPagerAdapter2(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The pager keeps up to five pages alive on each side of the current one. With at most
        // five fragments, none are destroyed when tabs change.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setCurrentItem(0);

        try {

            prefs = new PreferenceHelper(this).getPreferences();
            // commit writes synchronously, so the three cached notification JSON values are
            // cleared before the intent handling below reads anything.
            prefs.edit().putString("branding_notifications_json", null).commit();
            prefs.edit().putString("chat_notifications_json", null).commit();
            prefs.edit().putString("chat_support_notification", null).commit();

            Intent intent = getIntent();

            /*Migration code start*/
            if (!prefs.getBoolean("sync_completed", false) || prefs.getInt("logged_in_verison", 0) < 91) {
                // Until a sync has completed and the stored login version reaches 91, the user is
                // sent back to the splash screen. The return skips receiver registration, the
                // tasks and every later setup step.
                finishAndRemoveTask();
                startActivity(new Intent(this, SplashActivity.class));
                return;
            }
            /*Migration code end*/

            if ( moduleConfig.isInboxModuleEnabled() && intent.hasExtra("size") && intent.getExtras().getInt("size") == 1) {
                // A notification for a single interaction (size 1 plus interactionID) opens that
                // message directly when the database still holds it. The detail screen is started
                // with request code 110.
                if (intent.hasExtra("interactionID")) {
                    InteractionDao interactionDao = new InteractionDao(this);
                    Interaction interaction = interactionDao.getInteraction(intent.getExtras().getString("interactionID"));
                    if (interaction != null) {
                        AnalyticsTracker.getInstance(this).logEvent("Message Viewed", "Notification", "");
                        Intent msgdetailed = new Intent(this, MessageDetailActivityNew.class);
                        Bundle b3 = new Bundle();
                        b3.putParcelable("message_detail_intent", interaction);
                        msgdetailed.putExtra("bundle_detail", b3);
                        msgdetailed.putExtra("show_single_interaction", true);
                        b3.putSerializable("inbox_type", InboxManager.FolderType.INBOX);
                        startActivityForResult(msgdetailed, 110);
                    }
                }
            }
            if (moduleConfig.isChatModuleEnabled()) {

                // Notification extras are checked in a fixed priority order: a ready entity, then
                // aw_notification_type, then support_notification, then a reminder type. Only the
                // first one present is acted on.
                if (intent.hasExtra("entity")) {
                    // Opening a reminder's entity also clears the stored remainder_notification
                    // value.
                    if (intent.hasExtra("is_remainder_notification") && intent.getBooleanExtra("is_remainder_notification",false)) {
                        prefs.edit().putString("remainder_notification", null).commit();
                    }
                    EntityJDO user = intent.getParcelableExtra("entity");
                    Intent i = new Intent(this, ChatActivity.class);
                    i.putExtra("entity", user);
                    startActivity(i);
                } else if (intent.hasExtra("aw_notification_type")) {

                    viewPager.setCurrentItem(fragments.indexOf(connectFragment));
                    bottomNavigation.setSelectedItemId(R.id.action_connect);
                    String channelId = null, recentUser = "", streamId = null, contactType = null;
                    String type = intent.getStringExtra("aw_notification_type");
                    String remainderId = "";
                    if (type.equalsIgnoreCase("single_user")) {

                        // The extra keys must match the sender's keys exactly as written,
                        // including letter case, or the stream branch is taken instead.
                        if (intent.hasExtra("aw_notification_contacT_id")) {
                            contactType = "recentUser";
                            recentUser = prefs.getString("recent_users", "");
                            channelId = intent.getStringExtra("aw_notification_contacT_id");
                            remainderId = intent.getExtras().getString("remainder_id");
                        } else {
                            contactType = "streamUser";
                            recentUser = prefs.getString("recent_streams", "");
                            streamId = intent.getStringExtra("aw_notification_stream_id");
                        }
                        new EntityLookupTask(recentUser, channelId != null ? channelId : streamId, contactType,remainderId).execute();
                    } else {

                        // Other notification types open page 1 when the inbox page exists (chat is
                        // then second) and page 0 otherwise.
                        viewPager.setCurrentItem((moduleConfig.isInboxModuleEnabled()) ? 1 : 0);
                    }
                } else if (intent.hasExtra("support_notification")) {

                    viewPager.setCurrentItem(fragments.indexOf(connectFragment));
                    bottomNavigation.setSelectedItemId(R.id.action_connect);
                    // Switches to the chat tab first, then registers the stored support contact,
                    // if any, with the support chat manager.
                    openSupportChat();
                }
                else if (intent.hasExtra("remainder_notification_type")) {
                    handleReminderNotification(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Skipped when the activity was launched from the sync screen. When online, branding
            // work is queued on WorkManager after a 1000 ms Timer delay, and the chat API sync
            // service starts immediately.
            if(!getIntent().hasExtra("is_it_from_sync_activity")){
                if (moduleConfig.isInboxModuleEnabled()) {
                    if (permissionChecker.isConnected(activityContext)) {
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                OneTimeWorkRequest brandingSyncRequest =
                                        new OneTimeWorkRequest.Builder(BrandingSyncService.class)
                                                .build();
                                WorkManager.getInstance(NavigationActivity.this.activityContext).enqueue(brandingSyncRequest);
                            }
                        }, 1000);
                    }
                }
                if (moduleConfig.isChatModuleEnabled())
                    if (permissionChecker.isConnected(activityContext)) {
                        Intent apiSync = new Intent(this, AWAPISyncService.class);

                        startService(apiSync);
                    }
            }
            // The retry service starts whenever the device is online, including launches from the
            // sync screen.
            if (permissionChecker.isConnected(activityContext)) {
                Intent retrySync = new Intent(this, RetryHttpRequestService.class);
                startService(retrySync);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        /** notify pref task**/
        if (permissionChecker.isConnected(activityContext)) {
            // These three tasks run on the thread pool so that they proceed in parallel and do not
            // queue behind EntityLookupTask or TimezoneFetchTask on the serial executor.
            new NotifyPrefFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new TeleportClaimTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new WorkHoursFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (prefs.getBoolean("is_sms_blocked_for_this_brand", false)) {
            // Runs only while the brand's SMS is flagged as blocked. On a 200 response the task
            // rewrites sms_communication_allowed from the server.
            new SmsEnabledCheckTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // session_expired is also in mainFilter, so one such broadcast runs both this receiver and
        // mainReceiver's handler.
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionExpiredReceiver, new IntentFilter("session_expired"));

        IntentFilter mainFilter = new IntentFilter();
        mainFilter.addAction("ACTION_USER_VAL_COMPLETED");
        mainFilter.addAction("ACTION_CALL_STATE_CHANGED");
        mainFilter.addAction("user_current_status");
        mainFilter.addAction("phone_number_verification");
        mainFilter.addAction("admin_access_changed");
        mainFilter.addAction("message_updated");
        mainFilter.addAction("force_logout_enabled");
        mainFilter.addAction("role_sync");
        mainFilter.addAction("password_reset_sync");
        mainFilter.addAction("session_expired");
        mainFilter.addAction("interaction_updated");
        mainFilter.addAction("ACTION_CALL_TIMER");
        mainFilter.addAction("network_change_listenet");
        mainFilter.addAction("mfa_enabled");
        mainFilter.addAction("track_user_info");
        mainFilter.addAction("action_re_sync");
        mainFilter.addAction("account_inactive");

        LocalBroadcastManager.getInstance(this).registerReceiver(mainReceiver, mainFilter);

        prefs.edit().putString("remainder_notification", null).commit();
        Log.i(TAG, String.valueOf(prefs.getInt("logged_in_verison", 0)));
        // While a forced password change is pending, a dialog is shown and logged_in_verison is
        // left as it is. Otherwise any stored value other than 91 is replaced with 91.
        if (prefs.getBoolean("force_change_enabled", false)) {
            AlertDialogContent content = new AlertDialogContent(
                    activityContext.getResources().getString(R.string.information),
                    activityContext.getResources().getString(R.string.password_change_content),
                    activityContext.getResources().getString(R.string.ok),
                    false
            );
            DialogHelper.showAlertDialog(this, content);
        } else if (prefs.getInt("logged_in_verison", 0) != 91) {
            prefs.edit().putInt("logged_in_verison", 91).apply();
        }

        // Uses an empty Intent, so the payload leaves out earlyAccess, notificationUpdatedDate and
        // deviceRegForNotification.
        new NavigationActivity.TrackUserInfoTask(new Intent()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        /* checkAppUpdate*/
        sessionManager.checkInAppReview();


        if (appUpdateManager == null)
            appUpdateManager = AppUpdateManagerFactory.create(this);

        // Checks that the platform will allow the specified type of update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new SwitchCallbackListener(this, 3));
        // The timezone is fetched only while none is stored. After TimezoneFetchTask saves one,
        // later launches skip this.
        if(prefs.getString("time_zone","").isEmpty()) {
            new TimezoneFetchTask().execute();
        }

        // Permission prompts are skipped when the app name resource equals one fixed value.
        // READ_PHONE_STATE is asked for at most once, guarded by is_first_time_permission.
        if(!getResources().getString(R.string.app_name).equalsIgnoreCase("app.example")
                && prefs.getBoolean("is_first_time_permission",true))
        {
            // The first-time flag is cleared only on API 23 and above, where the runtime request
            // actually happens.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                permissionRequester.requestPermission(1024,Manifest.permission.READ_PHONE_STATE);
                prefs.edit().putBoolean("is_first_time_permission", false).apply();
            }
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
                permissionRequester.requestPermission(2001, Manifest.permission.CALL_PHONE);
            }

        }
        if (prefs.getBoolean("mfa_enabled",false)) {
            mfaHelper.showLogoutRequiredDialog(this);
        }

        if(!getResources().getString(R.string.app_name).equalsIgnoreCase("app.example")){
            PermissionHelper ph = new PermissionHelper(this);
            Log.d(TAG,"need incoming call permission "+prefs.getBoolean("need_incoming_call_permission",false));
            if(prefs.getBoolean("need_incoming_call_permission",false)){
                // The prompt text is the stored popup text, then "|", then a default question.
                // After the request, the need flag and the missed-call count are reset so the
                // prompt is not repeated.
                ph.requestPermissionWithMessage(1024,
                        prefs.getString("incoming_call_permission_popup","")+"|Allow access to your phone system's status to notify you about incoming calls?",
                        Manifest.permission.READ_PHONE_STATE);
                prefs.edit().putBoolean("need_incoming_call_permission",false).putInt("missed_incoming_call_count",0).apply();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Request code 1025 is matched in onRequestPermissionsResult, which passes a denial to
            // handleDenied.
            permissionRequester.requestPermission(1025, Manifest.permission.POST_NOTIFICATIONS);
        }

        // Each token is fetched only while its preference is empty. A failed fetch leaves it
        // empty, so the next onCreate tries again.
        if(prefs.getString("file_access_token","").isEmpty()){
            new FileAccessTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if(prefs.getString("branding_file_access_token","").isEmpty()){
            new BrandingAccessTokenTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }
    /**
     * Sends a GET for notification preferences with the bearer token and passes a 200 body to
     * NotifyPrefParser.save on the background thread. Any other status is ignored, and only
     * IOException is caught.
     */
    final class NotifyPrefFetchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {
                String token = prefs.getString("fullAuth_accessToken", "");
                HttpHelper helper = new HttpHelper();
                helper.setURL(Endpoints.notificationPrefUrl);
                helper.setRequestMethod(HttpMethod.GET);
                helper.setPayload(null);
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                helper.setHeaders(headers);
                helper = HttpConnectionUtil.sendRequest(helper);

                if (helper.getResponseStatusCode() == 200) {
                    Log.i("NotifyPref", helper.getResponseData());
                    NotifyPrefParser parser = new NotifyPrefParser(NavigationActivity.this);
                    parser.save(helper.getResponseData());
                }
            } catch (IOException e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Asks the server for room names and stores the first one as teleport_claim_id. Any failure
     * path builds a fallback id from the stored profile names instead, so the key always receives
     * a value.
     */
    final class TeleportClaimTask extends AsyncTask<Void, Void, HttpHelper> {

        @Override
        protected HttpHelper doInBackground(Void... params) {
            HttpHelper helper = null;
            try {
                String token = prefs.getString("fullAuth_accessToken", "");
                helper = AwApiClient.getClaimRoom(token);
            } catch (IOException e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            return helper;
        }

        @Override
        protected void onPostExecute(HttpHelper result) {
            super.onPostExecute(result);
            boolean isFailed = false;
            if (result != null) {

                if (result.getResponseStatusCode() == 200 || result.getResponseStatusCode() == 201) {

                    try {
                        JSONObject response = new JSONObject(result.getResponseData());
                        // Success needs status "success", a data key and a room_names key.
                        // room_names is read from the top level of the response, not from inside
                        // data.
                        if (response.getString("status").equalsIgnoreCase("success")
                                && response.has("data") && response.has("room_names")) {
                            JSONArray roomArray = response.getJSONArray("room_names");
                            int rooms = roomArray.length();
                            if (rooms > 0) {
                                prefs.edit().putString("teleport_claim_id", roomArray.getString(0)).apply();
                            } else {
                                isFailed = true;
                            }

                        } else {
                            isFailed = true;
                        }
                    } catch (JSONException e) {
                        SentryLogger.captureException(e);
                        e.printStackTrace();
                        isFailed = true;
                    }

                } else {
                    isFailed = true;
                }
            } else {
                isFailed = true;
            }

            if (isFailed) {
                // The editor comes from the activity's prefs field, while the local prefs declared
                // two lines below hides that field and reads the names from the preferences file
                // named after the package.
                SharedPreferences.Editor editor = prefs.edit();
                CommonHelper commonHelper = new CommonHelper();
                String packageName = getPackageName();
                SharedPreferences prefs = getSharedPreferences(packageName, Context.MODE_PRIVATE);

                // Building a custom Teleport ID from account name / first name / last name / account id/ id
                StringBuilder builder = new StringBuilder();
                String accountName = prefs.getString("account_name", "");
                if (!TextUtils.isEmpty(accountName)) {
                    builder.append(accountName).append("/");
                }
                String firstName = prefs.getString("first_name", "");
                if (!TextUtils.isEmpty(firstName)) {
                    builder.append(firstName);
                }
                String lastName = prefs.getString("last_name", "");
                if (!TextUtils.isEmpty(lastName))
                    builder.append(commonHelper.toTitleCase(lastName.substring(0, 1)));
                // The id form is used only when all three names are empty, giving account_id + "/"
                // + id.
                if (TextUtils.isEmpty(builder)) {
                    builder.append(prefs.getString("account_id", ""))
                            .append("/").append(prefs.getString("id", ""));
                }
                //remove spaces
                String finalBuildSentence = builder.toString();
                // Every space is removed. For example, account "North Team" and first name "Jo
                // Ann" with no last name give "North Team/Jo Ann", stored as "NorthTeam/JoAnn".
                finalBuildSentence = finalBuildSentence.replaceAll(" ", "");

                editor.putString("teleport_claim_id", finalBuildSentence).apply();
            }
        }
    }

    private final class WorkHoursFetchTask extends AsyncTask<Void, Void, HttpHelper> {

        String userId;

        WorkHoursFetchTask() {
            // userId is read in the constructor, on the thread that creates the task, and the same
            // value is later passed to parseWorkingHours.
            userId = prefs.getString("id", "");
        }

        @Override
        protected HttpHelper doInBackground(Void... params) {
            HttpHelper httpHelper = null;
            try {
                String token = prefs.getString("fullAuth_accessToken", "");

                httpHelper = AwApiClient.getAccountOrUser(token, userId, false);
            } catch (Exception e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            return httpHelper;
        }

        @Override
        protected void onPostExecute(HttpHelper httpHelper) {
            super.onPostExecute(httpHelper);


            if (httpHelper != null) {
                try {
                    if (httpHelper.getResponseStatusCode() == 200) {
                        JSONObject json = new JSONObject(httpHelper.getResponseData());
                        // Working hours are parsed only when data.awhours has weekDayConfig. A
                        // missing data or awhours object throws into the catch and is reported to
                        // Sentry.
                        if (json.getJSONObject("data").getJSONObject("awhours").has("weekDayConfig")) {
                            sessionManager.parseWorkingHours(userId, json);
                        }
                    }
                } catch (Exception e) {
                    SentryLogger.captureException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    private final class SmsEnabledCheckTask extends AsyncTask<Void, Void, HttpHelper> {

        SmsEnabledCheckTask() {
        }

        @Override
        protected HttpHelper doInBackground(Void... params) {
            HttpHelper helper = null;
            try {

                AnywhereWorksRequests awr = new AnywhereWorksRequests();
                helper = awr.getSmsSettings(prefs.getString("account_id", ""), prefs.getString("brand_id", ""), prefs.getString("fullAuth_accessToken", ""));
                // Serialising the whole helper with Jackson writes every field it exposes into the
                // debug log.
                Log.d(TAG, "checkSendingSmsEnabled : HttpHelper  " + new ObjectMapper().writeValueAsString(helper));
                Log.d(TAG, "heckSendingSmsEnabled : Response  " + helper.getResponseData());


            } catch (IOException e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            return helper;
        }

        @Override
        protected void onPostExecute(HttpHelper httpHelper) {
            super.onPostExecute(httpHelper);

            try {
                // A null helper left by an IOException throws here and is printed, which leaves
                // the stored SMS flags unchanged.
                if (httpHelper.getResponseStatusCode() == 200) {
                    JSONObject obj = new JSONObject(httpHelper.getResponseData());
                    prefs.edit().putBoolean("sms_communication_allowed", obj.getBoolean("sms_communication_allowed"))
                            .putString("sms_communication_object", httpHelper.getResponseData()).apply();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Posts the payload from buildTrackUserInfoPayload with the stored bearer token. The response
     * is only logged.
     */
    private final class TrackUserInfoTask extends AsyncTask<Void, Void, Void> {

        Intent intent;

        public TrackUserInfoTask(Intent i) {
            this.intent = i;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                AnywhereWorksRequests awr = new AnywhereWorksRequests();
                HttpHelper helper = awr.trackUserInfo(buildTrackUserInfoPayload(NavigationActivity.this, intent),
                        prefs.getString("fullAuth_accessToken", ""), false);

                Log.d(TAG, " TrackUserInfo HttpValue " + new ObjectMapper().writeValueAsString(helper));
                Log.d(TAG, "TrackUserInfo Response " + helper.getResponseData());


            } catch (IOException e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            return null;
        }


    }

    static String buildTrackUserInfoPayload(NavigationActivity activity, Intent resumeIntent) {
        JSONObject finalPayload = new JSONObject();
        // If anything throws, the fields added so far are kept and returned. An exception before
        // the first finalPayload.put therefore yields "{}".
        try {
            String clientId = activity.prefs.getString("brand_id", "");
            JSONObject payload = new JSONObject();

            payload.put("brandId", clientId);
            payload.put("uniquePin", activity.prefs.getString("asset_account_id", ""));
            // brandName comes from ServiceRegistry.appNames keyed by brand id.
            payload.put("brandName", ServiceRegistry.appNames.get(clientId));
            payload.put("timezone", activity.prefs.getString("time_zone", ""));
            payload.put("deviceRegForInboundCall", false);
            boolean camera = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED;
            boolean photo = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            // photoPermission and videoPermission are both taken from WRITE_EXTERNAL_STORAGE, so
            // they always carry the same value.
            boolean video = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            boolean mic = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
            boolean contact = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED;
            // Uses activityContext, so this must run after onCreate has set it.
            boolean notification = NotificationManagerCompat.from(activity.activityContext).areNotificationsEnabled();

            payload.put("cameraPermission", camera);
            payload.put("photoPermission", photo);
            payload.put("videoPermission", video);
            payload.put("microphonePermission", mic);
            payload.put("contactPermission", contact);
            payload.put("notificationPermission", notification);
            if (resumeIntent != null && resumeIntent.hasExtra("early_access_sent")) {
                payload.put("earlyAccess", true);
            }

            String notificationPref = activity.prefs.getString("global_settings", "");
            Log.d(activity.TAG, "Notification Preference value  " + notificationPref);

            // An empty value is sent as "". "FOCUS", in any letter case, becomes "Focus Mode".
            // Anything else is sent as stored.
            if (notificationPref == null || (notificationPref != null && notificationPref.equals(""))) {
                notificationPref = "";
            } else if (notificationPref.equalsIgnoreCase("FOCUS")) {
                notificationPref = "Focus Mode";
            }

            payload.put("notification", notificationPref);
            if (resumeIntent != null && resumeIntent.hasExtra("notification_update_time")) {
                payload.put("notificationUpdatedDate", resumeIntent.getLongExtra("notification_update_time", 0));
            }
            if (resumeIntent != null && resumeIntent.hasExtra("register_for_notification")) {
                payload.put("deviceRegForNotification", resumeIntent.getBooleanExtra("register_for_notification", true));
            }
            finalPayload.put("projectId", ServiceRegistry.getLiveSupportId(clientId));
            finalPayload.put("firstName", activity.prefs.getString("first_name", ""));
            // A last name stored as the text "null", in any letter case, is sent as an empty
            // string.
            finalPayload.put("lastName", (activity.prefs.getString("last_name", "").equalsIgnoreCase("null")) ? "" : activity.prefs.getString("last_name", ""));
            finalPayload.put("email", activity.prefs.getString("user_login", ""));
            finalPayload.put("userId", activity.prefs.getString("id", ""));

            finalPayload.put("androidDevice", Build.MODEL);
            finalPayload.put("androidAppVersion", "3.2.2.20241025");
            finalPayload.put("androidOSVersion", Build.VERSION.RELEASE);
            // lastSeenTime is taken from SplashActivity's static lastSyncTime.
            finalPayload.put("lastSeenTime", SplashActivity.lastSyncTime);
            finalPayload.put("customFields", payload);

            Log.d(activity.TAG, "TrackUserInfo payload " + finalPayload.toString());

        } catch (Exception e) {
            SentryLogger.captureException(e);
            e.printStackTrace();
        }
        return finalPayload.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 1024, 1025 and 2001 use the same check: one denied entry in grantResults counts as
        // a denial, and handleDenied receives only the first permission name.
        switch (requestCode) {
            case 1024: {
                boolean granted = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                    }
                }
                if (!granted) {
                    permissionRequester.handleDenied(permissions[0]);
                }
            }
            break;
            case 1025: {
                boolean granted = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                    }
                }
                if (!granted) {
                    permissionRequester.handleDenied(permissions[0]);
                }
            }
            break;
            case 2001:
                boolean granted = true;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                    }
                }
                if (!granted) {
                    permissionRequester.handleDenied(permissions[0]);
                }
            // Case 2001 falls through into 2002, whose break ends the switch without further work.
            case 2002:

                break;
            case 3003:
            case 3004:
                // Codes 3003 and 3004 are forwarded whole to statusFragment, which onCreate always
                // creates.
                statusFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Counts unread interactions from the database, saves the count as UNREAD_INTERACTION_COUNT
     * with a synchronous commit, and returns it.
     */
    public int countUnreadInteractions() {
        InteractionDao interactionDao = new InteractionDao(activityContext);
        ArrayList<Interaction> unreadInteractions = interactionDao.getUnreadInteractions();
        prefs.edit().putInt("UNREAD_INTERACTION_COUNT", unreadInteractions.size()).commit();
        Log.i(TAG, "UNREAD COUNT" + unreadInteractions.size());
        return unreadInteractions.size();
    }


    @Override
    public void onBackPressed() {
        // On the More page, back first pops that page's fragment back stack. Elsewhere the
        // messages fragment may consume it, and if nothing does, every activity in the task
        // finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && viewPager.getCurrentItem() == fragments.indexOf(moreFragment)) {
            getSupportFragmentManager().popBackStack();
        } else {
            boolean handled = false;
            if(messagesFragment!=null)
                handled = messagesFragment.handleBackPress();
            if(!handled){
                super.onBackPressed();
                finishAffinity();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Update info is requested on every resume, and the result goes to a
        // ProfileSplashNavigationListener for this activity.
        if (appUpdateManager == null)
            appUpdateManager = AppUpdateManagerFactory.create(this);

        // Checks that the platform will allow the specified type of update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new ProfileSplashNavigationListener(this));
        try {
            // The banner shows whenever VoiceClient setup is done. The timer stays hidden until an
            // ACTION_CALL_TIMER broadcast arrives. Every notification of the app is cancelled on
            // each resume.
            if (VoiceClient.getInstance().isSetupDone(this)) {
                callBanner.setVisibility(View.VISIBLE);
                callTimerView.setVisibility(View.GONE);
            } else {
                callBanner.setVisibility(View.GONE);
                callTimerView.setVisibility(View.GONE);
            }
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();

        } catch (Exception e) {
            e.printStackTrace();
            callBanner.setVisibility(View.GONE);
            callTimerView.setVisibility(View.GONE);
        }

    }

    public void onProfileClicked(View view) {
        // Forwards the click view to statusFragment.
        statusFragment.onProfileClicked(view);
    }

    private void openSupportChat() {
        // Does nothing when no support contact is stored. Otherwise the stored JSON is parsed, and
        // its photo id and first name are registered with the support chat manager together with
        // the current user.
        if (!prefs.getString("support_recent_user", "").isEmpty()) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                EntityJDO supportUser = (EntityJDO) mapper.readValue(prefs.getString("support_recent_user", ""), new EntityTypeReference());
                ChatSupportContactHelper helper = new ChatSupportContactHelper(this);
                AppInstanceHolder.SupportChatManager.getInstance(activityContext).setContact(helper.getCurrentUser(), supportUser.getPhotoID(), supportUser.getFirstName());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Requests a branding file token and, on a 200 response with a token field, stores it as
     * branding_file_access_token. PreferenceHelper.putString takes the value first and the key
     * second.
     */
    private final class BrandingAccessTokenTask extends AsyncTask<Void, Void, HttpHelper> {

        @Override
        protected HttpHelper doInBackground(Void... params) {
            HttpHelper httpHelper = null;
            try {
                AnywhereWorksRequests anywhereWorksRequests = new AnywhereWorksRequests();
                httpHelper = anywhereWorksRequests.fetchBrandingToken(prefs.getString("fullAuth_accessToken", ""),
                        prefs.getString("asset_account_id", ""));

            } catch (Exception e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            return httpHelper;
        }

        @Override
        protected void onPostExecute(HttpHelper httpHelper) {
            super.onPostExecute(httpHelper);

            try {
                if (httpHelper != null && httpHelper.getResponseStatusCode() == 200) {

                    JSONObject jsonObject = new JSONObject(httpHelper.getResponseData());
                    if (jsonObject.has("token")) {
                        new PreferenceHelper(activityContext).putString(jsonObject.getString("token"),"branding_file_access_token");
                    }

                }

            } catch (Exception e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests a file access token and stores data.authToken as file_access_token when the
     * response's ok flag is true. A null helper or a body that is not JSON throws into the catch,
     * which leaves the token empty.
     */
    private final class FileAccessTokenTask extends AsyncTask<Void, Void, HttpHelper> {

        @Override
        protected HttpHelper doInBackground(Void... params) {

            HttpHelper helper = null;
            try {
                    String token = prefs.getString("fullAuth_accessToken", "");
                    helper = new HttpHelper();
                    helper.setURL(Endpoints.fileAuthTokenUrl);
                    helper.setRequestMethod(HttpMethod.GET);
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + token);
                    helper.setHeaders(headers);
                    helper = HttpConnectionUtil.sendRequest(helper);


            } catch (Exception e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
                helper = null;
            }

            return helper;
        }

        @Override
        protected void onPostExecute(HttpHelper httpHelper) {
            super.onPostExecute(httpHelper);

            try {
                JSONObject jsonObject = new JSONObject(httpHelper.getResponseData());
                if(jsonObject.getBoolean("ok")){
                    String outputToken = jsonObject.getJSONObject("data").getString("authToken");
                    PreferenceHelper preferenceHelper = new PreferenceHelper(activityContext);
                    preferenceHelper.putString(outputToken,"file_access_token");
                }
            } catch (Exception e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
        }
    }

    BroadcastReceiver sessionExpiredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "=============mSessionExpiredReceiver============");
            // Shows the shared error dialog on any session_expired broadcast. mainReceiver reacts
            // to the same action as well.
            CommonHelper.showErrorDialog(NavigationActivity.this);
        }
    };

    BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Branches on action name. ACTION_USER_VAL_COMPLETED is matched first and does
            // nothing, and actions in mainFilter without a branch below are ignored.
            if (intent.getAction().equalsIgnoreCase("ACTION_USER_VAL_COMPLETED")) {
            } else if (intent.getAction().equals("ACTION_CALL_TIMER")) {
                // call_timer is the elapsed time in milliseconds. A missing value reads as -1 and
                // hides the timer.
                long timeframe = intent.getLongExtra("call_timer", -1);
                if (timeframe != -1) {
                    callTimerView.setVisibility(View.VISIBLE);
                    // Each unit is the full total, so the smaller units subtract the larger ones.
                    // For example, 3,725,000 ms gives 1 h, 62 min and 3725 s, shown as "01 : 02 :
                    // 05", while 125,000 ms shows "02 : 05".
                    long hours = TimeUnit.MILLISECONDS.toHours(timeframe);
                    long minutes = TimeUnit.MILLISECONDS.toMinutes(timeframe);
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(timeframe);

                    if (hours == 0) {
                        String time = String.format("%02d : %02d",
                                minutes,
                                (seconds - minutes * 60));
                        callTimerView.setText(time);

                    } else {
                        String time = String.format("%02d : %02d : %02d",
                                hours,
                                (minutes - hours * 60),
                                (seconds - minutes * 60));
                        callTimerView.setText(time);

                    }
                } else {
                    callTimerView.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("ACTION_CALL_STATE_CHANGED")) {
                CallSession.CallStatus callStatus = (CallSession.CallStatus) intent.getSerializableExtra("call_state");
                // Only STARTED shows the banner. Any other status, including a missing extra,
                // hides it.
                if (callStatus == CallSession.CallStatus.STARTED) {
                    callBanner.setVisibility(View.VISIBLE);
                } else {
                    callBanner.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("user_current_status")) {
                // messagesFragment exists only with the inbox module, hence this check.
                // statusFragment is always created.
                if (moduleConfig != null && moduleConfig.isInboxModuleEnabled())
                    messagesFragment.handlePresenceUpdate(intent);
                statusFragment.handleStatusUpdate(intent);

            } else if (intent.getAction().equals("admin_access_changed") || intent.getAction().equals("force_logout_enabled")) {
                // Shows a dialog with empty title, message and button text and the flag set to
                // true.
                AlertDialogContent content = new AlertDialogContent("",
                        "",
                        "",
                        true
                );
                mfaHelper.showAlertDialog(NavigationActivity.this, content);

            } else if (intent.getAction().equals("message_updated")) {

                // Saves the new chat count and passes true whichever tab is selected, so the dot
                // can appear while the chat tab is open.
                recentChatListSize = intent.getIntExtra("recent_chat_list_size", 0);
                updateConnectTabBadge(true);
            } else if (intent.getAction().equals("interaction_updated")) {

                updateMessageTabBadge(true);
            } else if (intent.getAction().equalsIgnoreCase("network_change_listenet")) {
                // Besides checking for updates again, a network change fetches a new meet link
                // when none is stored or TimeHelper finds the stored generation time older than
                // five days. A missing generation time defaults to the current server time.
                fetchAppUpdateInfo(NavigationActivity.this);
                boolean requestNewLink = true;
                String nativeMeetLink = prefs.getString("google_meet_link", "");
                if (!nativeMeetLink.isEmpty()) {
                    long lastUpdateTime = prefs.getLong("google_link_generated_time", timeHelper.getServerTime());
                    requestNewLink = timeHelper.isOlderThanFiveDays(lastUpdateTime);
                }
                if (requestNewLink) {
                    Log.d(TAG, "fetchAndPersistGoogleLink from Navigation");
                    new GoogleLinkHelper().fetchAndPersistGoogleLink(activityContext);
                }
            } else if (intent.getAction().equalsIgnoreCase("mfa_enabled")) {
                mfaHelper.showLogoutRequiredDialog(NavigationActivity.this);
            } else if (intent.getAction().equalsIgnoreCase("track_user_info")) {
                // Unlike the call in onCreate, this passes the broadcast intent, so its
                // earlyAccess and notification extras reach the payload.
                NavigationActivity.this.new TrackUserInfoTask(intent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (intent.getAction().equalsIgnoreCase("action_re_sync")) {
                startActivity(new Intent(NavigationActivity.this, SyncActivity.class).putExtra("should_start_service", true));
            } else if (intent.getAction().equalsIgnoreCase("session_expired")) {
                SentryLogger.captureEvent(SentryLogger.createForceLogoutBreadcrumb("session_expired" , "Token Expired Force Logout"));
                CommonHelper.showErrorDialog(NavigationActivity.this);
            } else if (intent.getAction().equalsIgnoreCase("role_sync")) {
                runOnUiThread(new AlertDialogRunnable(NavigationActivity.this));
            } else if (intent.getAction().equalsIgnoreCase("password_reset_sync")) {
                runOnUiThread(new PasswordChangedRunnable(NavigationActivity.this));
            } else if (intent.getAction().equalsIgnoreCase("account_inactive")) {
                Intent i = new Intent(NavigationActivity.this.activityContext, AWLoginActivityNew.class);
                // The inactivation flag is added only for a logged-in user whose role is not
                // OWNER. Data is cleared before the login screen starts and this task's activities
                // finish.
                if (prefs.getBoolean("user_logged_in", false) && !prefs.getString("user_role", "").equalsIgnoreCase("OWNER")) {
                    i.putExtra("is_inactivated_account", true);
                }
                sessionManager.logoutAndClearData(NavigationActivity.this.activityContext);
                startActivity(i);
                finishAffinity();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are removed here, so no broadcast reaches this
        // instance after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sessionExpiredReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mainReceiver);
    }

    public void cheerFeedClickEvent(View view) {
        statusFragment.onCheerClicked(view);
    }

    public void quoteFeedClickEvent(View view) {
        statusFragment.onQuoteClicked(view);
    }

    public void commentClickEvent(View view) {
        statusFragment.onCommentClicked(view);
    }

    public void showImageClickEvent(View view) {
        statusFragment.openAttachments(view);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // For an existing instance only reminder notifications are handled. The other notification
        // extras are acted on only in onCreate.
        if (intent.hasExtra("remainder_notification_type")) {
            handleReminderNotification(intent);
        }
    }

    /**
     * Reads data.awhours.timezone from the user record and saves it as time_zone. A non-200 status
     * or a missing object leaves the preference empty.
     */
    private final class TimezoneFetchTask extends AsyncTask<Void, Void, HttpHelper> {

        @Override
        protected HttpHelper doInBackground(Void... params) {
            HttpHelper httpHelper = null;
            try {
                String token = prefs.getString("fullAuth_accessToken", "");
                String bfid = prefs.getString("id", "");

                httpHelper = AwApiClient.getAccountOrUser(token,bfid,false);
            } catch (Exception e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            return httpHelper;
        }

        @Override
        protected void onPostExecute(HttpHelper httpHelper) {
            super.onPostExecute(httpHelper);

            try {
                if (httpHelper != null && httpHelper.getResponseStatusCode() == 200) {
                    JSONObject json = new JSONObject(httpHelper.getResponseData());
                    String userTimezone = json.getJSONObject("data").getJSONObject("awhours").getString("timezone");
                    prefs.edit().putString("time_zone", userTimezone).apply();
                }
                else if(httpHelper!=null){
                    httpHelper.getResponseStatusCode();
                }
            } catch (Exception e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
        }
    }
}
