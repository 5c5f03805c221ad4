/*
 * Data binding holder for the one-time code layout. A static table maps thirteen view ids to
 * slots, mapBindings fills a fourteen-slot array from the inflated tree, and the constructor casts
 * each slot into a typed final field. The layout has no variables or expressions, so the inherited
 * dirty-flag cycle only sets and clears a flag. invalidateAll marks the binding dirty and requests
 * a rebind, and executeBindings clears the flag without touching any view.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * DeleteAccountOtpFragment's view (inflated with DataBindingUtil): the six one-digit code boxes,
 * the highlight bars under boxes two to six, their container and the verify button.
 */
public final class FragmentPasswordDelAccBinding extends ViewDataBinding {

    /**
     * Each bound view's id and its slot in mapBindings' result; slot 0 is the root, found by its
     * "layout/fragment_password_del_acc_0" tag.
     */
    private static final SparseIntArray viewIndexMap;

    static {
        // Slots start at 1 because 0 belongs to the root; the highest slot, 13, is why the
        // constructor asks mapBindings for 14 entries.
        viewIndexMap = new SparseIntArray();
        viewIndexMap.put(R.id.otp_container, 1);
        viewIndexMap.put(R.id.otp_edt1, 2);
        viewIndexMap.put(R.id.otp_edt2, 3);
        viewIndexMap.put(R.id.otp_edt3, 4);
        viewIndexMap.put(R.id.otp_edt4, 5);
        viewIndexMap.put(R.id.otp_edt5, 6);
        viewIndexMap.put(R.id.otp_edt6, 7);
        viewIndexMap.put(R.id.otp_view2, 8);
        viewIndexMap.put(R.id.otp_view3, 9);
        viewIndexMap.put(R.id.otp_view4, 10);
        viewIndexMap.put(R.id.otp_view5, 11);
        viewIndexMap.put(R.id.otp_view6, 12);
        viewIndexMap.put(R.id.verify_button, 13);
    }

    /**
     * Pending-work bits: -1 (all bits set) until the constructor's invalidateAll sets it to 1, and
     * 0 once executeBindings has run.
     */
    private long dirtyFlags = -1;

    @NonNull
    public final LinearLayout otpContainer;

    @NonNull
    public final LatoEditText OtpEdt1;

    @NonNull
    public final LatoEditText OtpEdt2;

    @NonNull
    public final LatoEditText OtpEdt3;

    @NonNull
    public final LatoEditText OtpEdt4;

    @NonNull
    public final LatoEditText OtpEdt5;

    @NonNull
    public final LatoEditText OtpEdt6;

    @NonNull
    public final View OtpView2;

    @NonNull
    public final View OtpView3;

    @NonNull
    public final View OtpView4;

    @NonNull
    public final View OtpView5;

    @NonNull
    public final View OtpView6;

    @NonNull
    public final LatoTextView verifyButton;

    public FragmentPasswordDelAccBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent) {
        // mapBindings returns an Object array indexed by the slots in viewIndexMap; the null
        // argument means there are no include layouts to bind.
        this(rootView, bindingComponent, mapBindings(bindingComponent, rootView, 14, null, viewIndexMap));
    }

    private FragmentPasswordDelAccBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent,
            Object[] bindings) {
        // The final 0 is the number of observable local fields, which is why onFieldChange has
        // nothing to react to.
        super(bindingComponent, rootView, 0);
        this.otpContainer = (LinearLayout) bindings[1];
        this.OtpEdt1 = (LatoEditText) bindings[2];
        this.OtpEdt2 = (LatoEditText) bindings[3];
        this.OtpEdt3 = (LatoEditText) bindings[4];
        this.OtpEdt4 = (LatoEditText) bindings[5];
        this.OtpEdt5 = (LatoEditText) bindings[6];
        this.OtpEdt6 = (LatoEditText) bindings[7];
        this.OtpView2 = (View) bindings[8];
        this.OtpView3 = (View) bindings[9];
        this.OtpView4 = (View) bindings[10];
        this.OtpView5 = (View) bindings[11];
        this.OtpView6 = (View) bindings[12];
        this.verifyButton = (LatoTextView) bindings[13];
        // Stores this binding as a tag on the root so DataBindingUtil can later return it for that
        // view.
        setRootTag(rootView);
        // Marks the binding dirty so that the first rebind pass runs executeBindings once.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // The lock keeps dirtyFlags consistent between invalidateAll, hasPendingBindings and the
        // rebind pass, which may run on different threads.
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
        // Called outside the lock; ViewDataBinding schedules the rebind for a later frame rather
        // than running executeBindings here.
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observed fields, no change can require a rebind, so this always returns false.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables.
        return false;
    }
}
