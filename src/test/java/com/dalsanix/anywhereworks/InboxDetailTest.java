/*
 * Tests the interaction detail screen, opened from an Inbox row (detailOf) or from the second row
 * of the Archive screen, I50 (archivedCall). setUp gets the server, prepares WorkManager, opens
 * home on the Inbox and waits for its three rows. shows and shown search the view tree depth-first
 * and count only views that are shown, because the detail's pager also keeps neighbouring pages.
 * The tests drive paging, copying the line number, notes, the recording player, reminders,
 * blocking, calling after the permission grant and sharing, and check the server's records or the
 * Intents the screen starts.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.ReminderFragment;

import com.dalsanix.anywhereworks.service.AudioPlayerService;
import com.dalsanix.voiceclientsdk.VoiceClient;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import replacement.ReplacementServer;

/** The interaction detail screen from the Inbox tab and the Archive screen: paging, notes, reminders, the recording player, blocking, calling, sharing. */
@RunWith(RobolectricTestRunner.class)
public class InboxDetailTest {
    /**
     * The Robolectric application, used for the clipboard, local broadcasts, service starts and
     * the permission grant.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ReplacementServer server;
    private Activity home;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = App.server();
        App.workManager();
        home = App.inboxHome("maya@harbourbakery.example", "Sourdough#1");
        list = home.findViewById(R.id.messages_listview);
        App.await("the inbox rows", () -> list.getChildCount() == 3);
    }

    /** Whether a view of the screen shows the text. */
    private static boolean shows(View view, String text) {
        // A match needs a shown TextView whose text contains the string, not one equal to it,
        // searched depth-first through the children.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The first view with the id that is shown (the pager keeps its neighbours' pages too). */
    private static View shown(View view, int id) {
        // Returns the first shown match in depth-first order, or null if there is none.
        if (view.getId() == id && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The detail screen a tap on the Inbox row opens. */
    private Activity detailOf(int row) throws Exception {
        // The tap queues the detail screen, and App.launch starts it from that Intent.
        list.getChildAt(row).performClick();
        return App.launch(shadowOf(home).getNextStartedActivity());
    }

    /** The detail screen of the archived call with a recording (I50), from the Archive screen. */
    private Activity archivedCall() throws Exception {
        home.findViewById(R.id.tvArchive).performClick();
        Activity archive = App.launch(shadowOf(home).getNextStartedActivity());
        RecyclerView archived = archive.findViewById(R.id.interaction_archive_list);
        // Here the archive holds two rows, and row 1 is the call with the recording.
        App.await("the archive rows", () -> archived.getChildCount() == 2);
        archived.getChildAt(1).performClick();
        return App.launch(shadowOf(archive).getNextStartedActivity());
    }

    @Test
    public void aTappedRowOpensItsDetailWhichPagesToTheNext() throws Exception {
        Activity detail = detailOf(0);
        TextView title = detail.findViewById(R.id.title_tv);
        assertEquals("Missed call: wants a table for six", title.getText().toString());
        // Opening an interaction marks it read on the server.
        App.await("the opened interaction marked read", () -> server.findBy("interactions", "interactionId", "I1").path("read").asBoolean());
        ((ViewPager2) detail.findViewById(R.id.swipe_message_view_pager)).setCurrentItem(1, false);
        // Position 1 of the pager is the interaction in the next Inbox row. The false argument
        // switches pages without a smooth scroll.
        App.await("the next interaction", () -> title.getText().toString().equals("Voicemail: order ready?"));
    }

    @Test
    public void theLineNumberIsCopiedAsStoredWithItsCountryCode() throws Exception {
        Activity detail = detailOf(0);
        // Waits until the line-number view is on the shown page, not just on a neighbouring one.
        App.await("the line's number", () -> shown(detail.getWindow().getDecorView(), R.id.message_detail_tvToValue) != null);
        shown(detail.getWindow().getDecorView(), R.id.message_detail_tvToValue).performLongClick();
        // A long press opens a bottom sheet whose copy entry puts the number on the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_copy_phone_number_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy keeps the stored +1 country code.
        assertEquals("+15550101000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aNoteAddedOnTheDetailIsShown() throws Exception {
        Activity detail = detailOf(2);
        detail.findViewById(R.id.notes_layout).performClick();
        // The Intent is kept so that the note screen's result can be handed back to the detail
        // below.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        Activity notes = App.launch(intent);
        ((TextView) notes.findViewById(R.id.add_notes_input)).setText("Called back, booked for Friday");
        notes.findViewById(R.id.add_notes_save).performClick();
        App.await("the note saved", notes::isFinishing);
        // The note is stored on the server as the first entry of I3's notes.
        assertEquals("Called back, booked for Friday",
                server.findBy("interactions", "interactionId", "I3").path("notes").get(0).path("text").asText());
        // Robolectric does not return results by itself, so RESULT_OK is delivered by hand, after
        // which the detail shows the new note.
        shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, null);
        App.await("the note on the page", () -> shows(detail.getWindow().getDecorView(), "Called back, booked for Friday"));
    }

    @Test
    public void anEmptyNoteIsRefused() throws Exception {
        Activity detail = detailOf(2);
        detail.findViewById(R.id.notes_layout).performClick();
        Activity notes = App.launch(shadowOf(detail).getNextStartedActivity());
        ((TextView) notes.findViewById(R.id.add_notes_input)).setText("   ");
        // Text of only spaces is refused on the screen, with a toast and no inbox.note request.
        notes.findViewById(R.id.add_notes_save).performClick();
        assertEquals("Write a note first", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("inbox.note").isEmpty());
    }

    @Test
    public void theCallRecordingPlaysThroughThePlayerService() throws Exception {
        // Registers the link with the shadow media player as 1000 ms of media with no preparation
        // delay, so preparing it can succeed.
        String audio = "https://phone-api.phone.example/v1/audio/RE50.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AtomicBoolean prepared = new AtomicBoolean();
        // The player service announces readiness with the local broadcast "audio_prepared", which
        // sets the flag.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                prepared.set(true);
            }
        }, new IntentFilter("audio_prepared"));
        Activity detail = archivedCall();
        App.await("the old notes", () -> shows(detail.getWindow().getDecorView(), "Quoted for twenty sandwiches"));
        assertTrue(shows(detail.getWindow().getDecorView(), "Available for 30 days"));
        // the player takes a link only 500 ms after it was made (its debounce): the user looks at the page first
        Thread.sleep(600);
        // The real sleep covers the wall-clock side of the debounce. Advancing the main looper by
        // one second runs what was posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shown(detail.getWindow().getDecorView(), R.id.audioPlayPause).performClick();
        // Exactly one recording.url request asks for the playable link.
        App.await("the recording's link asked for", () -> server.received("recording.url").size() == 1);
        App.await("the player prepared", prepared::get);
        Intent started;
        // Skips other recorded service starts until it finds the one for AudioPlayerService.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!AudioPlayerService.class.getName().equals(started.getComponent().getClassName()));
        // The player is started with action_play_or_pause set to "play".
        assertEquals("play", started.getStringExtra("action_play_or_pause"));
    }

