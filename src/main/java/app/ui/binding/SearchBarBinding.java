/*
 * Binds a search bar that is already inflated: a LatoEditText for the query and an image view that
 * clears it. bind resolves search_input, then clear_button, and stops with NullPointerException at
 * the first one missing. The holder it returns keeps both views and the LinearLayout root for its
 * lifetime.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;

/**
 * A search field with its clear button (ManageContactActivity's search bar).
 */
public final class SearchBarBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * Text listeners are not attached here; this holder only exposes the field.
     */
    @NonNull
    public final LatoEditText searchInput;

    @NonNull
    public final AppCompatImageView clearButton;

    private SearchBarBinding(
            @NonNull LinearLayout rootView,
            @NonNull LatoEditText searchInput,
            @NonNull AppCompatImageView clearButton) {
        this.rootView = rootView;
        this.searchInput = searchInput;
        this.clearButton = clearButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * If both views are missing, only search_input is named in the exception, because the first
     * failed lookup throws.
     */
    @NonNull
    public static SearchBarBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.search_input;
        LatoEditText searchInput = ViewBindings.findChildViewById(rootView, id);
        if (searchInput == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.clear_button;
        AppCompatImageView clearButton = ViewBindings.findChildViewById(rootView, id);
        if (clearButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // rootView must be the LinearLayout itself, not its parent.
        return new SearchBarBinding(
                (LinearLayout) rootView,
                searchInput,
                clearButton);
    }
}
