package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalsanix.anywhereworks.activity.CommentsActivity;
import com.dalsanix.anywhereworks.object.FeedJDO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ui.StatusFragment;
import replacement.ReplacementServer;

/** The Status tab's jobs (StatusFragment) against the replacement: feed filters, paging, cheers, notifications, attachments, status. */
@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest {
    private ReplacementServer server;
    private FragmentActivity home;
    private View status;
    private RecyclerView feed;

    @Before
    public void mayasStatusTab() throws Exception {
        server = App.server();
        App.workManager();
        home = (FragmentActivity) App.home("maya@harbourbakery.example", "Sourdough#1");
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof StatusFragment) status = f.getView();
        feed = status.findViewById(R.id.feed_list);
        App.await("the feed's first page", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 3);
    }

    @Test
    public void eachFilterShowsItsOwnUpdates() throws Exception {
        // opening on My Connections: the posts of those Maya shares a stream with (Noor shares none)
        assertEquals("Closing early on Friday for the stock take|Rye starter is ready for the morning bake|Front door sign is fixed|", contents());
        filter(R.id.filter_mine_text);
        App.await("My Updates", () -> feed.getAdapter().getItemCount() == 1);
        assertEquals("Closing early on Friday for the stock take|", contents());
        filter(R.id.filter_all_text);
        App.await("All Updates", () -> feed.getAdapter().getItemCount() == 10);
        assertTrue(contents().endsWith("Till counted, day 4|"));
        filter(R.id.filter_connections_text);
        App.await("My Connections again", () -> feed.getAdapter().getItemCount() == 3);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        filter(R.id.filter_all_text);
        App.await("All Updates", () -> feed.getAdapter().getItemCount() == 10);
        contents();
        feed.smoothScrollBy(0, 1);
        App.await("the next page", () -> feed.getAdapter().getItemCount() == 13);
        assertTrue(contents().endsWith("Till counted, day 3|Till counted, day 2|Till counted, day 1|"));
        assertEquals("1765010800000", server.received("feed.account").get(1).query.get("endTime"));
    }

    @Test
    public void cheerAndUncheer() throws Exception {
        row(1).findViewById(R.id.cheer_icon).performClick();
        App.await("the cheer", () -> cheers(1).equals("1"));
        assertEquals("[\"U1\"]", server.findBy("feeds", "id", "F2").get("cheeredList").toString());
        row(1).findViewById(R.id.cheer_icon).performClick();
        App.await("the uncheer", () -> cheers(1).isEmpty());
        assertEquals("[]", server.findBy("feeds", "id", "F2").get("cheeredList").toString());
    }

    private String cheers(int position) {
        return ((TextView) row(position).findViewById(R.id.cheer_count)).getText().toString();
    }

    /** The laid-out row of a feed position. */
    private View row(int position) {
        contents();
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void openingANotificationReadsItAndOpensItsPost() throws Exception {
        RecyclerView list = notifications();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        App.await("the post's comments", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent comments = shadowOf(home).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("F3", ((FeedJDO) comments.getParcelableExtra("feed_jdo")).getID());
        App.await("one unread left", () -> StatusTabTest.texts(StatusFragment.toolbar).equals("1 "));
        assertTrue(server.findBy("notifications", "id", "N2").get("read").asBoolean());
    }

    @Test
    public void markAllReadClearsTheBadge() throws Exception {
        notifications();
        status.findViewById(R.id.mark_all_read_text).performClick();
        App.await("no badge", () -> StatusTabTest.texts(StatusFragment.toolbar).isEmpty());
        assertTrue(server.findBy("notifications", "id", "N1").get("read").asBoolean());
        assertFalse(server.findBy("notifications", "id", "N4").get("read").asBoolean());
    }

    @Test
    public void anAttachmentOpensInTheImageViewer() throws Exception {
        row(1).findViewById(R.id.imageView1).performClick();
        Activity images = App.launch(shadowOf(home).getNextStartedActivity());
        assertEquals(1, ((ViewPager) images.findViewById(R.id.images_view_pager)).getAdapter().getCount());
    }

    @Test
    public void anEmptyCustomStatusIsRefused() throws Exception {
        status.findViewById(R.id.status_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.status_offline_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.duration_done_text).performClick();
        assertEquals("Status field can't be empty can you please set your status", ShadowToast.getTextOfLatestToast());
        assertNull(home.getSharedPreferences(home.getPackageName(), 0).getString("presence_jdo", null));
    }

    /** Opens the notifications from the toolbar once the badge shows Maya's two unread ones; gives the laid-out list. */
    private RecyclerView notifications() throws Exception {
        App.await("the badge", () -> StatusTabTest.texts(StatusFragment.toolbar).equals("2 "));
        clickable(StatusFragment.toolbar).performClick();
        RecyclerView list = status.findViewById(R.id.notification_list);
        App.await("the notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** The first view under view that handles clicks. */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Picks an option of the filter sheet the filter button opens. */
    private void filter(int option) {
        status.findViewById(R.id.filter_btn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(option).performClick();
    }

    /** Lays the feed out and gives its posts' texts, each followed by '|'. */
    private String contents() {
        feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 480, 20000);
        StringBuilder posts = new StringBuilder();
        for (int i = 0; i < feed.getChildCount(); i++) posts.append(((TextView) feed.getChildAt(i).findViewById(R.id.content)).getText()).append('|');
        return posts.toString();
    }
}
