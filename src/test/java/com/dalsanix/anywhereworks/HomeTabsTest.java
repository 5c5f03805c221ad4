/*
 * Tests the bottom-navigation tabs of NavigationActivity. choose taps a navigation item, idles the
 * main looper and reads the page the ViewPager's FragmentPagerAdapter holds at its current
 * position; text reads a TextView from a page's view. Which tabs appear depends on the login: the
 * company login shows Calls and the other login does not. The tap tests clear the queue of started
 * activities first, so the next Intent read is the one the tap started.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.ui.CallFragment;
import app.ui.StatusFragment;

import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.fragment.ConnectFragmentNew;
import com.dalsanix.anywhereworks.fragment.MoreFragment;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import replacement.ReplacementServer;

/** Home's tabs (NavigationActivity): Chat, Calls, More, and choosing a tab in the bottom navigation. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /** Chooses the tab in the bottom navigation and gives back the page the pager then shows. */
    private static Fragment choose(Activity home, int tab) {
        // Idling the main looper after the tap runs the work the tap posted, so the pager's
        // current item has changed before it is read.
        home.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.main_viewpager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private static String text(Fragment page, int id) {
        // requireView throws IllegalStateException if the page has no view yet.
        return ((TextView) page.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void chatTabListsTheConversationsAndATapOpensOne() throws Exception {
        App.server();
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        ListView list = home.findViewById(R.id.chat_tab_list);
        // Waits until the list has an adapter and at least one row.
        App.await("the conversations", () -> list.getAdapter() != null && list.getCount() > 0);
        List<String> names = new ArrayList<>();
        // String.valueOf uses each item's toString, which must give the name shown on the row.
        for (int i = 0; i < list.getCount(); i++) names.add(String.valueOf(list.getItemAtPosition(i)));
        // Passing the list as the message prints the actual names if the check fails.
        assertTrue(names.toString(), names.containsAll(List.of("Everyone", "Kitchen", "Weekend rota", "Lena Petrova", "Omar Haddad")));
        // A stream outside the user's set and the signed-in user's own name must not be listed.
        assertFalse(names.contains("Flower deliveries"));
        assertFalse(names.contains("Maya Lindqvist"));

        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The loop above clears the queue of started activities, so the Intent read next is the
        // one this tap started. Position is the index of the stream's name in the collected list.
        list.performItemClick(null, names.indexOf("Weekend rota"), 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat gets the tapped stream as a parcelable EntityJDO extra, with id S3.
        assertEquals("S3", ((EntityJDO) chat.getParcelableExtra("entity")).getID());
    }

    @Test
    public void callsTabShowsForACompanyLoginWithItsStaffAndATapOpensTheChatWithAMeetLink() throws Exception {
        ReplacementServer server = App.server();
        // The company login is the one that shows the Calls tab.
        Activity home = App.home("priya@company.example", "Kestrel#7");
        Fragment calls = choose(home, R.id.action_phones);
        assertTrue(calls instanceof CallFragment);
        RecyclerView list = calls.requireView().findViewById(R.id.listview);
        // Waits until the RecyclerView has bound its first row.
        App.await("the staff", () -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Jonas Berg", ((TextView) row.itemView.findViewById(R.id.textViewName)).getText().toString());

        while (shadowOf(home).getNextStartedActivity() != null) ;
        row.itemView.performClick();
        // Opening the chat waits, because the meeting link comes back from the server first.
        App.await("the chat", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("U8", ((EntityJDO) chat.getParcelableExtra("entity")).getID());
        // The link must be the meetingUri of a space the server created with host U7. The OR runs
        // over every stored space, so their order does not matter, and the link is printed on
        // failure.
        String link = chat.getStringExtra("google_meeting_link");
        boolean made = false;
        for (JsonNode space : server.data.withArray("spaces")) {
            made |= space.path("meetingUri").asText().equals(link) && space.path("hostId").asText().equals("U7");
        }
        assertTrue(link, made);
    }

    @Test
    public void callsTabIsHiddenForOtherLoginsAndChoosingATabShowsItsPage() throws Exception {
        App.server();
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        BottomNavigationView navigation = home.findViewById(R.id.navigation_bar_view);
        // The Calls item is still in the menu, only hidden.
        assertFalse(navigation.getMenu().findItem(R.id.action_phones).isVisible());

        assertTrue(choose(home, R.id.action_status) instanceof StatusFragment);
        assertTrue(choose(home, R.id.action_more) instanceof MoreFragment);
        assertTrue(choose(home, R.id.action_connect) instanceof ConnectFragmentNew);
        ViewPager pager = home.findViewById(R.id.main_viewpager);
        // Besides the hidden menu item, no page of the pager is a CallFragment.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            assertFalse(((FragmentPagerAdapter) pager.getAdapter()).getItem(i) instanceof CallFragment);
        }
    }

    @Test
    public void moreTabShowsTheProfileHeader() throws Exception {
        App.server();
        Activity home = App.home("maya@harbourbakery.example", "Sourdough#1");
        Fragment more = choose(home, R.id.action_more);
        // The More tab's header shows the signed-in user's name, role and email.
        assertEquals("Maya Lindqvist", text(more, R.id.profile_name_tv_more));
        assertEquals("Owner", text(more, R.id.role_tv));
        assertEquals("maya@harbourbakery.example", text(more, R.id.email_tv_more));
    }
}
