/*
 * Drives the support chat through a full two-factor sign-in and the first sync that follows it. It
 * then checks three things: the visitor is stored on the server and its socket opens, a support
 * push posts a notification whose tap reopens home and contacts support again, and the
 * account_inactive broadcast closes the socket. The socket manager and the chat manager are kept
 * as process-wide instances. So before each test, setUp closes the previous test's socket and
 * clears both instance fields.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.service.InitialSyncService;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.helpers.PreferenceHelper;
import connection.ConnectionRegistry;
import preferences.PreferenceStore;
import support.AppInstanceHolder;
import replacement.ReplacementServer;
import replacement.SupportApi;

/** The support chat (support.AppInstanceHolder, connection.ConnectionRegistry) against the replacement. */
@RunWith(RobolectricTestRunner.class)
public class SupportChatTest {
    private ReplacementServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = App.server();
        App.workManager();
        // the support socket an earlier test left open, and the app-wide instances of that test's application
        ConnectionRegistry.SocketManager.getInstance(app).disconnect();
        App.await("no support socket", () -> !SupportApi.connected("U9"));
        forget(ConnectionRegistry.SocketManager.class);
        forget(AppInstanceHolder.SupportChatManager.class);
    }

    /**
     * Sets the class's static field named instance to null by reflection, so that the next
     * getInstance call has to build a new object. The receiver is null because the field is
     * static. A class without such a field makes getDeclaredField throw NoSuchFieldException.
     */
    private static void forget(Class<?> singleton) throws Exception {
        java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Noor's two-factor sign-in (the sign-in that sets up the support chat), the first sync it
     * starts, and home as the tour then opens it.
     */
    private Activity noorHome() throws Exception {
        Activity signIn = App.signInScreen();
        ((TextView) signIn.findViewById(R.id.input_phone)).setText("noor@harbourbakery.example");
        ((TextView) signIn.findViewById(R.id.input_email)).setText("Pretzel#7");
        // The ids do not match their use: input_phone takes the login, input_email takes the
        // password, and label_address submits them.
        signIn.findViewById(R.id.label_address).performClick();
        App.await("the two-factor screen", () -> shadowOf(signIn).peekNextStartedActivity() != null);
        Activity screen = App.launch(shadowOf(signIn).getNextStartedActivity());
        JsonNode mails = server.data.withArray("mails");
        // The newest mail holds the current code, and each of its six characters goes into its own
        // box.
        String otp = mails.get(mails.size() - 1).path("otp").asText();
        int[] fields = {R.id.tfa_otp_1, R.id.tfa_otp_2, R.id.tfa_otp_3, R.id.tfa_otp_4, R.id.tfa_otp_5, R.id.tfa_otp_6};
        for (int i = 0; i < fields.length; i++) ((TextView) screen.findViewById(fields[i])).setText(otp.substring(i, i + 1));
        screen.findViewById(R.id.tfa_verify).performClick();
        App.await("the first sync", screen::isFinishing);
        Activity tour = App.launch(shadowOf(screen).getNextStartedActivity());
        // The framework does not run the sync service here. Its started intent is passed to a
        // service built by hand, which is started with flags 0 and start id 1.
        Service sync = Robolectric.buildService(InitialSyncService.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1).get();
        App.await("the sync's end", () -> shadowOf(sync).isStoppedBySelf());
        // The tour is skipped with two clicks, and the activity it then starts is home.
        tour.findViewById(R.id.skipButton).performClick();
        tour.findViewById(R.id.skipButton).performClick();
        return App.launch(shadowOf(tour).getNextStartedActivity());
    }

    @Test
    public void afterSignInTheVisitorReachesTheSupportServiceAndItsSocketOpens() throws Exception {
        noorHome();
        App.await("the support socket", () -> SupportApi.connected("U9"));
        assertEquals("noor@harbourbakery.example", server.data.path("supportVisitors").path("U9").path("email").asText());
        // Only the presence of this image name in the stored recent-user string is checked.
        assertTrue(new PreferenceHelper(app).getPreferences().getString("support_recent_user", "").contains("support-desk-60.png"));
    }

    @Test
    public void aSupportPushShowsAndItsTapOpensHomeOnTheSupportChat() throws Exception {
        noorHome();
        App.await("the visitor", () -> server.received("support.contact").size() == 1);
        // The meta field is JSON written as a string inside the push, which is why the escapes are
        // doubled. It names conversation SC1 and message SM1.
        String push = "{\"type\":\"support\",\"title\":\"Support\",\"body\":\"How can we help?\",\"meta\":\"{\\\"conversationId\\\":\\\"SC1\\\","
                + "\\\"messageId\\\":\\\"SM1\\\",\\\"type\\\":\\\"CHAT\\\",\\\"createdDate\\\":1,\\\"senderId\\\":\\\"SUPACC60\\\"}\"}";
        Robolectric.buildService(AWFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("data", push).build());
        // The support notification is looked up under id 1.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("How can we help?", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NavigationActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("support_notification", false));
        // Opening home from the tap's intent, which carries support_notification, is what sends
        // the second support.contact request.
        App.launch(tap);
        App.await("the support contact set again", () -> server.received("support.contact").size() == 2);
    }

    @Test
    public void signingOutClosesTheSupportSocket() throws Exception {
        noorHome();
        App.await("the support socket", () -> SupportApi.connected("U9"));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("account_inactive"));
        App.await("the support socket closed", () -> !SupportApi.connected("U9"));
        // Signing out also clears the stored visitor id.
        assertEquals("", new PreferenceStore(app).sharedPreferences().getString("visitor_id", ""));
    }
}