    /** The reminder dialog's view, once the detail screen shows it. */
    private static View reminderDialog(Activity detail) {
        // The reminder dialog is a ReminderFragment in the activity's support fragment manager. It
        // counts once it has a view.
        for (Fragment f : ((FragmentActivity) detail).getSupportFragmentManager().getFragments()) {
            if (f instanceof ReminderFragment && f.getView() != null) return f.getView();
        }
        return null;
    }

    @Test
    public void aReminderIsSetOnTheCustomersCall() throws Exception {
        Activity detail = archivedCall();
        detail.findViewById(R.id.reminder_layout).performClick();
        App.await("the reminder dialog", () -> reminderDialog(detail) != null);
        View dialog = reminderDialog(detail);
        ((TextView) dialog.findViewById(R.id.reminder_note)).setText("Confirm the sandwiches");
        dialog.findViewById(R.id.reminder_set).performClick();
        // The reminder is stored with meta.contextId I50 and the typed note.
        App.await("the reminder stored", () -> server.data.withArray("reminders").size() == 1);
        JsonNode reminder = server.data.withArray("reminders").get(0);
        assertEquals("I50", reminder.path("meta").path("contextId").asText());
        assertEquals("Confirm the sandwiches", reminder.path("note").asText());
    }

    /** Taps an entry of the detail's options sheet. */
    private static void menu(Activity detail, int entry) {
        // Opens the options sheet, then taps the entry in the dialog shown last.
        detail.findViewById(R.id.message_option_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    @Test
    public void theCustomerOfACallIsBlockedAndUnblockedFromTheDetail() throws Exception {
        Activity detail = archivedCall();
        // The node is fetched once and read again in the waits below, so the checks expect the
        // server to change this node in place.
        JsonNode customer = server.findBy("customers", "id", "C50");
        menu(detail, R.id.block_customer_tv);
        App.await("the customer blocked", () -> customer.path("blocked").asBoolean());
        // The toast text starts with a space, and it is compared exactly.
        App.await("the message", () -> " You have blocked this contact".equals(ShadowToast.getTextOfLatestToast()));
        menu(detail, R.id.unblock_cutomer_tv);
        App.await("the customer unblocked", () -> !customer.path("blocked").asBoolean(true));
        // Entry 1 is the second contact.block request, the unblock, and it carries account_id
        // ACC1.
        assertEquals("ACC1", server.received("contact.block").get(1).json().path("account_id").asText());
    }

    @Test
    public void theCallActionDialsTheCallerOnceTheCallPermissionIsGranted() throws Exception {
        Activity detail = detailOf(0);
        // Waits until the voice client reports the line's number for this screen. An exception
        // while asking counts as not ready yet.
        App.await("the voice setup of the detail", () -> {
            try {
                return "+15550101000".equals(VoiceClient.getInstance().getUserJson(detail));
            } catch (Exception e) {
                return false;
            }
        });
        while (shadowOf(detail).getNextStartedActivity() != null) ;
        // Without CALL_PHONE, the tap starts the permission request instead of dialling.
        detail.findViewById(R.id.customer_call_layout).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(detail).getNextStartedActivity().getAction());
        // The request uses code 1007, which the result below must repeat.
        assertEquals(1007, shadowOf(detail).getLastRequestedPermission().requestCode);
        // The permission is granted on the shadow application first, then the result is handed to
        // the activity by hand, since Robolectric does not call back.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        detail.onRequestPermissionsResult(1007, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial Intent calls the caller's number, not the line's number that was copied
        // earlier.
        assertEquals("tel:+15550199001", dial.getDataString());
    }

    @Test
    public void anInteractionSharedWithAColleagueIsANoteMentioningThem() throws Exception {
        Activity detail = detailOf(2);
        detail.findViewById(R.id.share_layout).performClick();
        // Idling lets the share sheet show before its search entry is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_search).performClick();
        Activity chooser = App.launch(shadowOf(detail).getNextStartedActivity());
        ((TextView) chooser.findViewById(R.id.contact_chooser_search)).setText("Omar");
        ((ListView) chooser.findViewById(R.id.contact_chooser_list)).performItemClick(null, 0, 0);
        // The first contact matching the search is chosen, and done sends the share.
        chooser.findViewById(R.id.contact_chooser_done).performClick();
        App.await("the share stored", () -> server.findBy("interactions", "interactionId", "I3").path("notes").size() == 1);
        // A share is stored as a note on I3, with a mention in the form <@U2|name> and a trailing
        // space.
        assertEquals("Shared message with <@U2|Omar Haddad> ",
                server.findBy("interactions", "interactionId", "I3").path("notes").get(0).path("text").asText());
        // The toast confirms the share with the colleague's first name.
        App.await("the message", () -> "Shared with Omar".equals(ShadowToast.getTextOfLatestToast()));
    }
}
