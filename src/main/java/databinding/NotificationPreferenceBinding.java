/*
 * Binds the notification preference screen's layout to typed fields. The only way in is inflate,
 * which inflates the layout without a parent and passes it to the private bind. bind resolves the
 * back, description, three level options and save views in order and wraps them with the root.
 * Callers then read and set these views through the public final fields and attach getRoot
 * themselves. A binding stays tied to the one view tree it was made from.
 */
package databinding;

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
 * The notification preference screen: back, the description of the chosen level, the three levels
 * (all, focus, none; the chosen one is selected) and save.
 */
public final class NotificationPreferenceBinding implements ViewBinding {

    /**
     * The inflated LinearLayout root, which getRoot returns.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView backButton;

    @NonNull
    public final LatoTextView descriptionText;

    @NonNull
    public final LatoTextView allOption;

    @NonNull
    public final LatoTextView focusOption;

    @NonNull
    public final LatoTextView noneOption;

    @NonNull
    public final LatoTextView saveButton;

    private NotificationPreferenceBinding(
            @NonNull LinearLayout rootView,
            @NonNull AppCompatImageView backButton,
            @NonNull LatoTextView descriptionText,
            @NonNull LatoTextView allOption,
            @NonNull LatoTextView focusOption,
            @NonNull LatoTextView noneOption,
            @NonNull LatoTextView saveButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.descriptionText = descriptionText;
        this.allOption = allOption;
        this.focusOption = focusOption;
        this.noneOption = noneOption;
        this.saveButton = saveButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Because no parent is passed, LayoutInflater does not build layout params from the root's
     * layout_ attributes, so the container the root is later added to decides its size.
     */
    @NonNull
    public static NotificationPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached: the caller adds getRoot() to its window or container.
        return bind(inflater.inflate(R.layout.notification_preference, null, false));
    }

    /**
     * Private, so every binding here comes from a fresh inflation of notification_preference. The
     * cast of the root to LinearLayout holds as long as that layout's root stays a LinearLayout.
     */
    @NonNull
    private static NotificationPreferenceBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.back_button;
        AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.description_text;
        LatoTextView descriptionText = ViewBindings.findChildViewById(rootView, id);
        if (descriptionText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // all_option, focus_option and none_option must each exist in the layout. Dropping any one
        // of the three levels makes inflate throw NullPointerException.
        id = R.id.all_option;
        LatoTextView allOption = ViewBindings.findChildViewById(rootView, id);
        if (allOption == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.focus_option;
        LatoTextView focusOption = ViewBindings.findChildViewById(rootView, id);
        if (focusOption == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.none_option;
        LatoTextView noneOption = ViewBindings.findChildViewById(rootView, id);
        if (noneOption == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.save_button;
        LatoTextView saveButton = ViewBindings.findChildViewById(rootView, id);
        if (saveButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        return new NotificationPreferenceBinding(
                (LinearLayout) rootView,
                backButton,
                descriptionText,
                allOption,
                focusOption,
                noneOption,
                saveButton);
    }
}
