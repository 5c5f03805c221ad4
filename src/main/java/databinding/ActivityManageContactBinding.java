/*
 * Wraps the activity_manage_contact layout together with two nested bindings and the FrameLayout
 * that hosts the list. The nested bindings are a TimeProvider for the included title bar and a
 * SearchBarBinding for the search bar. bind checks each of the three children in turn, wraps the
 * two included roots in their own bindings, and builds the binding only when all are present.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.SearchBarBinding;
import com.dalsanix.anywhereworks.R;

/**
 * ManageContactActivity's screen: the included title and search bars, and the container of the
 * team or contacts list.
 */
public final class ActivityManageContactBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TimeProvider titleBarLayout;

    @NonNull
    public final SearchBarBinding searchBarLayout;

    @NonNull
    public final FrameLayout fragmentContainer;

    private ActivityManageContactBinding(
            @NonNull LinearLayout rootView,
            @NonNull TimeProvider titleBarLayout,
            @NonNull SearchBarBinding searchBarLayout,
            @NonNull FrameLayout fragmentContainer) {
        this.rootView = rootView;
        this.titleBarLayout = titleBarLayout;
        this.searchBarLayout = searchBarLayout;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is passed, so the root gets no LayoutParams until a container adds getRoot().
     */
    @NonNull
    public static ActivityManageContactBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached: the caller adds getRoot() to its window or container.
        return bind(inflater.inflate(R.layout.activity_manage_contact, null, false));
    }

    /**
     * If both search_bar_layout and fragment_container are absent, the message names
     * search_bar_layout, which is looked up second.
     */
    @NonNull
    private static ActivityManageContactBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.title_bar_layout;
        // Found as a plain View and null-checked before TimeProvider.bind receives it, so that
        // call never gets null.
        View titleBarLayoutView = ViewBindings.findChildViewById(rootView, id);
        if (titleBarLayoutView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        TimeProvider titleBarLayout = TimeProvider.bind(titleBarLayoutView);

        id = R.id.search_bar_layout;
        View searchBarLayoutView = ViewBindings.findChildViewById(rootView, id);
        if (searchBarLayoutView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // The search bar's binding comes from app.ui.binding, a package apart from this class, and
        // is wired in the same find, check, then bind order.
        SearchBarBinding searchBarLayout = SearchBarBinding.bind(searchBarLayoutView);

        id = R.id.fragment_container;
        FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
        if (fragmentContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The cast to LinearLayout runs only after both nested bindings exist.
        return new ActivityManageContactBinding(
                (LinearLayout) rootView,
                titleBarLayout,
                searchBarLayout,
                fragmentContainer);
    }
}
