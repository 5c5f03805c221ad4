/*
 * Gives the settings screen its views through view binding. inflate builds activity_settings
 * without a parent. bind then looks up, in order, the back button, the two options every user
 * sees, the admin title, divider and two admin options, and the logout option, stopping with
 * NullPointerException at the first id it cannot find. The admin views are looked up like the
 * rest, so they must stay in the layout even when hidden.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The settings screen (SettingsActivity): back, the options every user has, and the admin section
 * that members and guests do not see.
 */
public final class ActivitySettingsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView backButton;

    @NonNull
    public final LatoTextView notificationOption;

    @NonNull
    public final LatoTextView termsOption;

    @NonNull
    public final LatoTextView adminSectionTitle;

    /**
     * Typed as a plain View, so the divider can be any view class in the layout.
     */
    @NonNull
    public final View adminSectionDivider;

    @NonNull
    public final LatoTextView manageAccountOption;

    @NonNull
    public final LatoTextView managePeopleOption;

    @NonNull
    public final LatoTextView logoutOption;

    /**
     * Private: only bind constructs instances, after checking the root and all eight views.
     */
    private ActivitySettingsBinding(
            @NonNull LinearLayout rootView,
            @NonNull AppCompatImageView backButton,
            @NonNull LatoTextView notificationOption,
            @NonNull LatoTextView termsOption,
            @NonNull LatoTextView adminSectionTitle,
            @NonNull View adminSectionDivider,
            @NonNull LatoTextView manageAccountOption,
            @NonNull LatoTextView managePeopleOption,
            @NonNull LatoTextView logoutOption) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.notificationOption = notificationOption;
        this.termsOption = termsOption;
        this.adminSectionTitle = adminSectionTitle;
        this.adminSectionDivider = adminSectionDivider;
        this.manageAccountOption = manageAccountOption;
        this.managePeopleOption = managePeopleOption;
        this.logoutOption = logoutOption;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached: the caller adds getRoot() to its window or container.
        return bind(inflater.inflate(R.layout.activity_settings, null, false));
    }

    @NonNull
    private static ActivitySettingsBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.back_button;
        // findChildViewById searches the whole subtree below rootView, so a view nested several
        // groups deep is still found.
        AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton == null) {
            // The message carries the id's resource name, for example one ending in
            // id/back_button, which points straight at the view to restore.
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.notification_option;
        LatoTextView notificationOption = ViewBindings.findChildViewById(rootView, id);
        if (notificationOption == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.terms_option;
        LatoTextView termsOption = ViewBindings.findChildViewById(rootView, id);
        if (termsOption == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The admin section is required here even for members and guests; hiding it is left to the
        // caller, and removing it from the layout makes bind throw.
        id = R.id.admin_section_title;
        LatoTextView adminSectionTitle = ViewBindings.findChildViewById(rootView, id);
        if (adminSectionTitle == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.admin_section_divider;
        View adminSectionDivider = ViewBindings.findChildViewById(rootView, id);
        if (adminSectionDivider == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // Both admin options are text views; a different view class under the same id fails the
        // generic cast in findChildViewById.
        id = R.id.manage_account_option;
        LatoTextView manageAccountOption = ViewBindings.findChildViewById(rootView, id);
        if (manageAccountOption == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.manage_people_option;
        LatoTextView managePeopleOption = ViewBindings.findChildViewById(rootView, id);
        if (managePeopleOption == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // logoutOption is checked last, so when several views are missing, the message names only
        // the first one in this order.
        id = R.id.logout_option;
        LatoTextView logoutOption = ViewBindings.findChildViewById(rootView, id);
        if (logoutOption == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The root must be a LinearLayout for this cast to hold, since getRoot promises that type.
        return new ActivitySettingsBinding(
                (LinearLayout) rootView,
                backButton,
                notificationOption,
                termsOption,
                adminSectionTitle,
                adminSectionDivider,
                manageAccountOption,
                managePeopleOption,
                logoutOption);
    }
}
