/*
 * Inflates the branded reset-password layout without a parent and exposes the e-mail field and the
 * send and cancel buttons. bind looks up each view in that order and throws a NullPointerException
 * naming the first one missing. The root is cast to LinearLayout, and getRootLayout and getRoot
 * both return that same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The branded reset-password screen (BrandingResetPasswordActivityNew): the e-mail field and the
 * send and cancel buttons. The activity shows getRootLayout().
 */
public final class ActivityBrandingResetPasswordBinding implements ViewBinding {

    /**
     * getRootLayout and getRoot both return this object, so either one can be used to show the
     * screen.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LatoEditText emailInput;

    @NonNull
    public final LatoTextView submitButton;

    @NonNull
    public final LatoTextView cancelButton;

    private ActivityBrandingResetPasswordBinding(
            @NonNull LinearLayout rootView,
            @NonNull LatoEditText emailInput,
            @NonNull LatoTextView submitButton,
            @NonNull LatoTextView cancelButton) {
        this.rootView = rootView;
        this.emailInput = emailInput;
        this.submitButton = submitButton;
        this.cancelButton = cancelButton;
    }

    @NonNull
    public LinearLayout getRootLayout() {
        return rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBrandingResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached: the caller adds getRoot() to its window or container.
        return bind(inflater.inflate(R.layout.activity_branding_reset_password, null, false));
    }

    @NonNull
    private static ActivityBrandingResetPasswordBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.email_input;
        // ViewBindings.findChildViewById searches below the root for the id; a null result stops
        // binding with the exception.
        LatoEditText emailInput = ViewBindings.findChildViewById(rootView, id);
        if (emailInput == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.submit_button;
        LatoTextView submitButton = ViewBindings.findChildViewById(rootView, id);
        if (submitButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // Checked last, so if both buttons are missing the error names submit_button.
        id = R.id.cancel_button;
        LatoTextView cancelButton = ViewBindings.findChildViewById(rootView, id);
        if (cancelButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // This cast fails with a ClassCastException if the layout's top view is not a
        // LinearLayout.
        return new ActivityBrandingResetPasswordBinding(
                (LinearLayout) rootView,
                emailInput,
                submitButton,
                cancelButton);
    }
}
