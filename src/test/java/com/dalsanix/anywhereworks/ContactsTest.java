/*
 * Robolectric tests that drive the app's contact screens against the ReplacementServer from
 * App.server(), then sign in through App.home and work the UI by clicks and typed text. App.await
 * polls until a condition holds, and assertions check both the on-screen text and the JSON the
 * server holds in server.data or logs through server.received. Started activities are pulled from
 * the shadow activity queue and launched by hand with App.launch. Activity results are passed back
 * explicitly with receiveResult. The private helpers open the More tab, run a directory customer
 * search, start the Team or Contacts screen, fill the add-customer form, and flatten a laid-out
 * RecyclerView into a "name;name;" string for comparison.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalsanix.anywhereworks.activity.AddNewContactActivity;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.DirectoryActivity;
import com.dalsanix.anywhereworks.activity.InviteMemberActivity;
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity;
import com.dalsanix.anywhereworks.activity.ManageContactActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.fasterxml.jackson.databind.JsonNode;

import app.websocket.WebSocketManager;
import replacement.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Contacts: the directory, team and customer lists, adding a customer, profiles, search and invitations. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The More tab of home, with the app's next started activities drained. */
    private static Fragment more(Activity home) {
        // Idling the main looper after the click lets the ViewPager switch pages before its
        // current item is read.
        home.findViewById(R.id.action_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.main_viewpager);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // Callers call requireView on the result, which throws unless the fragment the adapter
        // returns already has a view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** The names a list shows (its rows' views of that id), laid out as on a screen. */
    private static String names(RecyclerView list, int id) {
        // A RecyclerView creates and binds row views only during layout, so the measure and layout
        // pass must come before getChildCount is read.
        layOut(list);
        StringBuilder out = new StringBuilder();
        // Each row adds its text and a ';', so rows "A" and "B" give "A;B;" and an empty list
        // gives "". Only rows that fit in the 2000-pixel height become children, so a long list is
        // cut to its first screenful. A row without that id makes the cast's getText throw.
        for (int i = 0; i < list.getChildCount(); i++) out.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append(';');
        return out.toString();
    }

    private static void layOut(RecyclerView list) {
        // EXACTLY specs fix the list at 480 by 2000 whatever its parent's size, so the number of
        // rows laid out depends only on row heights.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    /**
     * Reads the textViewName column, the one the staff, team, member and search-result rows use.
     */
    private static String names(RecyclerView list) {
        return names(list, R.id.textViewName);
    }

    /**
     * Throws if the screen has no view with that id.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The directory, from the More tab, having searched the server's customers for a name. */
    private static DirectoryActivity searched(Activity home, String name) throws Exception {
        // Follows the same path as a user: the Directory entry on the More tab, then the typed
        // query, then the search-everywhere button that asks the server for customers.
        more(home).requireView().findViewById(R.id.directory_tv).performClick();
        DirectoryActivity directory = (DirectoryActivity) App.launch(shadowOf(home).getNextStartedActivity());
        // The search field and the button are used only after mViewPager has an adapter, so the
        // tabs exist before the text changes.
        App.await("the tabs", () -> directory.mViewPager.getAdapter() != null);
        directory.mSearchText.setText(name);
        directory.findViewById(R.id.all_contacts_advance_search).performClick();
        // The wait ends once the latest dialog holds contact_results_list, meaning the server's
        // results dialog is showing.
        App.await("the server's customers", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.contact_results_list) != null);
        return directory;
    }

    /** The laid-out list of the customers a directory search found. */
    private static RecyclerView results() {
        // Reads the most recent dialog, so it must run right after searched() and before anything
        // else opens a dialog.
        RecyclerView found = ShadowDialog.getLatestDialog().findViewById(R.id.contact_results_list);
        layOut(found);
        return found;
    }

    /** The team or contacts screen, as the settings' manage-people options start it. */
    private static Activity manage(Activity home, String header) throws Exception {
        // The header extra chooses the screen. These tests pass "Team" for staff or "Contacts" for
        // customers.
        return App.launch(new Intent(home, ManageContactActivity.class).putExtra("header", header));
    }

    /** Fills the add-customer screen's name, e-mail and number and saves. */
    private static void addCustomer(Activity add, String name, String email, String number) {
        // The first-name field is taken as the second child of the first row in
        // contact_details_layout, so this depends on that layout order.
        ViewGroup nameRow = (ViewGroup) ((ViewGroup) add.findViewById(R.id.contact_details_layout)).getChildAt(0);
        ((TextView) nameRow.getChildAt(1)).setText(name);
        ((TextView) add.findViewById(R.id.email_et)).setText(email);
        ((TextView) add.findViewById(R.id.phoneTV)).setText(number);
        // Saving runs the form's checks. Callers assert either the finished screen or the error
        // text.
        add.findViewById(R.id.save_tv).performClick();
    }

    /**
     * Checks the directory's staff and team tabs, the shared search field filtering both, the
     * server customer search, and a team's member sheet opening a profile.
     */
    @Test
    public void directoryListsStaffAndTeamsSearchNarrowsThemAndATeamShowsItsMembers() throws Exception {
        App.server();
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        more(home).requireView().findViewById(R.id.directory_tv).performClick();
        DirectoryActivity directory = (DirectoryActivity) App.launch(shadowOf(home).getNextStartedActivity());
        App.await("the tabs", () -> directory.mViewPager.getAdapter() != null);
        RecyclerView staff = directory.mAllContactFragment.requireView().findViewById(R.id.all_contacts_list);
        App.await("the staff", () -> staff.getAdapter().getItemCount() > 0);
        // The staff list, in this order, is what the server's seed data yields for this account.
        assertEquals("Lena Petrova;Noor Aziz;Omar Haddad;Reminder Bot;Tom Baker;", names(staff));
        directory.findViewById(R.id.ms_import).performClick();
        // "OMA" matches "Omar Haddad", so the filter ignores case.
        directory.mSearchText.setText("OMA");
        assertEquals("Omar Haddad;", names(staff));
        directory.mSearchText.setText("niamh");
        TextView everywhere = directory.findViewById(R.id.all_contacts_advance_search);
        // "niamh" matches no staff, and the search-everywhere button's label repeats the typed
        // query inside quotes.
        assertEquals("Search contacts for \"niamh\"", everywhere.getText().toString());
        everywhere.performClick();
        // The dialog's title view appearing shows the server's customer results have arrived.
        App.await("the server's customers", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.contact_results_title) != null);
        assertEquals("1 contacts found", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contact_results_title)).getText().toString());

        // Page 1 is the teams tab. Idling lets its fragment create its view before requireView is
        // called.
        directory.mViewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView teams = directory.mTeamFragment.requireView().findViewById(R.id.listView);
        assertEquals("Everyone;Kitchen;Weekend rota;", names(teams));
        // The same search text filters the teams tab too, leaving only "Kitchen".
        directory.mSearchText.setText("KIT");
        assertEquals("Kitchen;", names(teams));
        // Tapping a team opens a dialog sheet that lists its members.
        teams.getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("2 members", ((TextView) sheet.findViewById(R.id.tvMembers)).getText().toString());
        RecyclerView members = sheet.findViewById(R.id.contact_list);
        assertEquals("Maya Lindqvist;Lena Petrova;", names(members));
        members.getChildAt(1).performClick();
        Intent profile = shadowOf(directory).getNextStartedActivity();
        assertEquals(ViewProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Row 1 of the members is Lena Petrova, so the profile intent carries her entity under
        // bundle_detail with id U3.
        assertEquals("U3", ((EntityJDO) profile.getBundleExtra("bundle_detail").getParcelable("entity_jdo")).getID());
    }

    /**
     * Checks live presence on the Team list, following a colleague from the profile, and inviting
     * a member by e-mail.
     */
    @Test
    public void teamListShowsLiveStatusOpensAProfileToFollowAndInvitesByEmail() throws Exception {
        ReplacementServer server = App.server();
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        Activity team = manage(home, "Team");
        RecyclerView list = team.findViewById(R.id.contact_rcView);
        App.await("the staff", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // An "Invite a member" row comes before the staff rows, so staff start at row 1.
        assertEquals("Invite a member;Lena Petrova;Noor Aziz;Omar Haddad;Reminder Bot;Tom Baker;", names(list));

        // A presence message is fed straight into the WebSocketManager as if the socket had
        // received it, marking U2 online on a browser device.
        WebSocketManager.getInstance(home).handleSocketResponse("{\"type\":\"presence\",\"userInfo\":{\"userId\":\"U2\"},\"data\":{\"status\":"
                + "{\"connectionStatus\":\"online\",\"applicationStatus\":{\"userStatus\":\"online\",\"msg\":\"Available\",\"device\":{\"id\":\"web-2\",\"type\":\"browser\"}}}}}");
        // Row 3 (after the invite row, Lena and Noor) is Omar. The wait ends when his row shows
        // the device icon, proving the presence reached the list.
        App.await("Omar's presence", () -> names(list).startsWith("Invite a member;Lena Petrova;Noor Aziz;Omar Haddad;")
                && list.getChildAt(3).findViewById(R.id.device_icon).getVisibility() == View.VISIBLE);

        // The row's check_icon, not the row itself, opens the colleague's profile.
        list.getChildAt(3).findViewById(R.id.check_icon).performClick();
        Activity profile = App.launch(shadowOf(team).getNextStartedActivity());
        assertEquals("Omar Haddad", text(profile, R.id.view_profile_name));
        // The number comes from the server's record for him, so the wait covers the profile's
        // fetch.
        App.await("his contact methods", () -> text(profile, R.id.view_profile_contacts).contains("+15550100002"));
        App.await("the follow state", () -> text(profile, R.id.view_profile_follow).equals("Follow"));
        profile.findViewById(R.id.view_profile_follow).performClick();
        App.await("following", () -> text(profile, R.id.view_profile_follow).equals("Unfollow"));
        // The server records the follow with the followed user's id, U2.
        assertEquals("U2", server.data.withArray("follows").get(0).path("follows").asText());

        // Row 0 is the invite row and starts InviteMemberActivity.
        list.getChildAt(0).performClick();
        Activity invite = App.launch(shadowOf(team).getNextStartedActivity());
        assertTrue(invite instanceof InviteMemberActivity);
        ((TextView) invite.findViewById(R.id.user_name_input)).setText("Ada Quill");
        ((TextView) invite.findViewById(R.id.email_input)).setText("ada@harbourbakery.example");
        invite.findViewById(R.id.invite_button).performClick();
        // The invite screen finishes once the server accepts the invitation.
        App.await("the invitation", invite::isFinishing);
        assertEquals("Invitation sent to ada@harbourbakery.example", ShadowToast.getTextOfLatestToast());
        JsonNode sent = server.data.withArray("invites").get(0);
        // The stored invite has the typed e-mail and invitedBy U1, which this test expects as the
        // signed-in user's id.
        assertEquals("ada@harbourbakery.example U1", sent.path("email").asText() + " " + sent.path("invitedBy").asText());
    }

    /**
     * Checks adding a customer with a picked country code, then blocking, unblocking, unverifying
     * and deleting it from its profile.
     */
    @Test
    public void anAddedCustomerIsInTheListAndOnTheServerAndItsProfileBlocksVerifiesAndDeletesIt() throws Exception {
        ReplacementServer server = App.server();
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        Activity contacts = manage(home, "Contacts");
        contacts.findViewById(R.id.add_button).performClick();
        Intent adding = shadowOf(contacts).getNextStartedActivity();
        Activity add = App.launch(adding);
        // The flag starts the country picker. The intent is kept so the picker's result can be
        // routed back to it.
        add.findViewById(R.id.countryFlagIV).performClick();
        Intent picking = shadowOf(add).getNextStartedActivity();
        Activity picker = App.launch(picking);
        ((TextView) picker.findViewById(R.id.searchField)).setText("kingdom");
        RecyclerView countries = picker.findViewById(R.id.countryList);
        layOut(countries);
        countries.getChildAt(0).performClick();
        // The picker's result is delivered by hand through receiveResult, which reaches the add
        // screen's onActivityResult.
        shadowOf(add).receiveResult(picking, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("+44", text(add, R.id.countryCodeTV));
        // The national number 2079460018 follows the +44 code, giving +442079460018 on the server.
        addCustomer(add, "Rosa Marin", "rosa@market.example", "2079460018");
        App.await("the saved customer", add::isFinishing);
        assertEquals("contact added successfully", ShadowToast.getTextOfLatestToast());
        // The new customer is the last entry in the server's customers array.
        JsonNode stored = server.data.withArray("customers").get(server.data.withArray("customers").size() - 1);
        // The typed "Rosa Marin" is stored as firstName "Rosa" and lastName "Marin", so the join
        // reads "Rosa Marin ACC1 +442079460018". Contact method 1 holds the phone number.
        assertEquals("Rosa Marin ACC1 +442079460018", stored.path("firstName").asText() + " " + stored.path("lastName").asText() + " "
                + stored.path("accountId").asText() + " " + stored.path("contactMethods").get(1).path("value").asText());
        // The add screen's result is forwarded so the contacts screen refreshes its list.
        shadowOf(contacts).receiveResult(adding, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        RecyclerView list = contacts.findViewById(R.id.customerContactsList);
        // The new customer is the first row, in the R.id.name column this list uses.
        App.await("the customer in the list", () -> names(list, R.id.name).startsWith("Rosa Marin;"));

        list.getChildAt(0).performClick();
        Activity profile = App.launch(shadowOf(contacts).getNextStartedActivity());
        assertTrue(profile instanceof ViewProfileActivity);
        profile.findViewById(R.id.view_profile_block).performClick();
        App.await("blocked", () -> text(profile, R.id.view_profile_block).equals("Unblock"));
        // stored is the server's own node, so reading it again sees the blocked flag the server
        // has just set.
        assertTrue(stored.path("blocked").asBoolean());
        profile.findViewById(R.id.view_profile_block).performClick();
        App.await("unblocked", () -> text(profile, R.id.view_profile_block).equals("Block"));
        assertEquals(false, stored.path("blocked").asBoolean());
        // A newly added customer starts verified, so the button offers "Unverify".
        assertEquals("Unverify", text(profile, R.id.view_profile_verify));
        profile.findViewById(R.id.view_profile_verify).performClick();
        App.await("unverified", () -> text(profile, R.id.view_profile_verify).equals("Verify"));
        assertEquals(false, stored.path("isVerified").asBoolean());

        profile.findViewById(R.id.view_profile_delete).performClick();
        // Deleting both finishes the profile and removes the record from the device's
        // ContactTable, checked by the server id.
        App.await("the customer gone from the device", () -> profile.isFinishing() && new ContactTable(home).getContactRecord(stored.path("id").asText()) == null);
        App.await("the customer gone from the list", () -> !names(list, R.id.name).contains("Rosa Marin"));
    }

    /**
     * Checks that block and verify changes made on a customer's profile show again when it is
     * reopened from the same search result.
     */
    @Test
    public void aBlockedCustomersProfileShowsUnblockAndItsVerificationWhenReopened() throws Exception {
        App.server();
        DirectoryActivity directory = searched(App.home("maya@harbourbakery.example", "Sourdough#1"), "niamh");
        RecyclerView found = results();
        found.getChildAt(0).performClick();
        Activity profile = App.launch(shadowOf(directory).getNextStartedActivity());
        // Niamh starts unverified, so the button reads "Verify".
        App.await("not verified", () -> text(profile, R.id.view_profile_verify).equals("Verify"));
        profile.findViewById(R.id.view_profile_block).performClick();
        App.await("blocked", () -> text(profile, R.id.view_profile_block).equals("Unblock"));
        profile.findViewById(R.id.view_profile_verify).performClick();
        App.await("verified", () -> text(profile, R.id.view_profile_verify).equals("Unverify"));
        // The first profile is closed so the second one must load the block and verify state
        // afresh.
        profile.finish();
        found.getChildAt(0).performClick();
        Activity again = App.launch(shadowOf(directory).getNextStartedActivity());
        // Both labels must reflect the earlier changes in the reopened profile.
        App.await("the state the server holds", () -> text(again, R.id.view_profile_block).equals("Unblock") && text(again, R.id.view_profile_verify).equals("Unverify"));
    }

    /**
     * Checks that a staff profile's activity menu can narrow the posts to learning ones.
     */
    @Test
    public void theLearningFilterOfAStaffProfileListsOnlyLearningPosts() throws Exception {
        ReplacementServer server = App.server();
        // a colleague at anywhere.co (whose profile has the activity menu) with an update and a learning post
        server.data.withArray("users").addObject().put("id", "U20").put("accountId", "ACC1").put("login", "kai@anywhere.co")
                .put("firstName", "Kai").put("lastName", "Sato").put("role", "MEMBER").put("status", "ACTIVE");
        // Adds one post of each type for U20, with ids "FUPDATE" and "FLEARNING".
        for (String type : new String[]{"UPDATE", "LEARNING"}) {
            server.data.withArray("feeds").addObject().put("id", "F" + type).put("accountId", "ACC1").put("userId", "U20")
                    .put("type", type).put("actionType", "new_feed").put("content", "Kai's " + type.toLowerCase()).put("createdAt", 1765000000000L);
        }
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        Activity team = manage(home, "Team");
        RecyclerView list = team.findViewById(R.id.contact_rcView);
        // Kai Sato sorts before Lena Petrova, so he sits right after the invite row, at row 1.
        App.await("the staff", () -> list.getAdapter() != null && names(list).startsWith("Invite a member;Kai Sato;"));
        list.getChildAt(1).findViewById(R.id.check_icon).performClick();
        Activity profile = App.launch(shadowOf(team).getNextStartedActivity());
        RecyclerView posts = profile.findViewById(R.id.recycler_view);
        // Before filtering, both of his posts are listed.
        App.await("his activity", () -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2);
        profile.findViewById(R.id.menu_button).performClick();
        // In this menu, the item with id menu_chat_item is the learning filter.
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_chat_item).performClick();
        App.await("his learning", () -> posts.getAdapter().getItemCount() == 1);
        // Only the learning post remains, read from the content column.
        assertEquals("Kai's learning;", names(posts, R.id.content));
    }

    /**
     * Checks that switching a staff profile's tabs and pulling to refresh each fetch posts from
     * the server again.
     */
    @Test
    public void aStaffProfilesTabsAndPullShowWhatTheServerHoldsNow() throws Exception {
        ReplacementServer server = App.server();
        // a colleague at anywhere.co (whose profile has the activity menu) with no posts yet
        server.data.withArray("users").addObject().put("id", "U20").put("accountId", "ACC1").put("login", "kai@anywhere.co")
                .put("firstName", "Kai").put("lastName", "Sato").put("role", "MEMBER").put("status", "ACTIVE");
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        Activity team = manage(home, "Team");
        RecyclerView list = team.findViewById(R.id.contact_rcView);
        App.await("the staff", () -> list.getAdapter() != null && names(list).startsWith("Invite a member;Kai Sato;"));
        list.getChildAt(1).findViewById(R.id.check_icon).performClick();
        Activity profile = App.launch(shadowOf(team).getNextStartedActivity());
        RecyclerView posts = profile.findViewById(R.id.recycler_view);
        // The wait ends after exactly one feed.user request, so the post added next can only
        // arrive through a later fetch.
        App.await("no activity", () -> posts.getAdapter() != null && server.received("feed.user").size() == 1);
        // The post is added after the first load, so it shows only if the tab switch refetches.
        post(server, "LEARNING", "Kai's learning", 1765000000000L);
        tab(profile, R.id.menu_chat_item);
        App.await("his learning", () -> posts.getAdapter().getItemCount() == 1);
        tab(profile, R.id.menu_email_item);
        // A third feed.user request (first load, learning tab, then this tab) with zero items
        // shows this tab fetched again and found no updates.
        App.await("no updates", () -> server.received("feed.user").size() == 3 && posts.getAdapter().getItemCount() == 0);
        tab(profile, R.id.menu_chat_item);
        App.await("his learning again", () -> posts.getAdapter().getItemCount() == 1);
        // A later createdAt than the first post, so it should sort above it.
        post(server, "LEARNING", "Kai's newest learning", 1765100000000L);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull = profile.findViewById(R.id.refresh_layout);
        // SwipeRefreshLayout keeps its listener in the private mListener field. Reflection fetches
        // it so onRefresh can be called directly, as a finished pull gesture would.
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        App.await("the newest first", () -> posts.getAdapter().getItemCount() == 2);
        // After the refresh, the newer post is listed first.
        assertEquals("Kai's newest learning;Kai's learning;", names(posts, R.id.content));
    }

    /**
     * Adds a post for U20 in ACC1 with id "F" plus its createdAt, for example "F1765000000000", so
     * two posts with different times never share an id.
     */
    private static void post(ReplacementServer server, String type, String content, long createdAt) {
        server.data.withArray("feeds").addObject().put("id", "F" + createdAt).put("accountId", "ACC1").put("userId", "U20")
                .put("type", type).put("actionType", "new_feed").put("content", content).put("createdAt", createdAt);
    }

    /** Picks one of a staff profile's tabs from its menu. */
    private static void tab(Activity profile, int item) {
        // The menu opens as a dialog, so the item is looked up in the latest dialog.
        profile.findViewById(R.id.menu_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /**
     * Checks that a customer profile hides its loader when the server fails the activities
     * request.
     */
    @Test
    public void aCustomersProfileWhoseCallsFailToLoadStopsLoading() throws Exception {
        ReplacementServer server = App.server();
        // The server fails every request named customer.activities, the one a customer profile
        // makes for its calls.
        server.failing.add("customer.activities");
        DirectoryActivity directory = searched(App.home("maya@harbourbakery.example", "Sourdough#1"), "niamh");
        results().getChildAt(0).performClick();
        Activity profile = App.launch(shadowOf(directory).getNextStartedActivity());
        // Waiting for the failed request first means the loader check cannot pass before the call
        // has been made.
        App.await("the failed answer", () -> server.received("customer.activities").size() == 1);
        App.await("the loader gone", () -> profile.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
    }

    /**
     * Checks that a customer with only a last name still opens its profile and loads its calls.
     */
    @Test
    public void aCustomerWithoutAFirstNameOpensWithItsCalls() throws Exception {
        ReplacementServer server = App.server();
        // Customer C60 has a lastName but no firstName, plus one phone method.
        server.data.withArray("customers").addObject().put("id", "C60").put("accountId", "ACC1").put("lastName", "Quinn")
                .put("status", "ACTIVE").put("updatedAt", 1700000000000L).putArray("contactMethods").addObject()
                .put("id", "CM60").put("type", "PHONE").put("value", "+15550100101").put("status", "ACTIVE");
        DirectoryActivity directory = searched(App.home("maya@harbourbakery.example", "Sourdough#1"), "quinn");
        results().getChildAt(0).performClick();
        Activity profile = App.launch(shadowOf(directory).getNextStartedActivity());
        RecyclerView calls = profile.findViewById(R.id.recycler_view);
        // Two activity rows must load despite the missing first name.
        App.await("the calls", () -> calls.getAdapter() != null && calls.getAdapter().getItemCount() == 2);
    }

    /**
     * Checks that the directory and the country picker keep working after their activities are
     * recreated, as on a screen rotation.
     */
    @Test
    public void theDirectoryAndTheCountryPickerOutliveATurnOfTheScreen() throws Exception {
        App.server();
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        more(home).requireView().findViewById(R.id.directory_tv).performClick();
        // buildActivity with the started intent and setup() takes the directory through create,
        // start and resume under test control, so it can be recreated.
        org.robolectric.android.controller.ActivityController<DirectoryActivity> turned =
                org.robolectric.Robolectric.buildActivity(DirectoryActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        App.await("the tabs", () -> turned.get().mViewPager.getAdapter() != null);
        // recreate() destroys the instance and builds a new one, so the directory's fields are
        // read from the returned activity.
        DirectoryActivity directory = turned.recreate().get();
        App.await("the tabs again", () -> directory.mViewPager.getAdapter() != null);
        RecyclerView staff = directory.findViewById(R.id.all_contacts_list);
        App.await("the staff", () -> staff.getAdapter().getItemCount() > 0);
        assertEquals("Lena Petrova;Noor Aziz;Omar Haddad;Reminder Bot;Tom Baker;", names(staff));

        Activity add = App.launch(new Intent(home, AddNewContactActivity.class));
        add.findViewById(R.id.countryFlagIV).performClick();
        Activity picker = org.robolectric.Robolectric.buildActivity(com.dalsanix.anywhereworks.activity.ShowCountryCodeActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().recreate().get();
        // After recreation the picker holds exactly one fragment, so no second copy was added on
        // top of the restored one.
        assertEquals(1, ((androidx.fragment.app.FragmentActivity) picker).getSupportFragmentManager().getFragments().size());
        ((TextView) picker.findViewById(R.id.searchField)).setText("kingdom");
        RecyclerView countries = picker.findViewById(R.id.countryList);
        layOut(countries);
        countries.getChildAt(0).performClick();
        // The picker's result intent carries the chosen code under "country_code".
        assertEquals("+44", shadowOf(picker).getResultIntent().getStringExtra("country_code"));
    }

    /**
     * Checks that the customer search on the assistant search screen lists the matching server
     * customer.
     */
    @Test
    public void theSearchScreensCustomerSearchListsTheServersCustomers() throws Exception {
        App.server();
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        // The assistant's search action, limited to this package, resolves through the manifest to
        // the app's own handler.
        Intent handed = new Intent("com.google.android.gms.actions.SEARCH_ACTION").setPackage(home.getPackageName());
        ResolveInfo handler = home.getPackageManager().resolveActivity(handed, 0);
        // Setting the resolved class name makes the intent explicit so App.launch can start that
        // activity.
        Activity search = App.launch(handed.setClassName(handler.activityInfo.packageName, handler.activityInfo.name));
        RecyclerView results = search.findViewById(R.id.results_list);
        App.await("the recents", () -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        ((TextView) search.findViewById(R.id.search_input)).setText("niamh");
        // Once text is typed, clear_button becomes visible. This test uses it as the control that
        // searches the server's customers.
        App.await("the customer search offered", () -> search.findViewById(R.id.clear_button).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.clear_button).performClick();
        App.await("the customer", () -> names(results).equals("Niamh Byrne;"));
    }

    /**
     * Checks a customer profile's call list, with direction and numbers, and the preview one row
     * opens.
     */
    @Test
    public void aCustomersProfileListsTheCallsWithItsNumber() throws Exception {
        App.server();
        DirectoryActivity directory = searched(App.home("maya@harbourbakery.example", "Sourdough#1"), "niamh");
        results().getChildAt(0).performClick();
        Activity profile = App.launch(shadowOf(directory).getNextStartedActivity());
        RecyclerView calls = profile.findViewById(R.id.recycler_view);
        App.await("her calls", () -> calls.getAdapter() != null && calls.getAdapter().getItemCount() == 2);
        // Rows show the activity type in the activity_type column, inbound first.
        assertEquals("InboundCall;OutboundCall;", names(calls, R.id.activity_type));
        // Each row reads "from → to", using the arrow character U+2192.
        assertEquals("+15550100101 \u2192 +15550101000;+15550101000 \u2192 +15550100101;", names(calls, R.id.activity_numbers));
        calls.getChildAt(0).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        String from = ((TextView) preview.findViewById(R.id.preview_from_text)).getText().toString();
        String to = ((TextView) preview.findViewById(R.id.preview_to_text)).getText().toString();
        // Stripping non-digits ignores formatting, so "+1 555-010-0101" would still end with
        // 5550100101.
        assertTrue(from + " to " + to, from.replaceAll("\\D", "").endsWith("5550100101") && to.replaceAll("\\D", "").endsWith("5550101000"));
    }

    /**
     * Checks that the add-customer form refuses a malformed e-mail and a short number without
     * sending anything.
     */
    @Test
    public void aCustomerWithAnInvalidEmailOrNumberIsRefused() throws Exception {
        ReplacementServer server = App.server();
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        Activity add = App.launch(new Intent(home, AddNewContactActivity.class));
        // "rosa.market.example" has no '@', so the e-mail check rejects it.
        addCustomer(add, "Rosa Marin", "rosa.market.example", "2025550143");
        assertEquals("please enter the valid email id", text(add, R.id.email_error_text_view));
        // With a valid e-mail, the two-digit number "12" is rejected instead.
        addCustomer(add, "Rosa Marin", "rosa@market.example", "12");
        assertEquals("please enter the valid phone number", text(add, R.id.phoneErrorTV));
        // Idling lets any queued work run, so the zero-request and still-open checks cover posted
        // tasks as well.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.received("customer.create").size());
        assertEquals(false, add.isFinishing());
    }

    /**
     * Checks that the assistant search screen shows recents, opens a new-message flow, matches a
     * spoken name, and opens that contact's chat.
     */
    @Test
    public void aSearchHandedOverByTheAssistantListsRecentsFindsAContactByVoiceAndOpensItsChat() throws Exception {
        App.server();
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        Intent handed = new Intent("com.google.android.gms.actions.SEARCH_ACTION").setPackage(home.getPackageName());
        ResolveInfo handler = home.getPackageManager().resolveActivity(handed, 0);
        Activity search = App.launch(handed.setClassName(handler.activityInfo.packageName, handler.activityInfo.name));
        RecyclerView results = search.findViewById(R.id.results_list);
        App.await("the recents", () -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        // With no query typed, the list shows recents: a team and a colleague.
        assertEquals("Kitchen;Omar Haddad;", names(results));
        search.findViewById(R.id.customers_layout).performClick();
        // The customers row starts an activity for a result with new_sms set to true.
        assertTrue(shadowOf(search).getNextStartedActivityForResult().intent.getBooleanExtra("new_sms", false));

        search.findViewById(R.id.voice_button).performClick();
        // The voice button starts the platform speech recognizer intent.
        Intent listening = shadowOf(search).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listening.getAction());
        // The recognizer's reply is faked with one result, "lena", which the screen then uses as
        // its query.
        shadowOf(search).receiveResult(listening, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("lena"))));
        App.await("the match", () -> names(results).equals("Lena Petrova;"));
        results.getChildAt(0).performClick();
        // Tapping the match starts ChatActivity for Lena (U3) and finishes the search screen.
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("U3", ((EntityJDO) chat.getParcelableExtra("entity")).getID());
        assertTrue(search.isFinishing());
        assertTrue(App.launch(chat) instanceof ChatActivity);
    }

    /**
     * Checks that the customer sync worker requests a second page and that the contacts list then
     * shows every customer.
     */
    @Test
    public void theCustomerSyncWorkerFetchesTheSecondPageAndTheListShowsEveryCustomer() throws Exception {
        ReplacementServer server = App.server();
        // the device's network is validated, as WorkManager's network constraint asks
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
        // Sets up WorkManager for the test so the inbox home can schedule the sync worker.
        App.workManager();
        long now = System.currentTimeMillis();
        server.data.withArray("customers").remove(2); // the detail tests' C50: Maya's account has C1 and the 31 guests
        // Adds 31 guests with ids C810 to C840 and last names "00" to "30", together with C1
        // giving 32 customers.
        for (int i = 0; i < 31; i++) {
            server.data.withArray("customers").addObject().put("id", "C8" + (10 + i)).put("accountId", "ACC1").put("firstName", "Guest")
                    .put("lastName", String.format("%02d", i)).put("status", "ACTIVE").put("updatedAt", now).put("modifiedAt", now).putArray("contactMethods");
        }
        Activity home = App.inboxHome("maya@harbourbakery.example", "Sourdough#1");
        // The wait ends when a customers.since request carries cursor "30", the request for the
        // page after the first.
        App.await("the second page", () -> server.received("customers.since").stream().anyMatch(r -> "30".equals(r.query.get("cursor"))));
        // 32 is C1 plus the 31 guests, all stored in the device's ContactTable.
        App.await("the stored customers", () -> new ContactTable(home).getCustomers().size() == 32);
        Activity contacts = manage(home, "Contacts");
        RecyclerView list = contacts.findViewById(R.id.customerContactsList);
        App.await("every customer", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 32);
        // Only the first 9 characters, "Guest 00;", are compared, since the full list holds more
        // rows.
        assertEquals("Guest 00;", names(list, R.id.name).substring(0, 9));
        ((TextView) contacts.findViewById(R.id.search_input)).setText("Guest 3");
        // "Guest 3" matches only "Guest 30", because no other last name starts with 3.
        assertEquals("Guest 30;", names(list, R.id.name));
    }

    /**
     * Checks the owner's invite-by-e-mail flow from the More tab, its stored role, and the
     * invite-more button.
     */
    @Test
    public void theOwnerInvitesPeopleByEmailAsMembersAndSeesTheConfirmation() throws Exception {
        ReplacementServer server = App.server();
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        more(home).requireView().findViewById(R.id.invite_people_tv_more).performClick();
        Activity invite = App.launch(shadowOf(home).getNextStartedActivity());
        ((TextView) invite.findViewById(R.id.editTextViewEmail)).setText("ada@harbourbakery.example");
        ((TextView) invite.findViewById(R.id.editTextViewName)).setText("Ada Quill");
        // The header action sends the invitation. Its outcome is a started confirmation activity.
        invite.findViewById(R.id.header_action_button).performClick();
        // peekNextStartedActivity checks without popping, so the next line can still take the
        // intent.
        App.await("the confirmation", () -> shadowOf(invite).peekNextStartedActivity() != null);
        Activity done = App.launch(shadowOf(invite).getNextStartedActivity());
        JsonNode sent = server.data.withArray("invites").get(0);
        // The stored invite carries the e-mail, invitedBy U1 and the role "member".
        assertEquals("ada@harbourbakery.example U1 member", sent.path("email").asText() + " " + sent.path("invitedBy").asText() + " " + sent.path("role").asText());
        done.findViewById(R.id.invite_flow_invite_more).performClick();
        // Invite more restarts InvitePeopleByEmailActivity for another invitation.
        assertEquals(InvitePeopleByEmailActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }
}
