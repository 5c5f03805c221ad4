/*
 * Data binding holder for the deletion reason screen. Six view ids map to slots 1 to 6,
 * mapBindings fills a seven-entry array from the inflated tree, and the constructor casts those
 * slots into final fields. With no layout variables, invalidateAll sets the dirty flag to 1 and
 * requests a rebind. executeBindings sets it back to 0, and hasPendingBindings reports whether it
 * is nonzero.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * ReviewDeleteFragment's view (inflated with DataBindingUtil): four reasons to pick from, the
 * free-text reason the last one reveals, and the button that submits the reason.
 */
public final class FragmentReviewDeleteBinding extends ViewDataBinding {

    /**
     * Each bound view's id and its slot in mapBindings' result; slot 0 is the root, found by its
     * "layout/fragment_review_delete_0" tag.
     */
    private static final SparseIntArray viewIndexMap;

    static {
        viewIndexMap = new SparseIntArray();
        viewIndexMap.put(R.id.option0, 1);
        viewIndexMap.put(R.id.option1, 2);
        viewIndexMap.put(R.id.option2, 3);
        viewIndexMap.put(R.id.option3, 4);
        viewIndexMap.put(R.id.other_reason_edt, 5);
        viewIndexMap.put(R.id.back_button, 6);
    }

    /**
     * Starts at -1 so the binding reads as pending before the constructor's invalidateAll sets it
     * to 1.
     */
    private long dirtyFlags = -1;

    @NonNull
    public final LatoTextView option0;

    @NonNull
    public final LatoTextView option1;

    @NonNull
    public final LatoTextView option2;

    @NonNull
    public final LatoTextView option3;

    @NonNull
    public final LatoEditText OtherReasonEdt;

    @NonNull
    public final LatoTextView backButton;

    public FragmentReviewDeleteBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent) {
        // Seven entries: slot 0 for the root plus the six views listed in viewIndexMap.
        this(rootView, bindingComponent, mapBindings(bindingComponent, rootView, 7, null, viewIndexMap));
    }

    private FragmentReviewDeleteBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent,
            Object[] bindings) {
        super(bindingComponent, rootView, 0);
        this.option0 = (LatoTextView) bindings[1];
        this.option1 = (LatoTextView) bindings[2];
        this.option2 = (LatoTextView) bindings[3];
        this.option3 = (LatoTextView) bindings[4];
        this.OtherReasonEdt = (LatoEditText) bindings[5];
        this.backButton = (LatoTextView) bindings[6];
        // Tagging the root lets DataBindingUtil.getBinding find this object from the view.
        setRootTag(rootView);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No expressions copy data into views, so a rebind pass only clears the pending flag.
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
            // 1 is the only bit this binding uses; once set, hasPendingBindings returns true until
            // the next executeBindings.
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // super was given 0 observable fields, so no change is ever reported here.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }
}
