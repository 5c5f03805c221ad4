/*
 * Holds the invite-by-e-mail layout's views with view binding. inflate builds the tree without a
 * parent, and bind looks up each required child by id, failing fast on the first one that is
 * absent. It then wraps the included header in its own data binding. The constructor only stores
 * what bind found, so every public field is non-null once an instance exists.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;

/**
 * The invite-by-e-mail screen (InvitePeopleByEmailActivity): its header (back, title, action button),
 * the invite option and member-role toggles, and the "add more" row.
 */
public final class ActivityInviteByEmailBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    /**
     * The included header's binding, created by BaseDataBinding.bind on the include's root, rather
     * than a plain view.
     */
    @NonNull
    public final BaseDataBinding headerBtnInclude;

    @NonNull
    public final CheckBox inviteOptionCheckBox;

    @NonNull
    public final RadioButton memberRoleButton;

    @NonNull
    public final LinearLayout addMoreLayout;

    /**
     * Private, so every instance comes from bind, which has already checked each view.
     */
    private ActivityInviteByEmailBinding(
            @NonNull LinearLayout rootView,
            @NonNull BaseDataBinding headerBtnInclude,
            @NonNull CheckBox inviteOptionCheckBox,
            @NonNull RadioButton memberRoleButton,
            @NonNull LinearLayout addMoreLayout) {
        this.rootView = rootView;
        this.headerBtnInclude = headerBtnInclude;
        this.inviteOptionCheckBox = inviteOptionCheckBox;
        this.memberRoleButton = memberRoleButton;
        this.addMoreLayout = addMoreLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityInviteByEmailBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached: the caller adds getRoot() to its window or container.
        return bind(inflater.inflate(R.layout.activity_invite_by_email, null, false));
    }

    @NonNull
    private static ActivityInviteByEmailBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.header_btn_include;
        // Searches the root's descendants; the include tag's id stands for the id of the included
        // layout's root view.
        View headerBtnIncludeView = ViewBindings.findChildViewById(rootView, id);
        if (headerBtnIncludeView == null) {
            // The message carries the id's full resource name, for example one ending in
            // id/header_btn_include, so a layout edit that drops a view shows up here.
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // Goes through the app's DataBinderMapper, which picks the binding class for
        // header_layout_with_save_btn.
        BaseDataBinding headerBtnInclude = BaseDataBinding.bind(headerBtnIncludeView);

        id = R.id.invite_option_check_box;
        CheckBox inviteOptionCheckBox = ViewBindings.findChildViewById(rootView, id);
        if (inviteOptionCheckBox == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.member_role_button;
        RadioButton memberRoleButton = ViewBindings.findChildViewById(rootView, id);
        if (memberRoleButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.add_more_layout;
        LinearLayout addMoreLayout = ViewBindings.findChildViewById(rootView, id);
        if (addMoreLayout == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The cast assumes the layout's root is a LinearLayout; any other root type throws
        // ClassCastException here.
        return new ActivityInviteByEmailBinding(
                (LinearLayout) rootView,
                headerBtnInclude,
                inviteOptionCheckBox,
                memberRoleButton,
                addMoreLayout);
    }
}
