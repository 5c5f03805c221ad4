package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.helpers.PreferenceHelper;
import replacement.ReplacementServer;

/** Sign-in on AWLoginActivityNew against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    ReplacementServer server;

    @Before
    public void up() throws Exception {
        server = App.server();
    }

    @Test
    public void signInStoresTheProfileAndOpensHome() throws Exception {
        Intent home = App.signIn("maya@harbourbakery.example", "Sourdough#1");
        assertEquals("com.dalsanix.anywhereworks.activity.NavigationActivity", home.getComponent().getClassName());
        SharedPreferences prefs = new PreferenceHelper(RuntimeEnvironment.getApplication()).getPreferences();
        assertTrue(prefs.getBoolean("user_logged_in", false));
        assertEquals("U1", prefs.getString("id", ""));
        assertEquals("ACC1", prefs.getString("account_id", ""));
        assertEquals("OWNER", prefs.getString("user_role", ""));
        assertEquals("Harbour Bakery", prefs.getString("account_name", ""));
        assertTrue(server.data.with("tokens").has(prefs.getString("fullAuth_accessToken", "")));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStays() throws Exception {
        assertNull(App.signIn("maya@harbourbakery.example", "Rye#9"));
        assertEquals("Invalid credentials", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received("oauth.token").size());
        assertTrue(server.received("user.me").isEmpty());
    }
}
