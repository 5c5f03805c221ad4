/*
 * Inflates a search-style layout and keeps four of its children: a query input, a title, a result
 * container and a status text. The static inflate method checks seven children by id in order and
 * throws a NullPointerException naming the first one absent. Three of them, read as two text views
 * and an image view, are only checked and then dropped. No typed root accessor is offered, so
 * callers reach the root only as a View through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class SearchFormBinding implements ViewBinding {

    /**
     * Stored typed as LinearLayout, but exposed only through getRoot as a View.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LatoEditText queryInput;

    @NonNull
    public final LatoTextView titleText;

    @NonNull
    public final LinearLayout resultContainer;

    @NonNull
    public final LatoTextView statusText;

    /**
     * The order of the four views here must match the call at the end of inflate. The two
     * LatoTextView parameters could be swapped without a compile error.
     */
    private SearchFormBinding(
            @NonNull LinearLayout root,
            @NonNull LatoEditText queryInput,
            @NonNull LatoTextView titleText,
            @NonNull LinearLayout resultContainer,
            @NonNull LatoTextView statusText) {
        this.root = root;
        this.queryInput = queryInput;
        this.titleText = titleText;
        this.resultContainer = resultContainer;
        this.statusText = statusText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static SearchFormBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent and attachToRoot false. The caller must attach getRoot().
        View root = inflater.inflate(2131558437, null, false);

        // Views without a field are only checked for presence.
        int id = 2131362509;
        // Read as a LatoTextView. A view of another class here fails with ClassCastException on
        // assignment, before the null check.
        LatoTextView checkbox = ViewBindings.findChildViewById(root, 2131362509);
        if (checkbox == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131362549;
        // Each step resets id before its lookup, so a failure reports the view that was being
        // searched for.
        LatoEditText queryInput = ViewBindings.findChildViewById(root, 2131362549);
        if (queryInput == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131362557;
        LatoTextView titleText = ViewBindings.findChildViewById(root, 2131362557);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131362847;
        LinearLayout resultContainer = ViewBindings.findChildViewById(root, 2131362847);
        if (resultContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131362850;
        // Dropped after the check, like checkbox above and toggleIcon below.
        AppCompatImageView questionIcon = ViewBindings.findChildViewById(root, 2131362850);
        if (questionIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131363293;
        LatoTextView statusText = ViewBindings.findChildViewById(root, 2131363293);
        if (statusText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131363433;
        // This last check only guards that the layout still has the view. Its reference goes no
        // further than this method.
        LatoTextView toggleIcon = ViewBindings.findChildViewById(root, 2131363433);
        if (toggleIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        // The root is cast to LinearLayout only after all seven child checks pass. A different top
        // element type throws ClassCastException here.
        return new SearchFormBinding(
                (LinearLayout) root,
                queryInput,
                titleText,
                resultContainer,
                statusText
        );
    }
}
