/*
 * Holds typed references to the views of one e-mail row, so callers need not search for them by
 * id. The static bind takes a row that is already inflated, looks up its four child views in a
 * fixed order, and wraps them with the root in a binding whose fields are fixed at construction.
 * getRoot hands that same root back for attaching or inspecting. Nothing is cached between calls,
 * so each bind walks the view tree again.
 */
package databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The first e-mail row of the add-contact form: the add-row icon, the e-mail field, its divider and
 * its error text.
 */
public final class AddNewEmailBinding implements ViewBinding {

    /**
     * The view given to bind, kept private so callers reach the row only through getRoot.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppCompatImageView addEmailIV;

    @NonNull
    public final LatoEditText emailET;

    @NonNull
    public final View emailETView;

    @NonNull
    public final LatoTextView emailErrorTextView;

    private AddNewEmailBinding(
            @NonNull RelativeLayout rootView,
            @NonNull AppCompatImageView addEmailIV,
            @NonNull LatoEditText emailET,
            @NonNull View emailETView,
            @NonNull LatoTextView emailErrorTextView) {
        this.rootView = rootView;
        this.addEmailIV = addEmailIV;
        this.emailET = emailET;
        this.emailETView = emailETView;
        this.emailErrorTextView = emailErrorTextView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * rootView must be the row's RelativeLayout. The cast happens only after all four lookups
     * succeed, so a root of another type passes the lookups and then fails with
     * ClassCastException.
     */
    @NonNull
    public static AddNewEmailBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.add_email_iv;
        AppCompatImageView addEmailIV = ViewBindings.findChildViewById(rootView, id);
        if (addEmailIV == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.email_et;
        LatoEditText emailET = ViewBindings.findChildViewById(rootView, id);
        if (emailET == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.email_et_view;
        View emailETView = ViewBindings.findChildViewById(rootView, id);
        if (emailETView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.email_error_text_view;
        LatoTextView emailErrorTextView = ViewBindings.findChildViewById(rootView, id);
        if (emailErrorTextView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        return new AddNewEmailBinding(
                (RelativeLayout) rootView,
                addEmailIV,
                emailET,
                emailETView,
                emailErrorTextView);
    }
}
