/*
 * Walks sign-up and onboarding under Robolectric. signUp opens the sign-up screen from the sign-in
 * screen's link and submits an e-mail and a password. spaceName goes on into OnBoardingActivity
 * and submits a space name. settle finishes the pager's scroll by hand because nothing draws
 * frames. The main test fills in the contact and invite pages and runs the started
 * InitialSyncService. It then follows the done screen and the tour to home and checks the account,
 * user and invite that the server stored.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.OnBoardingActivity;
import com.dalsanix.anywhereworks.activity.SetupDoneActivity;
import com.dalsanix.anywhereworks.activity.TourActivity;
import com.dalsanix.anywhereworks.service.InitialSyncService;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/** Sign-up (AWSignUpActivityNew) and onboarding (OnBoardingActivity) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Created fresh for each test by App.server(), so the request log starts empty.
     */
    ReplacementServer server;

    @Before
    public void up() throws Exception {
        server = App.server();
    }

    /** The sign-up screen the sign-in screen's link opens, with e-mail and password sent. */
    private Activity signUp(String email, String password) throws Exception {
        Activity signIn = App.signInScreen();
        // The view with id details_container is the sign-up link on the sign-in screen.
        signIn.findViewById(R.id.details_container).performClick();
        Activity screen = App.launch(shadowOf(signIn).getNextStartedActivity());
        ((TextView) screen.findViewById(R.id.et_email)).setText(email);
        ((TextView) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(R.id.btn_signup).performClick();
        return screen;
    }

    /** Onboarding for a new e-mail, with the space name typed and sent. */
    private OnBoardingActivity spaceName(String name) throws Exception {
        // A new e-mail and a password with a digit, which passes the screen's own check.
        Activity screen = signUp("nora@tidewaterkayaks.example", "Paddle#77");
        // Onboarding starts only after the server answers, so the test waits for it.
        App.await("onboarding", () -> shadowOf(screen).peekNextStartedActivity() != null);
        OnBoardingActivity onboarding = (OnBoardingActivity) App.launch(shadowOf(screen).getNextStartedActivity());
        ((TextView) onboarding.findViewById(R.id.edit_text)).setText(name);
        onboarding.findViewById(R.id.action_button).performClick();
        // Waits until the latest dialog has closed, which marks the end of the space-name check.
        App.await("the space check", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Settling is harmless when the page did not move, because the condition already holds.
        settle(onboarding.findViewById(R.id.viewPager));
        return onboarding;
    }

    /** Runs the pager's scroll to its page as the display's frames would (the host draws none). */
    private static void settle(ViewPager pager) throws InterruptedException {
        App.await("the page", () -> {
            // Each computeScroll call advances the pager's scroller one step. The loop stops once
            // scrollX equals the page times the width; for example, page 1 at width 480 needs
            // scrollX 480.
            pager.computeScroll();
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        });
    }

    @Test
    public void aNewEmailSignsUpThroughOnboardingToHome() throws Exception {
        OnBoardingActivity onboarding = spaceName("Tidewater");
        ViewPager pager = onboarding.findViewById(R.id.viewPager);
        // A free name moves the pager from page 0 to page 1.
        assertEquals(1, pager.getCurrentItem());
        ((TextView) onboarding.findViewById(R.id.onboarding_input_contact)).setText("Nora");
        ((TextView) onboarding.findViewById(R.id.onboarding_input_info)).setText("Quinn");
        onboarding.findViewById(R.id.action_button).performClick();
        // The page changes only after the server answers, so the test waits before settling.
        App.await("the invite page", () -> pager.getCurrentItem() == 2);
        settle(pager);
        ((TextView) onboarding.findViewById(R.id.email_field)).setText("sam@tidewaterkayaks.example");
        onboarding.findViewById(R.id.action_button).performClick();
        // The finish marks the end of onboarding's sign-in.
        App.await("the sign-in", onboarding::isFinishing);

        // Looked up in lower case: 'tidewater' for the name 'Tidewater'.
        ObjectNode account = server.findBy("accounts", "subDomain", "tidewater");
        ObjectNode nora = server.findBy("users", "login", "nora@tidewaterkayaks.example");
        assertEquals("Tidewater", account.path("name").asText());
        assertEquals(nora.path("id").asText(), account.path("ownerId").asText());
        assertEquals("Paddle#77", nora.path("password").asText());
        assertEquals("sam@tidewaterkayaks.example", server.findBy("invites", "accountId", account.path("id").asText()).path("email").asText());

        // the first sync the onboarding started, as the system runs it
        Application app = RuntimeEnvironment.getApplication();
        // The first started service in the queue is taken as InitialSyncService's intent.
        Intent started = shadowOf(app).getNextStartedService();
        // Run by hand as the system would, then awaited until it stops itself.
        InitialSyncService service = Robolectric.buildService(InitialSyncService.class, started).create().startCommand(0, 1).get();
        App.await("the sync's end", () -> shadowOf(service).isStoppedBySelf());

        Activity done = App.launch(shadowOf(onboarding).getNextStartedActivity());
        assertTrue(done instanceof SetupDoneActivity);
        done.findViewById(R.id.btn_title).performClick();
        TourActivity tour = (TourActivity) App.launch(shadowOf(done).getNextStartedActivity());
        // Two clicks on skip are needed before the tour starts home.
        tour.findViewById(R.id.skipButton).performClick();
        tour.findViewById(R.id.skipButton).performClick();
        Intent home = shadowOf(tour).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("tour_shown", false));
    }

    @Test
    public void aTakenSpaceNameIsRefused() throws Exception {
        OnBoardingActivity onboarding = spaceName("HarbourBakery");
        // The taken name keeps the pager on page 0 and puts the server's message on the field.
        assertEquals(0, ((ViewPager) onboarding.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("Team address already taken", ((TextView) onboarding.findViewById(R.id.edit_text)).getError().toString());
    }

    @Test
    public void aPasswordWithoutADigitIsRefusedBeforeAnythingIsSent() throws Exception {
        signUp("nora@tidewaterkayaks.example", "Paddleboat");
        // The digit rule is checked on the device: a toast appears and no signup.lead request is
        // sent.
        assertEquals("Password must have one numeric characters", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("signup.lead").isEmpty());
    }
}
