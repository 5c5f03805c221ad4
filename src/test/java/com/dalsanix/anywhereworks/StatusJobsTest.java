/*
 * Exercises the Status tab of home under Robolectric: feed filters and paging, cheers, comments
 * and quotes, posts with a mention and a photo, status sent over the socket, notifications and the
 * badge, and attachments. The @Before method signs in, finds the StatusFragment's view among
 * home's fragments and waits for three feed items. Each test then clicks views and uses App.await
 * to wait for the adapter, the server's records or the socket to change. Nothing draws frames, so
 * the contents and notifications methods measure and lay out their lists at a fixed size to create
 * rows before they are read, and row relies on that.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalsanix.anywhereworks.activity.CommentsActivity;
import com.dalsanix.anywhereworks.activity.DisplayImagesActivity;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.dalsanix.anywhereworks.service.FileUploaderService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.ui.StatusFragment;
import app.websocket.WebSocketManager;
import replacement.RealtimeSocket;
import replacement.ReplacementServer;

/** The Status tab's jobs (StatusFragment) against the replacement: feed filters, paging, cheers, comments and quotes, notifications, attachments, status. */
@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest {
    /**
     * The server, home, the tab's root view and its feed list, all set again before each test.
     */
    private ReplacementServer server;
    private FragmentActivity home;
    private View status;
    private RecyclerView feed;

    @Before
    public void mayasStatusTab() throws Exception {
        server = App.server();
        App.workManager();
        // Closes any socket left from before, so the home started next opens its own socket.
        App.closeSocket();
        home = (FragmentActivity) App.home("maya@harbourbakery.example", "Sourdough#1");
        // The tab is found by type. If no StatusFragment is present, status stays null and the
        // next line fails.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof StatusFragment) status = f.getView();
        feed = status.findViewById(R.id.feed_list);
        // Three items make up the first page under the default filter.
        App.await("the feed's first page", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 3);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the socket so that it does not carry over into the next test.
        App.closeSocket();
    }

    @Test
    public void eachFilterShowsItsOwnUpdates() throws Exception {
        // opening on My Connections: the posts of those Maya shares a stream with (Noor shares none)
        assertEquals("Closing early on Friday for the stock take|Rye starter is ready for the morning bake|Front door sign is fixed|", contents());
        // Each pick refills the adapter after the server answers, so every filter is followed by a
        // wait on the item count.
        filter(R.id.filter_mine_text);
        App.await("My Updates", () -> feed.getAdapter().getItemCount() == 1);
        assertEquals("Closing early on Friday for the stock take|", contents());
        filter(R.id.filter_all_text);
        // All Updates gives a first page of 10 items, ending with the day-4 entry.
        App.await("All Updates", () -> feed.getAdapter().getItemCount() == 10);
        assertTrue(contents().endsWith("Till counted, day 4|"));
        filter(R.id.filter_connections_text);
        App.await("My Connections again", () -> feed.getAdapter().getItemCount() == 3);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        filter(R.id.filter_all_text);
        App.await("All Updates", () -> feed.getAdapter().getItemCount() == 10);
        // Lays the feed out so that the scroll below has rows and a size to work with.
        contents();
        // One pixel is enough: all ten rows already fit in the tall layout, so the scroll reaches
        // the end of the list.
        feed.smoothScrollBy(0, 1);
        // The next page adds three items: 10 + 3 = 13.
        App.await("the next page", () -> feed.getAdapter().getItemCount() == 13);
        assertTrue(contents().endsWith("Till counted, day 3|Till counted, day 2|Till counted, day 1|"));
        // The second feed.account request is the page request, and its endTime query value must
        // equal this fixed time.
        assertEquals("1765010800000", server.received("feed.account").get(1).query.get("endTime"));
    }

    @Test
    public void cheerAndUncheer() throws Exception {
        // Row 1 is the second post. Its cheer icon toggles the cheer.
        row(1).findViewById(R.id.cheer_icon).performClick();
        // The count text reads "1" after the cheer and is empty at zero.
        App.await("the cheer", () -> cheers(1).equals("1"));
        // Lena's post, cheered by Maya: the filled icon
        assertEquals(R.drawable.ic_cheer_filled, shadowOf(((android.widget.ImageView) row(1).findViewById(R.id.cheer_icon)).getDrawable()).getCreatedFromResId());
        // The server's cheeredList for F2 now holds the user's id.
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
        // Laying out first creates the view holder. findViewHolderForAdapterPosition returns null
        // for a row that has not been laid out.
        contents();
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void anAuthorsProfileListsTheirOwnPosts() throws Exception {
        while (shadowOf(home).getNextStartedActivity() != null) ;
        row(1).findViewById(R.id.profile_image).performClick();
        Activity profile = App.launch(shadowOf(home).getNextStartedActivity());
        RecyclerView posts = profile.findViewById(R.id.recycler_view);
        App.await("Lena's posts", () -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 1);
        assertEquals("Rye starter is ready for the morning bake|", contents(posts));
        // The profile's feed request uses type ACTIVITY and filter ALL.
        assertEquals("ACTIVITY ALL", server.received("feed.user").get(0).query.get("type") + " " + server.received("feed.user").get(0).query.get("filter"));
    }

    @Test
    public void aCommentOnAPostIsListedWhenItsCommentsOpenAgain() throws Exception {
        row(1).findViewById(R.id.comment_button).performClick();
        // started skips any other activities home started and returns the CommentsActivity intent.
        Intent opened = started(CommentsActivity.class);
        Activity comments = App.launch(opened);
        ((TextView) comments.findViewById(R.id.comments_input)).setText("Smells wonderful");
        comments.findViewById(R.id.comments_send).performClick();
        // The input empties once the comment is sent, which is the signal to go on.
        App.await("the comment sent", () -> ((TextView) comments.findViewById(R.id.comments_input)).getText().length() == 0);
        // Launching the same intent again opens a new comments screen, which loads its list from
        // the server.
        ListView again = App.launch(opened).findViewById(R.id.comments_list);
        App.await("the comments", () -> again.getAdapter() != null && again.getAdapter().getCount() == 1);
        // Each list item is an "author: text" string.
        assertEquals("Maya Lindqvist: Smells wonderful", again.getAdapter().getItem(0));
    }

    @Test
    public void aQuoteShowsOnTheStatusTab() throws Exception {
        // A quote also opens CommentsActivity, and posting the quote finishes it.
        row(1).findViewById(R.id.quote_button).performClick();
        Activity quote = App.launch(started(CommentsActivity.class));
        ((TextView) quote.findViewById(R.id.comments_input)).setText("Best rye in town");
        quote.findViewById(R.id.comments_send).performClick();
        App.await("the quote posted", quote::isFinishing);
        filter(R.id.filter_mine_text);
        // My Updates now holds two items, the earlier post and the quote, with the quote first.
        App.await("My Updates", () -> feed.getAdapter().getItemCount() == 2);
        assertTrue(contents().startsWith("Best rye in town"));
    }

    @Test
    public void theAuthorOfAPostWithoutMentionsOpensTheirActivityPage() throws Exception {
        status.findViewById(R.id.post_prompt_text).performClick();
        // The post screen is opened for a result, which is handed back to home further down.
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity post = App.launch(opened);
        ((TextView) post.findViewById(R.id.simple_text_dialog_message_area)).setText("Oven is hot");
        post.findViewById(R.id.edit).performClick();
        App.await("the post sent", post::isFinishing);
        // Robolectric does not deliver results between activities, so this passes the post
        // screen's result to home.
        shadowOf(home).receiveResult(opened, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // Row 0 is the new post, shown first.
        row(0).findViewById(R.id.profile_image).performClick();
        Activity profile = App.launch(shadowOf(home).getNextStartedActivity());
        RecyclerView posts = profile.findViewById(R.id.recycler_view);
        App.await("Maya's posts", () -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2);
        assertEquals("Oven is hot|Closing early on Friday for the stock take|", contents(posts));
    }

    @Test
    public void awayForThirtyMinutesIsPublishedOnTheSocket() throws Exception {
        // Status changes travel over the socket, so the test first waits for the user's
        // connection.
        App.await("Maya's socket", () -> RealtimeSocket.get().connected("U1"));
        status.findViewById(R.id.status_text).performClick();
        // Picking Away opens the duration dialog, which then becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.status_away_option).performClick();
        Dialog durations = ShadowDialog.getLatestDialog();
        durations.findViewById(R.id.duration_30_option).performClick();
        durations.findViewById(R.id.duration_done_text).performClick();
        App.await("her status at the replacement", () -> server.data.path("presence").path("U1").path("userStatus").asText().equals("away"));
        assertEquals("Away", server.data.path("presence").path("U1").path("msg").asText());
        // The duration is in milliseconds: 1800000 / 60000 rounds to 30 minutes.
        assertEquals(30, Math.round(server.data.path("presence").path("U1").path("duration").asLong() / 60000.0));
        TextView shown = status.findViewById(R.id.status_text);
        // Only the "Away " prefix is checked, because more text follows it.
        App.await("her status on the tab", () -> shown.getText().toString().startsWith("Away "));
    }

    @Test
    public void anUpdateWithAMentionAndAPhotoIsPostedAndShownFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the gallery pick is not held up by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        status.findViewById(R.id.iv_attachment_button).performClick();
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity post = App.launch(opened);
        ((TextView) post.findViewById(R.id.simple_text_dialog_message_area)).setText("Fresh loaves are out, thanks @");
        // The contact gallery lists people who can be mentioned. Clicking the matching row adds
        // the mention to the text.
        ListView people = post.findViewById(R.id.contact_gallery);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if (((EntityJDO) people.getAdapter().getItem(i)).getName().startsWith("Omar")) people.performItemClick(null, i, 0);
        }
        post.findViewById(R.id.lbl_gallery).performClick();
        File photo = File.createTempFile("loaves", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // Returns the temp file's URI as the gallery's result.
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        post.findViewById(R.id.edit).performClick();
        // Takes started services one by one until the uploader's intent comes up; the others are
        // skipped.
        Intent upload = shadowOf(app).getNextStartedService();
        while (!upload.getComponent().getClassName().equals(FileUploaderService.class.getName())) upload = shadowOf(app).getNextStartedService();
        // Runs the uploader by hand so that the post can go on once the file is stored.
        Robolectric.buildService(FileUploaderService.class, upload).create().startCommand(0, 1);
        App.await("the post sent", post::isFinishing);
        shadowOf(home).receiveResult(opened, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        JsonNode sent = server.received("feed.post").get(0).json();
        // The sent content encodes the mention as <@id|name…>, while the feed shows it as @name.
        assertTrue(sent.path("content").asText().startsWith("Fresh loaves are out, thanks <@U2|Omar"));
        assertEquals("[\"U2\"]", sent.path("mentionedUsers").toString());
        assertEquals(photo.getName(), sent.path("attachmentLinks").get(0).path("fileName").asText());
        // The new post's attachment link equals the link of the file the server stored.
        assertEquals(server.data.at("/files/0/fileLink").asText(), server.data.at("/feeds/14/attachmentLinks/0/link").asText());
        assertTrue(contents().startsWith("Fresh loaves are out, thanks @Omar"));
        // Four items: the three first-page posts plus the new one.
        assertEquals(4, feed.getAdapter().getItemCount());
    }

    @Test
    public void openingANotificationReadsItAndOpensItsPost() throws Exception {
        // StatusTabTest.texts gives the toolbar's text; "2 " means two unread notifications.
        App.await("the badge", () -> StatusTabTest.texts(StatusFragment.toolbar).equals("2 "));
        RecyclerView list = notifications(3);
        // Opening the first notification starts its post's comments and marks it read.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent[] comments = new Intent[1];
        // Assigns inside the condition to keep the intent, because started takes intents off the
        // queue as it reads them.
        App.await("the post's comments", () -> (comments[0] = started(CommentsActivity.class)) != null);
        assertEquals("F3", ((FeedJDO) comments[0].getParcelableExtra("feed_jdo")).getID());
        App.await("one unread left", () -> StatusTabTest.texts(StatusFragment.toolbar).equals("1 "));
        assertTrue(server.findBy("notifications", "id", "N2").get("read").asBoolean());
    }

    @Test
    public void aLiveNotificationRaisesTheBadgeAndMarkAllReadClearsIt() throws Exception {
        App.await("the badge", () -> StatusTabTest.texts(StatusFragment.toolbar).equals("2 "));
        // the server keeps the notification it pushes (a reconnect's refetch of the count finds it)
        ObjectNode pushed = ((ArrayNode) server.data.get("notifications")).addObject().put("id", "N9").put("userId", "U1")
                .put("srcUserId", "U3").put("typeId", "F1").put("read", false).put("createdAt", System.currentTimeMillis());
        // Hands a message straight to the socket manager, as if it had arrived over the socket,
        // with the pushed record embedded as JSON.
        WebSocketManager.getInstance(home).handleSocketResponse("{\"type\":\"message\",\"data\":{\"type\":\"notification\",\"notification\":" + pushed + "}}");
        App.await("the live badge", () -> StatusTabTest.texts(StatusFragment.toolbar).equals("3 "));
        // The list now holds four notifications.
        notifications(4);
        status.findViewById(R.id.mark_all_read_text).performClick();
        App.await("no badge", () -> StatusTabTest.texts(StatusFragment.toolbar).isEmpty());
        assertTrue(server.findBy("notifications", "id", "N1").get("read").asBoolean());
        // N4 is checked to still be unread after mark-all-read.
        assertFalse(server.findBy("notifications", "id", "N4").get("read").asBoolean());
    }

    @Test
    public void viewAllOpensTheWholeNotificationList() throws Exception {
        notifications(3);
        status.findViewById(R.id.view_all_notifications_text).performClick();
        App.await("all notifications", () -> {
            // Looked up on every poll, because the list is found only after view all has opened
            // it.
            RecyclerView all = status.findViewById(R.id.all_notifications_list);
            return all != null && all.getAdapter().getItemCount() == 3;
        });
    }

    @Test
    public void anAttachmentOpensInTheImageViewerAndDownloads() throws Exception {
        row(1).findViewById(R.id.imageView1).performClick();
        Activity images = App.launch(started(DisplayImagesActivity.class));
        assertEquals(1, ((ViewPager) images.findViewById(R.id.images_view_pager)).getAdapter().getCount());
        // its download goes to the DownloadManager with the file access token
        images.findViewById(R.id.images_download_button).performClick();
        DownloadManager.Request download = null;
        // Tries download ids 0 to 9 and keeps the first request found.
        for (long id = 0; download == null && id < 10; id++) download = shadowOf(images.getSystemService(DownloadManager.class)).getRequest(id);
        assertTrue(shadowOf(download).getUri().toString().startsWith("https://api.workspace.example/files/rye-starter.jpg?auth_token="));
        String token = images.getSharedPreferences(images.getPackageName(), 0).getString("file_access_token", "");
        // The first request header's value must be the file access token with a Bearer prefix.
        assertEquals("Bearer " + token, shadowOf(download).getRequestHeaders().get(0).second);
        // A non-empty token, so the two checks above cannot pass on empty strings.
        assertFalse(token.isEmpty());
    }

    @Test
    public void anEmptyCustomStatusIsRefused() throws Exception {
        status.findViewById(R.id.status_text).performClick();
        // Offline with no custom text, then Done.
        ShadowDialog.getLatestDialog().findViewById(R.id.status_offline_option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.duration_done_text).performClick();
        assertEquals("Status field can't be empty can you please set your status", ShadowToast.getTextOfLatestToast());
        // No presence message with empty status text may have been sent on the socket.
        for (JsonNode sent : RealtimeSocket.get().sent("U1")) {
            assertFalse(sent.path("type").asText().equals("presence") && sent.at("/data/status/msg").isTextual() && sent.at("/data/status/msg").asText().isEmpty());
        }
    }

    /** The next activity home started of this class (others it started skipped), or null. */
    private Intent started(Class<?> type) {
        // Takes started intents in order until one matches. Skipped intents are gone from the
        // queue afterwards.
        for (Intent i = shadowOf(home).getNextStartedActivity(); i != null; i = shadowOf(home).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        return null;
    }

    /** Opens the notifications from the toolbar; gives the laid-out list of Maya's (count of them). */
    private RecyclerView notifications(int count) throws Exception {
        // The toolbar's first clickable view opens the notifications.
        clickable(StatusFragment.toolbar).performClick();
        RecyclerView list = status.findViewById(R.id.notification_list);
        App.await("the notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // A 480-by-2000 layout creates view holders, so rows can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** The first view under view that handles clicks. */
    private static View clickable(View view) {
        // Searches depth-first, checking the view itself and then each child in order. Returns
        // null if none has a click listener.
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
        return contents(feed);
    }

    /**
     * Works for any list whose rows hold a content TextView.
     */
    private static String contents(RecyclerView feed) {
        // A 20000-pixel-tall layout turns every loaded row into a child, so the text covers the
        // whole list, not just one screenful.
        feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 480, 20000);
        StringBuilder posts = new StringBuilder();
        // Reads the laid-out children in their display order.
        for (int i = 0; i < feed.getChildCount(); i++) posts.append(((TextView) feed.getChildAt(i).findViewById(R.id.content)).getText()).append('|');
        return posts.toString();
    }
}
