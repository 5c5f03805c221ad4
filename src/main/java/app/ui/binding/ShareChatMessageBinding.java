/*
 * Data binding holder for the share-a-chat-message sheet, with twelve child views and two
 * variables. The public constructor has mapBindings walk the inflated tree once, filling a 13-slot
 * array indexed through viewIndexMap. The private constructor then casts each slot into its final
 * field. Variables are stored by setVariable or by the typed setters, but executeBindings writes
 * nothing into the views, so setting a variable changes no view. After construction, dirtyFlags is
 * read and written under synchronized (this), and it tells the library whether a rebind is
 * pending.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

import java.util.List;

/**
 * ShareChatMessageSheet's view (inflated with DataBindingUtil): the message and its sender, an
 * image preview, the people picked, a note, the people list, and the share, contacts, keyboard and
 * cancel buttons. Variables: the chat message and the selected users.
 */
public final class ShareChatMessageBinding extends ViewDataBinding {

    /**
     * Each bound view's id and its slot in mapBindings' result; slot 0 is the root, found by its
     * "layout/share_chat_message_0" tag.
     */
    private static final SparseIntArray viewIndexMap;

    static {
        // Slot numbers must stay unique and below the 13 passed to mapBindings. The private
        // constructor reads slots 1 to 12 by these same numbers, so changing a slot here means
        // changing its cast there.
        viewIndexMap = new SparseIntArray();
        viewIndexMap.put(R.id.cancel_button, 1);
        viewIndexMap.put(R.id.name_tv, 2);
        viewIndexMap.put(R.id.message_tv, 3);
        viewIndexMap.put(R.id.image_preview, 4);
        viewIndexMap.put(R.id.names_tv, 5);
        viewIndexMap.put(R.id.note_tv, 6);
        viewIndexMap.put(R.id.contact_button, 7);
        viewIndexMap.put(R.id.keyboard_button, 8);
        viewIndexMap.put(R.id.mention_list_container, 9);
        viewIndexMap.put(R.id.empty_view, 10);
        viewIndexMap.put(R.id.recycler_view, 11);
        viewIndexMap.put(R.id.share_button, 12);
    }

    /**
     * -1 before the constructor runs invalidateAll, 1 while a rebind is pending, and 0 after
     * executeBindings.
     */
    private long dirtyFlags = -1;

    @NonNull
    public final LatoTextView cancelButton;

    @NonNull
    public final LatoTextView nameTv;

    @NonNull
    public final LatoTextView messageTv;

    @NonNull
    public final AppCompatImageView imagePreview;

    @NonNull
    public final LatoTextView namesTv;

    @NonNull
    public final LatoEditText noteTv;

    @NonNull
    public final LatoTextView contactButton;

    @NonNull
    public final LatoTextView keyboardButton;

    @NonNull
    public final LinearLayout mentionListContainer;

    @NonNull
    public final View emptyView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LatoTextView shareButton;

    @Nullable
    private Object chatMessage;

    @Nullable
    private List<?> selectedUsers;

    public ShareChatMessageBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent) {
        // 13 is the root slot plus the twelve ids in viewIndexMap; the null argument means no
        // included layouts.
        this(rootView, bindingComponent, mapBindings(bindingComponent, rootView, 13, null, viewIndexMap));
    }

    private ShareChatMessageBinding(@NonNull View rootView, @Nullable DataBindingComponent bindingComponent,
            Object[] bindings) {
        // The last argument is the number of observable fields this binding listens to. It is
        // zero, and onFieldChange always returns false.
        super(bindingComponent, rootView, 0);
        // Each cast must match the view type in the layout; for example, a plain TextView at
        // cancel_button fails here with ClassCastException.
        this.cancelButton = (LatoTextView) bindings[1];
        this.nameTv = (LatoTextView) bindings[2];
        this.messageTv = (LatoTextView) bindings[3];
        this.imagePreview = (AppCompatImageView) bindings[4];
        this.namesTv = (LatoTextView) bindings[5];
        this.noteTv = (LatoEditText) bindings[6];
        this.contactButton = (LatoTextView) bindings[7];
        this.keyboardButton = (LatoTextView) bindings[8];
        this.mentionListContainer = (LinearLayout) bindings[9];
        this.emptyView = (View) bindings[10];
        this.recyclerView = (RecyclerView) bindings[11];
        this.shareButton = (LatoTextView) bindings[12];
        // Tags the root so the library can later find this binding from the view.
        setRootTag(rootView);
        invalidateAll();
    }

    /**
     * The message being shared (a ChatMessageJDO).
     */
    public void setChatMessage(@Nullable Object chatMessage) {
        // Only stores the reference; it neither sets dirtyFlags nor requests a rebind.
        this.chatMessage = chatMessage;
    }

    @Nullable
    public List<?> getSelectedUsers() {
        return selectedUsers;
    }

    /**
     * The people picked to share with.
     */
    public void setSelectedUsers(@Nullable List<?> selectedUsers) {
        this.selectedUsers = selectedUsers;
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

    /**
     * Variable ids as DataBinderMapperImpl names them: 2 is "MessageJDO" (the chat message), 3 is
     * "SelectedList" (the selected users).
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == 2) {
            setChatMessage(variable);
            return true;
        }
        if (variableId == 3) {
            // A non-null value that is not a List throws ClassCastException; null is stored as it
            // is.
            setSelectedUsers((List<?>) variable);
            return true;
        }
        // Any other id, for example 5, returns false, which tells the caller this layout has no
        // such variable.
        return false;
    }
}
