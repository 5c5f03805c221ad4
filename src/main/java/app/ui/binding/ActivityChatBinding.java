/*
 * Gathers the 35 views of the chat layout into typed fields in one pass. bind walks a fixed id
 * table, looks up each id under the root, and stops with a NullPointerException naming the first
 * missing one. It then casts each found view by its position in that table and passes it to the
 * constructor in the same order. inflate inflates the layout detached and delegates to bind, which
 * is also public, so an already inflated view can be bound.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The chat screen (ChatActivity, layout activity_chat): title bar, early-access banner, reminder
 * banner, the message list, the reply preview, the attachment strips, the customer phone picker and
 * the input row.
 */
public final class ActivityChatBinding implements ViewBinding {

    /**
     * The root is cast to LinearLayout in bind, so the layout's top view must be one.
     */
    @NonNull
    private final LinearLayout rootView;
    /**
     * Title bar: back button, title, subtitle and the reminders button.
     */
    @NonNull
    public final LatoTextView backButton;
    @NonNull
    public final LatoTextView titleText;
    @NonNull
    public final LatoTextView subtitleText;
    @NonNull
    public final LatoTextView remindersButton;
    /**
     * Banner with its own register button.
     */
    @NonNull
    public final LinearLayout registerLayout;
    @NonNull
    public final LatoTextView registerButton;
    /**
     * Reminder banner: count, text, done action and its own list.
     */
    @NonNull
    public final LinearLayout reminderLayout;
    @NonNull
    public final LatoTextView reminderCount;
    @NonNull
    public final LatoTextView reminderText;
    @NonNull
    public final LatoTextView reminderDone;
    @NonNull
    public final RecyclerView reminderList;
    /**
     * The progress bar and the swipe container wrap the main message list and its empty view.
     */
    @NonNull
    public final ProgressBar loadingMore;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    @NonNull
    public final RecyclerView messageList;
    @NonNull
    public final LatoTextView emptyView;
    /**
     * Reply preview: sender, file label, text, an image inside a frame, and a close icon.
     */
    @NonNull
    public final LinearLayout replyLayout;
    @NonNull
    public final LatoTextView replySender;
    @NonNull
    public final LatoTextView replyFileLabel;
    @NonNull
    public final LatoTextView replyText;
    @NonNull
    public final FrameLayout replyImageFrame;
    @NonNull
    public final ImageView replyImage;
    @NonNull
    public final ImageView replyClose;
    /**
     * Attachment list, then the edit bar with its cancel icon.
     */
    @NonNull
    public final RecyclerView attachmentList;
    @NonNull
    public final LinearLayout editBar;
    @NonNull
    public final ImageView editCancel;
    /**
     * Input row: attach icon, text field and send button.
     */
    @NonNull
    public final LinearLayout inputPanel;
    @NonNull
    public final ImageView attachIcon;
    @NonNull
    public final EditText messageInput;
    @NonNull
    public final ImageView sendButton;
    /**
     * Customer phone picker: the selector and the list with its container.
     */
    @NonNull
    public final LatoTextView phoneSelector;
    @NonNull
    public final RelativeLayout phoneListLayout;
    @NonNull
    public final RecyclerView phoneList;
    /**
     * Gallery strip: a preview image and the list of picks.
     */
    @NonNull
    public final LinearLayout galleryLayout;
    @NonNull
    public final ImageView attachPreview;
    @NonNull
    public final RecyclerView galleryList;
    /**
     * Private, so bind is the only caller. Parameter order follows ids in bind one to one,
     * starting with the root.
     */
    private ActivityChatBinding(
            @NonNull LinearLayout rootView,
            @NonNull LatoTextView backButton,
            @NonNull LatoTextView titleText,
            @NonNull LatoTextView subtitleText,
            @NonNull LatoTextView remindersButton,
            @NonNull LinearLayout registerLayout,
            @NonNull LatoTextView registerButton,
            @NonNull LinearLayout reminderLayout,
            @NonNull LatoTextView reminderCount,
            @NonNull LatoTextView reminderText,
            @NonNull LatoTextView reminderDone,
            @NonNull RecyclerView reminderList,
            @NonNull ProgressBar loadingMore,
            @NonNull SwipeRefreshLayout swipeRefresh,
            @NonNull RecyclerView messageList,
            @NonNull LatoTextView emptyView,
            @NonNull LinearLayout replyLayout,
            @NonNull LatoTextView replySender,
            @NonNull LatoTextView replyFileLabel,
            @NonNull LatoTextView replyText,
            @NonNull FrameLayout replyImageFrame,
            @NonNull ImageView replyImage,
            @NonNull ImageView replyClose,
            @NonNull RecyclerView attachmentList,
            @NonNull LinearLayout editBar,
            @NonNull ImageView editCancel,
            @NonNull LinearLayout inputPanel,
            @NonNull ImageView attachIcon,
            @NonNull EditText messageInput,
            @NonNull ImageView sendButton,
            @NonNull LatoTextView phoneSelector,
            @NonNull RelativeLayout phoneListLayout,
            @NonNull RecyclerView phoneList,
            @NonNull LinearLayout galleryLayout,
            @NonNull ImageView attachPreview,
            @NonNull RecyclerView galleryList) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.remindersButton = remindersButton;
        this.registerLayout = registerLayout;
        this.registerButton = registerButton;
        this.reminderLayout = reminderLayout;
        this.reminderCount = reminderCount;
        this.reminderText = reminderText;
        this.reminderDone = reminderDone;
        this.reminderList = reminderList;
        this.loadingMore = loadingMore;
        this.swipeRefresh = swipeRefresh;
        this.messageList = messageList;
        this.emptyView = emptyView;
        this.replyLayout = replyLayout;
        this.replySender = replySender;
        this.replyFileLabel = replyFileLabel;
        this.replyText = replyText;
        this.replyImageFrame = replyImageFrame;
        this.replyImage = replyImage;
        this.replyClose = replyClose;
        this.attachmentList = attachmentList;
        this.editBar = editBar;
        this.editCancel = editCancel;
        this.inputPanel = inputPanel;
        this.attachIcon = attachIcon;
        this.messageInput = messageInput;
        this.sendButton = sendButton;
        this.phoneSelector = phoneSelector;
        this.phoneListLayout = phoneListLayout;
        this.phoneList = phoneList;
        this.galleryLayout = galleryLayout;
        this.attachPreview = attachPreview;
        this.galleryList = galleryList;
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
    public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
        // The parent only supplies layout params; inflate(…, false) keeps the tree detached.
        return bind(inflater.inflate(R.layout.activity_chat, parent, false));
    }

    /**
     * Looks up each view by its id; lookups stop at the first missing required view.
     */
    @NonNull
    public static ActivityChatBinding bind(@NonNull View rootView) {
        // Position is the contract: index i here is views[i] below and the (i+1)th constructor
        // argument after the root. For example, index 12 is chat_swipe_refresh, cast to
        // SwipeRefreshLayout and stored as swipeRefresh. To add a view, put its id, its cast and
        // its argument at the same index in all three places.
        int[] ids = {
                R.id.chat_back_button,
                R.id.chat_title,
                R.id.chat_subtitle,
                R.id.chat_reminders_button,
                R.id.chat_register_layout,
                R.id.chat_register_button,
                R.id.chat_reminder_layout,
                R.id.chat_reminder_count,
                R.id.chat_reminder_text,
                R.id.chat_reminder_done,
                R.id.chat_reminder_list,
                R.id.chat_loading_more,
                R.id.chat_swipe_refresh,
                R.id.chat_message_list,
                R.id.chat_empty_view,
                R.id.chat_reply_layout,
                R.id.chat_reply_sender,
                R.id.chat_reply_file_label,
                R.id.chat_reply_text,
                R.id.chat_reply_image_frame,
                R.id.chat_reply_image,
                R.id.chat_reply_close,
                R.id.chat_attachment_list,
                R.id.chat_edit_bar,
                R.id.chat_edit_cancel,
                R.id.chat_input_panel,
                R.id.chat_attach_icon,
                R.id.chat_message_input,
                R.id.chat_send_button,
                R.id.chat_phone_selector,
                R.id.chat_phone_list_layout,
                R.id.chat_phone_list,
                R.id.chat_gallery_layout,
                R.id.chat_attach_preview,
                R.id.chat_gallery_list};
        // Same length as ids, 35 slots, indices 0 to 34.
        View[] views = new View[ids.length];
        for (int index = 0; index < ids.length; index++) {
            views[index] = ViewBindings.findChildViewById(rootView, ids[index]);
            // Binding stops at the first missing id; later ids are never looked up, and no partial
            // binding is returned.
            if (views[index] == null) {
                throw new NullPointerException("Missing required view with ID: "
                        + rootView.getResources().getResourceName(ids[index]));
            }
        }
        // Each cast must match the real view type at that index; a mismatch throws
        // ClassCastException after every lookup has passed.
        return new ActivityChatBinding(
                (LinearLayout) rootView,
                (LatoTextView) views[0],
                (LatoTextView) views[1],
                (LatoTextView) views[2],
                (LatoTextView) views[3],
                (LinearLayout) views[4],
                (LatoTextView) views[5],
                (LinearLayout) views[6],
                (LatoTextView) views[7],
                (LatoTextView) views[8],
                (LatoTextView) views[9],
                (RecyclerView) views[10],
                (ProgressBar) views[11],
                (SwipeRefreshLayout) views[12],
                (RecyclerView) views[13],
                (LatoTextView) views[14],
                (LinearLayout) views[15],
                (LatoTextView) views[16],
                (LatoTextView) views[17],
                (LatoTextView) views[18],
                (FrameLayout) views[19],
                (ImageView) views[20],
                (ImageView) views[21],
                (RecyclerView) views[22],
                (LinearLayout) views[23],
                (ImageView) views[24],
                (LinearLayout) views[25],
                (ImageView) views[26],
                (EditText) views[27],
                (ImageView) views[28],
                (LatoTextView) views[29],
                (RelativeLayout) views[30],
                (RecyclerView) views[31],
                (LinearLayout) views[32],
                (ImageView) views[33],
                (RecyclerView) views[34]);
    }
}
