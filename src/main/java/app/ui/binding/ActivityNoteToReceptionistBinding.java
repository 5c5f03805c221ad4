/*
 * Exposes the note-to-receptionist layout's six views through data binding. mapBindings fills a
 * seven-slot array from the inflated tree using viewIndexMap, and the private constructor casts
 * each slot into its field. Both the empty-state group (input and status) and the saved-note group
 * (text and expiry) stay reachable at once. With no layout variables, executeBindings only resets
 * dirtyFlags.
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
 * The note-to-receptionist screen: the note input with its status line while no note is set, and
 * the saved note with its expiry.
 */
public final class ActivityNoteToReceptionistBinding extends ViewDataBinding {

    /**
     * Each bound view's id and its slot in mapBindings' result; slot 0 is the root, found by its
     * "layout/activity_note_to_receptionist_0" tag.
     */
    private static final SparseIntArray viewIndexMap;

    static {
        // Slots 1 to 3 are the empty-state views and slots 4 to 6 the saved-note views; each index
        // is the one the private constructor reads back.
        viewIndexMap = new SparseIntArray();
        viewIndexMap.put(R.id.note_empty_layout, 1);
        viewIndexMap.put(R.id.note_input, 2);
        viewIndexMap.put(R.id.note_status_text, 3);
        viewIndexMap.put(R.id.note_content_layout, 4);
        viewIndexMap.put(R.id.note_text, 5);
        viewIndexMap.put(R.id.note_expiry_text, 6);
    }

    /**
     * -1 marks everything dirty until the first executeBindings clears it to 0.
     */
    private long dirtyFlags = -1;

    @NonNull
    public final LinearLayout noteEmptyLayout;

    @NonNull
    public final LatoEditText noteInput;

    @NonNull
    public final LatoTextView noteStatusText;

    @NonNull
    public final LinearLayout noteContentLayout;

    @NonNull
    public final LatoTextView noteText;

    @NonNull
    public final LatoTextView noteExpiryText;

    public ActivityNoteToReceptionistBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent) {
        // 7 is the root slot plus six mapped views; mapBindings sizes its array from this count.
        this(rootView, bindingComponent, mapBindings(bindingComponent, rootView, 7, null, viewIndexMap));
    }

    private ActivityNoteToReceptionistBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent,
            Object[] bindings) {
        super(bindingComponent, rootView, 0);
        this.noteEmptyLayout = (LinearLayout) bindings[1];
        // noteInput is the only editable view; its text lives in the view, not in any binding
        // variable.
        this.noteInput = (LatoEditText) bindings[2];
        this.noteStatusText = (LatoTextView) bindings[3];
        this.noteContentLayout = (LinearLayout) bindings[4];
        this.noteText = (LatoTextView) bindings[5];
        this.noteExpiryText = (LatoTextView) bindings[6];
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
        // requestRebind schedules executeBindings for a later frame instead of running it here.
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
