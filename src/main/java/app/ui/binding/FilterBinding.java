/*
 * Binds the views of an already inflated inbox filter panel to typed final fields. The caller
 * passes in the panel's root view, and nothing in this class inflates a layout. bind looks up ten
 * required views in order and throws at the first one missing. It then looks up one optional card,
 * which may stay null. The resulting object only holds references, and getRoot returns the root
 * that was passed in.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The inbox filter panel of MessagesFragmentView: the All and Unread tabs with their indicators,
 * the filter button and menu, its check boxes, and the card around the account list (optional).
 */
public final class FilterBinding implements ViewBinding {

    /**
     * The panel's own root as handed to bind; the cast there fixes it as a LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout filterToolbar;

    @NonNull
    public final LatoTextView allFilterTV;

    @NonNull
    public final LatoTextView unreadFilterTV;

    @NonNull
    public final AppCompatImageView filterButton;

    /**
     * Declared as a plain View, so without a cast only View methods such as setVisibility or
     * setBackgroundColor are available on this indicator and the unread one.
     */
    @NonNull
    public final View allFilterIndicator;

    @NonNull
    public final View unreadFilterIndicator;

    @NonNull
    public final LinearLayout filterMenu;

    @NonNull
    public final LatoTextView filterSubHeading;

    @NonNull
    public final CheckBox filterCheckbox;

    @NonNull
    public final CheckBox callConclusionCheckBox;

    /**
     * Read with a null check, because bind stores whatever the lookup returned, including null
     * when the layout has no account_list_item.
     */
    @Nullable
    public final CardView accountListItem;

    /**
     * Receives the ten required views already checked non-null by bind, plus the card, which may
     * be null.
     */
    private FilterBinding(
            @NonNull LinearLayout rootView,
            @NonNull LinearLayout filterToolbar,
            @NonNull LatoTextView allFilterTV,
            @NonNull LatoTextView unreadFilterTV,
            @NonNull AppCompatImageView filterButton,
            @NonNull View allFilterIndicator,
            @NonNull View unreadFilterIndicator,
            @NonNull LinearLayout filterMenu,
            @NonNull LatoTextView filterSubHeading,
            @NonNull CheckBox filterCheckbox,
            @NonNull CheckBox callConclusionCheckBox,
            @Nullable CardView accountListItem) {
        this.rootView = rootView;
        this.filterToolbar = filterToolbar;
        this.allFilterTV = allFilterTV;
        this.unreadFilterTV = unreadFilterTV;
        this.filterButton = filterButton;
        this.allFilterIndicator = allFilterIndicator;
        this.unreadFilterIndicator = unreadFilterIndicator;
        this.filterMenu = filterMenu;
        this.filterSubHeading = filterSubHeading;
        this.filterCheckbox = filterCheckbox;
        this.callConclusionCheckBox = callConclusionCheckBox;
        this.accountListItem = accountListItem;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Public and with no inflate method beside it, so the caller owns inflation. The view passed
     * must be the panel root itself: it is cast to LinearLayout, and lookups search only below it.
     */
    @NonNull
    public static FilterBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.filter_toolbar;
        // Every required lookup follows this pattern: search below rootView, then throw a
        // NullPointerException naming the resource when nothing matches.
        LinearLayout filterToolbar = ViewBindings.findChildViewById(rootView, id);
        if (filterToolbar == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.all_filter_tv;
        LatoTextView allFilterTV = ViewBindings.findChildViewById(rootView, id);
        if (allFilterTV == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.unread_filter_tv;
        LatoTextView unreadFilterTV = ViewBindings.findChildViewById(rootView, id);
        if (unreadFilterTV == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.filter_button;
        AppCompatImageView filterButton = ViewBindings.findChildViewById(rootView, id);
        if (filterButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.all_filter_indicator;
        View allFilterIndicator = ViewBindings.findChildViewById(rootView, id);
        if (allFilterIndicator == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.unread_filter_indicator;
        View unreadFilterIndicator = ViewBindings.findChildViewById(rootView, id);
        if (unreadFilterIndicator == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.filter_menu;
        LinearLayout filterMenu = ViewBindings.findChildViewById(rootView, id);
        if (filterMenu == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.filter_sub_heading;
        LatoTextView filterSubHeading = ViewBindings.findChildViewById(rootView, id);
        if (filterSubHeading == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.filter_checkbox;
        CheckBox filterCheckbox = ViewBindings.findChildViewById(rootView, id);
        if (filterCheckbox == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // Last required lookup; if it fails, the nine views already found are dropped along with
        // the exception.
        id = R.id.call_conclusion_check_box;
        CheckBox callConclusionCheckBox = ViewBindings.findChildViewById(rootView, id);
        if (callConclusionCheckBox == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.account_list_item;
        CardView accountListItem = ViewBindings.findChildViewById(rootView, id);
        // Optional: stays null when the layout lacks it.

        return new FilterBinding(
                (LinearLayout) rootView,
                filterToolbar,
                allFilterTV,
                unreadFilterTV,
                filterButton,
                allFilterIndicator,
                unreadFilterIndicator,
                filterMenu,
                filterSubHeading,
                filterCheckbox,
                callConclusionCheckBox,
                accountListItem);
    }
}
