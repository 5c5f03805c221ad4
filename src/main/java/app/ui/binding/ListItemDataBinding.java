/*
 * Data-binding class for a list row. It passes an image view and two text views to the
 * BaseDataBinding superclass. The views are collected once by mapBindings through the id-to-index
 * table. The dirty-flag methods only track whether a rebind is pending, since no variables or
 * expressions are bound.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalsanix.anywhereworks.customviews.LatoTextView;

public final class ListItemDataBinding extends BaseDataBinding {
    // View id -> index in the mapped bindings array
    @Nullable
    private static final SparseIntArray viewIndexMap;
    /**
     * Starts at -1, with every bit set, so hasPendingBindings returns true until the first
     * executeBindings clears it.
     */
    private long dirtyFlags = -1;

    static {
        viewIndexMap = new SparseIntArray();
        // Slot 0 of the bindings array is read as the root in the private constructor. Only slots
        // 1 to 3 are mapped here, which fits the array size of 4 passed to mapBindings.
        viewIndexMap.put(2131362208, 1);
        viewIndexMap.put(2131362731, 2);
        viewIndexMap.put(2131363324, 3);
    }

    public ListItemDataBinding(@NonNull View rootView, @Nullable DataBindingComponent mapBindings) {
        this(rootView, mapBindings, ViewDataBinding.mapBindings(mapBindings, rootView, 4, null, viewIndexMap));
    }

    private ListItemDataBinding(@NonNull View rootView, @Nullable DataBindingComponent mapBindings,
            Object[] bindings) {
        super(rootView, (AppCompatImageView) bindings[1], (LatoTextView) bindings[2], (LatoTextView) bindings[3],
                mapBindings);
        RelativeLayout relativeLayout = (RelativeLayout) bindings[0];
        // The root's tag is cleared before setRootTag runs.
        relativeLayout.setTag(null);
        setRootTag(rootView);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Holding this object's lock keeps the reset from interleaving with invalidateAll and
            // hasPendingBindings.
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value makes hasPendingBindings true until executeBindings resets it to
            // 0.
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
        // Returns true for any id and stores nothing.
        return true;
    }
}
