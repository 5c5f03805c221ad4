/*
 * Wraps the activity_add_new_contact layout and two nested bindings, one for the first e-mail row
 * and one for the first phone row. bind finds the plain views by id. For each included row it
 * finds the row's root view and passes it to that row's binding class, so the row's inner views
 * are reached through addNewEmailLayout and addNewPhoneLayout. Nothing is built until all seven
 * lookups pass, so no field is ever null.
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
 * The add-contact form (AddNewContactActivity): back and save, and the details: the name block,
 * then the e-mail rows and the phone rows, each starting with an included first row.
 */
public final class ActivityAddNewContactBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView backIV;

    @NonNull
    public final LatoTextView saveTV;

    @NonNull
    public final LinearLayout contactDetailsLayout;

    @NonNull
    public final LinearLayout emailParentLayout;

    @NonNull
    public final AddNewEmailBinding addNewEmailLayout;

    @NonNull
    public final LinearLayout phoneNoParentLayout;

    @NonNull
    public final AddNewPhoneNumberBinding addNewPhoneLayout;

    /**
     * Private; bind calls it only after every view and nested binding exists, so the final fields
     * never hold null.
     */
    private ActivityAddNewContactBinding(
            @NonNull LinearLayout rootView,
            @NonNull AppCompatImageView backIV,
            @NonNull LatoTextView saveTV,
            @NonNull LinearLayout contactDetailsLayout,
            @NonNull LinearLayout emailParentLayout,
            @NonNull AddNewEmailBinding addNewEmailLayout,
            @NonNull LinearLayout phoneNoParentLayout,
            @NonNull AddNewPhoneNumberBinding addNewPhoneLayout) {
        this.rootView = rootView;
        this.backIV = backIV;
        this.saveTV = saveTV;
        this.contactDetailsLayout = contactDetailsLayout;
        this.emailParentLayout = emailParentLayout;
        this.addNewEmailLayout = addNewEmailLayout;
        this.phoneNoParentLayout = phoneNoParentLayout;
        this.addNewPhoneLayout = addNewPhoneLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so no LayoutParams are built for the root; the container that adds
     * getRoot() supplies them.
     */
    @NonNull
    public static ActivityAddNewContactBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached: the caller adds getRoot() to its window or container.
        return bind(inflater.inflate(R.layout.activity_add_new_contact, null, false));
    }

    /**
     * For example, if both save_tv and add_new_phone_layout are absent, the message names save_tv,
     * the second of the seven lookups.
     */
    @NonNull
    private static ActivityAddNewContactBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.back_iv;
        AppCompatImageView backIV = ViewBindings.findChildViewById(rootView, id);
        if (backIV == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.save_tv;
        LatoTextView saveTV = ViewBindings.findChildViewById(rootView, id);
        if (saveTV == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // contactDetailsLayout is checked before the e-mail and phone containers, so a layout
        // missing it fails before either row is bound.
        id = R.id.contact_details_layout;
        LinearLayout contactDetailsLayout = ViewBindings.findChildViewById(rootView, id);
        if (contactDetailsLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.email_parent_layout;
        LinearLayout emailParentLayout = ViewBindings.findChildViewById(rootView, id);
        if (emailParentLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.add_new_email_layout;
        // Read as a plain View because only its presence is checked here; its inner views are
        // bound in the next step.
        View addNewEmailLayoutView = ViewBindings.findChildViewById(rootView, id);
        if (addNewEmailLayoutView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // Runs only after the null check above, so AddNewEmailBinding.bind always receives a real
        // view.
        AddNewEmailBinding addNewEmailLayout = AddNewEmailBinding.bind(addNewEmailLayoutView);

        id = R.id.phone_no_parent_layout;
        LinearLayout phoneNoParentLayout = ViewBindings.findChildViewById(rootView, id);
        if (phoneNoParentLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.add_new_phone_layout;
        // Same pattern as the e-mail row: the included phone row's root is found first and
        // checked, then wrapped by AddNewPhoneNumberBinding.bind.
        View addNewPhoneLayoutView = ViewBindings.findChildViewById(rootView, id);
        if (addNewPhoneLayoutView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        AddNewPhoneNumberBinding addNewPhoneLayout = AddNewPhoneNumberBinding.bind(addNewPhoneLayoutView);

        // The root is cast to LinearLayout only here, after both nested bindings were built.
        return new ActivityAddNewContactBinding(
                (LinearLayout) rootView,
                backIV,
                saveTV,
                contactDetailsLayout,
                emailParentLayout,
                addNewEmailLayout,
                phoneNoParentLayout,
                addNewPhoneLayout);
    }
}
