/*
 * Signs users in through the two-factor screen and the phone verification screen against
 * ReplacementServer, reading each mailed or texted code from the server's mails and sms arrays.
 * Each test checks what its path stores in preferences and on the server. twoFactorScreen submits
 * credentials on the sign-in screen and opens the two-factor screen, and verificationScreen builds
 * on it to reach phone verification. requestCode moves that screen on to its code step. last picks
 * the newest mail or text, and type spreads a code over six boxes, one character each.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity;
import com.dalsanix.anywhereworks.activity.SyncActivity;
import com.dalsanix.anywhereworks.activity.TourActivity;
import com.dalsanix.anywhereworks.activity.TwoFactorAuthActivity;
import com.dalsanix.anywhereworks.service.InitialSyncService;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.helpers.EncryptedPrefsStore;
import app.helpers.PreferenceHelper;
import replacement.ReplacementServer;

/**
 * Two-factor sign-in with the mailed code (TwoFactorAuthActivity), phone verification with the
 * texted code (PhoneNumberVerificationActivity) and the branded sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {
    /**
     * The two screens use different ids for their six boxes, so type is given the set that matches
     * the screen it fills.
     */
    private static final int[] TFA_FIELDS = {R.id.tfa_otp_1, R.id.tfa_otp_2, R.id.tfa_otp_3, R.id.tfa_otp_4, R.id.tfa_otp_5, R.id.tfa_otp_6};
    private static final int[] SMS_FIELDS = {R.id.otp_digit_1, R.id.otp_digit_2, R.id.otp_digit_3, R.id.otp_digit_4, R.id.otp_digit_5, R.id.otp_digit_6};
    ReplacementServer server;
    SharedPreferences prefs;

    @Before
    public void up() throws Exception {
        server = App.server();
        prefs = new PreferenceHelper(RuntimeEnvironment.getApplication()).getPreferences();
    }

    @Test
    public void twoFactorSignInWithTheMailedCodeOpensTheFirstSync() throws Exception {
        Activity screen = twoFactorScreen("noor@harbourbakery.example", "Pretzel#7");
        screen.findViewById(R.id.tfa_resend).performClick();
        App.await("the second mail", () -> server.data.withArray("mails").size() == 2);
        // After the resend, the newest mail holds the code that is typed, so this checks that the
        // resent code is accepted.
        type(screen, TFA_FIELDS, last("mails").path("otp").asText());
        screen.findViewById(R.id.tfa_verify).performClick();
        App.await("the next screen", screen::isFinishing);

        assertEquals(TourActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Intent sync = shadowOf(screen).getNextStartedService();
        assertEquals(InitialSyncService.class.getName(), sync.getComponent().getClassName());
        // The service intent is run by hand with flags 0 and start id 1. The test waits until the
        // service stops itself before reading what the sync stored.
        Service service = Robolectric.buildService(InitialSyncService.class, sync).create().startCommand(0, 1).get();
        App.await("the sync's end", () -> shadowOf(service).isStoppedBySelf());
        assertTrue(prefs.getBoolean("sync_completed", false));
        assertEquals("U9", prefs.getString("id", ""));
        // The saved access token must be a key of the server's tokens object. Jackson's with
        // creates that object when it is missing, so an absent token set fails the check instead
        // of throwing.
        assertTrue(server.data.with("tokens").has(prefs.getString("fullAuth_accessToken", "")));
    }

    @Test
    public void aWrongMailedCodeIsRefused() throws Exception {
        Activity screen = twoFactorScreen("noor@harbourbakery.example", "Pretzel#7");
        String otp = last("mails").path("otp").asText();
        // A code whose first digit differs from the real one is certain to be wrong. If the mailed
        // code were 904512 the test types 123456; otherwise it types 987654.
        type(screen, TFA_FIELDS, otp.startsWith("9") ? "123456" : "987654");
        screen.findViewById(R.id.tfa_verify).performClick();
        App.await("the refusal", () -> ShadowToast.getLatestToast() != null);

        assertEquals("Invalid code, please try again", ShadowToast.getTextOfLatestToast());
        // The refusal also empties the first box.
        assertEquals("", ((TextView) screen.findViewById(R.id.tfa_otp_1)).getText().toString());
        assertFalse(screen.isFinishing());
        assertFalse(prefs.getBoolean("user_logged_in", false));
    }

    @Test
    public void anotherBrandsUserIsRefusedAfterTheCode() throws Exception {
        Activity screen = twoFactorScreen("dana@northgatedental.example", "Crown#8");
        type(screen, TFA_FIELDS, last("mails").path("otp").asText());
        screen.findViewById(R.id.tfa_verify).performClick();
        // The correct mailed code is typed, so the refusal comes from the user, not from the code.
        App.await("the refusal", () -> "You do not have sufficient privilege to login".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(screen.isFinishing());
        assertFalse(prefs.getBoolean("user_logged_in", false));
    }

    @Test
    public void anInactiveAccountsMemberIsRefusedAfterTheCodeAsByPassword() throws Exception {
        // Turning MFA on for U5 sends this sign-in through the two-factor screen.
        server.findBy("users", "id", "U5").put("mfaEnabled", true);
        Activity screen = twoFactorScreen("tom@quaysideflorist.example", "Peony#5");
        type(screen, TFA_FIELDS, last("mails").path("otp").asText());
        screen.findViewById(R.id.tfa_verify).performClick();
        App.await("the notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(screen.getString(R.string.confirmMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The default here is true, so the check fails both when the flag was stored as true and
        // when it was never written.
        assertFalse(prefs.getBoolean("user_logged_in", true));
        // After the notice, the account's record on the server reads INACTIVE.
        assertEquals("INACTIVE", server.findBy("accounts", "id", "ACC2").path("status").asText());
    }

    @Test
    public void phoneVerificationWithTheTextedCodeSavesTheNumberAndReturnsIt() throws Exception {
        Activity screen = verificationScreen();
        screen.findViewById(R.id.country_code_text).performClick();
        App.await("the country list", () -> screen.findViewById(R.id.countryList) != null);
        ((TextView) screen.findViewById(R.id.searchField)).setText("United Kingdom");
        // Searching narrows the country list to a single row, which is then picked.
        App.await("the filtered list", () -> ((RecyclerView) screen.findViewById(R.id.countryList)).getChildCount() == 1);
        ((RecyclerView) screen.findViewById(R.id.countryList)).getChildAt(0).performClick();
        App.await("the number screen", () -> screen.findViewById(R.id.country_code_text) != null);
        // Picking a country returns to the number step with its dialling code in the country
        // field.
        assertEquals("+44", ((TextView) screen.findViewById(R.id.country_code_text)).getText().toString());
        requestCode(screen, "7400123456");
        // the code can be sent again once the 40 s countdown is over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
        screen.findViewById(R.id.resend_code_text).performClick();
        App.await("the second text", () -> server.data.withArray("sms").size() == 2);
        // No button is pressed after typing; the screen is expected to finish on the typed code
        // alone.
        type(screen, SMS_FIELDS, last("sms").path("otp").asText());
        App.await("the result", screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The returned number joins the dialling code and the typed digits: +44 and 7400123456
        // give +447400123456.
        assertEquals("+447400123456", shadowOf(screen).getResultIntent().getStringExtra("phone"));
        assertEquals("+44", prefs.getString("country_code", ""));
        assertEquals("+447400123456", server.findBy("users", "id", "U1").path("mobile").asText());
        // Besides setting its result, the screen also starts SyncActivity.
        assertEquals(SyncActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backFromTheCodeReturnsToTheNumber() throws Exception {
        Activity screen = verificationScreen();
        requestCode(screen, "2015550123");
        // Back on the code step returns to the number step inside the same activity, which stays
        // open.
        screen.onBackPressed();
        App.await("the number screen", () -> screen.findViewById(R.id.country_code_text) != null);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aWrongTextedCodeShowsTheError() throws Exception {
        Activity screen = verificationScreen();
        requestCode(screen, "2015550123");
        String otp = last("sms").path("otp").asText();
        // pasted whole into the first box
        ((TextView) screen.findViewById(R.id.otp_digit_1)).setText(otp.startsWith("9") ? "123456" : "987654");
        App.await("the refusal", () -> ShadowToast.getLatestToast() != null);

        assertEquals("Please enter valid OTP", ShadowToast.getTextOfLatestToast());
        // The wrong code reached the server in exactly one mobile.validate request, and no phone
        // number was stored.
        assertEquals(1, server.received("mobile.validate").size());
        assertFalse(screen.isFinishing());
        assertEquals("", prefs.getString("phone_number", ""));

        // an expired session, as the app announces it (local broadcast), brings up the error dialog
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("session_expired"));
        // The broadcast's receiver runs on the main looper, so the looper is idled before the
        // dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void brandedSignInReachesTheFirstSync() throws Exception {
        // the screen the sign-out paths open (PasswordChangedRunnable, DialogActionListener, WebSocketManager)
        Activity screen = Robolectric.buildActivity(BrandingLoginActivity.class).setup().get();
        SharedPreferences credentials = new EncryptedPrefsStore(screen).openEncryptedPrefs();
        // The screen is used only after the encrypted preferences hold a FULL_AUTH_DOMAIN value.
        App.await("Remote Config", () -> !credentials.getString("FULL_AUTH_DOMAIN", "").isEmpty());
        screen.findViewById(R.id.status_label).performClick();
        // Tapping status_label starts a dial intent, which Robolectric records without running it.
        assertEquals(Intent.ACTION_DIAL, shadowOf(screen).getNextStartedActivity().getAction());

        ((TextView) screen.findViewById(R.id.name_input)).setText("omar@harbourbakery.example");
        ((TextView) screen.findViewById(R.id.button_form_email_input)).setText("Croissant#2");
        // As on the other sign-in screen, the ids do not match their use: name_input took the
        // login and button_form_email_input the password.
        screen.findViewById(R.id.submit_button).performClick();
        App.await("the tour", screen::isFinishing);
        assertEquals(TourActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // App.syncedHome is expected to give the home activity once the first sync has run, and U2
        // is the id stored for this user.
        assertTrue(App.syncedHome() instanceof NavigationActivity);
        assertEquals("U2", prefs.getString("id", ""));
    }

    /** A user with MFA on signs in on the sign-in screen, which opens the two-factor screen. */
    private Activity twoFactorScreen(String login, String password) throws Exception {
        Activity signIn = App.signInScreen();
        ((TextView) signIn.findViewById(R.id.input_phone)).setText(login);
        ((TextView) signIn.findViewById(R.id.input_email)).setText(password);
        signIn.findViewById(R.id.label_address).performClick();
        // The next started activity is only peeked while waiting, so it stays queued for the get
        // on the next line.
        App.await("the two-factor screen", () -> shadowOf(signIn).peekNextStartedActivity() != null);
        Activity screen = App.launch(shadowOf(signIn).getNextStartedActivity());
        assertTrue(screen instanceof TwoFactorAuthActivity);
        // The newest mail must be addressed to this login, so the code read from it afterwards
        // belongs to this sign-in.
        assertEquals(login, last("mails").path("to").asText());
        return screen;
    }

    /**
     * Maya, an owner with two-factor switched on who has seen the tour, signs in with the mailed
     * code: her role is stored and, her voice setup done (the push token Firebase gave), phone
     * verification opens.
     */
    private Activity verificationScreen() throws Exception {
        server.findBy("users", "id", "U1").put("mfaEnabled", true);
        // commit writes synchronously, so the flag is in place before the sign-in starts.
        prefs.edit().putBoolean("tour_shown", true).commit();
        Robolectric.buildService(AWFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        Activity tfa = twoFactorScreen("maya@harbourbakery.example", "Sourdough#1");
        type(tfa, TFA_FIELDS, last("mails").path("otp").asText());
        tfa.findViewById(R.id.tfa_verify).performClick();
        App.await("the next screen", tfa::isFinishing);
        assertEquals("OWNER", prefs.getString("user_role", ""));
        Intent next = shadowOf(tfa).getNextStartedActivity();
        assertEquals(PhoneNumberVerificationActivity.class.getName(), next.getComponent().getClassName());
        // Clearing the toast log keeps this earlier toast from satisfying the later checks that
        // wait for any toast at all.
        ShadowToast.reset(); // the two-factor screen's "Verified"
        return App.launch(next);
    }

    /** Types the number and asks for a code: the code screen opens once the server has texted it. */
    private void requestCode(Activity screen, String number) throws Exception {
        ((TextView) screen.findViewById(R.id.phone_edit_text)).setText(number);
        screen.findViewById(R.id.next_button).performClick();
        App.await("the code screen", () -> screen.findViewById(R.id.otp_digit_1) != null);
        // The texted number starts with the dialling code, so only its end is compared with the
        // typed digits.
        assertTrue(last("sms").path("to").asText().endsWith(number));
    }

    private JsonNode last(String array) {
        JsonNode all = server.data.withArray(array);
        // Jackson's ArrayNode.get returns null for an index out of range, so an empty array gives
        // null here.
        return all.get(all.size() - 1);
    }

    private static void type(Activity screen, int[] fields, String code) {
        // The code needs at least as many characters as there are boxes, or substring throws. For
        // example, 482913 puts 4 in the first box and 3 in the sixth.
        for (int i = 0; i < fields.length; i++) {
            ((TextView) screen.findViewById(fields[i])).setText(code.substring(i, i + 1));
        }
    }
}
