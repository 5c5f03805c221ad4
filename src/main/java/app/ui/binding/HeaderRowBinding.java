/*
 * Inflates a row layout whose root is a RelativeLayout and binds four text views: title, subtitle,
 * value and footer. The static inflate method checks five children by id in sequence and throws a
 * NullPointerException naming the first one that is missing. It keeps four of them. The fifth, a
 * LinearLayout, is checked and then discarded.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class HeaderRowBinding implements ViewBinding {

    /**
     * Typed as RelativeLayout. The cast at the end of inflate therefore throws ClassCastException
     * if the layout's top element is any other type.
     */
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final LatoTextView titleText;

    @NonNull
    public final LatoTextView subtitleText;

    @NonNull
    public final LatoTextView valueText;

    @NonNull
    public final LatoTextView footerText;

    private HeaderRowBinding(
            @NonNull RelativeLayout root,
            @NonNull LatoTextView titleText,
            @NonNull LatoTextView subtitleText,
            @NonNull LatoTextView valueText,
            @NonNull LatoTextView footerText) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.footerText = footerText;
    }

    @NonNull
    public RelativeLayout getRootLayout() {
        return root;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static HeaderRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated detached, with no parent. The caller attaches getRoot().
        View root = inflater.inflate(2131558641, null, false);

        // Each lookup sets id first, so the thrown message can name the missing resource.
        int id = 2131361858;
        LatoTextView titleText = ViewBindings.findChildViewById(root, 2131361858);
        if (titleText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131361859;
        LatoTextView subtitleText = ViewBindings.findChildViewById(root, 2131361859);
        if (subtitleText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131361900;
        LatoTextView valueText = ViewBindings.findChildViewById(root, 2131361900);
        if (valueText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        // Required view, only checked for presence
        id = 2131361902;
        // The wrapper is dropped after this check. findChildViewById searches every descendant of
        // root, so views nested inside the wrapper need no separate handle.
        LinearLayout wrapper = ViewBindings.findChildViewById(root, 2131361902);
        if (wrapper == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131362025;
        LatoTextView footerText = ViewBindings.findChildViewById(root, 2131362025);
        if (footerText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        // The text views are passed in the order title, subtitle, value, footer, matching the
        // constructor. All four share one type, so a swap would compile silently.
        return new HeaderRowBinding(
                (RelativeLayout) root,
                titleText,
                subtitleText,
                valueText,
                footerText
        );
    }
}
