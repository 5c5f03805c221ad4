/*
 * Binds the availability-note layout: a RelativeLayout holding the description, and an image view
 * that closes the note. bind resolves availability_description_layout, then
 * status_note_close_icon. It throws NullPointerException with the id's resource name at the first
 * one that is absent. Otherwise it wraps both, together with the LinearLayout root, in a holder
 * whose fields never change.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;

/**
 * The availability note above the inbox (ContentBinding.statusNoteLayout): its description area
 * and close icon.
 */
public final class StatusNoteLayoutBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Held only as the container; its children are not looked up here and must be reached through
     * it.
     */
    @NonNull
    public final RelativeLayout availabilityDescriptionLayout;

    /**
     * No click handling is attached here; whoever binds the layout sets it.
     */
    @NonNull
    public final AppCompatImageView statusNoteCloseIcon;

    private StatusNoteLayoutBinding(
            @NonNull LinearLayout rootView,
            @NonNull RelativeLayout availabilityDescriptionLayout,
            @NonNull AppCompatImageView statusNoteCloseIcon) {
        this.rootView = rootView;
        this.availabilityDescriptionLayout = availabilityDescriptionLayout;
        this.statusNoteCloseIcon = statusNoteCloseIcon;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * If both views are missing, only availability_description_layout is reported, since the
     * lookups run in that order.
     */
    @NonNull
    public static StatusNoteLayoutBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.availability_description_layout;
        RelativeLayout availabilityDescriptionLayout = ViewBindings.findChildViewById(rootView, id);
        if (availabilityDescriptionLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.status_note_close_icon;
        AppCompatImageView statusNoteCloseIcon = ViewBindings.findChildViewById(rootView, id);
        if (statusNoteCloseIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The LinearLayout cast runs last, so a wrong root type shows up as ClassCastException
        // only when both children exist.
        return new StatusNoteLayoutBinding(
                (LinearLayout) rootView,
                availabilityDescriptionLayout,
                statusNoteCloseIcon);
    }
}
