package com.dalsanix.anywhereworks;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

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

    /** Starts the activity an Intent of the app names. */
    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
