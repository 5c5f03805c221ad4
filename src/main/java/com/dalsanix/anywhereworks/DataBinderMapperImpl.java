/*
 * Maps layout resources to their generated binding classes for Android data binding. layoutIds
 * translates each R.layout id into a local constant from 1 to 12. getDataBinder switches on that
 * constant and checks the root view's tag before constructing the binding. getLayoutId does the
 * reverse, from tag string to R.layout id, through InnerLayoutIdLookup, and InternalBrLookup turns
 * binding-resource ids 0 to 4 into names. Adding a layout means updating the constants, both
 * static tables and the switch together.
 */
package com.dalsanix.anywhereworks;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.ActivityNoteToReceptionistBinding;
import app.ui.binding.ActivityViewProfileBinding;
import app.ui.binding.AllLinesRowBinding;
import app.ui.binding.Activity2faBinding;
import app.ui.binding.FragmentPasswordDelAccBinding;
import app.ui.binding.FragmentReviewDeleteBinding;
import app.ui.binding.ListItemDataBinding;
import app.ui.binding.ActivityChooseAssetAccountBinding;
import app.ui.binding.ActivityCommonCollabBinding;
import app.ui.binding.ActivityContactInfoBinding;
import app.ui.binding.ReminderTypeBtmsheetBinding;
import app.ui.binding.ShareChatMessageBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Sparse map from R.layout id to a local constant. A missing key reads as 0, which
     * getDataBinder treats as a layout it does not handle.
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(12);
    /**
     * Local constants start at 1 because 0 is the not-found value of layoutIds.
     */
    private static final int LAYOUT_ACTIVITY2FA = 1;
    private static final int LAYOUT_ACTIVITYCHOOSEASSETACCOUNT = 2;
    private static final int LAYOUT_ACTIVITYCOMMONCOLLAB = 3;
    private static final int LAYOUT_ACTIVITYCONTACTINFO = 4;
    private static final int LAYOUT_ACTIVITYNOTETORECEPTIONIST = 5;
    private static final int LAYOUT_ACTIVITYVIEWPROFILE = 6;
    private static final int LAYOUT_ALLLINESROW = 7;
    private static final int LAYOUT_FRAGMENTPASSWORDDELACC = 8;
    private static final int LAYOUT_FRAGMENTREVIEWDELETE = 9;
    private static final int LAYOUT_HEADERLAYOUTWITHSAVEBTN = 10;
    private static final int LAYOUT_REMINDERTYPEBTMSHEET = 11;
    private static final int LAYOUT_SHARECHATMESSAGE = 12;

    static {
        // Each entry pairs one layout with its constant. The tag string checked in getDataBinder
        // and the key in InnerLayoutIdLookup must name the same layout.
        DataBinderMapperImpl.layoutIds.put(R.layout.activity_2fa, LAYOUT_ACTIVITY2FA);
        DataBinderMapperImpl.layoutIds.put(R.layout.activity_choose_asset_account, LAYOUT_ACTIVITYCHOOSEASSETACCOUNT);
        DataBinderMapperImpl.layoutIds.put(R.layout.activity_common_collab, LAYOUT_ACTIVITYCOMMONCOLLAB);
        DataBinderMapperImpl.layoutIds.put(R.layout.activity_contact_info, LAYOUT_ACTIVITYCONTACTINFO);
        DataBinderMapperImpl.layoutIds.put(R.layout.activity_note_to_receptionist, LAYOUT_ACTIVITYNOTETORECEPTIONIST);
        DataBinderMapperImpl.layoutIds.put(R.layout.activity_view_profile, LAYOUT_ACTIVITYVIEWPROFILE);
        DataBinderMapperImpl.layoutIds.put(R.layout.all_lines_row, LAYOUT_ALLLINESROW);
        DataBinderMapperImpl.layoutIds.put(R.layout.fragment_password_del_acc, LAYOUT_FRAGMENTPASSWORDDELACC);
        DataBinderMapperImpl.layoutIds.put(R.layout.fragment_review_delete, LAYOUT_FRAGMENTREVIEWDELETE);
        DataBinderMapperImpl.layoutIds.put(R.layout.header_layout_with_save_btn, LAYOUT_HEADERLAYOUTWITHSAVEBTN);
        DataBinderMapperImpl.layoutIds.put(R.layout.reminder_type_btmsheet, LAYOUT_REMINDERTYPEBTMSHEET);
        DataBinderMapperImpl.layoutIds.put(R.layout.share_chat_message, LAYOUT_SHARECHATMESSAGE);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // The build has no databinding-adapters library (and no layout uses a binding expression),
        // so there is no base adapters mapper to depend on.
        return new ArrayList<DataBinderMapper>(0);
    }

    @Override
    public final String convertBrIdToString(int id) {
        // SparseArray.get returns null for ids outside 0 to 4.
        return InternalBrLookup.sKeys.get(id);
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // An unknown layoutId gives 0 here, and the method then returns null without reading the
        // view's tag.
        int localizedLayoutId = DataBinderMapperImpl.layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A known layout whose root view has no tag fails with a RuntimeException rather than
            // returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITY2FA: {
                    // The tag must equal layout/<name>_0 exactly. Any other tag for a known layout
                    // raises IllegalArgumentException naming the layout and the tag received.
                    if ("layout/activity_2fa_0".equals(tag)) {
                        return new Activity2faBinding(view, bindingComponent);
                    }
                    throw new IllegalArgumentException("The tag for activity_2fa is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYCHOOSEASSETACCOUNT: {
                    if ("layout/activity_choose_asset_account_0".equals(tag)) {
                        return new ActivityChooseAssetAccountBinding(view, bindingComponent);
                    }
                    throw new IllegalArgumentException("The tag for activity_choose_asset_account is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYCOMMONCOLLAB: {
                    if ("layout/activity_common_collab_0".equals(tag)) {
                        return new ActivityCommonCollabBinding(view, bindingComponent);
                    }
                    throw new IllegalArgumentException("The tag for activity_common_collab is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYCONTACTINFO: {
                    if ("layout/activity_contact_info_0".equals(tag)) {
                        return new ActivityContactInfoBinding(view, bindingComponent);
                    }
                    throw new IllegalArgumentException("The tag for activity_contact_info is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYNOTETORECEPTIONIST: {
                    if ("layout/activity_note_to_receptionist_0".equals(tag)) {
                        return new ActivityNoteToReceptionistBinding(view, bindingComponent);
                    }
                    throw new IllegalArgumentException("The tag for activity_note_to_receptionist is invalid. Received: " + tag);
                }
                case LAYOUT_ACTIVITYVIEWPROFILE: {
                    if ("layout/activity_view_profile_0".equals(tag)) {
                        return new ActivityViewProfileBinding(view, bindingComponent);
                    }
                    throw new IllegalArgumentException("The tag for activity_view_profile is invalid. Received: " + tag);
                }
                case LAYOUT_ALLLINESROW: {
                    if ("layout/all_lines_row_0".equals(tag)) {
                        return new AllLinesRowBinding(view, bindingComponent);
                    }
                    throw new IllegalArgumentException("The tag for all_lines_row is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTPASSWORDDELACC: {
                    if ("layout/fragment_password_del_acc_0".equals(tag)) {
                        return new FragmentPasswordDelAccBinding(view, bindingComponent);
                    }
                    throw new IllegalArgumentException("The tag for fragment_password_del_acc is invalid. Received: " + tag);
                }
                case LAYOUT_FRAGMENTREVIEWDELETE: {
                    if ("layout/fragment_review_delete_0".equals(tag)) {
                        return new FragmentReviewDeleteBinding(view, bindingComponent);
                    }
                    throw new IllegalArgumentException("The tag for fragment_review_delete is invalid. Received: " + tag);
                }
                case LAYOUT_HEADERLAYOUTWITHSAVEBTN: {
                    // header_layout_with_save_btn is bound with ListItemDataBinding, not with a
                    // class named after the layout.
                    if ("layout/header_layout_with_save_btn_0".equals(tag)) {
                        return new ListItemDataBinding(view, bindingComponent);
                    }
                    throw new IllegalArgumentException("The tag for header_layout_with_save_btn is invalid. Received: " + tag);
                }
                case LAYOUT_REMINDERTYPEBTMSHEET: {
                    if ("layout/reminder_type_btmsheet_0".equals(tag)) {
                        return new ReminderTypeBtmsheetBinding(view, bindingComponent);
                    }
                    throw new IllegalArgumentException("The tag for reminder_type_btmsheet is invalid. Received: " + tag);
                }
                case LAYOUT_SHARECHATMESSAGE: {
                    if ("layout/share_chat_message_0".equals(tag)) {
                        return new ShareChatMessageBinding(view, bindingComponent);
                    }
                    throw new IllegalArgumentException("The tag for share_chat_message is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids absent from layoutIds, since every listed constant either
        // returns a binding or throws.
        return null;
    }

    @Override
    public final int getLayoutId(String tag) {
        // A null tag, or one not in the table, gives 0. For example, layout/all_lines_row_0 gives
        // R.layout.all_lines_row.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Multi-root variant: a null or empty array gives null.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = DataBinderMapperImpl.layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // The switch has no cases, so for a known layout with a tagged first view the method
            // still returns null; only a missing tag throws.
            switch (localizedLayoutId) {
            }
        }
        return null;
    }

    private static final class InternalBrLookup {
        /**
         * Binding-resource ids 0 to 4 mapped to their names; the capacity of 5 matches the five
         * entries.
         */
        static final SparseArray<String> sKeys = new SparseArray<String>(5);

        static {
            InternalBrLookup.sKeys.put(0, "_all");
            InternalBrLookup.sKeys.put(1, "Entity");
            InternalBrLookup.sKeys.put(2, "MessageJDO");
            InternalBrLookup.sKeys.put(3, "SelectedList");
            InternalBrLookup.sKeys.put(4, "ViewStaffProfileModel");
        }
    }

    private static final class InnerLayoutIdLookup {
        /**
         * Tag string to R.layout id, the inverse of the tag checks in getDataBinder. It holds the
         * same twelve layouts as layoutIds.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

        static {
            sKeys.put("layout/activity_2fa_0", R.layout.activity_2fa);
            sKeys.put("layout/activity_choose_asset_account_0", R.layout.activity_choose_asset_account);
            sKeys.put("layout/activity_common_collab_0", R.layout.activity_common_collab);
            sKeys.put("layout/activity_contact_info_0", R.layout.activity_contact_info);
            sKeys.put("layout/activity_note_to_receptionist_0", R.layout.activity_note_to_receptionist);
            sKeys.put("layout/activity_view_profile_0", R.layout.activity_view_profile);
            sKeys.put("layout/all_lines_row_0", R.layout.all_lines_row);
            sKeys.put("layout/fragment_password_del_acc_0", R.layout.fragment_password_del_acc);
            sKeys.put("layout/fragment_review_delete_0", R.layout.fragment_review_delete);
            sKeys.put("layout/header_layout_with_save_btn_0", R.layout.header_layout_with_save_btn);
            sKeys.put("layout/reminder_type_btmsheet_0", R.layout.reminder_type_btmsheet);
            sKeys.put("layout/share_chat_message_0", R.layout.share_chat_message);
        }
    }
}
