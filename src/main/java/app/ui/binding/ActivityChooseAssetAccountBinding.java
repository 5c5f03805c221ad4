/*
 * Data binding for the asset-account chooser that holds two child views. mapBindings scans the
 * inflated tree into three slots: the root at 0, and the ids listed in viewIndexMap at 1 and 2.
 * The private constructor takes its fields from those slots. With no variables, the only binding
 * state is dirtyFlags: invalidateAll sets it and executeBindings clears it.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * ChooseAssetAccountActivity's screen (set with DataBindingUtil): the account list and the
 * action button. The layout declares no variables.
 */
public final class ActivityChooseAssetAccountBinding extends ViewDataBinding {

    /**
     * Each bound view's id and its slot in mapBindings' result; slot 0 is the root, found by its
     * "layout/activity_choose_asset_account_0" tag.
     */
    private static final SparseIntArray viewIndexMap;

    static {
        // Built once when the class loads and shared by every instance; the slot numbers must fit
        // inside the three slots asked for below.
        viewIndexMap = new SparseIntArray();
        viewIndexMap.put(R.id.account_list, 1);
        viewIndexMap.put(R.id.action_button, 2);
    }

    /**
     * -1 until the constructor's invalidateAll sets it to 1; any non-zero value makes
     * hasPendingBindings return true.
     */
    private long dirtyFlags = -1;

    @NonNull
    public final RecyclerView accountList;

    @NonNull
    public final LatoTextView actionButton;

    public ActivityChooseAssetAccountBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent) {
        // 3 is the slot count: the root plus the two mapped ids. There are no include layouts, so
        // that argument is null.
        this(rootView, bindingComponent, mapBindings(bindingComponent, rootView, 3, null, viewIndexMap));
    }

    private ActivityChooseAssetAccountBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent,
            Object[] bindings) {
        super(bindingComponent, rootView, 0);
        // Slot numbers match viewIndexMap: 1 is the account list and 2 is the action button.
        this.accountList = (RecyclerView) bindings[1];
        this.actionButton = (LatoTextView) bindings[2];
        // Tags the root so the data binding library can find this binding from the view.
        setRootTag(rootView);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // With nothing to bind, executing only marks the binding clean.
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
        // The flag is set under the lock before requestRebind schedules executeBindings on the UI
        // thread.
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
