/*
 * Wraps the two option rows of a small sheet, team_option and contacts_option, both LatoTextView.
 * A bind-only holder takes a view the caller inflated; this one is created through inflate, which
 * inflates its own layout and passes the result to the private bind. bind fetches both children by
 * id and fails on the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The two choices of the "manage people" sheet in SettingsActivity: team members or contacts.
 */
public final class ManageTeamOptionBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LatoTextView teamOption;

    @NonNull
    public final LatoTextView contactsOption;

    private ManageTeamOptionBinding(
            @NonNull LinearLayout rootView,
            @NonNull LatoTextView teamOption,
            @NonNull LatoTextView contactsOption) {
        this.rootView = rootView;
        this.teamOption = teamOption;
        this.contactsOption = contactsOption;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With a null parent, the root's layout_ attributes produce no LayoutParams, so the container
     * the caller adds it to decides its size.
     */
    @NonNull
    public static ManageTeamOptionBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached: the caller adds getRoot() to its window or container.
        return bind(inflater.inflate(R.layout.manage_team_option, null, false));
    }

    /**
     * Private, and called only from inflate, so rootView is always the root of manage_team_option.
     */
    @NonNull
    private static ManageTeamOptionBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.team_option;
        LatoTextView teamOption = ViewBindings.findChildViewById(rootView, id);
        if (teamOption == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.contacts_option;
        LatoTextView contactsOption = ViewBindings.findChildViewById(rootView, id);
        if (contactsOption == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // Throws ClassCastException if the layout's root is not a LinearLayout.
        return new ManageTeamOptionBinding(
                (LinearLayout) rootView,
                teamOption,
                contactsOption);
    }
}
