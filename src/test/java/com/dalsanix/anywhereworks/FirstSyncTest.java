/*
 * Runs the first sync after sign-in from start to finish under Robolectric. openSync signs in,
 * starts SplashActivity and launches the sync screen it queues. runService then takes the service
 * start that screen recorded, drives InitialSyncService through create and startCommand until it
 * stops itself, and returns whatever screen the activity opens next. Afterwards the tests check
 * the local databases, the default preferences and what the replacement server recorded. The retry
 * test makes one server endpoint fail through server.failing, then clears the failure and has
 * runService pick up the start made by the retry button.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.SplashActivity;
import com.dalsanix.anywhereworks.activity.SyncActivity;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.database.StreamDatabase;
import com.dalsanix.anywhereworks.service.InitialSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.ReplacementServer;

/** The first sync after sign-in: SyncActivity runs InitialSyncService's steps against the server. */
@RunWith(RobolectricTestRunner.class)
public class FirstSyncTest {
    /**
     * The Robolectric application. Service starts are recorded on it, and the databases and
     * preferences are opened with it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Maya signs in; the next start finds her first sync pending and opens the sync screen. */
    private SyncActivity openSync() throws Exception {
        // Sign-in happens before the splash is built, so the splash sees a signed-in user whose
        // first sync has not happened.
        App.signIn("maya@harbourbakery.example", "Sourdough#1");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash queues its next screen only later, so the test waits until something is
        // queued. peek leaves it in the queue for getNextStartedActivity to take.
        App.await("the sync screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // The cast fails if the splash routed anywhere other than the sync screen, so this line
        // also checks the routing.
        return (SyncActivity) App.launch(shadowOf(splash).getNextStartedActivity());
    }

    /** Runs the service the activity started, as the system would, to its end; the screen it opens next, if any. */
    private Intent runService(SyncActivity activity) throws Exception {
        // Robolectric records service starts without running them. This takes the oldest start
        // still queued, so each call uses up one start.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(InitialSyncService.class.getName(), started.getComponent().getClassName());
        // Mirrors the system's lifecycle, create and then onStartCommand with flags 0 and start id
        // 1, and hands over the recorded Intent so its extras reach the service.
        InitialSyncService service = Robolectric.buildService(InitialSyncService.class, started).create().startCommand(0, 1).get();
        // The sync counts as finished once the service has called stopSelf.
        App.await("the sync's end", () -> shadowOf(service).isStoppedBySelf());
        // Null when the activity opened nothing, which the failure test uses to show the user
        // stays on the sync screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstSyncFillsTheDatabasesAndOpensHome() throws Exception {
        // The server is set up before sign-in, so every sync step runs against it.
        ReplacementServer server = App.server();
        SyncActivity activity = openSync();
        Intent home = runService(activity);
        assertEquals(NavigationActivity.class.getName(), home.getComponent().getClassName());
        // A stream of each kind and two contacts, looked up by id, show that both the stream and
        // the contact steps wrote to their tables.
        assertEquals("Everyone", new StreamDatabase(app).getStreamById("_all_ACC1").getName());
        assertEquals("Weekend rota", new StreamDatabase(app).getStreamById("S3").getName());
        assertEquals("Omar", new ContactTable(app).getContactDetails("U2").getFirstName());
        assertEquals("Tom", new ContactTable(app).getContactDetails("U5").getFirstName());
        // The default preferences file (named after the package, mode 0) holds sync_completed, the
        // flag the splash reads on the next start.
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("sync_completed", false));
        // The sync also registers this device on the server under the signed-in user's id, U1.
        assertEquals("U1", server.data.withArray("devices").get(0).path("userId").asText());

        // the next start goes straight home
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This second splash starts with sync_completed already set.
        App.await("home", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(NavigationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailingStepOffersRetryAndRetryCompletes() throws Exception {
        ReplacementServer server = App.server();
        // Names in failing make the matching server call fail; here the users.list call used by
        // the contact step fails.
        server.failing.add("users.list");
        SyncActivity activity = openSync();
        // A failed sync opens no next screen, so runService returns null.
        assertEquals(null, runService(activity));
        assertEquals("Error occurred while syncing", ((TextView) activity.findViewById(R.id.sync_status_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retry_button).getVisibility());

        // The failure is cleared before the retry, so the second run of the service takes every
        // step and ends on home.
        server.failing.clear();
        activity.findViewById(R.id.retry_button).performClick();
        Intent home = runService(activity);
        assertEquals(NavigationActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Omar", new ContactTable(app).getContactDetails("U2").getFirstName());
    }
}
