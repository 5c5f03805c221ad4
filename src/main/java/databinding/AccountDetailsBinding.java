/*
 * Wraps the account_details layout so the activity reaches its eleven views as typed fields: a
 * title bar, a status area with retry, and a details container. inflate builds a detached tree and
 * passes it to bind. bind looks up ten children in a fixed order and builds the binding only when
 * all are present; the root itself is the eleventh view, returned by getRoot. The constructor is
 * private and called only from bind, and the fields are final, so every public field stays
 * non-null for the binding's life.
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
 * The account details screen (AccountDetailsActivity): back, the title, the loading or error status
 * with retry, and the company name, address, e-mail and phone.
 */
public final class AccountDetailsBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView backButton;

    @NonNull
    public final LatoTextView titleText;

    @NonNull
    public final LinearLayout statusContainer;

    @NonNull
    public final LatoTextView statusText;

    @NonNull
    public final LatoTextView retryButton;

    @NonNull
    public final LinearLayout detailsContainer;

    @NonNull
    public final LatoTextView companyNameText;

    @NonNull
    public final LatoTextView addressText;

    @NonNull
    public final LatoTextView emailText;

    @NonNull
    public final LatoTextView phoneText;

    /**
     * Takes views that are already checked; the order of parameters matches the order of lookups
     * in bind.
     */
    private AccountDetailsBinding(
            @NonNull LinearLayout rootView,
            @NonNull AppCompatImageView backButton,
            @NonNull LatoTextView titleText,
            @NonNull LinearLayout statusContainer,
            @NonNull LatoTextView statusText,
            @NonNull LatoTextView retryButton,
            @NonNull LinearLayout detailsContainer,
            @NonNull LatoTextView companyNameText,
            @NonNull LatoTextView addressText,
            @NonNull LatoTextView emailText,
            @NonNull LatoTextView phoneText) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.titleText = titleText;
        this.statusContainer = statusContainer;
        this.statusText = statusText;
        this.retryButton = retryButton;
        this.detailsContainer = detailsContainer;
        this.companyNameText = companyNameText;
        this.addressText = addressText;
        this.emailText = emailText;
        this.phoneText = phoneText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * A null parent means no LayoutParams are built for the root here; whoever adds getRoot() to a
     * container supplies them.
     */
    @NonNull
    public static AccountDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached: the caller adds getRoot() to its window or container.
        return bind(inflater.inflate(R.layout.account_details, null, false));
    }

    /**
     * For example, if both status_text and email_text are absent, the thrown message names
     * status_text, because it is looked up fourth and email_text ninth.
     */
    @NonNull
    private static AccountDetailsBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.back_button;
        // findChildViewById searches only the descendants of rootView, so an id on the root itself
        // is not found and would fail this check.
        AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton == null) {
            // getResourceName turns the numeric id into a "package:id/back_button" style name, so
            // the message is readable without the R table.
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.title_text;
        LatoTextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.status_container;
        LinearLayout statusContainer = ViewBindings.findChildViewById(rootView, id);
        if (statusContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.status_text;
        LatoTextView statusText = ViewBindings.findChildViewById(rootView, id);
        if (statusText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.retry_button;
        LatoTextView retryButton = ViewBindings.findChildViewById(rootView, id);
        if (retryButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.details_container;
        LinearLayout detailsContainer = ViewBindings.findChildViewById(rootView, id);
        if (detailsContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The four detail views come after detailsContainer in lookup order. A missing one is
        // reported only once the title, status views and container were all found.
        id = R.id.company_name_text;
        LatoTextView companyNameText = ViewBindings.findChildViewById(rootView, id);
        if (companyNameText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.address_text;
        LatoTextView addressText = ViewBindings.findChildViewById(rootView, id);
        if (addressText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.email_text;
        LatoTextView emailText = ViewBindings.findChildViewById(rootView, id);
        if (emailText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.phone_text;
        LatoTextView phoneText = ViewBindings.findChildViewById(rootView, id);
        if (phoneText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The cast to LinearLayout runs after all ten lookups pass; a root of another type gets
        // that far and then fails with a ClassCastException.
        return new AccountDetailsBinding(
                (LinearLayout) rootView,
                backButton,
                titleText,
                statusContainer,
                statusText,
                retryButton,
                detailsContainer,
                companyNameText,
                addressText,
                emailText,
                phoneText);
    }
}
