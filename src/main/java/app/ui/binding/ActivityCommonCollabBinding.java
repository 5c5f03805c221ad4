/*
 * Binds the two text views of the collab sheet (activity_common_collab) for data binding. The
 * public constructor has mapBindings walk the inflated tree into a three-slot array. The private
 * constructor then casts slots 1 and 2 into the view fields, tags the root and marks the binding
 * dirty. The layout has no variables, so a rebind only clears dirtyFlags.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The collab sheet of ContactInfoActivity: create a collab with the contact, or see the collabs in
 * common.
 */
public final class ActivityCommonCollabBinding extends ViewDataBinding {

    /**
     * Each bound view's id and its slot in mapBindings' result; slot 0 is the root, found by its
     * "layout/activity_common_collab_0" tag.
     */
    private static final SparseIntArray viewIndexMap;

    static {
        // Slot numbers here must match the indexes the private constructor reads back; changing
        // one without the other casts the wrong view.
        viewIndexMap = new SparseIntArray();
        viewIndexMap.put(R.id.create_collab, 1);
        viewIndexMap.put(R.id.common_collab, 2);
    }

    /**
     * Starts with every bit set, so hasPendingBindings is true before the first executeBindings;
     * invalidateAll then narrows it to the single bit 1.
     */
    private long dirtyFlags = -1;

    @NonNull
    public final LatoTextView createCollab;

    @NonNull
    public final LatoTextView commonCollab;

    public ActivityCommonCollabBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent) {
        // The 3 is the slot count: the root at index 0 plus the two mapped views.
        this(rootView, bindingComponent, mapBindings(bindingComponent, rootView, 3, null, viewIndexMap));
    }

    private ActivityCommonCollabBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent,
            Object[] bindings) {
        // Zero observed local fields, which is why onFieldChange can return false for every call.
        super(bindingComponent, rootView, 0);
        this.createCollab = (LatoTextView) bindings[1];
        this.commonCollab = (LatoTextView) bindings[2];
        // Lets DataBindingUtil.getBinding on the root return this binding.
        setRootTag(rootView);
        invalidateAll();
    }

    @NonNull
    public static ActivityCommonCollabBinding inflate(@NonNull LayoutInflater inflater) {
        // Goes through the app's DataBinderMapper, like DataBindingUtil.inflate.
        return inflateInternal(inflater, R.layout.activity_common_collab, null, false,
                DataBindingUtil.getDefaultComponent());
    }

    @Override
    protected void executeBindings() {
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
