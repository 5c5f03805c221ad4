/*
 * Gives typed access to the six views of a phone row of the form. bind receives an inflated row,
 * resolves each child by its id in a fixed order, and builds a binding whose getRoot returns the
 * row itself. The public final fields let callers read the number, show the dial code and flag,
 * and set the error text without further lookups. Because the fields are set once, a binding
 * belongs to one row, and each extra row that is inflated needs its own bind call.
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
 * A phone row of the add-contact form: the add-row icon, the country flag and dial code, the number,
 * its divider and its error text. AddNewContactActivity also inflates this layout for further rows
 * and finds their views by these ids.
 */
public final class AddNewPhoneNumberBinding implements ViewBinding {

    /**
     * The row passed to bind, which getRoot returns.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppCompatImageView addPhoneIV;

    @NonNull
    public final AppCompatImageView countryFlagIV;

    @NonNull
    public final LatoTextView countryCodeTV;

    @NonNull
    public final LatoEditText phoneET;

    @NonNull
    public final View phoneETView;

    @NonNull
    public final LatoTextView phoneNoErrorTV;

    private AddNewPhoneNumberBinding(
            @NonNull RelativeLayout rootView,
            @NonNull AppCompatImageView addPhoneIV,
            @NonNull AppCompatImageView countryFlagIV,
            @NonNull LatoTextView countryCodeTV,
            @NonNull LatoEditText phoneET,
            @NonNull View phoneETView,
            @NonNull LatoTextView phoneNoErrorTV) {
        this.rootView = rootView;
        this.addPhoneIV = addPhoneIV;
        this.countryFlagIV = countryFlagIV;
        this.countryCodeTV = countryCodeTV;
        this.phoneET = phoneET;
        this.phoneETView = phoneETView;
        this.phoneNoErrorTV = phoneNoErrorTV;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Several field names differ from the ids they are found by: phoneET comes from phoneTV,
     * phoneETView from phoneDividerView, and phoneNoErrorTV from phoneErrorTV. A search of the
     * layout for a field's name will therefore not find its view, and the layout must keep these
     * ids.
     */
    @NonNull
    public static AddNewPhoneNumberBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.addPhoneIV;
        AppCompatImageView addPhoneIV = ViewBindings.findChildViewById(rootView, id);
        if (addPhoneIV == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.countryFlagIV;
        AppCompatImageView countryFlagIV = ViewBindings.findChildViewById(rootView, id);
        if (countryFlagIV == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.countryCodeTV;
        LatoTextView countryCodeTV = ViewBindings.findChildViewById(rootView, id);
        if (countryCodeTV == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.phoneTV;
        LatoEditText phoneET = ViewBindings.findChildViewById(rootView, id);
        if (phoneET == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.phoneDividerView;
        View phoneETView = ViewBindings.findChildViewById(rootView, id);
        if (phoneETView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.phoneErrorTV;
        LatoTextView phoneNoErrorTV = ViewBindings.findChildViewById(rootView, id);
        if (phoneNoErrorTV == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The cast is the last step, so a row whose root is not a RelativeLayout fails here with
        // ClassCastException even when every child was found.
        return new AddNewPhoneNumberBinding(
                (RelativeLayout) rootView,
                addPhoneIV,
                countryFlagIV,
                countryCodeTV,
                phoneET,
                phoneETView,
                phoneNoErrorTV);
    }
}
