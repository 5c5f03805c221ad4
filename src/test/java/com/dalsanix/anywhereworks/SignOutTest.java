/*
 * Checks sign-out from the first-sync screen. After sign-in, a new SplashActivity starts
 * SyncActivity, and App.launch opens it. The test clicks the sign-out view once it is visible. It
 * then waits until the server has dropped the device and lists the token as revoked. Only after
 * that does it check that the sign-in screen opened and that the preferences and database were
 * cleared.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.dalsanix.anywhereworks.activity.AWLoginActivityNew;
import com.dalsanix.anywhereworks.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.helpers.PreferenceHelper;
import replacement.ReplacementServer;

/**
 * Sign-out from the first-sync screen that a signed-in start opens (its sign-out link, shown when
 * the sync service is not running; the start has registered the device): the device is
 * unregistered, the token revoked, local data cleared and the sign-in screen opened.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Test
    public void signingOutUnregistersTheDeviceRevokesTheTokenAndClearsTheApp() throws Exception {
        ReplacementServer server = App.server();
        App.signIn("maya@harbourbakery.example", "Sourdough#1");
        Context app = RuntimeEnvironment.getApplication();
        // A splash started after sign-in goes straight to the sync screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        App.await("the sync screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity sync = App.launch(shadowOf(splash).getNextStartedActivity());
        SharedPreferences prefs = new PreferenceHelper(app).getPreferences();
        // Read before sign-out, because sign-out removes the token from the preferences.
        String token = prefs.getString("fullAuth_accessToken", "");
        // The database and one registered device exist beforehand, so the checks at the end show
        // that sign-out removed them.
        assertTrue(app.getDatabasePath("com.dalsanix.aw.db").exists());
        assertEquals(1, server.data.withArray("devices").size());

        View signOut = sync.findViewById(R.id.message_text);
        // The view is clickable only once it is visible, so the test waits for that first.
        App.await("the sign-out link", () -> signOut.getVisibility() == View.VISIBLE);
        signOut.performClick();
        // Both server steps happen after the click returns. Waiting on both keeps the local checks
        // from running too early.
        App.await("the device and the token gone", () -> server.data.withArray("devices").isEmpty()
                && server.data.withArray("revoked").toString().contains(token));

        assertEquals(AWLoginActivityNew.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        // A null default: the key must be removed, not merely emptied.
        assertNull(prefs.getString("fullAuth_accessToken", null));
        assertFalse(prefs.getBoolean("user_logged_in", true));
        assertFalse(app.getDatabasePath("com.dalsanix.aw.db").exists());
    }
}
