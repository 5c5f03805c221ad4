package com.dalsanix.anywhereworks.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.dalsanix.anywhereworks.object.ReminderJDO;
import com.dalsanix.anywhereworks.repository.RecentImagesFromGallery;
import com.dalsanix.anywhereworks.service.FileUploaderService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.adapter.ChatEmojiHelper;
import app.adapter.SelectedFilesAdapter;
import app.api.AwApiClient;
import app.helpers.CallParticipantsDialog;
import app.helpers.CommonHelper;
import app.helpers.DialogHelper;
import app.helpers.NetworkUtil;
import app.helpers.SentryLogger;
import app.helpers.TimeHelper;
import app.helpers.VideoCallPeersKt;
import app.helpers.ChatTypingHelper;
import app.reminder.sheet.ReminderFragmentBottomSheet;
import app.reminder.sheet.ShareChatMessageSheet;
import app.ui.ReminderFragment;
import app.ui.binding.ActivityChatBinding;
import app.ui.listeners.NavigationClickDispatcher;
import app.ui.listeners.SwitchCallbackListener;
import app.websocket.WebSocketManager;
import chat.socket.ChannelMessageHandler;
import chat.socket.MessageBuilder;
import helpers.AppConstants;
import helpers.FileUploader;
import recycler.RecyclerItemTouchListener;

