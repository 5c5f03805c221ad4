/*
 * Drives the account removal flow under Robolectric against a replacement server. Setup opens
 * AccountAccessMainActivity from the More tab and moves to the delete step, and the private
 * helpers walk on through the help, reasons and code steps by clicking views of whichever fragment
 * sits in mainContainer. Each click idles the main looper so that fragment changes land before the
 * next lookup, and App.await polls for results that reach the screen only after the server
 * answers. Tests then check both the screen and the server's stored data.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.helpers.PreferenceHelper;
import app.ui.DeleteAccountOtpFragment;
import app.ui.ReviewDeleteFragment;
import app.ui.listeners.AccessAccountFragment;

import com.dalsanix.anywhereworks.activity.AWLoginActivityNew;
import com.dalsanix.anywhereworks.activity.AccountAccessMainActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/**
 * Removing or deactivating the account (AccountAccessMainActivity, opened from the More tab): the
 * delete step and its deletion task, the help step with the account's metrics, the reasons and the
 * mailed code that deactivates the account and signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDeletionTest {
    /**
     * Tests edit the server's JSON data to set up a case, and read it afterwards to see what the
     * app sent.
     */
    private ReplacementServer server;
    /**
     * Reassigned whenever a test launches or recreates the activity, so the helpers act on the
     * current one.
     */
    private AccountAccessMainActivity host;

    @Before
    public void openFromTheMoreTab() throws Exception {
        server = App.server();
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        home.findViewById(R.id.action_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.main_viewpager);
        Fragment more = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // Activities started so far were drained just above, so getNextStartedActivity on the next
        // line returns the one this click starts.
        more.requireView().findViewById(R.id.setting_access_tv_more).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        host = (AccountAccessMainActivity) App.launch(intent);
        // Every test starts on the delete step; the title-bar test relies on this for its first
        // title.
        click(R.id.access_account_delete);
    }

    /** Clicks a view of the step on top. */
    private void click(int id) {
        // Idling the main looper lets posted fragment transactions run before top() is asked
        // again.
        top().requireView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment top() {
        return host.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
    }

    private String text(int id) {
        return ((TextView) top().requireView().findViewById(id)).getText().toString();
    }

    /** The help step's "Ask for help" link, then OK in its dialog. */
    private void askForHelp() {
        // Takes the first clickable span of the help text, so the text must contain at least one
        // link.
        TextView help = top().requireView().findViewById(R.id.tv_help_text);
        ((Spanned) help.getText()).getSpans(0, help.length(), ClickableSpan.class)[0].onClick(help);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
    }

    /** From the help step on to the reasons, once the replacement's reasons show. */
    private void toReasons() throws Exception {
        click(R.id.submit_button);
        click(R.id.action_button);
        assertTrue(top() instanceof ReviewDeleteFragment);
        // The first reason comes from the replacement's data, so waiting for it means the reason
        // list has loaded.
        App.await("the reasons", () -> text(R.id.option0).equals("We are closing the bakery"));
    }

    /** From the reasons (the second chosen) to the code step, once the replacement has mailed the code. */
    private void toCode() throws Exception {
        toReasons();
        // The second reason is the one the deactivation tests expect to find stored as "The price
        // is too high".
        click(R.id.option1);
        click(R.id.back_button);
        assertTrue(top() instanceof DeleteAccountOtpFragment);
        // Exactly one mail shows that this step asked for a code once.
        App.await("the code's mail", () -> server.data.withArray("mails").size() == 1);
    }

    private void typeCode(String code) {
        int[] boxes = {R.id.otp_edt1, R.id.otp_edt2, R.id.otp_edt3, R.id.otp_edt4, R.id.otp_edt5, R.id.otp_edt6};
        // Puts one character in each of the six boxes, so the code must be at least six characters
        // long; "123456" puts "1" in the first box and "6" in the last.
        for (int i = 0; i < 6; i++) ((TextView) top().requireView().findViewById(boxes[i])).setText(code.substring(i, i + 1));
        click(R.id.verify_button);
    }

    @Test
    public void helpStepShowsTheAccountsMetrics() throws Exception {
        // the data's chats dated from today: two of ACC1's within the year the app asks for, one before it
        long[] daysAgo = {30, 100, 800, 30};
        // The data must hold at least four direct chats; one day is 86,400,000 ms, so 30 days back
        // is 2,592,000,000 ms.
        for (int i = 0; i < daysAgo.length; i++) {
            ((ObjectNode) server.data.withArray("directChats").get(i)).put("lastMessageAt", System.currentTimeMillis() - daysAgo[i] * 86_400_000L);
        }
        click(R.id.submit_button);
        // Both counts must be visible before their text is read, because they fill in only after
        // the server answers.
        App.await("the metrics", () -> top().requireView().findViewById(R.id.tv_collabs_count).getVisibility() == View.VISIBLE
                && top().requireView().findViewById(R.id.tv_chats_count).getVisibility() == View.VISIBLE);
        // chats with a message in the last year, the account's active streams, the synced staff
        int streams = 0, staff = 0;
        // Streams and staff are counted from the replacement's data rather than written as
        // numbers, so the check follows that data.
        for (JsonNode s : server.data.withArray("streams")) if (s.path("acctId").asText().equals("ACC1") && s.path("status").asText().equals("ACTIVE")) streams++;
        for (JsonNode u : server.data.withArray("users")) if (u.path("accountId").asText().equals("ACC1")) staff++;
        // 30 and 100 days fall within the year and 800 does not; the expected 2 also shows that
        // the fourth chat, 30 days old, is not counted.
        assertEquals("You have 2 chats", text(R.id.tv_chats_count));
        assertEquals("You have " + streams + " collabs", text(R.id.tv_collabs_count));
        assertEquals("You have " + staff + " staffs", text(R.id.tv_staffs_count));
    }

    @Test
    public void askingForHelpCreatesTheTaskOnce() throws Exception {
        // The intent is kept so the same screen can be opened again after this activity finishes.
        Intent again = host.getIntent();
        click(R.id.submit_button);
        askForHelp();
        App.await("the task", () -> host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        JsonNode task = server.data.withArray("deletionTasks").get(0);
        assertEquals("ACC1", task.path("accountId").asText());
        assertEquals("U1", task.path("userId").asText());

        // The second run finds the task already created, so it should show the signed-out dialog
        // instead of creating another task.
        host = (AccountAccessMainActivity) App.launch(again);
        click(R.id.access_account_delete);
        click(R.id.submit_button);
        askForHelp();
        App.await("the host's dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && host.getString(R.string.signed_out).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals(1, server.data.withArray("deletionTasks").size());
        // The count covers both runs: a single create request was sent in all.
        assertEquals(1, server.received("deletion.task.create").size());
        assertFalse(host.isFinishing());
    }

    @Test
    public void aTypedReasonUnderThreeCharactersIsRefused() throws Exception {
        toReasons();
        assertEquals("Something else", text(R.id.option3));
        click(R.id.option3);
        ((TextView) top().requireView().findViewById(R.id.other_reason_edt)).setText(" ab ");
        click(R.id.back_button);
        assertEquals("Please enter a valid reason to continue delete account", ShadowToast.getTextOfLatestToast());
        // The refused reason leaves the user on the reasons step.
        assertTrue(top() instanceof ReviewDeleteFragment);
    }

    @Test
    public void theMailedCodeDeactivatesTheAccountAndSignsOut() throws Exception {
        toCode();
        // Uses the code from the one mail toCode waited for.
        typeCode(server.data.withArray("mails").get(0).path("otp").asText());
        App.await("the sign-in screen", () -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(AWLoginActivityNew.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        JsonNode account = server.findBy("accounts", "id", "ACC1");
        assertEquals("INACTIVE", account.path("status").asText());
        // Stored from the second reason, chosen in toCode.
        assertEquals("The price is too high", account.path("reasonForCancellation").asText());
        // An empty access token, with empty as the default, means sign-out removed it or blanked
        // it.
        assertEquals("", new PreferenceHelper(host).getPreferences().getString("fullAuth_accessToken", ""));
        assertTrue(host.isFinishing());
    }

    @Test
    public void theStepsAndTheChosenReasonOutliveATurnOfTheScreen() throws Exception {
        // A separate controller built from the host's intent is needed so that recreate() can turn
        // this activity.
        org.robolectric.android.controller.ActivityController<AccountAccessMainActivity> turned =
                org.robolectric.Robolectric.buildActivity(AccountAccessMainActivity.class, host.getIntent()).setup();
        host = turned.get();
        click(R.id.access_account_delete);
        toCode();
        // recreate() gives a new activity instance, so host is replaced before the helpers look up
        // fragments again.
        host = turned.recreate().get();
        assertTrue(top() instanceof DeleteAccountOtpFragment);
        assertEquals(5, host.getSupportFragmentManager().getFragments().size());
        // the code step's new view asks for a new code
        JsonNode mails = server.data.withArray("mails");
        // mails is read again on each check, so the wait ends when the second mail arrives.
        App.await("the new code's mail", () -> mails.size() == 2);
        typeCode(mails.get(1).path("otp").asText());
        App.await("the account deactivated", () -> "INACTIVE".equals(server.findBy("accounts", "id", "ACC1").path("status").asText()));
        // The reason chosen before the turn is still the one stored.
        assertEquals("The price is too high", server.findBy("accounts", "id", "ACC1").path("reasonForCancellation").asText());
    }

    @Test
    public void aWrongCodeShowsTheCodesError() throws Exception {
        toCode();
        String otp = server.data.withArray("mails").get(0).path("otp").asText();
        // Picks a code that differs from the mailed one: a mailed "000000" gives "111111", and any
        // other code gives "000000".
        typeCode(otp.equals("000000") ? "111111" : "000000");
        App.await("the error", () -> "Please enter valid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("ACTIVE", server.findBy("accounts", "id", "ACC1").path("status").asText());
        assertFalse(host.isFinishing());
    }

    @Test
    public void theTitleBarsBackWalksTheStepsBackAndThenCloses() throws Exception {
        TextView title = host.findViewById(R.id.title_text);
        // Setup left the delete step showing, and this is its title.
        assertEquals(host.getString(R.string.account_delete_error), title.getText().toString());
        host.findViewById(R.id.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.remove_deactivate_user_title), title.getText().toString());
        assertTrue(top() instanceof AccessAccountFragment);
        host.findViewById(R.id.back_button).performClick();
        assertTrue(host.isFinishing());
    }

    @Test
    public void deletingWithAnExistingTaskReturnsToTheCaller() throws Exception {
        // A task already present for ACC1 and U1 makes the app skip creating a new one.
        server.data.withArray("deletionTasks").addObject().put("id", "DT1").put("accountId", "ACC1").put("userId", "U1");
        click(R.id.delete_button);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_confirm).performClick();
        App.await("the host's result", () -> host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        // No create request reached the server; the existing task was enough for the activity to
        // finish with RESULT_OK.
        assertTrue(server.received("deletion.task.create").isEmpty());
    }
}
