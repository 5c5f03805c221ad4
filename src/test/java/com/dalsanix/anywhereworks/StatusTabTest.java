/*
 * Opens home for a signed-in owner and checks the Status tab. It takes the StatusFragment's view,
 * waits until the feed adapter holds three posts and the toolbar shows the unread count, then lays
 * the feed out so its rows can be read. It then checks the name and avatar, passes a presence
 * message to WebSocketManager and waits for the presence label to change. The texts helper turns a
 * view tree into one string that can be compared.
 */
package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.StatusFragment;
import app.websocket.WebSocketManager;

/** Home's Status tab (StatusFragment) as it opens: the user's header and presence, the feed's first page, the unread badge. */
@RunWith(RobolectricTestRunner.class)
public class StatusTabTest {

    @Test
    public void statusTabShowsHeaderPresenceFirstFeedPageAndUnreadCount() throws Exception {
        App.server();
        FragmentActivity home = (FragmentActivity) App.home("maya@harbourbakery.example", "Sourdough#1");
        View status = null;
        // The tab's views come from the StatusFragment found among the activity's fragments, so
        // one must be attached when home opens.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof StatusFragment) status = f.getView();
        TextView presence = status.findViewById(R.id.status_text);
        RecyclerView feed = status.findViewById(R.id.feed_list);
        App.await("the feed's first page", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 3);
        // texts gives every visible, non-empty text followed by a space, so "2 " means the toolbar
        // shows the count 2 and no other text.
        App.await("the unread count", () -> texts(StatusFragment.toolbar).equals("2 "));
        // A RecyclerView adds no child views until a measure and layout pass runs, even when its
        // adapter has items. An exact 480 by 2000 pass binds the rows, so the loop below reads
        // them in order from the top.
        feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 480, 2000);
        StringBuilder posts = new StringBuilder();
        for (int i = 0; i < feed.getChildCount(); i++) posts.append(((TextView) feed.getChildAt(i).findViewById(R.id.content)).getText()).append('\n');
        assertEquals("Closing early on Friday for the stock take\nRye starter is ready for the morning bake\nFront door sign is fixed\n", posts.toString());
        assertEquals("Maya Lindqvist", ((TextView) status.findViewById(R.id.name_text)).getText().toString());
        assertNotNull(((ImageView) status.findViewById(R.id.avatar_view)).getDrawable());

        // the realtime socket tells the app her presence as another of her devices set it
        WebSocketManager.getInstance(home).handleSocketResponse("{\"type\":\"presence\",\"userInfo\":{\"userId\":\"U1\"},\"data\":{\"status\":"
                + "{\"connectionStatus\":\"online\",\"applicationStatus\":{\"userStatus\":\"online\",\"msg\":\"Available\",\"device\":{\"id\":\"web-1\",\"type\":\"web\"}}}}}");
        // The message is for U1, the signed-in user, and sets her online from a web device with
        // the message Available. The label's own text is expected to end in a space.
        App.await("her presence", () -> presence.getText().toString().equals("Online "));
    }

    /** The visible texts under a view, each followed by a space. */
    static String texts(View view) {
        // A view that is not visible hides everything under it, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) return "";
        // An empty text view adds nothing, so it leaves no stray space. For example, a toolbar
        // with an empty title and a visible badge "2" gives "2 ".
        if (view instanceof TextView) return ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() + " " : "";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
