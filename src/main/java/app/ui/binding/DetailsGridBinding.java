/*
 * Inflates a layout made of a title, a subtitle, a divider and eight text cells, and exposes each
 * of them as a final field. The static inflate method finds the eleven children by id, one after
 * another, and throws a NullPointerException naming the first one it cannot find. Only then does
 * it cast the root to LinearLayout and hand everything to the private constructor. Every child
 * looked up here is also stored, so the binding holds a reference to each view it checked.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class DetailsGridBinding implements ViewBinding {

    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LatoTextView titleText;

    @NonNull
    public final LatoTextView subtitleText;

    /**
     * Typed as a plain View, so callers get no widget-specific methods. The lookup below accepts
     * any view class for this id.
     */
    @NonNull
    public final View divider;

    /**
     * The cells are told apart only by their field names. Where each one sits on screen is decided
     * by the layout, not here.
     */
    @NonNull
    public final LatoTextView cell1;

    @NonNull
    public final LatoTextView cell2;

    @NonNull
    public final LatoTextView cell3;

    @NonNull
    public final LatoTextView cell4;

    @NonNull
    public final LatoTextView cell5;

    @NonNull
    public final LatoTextView cell6;

    @NonNull
    public final LatoTextView cell7;

    @NonNull
    public final LatoTextView cell8;

    /**
     * Ten of the twelve parameters are LatoTextView. This order and the call at the end of inflate
     * must agree, or text would land in the wrong cell with no compile error.
     */
    private DetailsGridBinding(
            @NonNull LinearLayout root,
            @NonNull LatoTextView titleText,
            @NonNull LatoTextView subtitleText,
            @NonNull View divider,
            @NonNull LatoTextView cell1,
            @NonNull LatoTextView cell2,
            @NonNull LatoTextView cell3,
            @NonNull LatoTextView cell4,
            @NonNull LatoTextView cell5,
            @NonNull LatoTextView cell6,
            @NonNull LatoTextView cell7,
            @NonNull LatoTextView cell8) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.divider = divider;
        this.cell1 = cell1;
        this.cell2 = cell2;
        this.cell3 = cell3;
        this.cell4 = cell4;
        this.cell5 = cell5;
        this.cell6 = cell6;
        this.cell7 = cell7;
        this.cell8 = cell8;
    }

    /**
     * Returns the same object as getRoot(), typed as LinearLayout for callers that need
     * layout-specific methods.
     */
    @NonNull
    public LinearLayout getRootLayout() {
        return root;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static DetailsGridBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent, so the tree comes back detached. Adding getRoot() to a
        // container is left to the caller.
        View root = inflater.inflate(2131558642, null, false);

        // id tracks the lookup in progress. It is read only when that lookup fails, to build the
        // exception message.
        int id = 2131361818;
        LatoTextView titleText = ViewBindings.findChildViewById(root, 2131361818);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131361857;
        LatoTextView subtitleText = ViewBindings.findChildViewById(root, 2131361857);
        if (subtitleText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131361860;
        // Because the local is declared as View, the assignment needs no narrower cast. Any view
        // type at this id satisfies the check.
        View divider = ViewBindings.findChildViewById(root, 2131361860);
        if (divider == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131361905;
        // The eight cells are found in order from cell1 to cell8. If cell3 and cell6 were both
        // missing, only cell3 would be reported, because the throw ends the method.
        LatoTextView cell1 = ViewBindings.findChildViewById(root, 2131361905);
        if (cell1 == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131361906;
        LatoTextView cell2 = ViewBindings.findChildViewById(root, 2131361906);
        if (cell2 == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131361907;
        LatoTextView cell3 = ViewBindings.findChildViewById(root, 2131361907);
        if (cell3 == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131361908;
        LatoTextView cell4 = ViewBindings.findChildViewById(root, 2131361908);
        if (cell4 == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131361909;
        LatoTextView cell5 = ViewBindings.findChildViewById(root, 2131361909);
        if (cell5 == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131362000;
        LatoTextView cell6 = ViewBindings.findChildViewById(root, 2131362000);
        if (cell6 == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131362004;
        LatoTextView cell7 = ViewBindings.findChildViewById(root, 2131362004);
        if (cell7 == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131362042;
        // This is the last required child. Once it passes, every constructor argument is known to
        // be non-null.
        LatoTextView cell8 = ViewBindings.findChildViewById(root, 2131362042);
        if (cell8 == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        // The root cast happens only after all eleven lookups succeed. A missing child is
        // therefore reported before a wrong root type would be.
        return new DetailsGridBinding(
                (LinearLayout) root,
                titleText,
                subtitleText,
                divider,
                cell1,
                cell2,
                cell3,
                cell4,
                cell5,
                cell6,
                cell7,
                cell8
        );
    }
}
