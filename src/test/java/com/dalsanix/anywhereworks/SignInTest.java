/*
 * Runs sign-in on AWLoginActivityNew under Robolectric and checks where each case leads. A good
 * sign-in leads to the tour. A refusal shows a toast or dialog and stores nothing. The Google path
 * trades an ID token for the app's own token. The screen's links open other screens, and a later
 * start skips sign-in. App.signIn fills in and submits the form and returns the intent of the next
 * screen, or null when the screen stays. The tests then read the preferences from PreferenceHelper
 * and the requests the server received.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;

import com.dalsanix.anywhereworks.activity.AWSignUpActivityNew;
import com.dalsanix.anywhereworks.activity.TourActivity;
import com.dalsanix.anywhereworks.activity.SplashActivity;
import com.dalsanix.anywhereworks.activity.SyncActivity;
import com.dalsanix.anywhereworks.activity.TermsAndConditionActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.helpers.PreferenceHelper;
import replacement.ReplacementServer;

/** Sign-in on AWLoginActivityNew against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Created fresh for each test by App.server(), so every received-request list starts empty.
     */
    ReplacementServer server;

    @Before
    public void up() throws Exception {
        server = App.server();
    }

    @Test
    public void signInStoresTheProfileAndOpensTheTour() throws Exception {
        Intent next = App.signIn("maya@harbourbakery.example", "Sourdough#1");
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = new PreferenceHelper(RuntimeEnvironment.getApplication()).getPreferences();
        assertTrue(prefs.getBoolean("user_logged_in", false));
        assertEquals("U1", prefs.getString("id", ""));
        assertEquals("ACC1", prefs.getString("account_id", ""));
        assertEquals("OWNER", prefs.getString("user_role", ""));
        assertEquals("Harbour Bakery", prefs.getString("account_name", ""));
        // The stored access token must be one the server issued, found among its tokens.
        assertTrue(server.data.with("tokens").has(prefs.getString("fullAuth_accessToken", "")));
    }

    @Test
    public void theTourOutlivesATurnOfTheScreen() throws Exception {
        Intent next = App.signIn("maya@harbourbakery.example", "Sourdough#1");
        // setup() brings the tour to resumed, then recreate() destroys and rebuilds it as a
        // rotation would. The main icon must still be present afterwards.
        Activity tour = Robolectric.buildActivity(TourActivity.class, next).setup().recreate().get();
        assertNotNull(tour.findViewById(R.id.iconMain));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() throws Exception {
        // Null means the sign-in screen started nothing.
        assertNull(App.signIn("maya@harbourbakery.example", "Rye#9"));
        assertEquals("Invalid credentials", ShadowToast.getTextOfLatestToast());
        // Exactly one token request and no profile fetch: the flow stops at the refused token.
        assertEquals(1, server.received("oauth.token").size());
        assertTrue(server.received("user.me").isEmpty());
    }

    @Test
    public void aUserOfAnotherBrandIsRefusedBeforeAnythingIsStored() throws Exception {
        assertNull(App.signIn("ravi@northgatedental.example", "Molar#6"));
        assertEquals("You do not have sufficient privilege to login", ShadowToast.getTextOfLatestToast());
        assertFalse(new PreferenceHelper(RuntimeEnvironment.getApplication()).getPreferences().getBoolean("user_logged_in", false));
        // The brand check comes before the account list, so no account.list request is ever sent.
        assertTrue(server.received("account.list").isEmpty());
    }

    @Test
    public void anInactiveAccountRefusesItsMembers() throws Exception {
        assertNull(App.signIn("tom@quaysideflorist.example", "Peony#5"));
        Application app = RuntimeEnvironment.getApplication();
        // This refusal is a dialog showing the confirmMessage string, not a toast.
        assertEquals(app.getString(R.string.confirmMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(new PreferenceHelper(app).getPreferences().getBoolean("user_logged_in", true));
        // Refusing a member leaves the account INACTIVE on the server.
        assertEquals("INACTIVE", server.findBy("accounts", "id", "ACC2").path("status").asText());
    }

    @Test
    public void anInactiveAccountsOwnerReactivatesItBySigningIn() throws Exception {
        Intent next = App.signIn("ines@quaysideflorist.example", "Tulip#4");
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
        // The owner's sign-in sets the same account back to ACTIVE.
        assertEquals("ACTIVE", server.findBy("accounts", "id", "ACC2").path("status").asText());
    }

    @Test
    public void googleSignInExchangesGooglesTokenForTheUsersOwn() throws Exception {
        Activity screen = App.signInScreen();
        // The view with id value_address starts the Google account picker for a result.
        screen.findViewById(R.id.value_address).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // 1003 is the request code the screen uses for that picker.
        assertEquals(1003, asked.requestCode);
        // Play services' part: the account the person picked, with Google's ID token for it
        String idToken = base64("{\"alg\":\"RS256\"}") + "." + base64("{\"email\":\"lena@harbourbakery.example\"}") + ".sig";
        // Builds the picked account with id, token, e-mail and names, no photo URL, zero expiry
        // and an empty scope set.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-103", idToken, "lena@harbourbakery.example",
                "Lena Petrova", "Lena", "Petrova", null, 0L, "g-103", new HashSet<>());
        // Hands back the picker's result under the extra key that the Google Sign-In API reads.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        App.await("the tour", screen::isFinishing);
        assertEquals(TourActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The first token request uses the google_token grant to exchange the ID token.
        assertEquals("google_token", server.received("oauth.token").get(0).json().path("grant_type").asText());
        assertEquals("U3", new PreferenceHelper(screen).getPreferences().getString("id", ""));
    }

    @Test
    public void theScreensLinksOpenTermsSignUpAndTheDialer() throws Exception {
        Activity screen = App.signInScreen();
        // The view with id label_name opens the terms screen.
        screen.findViewById(R.id.label_name).performClick();
        Activity terms = App.launch(shadowOf(screen).getNextStartedActivity());
        assertTrue(terms instanceof TermsAndConditionActivity);
        // The terms screen loads an https address in its WebView.
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl().startsWith("https://"));
        // The view with id label_email starts the dialer with the support number.
        screen.findViewById(R.id.label_email).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+18005550100", dial.getDataString());
        // The view with id details_container opens sign-up.
        screen.findViewById(R.id.details_container).performClick();
        assertEquals(AWSignUpActivityNew.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSignedInStartSkipsSignInAndResumesTheSync() throws Exception {
        // Signing in leaves a signed-in user and a refresh token in the preferences.
        App.signIn("maya@harbourbakery.example", "Sourdough#1");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Splash decides after it starts, so the test polls for the activity it starts.
        App.await("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), next.getComponent().getClassName());
        // should_start_service asks the sync screen to start the sync.
        assertTrue(next.getBooleanExtra("should_start_service", false));
        // The second token request, after sign-in's, refreshes the token with the refresh_token
        // grant.
        assertEquals("refresh_token", server.received("oauth.token").get(1).json().path("grant_type").asText());
    }

    private static String base64(String json) {
        // Uses the URL-safe alphabet with no '=' padding, as JWT parts do.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