import com.dalsanix.anywhereworks.http.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The chat screen of one conversation: a person, a team (stream) or a customer, by chat or SMS.
 * <p>
 * Messages come from the local store (ChatMessageDao), which the realtime socket
 * (WebSocketManager, ChannelMessageHandler) keeps filled; the list shows the newest message at the
 * bottom and pages older ones in from the store as the user scrolls up (MessageHistoryScrollListener).
 * Sent messages go out on the socket (CommonHelper.createChatMessage, MessageBuilder) and stay
 * "pending" until the server acknowledges them. Files are uploaded by FileUploaderService, with a
 * placeholder message per file tracked in {@link #dayCounts}. Long-pressing a message offers edit,
 * delete, reply, pin and reminder (MessageActionListener); the reminders button opens the sheet of
 * the conversation's reminders (ReminderFragmentBottomSheet), and a tapped image opens in
 * ImageDetailActivity.
 * <p>
 * Extras: {@code entity} (EntityJDO, the conversation), {@code remainder_id} (a reminder to show
 * in the banner), {@code is_from_sms}, {@code inbound_message_id} and {@code phone_number} (an SMS
 * reply to an inbound message), {@code need_early_access} (texting not set up yet: shows the
 * register banner), {@code new_sms} (no entity: an SMS to a number typed in here),
 * {@code google_meeting_link} with {@code source_activity} CallFragment (a Meet link sent here).
 */
public class ChatActivity extends AppCompatActivity implements ReminderFragment.ResponseCallback {
    static final String TAG = "ChatActivity";
    /** Messages read from the store per page. */
    static final int PAGE_SIZE = 30;
    /** The request code of the system file picker. */
    static final int REQUEST_PICK_FILE = 1008;

    // ---- state the pieces of this screen read and write ----

    /** The messages shown, newest first (position 0 is at the bottom of the list). */
    public final ArrayList<ChatMessageJDO> messages = new ArrayList<>();
    /** The reminders of the conversation shown in the banner. */
    final ArrayList<ReminderJDO> reminders = new ArrayList<>();
    /** True while a sent message is being edited in the input. */
    boolean editing;
    /** True when the user may post here: always for a person, for a team only as its member. */
    boolean canScroll = true;
    /** False once the store has no message older than the oldest shown. */
    boolean hasMoreMessages = true;
    /** True while a page of messages is loading, so no second load starts. */
    boolean isLocked;
    /** True in an SMS conversation (a customer): one image per message, reminders as SMS. */
    boolean emptyAllowed;
    SharedPreferences preferences;
    TimeHelper timeHelper;
    /** The key of the readable text in the map ChatTypingHelper.parseMentions returns. */
    final String contentKey = ChatTypingHelper.CONTENT_KEY;
    /** The mentions of the text being typed: "@Name" to its token "<@id|Name>". */
    final HashMap<String, String> headerMap = new HashMap<>();
    EditText messageInput;
    /** The text put in the input when editing began. */
    String originalEditText;
    /** The message the next message replies to, or null. */
    ChatMessageJDO replyMessage;
    /** The message being edited, or null. */
    ChatMessageJDO replyMessage2;
    /** The message last picked for pinning. */
    ChatMessageJDO selectedMessage;
    /** The reminder opened for a message, or null. */
    ReminderJDO currentReminder;
    /** The conversation: a person, a team or a customer; null for a new SMS. */
    public EntityJDO entity;
    /** The people of the account by id, for sender names. */
    Map<String, EntityJDO> entitiesById = new HashMap<>();
    public Context context;

    // views
    public ActivityChatBinding chatBinding;
    /** The "editing message" strip above the input. */
    View actionBar;
    /** The input row; highlighted while editing. */
    View centerPanel;
    /** The reply preview. */
    View contentLayout;
    /** The frame around the reply preview's image. */
    View overlayFrame;
    /** The reply preview's image. */
    ImageView backIcon2;
    /** The reply preview's file label. */
    TextView dateText;
    /** The reply preview's sender name. */
    TextView reminderCountText;
    /** The reply preview's text. */
    TextView reminderTitleText;
    /** The banner's reminder count. */
    TextView dateView2;
    /** The banner's button that completes the reminder shown. */
    View reminderDoneButton;
    RecyclerView messageList;
    ChatMessageAdapter messageAdapter2;
    ReminderAdapter reminderAdapter;
    ProgressBar loadingMore;
    Dialog loadingDialog;
    /** The sheet of actions for a message that was not sent. */
    Dialog pendingActionSheet;

    /** The content type word of an image file. */
    final String attachmentType = "image";
    /** The content type word of a video file. */
    final String videoLabel = "video";
    final DialogHelper dialogHelper = new DialogHelper();
    final NetworkUtil networkHelper = new NetworkUtil();
    final AppConstants jsonHelper = AppConstants.INSTANCE;
    final CommonHelper chatHelper = new CommonHelper();

    /** The banner position of the reminder shown, and the last position of the banner list. */
    int firstVisiblePosition;
    int lastPosition;
    /** File uploads under way: list position of the placeholder message to {message id: date}. */
    Map<Integer, Map<String, Long>> dayCounts = new LinkedHashMap<>();
    /** The uploads handed to FileUploaderService, in the same shape as dayCounts. */
    Map<Integer, Map<String, Long>> dayTotals = new LinkedHashMap<>();
    /** The files of the uploads under way. */
    final List<String> downloadLinks = new ArrayList<>();

    // SMS: the customer's numbers and the one messages go to
    int mentionIndex;
    String customerPhone;
    final List<String> messageIds = new ArrayList<>();
    PhoneNumberAdapter customerPhoneAdapter;
    String inboundMessageId;

    // attachments
    /** Recent gallery images offered in the attachment sheet. */
    final ArrayList<String> failedIds = new ArrayList<>();
    /** The files picked for the next message (at most 5). */
    final ArrayList<String> attachmentUris = new ArrayList<>();
    /** The SMS image preview. */
    ImageView attachButton;
    ImageView attachIcon;
    RecyclerView attachmentList2;
    SelectedFilesAdapter selectedFilesAdapter;
    ChatEmojiHelper galleryAdapter;

    /** The conversation id of the messages of this screen. */
    String chatId;
    /** Delivery states that arrived for messages not shown yet: message id to state. */
    final Map<String, String> lateStatuses = new HashMap<>();
    /** Ids of shown messages from others not yet acknowledged as read. */
    final List<String> unreadIds = new ArrayList<>();
    /** Reminders completed from the banner, observed by ReminderChangeObserver. */
    final MutableLiveData<ReminderJDO> completedReminder = new MutableLiveData<>();
    final Handler handler = new Handler(Looper.getMainLooper());
    ChatScrollHelper scrollHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.chatBinding = ActivityChatBinding.inflate(getLayoutInflater(), null);
        setContentView(this.chatBinding.getRoot());
        this.preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        this.timeHelper = new TimeHelper(this);

        bindViews();
        readExtras(getIntent());
        setUpLists();
        setUpActions();
        registerReceivers();
        // what another app shared through NativeShareActivity goes with the next message
        ArrayList<Uri> shared = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (shared != null) {
            for (Uri uri : shared) {
                handleResult(this, uri.toString());
            }
        }
        if (getIntent().getStringExtra(Intent.EXTRA_TEXT) != null) {
            this.messageInput.setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        }
        // a colleague tapped in the Calls tab: the Meet link that tab made for this chat is sent here
        String meetLink = getIntent().getStringExtra("google_meeting_link");
        if (savedInstanceState == null && "CallFragment".equals(getIntent().getStringExtra("source_activity"))
                && meetLink != null && !meetLink.isEmpty()) {
            this.messageInput.setText(meetLink);
            new ChatClickTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        this.completedReminder.observe(this, new ReminderChangeObserver(this));

        if (this.chatId != null) {
            showLoading();
            new LoadMessagesTask(this.chatId, 0L, this.timeHelper.getServerTime(), true)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            updateEmptyView();
            askForNumber();
        }
        String reminderId = getIntent().getStringExtra("remainder_id");
        if (reminderId != null && !reminderId.trim().isEmpty()
                && NetworkUtil.isNetworkAvailable(this)) {
            new ReminderFetchTask(reminderId, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void bindViews() {
        ActivityChatBinding b = this.chatBinding;
        this.actionBar = b.editBar;
        this.centerPanel = b.inputPanel;
        this.contentLayout = b.replyLayout;
        this.overlayFrame = b.replyImageFrame;
        this.backIcon2 = b.replyImage;
        this.dateText = b.replyFileLabel;
        this.reminderCountText = b.replySender;
        this.reminderTitleText = b.replyText;
        this.dateView2 = b.reminderCount;
        this.reminderDoneButton = b.reminderDone;
        this.messageList = b.messageList;
        this.messageInput = b.messageInput;
        this.loadingMore = b.loadingMore;
        this.attachButton = b.attachPreview;
        this.attachIcon = b.attachIcon;
        this.attachmentList2 = b.attachmentList;
    }

    /** Reads the conversation and the SMS extras, and works out the conversation id. */
    private void readExtras(Intent intent) {
        this.entity = intent.getParcelableExtra("entity");
        String myId = this.preferences.getString("id", "");
        boolean fromSms = intent.getBooleanExtra("is_from_sms", false);
        this.inboundMessageId = intent.getStringExtra("inbound_message_id");
        this.customerPhone = intent.getStringExtra("phone_number");
        try {
            this.entitiesById = new ContactTable(this).getNonCustomerContactMap();
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
        }
        if (this.entity != null) {
            this.chatBinding.titleText.setText(this.entity.getName());
            // A colleague in a video call: the people still in it show under the title, a tap lists them.
            PresenceJDO presence = this.entity.getPresenceJDO();
            if (presence != null && presence.getRoomID() != null) {
                VideoCallPeersKt.fetchPeersList(myId, presence.getRoomID(), this.preferences.getString("fullAuth_accessToken", ""), this, presence);
                this.chatBinding.subtitleText.setOnClickListener(v -> {
                    CallParticipantsDialog participants = new CallParticipantsDialog(this);
                    participants.showParticipants((ArrayList) participants.buildPeerEntities(presence.getPeersList()), true);
                });
            }
            boolean customer = this.entity.getUserType() == EntityJDO.ContactType.CUSTOMER;
            this.emptyAllowed = fromSms || customer;
            if (this.entity.getType() == EntityJDO.EntityType.COLLAB || customer) {
                this.chatId = this.entity.getID();
            } else {
                this.chatId = CommonHelper.buildConversationId(myId, this.entity.getID());
            }
            // A team without a member list is taken as open to the user.
            if (this.entity.getType() == EntityJDO.EntityType.COLLAB && this.entity.getLinkedContacts() != null
                    && !this.entity.getLinkedContacts().isEmpty()) {
                this.canScroll = this.entity.getLinkedContacts().contains(myId);
            }
            if (this.emptyAllowed) {
                try {
                    if (this.entity.getContactMethods() != null) {
                        for (Object phone : CommonHelper.getActivePhones(this.entity.getContactMethods())) {
                            this.messageIds.add(String.valueOf(phone));
                        }
                    }
                } catch (Exception e) {
                    SentryLogger.SentryReporter.reportException(e);
                }
                if (this.customerPhone == null && !this.messageIds.isEmpty()) {
                    this.customerPhone = this.messageIds.get(0);
                }
                if (this.customerPhone != null && !this.messageIds.contains(this.customerPhone)) {
                    this.messageIds.add(0, this.customerPhone);
                }
                this.mentionIndex = Math.max(0, this.messageIds.indexOf(this.customerPhone));
            }
        } else {
            // A new SMS: the number is asked for, and messages go out by the API.
            this.emptyAllowed = true;
            this.chatBinding.titleText.setText("New SMS");
        }
        this.chatBinding.registerLayout.setVisibility(
                intent.getBooleanExtra("need_early_access", false) ? View.VISIBLE : View.GONE);
        updatePhoneSelector();
    }

    private void setUpLists() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setReverseLayout(true);
        this.messageList.setLayoutManager(manager);
        this.messageAdapter2 = new ChatMessageAdapter(this);
        this.messageList.setAdapter(this.messageAdapter2);
        if (this.chatId != null) {
            this.messageList.addOnScrollListener(new MessageHistoryScrollListener(this, this.chatId));
        }
        this.scrollHelper = new ChatScrollHelper(this);
        this.messageList.addOnScrollListener(this.scrollHelper);

        this.reminderAdapter = new ReminderAdapter(this, this.reminders);
        this.chatBinding.reminderList.setLayoutManager(new LinearLayoutManager(this));
        this.chatBinding.reminderList.setAdapter(this.reminderAdapter);
        this.chatBinding.reminderList.addOnItemTouchListener(new RecyclerItemTouchListener(this,
                this.chatBinding.reminderList, new ReminderRowClickListener(this)));

        this.selectedFilesAdapter = new SelectedFilesAdapter(this, this.attachmentUris, new SwitchCallbackListener(this, 0));
        this.attachmentList2.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.attachmentList2.setAdapter(this.selectedFilesAdapter);

        this.chatBinding.galleryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.chatBinding.galleryList.addOnItemTouchListener(new RecyclerItemTouchListener(this,
                this.chatBinding.galleryList, new ImageSelectionListener(this)));

        this.customerPhoneAdapter = new PhoneNumberAdapter(this.messageIds);
        this.customerPhoneAdapter.select(this.mentionIndex);
        this.chatBinding.phoneList.setLayoutManager(new LinearLayoutManager(this));
        this.chatBinding.phoneList.setAdapter(this.customerPhoneAdapter);
        this.chatBinding.phoneList.addOnItemTouchListener(new RecyclerItemTouchListener(this,
                this.chatBinding.phoneList, new ChatItemClickListener(this)));
    }

    private void setUpActions() {
        ActivityChatBinding b = this.chatBinding;
        b.backButton.setOnClickListener(new NavigationClickDispatcher(this, 5));
        b.registerButton.setOnClickListener(new ChatActionClickListener(this, 0));
        b.remindersButton.setOnClickListener(new ChatActionClickListener(this, 1));
        b.sendButton.setOnClickListener(new ViewClickDispatcher(this, 4));
        b.attachIcon.setOnClickListener(v -> toggleAttachmentSheet());
        b.phoneSelector.setOnClickListener(v -> toggleBottomSheet());
        b.replyClose.setOnClickListener(v -> clearReply());
        b.editCancel.setOnClickListener(v -> cancelEditing());
        b.reminderDone.setOnClickListener(v -> completeShownReminder());
        b.swipeRefresh.setOnRefreshListener(() -> {
            if (this.chatId != null) {
                new ReloadMessagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                stopRefreshing();
            }
        });
    }

    // ---- members the pieces call ----

    /** The context dialogs and helpers of this screen use: the activity itself. */
    static Context contextOf(ChatActivity activity) {
        return activity;
    }

    /**
     * The reminder id recorded in the meta of the message at position, or "" when it has none.
     * The meta of a reminder message holds {"reminder": {"id": …}} (or "reminderId").
     */
    String getMessageTextAt(int position) {
        if (position < 0 || position >= this.messages.size()) {
            return "";
        }
        String meta = this.messages.get(position).getMessageMeta();
        if (meta == null || meta.trim().isEmpty()) {
            return "";
        }
        try {
            JSONObject object = new JSONObject(meta);
            if (object.has("reminder")) {
                return object.getJSONObject("reminder").optString("id", "");
            }
            return object.optString("reminderId", "");
        } catch (Exception e) {
            Log.d(TAG, "no reminder in the meta: " + e.getMessage());
            return "";
        }
    }

    /** Forgets the reminder picked for a message, before a new one is set. */
    void clearReminderState() {
        this.currentReminder = null;
        this.selectedMessage = null;
    }

    /**
     * The file of a file-transfer message: its file JDO, else the one its body describes, else
     * an empty one (so callers can read its fields).
     */
    FileTransferMessageJDO toFileTransferMessage(ChatMessageJDO message) {
        if (message.getFileJDO() != null) {
            return message.getFileJDO();
        }
        FileTransferMessageJDO file = null;
        try {
            file = CommonHelper.parseFileTransfer(message.getMessageID(), new JSONObject(message.getMessage()));
        } catch (Exception e) {
            Log.d(TAG, "not a file message: " + e.getMessage());
        }
        if (file == null) {
            file = new FileTransferMessageJDO();
        }
        if (file.getFileContentType() == null) {
            file.setFileContentType("");
        }
        if (file.getFileName() == null) {
            file.setFileName("");
        }
        return file;
    }

    /** Marks reminder as the one selected in the banner list. */
    void highlightReminder(ReminderJDO reminder) {
        int index = this.reminders.indexOf(reminder);
        this.reminderAdapter.setSelectedPosition(index);
        this.reminderAdapter.notifyDataSetChanged();
        if (index >= 0) {
            this.chatBinding.reminderList.scrollToPosition(index);
        }
    }

    /**
     * Records on the conversation the reminder now showing (lastReminderId, "" for none), saves it
     * in the recent conversations and tells the recent lists to refresh.
     */
    void broadcastRecentEntity(EntityJDO recentEntity, ReminderJDO shown, String lastReminderId) {
        if (recentEntity == null) {
            return;
        }
        recentEntity.setLastReminderID(shown != null ? shown.getId() : lastReminderId);
        new CommonHelper(this).updateRecentEntity(recentEntity);
        Intent intent = new Intent("recents_chat_update");
        intent.putExtra("recent_chat_update", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** The first and last list positions on screen ({-1, -1} when there are none). */
    int[] getVisibleItemRange() {
        LinearLayoutManager manager = (LinearLayoutManager) this.messageList.getLayoutManager();
        if (manager == null) {
            return new int[]{-1, -1};
        }
        return new int[]{manager.findFirstVisibleItemPosition(), manager.findLastVisibleItemPosition()};
    }

    /**
     * Tells the senders of the messages collected by collectUnreadMessages that they are read: a "read" on the
     * socket for each, the local copy marked read, and the unread count of the conversation cleared
     * on the server. Does nothing when none were collected.
     */
    void loadPendingMessages() {
        if (this.unreadIds.isEmpty() || this.entity == null) {
            return;
        }
        final List<String> ids = new ArrayList<>(this.unreadIds);
        this.unreadIds.clear();
        final EntityJDO receiver = this.entity;
        final Context appContext = getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                ChatMessageDao dao = new ChatMessageDao(appContext);
                MessageBuilder builder = new MessageBuilder(appContext);
                for (String id : ids) {
                    ChatMessageJDO ack = new ChatMessageJDO();
                    ack.setMessageID(id);
                    ack.setDateAdded(this.timeHelper.getServerTime());
                    ack.setType("read");
                    String body = builder.build(ack, false, "read", receiver, null, null);
                    if (body != null && !body.isEmpty()) {
                        WebSocketManager.getInstance(appContext).sendMessage(body, false);
                    }
                    dao.updateDeliveryStatus(id, "read");
                }
                AwApiClient.clearUnreadCount(this, receiver);
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
            }
        });
    }

    /** Redraws the message at position. */
    void notifyMessageChanged(int position) {
        if (position >= 0 && position < this.messages.size()) {
            this.messageAdapter2.notifyItemChanged(position);
        }
    }

    /**
     * Starts FileUploaderService for files in chat mode. placeholders maps the list position of
     * each placeholder message to {message id: date added}; caption goes with the files.
     */
    void uploadFiles(Map<Integer, Map<String, Long>> placeholders, List<String> files, String caption) {
        if (this.entity == null || files.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, FileUploaderService.class);
        intent.putExtra("chat_mode", true);
        intent.putExtra("share_with_users", true);
        intent.putExtra("file_upload_type", FileUploader.UploadType.PRIVATE);
        intent.putExtra("conversation_id", this.emptyAllowed && this.customerPhone != null ? this.customerPhone : this.chatId);
        intent.putExtra("conversation_name", caption);
        ArrayList<EntityJDO> receivers = new ArrayList<>();
        receivers.add(this.entity);
        intent.putParcelableArrayListExtra("user_entities", receivers);
        intent.putExtra("temp_message_map", (Serializable) new LinkedHashMap<>(placeholders));
        intent.putStringArrayListExtra("file_uris", new ArrayList<>(files));
        intent.putExtra("sender_name", (this.preferences.getString("first_name", "") + " "
                + this.preferences.getString("last_name", "")).trim());
        this.dayTotals.putAll(placeholders);
        startService(intent);
    }

    /** Shows or hides the "loading older messages" indicator. */
    static void setLoadingVisible(ChatActivity activity, boolean visible) {
        activity.loadingMore.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows reminder, at position index of the banner list, in the reminder banner. */
    static void showReminderBanner(ChatActivity activity, ReminderJDO reminder, int index) {
        activity.firstVisiblePosition = Math.max(0, index);
        String note = reminder.getNote() != null && !reminder.getNote().trim().isEmpty() ? reminder.getNote() : "Reminder";
        if (reminder.getTime() != null && reminder.getTime() > 0) {
            note = note + " · " + new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault()).format(new Date(reminder.getTime()));
        }
        activity.chatBinding.reminderText.setText(note);
        activity.dateView2.setText(String.valueOf(activity.reminders.size()));
        activity.reminderDoneButton.setEnabled(true);
        activity.chatBinding.reminderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Collects the messages from others between positions first and last (inclusive) that are
     * not read yet, for loadPendingMessages.
     */
    static void collectUnreadMessages(ChatActivity activity, int first, int last) {
        String myId = activity.preferences.getString("id", "");
        for (int position = Math.max(0, first); position <= last && position < activity.messages.size(); position++) {
            ChatMessageJDO message = activity.messages.get(position);
            if (message.getSenderId() != null && !message.getSenderId().equalsIgnoreCase(myId)
                    && !"read".equalsIgnoreCase(message.getDeliveryStatus())
                    && !activity.unreadIds.contains(message.getMessageID())) {
                message.setDeliveryStatus("read");
                activity.unreadIds.add(message.getMessageID());
            }
        }
    }

    /** Closes the loading dialog. */
    void dismissLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /** Ends the pull-to-refresh animation. */
    void stopRefreshing() {
        this.chatBinding.swipeRefresh.setRefreshing(false);
    }

    /** Shows the empty text when there are no messages. */
    void updateEmptyView() {
        this.chatBinding.emptyView.setVisibility(this.messages.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Opens or closes the list of the customer's numbers; closing shows the number picked. */
    void toggleBottomSheet() {
        View sheet = this.chatBinding.phoneListLayout;
        if (sheet.getVisibility() == View.VISIBLE) {
            sheet.setVisibility(View.GONE);
        } else if (!this.messageIds.isEmpty()) {
            sheet.setVisibility(View.VISIBLE);
        }
        updatePhoneSelector();
    }

    /** True when a customer may be sent the file: an image of at most 5 MB (MMS). */
    boolean isUriAllowed(Uri uri) {
        try {
            String type = CommonHelper.getMimeType(this, uri);
            if (type != null && !type.startsWith("image")) {
                DialogHelper.showToast(this, "Only images can be sent by SMS");
                return false;
            }
            long size = -1;
            if ("content".equals(uri.getScheme())) {
                try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                        size = cursor.getLong(0);
                    }
                }
            } else if (uri.getPath() != null) {
                size = new java.io.File(uri.getPath()).length();
            }
            if (size > 5L * 1024 * 1024) {
                DialogHelper.showToast(this, "The image is larger than 5 MB");
                return false;
            }
            return true;
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            return false;
        }
    }

    /** Opens or closes the attachment sheet; opening it loads the recent gallery images once. */
    void toggleAttachmentSheet() {
        View sheet = this.chatBinding.galleryLayout;
        if (sheet.getVisibility() == View.VISIBLE) {
            sheet.setVisibility(View.GONE);
            return;
        }
        if (this.galleryAdapter == null) {
            try {
                this.failedIds.clear();
                this.failedIds.addAll(RecentImagesFromGallery.getInstance().getImageList(this));
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
            }
            this.galleryAdapter = new ChatEmojiHelper(this, this.failedIds);
            this.chatBinding.galleryList.setAdapter(this.galleryAdapter);
        }
        if (this.failedIds.isEmpty()) {
            openFilePicker();
            return;
        }
        sheet.setVisibility(View.VISIBLE);
    }

    /**
     * SMS carries one image: keeps only the file picked last and shows it in the preview in place
     * of the attachment strip.
     */
    void resetAttachmentPreview() {
        if (this.attachmentUris.size() > 1) {
            String last = this.attachmentUris.get(this.attachmentUris.size() - 1);
            this.attachmentUris.clear();
            this.attachmentUris.add(last);
        }
        this.attachmentList2.setVisibility(View.GONE);
        this.attachButton.setVisibility(this.attachmentUris.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Shows the strip of the files picked for the next message, or hides it when there are none. */
    void updatePeersView() {
        this.attachmentList2.setVisibility(this.attachmentUris.isEmpty() ? View.GONE : View.VISIBLE);
        this.selectedFilesAdapter.notifyDataSetChanged();
        this.attachIcon.setImageResource(R.drawable.attach_16);
    }

    /** The reminders button: opens the sheet that lists the conversation's reminders and deletes them. */
    static void showReminders(ChatActivity activity) {
        new ReminderFragmentBottomSheet(activity, 0, activity.chatId)
                .show(activity.getSupportFragmentManager(), "reminders");
    }

    /**
     * Sends message (again) to receiver on the socket: it is stored as pending until the server
     * acknowledges it, and shown as pending meanwhile. edited marks an edit of a sent message;
     * meta goes with it.
     */
    static void sendChatMessage(ChatActivity activity, ChatMessageJDO message, boolean edited,
                                String kind, EntityJDO receiver, JSONObject meta) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            DialogHelper.showToast(activity, "There is no internet connection");
            return;
        }
        message.setDeliveryStatus("pending");
        message.setEdited(edited || message.isEdited());
        String body = new MessageBuilder(activity).build(message, edited, kind, receiver, meta, null);
        if (body == null || body.isEmpty()) {
            message.setDeliveryStatus("failed");
        } else {
            new ChannelMessageHandler().storePendingMessage(body);
            WebSocketManager.getInstance(activity).sendMessage(body, true);
        }
        activity.replaceMessage(message);
        activity.new SaveMessagesTask(Collections.singletonList(message), null)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** A row of the reminder banner list was tapped: show that reminder. */
    public static void onItemClicked(ChatActivity activity, int position) {
        if (position >= 0 && position < activity.reminders.size()) {
            ReminderJDO reminder = activity.reminders.get(position);
            activity.highlightReminder(reminder);
            showReminderBanner(activity, reminder, position);
        }
    }

    /** The remove button of a picked file: drops it from the next message. */
    public static void onItemAction(ChatActivity activity, int position) {
        if (position >= 0 && position < activity.attachmentUris.size()) {
            activity.attachmentUris.remove(position);
        }
        activity.updatePeersView();
    }

    /** A file (a camera photo or a picked file) to send with the next message. */
    public static void handleResult(ChatActivity activity, String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }
        if (activity.attachmentUris.size() >= 5) {
            DialogHelper.showToast(activity, "Maximum of 5 images can be uploaded to the feed");
            return;
        }
        if (activity.attachmentUris.contains(filePath)) {
            DialogHelper.showToast(activity, "This image is selected already ");
            return;
        }
        if (activity.emptyAllowed && !activity.isUriAllowed(Uri.parse(filePath))) {
            return;
        }
        activity.attachmentUris.add(filePath);
        if (activity.emptyAllowed) {
            activity.resetAttachmentPreview();
            Glide.with(activity).load(filePath).into(activity.attachButton);
        } else {
            activity.updatePeersView();
        }
    }

    /** The back button of the title bar. */
    public static void onNavigationClick(ChatActivity activity) {
        CommonHelper.hideKeyboard(activity);
        activity.onBackPressed();
    }

    /**
     * The people still in the call of a presence: shown under the title ("In a call with N").
     */
    public static void handlePeersList(ChatActivity activity, PresenceJDO presence, List<String> peers) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (presence != null) {
            presence.setPeersList(peers);
        }
        TextView subtitle = activity.chatBinding.subtitleText;
        if (peers == null || peers.isEmpty()) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setText(peers.size() == 1 ? "In a call with 1 person" : "In a call with " + peers.size() + " people");
            subtitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A message changed elsewhere (its reminder was set): the shown copy, which may be newer (the
     * socket's reminder with its meta), takes the flag and is redrawn.
     */
    public void updateMessage(ChatMessageJDO message) {
        int position = positionOf(message.getMessageID());
        if (position >= 0) {
            this.messages.get(position).setReminderMessage(message.isReminderMessage());
            notifyMessageChanged(position);
        }
    }

    /** The reminder fragment reports a change: reload the reminder of the banner. */
    public void onResponse(String response) {
        Log.d(TAG, "reminder response " + response);
        if (this.currentReminder != null && NetworkUtil.isNetworkAvailable(this)) {
            new ReminderFetchTask(this.currentReminder.getId(), false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // ---- the screen's own helpers ----

    private void showLoading() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new AlertDialog.Builder(this)
                    .setMessage("Loading messages…")
                    .setCancelable(true)
                    .create();
            this.loadingDialog.setOnCancelListener(new CancelListener(this));
        }
        this.loadingDialog.show();
    }

    private void updatePhoneSelector() {
        TextView selector = this.chatBinding.phoneSelector;
        if (this.emptyAllowed && this.customerPhone != null) {
            selector.setText("To " + this.customerPhone);
            selector.setVisibility(View.VISIBLE);
        } else {
            selector.setVisibility(View.GONE);
        }
    }

    /** For a new SMS: asks for the number the messages go to. */
    private void askForNumber() {
        final EditText input = new EditText(this);
        input.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(this)
                .setTitle("Send an SMS to")
                .setView(input)
                .setPositiveButton("OK", (dialog, which) -> {
                    String number = input.getText().toString().trim();
                    if (number.isEmpty()) {
                        finish();
                        return;
                    }
                    this.customerPhone = number;
                    this.chatBinding.titleText.setText(number);
                    updatePhoneSelector();
                })
                .setNegativeButton("CANCEL", (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }

    private void openFilePicker() {
        Intent picker = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        picker.addCategory(Intent.CATEGORY_OPENABLE);
        picker.setType(this.emptyAllowed ? "image/*" : "*/*");
        picker.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !this.emptyAllowed);
        picker.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(picker, REQUEST_PICK_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_FILE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (data.getData() != null) {
            uris.add(data.getData());
        }
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        }
        for (Uri uri : uris) {
            try {
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                Log.d(TAG, "no persistable permission for " + uri);
            }
            handleResult(this, uri.toString());
        }
    }

    private void clearReply() {
        this.replyMessage = null;
        this.contentLayout.setVisibility(View.GONE);
    }

    private void cancelEditing() {
        if (this.replyMessage2 != null) {
            this.replyMessage2.setSelected(false);
            notifyMessageChanged(this.messages.indexOf(this.replyMessage2));
        }
        this.editing = false;
        this.replyMessage2 = null;
        this.originalEditText = null;
        this.headerMap.clear();
        this.messageInput.setText("");
        this.actionBar.setVisibility(View.GONE);
        this.centerPanel.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
    }

    /** The text of the input with each "@Name" put back as its mention token. */
    private String messageTextWithMentions() {
        String text = this.messageInput.getText().toString().trim();
        for (Map.Entry<String, String> mention : this.headerMap.entrySet()) {
            text = text.replace(mention.getKey(), mention.getValue());
        }
        return text;
    }

    /** Marks the reminder shown in the banner complete on the server. */
    private void completeShownReminder() {
        if (this.reminders.isEmpty()) {
            return;
        }
        int index = Math.min(Math.max(0, this.firstVisiblePosition), this.reminders.size() - 1);
        final ReminderJDO reminder = this.reminders.get(index);
        if (!NetworkUtil.isNetworkAvailable(this)) {
            DialogHelper.showToast(this, "There is no internet connection");
            return;
        }
        this.reminderDoneButton.setEnabled(false);
        final String token = this.preferences.getString("fullAuth_accessToken", "");
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            boolean done = false;
            try {
                HttpHelper response = AwApiClient.moveReminder(token, "", reminder.getId(), "complete");
                done = response != null && response.getResponseStatusCode() >= 200 && response.getResponseStatusCode() < 300;
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
            }
            final boolean completed = done;
            this.handler.post(() -> {
                if (completed) {
                    this.completedReminder.setValue(reminder);
                } else {
                    this.reminderDoneButton.setEnabled(true);
                    DialogHelper.showToast(this, "Unable to complete the reminder");
                }
            });
        });
    }

    /** Puts message in place of the shown message with its id, or adds it at the bottom. */
    void replaceMessage(ChatMessageJDO message) {
        for (int position = 0; position < this.messages.size(); position++) {
            if (this.messages.get(position).getMessageID().equals(message.getMessageID())) {
                this.messages.set(position, message);
                this.messageAdapter2.notifyItemChanged(position);
                return;
            }
        }
        addNewMessage(message);
    }

    /** Adds message at the bottom (position 0); the upload positions move up by one. */
    void addNewMessage(ChatMessageJDO message) {
        String status = this.lateStatuses.remove(message.getMessageID());
        if (status != null) {
            message.setDeliveryStatus(status);
        }
        this.messages.add(0, message);
        this.dayCounts = shiftPositions(this.dayCounts);
        this.dayTotals = shiftPositions(this.dayTotals);
        this.messageAdapter2.notifyItemInserted(0);
        this.messageList.scrollToPosition(0);
        updateEmptyView();
    }

    private static Map<Integer, Map<String, Long>> shiftPositions(Map<Integer, Map<String, Long>> map) {
        Map<Integer, Map<String, Long>> shifted = new LinkedHashMap<>();
        for (Map.Entry<Integer, Map<String, Long>> entry : map.entrySet()) {
            shifted.put(entry.getKey() + 1, entry.getValue());
        }
        return shifted;
    }

    /** The upload positions after the message at removed left the list: those above it move down by one. */
    private static Map<Integer, Map<String, Long>> dropPosition(Map<Integer, Map<String, Long>> map, int removed) {
        Map<Integer, Map<String, Long>> shifted = new LinkedHashMap<>();
        for (Map.Entry<Integer, Map<String, Long>> entry : map.entrySet()) {
            if (entry.getKey() > removed) {
                shifted.put(entry.getKey() - 1, entry.getValue());
            } else if (entry.getKey() < removed) {
                shifted.put(entry.getKey(), entry.getValue());
            }
        }
        return shifted;
    }

    private boolean belongsHere(ChatMessageJDO message) {
        return message != null && this.chatId != null && this.chatId.equals(message.getConversationId());
    }

    private int positionOf(String messageId) {
        if (messageId == null) {
            return -1;
        }
        for (int position = 0; position < this.messages.size(); position++) {
            if (messageId.equals(this.messages.get(position).getMessageID())) {
                return position;
            }
        }
        return -1;
    }

    /** Broadcasts of the socket, the uploader and this screen's pieces. */
    private final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            ChatActivity activity = ChatActivity.this;
            switch (action) {
                case "chat_message": {
                    ChatMessageJDO message = intent.getParcelableExtra("unread_chat_count");
                    if (activity.belongsHere(message)) {
                        activity.replaceMessage(message);
                        activity.handler.post(new ScrollToPositionTask(activity.scrollHelper));
                    }
                    break;
                }
                case "pin_unpin_chat":
                case "reminder_complete": {
                    ChatMessageJDO message = intent.getParcelableExtra("chat_message_jdo");
                    if (activity.belongsHere(message) && activity.positionOf(message.getMessageID()) >= 0) {
                        activity.replaceMessage(message);
                    }
                    break;
                }
                case "delivery_status": {
                    int position = activity.positionOf(intent.getStringExtra("message_id"));
                    if (position >= 0) {
                        activity.messages.get(position).setDeliveryStatus(intent.getStringExtra("read_status"));
                        activity.notifyMessageChanged(position);
                    } else {
                        // the server's ack can come before the sent message is shown
                        activity.lateStatuses.put(intent.getStringExtra("message_id"), intent.getStringExtra("read_status"));
                    }
                    break;
                }
                case "deleted_status": {
                    int position = activity.positionOf(intent.getStringExtra("message_id"));
                    if (position >= 0) {
                        activity.messages.remove(position);
                        activity.dayCounts = dropPosition(activity.dayCounts, position);
                        activity.dayTotals = dropPosition(activity.dayTotals, position);
                        activity.messageAdapter2.notifyItemRemoved(position);
                        activity.updateEmptyView();
                    }
                    break;
                }
                case "typing_status": {
                    if (activity.entity != null && activity.entity.getID().equals(intent.getStringExtra("user_id"))
                            || activity.entity != null && activity.entity.getID().equals(intent.getStringExtra("typing_source"))) {
                        boolean typing = intent.getBooleanExtra("typing_status", false);
                        TextView subtitle = activity.chatBinding.subtitleText;
                        subtitle.setText(typing ? "typing…" : "");
                        subtitle.setVisibility(typing ? View.VISIBLE : View.GONE);
                    }
                    break;
                }
                case "action_aw_file_upload_progress": {
                    ChatMessageJDO message = intent.getParcelableExtra("chat_message_jdo");
                    String tempId = intent.getStringExtra("lTempMessageId");
                    int tempPosition = activity.positionOf(tempId);
                    if (tempPosition >= 0) {
                        activity.dayCounts.remove(tempPosition);
                        activity.dayTotals.remove(tempPosition);
                        if (message != null) {
                            // the server's ack can come before the placeholder is replaced
                            String status = activity.lateStatuses.remove(message.getMessageID());
                            if (status != null) {
                                message.setDeliveryStatus(status);
                            }
                            activity.messages.set(tempPosition, message);
                            activity.notifyMessageChanged(tempPosition);
                        }
                    } else if (activity.belongsHere(message)) {
                        activity.replaceMessage(message);
                    }
                    break;
                }
                case "action_upload_cancelled": {
                    Serializable failed = intent.getSerializableExtra("failed_chat_id_map");
                    if (failed instanceof Map) {
                        for (Object key : ((Map<Object, Object>) failed).keySet()) {
                            if (key instanceof Integer) {
                                activity.notifyMessageChanged((Integer) key);
                            }
                        }
                    } else if (!FileUploaderService.uploading) {
                        // The uploader stopped: every placeholder still waiting has failed.
                        for (Integer position : activity.dayCounts.keySet()) {
                            if (position >= 0 && position < activity.messages.size()) {
                                activity.messages.get(position).setDeliveryStatus("failed");
                                activity.notifyMessageChanged(position);
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"chat_message", "pin_unpin_chat", "reminder_complete", "delivery_status",
                "deleted_status", "typing_status", "action_aw_file_upload_progress", "action_upload_cancelled"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(this.chatReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.chatReceiver);
        dismissLoading();
        if (this.pendingActionSheet != null && this.pendingActionSheet.isShowing()) {
            this.pendingActionSheet.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (this.chatBinding.galleryLayout.getVisibility() == View.VISIBLE) {
            this.chatBinding.galleryLayout.setVisibility(View.GONE);
            return;
        }
        if (this.chatBinding.phoneListLayout.getVisibility() == View.VISIBLE) {
            toggleBottomSheet();
            return;
        }
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /** The access token and account id the API calls need. */
    private String token() {
        return this.preferences.getString("fullAuth_accessToken", "");
    }

    private String accountId() {
        return this.preferences.getString("account_id", "");
    }

    /** The context word of the chat API for this conversation: user, stream or customer. */
    private String apiContext() {
        if (this.entity == null || this.entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
            return "customer";
        }
        return this.entity.getType().getValue();
    }

    private static boolean isOk(HttpHelper response) {
        return response != null && response.getResponseStatusCode() >= 200 && response.getResponseStatusCode() < 300;
    }

    // ---- nested classes ----

    /**
     * After each scroll that comes to rest, runs an unread pass over the messages on screen
     * (ScrollToPositionTask).
     */
    static final class ChatScrollHelper extends RecyclerView.OnScrollListener {
        final ChatActivity activity;

        ChatScrollHelper(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                this.activity.handler.post(new ScrollToPositionTask(this));
            }
        }
    }

    /** A tap on a row of the reminder banner list. */
    static final class ReminderRowClickListener implements recycler.ImageClickListener {
        final ChatActivity activity;

        ReminderRowClickListener(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(int position, View view) {
            new app.ui.listeners.ChatReactionListener(this.activity).onItemClick(position, view);
        }

        @Override
        public void onItemLongClick(int position, View view) {
        }
    }

    /** The customer's numbers; the one messages go to is selected. */
    static final class PhoneNumberAdapter extends RecyclerView.Adapter<PhoneNumberAdapter.Holder> {
        final List<String> numbers;
        int selected = -1;

        PhoneNumberAdapter(List<String> numbers) {
            this.numbers = numbers;
        }

        void select(int position) {
            this.selected = position;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.text.setText(this.numbers.get(position));
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(),
                    position == this.selected ? R.color.grey : R.color.white));
        }

        @Override
        public int getItemCount() {
            return this.numbers.size();
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final TextView text;

            Holder(View itemView) {
                super(itemView);
                this.text = itemView.findViewById(android.R.id.text1);
            }
        }
    }

    /**
     * The message list. A long press offers the message actions (MessageActionListener); a tap on
     * a message that was not sent opens the resend/delete sheet; a file row still uploading or
     * failed offers retry and cancel (UploadActionListener).
     */
    static final class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.Holder> {
        final ChatActivity activity;
        final MessageActionListener actionListener;
        final UploadActionListener uploadListener;
        final SimpleDateFormat timeFormat = new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault());

        ChatMessageAdapter(ChatActivity activity) {
            this.activity = activity;
            this.actionListener = new MessageActionListener(activity);
            this.uploadListener = new UploadActionListener(activity);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final ChatActivity act = this.activity;
            final ChatMessageJDO message = act.messages.get(position);
            String myId = act.preferences.getString("id", "");
            boolean mine = myId.equalsIgnoreCase(message.getSenderId());
            EntityJDO sender = act.entitiesById.get(message.getSenderId());
            holder.sender.setText(mine ? "You" : sender != null ? sender.getName()
                    : act.entity != null ? act.entity.getName() : "");
            holder.time.setText(this.timeFormat.format(new Date(message.getDateAdded()))
                    + (message.isEdited() ? " · edited" : "")
                    + (message.isPinnedMessage() ? " · pinned" : "")
                    + (message.isReminderMessage() ? " · reminder" : ""));
            String status = message.getDeliveryStatus() == null ? "" : message.getDeliveryStatus();
            holder.status.setText(mine ? status : "");
            holder.itemView.setBackgroundColor(ContextCompat.getColor(act,
                    message.isSelected() ? R.color.background_color_selected_message : R.color.white));

            holder.image.setVisibility(View.GONE);
            holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if ("file-transfer".equals(message.getType())) {
                FileTransferMessageJDO file = act.toFileTransferMessage(message);
                String link = file.getDownloadLink() != null ? file.getDownloadLink() : message.getMessage();
                if (file.getFileContentType().contains(act.attachmentType) || "pending".equals(status)) {
                    holder.image.setVisibility(View.VISIBLE);
                    Glide.with(act).load(file.getThumbnail() != null ? file.getThumbnail() : link).into(holder.image);
                }
                holder.text.setText(file.getFileName().isEmpty() ? "File" : file.getFileName());
                holder.text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.attach_16, 0, 0, 0);
            } else {
                holder.text.setText(AppConstants.buildMessageText(act, message.getMessage(), null));
            }

            final int rowPosition = position;
            boolean uploading = act.dayCounts.containsKey(position) || act.dayTotals.containsKey(position);
            boolean failedFile = "file-transfer".equals(message.getType()) && "failed".equals(status);
            holder.uploadActions.setVisibility(uploading || failedFile ? View.VISIBLE : View.GONE);
            holder.retry.setVisibility(failedFile ? View.VISIBLE : View.GONE);
            holder.retry.setOnClickListener(v -> this.uploadListener.onRetryUpload(holder.getAdapterPosition()));
            holder.cancel.setVisibility(uploading && !failedFile ? View.VISIBLE : View.GONE);
            holder.cancel.setOnClickListener(v -> this.uploadListener.onCancelUpload(holder.getAdapterPosition()));

            holder.itemView.setOnClickListener(v -> {
                if (mine && "failed".equals(message.getDeliveryStatus()) && !"file-transfer".equals(message.getType())) {
                    showPendingActions(message, holder.getAdapterPosition());
                } else if ("file-transfer".equals(message.getType()) && !uploading) {
                    FileTransferMessageJDO file = act.toFileTransferMessage(message);
                    String link = file.getDownloadLink();
                    if ("pending".equals(message.getDeliveryStatus()) || link == null) {
                        // A placeholder no upload is working on: read its state again.
                        this.uploadListener.onRefresh(holder.getAdapterPosition());
                    } else if (file.getFileContentType().contains(act.attachmentType)) {
                        act.startActivity(new Intent(act, ImageDetailActivity.class).putExtra("file_name", file.getFileName())
                                .putExtra("file_url", file.getFileLink()).putExtra("thumbnail_url", file.getThumbnail())
                                .putExtra("file_download_link", link).putExtra("file_type", message.getType())
                                .putExtra("file_jdo", file).putExtra("image_details", message.getMessage())
                                .putExtra("user_id", message.getSenderId()));
                    } else {
                        try {
                            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        } catch (android.content.ActivityNotFoundException e) {
                            DialogHelper.showToast(act, "No app can open this file");
                        }
                    }
                }
            });
            holder.itemView.setOnLongClickListener(v -> {
                showMessageActions(message, mine);
                return true;
            });
        }

        /** The sheet for a message that was not sent: resend or delete it. */
        void showPendingActions(ChatMessageJDO message, int position) {
            BottomSheetDialog sheet = new BottomSheetDialog(this.activity);
            View view = LayoutInflater.from(this.activity).inflate(R.layout.chat_pending_actions, null);
            view.findViewById(R.id.chat_pending_resend).setOnClickListener(new ChatMessageResendClickListener(this, message));
            view.findViewById(R.id.chat_pending_delete).setOnClickListener(new ChatMessageDeleteClickListener(this, message, position));
            sheet.setContentView(view);
            this.activity.pendingActionSheet = sheet;
            sheet.show();
        }

        /** Edit and delete (own messages), reply, forward, pin or unpin, and reminder. */
        void showMessageActions(final ChatMessageJDO message, boolean mine) {
            final List<String> labels = new ArrayList<>();
            final List<Integer> codes = new ArrayList<>();
            if (mine && ("chat".equals(message.getType()) || "link".equals(message.getType()))) {
                labels.add("Edit");
                codes.add(1);
            }
            if (mine) {
                labels.add("Delete");
                codes.add(2);
            }
            labels.add("Reply");
            codes.add(4);
            labels.add("Forward");
            codes.add(3);
            labels.add(message.isPinnedMessage() ? "Unpin" : "Pin");
            codes.add(5);
            labels.add("Reminder");
            codes.add(6);
            new androidx.appcompat.app.AlertDialog.Builder(this.activity)
                    .setItems(labels.toArray(new String[0]),
                            (dialog, which) -> {
                                if (codes.get(which) == 3) {
                                    new ShareChatMessageSheet(this.activity, message)
                                            .show(this.activity.getSupportFragmentManager(), "share_message");
                                } else {
                                    this.actionListener.onAction(codes.get(which), message);
                                }
                            })
                    .show();
        }

        @Override
        public int getItemCount() {
            return this.activity.messages.size();
        }

        static final class Holder extends RecyclerView.ViewHolder {
            final TextView sender;
            final TextView text;
            final ImageView image;
            final TextView time;
            final TextView status;
            final View uploadActions;
            final View retry;
            final View cancel;

            Holder(View itemView) {
                super(itemView);
                this.sender = itemView.findViewById(R.id.chat_row_sender);
                this.text = itemView.findViewById(R.id.chat_row_text);
                this.image = itemView.findViewById(R.id.chat_row_image);
                this.time = itemView.findViewById(R.id.chat_row_time);
                this.status = itemView.findViewById(R.id.chat_row_status);
                this.uploadActions = itemView.findViewById(R.id.chat_row_upload_actions);
                this.retry = itemView.findViewById(R.id.chat_row_retry);
                this.cancel = itemView.findViewById(R.id.chat_row_cancel);
            }
        }
    }

    // ---- background tasks ----

    /**
     * Reads a page of older messages from the store: the PAGE_SIZE newest messages of the
     * conversation before the cursor (the date of the oldest shown, or for the first page the time
     * given), added at the top of the list.
     */
    final class LoadMessagesTask extends AsyncTask<Void, Void, List<ChatMessageJDO>> {
        final String conversationId;
        final long before;
        final long timestamp;
        final boolean firstPage;
        boolean more;

        LoadMessagesTask(String conversationId, long before, long timestamp, boolean firstPage) {
            this.conversationId = conversationId;
            this.before = before;
            this.timestamp = timestamp;
            this.firstPage = firstPage;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected List<ChatMessageJDO> doInBackground(Void... params) {
            try {
                long cursor = this.firstPage ? this.timestamp + 1 : this.before;
                List<ChatMessageJDO> older = new ChatMessageDao(ChatActivity.this).findPageByConversation(this.conversationId, cursor);
                this.more = older.size() > PAGE_SIZE;
                List<ChatMessageJDO> page = new ArrayList<>(older.subList(Math.max(0, older.size() - PAGE_SIZE), older.size()));
                Collections.reverse(page);
                return page;
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(List<ChatMessageJDO> page) {
            ChatActivity activity = ChatActivity.this;
            if (activity.isFinishing()) {
                return;
            }
            if (this.firstPage) {
                activity.messages.clear();
            }
            int start = activity.messages.size();
            activity.messages.addAll(page);
            activity.hasMoreMessages = this.more;
            if (this.firstPage) {
                activity.messageAdapter2.notifyDataSetChanged();
                // After the list has laid out, so the rows on screen are known.
                activity.messageList.post(new ScrollToPositionTask(activity.scrollHelper));
            } else {
                activity.messageAdapter2.notifyItemRangeInserted(start, page.size());
            }
            setLoadingVisible(activity, false);
            activity.isLocked = false;
            activity.dismissLoading();
            activity.updateEmptyView();
        }
    }

    /** Reads again from the store the messages shown (at least one page). */
    final class ReloadMessagesTask extends AsyncTask<Void, Void, List<ChatMessageJDO>> {
        @Override
        @SuppressWarnings("unchecked")
        protected List<ChatMessageJDO> doInBackground(Void... params) {
            try {
                List<ChatMessageJDO> all = new ChatMessageDao(ChatActivity.this).findAllByConversation(ChatActivity.this.chatId);
                int count = Math.max(PAGE_SIZE, ChatActivity.this.messages.size());
                List<ChatMessageJDO> shown = new ArrayList<>(all.subList(Math.max(0, all.size() - count), all.size()));
                Collections.reverse(shown);
                return shown;
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ChatMessageJDO> shown) {
            ChatActivity activity = ChatActivity.this;
            if (shown != null && !activity.isFinishing()) {
                activity.messages.clear();
                activity.messages.addAll(shown);
                activity.messageAdapter2.notifyDataSetChanged();
            }
            activity.stopRefreshing();
            activity.updateEmptyView();
        }
    }

    /** Writes messages to the store, then runs afterSave (may be null) on the main thread. */
    final class SaveMessagesTask extends AsyncTask<Void, Void, Void> {
        final List<ChatMessageJDO> toSave;
        final Runnable afterSave;

        SaveMessagesTask(List<ChatMessageJDO> toSave, Runnable afterSave) {
            this.toSave = new ArrayList<>(toSave);
            this.afterSave = afterSave;
        }

        @Override
        protected Void doInBackground(Void... params) {
            new ChatMessageDao(ChatActivity.this).insertAll(this.toSave);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (this.afterSave != null) {
                this.afterSave.run();
            }
        }
    }

    /** Pins the message on the server, or unpins a pinned one, and stores the new state. */
    final class PinMessageTask extends AsyncTask<Void, Void, Boolean> {
        final ChatMessageJDO message;
        final boolean pin;

        PinMessageTask(ChatMessageJDO message) {
            this.message = message;
            this.pin = !message.isPinnedMessage();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpHelper response = AwApiClient.pinMessage(accountId(), this.message.getMessageID(), token(),
                        this.pin ? "pin" : "unpin", this.message, apiContext());
                if (isOk(response)) {
                    this.message.setPinnedMessage(this.pin);
                    new ChatMessageDao(ChatActivity.this).insertAll(Collections.singletonList(this.message));
                    return true;
                }
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean done) {
            if (done) {
                replaceMessage(this.message);
                DialogHelper.showToast(ChatActivity.this, this.pin ? "Message pinned" : "Message unpinned");
            } else {
                DialogHelper.showToast(ChatActivity.this, "Unable to pin the message");
            }
        }
    }

    /**
     * Fetches a reminder by id. With openFragment the reminder fragment opens on it for its
     * message; otherwise it is added to (or replaced in) the banner and shown there.
     */
    final class ReminderFetchTask extends AsyncTask<Void, Void, ReminderJDO> {
        final String reminderId;
        final boolean openFragment;

        ReminderFetchTask(String reminderId, boolean openFragment) {
            this.reminderId = reminderId;
            this.openFragment = openFragment;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected ReminderJDO doInBackground(Void... params) {
            try {
                HttpHelper response = AwApiClient.getReminder(this.reminderId, token());
                if (!isOk(response)) {
                    return null;
                }
                JSONObject body = new JSONObject(response.getResponseData());
                JSONObject data = body.has("data") ? body.getJSONObject("data") : body;
                JSONObject object = data.has("reminder") ? data.getJSONObject("reminder") : data;
                ReminderJDO reminder = new ReminderJDO();
                reminder.setId(object.optString("id", this.reminderId));
                reminder.setTime(object.optLong("time", 0L));
                reminder.setNote(object.optString("note", ""));
                if (object.has("meta")) {
                    reminder.setMeta(new ObjectMapper().readValue(object.getJSONObject("meta").toString(), HashMap.class));
                }
                return reminder;
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ReminderJDO reminder) {
            ChatActivity activity = ChatActivity.this;
            if (activity.isFinishing()) {
                return;
            }
            if (reminder == null) {
                DialogHelper.showToast(activity, "Unable to load the reminder");
                return;
            }
            if (this.openFragment) {
                activity.currentReminder = reminder;
                ChatMessageJDO message = null;
                for (int position = 0; position < activity.messages.size() && message == null; position++) {
                    if (this.reminderId.equals(activity.getMessageTextAt(position))) {
                        message = activity.messages.get(position);
                    }
                }
                new ReminderFragment(activity, message, reminder, activity.emptyAllowed, activity.entity, false,
                        activity, true).show(activity.getSupportFragmentManager(), "");
                return;
            }
            int index = -1;
            for (int position = 0; position < activity.reminders.size(); position++) {
                if (activity.reminders.get(position).getId().equalsIgnoreCase(reminder.getId())) {
                    index = position;
                }
            }
            if (index >= 0) {
                activity.reminders.set(index, reminder);
            } else {
                activity.reminders.add(reminder);
                index = activity.reminders.size() - 1;
            }
            activity.lastPosition = activity.reminders.size() - 1;
            activity.highlightReminder(reminder);
            showReminderBanner(activity, reminder, index);
            activity.broadcastRecentEntity(activity.entity, reminder, reminder.getId());
        }
    }

    /**
     * The send button: sends the typed text (as an edit of the message being edited, or a new
     * message with its reply), or the picked files, which upload with a placeholder message each.
     */
    final class ChatClickTask extends AsyncTask<Void, Void, ChatMessageJDO> {
        String text;
        boolean wasEditing;
        ChatMessageJDO edited;
        ChatMessageJDO repliedTo;
        boolean online;

        @Override
        protected void onPreExecute() {
            ChatActivity activity = ChatActivity.this;
            this.text = activity.messageTextWithMentions();
            this.wasEditing = activity.editing;
            this.edited = activity.replyMessage2;
            this.repliedTo = activity.replyMessage;
            this.online = NetworkUtil.isNetworkAvailable(activity);
            if (!activity.canScroll) {
                DialogHelper.showToast(activity, "You are not part of this team");
                cancel(false);
                return;
            }
            if (!activity.attachmentUris.isEmpty() && !this.wasEditing) {
                sendAttachments();
                if (this.text.isEmpty()) {
                    cancel(false);
                    return;
                }
            }
            if (this.text.isEmpty()) {
                cancel(false);
                return;
            }
            activity.messageInput.setText("");
            activity.headerMap.clear();
            activity.clearReply();
            if (this.wasEditing) {
                activity.cancelEditing();
            }
        }

        @Override
        protected ChatMessageJDO doInBackground(Void... params) {
            ChatActivity activity = ChatActivity.this;
            try {
                if (this.wasEditing && this.edited != null) {
                    this.edited.setMessage(this.text);
                    return this.edited;
                }
                if (activity.entity == null) {
                    ChatMessageJDO message = new ChatMessageJDO();
                    message.setMessageID(java.util.UUID.randomUUID().toString());
                    message.setSenderId(activity.preferences.getString("id", ""));
                    message.setReceiverID(activity.customerPhone);
                    message.setToContactMethod(activity.customerPhone);
                    message.setMessage(this.text);
                    message.setType("sms");
                    message.setDateAdded(activity.timeHelper.getServerTime());
                    message.setDeliveryStatus("pending");
                    return message;
                }
                JSONObject meta = null;
                if (this.repliedTo != null) {
                    meta = new JSONObject();
                    meta.put("repliedFor", new JSONObject().put("msgId", this.repliedTo.getMessageID())
                            .put("senderId", this.repliedTo.getSenderId()).put("content", this.repliedTo.getMessage()));
                }
                String type = activity.emptyAllowed ? "sms" : "chat";
                ChatMessageJDO message = new CommonHelper(activity).createChatMessage(activity, this.text, activity.entity,
                        type, meta, activity.customerPhone, activity.inboundMessageId);
                if (this.repliedTo != null) {
                    message.setReplySource(this.repliedTo.getMessageID());
                }
                return message;
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ChatMessageJDO message) {
            ChatActivity activity = ChatActivity.this;
            if (message == null) {
                DialogHelper.showToast(activity, "Unable to send the message");
                return;
            }
            if (this.wasEditing) {
                sendChatMessage(activity, message, true, "chat", activity.entity, null);
            } else if (activity.entity == null) {
                activity.addNewMessage(message);
                new ResendMessageTask(message).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                activity.addNewMessage(message);
                // the conversation goes first in the recents, as a sent file puts it there
                new CommonHelper(activity).addRecentEntity(activity.entity);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("recents_chat_update"));
                if (!this.online) {
                    // Offline the message stays unsent; the resend sheet offers it again.
                    message.setDeliveryStatus("failed");
                    activity.new SaveMessagesTask(Collections.singletonList(message), null)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }

        /** One placeholder message per picked file, then the upload of them all. */
        private void sendAttachments() {
            ChatActivity activity = ChatActivity.this;
            if (activity.entity == null) {
                DialogHelper.showToast(activity, "Files cannot be sent to a new number");
                return;
            }
            if (!this.online) {
                DialogHelper.showToast(activity, "There is no internet connection");
                return;
            }
            List<ChatMessageJDO> placeholders = new ArrayList<>();
            for (String uri : activity.attachmentUris) {
                ChatMessageJDO placeholder = new ChatMessageJDO();
                placeholder.setMessageID(java.util.UUID.randomUUID().toString());
                placeholder.setSenderId(activity.preferences.getString("id", ""));
                placeholder.setReceiverID(activity.entity.getID());
                placeholder.setConversationId(activity.chatId);
                placeholder.setUserOrStream(activity.entity.getType());
                placeholder.setType("file-transfer");
                placeholder.setMessage(uri);
                placeholder.setDateAdded(activity.timeHelper.getServerTime());
                placeholder.setDeliveryStatus("pending");
                activity.addNewMessage(placeholder);
                placeholders.add(placeholder);
            }
            Map<Integer, Map<String, Long>> positions = new LinkedHashMap<>();
            for (ChatMessageJDO placeholder : placeholders) {
                Map<String, Long> idAndDate = new HashMap<>();
                idAndDate.put(placeholder.getMessageID(), placeholder.getDateAdded());
                positions.put(activity.messages.indexOf(placeholder), idAndDate);
            }
            activity.dayCounts.putAll(positions);
            activity.downloadLinks.clear();
            activity.downloadLinks.addAll(activity.attachmentUris);
            activity.uploadFiles(positions, new ArrayList<>(activity.attachmentUris), this.text);
            activity.attachmentUris.clear();
            activity.attachButton.setVisibility(View.GONE);
            activity.chatBinding.galleryLayout.setVisibility(View.GONE);
            activity.updatePeersView();
            activity.messageAdapter2.notifyDataSetChanged();
        }
    }

    /** Deletes the message on the server, then from the store and the list. */
    final class DeleteMessageTask extends AsyncTask<Void, Void, Boolean> {
        final ChatMessageJDO message;

        DeleteMessageTask(ChatMessageJDO message) {
            this.message = message;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ArrayList<String> ids = new ArrayList<>();
                ids.add(this.message.getMessageID());
                HttpHelper response = AwApiClient.deleteMessages(token(), accountId(), ids);
                if (isOk(response)) {
                    new ChatMessageDao(ChatActivity.this).deleteById(this.message.getMessageID());
                    return true;
                }
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            ChatActivity activity = ChatActivity.this;
            if (deleted) {
                int position = activity.messages.indexOf(this.message);
                if (position >= 0) {
                    activity.messages.remove(position);
                    activity.dayCounts = dropPosition(activity.dayCounts, position);
                    activity.dayTotals = dropPosition(activity.dayTotals, position);
                    activity.messageAdapter2.notifyItemRemoved(position);
                }
                activity.updateEmptyView();
            } else {
                DialogHelper.showToast(activity, "Unable to delete the message");
            }
        }
    }

    /**
     * Sends a message by the chat API (a new SMS, with no conversation entity): posted to the
     * number it is addressed to, then stored as sent or failed.
     */
    final class ResendMessageTask extends AsyncTask<Void, Void, Boolean> {
        final ChatMessageJDO message;

        ResendMessageTask(ChatMessageJDO message) {
            this.message = message;
        }

        @Override
        protected void onPreExecute() {
            this.message.setDeliveryStatus("pending");
            replaceMessage(this.message);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                String to = this.message.getToContactMethod() != null ? this.message.getToContactMethod() : this.message.getReceiverID();
                HttpHelper response = AwApiClient.postChatMessage(token(), accountId(), to, apiContext(), this.message.getMessage());
                return isOk(response);
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            this.message.setDeliveryStatus(sent ? "sent" : "failed");
            replaceMessage(this.message);
            if (!sent) {
                DialogHelper.showToast(ChatActivity.this, "Unable to send the message");
            }
        }
    }
}
