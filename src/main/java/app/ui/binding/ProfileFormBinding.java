/*
 * Inflates a profile-style layout and exposes four label texts, a details container, five value
 * texts and two editable inputs as final fields. The static inflate method looks up fourteen
 * children by id in a fixed order. The first one that is missing ends the method with a
 * NullPointerException naming it. Two of those children, an image view and a text view, are
 * checked for presence and then discarded. The other twelve, plus the root, go to the private
 * constructor.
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

public final class ProfileFormBinding implements ViewBinding {

    /**
     * Held as a LinearLayout so getRootLayout needs no cast. getRoot returns this same object as a
     * View.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LatoTextView labelName;

    @NonNull
    public final LatoTextView labelEmail;

    @NonNull
    public final LatoTextView labelPhone;

    @NonNull
    public final LatoTextView labelAddress;

    /**
     * Kept as a LinearLayout field, so callers get ViewGroup methods on it without a cast.
     */
    @NonNull
    public final LinearLayout detailsContainer;

    @NonNull
    public final LatoTextView valueName;

    /**
     * Editable input. valueEmail below is a separate LatoTextView with its own id, and nothing in
     * this class links the two.
     */
    @NonNull
    public final LatoEditText inputEmail;

    @NonNull
    public final LatoTextView valueEmail;

    @NonNull
    public final LatoTextView valuePhone;

    @NonNull
    public final LatoTextView valueAddress;

    @NonNull
    public final LatoTextView valueExtra;

    @NonNull
    public final LatoEditText inputPhone;

    /**
     * Thirteen parameters: nine LatoTextView, two LatoEditText and two LinearLayout. The call at
     * the end of inflate must list them in exactly this order, because swapping two views of the
     * same type compiles without complaint.
     */
    private ProfileFormBinding(
            @NonNull LinearLayout root,
            @NonNull LatoTextView labelName,
            @NonNull LatoTextView labelEmail,
            @NonNull LatoTextView labelPhone,
            @NonNull LatoTextView labelAddress,
            @NonNull LinearLayout detailsContainer,
            @NonNull LatoTextView valueName,
            @NonNull LatoEditText inputEmail,
            @NonNull LatoTextView valueEmail,
            @NonNull LatoTextView valuePhone,
            @NonNull LatoTextView valueAddress,
            @NonNull LatoTextView valueExtra,
            @NonNull LatoEditText inputPhone) {
        this.root = root;
        this.labelName = labelName;
        this.labelEmail = labelEmail;
        this.labelPhone = labelPhone;
        this.labelAddress = labelAddress;
        this.detailsContainer = detailsContainer;
        this.valueName = valueName;
        this.inputEmail = inputEmail;
        this.valueEmail = valueEmail;
        this.valuePhone = valuePhone;
        this.valueAddress = valueAddress;
        this.valueExtra = valueExtra;
        this.inputPhone = inputPhone;
    }

    /**
     * Same object as getRoot(), typed as LinearLayout.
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
    public static ProfileFormBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent and not attached. Placing getRoot() in a hierarchy is the
        // caller's job.
        View root = inflater.inflate(2131558438, null, false);

        // id always holds the id currently being looked up. That way the getResourceName(id) call
        // in a failure message refers to the right view and yields its package:type/entry name.
        int id = 2131362149;
        LatoTextView labelName = ViewBindings.findChildViewById(root, 2131362149);
        if (labelName == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131362275;
        LatoTextView labelEmail = ViewBindings.findChildViewById(root, 2131362275);
        if (labelEmail == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131362556;
        LatoTextView labelPhone = ViewBindings.findChildViewById(root, 2131362556);
        if (labelPhone == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131362687;
        LatoTextView labelAddress = ViewBindings.findChildViewById(root, 2131362687);
        if (labelAddress == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131362716;
        // findChildViewById walks the descendants of root, so this container is found wherever it
        // sits in the tree.
        LinearLayout detailsContainer = ViewBindings.findChildViewById(root, 2131362716);
        if (detailsContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        // Required view, only checked for presence
        id = 2131362850;
        // Declared as AppCompatImageView. A view of another class at this id throws
        // ClassCastException on this assignment, before the null check is reached.
        AppCompatImageView questionIcon = ViewBindings.findChildViewById(root, 2131362850);
        if (questionIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131363035;
        LatoTextView valueName = ViewBindings.findChildViewById(root, 2131363035);
        if (valueName == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        // Required view, only checked for presence
        id = 2131363117;
        // A presence-only check like the icon above. The reference is not stored, so code that
        // needs this view must find it under getRoot().
        LatoTextView toggleIcon = ViewBindings.findChildViewById(root, 2131363117);
        if (toggleIcon == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131363135;
        // First of the two editable inputs. The second, inputPhone, is the last lookup in the
        // method.
        LatoEditText inputEmail = ViewBindings.findChildViewById(root, 2131363135);
        if (inputEmail == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131363139;
        LatoTextView valueEmail = ViewBindings.findChildViewById(root, 2131363139);
        if (valueEmail == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131363429;
        LatoTextView valuePhone = ViewBindings.findChildViewById(root, 2131363429);
        if (valuePhone == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        // Lookup order is fixed. If this view and valueExtra were both absent, the message would
        // name only this one.
        id = 2131363431;
        LatoTextView valueAddress = ViewBindings.findChildViewById(root, 2131363431);
        if (valueAddress == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131363573;
        LatoTextView valueExtra = ViewBindings.findChildViewById(root, 2131363573);
        if (valueExtra == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        id = 2131363770;
        // This is the final lookup. Reaching the constructor call below means all fourteen
        // children were found.
        LatoEditText inputPhone = ViewBindings.findChildViewById(root, 2131363770);
        if (inputPhone == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + root.getResources().getResourceName(id));
        }

        // The cast to LinearLayout is the last check. It throws ClassCastException if the layout's
        // top element has a different type, even though every child lookup has already passed.
        return new ProfileFormBinding(
                (LinearLayout) root,
                labelName,
                labelEmail,
                labelPhone,
                labelAddress,
                detailsContainer,
                valueName,
                inputEmail,
                valueEmail,
                valuePhone,
                valueAddress,
                valueExtra,
                inputPhone
        );
    }
}
