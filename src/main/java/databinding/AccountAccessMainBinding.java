/*
 * Wraps the account_access_main layout so callers reach its back button and title as typed fields.
 * inflate builds a detached tree and passes it to bind. bind null-checks each required child
 * before the private constructor runs, so a binding never holds a null view.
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
 * The title bar of AccountAccessMainActivity: back and the title (which also shows errors).
 */
public final class AccountAccessMainBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView backButton;

    @NonNull
    public final LatoTextView titleText;

    private AccountAccessMainBinding(
            @NonNull LinearLayout rootView,
            @NonNull AppCompatImageView backButton,
            @NonNull LatoTextView titleText) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, no LayoutParams are built for the root; the container that adds getRoot()
     * supplies its own.
     */
    @NonNull
    public static AccountAccessMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached: the caller adds getRoot() to its window or container.
        return bind(inflater.inflate(R.layout.account_access_main, null, false));
    }

    @NonNull
    private static AccountAccessMainBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.back_button;
        // findChildViewById looks only below rootView, so the root's own id never matches. The
        // reused id variable lets the message name whichever lookup failed.
        AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.title_text;
        LatoTextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The root is cast only after both lookups pass, so a root that is not a LinearLayout
        // fails here with a ClassCastException rather than a missing-view error.
        return new AccountAccessMainBinding(
                (LinearLayout) rootView,
                backButton,
                titleText);
    }
}
