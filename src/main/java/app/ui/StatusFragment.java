/*
 * Runs a status-and-feed screen. It shows the user's presence and lets them change it through two
 * bottom sheets, lists feed posts under one of three filters with paging and pull-to-refresh, and
 * keeps a notification overlay with an unread badge. onCreateView inflates the views, builds the
 * sheets, and wires the listeners and a local broadcast receiver; it then starts background loads
 * of cached feeds, contacts, the unread count and gallery images. Network work runs in AsyncTask
 * inner classes on the thread pool, and their onPostExecute writes into the shared feeds,
 * notifications and unreadCount fields before refreshing the adapters. Status choices set endTime,
 * durationAmount and inMinutes, which publishSelectedStatus reads when the user confirms.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.NavigationToolbar;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.CommentsActivity;
import com.dalsanix.anywhereworks.activity.DisplayImagesActivity;
import com.dalsanix.anywhereworks.activity.PostFeedActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.database.FeedDatabase;
import com.dalsanix.anywhereworks.database.LinkPreviewDatabase;
import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.dalsanix.anywhereworks.object.NotificationJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.dalsanix.anywhereworks.repository.RecentImagesFromGallery;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.adapter.FeedsAdapter;
import app.adapter.NotificationAdapter;
import app.api.AwApiClient;
import app.config2.Endpoints;
import app.flags.ActivityFlags;
import app.helpers.AnalyticsTracker;
import app.helpers.CameraCaptureHelper;
import app.helpers.DialogHelper;
import app.helpers.EncryptedPrefsStore;
import app.helpers.EventTracker;
import app.helpers.NetworkUtil;
import app.helpers.PermissionHelper;
import app.helpers.PreferenceHelper;
import app.helpers.PresenceStatusManager;
import app.helpers.SentryLogger;
import app.helpers.TimeHelper;
import images.ImageUrlBuilder;
import imaging.RequestOptionsBuilder;
import app.reminder.sheet.BackButtonListener;
import app.parsers.MessageParser;
import app.listeners.ItemClickListener;
import app.ui.listeners.ActivityClickListener;
import app.websocket.WebSocketManager;

import java.io.File;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusFragment extends Fragment {

    /**
     * Static, so other classes can reach it through the class. It is reassigned on every
     * onCreateView, so it always points at the toolbar of the most recently created view.
     */
    public static NavigationToolbar toolbar;
    /**
     * Shared by all instances. EntityLoadTask replaces it with the active staff from ContactTable,
     * and getEntities hands it out.
     */
    private static ArrayList<EntityJDO> entityList = new ArrayList<>();
    /**
     * Replaced by GalleryLoadTask with the recent device images from RecentImagesFromGallery and
     * read through getGalleryImages.
     */
    private static ArrayList<String> galleryImages = new ArrayList<>();
    /**
     * Written only by updateStatusDisplay, and only for an online status: it holds either the
     * online label or "On Call". getStatusLabel reads it.
     */
    private static String statusLabel = "";

    ImageView avatarView;
    TextView statusText;
    TextView nameText;
    View statusIndicator;
    RelativeLayout loadingOverlay;
    LinearLayout loadingLayout;
    RecyclerView feedList;
    FeedsAdapter feedAdapter;
    View rootView;
    private DialogHelper dialogHelper;
    SharedPreferences prefs;
    SharedPreferences settingsPrefs;
    ObjectMapper mapper;
    String currentUserId;
    Context context;
    Activity activity;
    private PresenceStatusManager presenceSender;
    BottomSheetDialog statusSheet;
    BottomSheetDialog durationSheet;
    BottomSheetDialog filterSheet;
    private ItemClickListener notificationListener;
    NotificationAdapter notificationAdapter;
    /**
     * Empty bundle, passed as the arguments of the StatusOptionFragment built in onCreateView.
     */
    private Bundle params = new Bundle();
    /**
     * Set in every FeedListTask constructor and cleared in its onPostExecute. The scroll listener
     * starts no new page while it is true.
     */
    private boolean loadingMore = false;
    /**
     * Badge count for unread notifications. UnreadCountTask sets it from the server, socket
     * notifications raise it, single reads lower it by one and mark-all sets it to zero. Each
     * change is pushed to toolbar.setUnreadCount.
     */
    private int unreadCount = 0;
    TimeHelper clock;
    private CameraCaptureHelper fileUploadHelper;
    private NetworkUtil networkUtil;
    private ContactTable entityDao;
    private PermissionHelper permissionHelper;
    AnalyticsTracker analytics;
    /**
     * End of the status being composed in the duration sheet. setDurationInMinutes,
     * setDurationInDays, setTimeOfDay and setEndTime set it. publishSelectedStatus reads it, and
     * resetStatusForm puts it back to the current server time.
     */
    private Calendar endTime;
    /**
     * File path returned by captureImagePath for a camera photo. The 3006 activity result reads it
     * to broadcast a media scan of that file.
     */
    private String attachmentPath = "";
    // Feed & notification data
    ArrayList<FeedJDO> feeds = new ArrayList<>();
    /**
     * Per-filter copies of the last server result. FeedListTask fills the copy that matches
     * feedFilter, and the show helpers copy it back into feeds, so switching filters can redisplay
     * without a request.
     */
    ArrayList<FeedJDO> allUpdatesFeeds = new ArrayList<>();
    ArrayList<FeedJDO> myUpdatesFeeds = new ArrayList<>();
    ArrayList<FeedJDO> connectionsFeeds = new ArrayList<>();
    ArrayList<NotificationJDO> notifications = new ArrayList<>();

    /**
     * Raw map from a feed's first URL to its stored link preview. loadUrlPreviews fills it,
     * FeedsAdapter receives it, and the comment and quote screens get one entry cast to
     * Serializable.
     */
    HashMap urlPreviews = new HashMap<>();

    FeedDatabase feedStore;
    Resources resources;
    SwipeRefreshLayout refreshLayout;
    /**
     * True while the shown presence is an online call ("call" or "audioCall" message). While it is
     * set, showStatusSheet does not open the status sheet.
     */
    private boolean onCall = false;

    // Filter bar
    LatoTextView titleText;
    AppCompatImageView moreButton;
    AppCompatImageView filterButton;
    LatoTextView postPromptText;

    // Empty state
    LatoTextView emptyText;

    // Status update sheet
    private String statusType;
    LatoTextView onlineOption;
    LatoTextView meetingOption;
    LatoTextView busyOption;
    LatoTextView awayOption;
    LatoTextView offlineOption;

    // Feed filter sheet
    LatoTextView myConnectionsOption;
    LatoTextView filterAllText;
    LatoTextView myUpdatesOption;

    // Duration sheet — options
    LatoTextView duration15Option;
    LatoTextView duration30Option;
    LatoTextView durationHourOption;
    LatoTextView durationDayOption;

    // Duration sheet — duration sub-pickers
    LatoTextView doneText;
    LatoTextView endsAtText;
    TimePicker timePicker;
    SingleDateAndTimePicker datePicker;
    LatoEditText statusInput;

    // Notification overlay
    FrameLayout overlayLayout;
    RecyclerView notificationList;
    LatoTextView markAllReadText;
    LatoTextView viewAllNotificationsText;

    /**
     * 1 after showOverlay and 2 after OverlayToggleListener. OverlayAnimationListener reads it to
     * choose the overlay's visibility when the slide ends.
     */
    int overlayState;
    View timeIndicator;
    LinearLayout timeOptionsLayout;
    /**
     * Last presence received by handleStatusUpdate. showStatusSheet redraws the selection from it,
     * and it is null until the first update arrives.
     */
    private PresenceJDO presence;

    // 1 = all updates, 2 = my updates, 3 = my connections
    private int feedFilter = 3;
    /**
     * Indicator drawable last applied by updateStatusDisplay. It is sent to PostFeedActivity as
     * status_indicator so the post screen can show the same dot.
     */
    private int statusIconRes;
    /**
     * Last chosen duration and its unit. publishSelectedStatus uses them to rebuild endTime from
     * the current server time when the stored end time has already passed.
     */
    private Integer durationAmount = 0;
    private Boolean inMinutes = false;

    /**
     * Registered in onCreateView and unregistered in onDestroy through LocalBroadcastManager,
     * which delivers on the main thread, so the handlers can touch the lists and views directly.
     */
    BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "user_name_updated": {
                    refreshProfileHeader();
                    break;
                }
                case "notification_socket": {
                    NotificationJDO notification = (NotificationJDO) intent.getSerializableExtra("notification");
                    // Drops notifications whose recipient is also their source, so the user's own
                    // actions neither raise the badge nor appear in the list.
                    if (notification.getUserId().equals(notification.getSrcUserId())) {
                        return;
                    }
                    // A notification already in the list (matched by equals) is removed and then
                    // re-added at the end. The badge rises only when a read copy is replaced by an
                    // unread one. Example: an existing read copy plus an unread update gives +1,
                    // while an unread copy replaced by another unread one gives 0. A new
                    // notification always gives +1.
                    if (notifications.contains(notification)) {
                        NotificationJDO existing = notifications.remove(notifications.indexOf(notification));
                        if (existing.getRead() && !notification.getRead()) unreadCount++;
                    } else {
                        unreadCount++;
                    }
                    toolbar.setUnreadCount(unreadCount);
                    notifications.add(notification);
                    refreshNotificationAdapter(StatusFragment.this);
                    break;
                }
                case "notification_read_socket": {
                    String messageId = intent.getExtras().getString("notification_id");
                    // Every item whose id matches is marked read. decrementUnreadCount then runs
                    // once after the loop, whatever the loop found.
                    for (NotificationJDO notification : notifications) {
                        if (notification.getId().equals(messageId)) {
                            notifications.get(notifications.indexOf(notification)).setRead(true);
                            Log.i("StatusFragment", "UNREAD COUNT " + unreadCount);
                        }
                    }
                    decrementUnreadCount();
                    refreshNotificationAdapter(StatusFragment.this);
                    break;
                }
                case "notification_all_read_socket": {
                    // Marks every loaded notification read and sets the badge to zero locally,
                    // without sending a request of its own.
                    for (NotificationJDO notification : notifications) if (!notification.getRead())
                        notification.setRead(true);
                    unreadCount = 0;
                    toolbar.setUnreadCount(unreadCount);
                    refreshNotificationAdapter(StatusFragment.this);
                    break;
                }
                // A network change or a socket reconnect re-reads the unread count from the
                // server, but only when the network is reachable at that moment.
                case "network_change_listenet":
                case "socket_reconnected": {
                    if (networkUtil.isNetworkAvailable(StatusFragment.this.context))
                        new UnreadCountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                }
            }
        }
    };

    /**
     * Routes permission results by request code: 3003 for media access, 3004 for the camera and
     * 3005 for file picking. A request counts as granted only if no entry in grantResults is
     * PERMISSION_DENIED, so an empty result array also counts as granted.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean granted;
        switch (requestCode) {
            case 3003:
                granted = true;
                for (int r : grantResults) if (r == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
                // On grant, GalleryLoadTask(false) loads recent images and then opens
                // PostFeedActivity with attachments. On denial, the first requested permission
                // name goes to PermissionHelper.
                if (granted) new GalleryLoadTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else permissionHelper.handleDenied(permissions[0]);
                break;
            case 3004:
                granted = true;
                for (int r : grantResults) if (r == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
                // Starts the camera capture with result code 3006 and keeps the returned file path
                // for onActivityResult.
                if (granted) attachmentPath = fileUploadHelper.captureImagePath(3006);
                else permissionHelper.handleDenied(permissions[0]);
                break;
            case 3005:
                granted = true;
                for (int r : grantResults) if (r == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
                // On grant, opens the system document picker for any MIME type, with the result
                // returned as 3007. A missing picker app shows a toast. A denial under this code
                // is not passed to PermissionHelper.
                if (granted) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), 3007);
                    } catch (ActivityNotFoundException e) {
                        dialogHelper.showToast(context, "Unable to upload");
                    }
                }
                break;
        }
    }

    /**
     * Handles results of the post feed screen, the file picker and the camera capture.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so cancelled posts, pickers and captures leave the
        // screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3002:
                    // A post made in PostFeedActivity returns as new_feed_details and is put at
                    // the top of the shown list without a refetch. The per-filter caches are not
                    // updated here.
                    FeedJDO feed = data.getParcelableExtra("new_feed_details");
                    feeds.add(0, feed);
                    updateFeedAdapter();
                    break;
                case 3007:
                    try {
                        // Collects URIs from a single pick, a multi-select ClipData and an
                        // EXTRA_STREAM list. An unreadable ClipData item is skipped; any other
                        // failure shows "Unsupported File".
                        ArrayList<Uri> fileUris = new ArrayList<>();
                        if (data.getData() != null) fileUris.add(data.getData());
                        if (data.getClipData() != null) {
                            for (int cIndex = 0; cIndex < data.getClipData().getItemCount(); cIndex++) {
                                try {
                                    Uri uri = data.getClipData().getItemAt(cIndex).getUri();
                                    fileUris.add(uri);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        ArrayList<Uri> sharedFileUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        if (sharedFileUris != null) fileUris.addAll(sharedFileUris);

                        ArrayList<String> filesAttached = new ArrayList<>();
                        for (Uri uri : fileUris) filesAttached.add(uri.toString());
                        // Records a "File Picker In Chat" event with the tracker's default
                        // properties.
                        HashMap properties = new EventTracker(context).getEventProperties();
                        new EventTracker(context).trackEvent("File Picker In Chat", properties);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogHelper.showToast(context, "Unsupported File");
                    }
                    break;
                case 3006:
                    // Broadcasts a media scan for the captured photo at attachmentPath, so gallery
                    // queries can find the new file.
                    File thumbnailFile = new File(attachmentPath);
                    ArrayList<Uri> fileUris = new ArrayList<>();
                    fileUris.add(Uri.fromFile(thumbnailFile));
                    Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScannerIntent.setData(Uri.fromFile(new File(attachmentPath)));
                    context.sendBroadcast(mediaScannerIntent);
                    break;
            }
        }
    }

    /**
     * Keeps references to the parent context and activity
     *
     * @param context Parent Activity Context
     */
    @Override
    public final void onAttach(@NonNull Context context) {
        // The cast requires the host context to be an Activity. context and activity are kept for
        // the attached checks in updateFeedAdapter and the click handlers.
        super.onAttach(context);
        this.context = context;
        activity = (Activity) context;
    }

    /**
     * Builds the whole screen in one pass: it finds views, creates helpers, builds the three
     * bottom sheets, wires every listener and the broadcast receiver, and then starts the initial
     * loads. The order matters: each sheet needs setContentView before its findViewById calls, and
     * prefs, networkUtil and clock must exist before any listener or task can use them.
     */
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_status, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setToggleBackroudImage(R.drawable.layout_background);
        toolbar.setWidthAndHeight();
        toolbar.setupLayout();
        toolbar.setupListeners();
        avatarView = rootView.findViewById(R.id.avatar_view);
        statusText = rootView.findViewById(R.id.status_text);
        nameText = rootView.findViewById(R.id.name_text);
        statusIndicator = rootView.findViewById(R.id.status_indicator);
        RelativeLayout headerLayout = rootView.findViewById(R.id.header_layout);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        feedList = rootView.findViewById(R.id.feed_list);
        loadingOverlay = rootView.findViewById(R.id.loading_overlay);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        TextView postHintText = rootView.findViewById(R.id.post_hint_text);
        AppCompatImageView attachmentButton = rootView.findViewById(R.id.iv_attachment_button);
        AppCompatImageView locationButton = rootView.findViewById(R.id.iv_location_attach);
        postPromptText = rootView.findViewById(R.id.post_prompt_text);
        RecyclerView recentImageList = rootView.findViewById(R.id.recent_image_list);
        RecyclerView feedUsersList = rootView.findViewById(R.id.feed_users_list);
        LatoTextView recentImageTitle = rootView.findViewById(R.id.recent_image_title);
        LatoTextView feedUsersTitle = rootView.findViewById(R.id.feed_users_title);
        AppCompatImageView cameraButton = rootView.findViewById(R.id.iv_camera_button);
        filterButton = rootView.findViewById(R.id.filter_btn);
        titleText = rootView.findViewById(R.id.title_text);
        moreButton = rootView.findViewById(R.id.more_btn);
        markAllReadText = rootView.findViewById(R.id.mark_all_read_text);
        viewAllNotificationsText = rootView.findViewById(R.id.view_all_notifications_text);
        emptyText = rootView.findViewById(R.id.empty_text);

        clock = new TimeHelper(context);
        presenceSender = new PresenceStatusManager(context);
        mapper = new ObjectMapper();
        feedStore = new FeedDatabase(getContext());
        prefs = new PreferenceHelper(context).getPreferences();
        permissionHelper = new PermissionHelper(getActivity());
        dialogHelper = new DialogHelper();
        networkUtil = new NetworkUtil();
        fileUploadHelper = new CameraCaptureHelper(getActivity());
        analytics = AnalyticsTracker.getInstance(context);

        getFragmentManager();
        // endTime starts at the server time from TimeHelper, not device time, so durations line up
        // with the times the other users see.
        endTime = Calendar.getInstance();
        endTime.setTimeInMillis(clock.getServerTime());
        resources = context.getResources();
        // Empty when no id is stored. Cheer toggling compares against this id.
        currentUserId = prefs.getString("id", "");

        // The sheets are created once per view and reused. Cancel-on-outside-touch lets the user
        // dismiss them by tapping the dimmed area.
        durationSheet = new BottomSheetDialog(context, R.style.BottomSheetDialogTheme);
        durationSheet.setCanceledOnTouchOutside(true);
        filterSheet = new BottomSheetDialog(context, R.style.BottomSheetDialogTheme);
        filterSheet.setCanceledOnTouchOutside(true);
        filterSheet.setContentView(R.layout.feed_filter_sheet_layout);
        myConnectionsOption = filterSheet.findViewById(R.id.filter_connections_text);
        filterAllText = filterSheet.findViewById(R.id.filter_all_text);
        myUpdatesOption = filterSheet.findViewById(R.id.filter_mine_text);
        statusSheet = new BottomSheetDialog(context, R.style.BottomSheetDialogTheme);
        statusSheet.setCanceledOnTouchOutside(true);
        overlayLayout = rootView.findViewById(R.id.overlay_layout);
        notificationList = rootView.findViewById(R.id.notification_list);
        entityDao = new ContactTable(context);
        EncryptedPrefsStore encryptedPrefsStore = new EncryptedPrefsStore(context);
        settingsPrefs = encryptedPrefsStore.openEncryptedPrefs();
        // The toolbar option opens the notification overlay only when online; otherwise it shows a
        // no-connection toast.
        toolbar.setOnOptionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkUtil.isNetworkAvailable(context)) {
                    showOverlay(StatusFragment.this);
                } else dialogHelper.showToast(context, "There is no internet connection");
            }
        });

        // When online, marks the tapped notification read on the server if it is still unread. It
        // then always calls handleOverlayAction with EXPAND_NOTIFICATION, which closes the overlay
        // and opens that notification's feed.
        notificationListener = new ItemClickListener() {
            @Override
            public final void onItemClick(int itemIndex, View v) {
                JSONObject jToken = new JSONObject();
                if (networkUtil.isNetworkAvailable(context)) {
                    try {
                        jToken.put("markAll", false);
                        jToken.put("read", true);
                        jToken.put("notificationId", notifications.get(itemIndex).getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    new ContactTable(context).getContactById(prefs.getString("id", ""));
                    if (!notifications.get(itemIndex).getRead())
                        new MarkNotificationReadTask(notifications.get(itemIndex).getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else dialogHelper.showToast(context, "There is no internet connection");
                handleOverlayAction(StatusFragment.this, "EXPAND_NOTIFICATION", itemIndex);
            }
        };
        // The more button closes the overlay through OverlayToggleListener, which hides it after
        // the slide finishes.
        moreButton.setOnClickListener(new OverlayToggleListener(this));
        markAllReadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MarkAllReadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        viewAllNotificationsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOverlayAction(StatusFragment.this, "ALL_NOTIFICATION", 0);
            }
        });
        // Action strings must match the ones the senders broadcast exactly, spelling included.
        // onReceive switches on the same strings.
        IntentFilter socketIntent = new IntentFilter();
        socketIntent.addAction("user_name_updated");
        socketIntent.addAction("notification_socket");
        socketIntent.addAction("notification_read_socket");
        socketIntent.addAction("notification_all_read_socket");
        socketIntent.addAction("network_change_listenet");
        socketIntent.addAction("socket_reconnected");
        LocalBroadcastManager.getInstance(context).registerReceiver(socketReceiver, socketIntent);
        // A dialog keeps a single cancel listener, so the keyboard-toggling listener set further
        // down replaces this one.
        durationSheet.setOnCancelListener(new DialogCancelListener(this));
        postPromptText.setOnClickListener(new FragmentClickListener(this, 1));
        filterButton.setOnClickListener(new OptionClickListener(this, 1));
        durationSheet.setContentView(R.layout.duration_selection_sheet_layout);
        duration15Option = durationSheet.findViewById(R.id.duration_15_option);
        duration30Option = durationSheet.findViewById(R.id.duration_30_option);
        durationHourOption = durationSheet.findViewById(R.id.duration_1hr_option);
        durationDayOption = durationSheet.findViewById(R.id.duration_day_option);
        timeOptionsLayout = durationSheet.findViewById(R.id.time_options_layout);
        timeIndicator = durationSheet.findViewById(R.id.time_indicator);
        statusInput = durationSheet.findViewById(R.id.rt_status_message);
        // Custom status text is limited to 30 characters by an input length filter.
        statusInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        endsAtText = durationSheet.findViewById(R.id.ends_at_text);
        timePicker = durationSheet.findViewById(R.id.time_picker);
        datePicker = durationSheet.findViewById(R.id.single_day_picker);
        doneText = durationSheet.findViewById(R.id.duration_done_text);
        // The first duration option starts selected, which is the form's default state.
        // publishSelectedStatus skips its past-end check while this option is selected.
        duration15Option.setSelected(true);
        statusSheet.setContentView(R.layout.status_selection_sheet_layout);
        onlineOption = statusSheet.findViewById(R.id.status_online_option);
        meetingOption = statusSheet.findViewById(R.id.status_meeting_option);
        busyOption = statusSheet.findViewById(R.id.status_busy_option);
        awayOption = statusSheet.findViewById(R.id.status_away_option);
        offlineOption = statusSheet.findViewById(R.id.status_offline_option);
        Fragment prefFragment = new StatusOptionFragment();
        prefFragment.setArguments(params);
        // Left-selected background and the "Ends at " label are the sheet's starting look.
        // resetStatusForm restores the same background after each publish.
        timeIndicator.setBackgroundResource(R.drawable.option_left_selected_background);
        endsAtText.setText("Ends at ");
        // Each option click is handled by a listener object built with this fragment and an
        // integer argument.
        onlineOption.setOnClickListener(new BackButtonListener(this, 4));
        meetingOption.setOnClickListener(new SecondaryClickListener(this, 1));
        busyOption.setOnClickListener(new SheetClickListener(this, 1));
        awayOption.setOnClickListener(new StatusClickListener(this, 2));
        offlineOption.setOnClickListener(new FragmentClickListener(this, 2));
        duration15Option.setOnClickListener(new FilterClickListener(this, 2));
        duration30Option.setOnClickListener(new ClickHandler(this, 1));
        durationHourOption.setOnClickListener(new StatusClickListener(this, 0));
        durationDayOption.setOnClickListener(new FragmentClickListener(this, 0));
        doneText.setOnClickListener(new FilterClickListener(this, 0));
        timePicker.setOnTimeChangedListener(new TimeChangeListener(this));
        datePicker.addOnDateChangedListener(new DateChangeListener(this));
        statusText.setOnClickListener(new OptionClickListener(this, 0));
        refreshLayout.setOnRefreshListener(new RefreshListener(this, 1));
        // Only the duration sheet gets BottomSheetShowListener, so it opens fully expanded while
        // the other sheets open in their default state.
        durationSheet.setOnShowListener(new BottomSheetShowListener());
        // Paging trigger. On a scroll-state change, if the last visible position is the last feed
        // index, it loads the next page, older than the last feed's createdAt. Example: with 10
        // feeds and last visible position 9, FeedListTask("on_scroll",
        // feeds.get(9).getCreatedAt()) starts. Position 0 never triggers, so a one-item list does
        // not page.
        feedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final int lastItemIndex = ((LinearLayoutManager) feedList.getLayoutManager()).findLastVisibleItemPosition();
                if (networkUtil.isNetworkAvailable(getContext()) && lastItemIndex > 0 && !loadingMore) {
                    if (!feeds.isEmpty() && lastItemIndex == feeds.size() - 1) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        new FeedListTask("on_scroll", feeds.get(feeds.size() - 1).getCreatedAt()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        rootView.findViewById(R.id.close_btn).setOnClickListener(new SheetClickListener(this, 0));
        rootView.findViewById(R.id.iv_attachment_button).setOnClickListener(new TertiaryClickListener(this, 0));
        rootView.findViewById(R.id.iv_camera_button).setOnClickListener(new StatusClickListener(this, 1));
        filterAllText.setOnClickListener(new FilterClickListener(this, 1));
        myConnectionsOption.setOnClickListener(new ActivityClickListener(this, 17));
        myUpdatesOption.setOnClickListener(new ClickHandler(this, 0));
        durationSheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Toggle the soft keyboard when the sheet is cancelled
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });

        // Initial loads: the header from prefs, then cached feeds (which go on to fetch from the
        // server when online), contacts and the unread count, all run in parallel on the thread
        // pool.
        refreshProfileHeader();
        new LocalFeedLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new EntityLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new UnreadCountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Recent gallery images are preloaded only if the matching media permission is already
        // granted. On Android 13 and later without READ_MEDIA_IMAGES, the WRITE_EXTERNAL_STORAGE
        // check is still tried. GalleryLoadTask(true) only loads and does not open the post
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
            new GalleryLoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            new GalleryLoadTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView. The receiver stays registered across view
        // recreation until the fragment itself is destroyed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(socketReceiver);
    }

    /**
     * Update profile name and image
     */
    private void refreshProfileHeader() {
        // Shows the first and last name from prefs joined by a space. A missing value leaves an
        // empty part around the space.
        nameText.setText(prefs.getString("first_name", "") + " " + prefs.getString("last_name", ""));
        RequestOptionsBuilder requestOptions = RequestOptionsBuilder.
                create().
                circleCrop().
                placeholder(R.drawable.group_member_default_background).
                error(R.drawable.group_member_default_background);
        // Loads the avatar URL built from the stored photo_id with argument 2, circle-cropped, and
        // uses the default group-member background both as placeholder and on error.
        Glide.with(context).
                load(ImageUrlBuilder.getImageUrl(context, prefs.getString("photo_id", ""), 2)).
                apply(requestOptions).
                into(avatarView);
    }

    /**
     * Opens PostFeedActivity with the mention layout shown
     */
    public static void openPostFeedWithMentions(StatusFragment ctx) {
        ctx.openPostFeedWithOptions(true, false);
    }

    /**
     * Handle opening post feed activity based on options
     */
    private void openPostFeedWithOptions(boolean isShowMentions, boolean showAttachments) {
        // Uses request code 3002, so a post made there returns through onActivityResult and is put
        // at the top of the list.
        Intent postFeedIntent = new Intent(getActivity(), PostFeedActivity.class);
        postFeedIntent.putExtra("user_status", statusText.getText().toString().trim());
        postFeedIntent.putExtra("status_indicator", statusIconRes);
        postFeedIntent.putExtra("show_mention_layout", isShowMentions);
        postFeedIntent.putExtra("show_attachments", showAttachments);
        startActivityForResult(postFeedIntent, 3002);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.splash_exit);

    }

    /**
     * Takes a photo for a post. Without the camera permission it is requested as 3004 and
     * onRequestPermissionsResult starts the capture; the photo returns to onActivityResult as 3006.
     */
    public static void openCamera(StatusFragment ctx) {
        // A true result from requestPermission is treated as permission already held, so the
        // capture starts immediately. Otherwise the request's result arrives in
        // onRequestPermissionsResult.
        if (ctx.permissionHelper.requestPermission(3004, Manifest.permission.CAMERA)) {
            ctx.attachmentPath = ctx.fileUploadHelper.captureImagePath(3006);
        }
    }

    /**
     * Check File Write Permission and handle required events
     */
    public static void requestMediaPermission(StatusFragment ctx) {
        // Android 13 and later ask for READ_MEDIA_IMAGES and older versions for
        // WRITE_EXTERNAL_STORAGE, both under 3003. If the permission is already held, the post
        // screen opens with attachments. Otherwise the grant path loads gallery images first and
        // opens the screen from GalleryLoadTask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean isPermissionGranted = ctx.permissionHelper.requestPermission(3003, Manifest.permission.READ_MEDIA_IMAGES);
            if (isPermissionGranted) {
                ctx.openPostFeedWithOptions(false, true);
            }
        } else {
            boolean isPermissionGranted = ctx.permissionHelper.requestPermission(3003, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (isPermissionGranted) {
                ctx.openPostFeedWithOptions(false, true);
            }
        }
    }


    /**
     * Updates UI based on the given presence
     */
    private void updateStatusDisplay(final PresenceJDO presenceStatus) {
        // A null presence leaves the display untouched. A null status falls back to the current
        // status text before matching.
        if (presenceStatus != null) {
            String status = presenceStatus.getUserStatus();
            String message = presenceStatus.getMessage();
            if (status == null) status = statusText.getText().toString().trim();
            clearStatusSelection();
            onCall = false;
            // The indicator defaults to busy. It becomes online only for an online status whose
            // message is not a call, away for any status other than meeting or busy, and offline
            // for an "offline" status that no known message matched.
            int selectedIndicator = R.drawable.status_busy_background;
            String label;
            // An online status with message "call" or "audioCall" shows "On Call" and sets onCall,
            // which blocks the status sheet. Any other online message selects the online option.
            // Only this branch writes statusLabel.
            if (status.equals("online")) {
                label = resources.getString(R.string.status_online_label);
                if (message.equals("call")) {
                    onCall = true;
                    label = "On Call";
                } else if (!message.equals("audioCall")) {
                    onlineOption.setSelected(true);
                    statusText.setText(R.string.status_online_label);
                    selectedIndicator = R.drawable.status_online_background;
                } else {
                    onCall = true;
                    label = "On Call";
                }
                statusLabel = label;
            } else {
                if (!status.equals("meeting") && !status.equals("busy"))
                    selectedIndicator = R.drawable.status_away_background;
                label = status;
            }
            // A known message overrides the label and selects its option. Messages are compared
            // case-insensitively in this order: away, meeting, busy, in-day. Otherwise a
            // non-online status shows its raw message, or the offline label when the status is
            // "offline".
            if (message.equalsIgnoreCase(resources.getString(R.string.rt_status_away_field_default_value))) {
                label = resources.getString(R.string.rt_status_away_field_default_value);
                awayOption.setSelected(true);
            } else if (message.equalsIgnoreCase(resources.getString(R.string.presence_meeting_message_label))) {
                label = resources.getString(R.string.presence_meeting_message_ref_label);
                meetingOption.setSelected(true);
            } else if (message.equalsIgnoreCase(resources.getString(R.string.presence_busy_message_label))) {
                label = resources.getString(R.string.presence_busy_message_ref_label);
                busyOption.setSelected(true);
            } else if (message.equalsIgnoreCase(resources.getString(R.string.rt_status_in_day_field_default_value))) {
                label = resources.getString(R.string.rt_status_in_day_label);
                offlineOption.setSelected(true);
            } else if (!status.equals("online")) {
                if (status.trim().equals("offline")) {
                    message = resources.getString(R.string.offline_label);
                    selectedIndicator = R.drawable.status_offline_background;
                }
                offlineOption.setSelected(true);
                label = message;
            }

            statusIconRes = selectedIndicator;
            statusIndicator.setBackgroundResource(selectedIndicator);
            String statusDuration = "";
            try {
                // A duration is shown only when start and end differ and both are positive. Same
                // day: time - time. Today is the start day: time - date. Otherwise: date - date.
                // Days are compared by DAY_OF_YEAR alone, so the year is not checked. Example: a
                // start and end on the same day give "startTime - endTime" in clock's time format.
                if ((presenceStatus.getStatusStartsAt() != presenceStatus.getStatusEndsAt()) && presenceStatus.getStatusStartsAt() > 0 && presenceStatus.getStatusEndsAt() > 0) {
                    Calendar currentDate = Calendar.getInstance();
                    currentDate.setTime(new Date(clock.getServerTime()));

                    Calendar startDate = Calendar.getInstance();
                    startDate.setTime(new Date(presenceStatus.getStatusStartsAt()));

                    Calendar endDate = Calendar.getInstance();
                    endDate.setTime(new Date(presenceStatus.getStatusEndsAt()));

                    String start;
                    if (startDate.get(Calendar.DAY_OF_YEAR) == endDate.get(Calendar.DAY_OF_YEAR)) {
                        start = clock.formatTime(startDate.getTimeInMillis());
                        String end = clock.formatTime(endDate.getTimeInMillis());
                        statusDuration = start + " - " + end;
                    } else if (currentDate.get(Calendar.DAY_OF_YEAR) == startDate.get(Calendar.DAY_OF_YEAR)) {
                        start = clock.formatTime(startDate.getTimeInMillis());
                        String end = clock.formatDate(endDate.getTimeInMillis());
                        statusDuration = start + " - " + end;
                    } else {
                        start = clock.formatDate(startDate.getTimeInMillis());
                        String end = clock.formatDate(endDate.getTimeInMillis());
                        statusDuration = start + " - " + end;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                statusDuration = "";
            }
            // Duration text containing "1970" is reported as PUBLISH_STATUS_DURATION. Text with
            // neither "am" nor "pm", including an empty duration, is reported as
            // PUBLISH_STATUS_UNTIL_FURTHER. Reporting never stops the label from being shown.
            if (statusDuration.contains("1970")) {
                reportPresenceError(presenceStatus, "PUBLISH_STATUS_DURATION");
            } else if (!statusDuration.toLowerCase().contains("am") && !statusDuration.toLowerCase().contains("pm")) {
                reportPresenceError(presenceStatus, "PUBLISH_STATUS_UNTIL_FURTHER");
            }
            // Final text is the label, a space, then the duration, so an empty duration leaves a
            // trailing space.
            String statusMessage = label + " ";
            StringBuilder builder = new StringBuilder(statusMessage);
            builder.append(statusDuration);
            statusText.setText(builder.toString());
        }
    }

    /**
     * Publishes the given values to other users
     *
     * @param statusValue   User status, e.g. online, meeting, away
     * @param message       Status message for the status
     * @param eventTimeStop Server time marking the start of the status
     * @param bulkPresence  Value stored as the taking-call flag
     * @param statusTimeEnd Server time marking the end of the status
     */
    private void publishPresence(String statusValue, String message, long eventTimeStop, boolean bulkPresence, long statusTimeEnd) {
        // Duration is end minus start when the end is later, otherwise 0. Example: start 1,000,000
        // and end 4,600,000 give 3,600,000 ms. setOnlineStatus passes the same time twice and gets
        // 0. updatedTime is the start, and eventTime is the server time at the moment of sending.
        PresenceJDO jdo = new PresenceJDO();
        jdo.setUserStatus(statusValue);
        jdo.setMessage(message);
        jdo.setStatusStartsAt(eventTimeStop);
        jdo.setStatusEndsAt(statusTimeEnd);
        long durationValue = statusTimeEnd > eventTimeStop ? statusTimeEnd - eventTimeStop : 0;
        jdo.setStatusDuration(durationValue);
        jdo.setUpdatedTime(eventTimeStop);
        jdo.setDevice("android");
        jdo.setTakingCall(bulkPresence);
        jdo.setEventTime(clock.getServerTime());
        presenceSender.publishStatus(jdo, true);
    }

    /**
     * Stores the received presence and updates the UI with it
     */
    public final void handleStatusUpdate(Intent statusUpdateIntent) {
        // Stores the presence as JSON under presence_jdo with a synchronous commit before
        // redrawing. Any failure, including serialization, is only printed, so the display may
        // stay as it was.
        if (statusUpdateIntent != null) {
            try {
                presence = statusUpdateIntent.getParcelableExtra("status_update");
                prefs.edit().putString("presence_jdo", new ObjectMapper().writeValueAsString(presence)).commit();
                Log.d("StatusFragment", "Presence JDO" + new ObjectMapper().writeValueAsString(presence));
                updateStatusDisplay(presence);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Subtracts one with no floor at zero and pushes the new value to the toolbar. Called from the
     * read-socket handler and after a successful MarkNotificationReadTask.
     */
    public final void decrementUnreadCount() {
        unreadCount--;
        toolbar.setUnreadCount(unreadCount);
    }

    /**
     * The second parameter is the data key and object is its value. Every breadcrumb built here
     * has the message PUBLISH_STATUS_DURATION.
     */
    private static io.sentry.Breadcrumb createBreadcrumb(Object object, String message) {
        io.sentry.Breadcrumb crumb = new io.sentry.Breadcrumb();
        crumb.setMessage("PUBLISH_STATUS_DURATION");
        crumb.setData(message, object);
        return crumb;
    }

    /**
     * Finds the feed row by walking three parents up from the button, so it depends on how deeply
     * the row layout nests that button. getChildAdapterPosition returns the row's adapter index
     * into feeds.
     */
    public final void openAttachments(View attachmentBtn) {
        if (context != null) {
            int dataIndex = feedList.getChildAdapterPosition((View) attachmentBtn.getParent().getParent().getParent());
            Intent imageDisplayIntent = new Intent(context, DisplayImagesActivity.class);
            imageDisplayIntent.putExtra("attachment_list", feeds.get(dataIndex).getAttachmentLinksList());
            startActivity(imageDisplayIntent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }


    /**
     * Send Error for presence for logging in sentry
     */
    final void reportPresenceError(PresenceJDO presence, String errorPoint) {
        // Sends one event whose message is errorPoint, with the start, end, duration, status,
        // message and full JSON of the presence as breadcrumbs. If building the event throws, the
        // exception is sent instead.
        try {
            ArrayList<io.sentry.Breadcrumb> crumbs = new ArrayList<>();
            crumbs.add(createBreadcrumb(presence.getStatusStartsAt(), "START_AT"));
            crumbs.add(createBreadcrumb(presence.getStatusEndsAt(), "END_AT"));
            crumbs.add(createBreadcrumb(presence.getStatusDuration(), "DURATION"));
            crumbs.add(createBreadcrumb(presence.getUserStatus(), "STATUS"));
            crumbs.add(createBreadcrumb(presence.getMessage(), "MESSAGE"));
            crumbs.add(createBreadcrumb(mapper.writeValueAsString(presence), "PRESENCE_OBJ"));
            io.sentry.protocol.Message user = new io.sentry.protocol.Message();
            user.setMessage(errorPoint);
            SentryLogger.captureEvents(crumbs, user);
        } catch (Exception e) {
            SentryLogger.captureException(e);
        }
    }

    /**
     * Reload feeds from the server on swipe refresh
     */
    public static void refreshFeeds(StatusFragment ctx) {
        // When offline, the spinner is stopped here because no FeedListTask will run to stop it.
        // "re_load" with cursor 0 fetches the newest page and, if it is non-empty, replaces both
        // the list and the database cache.
        if (ctx.networkUtil.isNetworkAvailable(ctx.getContext())) {
            ctx.new FeedListTask("re_load", 0L).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ctx.dialogHelper.showToast(ctx.getContext(), "Please check your internet connection");
            ctx.refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Load the logged-in user's own updates
     */
    public static void showMyUpdates(StatusFragment ctx) {
        // Switches the filter first, so any fetch uses the right URL and cache. It then shows the
        // cached My Updates list if it has items, or fetches the first page from the server when
        // it is empty.
        ctx.feedFilter = 2;
        ctx.filterSheet.dismiss();
        ctx.titleText.setText("My Updates");
        if (ctx.myUpdatesFeeds != null && ctx.myUpdatesFeeds.size() > 0) {
            ctx.feedList.smoothScrollToPosition(0);
            ctx.feeds.clear();
            ctx.feeds.addAll(ctx.myUpdatesFeeds);
            ctx.updateFeedAdapter();
        } else ctx.new FeedListTask("on_launch", 0L).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Load All updates for logged-in user
     */
    public static void showAllUpdates(StatusFragment ctx) {
        // When the all-updates cache is empty, it reloads through LocalFeedLoadTask, which appends
        // the database feeds to the shown list and then fetches from the server if online.
        ctx.feedFilter = 1;
        ctx.filterSheet.dismiss();
        ctx.titleText.setText("All Updates");
        if (ctx.allUpdatesFeeds != null && ctx.allUpdatesFeeds.size() > 0) {
            ctx.feedList.smoothScrollToPosition(0);
            ctx.feeds.clear();
            ctx.feeds.addAll(ctx.allUpdatesFeeds);
            ctx.updateFeedAdapter();
        } else ctx.new LocalFeedLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Load updates of the user's connections
     */
    public static void showMyConnections(StatusFragment ctx) {
        // Same steps as the other filters: filter value 3, title "My Connections", cached list if
        // it has items, otherwise an on_launch fetch.
        ctx.feedFilter = 3;
        ctx.filterSheet.dismiss();
        ctx.titleText.setText("My Connections");
        if (ctx.connectionsFeeds != null && ctx.connectionsFeeds.size() > 0) {
            ctx.feedList.smoothScrollToPosition(0);
            ctx.feeds.clear();
            ctx.feeds.addAll(ctx.connectionsFeeds);
            ctx.updateFeedAdapter();
        } else ctx.new FeedListTask("on_launch", 0L).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handle Expanded Notification Layout Click
     */
    static void handleOverlayAction(final StatusFragment ctx, final String itemAction, int index) {
        // Hides the overlay at once: visibility becomes GONE right after the slide starts, without
        // waiting for it. When online, EXPAND_NOTIFICATION fetches the feed given by the
        // notification's type id. Any other action replaces fragment_container with a
        // ContactsScreen for that action.
        ctx.overlayLayout.animate().translationY(-ctx.overlayLayout.getHeight());
        ctx.overlayLayout.setVisibility(View.GONE);
        if (ctx.networkUtil.isNetworkAvailable(ctx.context)) {
            if (itemAction.equals("EXPAND_NOTIFICATION")) {
                ctx.new FeedFetchTask(ctx.notifications.get(index).getTypeId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                FragmentTransaction transaction = ctx.getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, new ContactsScreen(ctx.context, itemAction));
                transaction.commit();
            }
        } else ctx.dialogHelper.showToast(ctx.context, "There is no internet connection");
    }

    /**
     * Show Expanded Notification Layout
     */
    static void showOverlay(StatusFragment ctx) {
        // overlayState 1 is the value OverlayAnimationListener treats as visible. The list is
        // reloaded from the server each time the overlay opens.
        ctx.overlayState = 1;
        ctx.overlayLayout.animate().translationY(0.0F);
        ctx.overlayLayout.setVisibility(View.VISIBLE);
        ctx.new NotificationLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Create or refresh the notification adapter
     */
    static void refreshNotificationAdapter(StatusFragment ctx) {
        // The adapter is built once over the notifications list itself, so later changes to that
        // list only need notifyDataSetChanged.
        if (ctx.notificationAdapter == null) {
            ctx.notificationAdapter = new NotificationAdapter(ctx.context, ctx.notifications, ctx.notificationListener);
            ctx.notificationList.setLayoutManager(new LinearLayoutManager(ctx.context));
            ctx.notificationList.setAdapter(ctx.notificationAdapter);
        } else ctx.notificationAdapter.notifyDataSetChanged();
    }

    /**
     * Update Feed Adapter with latest entries of the feed
     */
    private void updateFeedAdapter() {
        // Does nothing while detached. The adapter wraps feeds directly, which is why filter
        // switches and loads change feeds in place rather than assigning a new list.
        if (activity != null && context != null) {
            if (feedAdapter == null) {
                feedAdapter = new FeedsAdapter(activity, feeds, urlPreviews, null);
                feedList.setLayoutManager(new LinearLayoutManager(context));
                feedList.setItemAnimator(new DefaultItemAnimator());
                feedList.setAdapter(feedAdapter);
            } else feedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Preset the duration sheet for a meeting status
     */
    public static void setMeetingStatus(StatusFragment ctx) {
        // Closes the status sheet, opens the duration sheet, selects meeting and applies the
        // meeting preset. That preset sets endTime one hour after the current server time and
        // selects "Next Hour".
        ctx.prepareDurationSheet();
        ctx.timeIndicator.setBackgroundResource(R.drawable.option_center_selected_background);
        ctx.clearStatusSelection();
        ctx.meetingOption.setSelected(true);
        ctx.applyStatusPreset(R.string.presence_meeting_message_label);
        ctx.statusType = "meeting";
    }

    /**
     * Busy preset: 15-minute steps with the first option selected. statusType is "away", and
     * updateStatusDisplay recognises busy from the message text.
     */
    public static void setBusyStatus(StatusFragment ctx) {
        ctx.prepareDurationSheet();
        ctx.clearStatusSelection();
        ctx.busyOption.setSelected(true);
        ctx.applyStatusPreset(R.string.presence_busy_message_label);
        ctx.statusType = "away";
    }

    /**
     * Away preset: the same 15, 30 and 60 minute options as busy, with the away message and
     * statusType "away".
     */
    public static void setAwayStatus(StatusFragment ctx) {
        ctx.prepareDurationSheet();
        ctx.clearStatusSelection();
        ctx.awayOption.setSelected(true);
        ctx.applyStatusPreset(R.string.rt_status_away_field_default_value);
        ctx.statusType = "away";
    }

    /**
     * Hides the duration options. For the in-day message it shows the date picker set to today's
     * server date; for anything else it shows the time picker set to the current server hour and
     * minute. This method does not change endTime itself.
     */
    public static void showDatePicker(StatusFragment ctx) {
        ctx.timeOptionsLayout.setVisibility(View.GONE);
        ctx.clearDurationSelection();
        ctx.durationDayOption.setSelected(true);
        if (ctx.statusInput.getText().toString().equals(ctx.resources.getString(R.string.rt_status_in_day_field_default_value))) {
            ctx.datePicker.setVisibility(View.VISIBLE);
            ctx.datePicker.setDefaultDate(new Date(ctx.clock.getServerTime()));
        } else {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(ctx.clock.getServerTime());
            final int mHour = calendar.get(Calendar.HOUR_OF_DAY);
            final int mMinute = calendar.get(Calendar.MINUTE);
            ctx.timePicker.setCurrentHour(mHour);
            ctx.timePicker.setCurrentMinute(mMinute);
            ctx.timePicker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * First option: 15 minutes for busy or away, and 1 day for the in-day message. Any other
     * message leaves endTime as it was.
     */
    public static void selectFifteenMinutes(StatusFragment ctx) {
        ctx.clearDurationSelection();
        String currentMessage = ctx.statusInput.getText().toString().trim();
        if (currentMessage.equals(ctx.resources.getString(R.string.presence_busy_message_label)) || currentMessage.equals(ctx.resources.getString(R.string.rt_status_away_field_default_value))) {
            ctx.setDurationInMinutes(15);
        } else if (currentMessage.equals(ctx.resources.getString(R.string.rt_status_in_day_field_default_value))) {
            ctx.setDurationInDays(1);
        }
        ctx.duration15Option.setSelected(true);
    }

    /**
     * Second option: 30 minutes for busy or away, 2 days for in-day, and 60 minutes otherwise,
     * matching the labels applyStatusPreset writes.
     */
    public static void selectHourDuration(StatusFragment ctx) {
        ctx.clearDurationSelection();
        ctx.duration30Option.setSelected(true);
        String statusMessage = ctx.statusInput.getText().toString().trim();
        if (statusMessage.equals(ctx.resources.getString(R.string.presence_busy_message_label)) || statusMessage.equals(ctx.resources.getString(R.string.rt_status_away_field_default_value))) {
            ctx.setDurationInMinutes(30);
        } else if (statusMessage.equals(ctx.resources.getString(R.string.rt_status_in_day_field_default_value))) {
            ctx.setDurationInDays(2);
        } else ctx.setDurationInMinutes(60);
    }

    /**
     * Does nothing if online is already selected. Otherwise it publishes online at once with start
     * and end both set to the current server time, giving duration 0, with the taking-call flag
     * true.
     */
    public static void setOnlineStatus(StatusFragment ctx) {
        if (!ctx.onlineOption.isSelected()) {
            ctx.clearStatusSelection();
            ctx.onlineOption.setSelected(true);
            ctx.statusText.setText(R.string.status_online_label);
            Long currentTime = ctx.clock.getServerTime();
            ctx.publishPresence("online", ctx.resources.getString(R.string.status_online_label), currentTime, true, currentTime);
            ctx.statusSheet.dismiss();
        }
    }

    /**
     * Copies the picked date's millis into endTime, replacing any preset duration.
     */
    public static void setEndTime(StatusFragment ctx, Date datePickerDate) {
        ctx.endTime.setTimeInMillis(datePickerDate.getTime());
    }

    /**
     * Third option: 60 minutes for busy or away, 7 days for in-day, and 120 minutes otherwise.
     */
    public static void selectLongDuration(StatusFragment ctx) {
        ctx.clearDurationSelection();
        ctx.durationHourOption.setSelected(true);
        String statusMessage = ctx.statusInput.getText().toString().trim();
        if (statusMessage.equals(ctx.resources.getString(R.string.presence_busy_message_label)) || statusMessage.equals(ctx.resources.getString(R.string.rt_status_away_field_default_value))) {
            ctx.setDurationInMinutes(60);
        } else if (statusMessage.equals(ctx.resources.getString(R.string.rt_status_in_day_field_default_value))) {
            ctx.setDurationInDays(7);
        } else ctx.setDurationInMinutes(120);
    }

    /**
     * Publishes the status chosen in the duration sheet
     */
    public static void publishSelectedStatus(StatusFragment ctx) {
        // Validation order: a past endTime is rejected unless the first option is selected, then
        // an empty message is rejected. Only after both checks pass does anything get published.
        String message = ctx.statusInput.getText().toString().trim();
        if (!ctx.duration15Option.isSelected() && ctx.clock.getServerTime() > ctx.endTime.getTimeInMillis()) {
            ctx.dialogHelper.showToast(ctx.context, "End time can't be lesser than current time");
        } else if (ctx.statusInput.getText().toString().trim().equals("")) {
            ctx.dialogHelper.showToast(ctx.context, "Status field can't be empty can you please set your status");
        } else {
            Long startTime = ctx.clock.getServerTime();
            Long statusEnd;
            if (ctx.duration15Option.isSelected()) {
                statusEnd = ctx.endTime.getTimeInMillis();
            } else {
                statusEnd = ctx.endTime.getTimeInMillis();
            }
            // An end time already in the past is recalculated from the chosen duration
            if (ctx.clock.getServerTime() > statusEnd) {
                ctx.endTime.clear();
                ctx.endTime.setTimeInMillis(ctx.clock.getServerTime());
                // Example: inMinutes true and durationAmount 15 at server time 10:00 give a new
                // end of 10:15. With days, 2 at the same time gives 10:00 two days later.
                if (ctx.inMinutes) {
                    ctx.endTime.add(Calendar.MINUTE, ctx.durationAmount);
                } else {
                    ctx.endTime.add(Calendar.DAY_OF_MONTH, ctx.durationAmount);
                }
                Log.d("StatusFragment", "New End time :" + ctx.endTime.getTimeInMillis());
                statusEnd = ctx.endTime.getTimeInMillis();
            } else {
                Log.d("StatusFragment", "Old End time :" + statusEnd);
            }
            // Publishes with taking-call false, then closes the sheet, resets the form and logs
            // the change. The display updates only when handleStatusUpdate later receives the
            // presence.
            ctx.publishPresence(ctx.statusType, message, startTime, false, statusEnd);
            ctx.durationSheet.dismiss();
            ctx.resetStatusForm();
            ctx.analytics.logEvent("Status Status Change", null, "");
        }
    }

    /**
     * Blocked while on a call. It shows the sheet, redraws the selection from the last presence,
     * and puts the duration sheet back to its option list with the time picker hidden.
     */
    public static void showStatusSheet(StatusFragment ctx) {
        if (!ctx.onCall) {
            ctx.statusSheet.show();
            ctx.clearStatusSelection();
            ctx.updateStatusDisplay(ctx.presence);
            ctx.timeOptionsLayout.setVisibility(View.VISIBLE);
            ctx.timePicker.setVisibility(View.GONE);
        }
    }

    /**
     * Walks four parents up to reach the feed row, one more level than openAttachments. The feed
     * and its stored link preview go to CommentsActivity with comment_feed set.
     */
    public final void onCommentClicked(View commentButton) {
        if (context != null) {
            int dataIndex = feedList.getChildAdapterPosition((View) commentButton.getParent().getParent().getParent().getParent());
            FeedJDO feedJdo = feeds.get(dataIndex);
            Intent intent = new Intent(context, CommentsActivity.class);
            intent.putExtra("feed_jdo", feedJdo);
            intent.putExtra("preview_jdo", (Serializable) urlPreviews.get(feedJdo.getUrlPreview()));
            intent.putExtra("comment_feed", true);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Same row lookup and extras as onCommentClicked, but sets quote_feed instead.
     */
    public final void onQuoteClicked(View quoteButton) {
        if (context != null) {
            int dataIndex = feedList.getChildAdapterPosition((View) quoteButton.getParent().getParent().getParent().getParent());
            FeedJDO feedJdo = feeds.get(dataIndex);
            Intent intent = new Intent(context, CommentsActivity.class);
            intent.putExtra("feed_jdo", feedJdo);
            intent.putExtra("preview_jdo", (Serializable) urlPreviews.get(feedJdo.getUrlPreview()));
            intent.putExtra("quote_feed", true);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Cheers or uncheers the clicked feed
     */
    public final void onCheerClicked(View cheerButton) {
        // The toggle depends on whether currentUserId is in the feed's cheered list: if present,
        // it sends PUT to the uncheer path; if absent, POST to the cheer path. CheerTask runs on
        // AsyncTask's serial executor and changes the list only after the server confirms.
        if (context != null) {
            if (networkUtil.isNetworkAvailable(context)) {
                int dataIndex = feedList.getChildAdapterPosition((View) cheerButton.getParent().getParent().getParent().getParent());
                FeedJDO selectedFeed = feeds.get(dataIndex);
                String feedOwnerId = selectedFeed.getUserJdo().getId();
                if (selectedFeed.getCheeredList().contains(currentUserId)) {
                    new CheerTask(selectedFeed.getID(), feedOwnerId, Endpoints.unCheerPath, HttpMethod.PUT, false, dataIndex).execute();
                } else
                    new CheerTask(selectedFeed.getID(), feedOwnerId, Endpoints.cheerPath, HttpMethod.POST, true, dataIndex).execute();
            } else dialogHelper.showToast(context, "Please check your internet connection");
        }
    }

    /**
     * Checks the adapter position against feeds before use. It then looks the author up in the
     * websocket user cache, falling back to the contacts table. Nothing opens if neither source
     * knows the user.
     */
    public void onProfileClicked(View profileIView) {
        View pView = (View) profileIView.getParent().getParent().getParent().getParent();
        if (pView != null) {
            int index = feedList.getChildAdapterPosition(pView);
            if (index >= 0 && index < feeds.size()) {
                String userId = feeds.get(index).getUserJdo().getId();
                EntityJDO entity = WebSocketManager.userCache.get(userId);
                if (entity == null)
                    entity = new ContactTable(context).getContactById(userId);
                if (entity != null) {
                    analytics.logEvent("View Profile", "Feed Profile", "");
                    Intent profileIntent = new Intent(getActivity(), ViewProfileActivity.class);
                    Bundle detailBundle = new Bundle();
                    detailBundle.putParcelable("entity_jdo", entity);
                    detailBundle.putString("source_activity", "StatusFragment");
                    profileIntent.putExtra("bundle_detail", detailBundle);
                    startActivity(profileIntent);
                }
            }
        }
    }

    /**
     * Sets each feed's urlPreview to the first URL in its content and asks MessageParser to build
     * previews for all of that feed's URLs. It then merges the stored previews for those first
     * URLs into urlPreviews. Called from the background work of the feed tasks.
     */
    final void loadUrlPreviews(List<FeedJDO> feeds) {
        MessageParser parser = new MessageParser();
        ArrayList<String> urlsToFetch = new ArrayList<>();
        if (context != null) {
            for (FeedJDO feed : feeds) {
                ArrayList urls = MessageParser.extractUrls(feed.getContent());
                if (urls.size() > 0) {
                    feed.setUrlPreview((String) urls.get(0));
                    parser.generatePreviews(context, urls);
                    urlsToFetch.add((String) urls.get(0));
                }
            }
            LinkPreviewDatabase previewDatabase = new LinkPreviewDatabase(context);
            urlPreviews.putAll(previewDatabase.getPreviews(urlsToFetch));
        }
    }

    /**
     * Disables the text field for preset statuses, hides both pickers, clears the day option and
     * swaps the status sheet for the duration sheet.
     */
    private void prepareDurationSheet() {
        statusInput.setEnabled(false);
        datePicker.setVisibility(View.GONE);
        timePicker.setVisibility(View.GONE);
        durationDayOption.setSelected(false);
        statusSheet.dismiss();
        durationSheet.show();
    }

    public static String getStatusLabel() {
        return statusLabel;
    }

    public static ArrayList<EntityJDO> getEntities() {
        return entityList;
    }

    public static ArrayList<String> getGalleryImages() {
        return galleryImages;
    }

    public static void openPostFeedNoOptions(StatusFragment ctx) {
        ctx.openPostFeedWithOptions(false, false);
    }

    /**
     * Open Post feed Activity
     */
    public static void openPostFeed(StatusFragment ctx) {
        // Same as openPostFeedWithOptions, but sends neither the mention flag nor the attachment
        // flag.
        String status = ctx.statusText.getText().toString().trim();
        Intent postFeedIntent = new Intent(ctx.getActivity(), PostFeedActivity.class);
        postFeedIntent.putExtra("user_status", status);
        postFeedIntent.putExtra("status_indicator", ctx.statusIconRes);
        ctx.startActivityForResult(postFeedIntent, 3002);
        ctx.getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.splash_exit);
    }

    public static void resetForm(StatusFragment ctx) {
        ctx.resetStatusForm();
    }

    /**
     * Returns the duration sheet to its starting look and endTime to the current server time.
     * durationAmount and inMinutes keep their last values.
     */
    private void resetStatusForm() {
        statusInput.setText("");
        statusInput.setEnabled(false);
        clearDurationSelection();
        datePicker.setVisibility(View.GONE);
        timePicker.setVisibility(View.GONE);
        timeOptionsLayout.setVisibility(View.VISIBLE);
        endTime.setTimeInMillis(clock.getServerTime());
        timeIndicator.setBackgroundResource(R.drawable.option_left_selected_background);
    }

    /**
     * Custom status: applyStatusPreset clears and enables the field, hides the first option, then
     * falls through into the meeting labels and selects "Next Hour" with a 60-minute end.
     * statusType is "away".
     */
    public static void showAwayDurationSheet(StatusFragment ctx) {
        ctx.datePicker.setVisibility(View.GONE);
        ctx.durationDayOption.setSelected(false);
        ctx.timePicker.setVisibility(View.GONE);
        ctx.clearStatusSelection();
        ctx.awayOption.setSelected(true);
        ctx.statusSheet.dismiss();
        ctx.durationSheet.show();
        ctx.applyStatusPreset(R.string.rt_status_custom_status_field_default_value);
        ctx.statusType = "away";
    }

    /**
     * Sets endTime to today's server date at the picked hour and minute; seconds and millis come
     * from the current server time. A time earlier than now gives an end in the past, which
     * publishSelectedStatus rejects unless the first option is selected.
     */
    public static void setTimeOfDay(StatusFragment ctx, int hourOfDay, int minute) {
        ctx.endTime.setTimeInMillis(ctx.clock.getServerTime());
        ctx.endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        ctx.endTime.set(Calendar.MINUTE, minute);
    }

    private void clearStatusSelection() {
        onlineOption.setSelected(false);
        meetingOption.setSelected(false);
        busyOption.setSelected(false);
        awayOption.setSelected(false);
        offlineOption.setSelected(false);
    }

    private void clearDurationSelection() {
        duration15Option.setSelected(false);
        duration30Option.setSelected(false);
        durationHourOption.setSelected(false);
        durationDayOption.setSelected(false);
    }

    /**
     * Switches on the string resource id, so each case must be a constant resource id. The custom
     * case has no break and runs into the meeting case, which rewrites the option labels, selects
     * the second option and sets a 60-minute end.
     */
    private void applyStatusPreset(int status) {
        statusInput.setText(status);
        switch (status) {
            case R.string.presence_busy_message_label:
            case R.string.rt_status_away_field_default_value: {
                statusInput.clearFocus();
                duration30Option.setSelected(false);
                duration15Option.setVisibility(View.VISIBLE);
                duration15Option.setText("15 Minutes");
                duration30Option.setText("30 Minutes");
                durationHourOption.setText("Next Hour");
                duration15Option.setSelected(true);
                setDurationInMinutes(15);
                break;
            }
            case R.string.rt_status_in_day_field_default_value: {
                statusInput.clearFocus();
                duration30Option.setSelected(false);
                duration15Option.setVisibility(View.VISIBLE);
                duration15Option.setSelected(true);
                duration15Option.setText("1 Day");
                duration30Option.setText("2 Day");
                durationHourOption.setText("Week");
                setDurationInDays(1);
                break;
            }
            case R.string.rt_status_custom_status_field_default_value: {
                duration15Option.setVisibility(View.GONE);
                statusInput.setText("");
                statusInput.setEnabled(true);
                duration30Option.setSelected(true);
                statusInput.requestFocus();
                setDurationInMinutes(60);
                // continues with the meeting preset
            }
            case R.string.presence_meeting_message_label: {
                duration15Option.setVisibility(View.GONE);
                duration15Option.setText("Until Further Notice");
                duration30Option.setText("Next Hour");
                duration30Option.setSelected(true);
                durationHourOption.setText("Next 2 Hours");
                setDurationInMinutes(60);
                break;
            }
        }
    }

    /**
     * Example: server time 10:00 with minutes 30 gives endTime 10:30, durationAmount 30 and
     * inMinutes true.
     */
    private void setDurationInMinutes(int minutes) {
        durationAmount = minutes;
        inMinutes = true;
        endTime.setTimeInMillis(clock.getServerTime());
        endTime.add(Calendar.MINUTE, minutes);
    }

    /**
     * Adding DAY_OF_MONTH rolls across month ends. Example: 30 January plus 2 gives 1 February at
     * the same clock time.
     */
    private void setDurationInDays(int days) {
        endTime.clear();
        endTime.setTimeInMillis(clock.getServerTime());
        durationAmount = days;
        inMinutes = false;
        endTime.add(Calendar.DAY_OF_MONTH, days);
    }

    /**
     * Loads cached feeds from the local database, then refreshes them from the server when online.
     */
    final class LocalFeedLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Shadows the fragment's feeds. The shown list is reached as StatusFragment.this.feeds.
         */
        ArrayList<FeedJDO> feeds;

        @Override
        protected Void doInBackground(Void... params) {
            feeds = feedStore.getFeeds();
            loadUrlPreviews(feeds);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Database feeds are appended without clearing the shown list. When the combined list
            // is empty, the loading overlay stays up until a FeedListTask hides it, and it stays
            // up when offline.
            if (feeds != null) {
                StatusFragment.this.feeds.addAll(feeds);
            }
            if (!StatusFragment.this.feeds.isEmpty()) {
                StatusFragment.this.loadingOverlay.setVisibility(View.GONE);
                updateFeedAdapter();
            }
            if (networkUtil.isNetworkAvailable(context)) {
                new FeedListTask("on_launch", 0L).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            StatusFragment.this.loadingOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Remote feed fetch for the selected feed filter.
     * On success clears local cache and inserts server results.
     */
    final class FeedListTask extends AsyncTask<Void, Void, String> {
        /**
         * endTime shadows the fragment's status endTime and holds the paging cursor: 0 for a fresh
         * load, or the last feed's createdAt for on_scroll.
         */
        ArrayList<FeedJDO> fetchedFeeds;
        long endTime;
        private String loadType;

        FeedListTask(String loadType, long endTime) {
            this.loadType = loadType;
            this.endTime = endTime;
            // Set in the constructor, on the caller's thread, so the scroll listener stops paging
            // even before the task runs.
            loadingMore = true;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                String urlPath;
                // Each URL asks for 10 UPDATE items, newest first. The my-updates URL adds endTime
                // only for on_scroll; the other two always send it, with 0 on a fresh load.
                if (ActivityFlags.hasFlag(feedFilter, 1)) {
                    urlPath = Endpoints.accountFeedUrl + "?type=UPDATE&fetchAsc=false&limit=10&endTime=" + endTime;
                } else if (ActivityFlags.hasFlag(feedFilter, 2)) {
                    urlPath = Endpoints.userFeedUrl + "/" + prefs.getString("id", "") + "?type=UPDATE&fetchAsc=false&fetchCmnt=false&limit=10";
                    if ("on_scroll".equalsIgnoreCase(loadType)) urlPath += "&endTime=" + endTime;
                } else {
                    urlPath = Endpoints.personalFeedUrl + "?type=UPDATE&fetchAsc=false&limit=10&endTime=" + endTime;
                }
                String token = prefs.getString("fullAuth_accessToken", "");
                HttpHelper helper = new HttpHelper();
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", "Bearer " + token);
                helper.setURL(urlPath);
                helper.setRequestMethod(HttpMethod.GET);
                helper.setHeaders(headers);
                HttpHelper result = HttpConnectionUtil.sendRequest(helper);
                if (result.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject responseData = new JSONObject(result.getResponseData());
                    if (responseData.getBoolean("ok")) {
                        JSONObject feedListData = responseData.getJSONObject("data");
                        ArrayList<FeedJDO> list = mapper.readValue(feedListData.get("feeds").toString(), new FeedListTypeReference());
                        // A non-empty fresh load replaces the database cache, while paging only
                        // adds to it. An empty fresh result keeps the old cache.
                        if (!list.isEmpty() && !loadType.equals("on_scroll"))
                            feedStore.clearFeeds();
                        fetchedFeeds = list;
                        feedStore.saveFeeds(list);
                        if (fetchedFeeds != null) loadUrlPreviews(fetchedFeeds);
                        return "success";
                    }
                }
            } catch (Exception e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            return "Something went wrong";
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            // fetchedFeeds is set only on success. Non-empty fresh results replace feeds;
            // otherwise they are appended. The cache chosen by the filter then copies the whole
            // shown list, so paged items are cached too.
            if (fetchedFeeds != null) {
                if (!fetchedFeeds.isEmpty() && !loadType.equals("on_scroll"))
                    feeds.clear();
                feeds.addAll(fetchedFeeds);
                if (ActivityFlags.hasFlag(feedFilter, 1)) {
                    allUpdatesFeeds.clear();
                    allUpdatesFeeds.addAll(feeds);
                } else if (ActivityFlags.hasFlag(feedFilter, 2)) {
                    myUpdatesFeeds.clear();
                    myUpdatesFeeds.addAll(feeds);
                } else {
                    connectionsFeeds.clear();
                    connectionsFeeds.addAll(feeds);
                }
            }
            // Scrolls back to the top only for on_launch, and only when an adapter already exists.
            if (status.equals("success")) {
                if (loadType.equals("on_launch") && feedAdapter != null) {
                    feedList.smoothScrollToPosition(0);
                }
                updateFeedAdapter();
            }
            // These cleanups run on both success and failure, so the overlay, spinner, footer and
            // paging lock are released after every request.
            if (loadingOverlay.getVisibility() == View.VISIBLE)
                loadingOverlay.setVisibility(View.GONE);
            if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
            loadingLayout.setVisibility(View.GONE);
            loadingMore = false;
        }
    }

    /**
     * Fetches one feed for a tapped notification. An id containing a slash is cut to the part
     * before the first slash for the request, while the full id goes to CommentsActivity as
     * show_feed_action. A failed fetch shows a toast.
     */
    final class FeedFetchTask extends AsyncTask<Void, Void, Void> {
        FeedJDO feed;
        String id;

        FeedFetchTask(String id) {
            this.id = id;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String fetchId = id;
                if (id.contains("/"))
                    fetchId = id.split("/")[0];
                HttpHelper result = AwApiClient.getFeedItem(prefs.getString("fullAuth_accessToken", ""), fetchId);
                if (result.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject responseObject = new JSONObject(result.getResponseData());
                    JSONObject dataObject = responseObject.getJSONObject("data");
                    JSONObject feedObject = dataObject.getJSONObject("feed");
                    feed = new ObjectMapper().readValue(feedObject.toString(), new FeedTypeReference());
                }
            } catch (Exception e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (feed != null) {
                Intent commentActivity = new Intent(getContext(), CommentsActivity.class);
                commentActivity.putExtra("feed_jdo", feed);
                commentActivity.putExtra("show_feed_action", id);
                startActivity(commentActivity);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else dialogHelper.showToast(context, "Something went wrong");
        }
    }

    /**
     * Replaces the shared static entityList from ContactTable on a background thread, with no UI
     * step afterwards.
     */
    public final class EntityLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            entityList = new ContactTable(context).getActiveStaff();
            return null;
        }
    }

    /**
     * On any failure the previous unreadCount is returned, so the badge keeps its last value. The
     * body is parsed before the status code is checked.
     */
    final class UnreadCountTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                HttpHelper helper = AwApiClient.getAccountInfo(prefs.getString("fullAuth_accessToken", ""));
                JSONObject jsonObject = new JSONObject(helper.getResponseData());
                if (helper.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    if (jsonObject.getBoolean("ok")) {
                        JSONObject responseObject = jsonObject.getJSONObject("data");
                        unreadCount = responseObject.getInt("count");
                    }
                }
            } catch (Exception e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            return unreadCount;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            toolbar.setUnreadCount(status);
        }
    }

    /**
     * On ok, the server's copy of the notification updates the read flag of the matching local
     * item, matched by equals. Success refreshes the list and lowers the badge by one.
     */
    final class MarkNotificationReadTask extends AsyncTask<Void, Void, Boolean> {
        String notificationId;

        MarkNotificationReadTask(String notificationId) {
            this.notificationId = notificationId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpHelper result = AwApiClient.markRead(prefs.getString("fullAuth_accessToken", ""), notificationId);
                if (result.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject responseObject = new JSONObject(result.getResponseData());
                    // ok must be the JSON boolean true. Any other value or type counts as failure
                    // and shows a toast.
                    if (responseObject.get("ok").equals(true)) {
                        JSONObject dataObject = responseObject.getJSONObject("data");
                        JSONObject notificationObject = dataObject.getJSONObject("notification");
                        NotificationJDO notification = mapper.readValue(notificationObject.toString(), new NotificationTypeReference());
                        if (notifications.contains(notification)) {
                            int markIndex = notifications.indexOf(notification);
                            notifications.get(markIndex).setRead(notification.getRead());
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                refreshNotificationAdapter(StatusFragment.this);
                decrementUnreadCount();
            } else dialogHelper.showToast(context, "Something went wrong");
        }
    }

    /**
     * With openPostOnLoad false, it opens PostFeedActivity with attachments shown once the images
     * load. With true, it only refreshes the shared galleryImages.
     */
    private final class GalleryLoadTask extends AsyncTask<Void, Void, Void> {
        boolean openPostOnLoad;

        public GalleryLoadTask(boolean openPostOnLoad) {
            this.openPostOnLoad = openPostOnLoad;
        }

        @Override
        protected Void doInBackground(Void... params) {
            galleryImages = RecentImagesFromGallery.getInstance().getImageList(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (!openPostOnLoad) {
                Intent postFeedIntent = new Intent(getActivity(), PostFeedActivity.class);
                postFeedIntent.putExtra("user_status", statusText.getText().toString().trim());
                postFeedIntent.putExtra("status_indicator", statusIconRes);
                postFeedIntent.putExtra("show_attachments", true);
                startActivityForResult(postFeedIntent, 3002);
            }
        }
    }

    /**
     * Loads notifications older than the device's current time and copies each sender's photo id
     * from the contact table when it has one. On success it replaces the list and switches between
     * the empty state and the list.
     */
    final class NotificationLoadTask extends AsyncTask<Void, Void, Boolean> {
        Dialog progressDialog;
        List<NotificationJDO> loaded;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                HttpHelper result = AwApiClient.getMessagesBefore(prefs.getString("fullAuth_accessToken", ""), String.valueOf(Calendar.getInstance().getTimeInMillis()));
                if (result.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject responseObject = new JSONObject(result.getResponseData());
                    JSONObject data = responseObject.getJSONObject("data");
                    loaded = mapper.readValue(data.get("notifications").toString(), new NotificationListTypeReference());
                    for (NotificationJDO notification : loaded) {
                        EntityJDO entity = entityDao.getContactDetails(notification.getSrcUserId());
                        if (entity != null && entity.getPhotoID() != null && !entity.getPhotoID().trim().equalsIgnoreCase(""))
                            notification.setPhotoId(entity.getPhotoID());
                    }
                    Log.i("StatusFragment", "NOTIFICATION LIST " + loaded);
                    return true;
                }
            } catch (Exception e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // Closes the dialog opened in onPreExecute before handling either outcome.
            progressDialog.dismiss();
            if (status) {
                notifications.clear();
                notifications.addAll(loaded);
                if (notifications.size() == 0) {
                    StatusFragment.this.viewAllNotificationsText.setVisibility(View.GONE);
                    StatusFragment.this.markAllReadText.setVisibility(View.GONE);
                    StatusFragment.this.emptyText.setVisibility(View.VISIBLE);
                    StatusFragment.this.notificationList.setVisibility(View.GONE);
                } else {
                    StatusFragment.this.viewAllNotificationsText.setVisibility(View.VISIBLE);
                    StatusFragment.this.markAllReadText.setVisibility(View.VISIBLE);
                    StatusFragment.this.emptyText.setVisibility(View.GONE);
                    StatusFragment.this.notificationList.setVisibility(View.VISIBLE);
                }
                refreshNotificationAdapter(StatusFragment.this);
            } else dialogHelper.showToast(context, "Something went wrong");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = dialogHelper.showMessageDialog(context, "Loading content..");
        }
    }

    /**
     * Sends maxDate as the device's current time through updateSettings. On ok, it marks every
     * loaded notification read and sets the badge to zero.
     */
    final class MarkAllReadTask extends AsyncTask<Void, Void, Boolean> {
        Dialog progressDialog;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                JSONObject requestBody = new JSONObject();
                requestBody.put("maxDate", Calendar.getInstance().getTimeInMillis());
                HttpHelper result = AwApiClient.updateSettings(prefs.getString("fullAuth_accessToken", ""), requestBody.toString());
                if (result.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject responseObject = new JSONObject(result.getResponseData());
                    if (responseObject.get("ok").equals(true)) return true;
                }
            } catch (Exception e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                StatusFragment.this.unreadCount = 0;
                StatusFragment.toolbar.setUnreadCount(unreadCount);
                for (int pos = 0; pos < notifications.size(); pos++)
                    if (!notifications.get(pos).getRead())
                        notifications.get(pos).setRead(true);
                dialogHelper.showToast(context, "Updated successfully");
                refreshNotificationAdapter(StatusFragment.this);
            } else dialogHelper.showToast(context, "Something went wrong");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = dialogHelper.showMessageDialog(context, "Loading content..");
        }
    }

    /**
     * Cheer or uncheer request for one feed. onPreExecute shows a progress dialog when attached,
     * and onPostExecute applies the result.
     */
    final class CheerTask extends AsyncTask<Void, Void, HttpHelper> {
        String feedId, endpoint, userId;
        HttpMethod method;
        Dialog progressDialog;
        boolean isCheer;
        /**
         * Adapter index at click time. The result is applied to feeds at this same index.
         */
        int position;
        HttpHelper response;

        public CheerTask(String feedId, String userId, String endpoint, HttpMethod method, boolean isCheer, int position) {
            this.feedId = feedId;
            this.endpoint = endpoint;
            this.userId = userId;
            this.method = method;
            this.isCheer = isCheer;
            this.position = position;
        }

        @Override
        protected HttpHelper doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<>();
            try {
                map.put("srcUserId", userId);
                response = AwApiClient.sendRequest(endpoint, prefs.getString("fullAuth_accessToken", ""), method, feedId, mapper.writeValueAsString(map));
            } catch (Exception e) {
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpHelper result) {
            super.onPostExecute(result);
            // A null response maps to status -1, which takes the toast branch instead of touching
            // the list.
            int responseStatusCode = result != null ? result.getResponseStatusCode() : -1;
            try {
                // Only a 200 with ok true changes the list: cheer adds currentUserId, uncheer
                // removes it, and that one row is redrawn.
                if (responseStatusCode == 200 && new JSONObject(result.getResponseData()).getBoolean("ok")) {
                    ArrayList<String> cheeredList = feeds.get(position).getCheeredList();
                    if (isCheer) {
                        cheeredList.add(currentUserId);
                    } else cheeredList.remove(currentUserId);
                    feedAdapter.notifyItemChanged(position);
                } else if (context != null) {
                    dialogHelper.showToast(context, "Went Wrong");
                }
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            } catch (JSONException exception) {
                SentryLogger.captureException(exception);
                exception.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No progress dialog is created while detached. onPostExecute checks for null before
            // dismissing.
            if (context != null) {
                if (isCheer)
                    progressDialog = dialogHelper.showMessageDialog(context, "Cheering feed");
                else
                    progressDialog = dialogHelper.showMessageDialog(context, "Uncheering feed ..");
            }
        }
    }

}
