package com.dalsanix.anywhereworks;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.helpers.EncryptedPrefsStore;
import app.helpers.ModuleStore;
import app.websocket.WebSocketManager;

import com.dalsanix.anywhereworks.activity.SplashActivity;
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.service.InitialSyncService;

import contracts.BaseView;

import org.java_websocket.client.WebSocketClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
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
        // the app's local broadcasts as a new process has them: the library keeps one instance, in
        // which the screens of an earlier test would keep their receivers and answer this test's
        // broadcasts (with that test's session)
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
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
     * stays on the screen (with a message or a notice).
     */
    static Intent signIn(String login, String password) throws Exception {
        Activity screen = signInScreen();
        ((TextView) screen.findViewById(R.id.input_phone)).setText(login);
        ((TextView) screen.findViewById(R.id.input_email)).setText(password);
        screen.findViewById(R.id.label_address).performClick();
        // its answer ends the sign-in's own progress dialog (a toast or dialog may be an earlier
        // test's late work)
        BaseView view = (BaseView) screen;
        await("the sign-in's answer", () -> screen.isFinishing()
                || view.getDialog2() != null && !view.getDialog2().isShowing());
        // the sign-in starts the first sync beside the tour; the tests start the app again (a new
        // process), whose sync screen starts it
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The sign-in screen the launcher opens, once Remote Config has given the app its settings. */
    static Activity signInScreen() throws Exception {
        Activity screen = AppStartTest.start();
        SharedPreferences credentials = new EncryptedPrefsStore(screen).openEncryptedPrefs();
        await("Remote Config", () -> !credentials.getString("FULL_AUTH_DOMAIN", "").isEmpty());
        return screen;
    }

    /**
     * Signs in on the app's screens, then starts the app again as the signed-in user: the splash
     * opens the first sync, whose service runs to its end as the system would run it, and the
     * screen that the sync opens (home) is started. Gives back home.
     */
    static Activity home(String login, String password) throws Exception {
        signIn(login, password);
        return syncedHome();
    }

    /** From the splash of a signed-in start through the first sync to the screen the sync opens. */
    static Activity syncedHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await("the sync screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity sync = launch(shadowOf(splash).getNextStartedActivity());
        Intent started = shadowOf(app).getNextStartedService();
        Service service = Robolectric.buildService(InitialSyncService.class, started).create().startCommand(0, 1).get();
        await("the sync's end", () -> shadowOf(service).isStoppedBySelf());
        return launch(shadowOf(sync).getNextStartedActivity());
    }

    /** A WorkManager for the test's application in its main process (the first sync and home enqueue work). */
    static void workManager() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication.setProcessName(app.getPackageName());
        Configuration config = new Configuration.Builder().setDefaultProcessName(app.getPackageName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
    }

    /** Home with the Inbox tab: signs in, stores the inbox module on (a store kept from an earlier version), first sync. */
    static Activity inboxHome(String login, String password) throws Exception {
        // the Inbox fragment's shared flags as a new process has them (an earlier test may have set a filter)
        Field filters = MessagesFragmentView.class.getDeclaredField("filtersApplied");
        filters.setAccessible(true);
        filters.setBoolean(null, false);
        MessagesFragmentView.setLastPageLoaded(false);
        signIn(login, password);
        ModuleJDO modules = new ModuleJDO();
        modules.setChatModule(true);
        modules.setInboxModule(true);
        new ModuleStore(RuntimeEnvironment.getApplication()).saveModules(modules);
        return syncedHome();
    }

    /** Closes the app's socket of an earlier test as its sign-out does (else it reconnects with that test's token). */
    static void closeSocket() throws InterruptedException {
        WebSocketClient client = WebSocketManager.socketClient;
        if (WebSocketManager.prefs != null) WebSocketManager.prefs.edit().putBoolean("user_logged_in", false).commit();
        WebSocketManager.disconnect();
        if (client != null) client.closeBlocking();
    }

    /** Starts the activity an Intent of the app names. */
    @SuppressWarnings("unchecked")
    static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
