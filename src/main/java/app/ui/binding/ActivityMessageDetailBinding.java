/*
 * Collects the message detail screen's views with view binding. inflate builds the
 * activity_message_detail tree detached and passes its root to bind. bind finds six required
 * children in a fixed order, throwing NullPointerException at the first one that is missing, and
 * hands the share include's root to InteractionShareBinding.bind. The private constructor just
 * stores the results, so callers get either non-null fields or no binding at all.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * MessageDetailActivityNew's screen: the title (the customer's name, which opens the profile), the
 * time, the action, menu and bottom bars, and the included share actions.
 */
public final class ActivityMessageDetailBinding implements ViewBinding {

    /**
     * The inflated root; getRoot returns it typed as LinearLayout rather than View.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LatoTextView titleTv;

    @NonNull
    public final LatoTextView timeTv;

    @NonNull
    public final ConstraintLayout actionLayout;

    @NonNull
    public final LinearLayout menuLayout;

    @NonNull
    public final LinearLayout bottomLayout;

    /**
     * A nested binding, not a view: the share layout's own views are reached through this object.
     */
    @NonNull
    public final InteractionShareBinding interactionShareLayout;

    private ActivityMessageDetailBinding(
            @NonNull LinearLayout rootView,
            @NonNull LatoTextView titleTv,
            @NonNull LatoTextView timeTv,
            @NonNull ConstraintLayout actionLayout,
            @NonNull LinearLayout menuLayout,
            @NonNull LinearLayout bottomLayout,
            @NonNull InteractionShareBinding interactionShareLayout) {
        this.rootView = rootView;
        this.titleTv = titleTv;
        this.timeTv = timeTv;
        this.actionLayout = actionLayout;
        this.menuLayout = menuLayout;
        this.bottomLayout = bottomLayout;
        this.interactionShareLayout = interactionShareLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMessageDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached: the caller adds getRoot() to its window or container.
        return bind(inflater.inflate(R.layout.activity_message_detail, null, false));
    }

    @NonNull
    private static ActivityMessageDetailBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.title_tv;
        // Each lookup reuses the single id variable, so the exception can report whichever id
        // failed.
        LatoTextView titleTv = ViewBindings.findChildViewById(rootView, id);
        if (titleTv == null) {
            // getResourceName turns the int id into its package:id/name form, so the message reads
            // like one ending in id/title_tv rather than a bare number.
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.time_tv;
        LatoTextView timeTv = ViewBindings.findChildViewById(rootView, id);
        if (timeTv == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.action_layout;
        // ViewBindings.findChildViewById is generic, so the assignment casts the found view to
        // ConstraintLayout; a view of another class under this id would throw ClassCastException.
        ConstraintLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
        if (actionLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.menu_layout;
        LinearLayout menuLayout = ViewBindings.findChildViewById(rootView, id);
        if (menuLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.bottom_layout;
        LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
        if (bottomLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.interaction_share_layout;
        // Found as a plain View because only its root is needed here; the include's id replaces
        // the id of the included layout's root.
        View interactionShareLayoutView = ViewBindings.findChildViewById(rootView, id);
        if (interactionShareLayoutView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // The included layout's children are looked up by InteractionShareBinding.bind, starting
        // from that root.
        InteractionShareBinding interactionShareLayout = InteractionShareBinding.bind(interactionShareLayoutView);

        // The cast needs the layout root to be a LinearLayout, matching the type of the rootView
        // field.
        return new ActivityMessageDetailBinding(
                (LinearLayout) rootView,
                titleTv,
                timeTv,
                actionLayout,
                menuLayout,
                bottomLayout,
                interactionShareLayout);
    }
}
