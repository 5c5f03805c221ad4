/*
 * Holds the six views of the contact info screen (activity_contact_info) for data binding. The
 * public constructor has mapBindings find each mapped view and place it in a seven-slot array. The
 * private constructor casts slots 1 to 6 into the fields, tags the root and schedules a first
 * rebind. No variables exist, so executeBindings touches no view and only clears the dirty state.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * ContactInfoActivity's screen (set with DataBindingUtil): back, the contact's picture and name,
 * the profile button, and the collab button with its divider (hidden for customers).
 */
public final class ActivityContactInfoBinding extends ViewDataBinding {

    /**
     * Each bound view's id and its slot in mapBindings' result; slot 0 is the root, found by its
     * "layout/activity_contact_info_0" tag.
     */
    private static final SparseIntArray viewIndexMap;

    static {
        // Indexes 1 to 6 must stay in step with the casts in the private constructor;
        // collabDivider is read as a plain View, so any view class fits slot 5.
        viewIndexMap = new SparseIntArray();
        viewIndexMap.put(R.id.back_arrow, 1);
        viewIndexMap.put(R.id.profile_image, 2);
        viewIndexMap.put(R.id.user_name, 3);
        viewIndexMap.put(R.id.profile_button, 4);
        viewIndexMap.put(R.id.collab_divider, 5);
        viewIndexMap.put(R.id.collab_button, 6);
    }

    /**
     * -1 sets every bit, so the binding reports pending work from construction until the first
     * executeBindings.
     */
    private long dirtyFlags = -1;

    @NonNull
    public final AppCompatImageView backArrow;

    @NonNull
    public final AppCompatImageView profileImage;

    @NonNull
    public final LatoTextView userName;

    @NonNull
    public final LatoTextView profileButton;

    @NonNull
    public final View collabDivider;

    @NonNull
    public final LatoTextView collabButton;

    public ActivityContactInfoBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent) {
        // 7 slots: the root at index 0 and the six views listed in viewIndexMap.
        this(rootView, bindingComponent, mapBindings(bindingComponent, rootView, 7, null, viewIndexMap));
    }

    private ActivityContactInfoBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent,
            Object[] bindings) {
        super(bindingComponent, rootView, 0);
        this.backArrow = (AppCompatImageView) bindings[1];
        this.profileImage = (AppCompatImageView) bindings[2];
        this.userName = (LatoTextView) bindings[3];
        this.profileButton = (LatoTextView) bindings[4];
        this.collabDivider = (View) bindings[5];
        this.collabButton = (LatoTextView) bindings[6];
        setRootTag(rootView);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Synchronized because invalidateAll may set the flag from another thread while a rebind
        // runs.
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        // Queues executeBindings rather than running it now.
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }
}
