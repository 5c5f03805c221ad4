/*
 * Holds the inbox tab's views with view binding. inflate builds the content layout, using the
 * caller's parent for layout parameters only. bind looks up sixteen required children in a fixed
 * order, throwing NullPointerException at the first missing one. Two of them are includes, whose
 * roots are handed to StatusNoteLayoutBinding.bind and FilterBinding.bind, so those fields hold
 * nested bindings. The constructor only stores what bind found, making every field non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.NavigationToolbar;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The inbox tab (MessagesFragmentView): the navigation toolbar, the status options and note, the
 * filter bar with its included panel, the message list, the empty welcome view, the selection
 * actions and the footer.
 */
public final class ContentBinding implements ViewBinding {

    /**
     * The inflated content root, returned by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * A custom view class of the app; the lookup casts to it, so the layout must use that class
     * for nav_toolbar.
     */
    @NonNull
    public final NavigationToolbar navToolbar;

    /**
     * Container of the status options, kept separate from the included status note binding.
     */
    @NonNull
    public final LinearLayout statusParentLayout;

    /**
     * A nested binding for the included status note, not a view; its children are reached through
     * it.
     */
    @NonNull
    public final StatusNoteLayoutBinding statusNoteLayout;

    @NonNull
    public final FrameLayout filterContainer;

    /**
     * A nested binding for the included filter panel, bound from the include's root.
     */
    @NonNull
    public final FilterBinding filterContainerAllInclude;

    @NonNull
    public final FrameLayout filterContainerLayout;

    @NonNull
    public final View menuShadowBg;

    @NonNull
    public final LatoTextView movedStatusTv;

    @NonNull
    public final LinearLayout selectionActionLayout;

    /**
     * The RelativeLayout holding the welcome text views; the lookup fails if the layout uses
     * another group type here.
     */
    @NonNull
    public final RelativeLayout welcomeEmptyViewLayout;

    @NonNull
    public final LatoTextView welcomeUserNameTv;

    @NonNull
    public final LatoTextView welcomeDetailInfoTV;

    /**
     * The refresh wrapper; messagesListview is a separate field, so callers reach the list without
     * going through it.
     */
    @NonNull
    public final SwipeRefreshLayout swiperefresh;

    @NonNull
    public final RecyclerView messagesListview;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final View tempBottomView;

    /**
     * Private, so instances only come from bind after all sixteen lookups succeed.
     */
    private ContentBinding(
            @NonNull LinearLayout rootView,
            @NonNull NavigationToolbar navToolbar,
            @NonNull LinearLayout statusParentLayout,
            @NonNull StatusNoteLayoutBinding statusNoteLayout,
            @NonNull FrameLayout filterContainer,
            @NonNull FilterBinding filterContainerAllInclude,
            @NonNull FrameLayout filterContainerLayout,
            @NonNull View menuShadowBg,
            @NonNull LatoTextView movedStatusTv,
            @NonNull LinearLayout selectionActionLayout,
            @NonNull RelativeLayout welcomeEmptyViewLayout,
            @NonNull LatoTextView welcomeUserNameTv,
            @NonNull LatoTextView welcomeDetailInfoTV,
            @NonNull SwipeRefreshLayout swiperefresh,
            @NonNull RecyclerView messagesListview,
            @NonNull LinearLayout footerLayout,
            @NonNull View tempBottomView) {
        this.rootView = rootView;
        this.navToolbar = navToolbar;
        this.statusParentLayout = statusParentLayout;
        this.statusNoteLayout = statusNoteLayout;
        this.filterContainer = filterContainer;
        this.filterContainerAllInclude = filterContainerAllInclude;
        this.filterContainerLayout = filterContainerLayout;
        this.menuShadowBg = menuShadowBg;
        this.movedStatusTv = movedStatusTv;
        this.selectionActionLayout = selectionActionLayout;
        this.welcomeEmptyViewLayout = welcomeEmptyViewLayout;
        this.welcomeUserNameTv = welcomeUserNameTv;
        this.welcomeDetailInfoTV = welcomeDetailInfoTV;
        this.swiperefresh = swiperefresh;
        this.messagesListview = messagesListview;
        this.footerLayout = footerLayout;
        this.tempBottomView = tempBottomView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The parent only supplies layout parameters; the view is not attached to it.
     */
    @NonNull
    public static ContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // With a null parent, the root's layout attributes have no container to resolve against,
        // so pass the real parent when one exists.
        return bind(inflater.inflate(R.layout.content, parent, false));
    }

