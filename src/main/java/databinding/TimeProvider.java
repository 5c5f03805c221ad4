/*
 * Binds the three views of a title bar layout under its LinearLayout root. bind is handed the
 * already-inflated bar, finds close, title and add by id in that order, and returns a binding
 * whose getRoot is that same bar.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The title bar of ManageContactActivity: close, the title, and the add-contact button.
 */
public final class TimeProvider implements ViewBinding {

    /**
     * The bar itself, which callers attach or hide through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView closeButton;

    @NonNull
    public final LatoTextView titleText;

    @NonNull
    public final AppCompatImageView addButton;

    private TimeProvider(
            @NonNull LinearLayout rootView,
            @NonNull AppCompatImageView closeButton,
            @NonNull LatoTextView titleText,
            @NonNull AppCompatImageView addButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.titleText = titleText;
        this.addButton = addButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The bar is searched for its children first, and the root is cast to LinearLayout only after
     * all three are found. A bar of another layout type therefore throws ClassCastException at the
     * end.
     */
    @NonNull
    public static TimeProvider bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.close_button;
        AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
        if (closeButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.title_text;
        LatoTextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.add_button;
        AppCompatImageView addButton = ViewBindings.findChildViewById(rootView, id);
        if (addButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        return new TimeProvider(
                (LinearLayout) rootView,
                closeButton,
                titleText,
                addButton);
    }
}
