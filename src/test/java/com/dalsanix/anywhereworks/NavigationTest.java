/*
 * Drives the home screen, NavigationActivity, under Robolectric. It checks what home does on a
 * signed-in start, on the local broadcasts for an expired session, a password reset and an
 * inactive account, and when a chat push notification is opened. Each test gets a server from
 * App.server() and a signed-in home from App.home. It then reads the shared preferences, the
 * server's records and received requests, and the activities and services that the shadows
 * recorded. Robolectric does not run started services on its own, so run drives them to their end,
 * and nextScreen polls for the first started activity that names a component.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.helpers.FailedRequestStore;

import com.dalsanix.anywhereworks.activity.AWLoginActivityNew;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.service.AWAPISyncService;
import com.dalsanix.anywhereworks.service.RetryHttpRequestService;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import replacement.ReplacementServer;

/** Home's own jobs: its start-up work, the app-wide broadcasts it answers, notification routing. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * The preferences file named after the package, opened in private mode. The tests read the
     * access token and the synced settings from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);

    /** Runs a service home started, as the system would, to its end. */
    private static void run(Class<? extends Service> type, Intent started) throws Exception {
        // startCommand(0, 1) passes the intent with no flags and start id 1. get() returns the
        // live service so that its shadow can be polled.
        Service service = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
        // Waits until the service has called stopSelf, which marks its work as finished. The wait
        // is labelled with the service's class name.
        App.await(type.getSimpleName(), () -> shadowOf(service).isStoppedBySelf());
    }

    /** The next screen the activity opens (the system's permission prompts passed over), waiting for it. */
    private static Intent nextScreen(Activity activity) throws Exception {
        // A one-element array, so that the lambda can store what it finds.
        Intent[] next = {null};
        App.await("the next screen", () -> {
            // Takes intents off the queue in order. Any intent without a component is dropped, so
            // the first explicit screen is the one kept.
            while (next[0] == null && shadowOf(activity).peekNextStartedActivity() != null) {
                Intent i = shadowOf(activity).getNextStartedActivity();
                if (i.getComponent() != null) next[0] = i;
            }
            // Stays false while the queue is empty, so App.await keeps polling until an explicit
            // screen is started.
            return next[0] != null;
        });
        return next[0];
    }

    private static void broadcast(String action) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(action));
    }

    @Test
    public void aSignedInStartRunsHomesStartUpWork() throws Exception {
        // Kept to seed records and to read the requests that home sends.
        ReplacementServer server = App.server();
        // Signs in once and closes that home, so that AppStartTest.start() later is a fresh launch
        // by a signed-in user.
        App.home("maya@harbourbakery.example", "Sourdough#1").finish();
        // a request that failed in an earlier run waits to be sent again
        HttpHelper failed = new HttpHelper();
        failed.setURL("https://support.example/api/contact/people");
        failed.setRequestMethod(HttpMethod.POST);
        failed.setPayload("{\"projectId\":\"LS-earlier\",\"userId\":\"U1\"}");
        HashMap<String, String> headers = new HashMap<>();
        // The queued request carries the current access token, so its resend is sent with a valid
        // token.
        headers.put("Authorization", "Bearer " + prefs.getString("fullAuth_accessToken", ""));
        failed.setHeaders(headers);
        // Stored before home starts, so RetryHttpRequestService finds it and sends it again. The
        // store must be empty at the end.
        new FailedRequestStore().enqueue(failed);
        // a customer changes on the platform after the first sync
        server.findBy("customers", "id", "C1").put("updatedAt", System.currentTimeMillis());
        while (shadowOf(app).getNextStartedService() != null) ;
        // Clears the request log, so the counts checked below come only from this start.
        server.received.clear();

        Activity home = AppStartTest.start();
        assertEquals(NavigationActivity.class, home.getClass());
        // Only these two services are run. Any other started service is taken off the queue and
        // ignored.
        for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
            if (s.getComponent().getClassName().equals(AWAPISyncService.class.getName())) run(AWAPISyncService.class, s);
            if (s.getComponent().getClassName().equals(RetryHttpRequestService.class.getName())) run(RetryHttpRequestService.class, s);
        }
        // Waits for the last start-up answers: the claim id stored, and at least one awhours.get
        // and one pref.notification request received.
        App.await("the start-up answers", () -> prefs.getString("teleport_claim_id", "").equals("HarbourBakery/Maya")
                && server.received("awhours.get").size() > 0 && server.received("pref.notification").size() > 0);

        assertEquals("FOCUS", prefs.getString("global_settings", ""));
        assertEquals("[\"S2\"]", prefs.getString("muted_streams", ""));
        assertEquals("Europe/Dublin", prefs.getString("time_zone", ""));
        String hours = prefs.getString("working_hours", "");
        // The stored hours must name Monday and Saturday, contain 300 and leave out Sunday. The
        // message argument prints the whole string on failure.
        assertTrue(hours, hours.contains("\"MO\"") && hours.contains("\"SA\"") && hours.contains("300") && !hours.contains("\"SU\""));
        // the chat API sync: customers changed since the last sync come into the directory
        assertEquals("Niamh", new ContactTable(app).getContactDetails("C1").getFirstName());
        assertTrue(prefs.getLong("aw_last_sync_time", 0) > 0 && prefs.getLong("customer_sync_time", 0) > 0);
        // the live support service knows Maya (TrackUserInfoTask) and got the earlier request again
        JsonNode tracked = server.findBy("people", "email", "maya@harbourbakery.example");
        assertEquals("U1", tracked.path("userId").asText());
        assertEquals("Europe/Dublin", tracked.path("customFields").path("timezone").asText());
        // A person record with the earlier projectId shows that the queued request reached the
        // server.
        assertEquals("U1", server.findBy("people", "projectId", "LS-earlier").path("userId").asText());
        assertTrue(new FailedRequestStore().loadFailedRequests().isEmpty());
        // no Play Store here: the update check finds no update and home stays
        assertFalse(home.isFinishing());
    }

    @Test
    public void anExpiredSessionShowsTheErrorDialogAndAPasswordResetSignsOut() throws Exception {
        App.server();
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        broadcast("session_expired");
        App.await("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(app.getString(R.string.err_common), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Dismissed so that the next wait does not pass on this still-showing dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        broadcast("password_reset_sync");
        // Polls isShowing rather than null, because the dismissed error dialog stays the latest
        // one until the new dialog appears.
        App.await("the password dialog", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Account updated", shadowOf(dialog).getTitle().toString());
        // The positive button signs out. The branded sign-in screen opens, the token is emptied
        // and home finishes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(BrandingLoginActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        assertEquals("", prefs.getString("fullAuth_accessToken", ""));
        assertTrue(home.isFinishing());
    }

    @Test
    public void anInactiveAccountSignsAMemberOutToTheSignInScreen() throws Exception {
        App.server();
        Activity home = App.home("omar@harbourbakery.example", "Croissant#2");
        // No dialog here: the sign-in screen opens at once with is_inactivated_account set.
        broadcast("account_inactive");
        Intent next = nextScreen(home);
        assertEquals(AWLoginActivityNew.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_inactivated_account", false));
        // The default is true, so a missing key fails the check; only a stored false passes.
        assertFalse(prefs.getBoolean("user_logged_in", true));
        assertEquals("", prefs.getString("fullAuth_accessToken", ""));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aChatPushOpensTheConversationFromHome() throws Exception {
        App.server();
        App.home("maya@harbourbakery.example", "Sourdough#1").finish();
        // A data payload with the conversation id, sender U2, chat type and message text. The
        // messaging service turns it into a notification.
        String push = "{\"type\":\"chat\",\"convId\":\"D-U1-U2\",\"sourceID\":\"U2\",\"msgType\":\"chat\",\"chatType\":\"user\","
                + "\"msg\":{\"content\":\"Rye for Saturday?\"}}";
        // Calls onMessageReceived on a created service directly, as message delivery would.
        Robolectric.buildService(AWFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("data", push).build());
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // Starts the intent saved in the notification's PendingIntent. That opens home, which then
        // starts the chat screen.
        Activity home = App.launch(shadowOf(shown.contentIntent).getSavedIntent());
        Intent chat = nextScreen(home);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the sender's entity as a Parcelable extra.
        assertEquals("U2", ((EntityJDO) chat.getParcelableExtra("entity")).getID());
    }
}
