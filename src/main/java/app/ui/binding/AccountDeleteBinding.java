/*
 * Inflates the account_delete layout and collects its three text views into typed fields. bind
 * looks each one up under the root by id and throws a NullPointerException naming the first
 * missing id. It then casts the root to LinearLayout, so the layout's top view must be one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The account-deletion step of AccountDeleteFragment: the message addressed to the user, the
 * delete button (which asks for confirmation) and the button that moves on to the help step.
 */
public final class AccountDeleteBinding implements ViewBinding {

    /**
     * The same view getRoot returns, which the caller adds to its container.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LatoTextView messageText;

    @NonNull
    public final LatoTextView deleteButton;

    @NonNull
    public final LatoTextView submitButton;

    private AccountDeleteBinding(
            @NonNull LinearLayout rootView,
            @NonNull LatoTextView messageText,
            @NonNull LatoTextView deleteButton,
            @NonNull LatoTextView submitButton) {
        this.rootView = rootView;
        this.messageText = messageText;
        this.deleteButton = deleteButton;
        this.submitButton = submitButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The parent only supplies layout parameters; the view is not attached to it.
     */
    @NonNull
    public static AccountDeleteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // bind is private, so this is the only way to create the binding, and it always inflates a
        // fresh view tree.
        return bind(inflater.inflate(R.layout.account_delete, parent, false));
    }

    @NonNull
    private static AccountDeleteBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.message_text;
        LatoTextView messageText = ViewBindings.findChildViewById(rootView, id);
        if (messageText == null) {
            // The message uses getResourceName, so it shows the full resource name of the missing
            // view, not just a number.
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.delete_button;
        LatoTextView deleteButton = ViewBindings.findChildViewById(rootView, id);
        if (deleteButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.submit_button;
        LatoTextView submitButton = ViewBindings.findChildViewById(rootView, id);
        if (submitButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // A root of any other type fails here with a ClassCastException, after all three lookups
        // have passed.
        return new AccountDeleteBinding(
                (LinearLayout) rootView,
                messageText,
                deleteButton,
                submitButton);
    }
}
