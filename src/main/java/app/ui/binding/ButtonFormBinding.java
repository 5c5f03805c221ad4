/*
 * Inflates a form layout and keeps typed references to its submit button, two text inputs, a
 * button row and three labels, after checking that each expected child exists. The static inflate
 * method is the only way to get an instance. It inflates the layout, looks up each child by id in
 * a fixed order, throws on the first one that is absent, and passes the views it found to the
 * private constructor. Three more children are looked up only to prove they are present and are
 * not kept. Every field is final, so the references stay fixed after inflation.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ButtonFormBinding implements ViewBinding {

    /**
     * Stored as a LinearLayout so getRootLayout can return it without a cast. getRoot returns the
     * same object as a plain View.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final Button submitButton;

    @NonNull
    public final LatoEditText nameInput;

    @NonNull
    public final LatoEditText emailInput;

    @NonNull
    public final LinearLayout buttonRow;

    @NonNull
    public final LatoTextView nameLabel;

    @NonNull
    public final LatoTextView emailLabel;

    @NonNull
    public final LatoTextView statusLabel;

    private ButtonFormBinding(
            @NonNull LinearLayout root,
            @NonNull Button submitButton,
            @NonNull LatoEditText nameInput,
            @NonNull LatoEditText emailInput,
            @NonNull LinearLayout buttonRow,
            @NonNull LatoTextView nameLabel,
            @NonNull LatoTextView emailLabel,
            @NonNull LatoTextView statusLabel) {
        this.root = root;
        this.submitButton = submitButton;
        this.nameInput = nameInput;
        this.emailInput = emailInput;
        this.buttonRow = buttonRow;
        this.nameLabel = nameLabel;
        this.emailLabel = emailLabel;
        this.statusLabel = statusLabel;
    }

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
    public static ButtonFormBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given and attachToRoot is false, so the returned tree is not attached to
        // anything. The caller must place getRoot() where it belongs.
        View root = inflater.inflate(2131558439, null, false);

        // id is reassigned before every lookup so that a failure message names the view that was
        // actually missing. getResourceName turns the int into a package:type/entry string.
        int id = 2131362244;
        Button submitButton = ViewBindings.findChildViewById(root, 2131362244);
        if (submitButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        // Required view, only checked for presence
        id = 2131362425;
        // Only the null check matters here. The reference is dropped, so code that needs this
        // container has to find it again under getRoot().
        LinearLayout buttonContainer = ViewBindings.findChildViewById(root, 2131362425);
        if (buttonContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131362544;
        // The lookups run in this order and stop at the first null. If several views are missing,
        // only the earliest one in this sequence is reported.
        LatoEditText nameInput = ViewBindings.findChildViewById(root, 2131362544);
        if (nameInput == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131362546;
        LatoEditText emailInput = ViewBindings.findChildViewById(root, 2131362546);
        if (emailInput == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131362716;
        // Unlike the container checked above, this row is kept and passed to the constructor as
        // buttonRow.
        LinearLayout buttonRow = ViewBindings.findChildViewById(root, 2131362716);
        if (buttonRow == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        // Required view, only checked for presence
        id = 2131362805;
        // findChildViewById's result is cast to the local's declared type on assignment. A view of
        // another class under this id therefore fails with ClassCastException here rather than
        // with the NullPointerException below.
        ImageView questionIcon = ViewBindings.findChildViewById(root, 2131362805);
        if (questionIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        // Required view, only checked for presence
        id = 2131363117;
        // Checked in the same way as the icon above, and likewise not stored.
        LatoTextView toggleIcon = ViewBindings.findChildViewById(root, 2131363117);
        if (toggleIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131363572;
        LatoTextView nameLabel = ViewBindings.findChildViewById(root, 2131363572);
        if (nameLabel == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131363672;
        LatoTextView emailLabel = ViewBindings.findChildViewById(root, 2131363672);
        if (emailLabel == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131363673;
        LatoTextView statusLabel = ViewBindings.findChildViewById(root, 2131363673);
        if (statusLabel == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        // The root is cast to LinearLayout only after all ten child checks pass. A layout whose
        // top element has another type throws ClassCastException here. The arguments must follow
        // the constructor's parameter order, because four of them share the LatoTextView type and
        // a swap would still compile.
        return new ButtonFormBinding(
                (LinearLayout) root,
                submitButton,
                nameInput,
                emailInput,
                buttonRow,
                nameLabel,
                emailLabel,
                statusLabel
        );
    }
}
