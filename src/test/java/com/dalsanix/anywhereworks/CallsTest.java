/*
 * Drives the Calls tab of the signed-in home under Robolectric against ReplacementServer. Each
 * test signs in once through App.home, taps the phones item of the bottom bar, and then reads the
 * call history and the staff list from the fragment the pager shows. History tests first wait for
 * the tab's paged loads, which the server logs as "voice.calls" requests. Some tests change the
 * server's data or the device's network and then check what the app does next: started intents,
 * toasts, dialogs, socket messages or the list's rows. The incoming-call test hands a push to
 * AWFirebaseMessagingService, runs the CallService it starts, and drives the call screen from that
 * service's full-screen notification intent.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.dalsanix.voiceclientsdk.CallActivity;
import com.dalsanix.voiceclientsdk.CallService;
import com.dalsanix.voiceclientsdk.VoiceClient;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import replacement.ReplacementServer;

/** Home's Calls tab: the call history of the phone API, calling back, an incoming call, no network. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private ReplacementServer server;
    /**
     * Stays null until callsTab first runs. JUnit makes a new instance of the class for each test,
     * so each test signs in at most once and every later callsTab call reuses this home.
     */
    private Activity home;

    /**
     * The server comes first because App.server installs the key store and clears the local
     * broadcasts that an earlier test's screens registered. WorkManager must also exist before
     * App.home runs, because the first sync and home enqueue work.
     */
    @Before
    public void server() throws Exception {
        server = App.server();
        App.workManager();
    }

    /** Priya's home (a company.example login) on its Calls tab. */
    private Fragment callsTab() throws Exception {
        // Only the first call signs in and switches tabs, so history() and the staff lookups can
        // call this repeatedly without building home again.
        if (home == null) {
            home = App.home("priya@company.example", "Kestrel#7");
            home.findViewById(R.id.action_phones).performClick();
            // The click only posts the page change; idling the main looper lets the pager reach
            // the Calls page before getCurrentItem is read below.
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewPager pager = home.findViewById(R.id.main_viewpager);
        // Callers call requireView on the result, so this relies on the app's adapter returning
        // the fragment that is attached on the current page.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** The history once both first-page loads of the tab (view and resume) have come back. */
    private RecyclerView history() throws Exception {
        RecyclerView history = callsTab().requireView().findViewById(R.id.recycler_view_recent_calls);
        // Both conditions are needed. The first answer can fill 20 rows while the second load is
        // still in flight, and the second answer is then applied to the same list.
        App.await("the history's loads", () -> server.received("voice.calls").size() >= 2 && history.getAdapter().getItemCount() == 20);
        // The pause gives the app's threads time to apply a late answer, and the repeated wait
        // makes sure the caller sees the list at 20 rows after that.
        Thread.sleep(300);
        App.await("the history", () -> history.getAdapter().getItemCount() == 20);
        return history;
    }

    /**
     * Scrolls first, because findViewHolderForAdapterPosition returns null for a row that has not
     * been laid out. Idling runs that layout pass before the row's name field is read.
     */
    private static String name(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.text_caller_name)).getText().toString();
    }

    /**
     * Depth-first search for a Button whose text equals the given text exactly; it returns the
     * first match in child order, or null. contentEquals compares the characters whatever
     * CharSequence type the button holds.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Any exception from VoiceClient counts as "no business line yet", so App.await can poll this
     * as a plain boolean condition while the voice setup is still running.
     */
    private static String businessLine(Context context) {
        try {
            return VoiceClient.getInstance().getUserJson(context);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Traced: the first page gives 20 rows. Scrolling to row 19 loads the next page, and the list
     * grows to 22. The new request's cursor is "20", the number of rows already loaded. After a
     * call is added to the server's data, the sync broadcast starts the history over, back at 20
     * rows with the new call first.
     */
    @Test
    public void historyListsTheReplacementsCallsNewestFirstAndScrollingLoadsTheNextPage() throws Exception {
        RecyclerView history = history();
        assertEquals("Ada Brook", name(history, 0));
        // Row 19 is the last row of the first page; bringing it on screen is what starts the next
        // page's load.
        history.scrollToPosition(19);
        App.await("the next page", () -> history.getAdapter().getItemCount() == 22);
        List<ReplacementServer.Request> loads = server.received("voice.calls");
        assertEquals("20", loads.get(loads.size() - 1).json().path("cursor").asText());
        // The expected text is computed with the app's own VoiceClient.normalizeNumber, so it
        // matches whatever format the row shows the number in.
        assertEquals(VoiceClient.getInstance().normalizeNumber("+15550199121"), name(history, 21));

        // the phone API's call log changed (the socket's call_log_sync): the history starts again
        server.data.withArray("calls").addObject().put("call_sid", "CA990").put("account_id", "ACC4").put("direction", "Inbound")
                .put("activity_type_id", "a7c2e057-7124-4f94-aa97-c06472c28bf0").put("from", "+15550199990")
                .put("to", "+15550104000").put("start_time", 1781000500000L).put("duration", 20).put("contact_name", "Cleo Park");
        // The broadcast reaches the tab through LocalBroadcastManager. The reload drops the 22
        // rows already loaded, so the count returns to 20, and the wait below passes only once
        // that fresh first page has arrived.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("SyncRecentCall"));
        App.await("the synced history", () -> history.getAdapter().getItemCount() == 20);
        assertEquals("Cleo Park", name(history, 0));
    }

    @Test
    public void callingBackDialsTheOtherSideAfterTheVoiceSetupGaveTheBusinessLine() throws Exception {
        // The grant is made before home is built, so any check of the permission that the app
        // makes on the way to dialing passes.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        RecyclerView history = history();
        // The voice setup finishes on the app's own threads after home opens, so the business line
        // is polled until it appears.
        App.await("the voice setup", () -> businessLine(home) != null);
        assertEquals("+15550104000", businessLine(home));
        // The server's stored voice token belongs to U7, the same user id whose socket the
        // meet-link test below waits on.
        assertEquals("U7", server.data.withArray("voiceTokens").get(0).path("userId").asText());

        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The returned name is not used; the call only scrolls row 1 into view and binds it, so
        // that its holder exists for the click below.
        name(history, 1);
        history.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recent_call_item_row_layout).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries row 1's number as a plain tel: URI; the action is ACTION_DIAL,
        // not a direct call.
        assertEquals("tel:+15550199101", dial.getDataString());
    }

    @Test
    public void anIncomingCallPushRingsOnTheCallScreenAndTheAnsweredCallEndsUpInTheHistory() throws Exception {
        RecyclerView history = history();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) ;
        // The push data names the call's sid, the caller's number and the callee "client:U7";
        // AWFirebaseMessagingService gets it in the same data map form a real push would carry.
        Map<String, String> push = Map.of("twi_message_type", "twilio.voice.call", "twi_call_sid", "CA777",
                "twi_from", "+15550199777", "twi_to", "client:U7");
        // The handler is called directly; no push service is involved in this test.
        Robolectric.setupService(AWFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("fcm").setData(push).build());
        // peek waits for the service start without taking it off the queue; the next line takes
        // it.
        App.await("the ringing service", () -> shadowOf(app).peekNextStartedService() != null);
        Intent ring = shadowOf(app).getNextStartedService();
        assertEquals(CallService.ACTION_INCOMING_CALL, ring.getAction());
        // Runs CallService as the system would, with start flags 0 and start id 1, so that it
        // posts its foreground notification.
        CallService service = Robolectric.buildService(CallService.class, ring).create().startCommand(0, 1).get();
        Notification ringing = shadowOf(service).getLastForegroundNotification();
        // The full-screen intent is the PendingIntent the system would fire for a ringing call;
        // its saved Intent names the call screen that App.launch then starts.
        Activity screen = App.launch(shadowOf(ringing.fullScreenIntent).getSavedIntent());
        View content = screen.findViewById(android.R.id.content);
        assertTrue(button(content, "Answer").isShown());

        button(content, "Answer").performClick();
        // A connected call shows Hang up in place of Answer; home then shows its call banner.
        App.await("the connected call", () -> button(content, "Hang up").isShown());
        App.await("the call banner", () -> home.findViewById(R.id.call_banner).isShown());
        while (shadowOf(home).getNextStartedActivity() != null) ;
        home.findViewById(R.id.call_banner).performClick();
        // A tap on the banner takes the user back to CallActivity while the call runs.
        assertEquals(CallActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        button(content, "Hang up").performClick();
        // The answered call is one more row than the first page's 20, so the count becomes 21,
        // with the call first.
        App.await("the call in the history", () -> history.getAdapter().getItemCount() == 21);
        assertEquals(VoiceClient.getInstance().normalizeNumber("+15550199777"), name(history, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aColleagueTapWithoutNetworkShowsTheMessageAndOpensNoChat() throws Exception {
        RecyclerView staff = callsTab().requireView().findViewById(R.id.listview);
        App.await("the staff", () -> staff.findViewHolderForAdapterPosition(0) != null);
        // A null active network makes the app's connectivity checks report no connection.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // Clears toasts from sign-in and earlier steps, so the latest toast is the one the tap
        // shows.
        ShadowToast.reset();
        staff.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There is no internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aColleaguesChatShowsWhoIsInTheirVideoCallAndATapListsThem() throws Exception {
        RecyclerView staff = callsTab().requireView().findViewById(R.id.listview);
        App.await("the staff", () -> staff.findViewHolderForAdapterPosition(0) != null);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        staff.findViewHolderForAdapterPosition(0).itemView.performClick();
        App.await("the chat", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent chat = shadowOf(home).getNextStartedActivity();
        // Jonas's presence as a status update gives it: in the video call room R9
        EntityJDO jonas = chat.getParcelableExtra("entity");
        jonas.setPresenceJDO(new PresenceJDO());
        jonas.getPresenceJDO().setRoomID("R9");
        Activity screen = App.launch(chat.putExtra("entity", jonas));
        TextView subtitle = screen.findViewById(R.id.chat_subtitle);
        App.await("the call's peers", () -> subtitle.isShown());
        // The subtitle and the participants dialog below both expect two people in room R9.
        assertEquals("In a call with 2 people", subtitle.getText().toString());

        subtitle.performClick();
        Dialog participants = ShadowDialog.getLatestDialog();
        assertTrue(participants.isShowing());
        assertEquals(2, ((RecyclerView) participants.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /**
     * The info button on an unknown number (row 1) saves it as a customer before the profile
     * opens; the profile's entity carries that number as its ID.
     */
    @Test
    public void theInfoButtonOfAnUnknownNumberSavesItAsACustomerAndOpensItsProfile() throws Exception {
        RecyclerView history = history();
        name(history, 1);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        history.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.button_recent_call_info).performClick();
        App.await("the profile", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
        EntityJDO saved = profile.getBundleExtra("bundle_detail").getParcelable("entity_jdo");
        assertEquals("+15550199101", saved.getID());
        assertEquals(EntityJDO.ContactType.CUSTOMER, saved.getUserType());
    }

    @Test
    public void aColleagueTapSendsTheMeetLinkIntoTheirChat() throws Exception {
        // Closes any socket client left by an earlier test before this test's home connects its
        // own.
        App.closeSocket();
        RecyclerView staff = callsTab().requireView().findViewById(R.id.listview);
        // The meet link travels over the app's socket, so the tap is made only once U7's socket is
        // connected to the server.
        App.await("the staff and Priya's socket", () -> staff.findViewHolderForAdapterPosition(0) != null
                && replacement.RealtimeSocket.get().connected("U7"));
        while (shadowOf(home).getNextStartedActivity() != null) ;
        staff.findViewHolderForAdapterPosition(0).itemView.performClick();
        App.await("the chat", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent chat = shadowOf(home).getNextStartedActivity();
        String link = chat.getStringExtra("google_meeting_link");
        // The server's spaces record for the link shows it was created with U7 as host before the
        // chat opened.
        assertEquals("U7", server.findBy("spaces", "meetingUri", link).path("hostId").asText());
        App.launch(chat);
        // The chat screen sends the link as a chat message on the colleague's user channel,
        // chat/ACC4/user/U8, which is the channel of the colleague in row 0.
        App.await("the link sent", () -> replacement.RealtimeSocket.get().sent("U7").stream()
                .anyMatch(m -> link.equals(m.at("/data/data/msg/content").asText()) && "chat/ACC4/user/U8".equals(m.path("channel").asText())));
    }
}
