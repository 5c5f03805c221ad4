/*
 * Drives home's Inbox tab under Robolectric against a ReplacementServer, whose JSON data each test
 * can edit before or during the run. A test signs in through App.inboxHome, waits with App.await
 * for the list to fill, and then checks the shown rows, the adapter count, the bottom-navigation
 * badge, the shared preferences or the server's stored data. The copy helper clones an existing
 * interaction so a test can grow the data file. It must run before the sync that should see the
 * clone, which is why the paging test copies before signing in and the refresh test copies before
 * triggering a refresh.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.object.Interaction;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.ReplacementServer;

/** Home's Inbox tab (MessagesFragmentView): the interactions of the data file, refresh, paging, badge, notification. */
@RunWith(RobolectricTestRunner.class)
public class InboxTabTest {
    /**
     * Robolectric's application, used to open the app's package-named shared preferences and as
     * the context of the notification intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts by taking the server it edits and calling App.workManager, before any
        // screen is built.
        server = App.server();
        App.workManager();
    }

    private Activity inboxHome() throws Exception {
        // Every inbox test signs in as the same account, so the expected rows, token and stored
        // times all come from that account's data.
        return App.inboxHome("maya@harbourbakery.example", "Sourdough#1");
    }

    /** An interaction of the data file under another id, caller and time. */
    private void copy(int index, String id, String caller, long time) {
        // deepCopy makes the put calls below change the new node only, leaving the interaction at
        // index as it was; put returns the same ObjectNode, so the calls chain.
        ObjectNode copy = server.data.withArray("interactions").get(index).deepCopy();
        // The clone is appended at the end of the array, yet the refresh test expects it as the
        // top row, so the Inbox order follows the time field and not the array order.
        server.data.withArray("interactions").add(copy.put("interactionId", id).put("customerName", caller).put("time", time));
    }

    /** The Inbox's list, once it shows rows. */
    private static RecyclerView inbox(Activity home) throws Exception {
        RecyclerView list = home.findViewById(R.id.messages_listview);
        // Rows appear only after the sync, so the wait comes before the list is returned; an Inbox
        // that never fills makes App.await give up with the given description.
        App.await("the inbox rows", () -> list.getChildCount() > 0);
        return list;
    }

    /** The callers of the rows the list shows, top down. */
    private static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // getChildCount counts only the laid-out rows, not the adapter's items, so the result is
        // what is on screen; this is why the paging test scrolls before looking for its last
        // caller.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.interaction_name)).getText().toString());
        }
        return names;
    }

    private static boolean badgeShown(Activity home) {
        BadgeDrawable badge = ((BottomNavigationView) home.findViewById(R.id.navigation_bar_view)).getBadge(R.id.action_message);
        // getBadge returns null for a tab that never had a badge, so a missing badge and a hidden
        // one both count as not shown.
        return badge != null && badge.isVisible();
    }

    @Test
    public void theInboxListsTheInteractionsOfTheAccount() throws Exception {
        Activity home = inboxHome();
        // newest first: the call, the voicemail, the SMS; the archived call is not in the Inbox
        assertEquals(Arrays.asList("Priya Shah", "Sam Okafor", "Jo Tanaka"), rows(inbox(home)));
        // the sync's inbox steps: the device added to the inbox pushes, the branding token, the archive
        // stored, the newest times of the lines' Inbox kept for the next sync
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), 0);
        // The token the app kept must be a key among the server's branding tokens.
        assertTrue(server.data.with("brandingTokens").has(prefs.getString("branding_file_access_token", "")));
        assertEquals(1, server.data.withArray("inboxDevices").size());
        assertEquals(server.data.withArray("inboxDevices").get(0).path("syncKey").asText(), prefs.getString("sync_key", ""));
        assertEquals("Mill & Co", new InteractionDao(app).getInteraction("I4").getCustomerName());
        assertEquals(1781000400000L, prefs.getLong("interaction_time_+15550101000_Inbox", 0));
        assertEquals(1781000300000L, prefs.getLong("interaction_time_+15550102000_Inbox", 0));
    }

    @Test
    public void pullToRefreshShowsANewInteraction() throws Exception {
        Activity home = inboxHome();
        RecyclerView list = inbox(home);
        // A clone of the third interaction, stamped with the current time so that it is newer than
        // every other interaction and should sort first.
        copy(2, "I5", "Lee Park", System.currentTimeMillis());
        SwipeRefreshLayout swipe = home.findViewById(R.id.swiperefresh);
        // mListener is SwipeRefreshLayout's private listener; reading it by reflection lets the
        // test call the app's refresh handler directly, as a finished swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The Inbox held three interactions before the refresh, so four means the clone arrived.
        App.await("the new interaction", () -> list.getAdapter().getItemCount() == 4);
        assertEquals("Lee Park", rows(list).get(0));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Twenty clones of interaction 1, each a minute older than the one before: P0 at
        // 1780000000000 and P19 at 1780000000000 - 19 * 60000 = 1779998860000. All are older than
        // the three Inbox interactions, so they list after them.
        for (int k = 0; k < 20; k++) copy(1, "P" + k, "Caller " + k, 1780000000000L - k * 60_000L);
        RecyclerView list = inbox(inboxHome());
        // There are 3 + 20 = 23 Inbox interactions, but the first page holds only 20 of them.
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        // Scrolling to the last loaded row, index 19, must fetch the remaining 3, which makes 23
        // in all.
        App.await("the next page", () -> list.getAdapter().getItemCount() == 23);
        list.scrollToPosition(22);
        // Caller 19 is the oldest clone and so the last row; it only counts once laid out, hence
        // the scroll to 22 first.
        App.await("the last row", () -> rows(list).contains("Caller 19"));
    }

    @Test
    public void theBadgeShowsWhileAnInteractionIsUnread() throws Exception {
        Activity home = inboxHome();
        // a signed-in start: home queues the branding sync, which stores the interactions and broadcasts the update
        AppStartTest.start();
        // The badge follows the broadcast sent after the sync, so the test waits for it rather
        // than checking at once.
        App.await("the inbox badge", () -> badgeShown(home));
        // Marks every interaction on the server as read; the second start's sync must then take
        // the badge away.
        for (JsonNode interaction : server.data.withArray("interactions")) ((ObjectNode) interaction).put("read", true);
        AppStartTest.start();
        App.await("no inbox badge", () -> !badgeShown(home));
    }

    @Test
    public void anInteractionNotificationOpensItsDetail() throws Exception {
        inboxHome();
        // The intent a notification tap would carry: a size of 1 and the id of the interaction to
        // show.
        Intent tap = new Intent(app, NavigationActivity.class).putExtra("size", 1).putExtra("interactionID", "I3");
        Activity home = Robolectric.buildActivity(NavigationActivity.class, tap).setup().get();
        Intent detail;
        // Takes started activities off the queue until one targets MessageDetailActivityNew,
        // skipping others started on the way; the loop also stops when the queue is empty.
        do {
            detail = shadowOf(home).getNextStartedActivity();
        } while (detail != null && (detail.getComponent() == null
                || !MessageDetailActivityNew.class.getName().equals(detail.getComponent().getClassName())));
        assertTrue(detail.getBooleanExtra("show_single_interaction", false));
        // The detail receives the Interaction itself, parceled inside a bundle, not just its id.
        Interaction shown = detail.getBundleExtra("bundle_detail").getParcelable("message_detail_intent");
        assertEquals("Jo Tanaka", shown.getCustomerName());
    }
}
