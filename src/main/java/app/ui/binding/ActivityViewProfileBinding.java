/*
 * Wraps the profile screen's root in a data binding that maps no child views and declares no
 * variables, so its whole job is tagging the root and tracking the dirty flag that the base class
 * asks about.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalsanix.anywhereworks.R;

/**
 * The data binding DataBinderMapperImpl creates for the profile screen (activity_view_profile); no code reads
 * its views yet.
 */
public final class ActivityViewProfileBinding extends ViewDataBinding {

    /**
     * -1 leaves the binding pending until executeBindings runs once.
     */
    private long dirtyFlags = -1;

    public ActivityViewProfileBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent) {
        // A count of 1 and a null index map: only the root slot is filled, and the private
        // constructor never reads the array.
        this(rootView, bindingComponent, mapBindings(bindingComponent, rootView, 1, null, null));
    }

    private ActivityViewProfileBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent,
            Object[] bindings) {
        super(bindingComponent, rootView, 0);
        // Registers the binding on the root so DataBindingUtil.getBinding can find it.
        setRootTag(rootView);
        invalidateAll();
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
