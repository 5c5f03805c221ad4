/*
 * Holds typed references to the reminder, notes and share rows of a layout that is already
 * inflated, so callers can reach them without findViewById. The static bind looks up each required
 * child by id in a fixed order and throws at the first one that is absent. Otherwise it builds a
 * holder whose fields never change, and getRoot hands back the view that was passed in. Every
 * field is set once in the private constructor, so bind is the only way to get a holder.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The reminder, notes and share actions under an interaction in MessageDetailActivityNew.
 */
public final class InteractionShareBinding implements ViewBinding {

    /**
     * The view given to bind, returned as it is by getRoot; it must be a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout reminderLayout;

    @NonNull
    public final LatoTextView reminderTv;

    @NonNull
    public final LinearLayout notesLayout;

    @NonNull
    public final LinearLayout shareLayout;

    private InteractionShareBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout reminderLayout,
            @NonNull LatoTextView reminderTv,
            @NonNull LinearLayout notesLayout,
            @NonNull LinearLayout shareLayout) {
        this.rootView = rootView;
        this.reminderLayout = reminderLayout;
        this.reminderTv = reminderTv;
        this.notesLayout = notesLayout;
        this.shareLayout = shareLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups run in the order reminder_layout, reminder_tv, notes_layout, share_layout, so if
     * both reminder_tv and share_layout are missing, the exception names reminder_tv only.
     */
    @NonNull
    public static InteractionShareBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.reminder_layout;
        LinearLayout reminderLayout = ViewBindings.findChildViewById(rootView, id);
        if (reminderLayout == null) {
            // The message gives the id's resource name rather than its number, so the missing view
            // can be traced to the layout.
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.reminder_tv;
        LatoTextView reminderTv = ViewBindings.findChildViewById(rootView, id);
        if (reminderTv == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.notes_layout;
        LinearLayout notesLayout = ViewBindings.findChildViewById(rootView, id);
        if (notesLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.share_layout;
        LinearLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
        if (shareLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The root is cast only after all four lookups succeed, so a root that is not a
        // LinearLayout fails here with ClassCastException rather than earlier.
        return new InteractionShareBinding(
                (LinearLayout) rootView,
                reminderLayout,
                reminderTv,
                notesLayout,
                shareLayout);
    }
}
