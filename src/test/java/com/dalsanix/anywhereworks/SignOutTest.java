package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.dalsanix.anywhereworks.activity.AWLoginActivityNew;
import com.dalsanix.anywhereworks.activity.SyncActivity;
import com.dalsanix.anywhereworks.object.ModuleJDO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.helpers.CommonHelper;
import app.helpers.FullAuthHelper;
import app.helpers.ModuleStore;
import app.websocket.WebSocketManager;
import replacement.ReplacementServer;

/**
 * Sign-out from the first-sync screen (SyncActivity's sign-out link, shown when the sync service
 * is not running): the device is unregistered, the token revoked, local data cleared and the
 * sign-in screen opened.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    /** The state the sign-in screen leaves: a token from the sign-in service and the modules. */
    private static String signIn(Context app) {
        String token = new FullAuthHelper().fetchAccessToken(app, "normal", "", "maya@harbourbakery.example", "Sourdough#1").getToken();
        ModuleJDO modules = new ModuleJDO();
        modules.setChatModule(true);
        new ModuleStore(app).saveModules(modules);
        return token;
    }

    @Test
    public void signingOutUnregistersTheDeviceRevokesTheTokenAndClearsTheApp() throws Exception {
        ReplacementServer server = App.server();
        AppStartTest.start();
        Context app = RuntimeEnvironment.getApplication();
        String token = signIn(app);
        server.data.withArray("devices").addObject().put("id", CommonHelper.getDeviceId(app)).put("userId", "U1");

        Activity sync = App.launch(new Intent(app, SyncActivity.class).putExtra("should_start_service", true));
        View signOut = sync.findViewById(R.id.message_text);
        App.await("the sign-out link", () -> signOut.getVisibility() == View.VISIBLE);
        signOut.performClick();
        App.await("the device and the token gone", () -> server.data.withArray("devices").isEmpty()
                && server.data.withArray("revoked").toString().contains(token));

        assertEquals(AWLoginActivityNew.class.getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        assertNull(prefs.getString("fullAuth_accessToken", null));
        assertFalse(prefs.getBoolean("user_logged_in", true));
        assertFalse(app.getDatabasePath("com.dalsanix.aw.db").exists());
        assertNull(WebSocketManager.socketClient);
    }
}
