/*
 * Tests the Inbox tab's actions against the replacement server. setUp gets the server, prepares
 * WorkManager, closes any socket, opens home on the Inbox and waits for the fixture's three rows,
 * which the tests then address by position 0 to 2. Helpers read the names on the rows a list has
 * laid out (rows), compare an interaction's server label with the label id of a folder (label and
 * folder), tap and then await (tap), and select rows (select). Each test checks both the rows on
 * screen and the records the server kept. The status-panel tests reach their dialogs through
 * durations and wait, through presence, for the message published for user U1 over the realtime
 * socket.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity;
import com.dalsanix.anywhereworks.activity.ForwardViaEmailActivity;
import com.dalsanix.anywhereworks.activity.InboundSearchActivity;
import com.fasterxml.jackson.databind.JsonNode;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.RealtimeSocket;
import replacement.ReplacementServer;

/** The Inbox tab's actions: filters, selection (archive, trash, read marks, forward), Archive and Trash, search, the status panel. */
@RunWith(RobolectricTestRunner.class)
public class InboxActionsTest {
    /**
     * These fields are set again in setUp for every test.
     */
    private ReplacementServer server;
    private Activity home;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The server comes first, so that home and its lists load from it.
        server = App.server();
        App.workManager();
        // The socket is closed both before and after each test.
        App.closeSocket();
        home = App.inboxHome("maya@harbourbakery.example", "Sourdough#1");
        list = home.findViewById(R.id.messages_listview);
        // Three rows are the fixture's inbox. Each later getChildAt index relies on this layout.
        App.await("the inbox rows", () -> list.getChildCount() == 3);
    }

    @After
    public void tearDown() throws Exception {
        App.closeSocket();
    }

    /** The callers of the rows a list shows, top down. */
    private static List<String> rows(RecyclerView list) {
        // Only rows the list has laid out as children are read, top down, not all adapter items.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.interaction_name)).getText().toString());
        }
        return names;
    }

    private String label(String interactionId) {
        // The interaction's labelId on the server names the folder it is in.
        return server.findBy("interactions", "interactionId", interactionId).path("labelId").asText();
    }

    private String folder(String name) {
        // interactionLabels maps a folder name to its label id, so the tests compare ids without
        // writing them out.
        return server.data.path("interactionLabels").path(name).asText();
    }

    private void tap(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        // The condition is true from the start; the label states that the tap's work is what this
        // await is for.
        App.await("the tap's work", () -> true);
    }

    /** Selects a row of a list (a long press starts the selection, a tap adds to it) and lets the list lay out again. */
    private static void select(RecyclerView rows, int row, boolean first) throws Exception {
        // A long press starts selection mode. Later taps toggle rows in or out, so tapping a
        // selected row again drops it.
        if (first) rows.getChildAt(row).performLongClick();
        else rows.getChildAt(row).performClick();
        // Waits until no layout is pending, so child indexes match the rows again.
        App.await("the list laid out", () -> !rows.isLayoutRequested());
    }

    @Test
    public void theUnreadFilterShowsOnlyUnreadInteractions() throws Exception {
        // filter_menu opens the filter options, and filter_button then applies them.
        tap(home, R.id.filter_menu);
        tap(home, R.id.filter_button);
        App.await("the unread rows", () -> rows(list).equals(Arrays.asList("Priya Shah", "Jo Tanaka")));
        // The last inbox.history request must send needReadInteraction as false. The default of
        // true makes a missing field fail the check.
        assertFalse(server.received("inbox.history").get(server.received("inbox.history").size() - 1).json()
                .path("needReadInteraction").asBoolean(true));
    }

    @Test
    public void anArchivedInteractionShowsInArchiveAndMovesBack() throws Exception {
        // Row 0 is I1. After archiving, its server label equals the archive folder's id.
        select(list, 0, true);
        tap(home, R.id.btnArchive);
        App.await("the archived row gone", () -> rows(list).equals(Arrays.asList("Sam Okafor", "Jo Tanaka")));
        assertEquals(folder("archive"), label("I1"));

        tap(home, R.id.tvArchive);
        Activity archive = App.launch(shadowOf(home).getNextStartedActivity());
        RecyclerView archived = archive.findViewById(R.id.interaction_archive_list);
        // The archive shows the row just archived plus two that were already there.
        App.await("the archive rows", () -> rows(archived).equals(Arrays.asList("Priya Shah", "Mill & Co", "Ciara Doyle")));
        // Row 1 of the archive is I4. The view with id toolbar_trash_text moves it back, and its
        // label becomes the inbox's.
        select(archived, 1, true);
        tap(archive, R.id.toolbar_trash_text);
        App.await("the row moved back", () -> rows(archived).equals(Arrays.asList("Priya Shah", "Ciara Doyle")));
        assertEquals(folder("inbox"), label("I4"));
    }

    @Test
    public void trashedInteractionsLeaveTheInboxForTrash() throws Exception {
        // Selects rows 1 and 2, I2 and I3, and trashes both.
        select(list, 1, true);
        select(list, 2, false);
        tap(home, R.id.btnDelete);
        App.await("the trashed rows gone", () -> rows(list).equals(Arrays.asList("Priya Shah")));
        assertEquals(folder("trash"), label("I2"));
        assertEquals(folder("trash"), label("I3"));
        tap(home, R.id.tvTrash);
        // The trash screen uses the same list id as the archive screen.
        RecyclerView trash = App.launch(shadowOf(home).getNextStartedActivity()).findViewById(R.id.interaction_archive_list);
        App.await("the trash rows", () -> rows(trash).equals(Arrays.asList("Sam Okafor", "Jo Tanaka")));
    }

    @Test
    public void selectedInteractionsAreMarkedReadThenUnread() throws Exception {
        select(list, 0, true);
        // Tapping the view with id unread marks I1 as read on the server.
        tap(home, R.id.unread);
        App.await("I1 read", () -> server.findBy("interactions", "interactionId", "I1").path("read").asBoolean());
        // A new long press starts the next selection, rows 0 and 1 (I1 and I2).
        select(list, 0, true);
        select(list, 1, false);
        tap(home, R.id.read);
        // Here a missing read field counts as true, so the wait holds only once both are
        // explicitly unread.
        App.await("both unread", () -> !server.findBy("interactions", "interactionId", "I2").path("read").asBoolean(true)
                && !server.findBy("interactions", "interactionId", "I1").path("read").asBoolean(true));
        // Three moves: one from marking I1, then two from marking I1 and I2 together.
        assertEquals(3, server.data.withArray("inboxMoves").size());
        // Changing read marks keeps all three rows in the list.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aSelectedInteractionIsForwardedByEmail() throws Exception {
        // Row 2 is I3.
        select(list, 2, true);
        tap(home, R.id.ibForward);
        Intent forward = shadowOf(home).getNextStartedActivity();
        assertEquals(ForwardViaEmailActivity.class.getName(), forward.getComponent().getClassName());
        Activity form = App.launch(forward);
        // The forward form opens with the caller's name as its subject.
        assertEquals("Jo Tanaka", ((TextView) form.findViewById(R.id.subject_field)).getText().toString());
        ((TextView) form.findViewById(R.id.email_field)).setText("chef@harbourbakery.example");
        ((TextView) form.findViewById(R.id.message_field)).setText("Please call back");
        tap(form, R.id.send_button);
        // The form finishing shows the forward went out.
        App.await("the forward sent", form::isFinishing);
        JsonNode sent = server.data.withArray("inboxForwards").get(0);
        assertEquals("I3", sent.path("interactionId").asText());
        // The email field is sent as an array, and its first entry is the typed address.
        assertEquals("chef@harbourbakery.example", sent.path("email").get(0).asText());
    }

    @Test
    public void theOneInteractionLeftSelectedIsTheOneForwarded() throws Exception {
        // Trace: the long press selects I1, the tap on row 2 adds I3, and the second tap on row 2
        // removes it again, leaving only I1.
        select(list, 0, true);
        select(list, 2, false);
        select(list, 2, false);
        tap(home, R.id.ibForward);
        // The forward screen gets the selected interaction under the extra interactionID.
        assertEquals("I1", shadowOf(home).getNextStartedActivity().getStringExtra("interactionID"));
        // the selection ends, as the folder's interactions outlive this test in the JVM
        select(list, 0, false);
    }

    @Test
    public void searchFindsAnInteractionByCaller() throws Exception {
        // This layout opens the search screen, which is queued a little later.
        tap(home, R.id.filter_option_layout);
        App.await("the search screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(InboundSearchActivity.class.getName(), intent.getComponent().getClassName());
        Activity search = App.launch(intent);
        ((TextView) search.findViewById(R.id.inbound_search_input)).setText("okafor");
        tap(search, R.id.inbound_search_go);
        LinearLayout results = search.findViewById(R.id.inbound_search_results);
        // Waits for any result, then checks there is exactly one.
        App.await("the results", () -> results.getChildCount() > 0);
        assertEquals(1, results.getChildCount());
        assertEquals("Sam Okafor", ((TextView) results.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void choosingTheSecondPhoneLineListsItsInteractions() throws Exception {
        // Walks the layout from nav_toolbar to toolbar_layout to its first child group, so this
        // depends on how the toolbar's views are nested.
        ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.nav_toolbar).findViewById(R.id.toolbar_layout)).getChildAt(0);
        bar.getChildAt(bar.getChildCount() - 1).performClick(); // the toolbar's filter: the phone lines
        ListView lines = home.findViewById(R.id.account_menu_lv);
        // The phone-lines menu shows three entries.
        App.await("the lines", () -> lines.getChildCount() == 3);
        assertEquals("Catering", ((TextView) lines.getChildAt(2).findViewById(R.id.account_filter_title)).getText().toString());
        // Taps the entry at position 2, passing its view, the position and an id of 2.
        // filter_button then applies the choice.
        lines.performItemClick(lines.getChildAt(2), 2, 2);
        tap(home, R.id.filter_button);
        App.await("Catering's interactions", () -> rows(list).equals(Arrays.asList("Sam Okafor")));
    }

    /** The status duration dialog, opened by the panel's icon in the row that reads these words. */
    private Dialog durations(String row) throws Exception {
        // Presence is published over the signed-in user's socket, so the panel is used only once
        // U1 is connected.
        App.await("Maya's socket", () -> RealtimeSocket.get().connected("U1"));
        assertTrue(home.findViewById(R.id.status_parent_layout).isShown());
        ArrayList<View> found = new ArrayList<>();
        // Finds the view whose text contains the row's words. Its parent is the row, and the row's
        // last child is the icon that opens the dialog.
        home.findViewById(R.id.status_parent_layout).findViewsWithText(found, row, View.FIND_VIEWS_WITH_TEXT);
        ViewGroup shown = (ViewGroup) found.get(0).getParent();
        shown.getChildAt(shown.getChildCount() - 1).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private JsonNode presence(String msg) throws Exception {
        // The server keeps presence by user id. This waits until U1's message equals msg, then
        // returns that record.
        App.await("the presence on the socket", () -> server.data.with("presence").path("U1").path("msg").asText().equals(msg));
        return server.data.with("presence").path("U1");
    }

    @Test
    public void lunchForItsSecondDurationIsPublished() throws Exception {
        Dialog lunch = durations("Lunch");
        // The view with id first_duration_tv holds the second duration, 30 Minutes.
        TextView second = lunch.findViewById(R.id.first_duration_tv);
        assertEquals("30 Minutes", second.getText().toString());
        second.performClick();
        lunch.findViewById(R.id.done_tv).performClick();
        // The duration arrives in milliseconds. Rounding to whole minutes means 1,800,000 ms gives
        // 30, and so does 1,799,400 ms (29.99).
        assertEquals(30, Math.round(presence("Out for lunch").path("duration").asLong() / 60000.0));
    }

    @Test
    public void aTypedStatusIsPublished() throws Exception {
        App.await("Maya's socket", () -> RealtimeSocket.get().connected("U1"));
        tap(home, R.id.set_custom_time_iv);
        Dialog custom = ShadowDialog.getLatestDialog();
        TextView status = custom.findViewById(R.id.status_et);
        // The typed-status field starts enabled and empty.
        assertTrue(status.isEnabled());
        assertEquals("", status.getText().toString());
        status.setText("Baking bread");
        custom.findViewById(R.id.done_tv).performClick();
        // A typed status is published with userStatus "meeting".
        assertEquals("meeting", presence("Baking bread").path("userStatus").asText());
    }

    @Test
    public void theNotesCloseIconHidesTheNote() throws Exception {
        View note = home.findViewById(R.id.status_note_layout);
        assertTrue(note.isShown());
        // The close icon hides the note layout.
        tap(home, R.id.status_note_close_icon);
        assertFalse(note.isShown());
    }

    @Test
    public void theStatusPanelPublishesAVacation() throws Exception {
        // Vacation's dialog is confirmed straight away, with whatever it shows preselected.
        durations("Vacation").findViewById(R.id.done_tv).performClick();
        assertEquals("meeting", presence("On vacation").path("userStatus").asText());
        // The published presence is also kept in the default preferences under presence_jdo.
        assertTrue(home.getSharedPreferences(home.getPackageName(), 0).getString("presence_jdo", "").contains("On vacation"));
    }
}
