package com.dalsanix.anywhereworks;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import app.helpers.EncryptedPrefsStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

/** What the tests share: the replacement server, the device's key store, waiting on the app. */
final class App {
    private App() {
    }

    /** The replacement server with the data file's state, and the device's key store. */
    static ReplacementServer server() throws Exception {
        DeviceKeyStore.install();
        return ReplacementServer.start();
    }

    /** Runs the main looper until the condition holds (the app works on its own threads meanwhile). */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in on the app's own sign-in screen (launcher, Remote Config from the server, e-mail and
     * password, the sign-in button) and gives back the Intent the app then starts, or null when it
     * stays on the screen.
     */
    static Intent signIn(String login, String password) throws Exception {
        Activity screen = signInScreen();
        ((TextView) screen.findViewById(R.id.input_phone)).setText(login);
        ((TextView) screen.findViewById(R.id.input_email)).setText(password);
        screen.findViewById(R.id.label_address).performClick();
        await("the sign-in's answer", () -> screen.isFinishing() || ShadowToast.getLatestToast() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The sign-in screen the launcher opens, once Remote Config has given the app its settings. */
    static Activity signInScreen() throws Exception {
        Activity screen = AppStartTest.start();
        SharedPreferences credentials = new EncryptedPrefsStore(screen).openEncryptedPrefs();
        await("Remote Config", () -> !credentials.getString("FULL_AUTH_DOMAIN", "").isEmpty());
        return screen;
    }

    /** Starts the activity an Intent of the app names. */
    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
