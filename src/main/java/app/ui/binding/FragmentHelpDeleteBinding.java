/*
 * Inflates the help-on-deletion layout against an optional parent and maps four required text
 * views and one optional action button to final fields. inflate always passes false for attaching,
 * so the caller attaches getRoot itself. bind then looks up each view and throws at the first
 * required one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * HelpAccountDeletionFragment's view: the help text (its "Ask for help" part is made a link), the
 * counts of collabs, staff and chats the account would lose, and an optional action button.
 */
public final class FragmentHelpDeleteBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LatoTextView tvHelpText;

    @NonNull
    public final LatoTextView tvCollabsCount;

    @NonNull
    public final LatoTextView tvStaffsCount;

    @NonNull
    public final LatoTextView tvChatsCount;

    /**
     * Null when the layout has no action_button; check it before setting text or listeners.
     */
    @Nullable
    public final LatoTextView actionButton;

    /**
     * Called only from bind, with the help text and the three counts already checked non-null.
     */
    private FragmentHelpDeleteBinding(
            @NonNull LinearLayout rootView,
            @NonNull LatoTextView tvHelpText,
            @NonNull LatoTextView tvCollabsCount,
            @NonNull LatoTextView tvStaffsCount,
            @NonNull LatoTextView tvChatsCount,
            @Nullable LatoTextView actionButton) {
        this.rootView = rootView;
        this.tvHelpText = tvHelpText;
        this.tvCollabsCount = tvCollabsCount;
        this.tvStaffsCount = tvStaffsCount;
        this.tvChatsCount = tvChatsCount;
        this.actionButton = actionButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the inflated root, which inflate left unattached even when a parent was
        // supplied.
        return rootView;
    }

    /**
     * The parent only supplies layout parameters; the view is not attached to it.
     */
    @NonNull
    public static FragmentHelpDeleteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // A non-null parent turns the root's layout_ attributes into LayoutParams suited to that
        // parent; with null, those attributes are dropped.
        return bind(inflater.inflate(R.layout.fragment_help_delete, parent, false));
    }

    /**
     * Private, so only inflate reaches it. Checks run in the order tvHelpText, tvCollabsCount,
     * tvStaffsCount, tvChatsCount: a layout missing both tv_staffs_count and tv_chats_count
     * reports only tv_staffs_count.
     */
    @NonNull
    private static FragmentHelpDeleteBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.tv_help_text;
        LatoTextView tvHelpText = ViewBindings.findChildViewById(rootView, id);
        if (tvHelpText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_collabs_count;
        LatoTextView tvCollabsCount = ViewBindings.findChildViewById(rootView, id);
        if (tvCollabsCount == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_staffs_count;
        LatoTextView tvStaffsCount = ViewBindings.findChildViewById(rootView, id);
        if (tvStaffsCount == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_chats_count;
        LatoTextView tvChatsCount = ViewBindings.findChildViewById(rootView, id);
        if (tvChatsCount == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.action_button;
        LatoTextView actionButton = ViewBindings.findChildViewById(rootView, id);
        // Optional: stays null when the layout lacks it.

        return new FragmentHelpDeleteBinding(
                (LinearLayout) rootView,
                tvHelpText,
                tvCollabsCount,
                tvStaffsCount,
                tvChatsCount,
                actionButton);
    }
}
