/*
 * Drives the More tab and the screens opened from it under Robolectric, with App signing users in
 * and a ReplacementServer holding the JSON data the screens read and write and recording the
 * requests it receives. The helpers chain: more selects the tab and returns its fragment, open
 * taps a view and launches the activity that the tap started, and confirm presses the positive
 * button of the latest dialog. Where a screen returns a result, the test hands the editor's result
 * code and intent back to the caller with receiveResult. The caller's request intent is taken from
 * the queue that open leaves it in. Each test then checks the screen, the server's stored JSON and
 * the user's preferences.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.helpers.PreferenceHelper;

import com.dalsanix.anywhereworks.activity.AWLoginActivityNew;
import com.dalsanix.anywhereworks.service.FileUploaderService;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

import replacement.ReplacementServer;

/** Home's More tab and the screens it opens: profile, notifications, company details, the receptionist's note. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    private ReplacementServer server;

    @Before
    public void start() throws Exception {
        server = App.server();
    }

    /** Chooses the More tab in home's bottom navigation and gives back its page. */
    private static Fragment more(Activity home) {
        // The click only posts the tab change, so the main looper is idled before the pager's
        // current item is read.
        home.findViewById(R.id.action_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.main_viewpager);
        // Gives the adapter's fragment for the pager's current position, which after the click is
        // the More page.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** Taps the view and starts the screen the activity then opens. */
    private static Activity open(Activity from, View tap) throws Exception {
        while (shadowOf(from).getNextStartedActivity() != null) ;
        // The queue was emptied just before this, so the peek below can only see an activity that
        // this tap started.
        tap.performClick();
        // A screen may start only after background work, such as a fetch, finishes, so the test
        // polls instead of peeking once.
        App.await("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        // Peeking leaves the intent queued, so a test can still take it with
        // getNextStartedActivity and use it to pass a result back later.
        return App.launch(shadowOf(from).peekNextStartedActivity());
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the handlers that the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editedNameShowsOnTheHeaderAndTheServerAndKeepsAMemberNoAdmin() throws Exception {
        Activity home = App.home("omar@harbourbakery.example", "Croissant#2");
        Fragment more = more(home);
        Activity editor = open(home, more.requireView().findViewById(R.id.edit_profile_iv_more));
        // The intent that opened the editor, kept so that the editor's result can be delivered
        // against it below.
        Intent request = shadowOf(home).getNextStartedActivity();
        View first = editor.findViewById(R.id.edit_profile_first_name);
        // Each profile field has its own edit, input and save controls; the field is saved before
        // the whole profile is.
        first.findViewById(R.id.profile_field_edit_btn).performClick();
        ((EditText) first.findViewById(R.id.profile_field_edit)).setText("Omari");
        first.findViewById(R.id.profile_field_save_btn).performClick();
        editor.findViewById(R.id.edit_profile_save).performClick();
        confirm();
        // The editor finishing is the sign that the save went through.
        App.await("the saved profile", editor::isFinishing);
        // Delivers the editor's result to home by hand; the header is expected to update only
        // after this.
        shadowOf(home).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The new first name is joined with the last name that was not edited.
        assertEquals("Omari Haddad", ((TextView) more.requireView().findViewById(R.id.profile_name_tv_more)).getText().toString());
        assertEquals("Omari", server.findBy("users", "id", "U2").path("firstName").asText());
        assertEquals("Omari", new PreferenceHelper(home).getPreferences().getString("first_name", ""));
        open(home, more.requireView().findViewById(R.id.edit_profile_iv_more));
        // The default is true, so a missing extra fails the test just as a true one would.
        assertFalse(shadowOf(home).getNextStartedActivity().getBooleanExtra("is_admin", true));
    }

    @Test
    public void aPhoneNumberTypedInItsNationalFormatIsSavedInInternationalForm() throws Exception {
        Activity home = App.home("omar@harbourbakery.example", "Croissant#2");
        Activity editor = open(home, more(home).requireView().findViewById(R.id.edit_profile_iv_more));
        // Adding a phone appends a row, so the last child of the phone list is the new, empty one.
        editor.findViewById(R.id.edit_profile_add_phone).performClick();
        ViewGroup phones = editor.findViewById(R.id.edit_profile_phone_parent);
        ((EditText) phones.getChildAt(phones.getChildCount() - 1).findViewById(R.id.profile_phone_input)).setText("(201) 555-0123");
        editor.findViewById(R.id.edit_profile_save).performClick();
        confirm();
        App.await("the saved profile", editor::isFinishing);

        // The national form (201) 555-0123 must be stored as +12015550123, with the country code
        // and digits only.
        assertTrue(server.findBy("users", "id", "U2").path("phoneNumbers").toString().contains("\"+12015550123\""));
    }

    @Test
    public void signOutAsksThenEndsOnTheSignInScreenWithTheTokenRevoked() throws Exception {
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        // Read before signing out so the server's revoked list can be checked for this exact
        // token.
        String token = new PreferenceHelper(home).getPreferences().getString("fullAuth_accessToken", "");
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // Started activities were drained just above, so after sign-out the next one must be the
        // sign-in screen.
        more(home).requireView().findViewById(R.id.sign_out_more_tv).performClick();
        confirm();
        // Waits for both server effects, the device record removed and the token revoked, before
        // checking the screen.
        App.await("the device and the token gone", () -> server.data.withArray("devices").isEmpty()
                && server.data.withArray("revoked").toString().contains(token));

        assertEquals(AWLoginActivityNew.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The default is true, so the test passes only if the flag was written as false.
        assertFalse(new PreferenceHelper(home).getPreferences().getBoolean("user_logged_in", true));
    }

    @Test
    public void aPickedPhotoIsUploadedAndSavedAsTheUsersPhoto() throws Exception {
        Activity home = App.home("omar@harbourbakery.example", "Croissant#2");
        Activity editor = open(home, more(home).requireView().findViewById(R.id.edit_profile_iv_more));
        editor.findViewById(R.id.edit_profile_photo).performClick();
        // The request that opened the picker; the chosen file is handed back against it as the
        // picker's result.
        Intent gallery = shadowOf(editor).getNextStartedActivityForResult().intent;
        java.io.File photo = new java.io.File(editor.getCacheDir(), "omar.png");
        // A small file in the cache directory, whose file URI is returned as the picked image.
        java.nio.file.Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        Intent upload;
        // Takes started services off the queue until it reaches the uploader. The test then builds
        // and starts that service itself, so the upload runs inside the test.
        do upload = shadowOf(editor.getApplication()).getNextStartedService();
        while (!FileUploaderService.class.getName().equals(upload.getComponent().getClassName()));
        org.robolectric.Robolectric.buildService(FileUploaderService.class, upload).create().startCommand(0, 1);
        // The profile's save control becomes enabled only once the uploaded photo is back, so its
        // state is what the test waits on.
        App.await("the uploaded photo", () -> editor.findViewById(R.id.edit_profile_save).isEnabled());
        editor.findViewById(R.id.edit_profile_save).performClick();
        confirm();
        App.await("the saved profile", editor::isFinishing);

        // The first stored file must be public, and its link must be both the user's photoID on
        // the server and the photo_id preference.
        String link = server.data.at("/files/0/fileLink").asText();
        assertEquals("PUBLIC", server.data.at("/files/0/fileType").asText());
        assertEquals(link, server.findBy("users", "id", "U2").path("photoID").asText());
        assertEquals(link, new PreferenceHelper(home).getPreferences().getString("photo_id", ""));
    }

    @Test
    public void workingHoursSetRoundTheClockComeBackToTheSummaryAndTheUsersPreferences() throws Exception {
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        Activity profile = open(home, more(home).requireView().findViewById(R.id.edit_profile_iv_more));
        ListView summary = profile.findViewById(R.id.working_hours_listview);
        // Before any edit the summary lists three rows of working hours.
        App.await("her working hours", () -> summary.getAdapter() != null && summary.getAdapter().getCount() == 3);
        // Counts the fetches made so far so that the wait below is satisfied only by the editor's
        // own fetch.
        int fetched = server.received("awhours.get").size();
        Activity editor = open(profile, profile.findViewById(R.id.edit_working_hours_button));
        Intent request = shadowOf(profile).getNextStartedActivity();
        App.await("the hours' fetch", () -> server.received("awhours.get").size() > fetched);
        // Lets delayed main-looper work run after the fetch, before the toggle is set, so it is
        // not overwritten by the loaded hours.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((CompoundButton) editor.findViewById(R.id.edit_work_round_toggle_btn)).setChecked(true);
        editor.findViewById(R.id.edit_work_done_btn).performClick();
        App.await("the saved hours", editor::isFinishing);
        // Hands the hours editor's result back to the profile screen, whose summary is expected to
        // refresh from it.
        shadowOf(profile).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // With round-the-clock on, the summary lists no rows at all.
        assertEquals(0, summary.getAdapter().getCount());
        assertTrue(server.findBy("awhours", "id", "U1").path("roundTheClock").asBoolean());
        assertTrue(new PreferenceHelper(home).getPreferences().getBoolean("working_24_7", false));
        assertFalse(new PreferenceHelper(home).getPreferences().getString("business_hours", "").contains("300"));
    }

    @Test
    public void weekdaysWithDifferentHoursAreListedDayByDay() throws Exception {
        // Tuesday gets different hours from Monday, Wednesday, Thursday and Friday, so the summary
        // must list the five days one by one.
        String hours = "{\"start\": 540, \"end\": 1020}";
        String other = "{\"start\": 600, \"end\": 960}";
        server.findBy("awhours", "id", "U1").set("weekDayConfig", new ObjectMapper().readTree(
                "{\"MO\": {\"hours\": [" + hours + "]}, \"TU\": {\"hours\": [" + other + "]}, \"WE\": {\"hours\": [" + hours + "]},"
                        + " \"TH\": {\"hours\": [" + hours + "]}, \"FR\": {\"hours\": [" + hours + "]}}"));
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        Activity profile = open(home, more(home).requireView().findViewById(R.id.edit_profile_iv_more));
        ListView summary = profile.findViewById(R.id.working_hours_listview);
        App.await("her five working days", () -> summary.getAdapter() != null && summary.getAdapter().getCount() == 5);
    }

    @Test
    public void focusNotificationsAreSaved() throws Exception {
        Activity home = App.home("omar@harbourbakery.example", "Croissant#2");
        Activity prefs = open(home, more(home).requireView().findViewById(R.id.notification_more_tv));
        // Selects the focus option; the choice reaches the server and preferences only after save.
        prefs.findViewById(R.id.focus_option).performClick();
        prefs.findViewById(R.id.save_button).performClick();
        App.await("the saved preference", prefs::isFinishing);
        assertEquals("FOCUS", server.findBy("notificationPrefs", "userId", "U2").path("type").asText());
        // The same value is kept locally under global_settings.
        assertEquals("FOCUS", new PreferenceHelper(home).getPreferences().getString("global_settings", ""));
    }

    @Test
    public void businessHoursSetToRoundTheClockAreReadBack() throws Exception {
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        Fragment more = more(home);
        // The touch_notes_tv entry opens the company details screen, whose hours text is loaded
        // after it opens.
        Activity company = open(home, more.requireView().findViewById(R.id.touch_notes_tv));
        TextView hours = company.findViewById(R.id.company_details_hours);
        App.await("the business hours", () -> hours.getText().toString().startsWith("Working hours apply"));
        Activity edit = open(company, company.findViewById(R.id.company_details_edit));
        ((CompoundButton) edit.findViewById(R.id.work_24_bar_7_toggle)).setChecked(true);
        edit.findViewById(R.id.save_account_tv).performClick();
        App.await("the saved hours", edit::isFinishing);
        // The company's hours are stored under the account's record, ACC1, not under a user's.
        assertTrue(server.findBy("awhours", "id", "ACC1").path("roundTheClock").asBoolean());

        // The details are opened anew from home to check that the saved setting is read back from
        // the server.
        Activity again = open(home, more.requireView().findViewById(R.id.touch_notes_tv));
        TextView read = again.findViewById(R.id.company_details_hours);
        App.await("the hours read back", () -> read.getText().toString().equals("Open 24/7\nTime zone: Europe/Dublin"));
    }

    @Test
    public void aDayAddedToTheBusinessHoursKeepsTheHoursThatWereThere() throws Exception {
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        Activity company = open(home, more(home).requireView().findViewById(R.id.touch_notes_tv));
        TextView hours = company.findViewById(R.id.company_details_hours);
        App.await("the business hours", () -> hours.getText().toString().startsWith("Working hours apply"));
        Activity edit = open(company, company.findViewById(R.id.company_details_edit));
        // Adds a row of hours; row 1 of the list is built through the adapter so its Saturday area
        // can be clicked.
        edit.findViewById(R.id.add_hour_tv).performClick();
        ListView rows = edit.findViewById(R.id.my_working_list_view);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.saturday_click_area).performClick();
        edit.findViewById(R.id.save_account_tv).performClick();
        App.await("the saved hours", edit::isFinishing);
        com.fasterxml.jackson.databind.JsonNode week = server.findBy("awhours", "id", "ACC1").path("weekDayConfig");
        // Monday's existing hours must survive the edit, Saturday gets its own, and no other day
        // is stored.
        assertEquals("[{\"start\":420,\"end\":1080}]", week.at("/MO/hours").toString());
        assertEquals("[{\"start\":480,\"end\":1020}]", week.at("/SA/hours").toString());
        assertEquals(2, week.size());
    }

    @Test
    public void receptionistNoteIsRefusedEmptyThenAddedEditedAndDeleted() throws Exception {
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        Activity company = open(home, more(home).requireView().findViewById(R.id.touch_notes_tv));
        Activity notes = open(company, company.findViewById(R.id.company_details_notes));
        // The note screen fetches before it shows anything, so the test waits for that request and
        // then idles for its response.
        App.await("the note's fetch", () -> !server.received("note.get").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = notes.findViewById(R.id.note_input);
        TextView shown = notes.findViewById(R.id.note_text);

        // Saving with an empty input is refused with a toast.
        notes.findViewById(R.id.receptionist_note_save).performClick();
        assertEquals("Write a note first", ShadowToast.getTextOfLatestToast());
        input.setText("Maya is at the market until noon");
        notes.findViewById(R.id.receptionist_note_save).performClick();
        App.await("the note", () -> shown.getText().toString().equals("Maya is at the market until noon"));
        // Exactly one put after the first real save.
        assertEquals(1, server.received("note.put").size());

        notes.findViewById(R.id.receptionist_note_edit).performClick();
        input.setText("Maya is back at two");
        notes.findViewById(R.id.receptionist_note_save).performClick();
        App.await("the edited note", () -> shown.getText().toString().equals("Maya is back at two"));
        // The edit replaces the stored note rather than adding a second one, since the first entry
        // now holds the new text.
        assertEquals("Maya is back at two", server.data.withArray("receptionistNotes").get(0).path("instruction").asText());

        notes.findViewById(R.id.receptionist_note_delete).performClick();
        confirm();
        // Deleting must both empty the server's notes and clear the input.
        App.await("the deleted note", () -> server.data.withArray("receptionistNotes").isEmpty() && input.getText().length() == 0);
        assertEquals(View.VISIBLE, notes.findViewById(R.id.note_empty_layout).getVisibility());
    }
    @Test
    public void helpSendsFeedbackOnlyWithTextThenTracksIt() throws Exception {
        Activity home = App.home("lena@harbourbakery.example", "Baguette#3");
        Activity help = open(home, more(home).requireView().findViewById(R.id.about_tv));
        Activity feedback = open(help, help.findViewById(R.id.help_support_feedback));
        // An empty submit is refused with a toast.
        feedback.findViewById(R.id.submitButton).performClick();
        assertEquals("Enter some text", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_text)).setText("The rota page is slow");
        feedback.findViewById(R.id.submitButton).performClick();
        App.await("the tracked feedback", () -> !server.data.withArray("peopleEvents").isEmpty());
        // The stored text begins with what was typed followed by a <br>, so the app appends more
        // after the user's words.
        assertTrue(server.data.withArray("feedback").get(0).path("text").asText().startsWith("The rota page is slow<br>"));
        // The tracked event is filed under the signed-in user's id.
        assertEquals("U3", server.data.withArray("peopleEvents").get(0).path("userId").asText());
        assertEquals("IN_APP_FEEDBACK", server.data.withArray("peopleEvents").get(0).path("event").path("name").asText());
    }

    @Test
    public void termsOpenFromTheSignInScreen() throws Exception {
        Activity screen = App.signInScreen();
        Activity terms = open(screen, screen.findViewById(R.id.label_name));
        // The terms link on the sign-in screen loads its page in the screen's WebView.
        assertEquals("https://workspace.example/terms", shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
    @Test
    public void referAFriendOpensItsPageWhoseBridgeSharesTheInvitation() throws Exception {
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        SharedPreferences prefs = new PreferenceHelper(home).getPreferences();
        // Waits for the brand setting that enables refer-a-friend to be stored before the tab is
        // used.
        App.await("refer a friend on for the brand", () -> prefs.getBoolean("is_refer_a_friend_enabled", false));
        Activity page = open(home, more(home).requireView().findViewById(R.id.refer_a_friend_tv_new_more));
        assertEquals("Refer a Friend", ((TextView) page.findViewById(R.id.page_title)).getText().toString());
        WebView web = page.findViewById(R.id.webView);
        assertEquals("https://settings.vendor.example/mobile/referral?brandId=AW", shadowOf(web).getLastLoadedUrl());
        // The page is loaded with the user's access token as a bearer Authorization header.
        assertEquals("Bearer " + prefs.getString("fullAuth_accessToken", ""), shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));

        // the page calls the app's bridge as its share button does
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // The bridge registered as Android is called by reflection through its showToast method,
        // with the JSON that the page's share button sends.
        Method share = bridge.getClass().getMethod("showToast", String.class);
        share.setAccessible(true);
        share.invoke(bridge, "{\"mailSubject\":\"Bread from the harbour\",\"mailBody\":\"Try Harbour Bakery\"}");
        // The started intent carries the send intent inside EXTRA_INTENT, whose subject and text
        // come from the JSON's mailSubject and mailBody.
        Intent send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Bread from the harbour", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Try Harbour Bakery", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
