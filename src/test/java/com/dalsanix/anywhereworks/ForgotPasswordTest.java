/*
 * Requests a password reset from the sign-in screen's link and reads the toast the app shows in
 * reply. One test uses a known address and checks the mail the replacement server recorded; the
 * other uses an unknown address and checks that no mail was recorded.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** Forgot password: from the sign-in screen's link to the reset request and the app's answer. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /** Opens the reset screen through the sign-in screen's link, sends the address, waits for the toast. */
    private static String requestReset(String email) throws Exception {
        // The sign-in screen, as AppStartTest.start opens it.
        Activity signIn = AppStartTest.start();
        // The view with id value_phone acts as the forgot-password link here, and the reset screen
        // it queues is launched from it.
        signIn.findViewById(R.id.value_phone).performClick();
        Activity reset = App.launch(shadowOf(signIn).getNextStartedActivity());
        ((EditText) reset.findViewById(R.id.query_input)).setText(email);
        // The view with id status_text sends the request.
        reset.findViewById(R.id.status_text).performClick();
        // The answer follows a server call, so the test waits for the first toast before reading
        // its text.
        App.await("the reset answer", () -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aKnownAddressIsSentAResetMail() throws Exception {
        ReplacementServer server = App.server();
        assertEquals("Email sent. please check your inbox", requestReset("maya@harbourbakery.example"));
        // Exactly one password.reset request reached the server.
        assertEquals(1, server.received("password.reset").size());
        assertEquals("maya@harbourbakery.example", server.data.withArray("mails").get(0).path("to").asText());
    }

    @Test
    public void anUnknownAddressIsNotAValidUser() throws Exception {
        ReplacementServer server = App.server();
        assertEquals("Not a Valid User", requestReset("nobody@harbourbakery.example"));
        // An unknown address gets a refusal toast, and no mail is recorded.
        assertEquals(0, server.data.withArray("mails").size());
    }
}
