/*
 * Wraps the activity_manage_business_account layout so the activity reaches its title, toolbar
 * action, two row layouts and contact button as typed fields. bind looks up the five children in
 * order and builds the binding only when all exist, so none of the public fields is null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The manage-business-account screen: the title and toolbar action, the business hours and
 * billing rows, and "contact us".
 */
public final class ActivityManageBusinessAccountBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LatoTextView titleText;

    @NonNull
    public final LatoTextView toolbarActionButton;

    @NonNull
    public final LinearLayout businessHoursLayout;

    @NonNull
    public final LinearLayout billingLayout;

    @NonNull
    public final LatoTextView contactUsButton;

    /**
     * Private and called only from bind, after every argument was null-checked.
     */
    private ActivityManageBusinessAccountBinding(
            @NonNull LinearLayout rootView,
            @NonNull LatoTextView titleText,
            @NonNull LatoTextView toolbarActionButton,
            @NonNull LinearLayout businessHoursLayout,
            @NonNull LinearLayout billingLayout,
            @NonNull LatoTextView contactUsButton) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.toolbarActionButton = toolbarActionButton;
        this.businessHoursLayout = businessHoursLayout;
        this.billingLayout = billingLayout;
        this.contactUsButton = contactUsButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is passed, so no LayoutParams are created for the root; the container that adds
     * getRoot() provides them.
     */
    @NonNull
    public static ActivityManageBusinessAccountBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached: the caller adds getRoot() to its window or container.
        return bind(inflater.inflate(R.layout.activity_manage_business_account, null, false));
    }

    /**
     * There is no back-button lookup here; title_text comes first. If both billing_layout and
     * contact_us_button are absent, the message names billing_layout, the fourth lookup.
     */
    @NonNull
    private static ActivityManageBusinessAccountBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.title_text;
        // findChildViewById searches only below rootView, so an id set on the root itself would
        // not satisfy this lookup.
        LatoTextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.toolbar_action_button;
        LatoTextView toolbarActionButton = ViewBindings.findChildViewById(rootView, id);
        if (toolbarActionButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.business_hours_layout;
        LinearLayout businessHoursLayout = ViewBindings.findChildViewById(rootView, id);
        if (businessHoursLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.billing_layout;
        LinearLayout billingLayout = ViewBindings.findChildViewById(rootView, id);
        if (billingLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.contact_us_button;
        // contact_us_button is the last lookup, so a layout missing only it passes four checks
        // before failing here.
        LatoTextView contactUsButton = ViewBindings.findChildViewById(rootView, id);
        if (contactUsButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The cast to LinearLayout follows all five checks; a root of another type fails here with
        // a ClassCastException.
        return new ActivityManageBusinessAccountBinding(
                (LinearLayout) rootView,
                titleText,
                toolbarActionButton,
                businessHoursLayout,
                billingLayout,
                contactUsButton);
    }
}
