/*
 * Gives typed access to a header text view and a ListView inside a mention layout that is already
 * inflated. Callers inflate the layout themselves and pass its root to bind. bind resolves
 * mention_header and then mention_listview, and throws NullPointerException at the first one that
 * is absent. The holder it returns never changes.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The @mention picker of ShareChatMessageSheet: its header ("Recents" or "Matches") and list.
 */
public final class MentionLayoutBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LatoTextView mentionHeader;

    /**
     * Only the ListView itself is held; its adapter and data are set elsewhere.
     */
    @NonNull
    public final ListView mentionListview;

    private MentionLayoutBinding(
            @NonNull LinearLayout rootView,
            @NonNull LatoTextView mentionHeader,
            @NonNull ListView mentionListview) {
        this.rootView = rootView;
        this.mentionHeader = mentionHeader;
        this.mentionListview = mentionListview;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * rootView must be the LinearLayout root of the mention layout; a child view or a layout with
     * another root fails in the lookups or in the final cast.
     */
    @NonNull
    public static MentionLayoutBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.mention_header;
        LatoTextView mentionHeader = ViewBindings.findChildViewById(rootView, id);
        if (mentionHeader == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.mention_listview;
        ListView mentionListview = ViewBindings.findChildViewById(rootView, id);
        if (mentionListview == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        return new MentionLayoutBinding(
                (LinearLayout) rootView,
                mentionHeader,
                mentionListview);
    }
}