    @NonNull
    private static ContentBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.nav_toolbar;
        // Each find searches all of rootView's descendants, and the generic result is cast to the
        // local's type, so a view of another class under this id throws ClassCastException.
        NavigationToolbar navToolbar = ViewBindings.findChildViewById(rootView, id);
        if (navToolbar == null) {
            // getResourceName gives the id's full name, for example one ending in id/nav_toolbar,
            // so the message points at the view the layout lacks.
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.status_parent_layout;
        LinearLayout statusParentLayout = ViewBindings.findChildViewById(rootView, id);
        if (statusParentLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.status_note_layout;
        // Fetched as a plain View: the include tag's id becomes the id of the included layout's
        // root.
        View statusNoteLayoutView = ViewBindings.findChildViewById(rootView, id);
        if (statusNoteLayoutView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // The status note's own children are looked up by StatusNoteLayoutBinding.bind, starting
        // from this root.
        StatusNoteLayoutBinding statusNoteLayout = StatusNoteLayoutBinding.bind(statusNoteLayoutView);

        id = R.id.filter_container;
        FrameLayout filterContainer = ViewBindings.findChildViewById(rootView, id);
        if (filterContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.filter_container_all_include;
        // Same pattern as the status note include: fetch the root by the include's id, then bind
        // it.
        View filterContainerAllIncludeView = ViewBindings.findChildViewById(rootView, id);
        if (filterContainerAllIncludeView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // FilterBinding.bind takes over from here for the filter panel's children.
        FilterBinding filterContainerAllInclude = FilterBinding.bind(filterContainerAllIncludeView);

        id = R.id.filter_container_layout;
        FrameLayout filterContainerLayout = ViewBindings.findChildViewById(rootView, id);
        if (filterContainerLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // Required like every other view here; removing it from the layout makes bind throw before
        // the later lookups run.
        id = R.id.menu_shadow_bg;
        View menuShadowBg = ViewBindings.findChildViewById(rootView, id);
        if (menuShadowBg == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.moved_status_tv;
        LatoTextView movedStatusTv = ViewBindings.findChildViewById(rootView, id);
        if (movedStatusTv == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The selection actions row is required too; a layout without it cannot be bound by this
        // class.
        id = R.id.selection_action_layout;
        LinearLayout selectionActionLayout = ViewBindings.findChildViewById(rootView, id);
        if (selectionActionLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The empty welcome view and its two text views are bound alongside the list, so both
        // states are reachable from one binding.
        id = R.id.welcome_empty_view_layout;
        RelativeLayout welcomeEmptyViewLayout = ViewBindings.findChildViewById(rootView, id);
        if (welcomeEmptyViewLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.welcome_user_name_tv;
        LatoTextView welcomeUserNameTv = ViewBindings.findChildViewById(rootView, id);
        if (welcomeUserNameTv == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The local and the field spell TV in capitals here, unlike the other text views; the id
        // itself is welcome_detail_info_tv.
        id = R.id.welcome_detail_info_tv;
        LatoTextView welcomeDetailInfoTV = ViewBindings.findChildViewById(rootView, id);
        if (welcomeDetailInfoTV == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.swiperefresh;
        SwipeRefreshLayout swiperefresh = ViewBindings.findChildViewById(rootView, id);
        if (swiperefresh == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // messagesListview is looked up after swiperefresh; the order only decides which id the
        // exception names when several are missing.
        id = R.id.messages_listview;
        RecyclerView messagesListview = ViewBindings.findChildViewById(rootView, id);
        if (messagesListview == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.footer_layout;
        LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
        if (footerLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The last lookup; reaching the constructor means all sixteen views were found.
        id = R.id.temp_bottom_view;
        View tempBottomView = ViewBindings.findChildViewById(rootView, id);
        if (tempBottomView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The root must be a LinearLayout for this cast, matching getRoot's return type.
        return new ContentBinding(
                (LinearLayout) rootView,
                navToolbar,
                statusParentLayout,
                statusNoteLayout,
                filterContainer,
                filterContainerAllInclude,
                filterContainerLayout,
                menuShadowBg,
                movedStatusTv,
                selectionActionLayout,
                welcomeEmptyViewLayout,
                welcomeUserNameTv,
                welcomeDetailInfoTV,
                swiperefresh,
                messagesListview,
                footerLayout,
                tempBottomView);
    }
}
