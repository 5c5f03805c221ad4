/*
 * Lets the user compose a status post with optional @mentions and up to five image attachments,
 * then posts it to the feed endpoint. A text watcher opens a filtered contact list after an "@".
 * Picking a contact stores the readable "@Name" with its encoded token in mentionMap and adds the
 * id to mentionedUserIds. Images come from a recent-gallery strip, a document picker or the
 * camera, and they collect as URI strings in selectedFileUris, which a horizontal strip shows.
 * With no files, sending runs FeedSubmitTask at once; with files, FileUploaderService uploads them
 * first and its local broadcasts update a progress dialog and then start FeedSubmitTask with the
 * uploaded file list. Click listener classes are given the activity, and the public static helpers
 * take it as a parameter to reach its state.
 */
package com.dalsanix.anywhereworks.activity;

import app.adapter.ChatEmojiHelper;
import app.adapter.EntityAdapter;
import app.adapter.SelectedFilesAdapter;
import app.config2.Endpoints;
import app.ui.StatusFragment;
import app.helpers.AnalyticsTracker;
import app.helpers.CameraCaptureHelper;
import app.helpers.ChatTypingHelper;
import app.helpers.CommonHelper;
import app.helpers.DialogHelper;
import app.helpers.EventTracker;
import app.helpers.PermissionHelper;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import helpers.FileUploader;
import imaging.RequestOptionsBuilder;
import callbacks.UploadProgressView;
import app.ui.listeners.ActivityActionClickListener;
import app.ui.listeners.ActivityClickListener;
import app.ui.listeners.BackNavigationClickListener;
import app.ui.listeners.ChatPostFeedListener;
import app.ui.listeners.MiscClickListener;
import app.ui.listeners.NavigationClickDispatcher;
import app.ui.listeners.PostFeedItemClickListener;
import app.ui.listeners.PostFeedKeyboardRunnable;
import app.ui.listeners.ProfileClickListener;
import recycler.ImageClickListener;
import recycler.RecyclerItemTouchListener;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.GBoardEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.dalsanix.anywhereworks.repository.RecentImagesFromGallery;
import com.dalsanix.anywhereworks.service.FileUploaderService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PostFeedActivity extends AppCompatActivity {
    private LatoTextView userNameText;
    private LatoTextView listTitleText;
    private LatoTextView statusText;
    private AppCompatImageView closeButton;
    private AppCompatImageView cameraButton;
    private AppCompatImageView sendButton;
    private LinearLayout mentionsPanel;
    private RelativeLayout attachmentsPanel;
    private RelativeLayout galleryButton;
    private LatoTextView mentionButton;
    private LatoTextView tagButton;
    private ListView contactsListView;
    private RecyclerView recentImagesList;
    /**
     * Strip showing selectedFileUris. The keyboard layout listener, the attachments panel and the
     * mention list each hide it while they cover that space, and bring it back only if files were
     * chosen.
     */
    RecyclerView selectedFilesList;
    public static final int INITIAL_STATE = 0;
    private EventTracker deviceInfoCollector;
    private CameraCaptureHelper cameraHelper;
    private PermissionHelper permissionHelper;
    private SharedPreferences userPrefs;
    private DialogHelper appMessages;
    private AnalyticsTracker analyticsTracker;
    private LatoTextView recentImagesLabel;
    private ImageView avatarImage;
    private View statusIndicator;
    private GBoardEditText messageInput;
    /**
     * File the camera writes to. onSaveInstanceState keeps it and onCreate restores it, so a 1006
     * result can still find the photo if the activity was recreated while the camera was open.
     */
    private String cameraImagePath = "";
    /**
     * Every contact as returned by StatusFragment; filterContacts reads it but never changes it.
     */
    private ArrayList allContacts = new ArrayList();
    /**
     * The list the contacts adapter was built on. filterContacts refills it in place, so a notify
     * is enough to show the new matches.
     */
    private ArrayList filteredContacts = new ArrayList();
    /**
     * Paths shown in the recent strip. Taps index into it, and PhotoLoadTask replaces it with a
     * newly loaded list.
     */
    private ArrayList<String> recentImagePaths = new ArrayList();
    /**
     * URI strings of the chosen attachments, in the order they were added; this list goes to the
     * uploader service as "file_uris".
     */
    ArrayList<String> selectedFileUris = new ArrayList();
    private SelectedFilesAdapter selectedFilesAdapter;
    /**
     * Null until the first upload starts in sendFeed. The receiver and FeedSubmitTask cast it to
     * PostFeedDismissListener to update its text or close its dialog.
     */
    private UploadProgressView uploadProgressHolder;
    private EntityAdapter contactsAdapter;
    private PostFeedActivity appContext;
    private ObjectMapper objectMapper;
    private HashMap deviceInfoMap;
    private HashMap<String, String> mentionMap = new HashMap();
    /**
     * Ids sent as "mentionedUsers"; being a set, a contact mentioned twice is sent once.
     */
    private HashSet mentionedUserIds = new HashSet();
    private ChatEmojiHelper recentImagesAdapter;
    /**
     * Set once PhotoLoadTask finds images; after that a granted 1003 request only flips the panel
     * instead of loading again.
     */
    private boolean imagesLoaded = false;
    /**
     * Index of the "@" that began the current mention and the caret end when it was read;
     * insertMention replaces the text between them. Both are -1 until a mention is typed.
     */
    private int mentionStart = -1;
    private int cursorPosition = -1;
    private View rootView;

    /**
     * resultCodes holds the request code and resultType the result; -1 is Activity.RESULT_OK, so a
     * cancelled camera or picker changes nothing. 1006 is the code openCamera passes to
     * captureImagePath, and 1008 is the code openFilePicker starts the chooser with.
     */
    public void onActivityResult(int resultCodes, int resultType, Intent intent) {
        super.onActivityResult(resultCodes, resultType, intent);
        if (resultType == -1) {
            File imgFile;
            switch (resultCodes) {
                case 1006:
                    imgFile = new File(this.cameraImagePath);
                    ArrayList<Uri> capturedUris = new ArrayList<Uri>();
                    capturedUris.add(Uri.fromFile(imgFile));
                    Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    mediaScanIntent.setData(Uri.fromFile(new File(this.cameraImagePath)));
                    this.appContext.sendBroadcast(mediaScanIntent);
                    this.selectedFileUris.add(String.valueOf(Uri.fromFile(imgFile)));
                    this.refreshSelectedFiles();
                    this.toggleAttachments();
                    AnalyticsTracker.getInstance(this.appContext).logEvent("Camera Attached", "Status", "");
                    break;
                case 1008:
                    try {
                        ArrayList<Uri> uris = new ArrayList<Uri>();

                        // A multi-select picker may return one URI in getData, several in
                        // ClipData, or a list under EXTRA_STREAM, and all three are gathered.
                        // Unlike taps on the recent strip, no duplicate check is made here. A null
                        // intent throws inside the try and ends in the "Unsupported File" toast.
                        if (intent.getData() != null)
                            uris.add(intent.getData());

                        if (intent.getClipData() != null) {
                            for (int i = 0; i < intent.getClipData().getItemCount(); i++) {
                                // Each clip item has its own try, so one unreadable item doesn't
                                // lose the others.
                                try {
                                    uris.add(intent.getClipData().getItemAt(i).getUri());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        ArrayList<Uri> uriList = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                        if (uriList != null) {
                            uris.addAll(uriList);
                        }
                        ArrayList<String> newSelectedFileUris = new ArrayList();
                        for (Uri u : uris) {
                            newSelectedFileUris.add(u.toString());
                        }
                        this.selectedFileUris.addAll(newSelectedFileUris);
                        this.refreshSelectedFiles();
                        this.toggleAttachments();

                        HashMap params = new EventTracker(this.appContext).getEventProperties();
                        this.deviceInfoCollector.trackEvent("File Picker In Chat", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DialogHelper.showToast(this.appContext, "Unsupported File");
                    }
                    break;
            }
        }
    }

    /**
     * Only the camera path goes into the bundle; the typed text, the mentions and the chosen files
     * are not saved here.
     */
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_image_path", this.cameraImagePath);
    }

    /**
     * Leaves with the same pair of transition animation ids that closeScreen and a successful
     * FeedSubmitTask use.
     */
    public void onBackPressed() {
        super.onBackPressed();

        this.overridePendingTransition(2130771983, 2130772038);
    }

    /**
     * Restores the camera path before any view setup, then binds views, builds helpers and
     * attaches listeners. The text watcher is attached before the launch extras are applied, so
     * setText("@") below already passes through it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.cameraImagePath = savedInstanceState.getString("camera_image_path", "");
        }
        this.setContentView(R.layout.activity_post_feed);
        this.messageInput = findViewById(R.id.simple_text_dialog_message_area);
        this.avatarImage = findViewById(R.id.logo_icon);
        this.statusText = findViewById(R.id.app_name);
        this.userNameText = findViewById(R.id.instance_url);
        this.statusIndicator = findViewById(R.id.status_indicator);
        this.closeButton = findViewById(R.id.b_main_new);
        this.cameraButton = findViewById(R.id.b_catalogue);
        this.sendButton = findViewById(R.id.edit);
        this.contactsListView = findViewById(R.id.contact_gallery);
        this.listTitleText = findViewById(R.id.lbl_contacts);
        this.mentionsPanel = findViewById(R.id.layout_contacts);
        this.attachmentsPanel = findViewById(R.id.attachments_layout);
        this.galleryButton = findViewById(R.id.lbl_gallery);
        this.mentionButton = findViewById(R.id.launch_app);
        this.tagButton = findViewById(R.id.ll_web);
        this.recentImagesList = findViewById(R.id.rv_gallery);
        this.selectedFilesList = findViewById(R.id.rv_files);
        this.recentImagesLabel = findViewById(R.id.lblRecents);
        this.rootView = findViewById(R.id.activity_chat);
        this.appContext = this;
        this.cameraHelper = new CameraCaptureHelper(this);
        this.deviceInfoCollector = new EventTracker(this);
        this.appMessages = new DialogHelper();
        this.permissionHelper = new PermissionHelper(this);
        this.objectMapper = new ObjectMapper();
        this.analyticsTracker = AnalyticsTracker.getInstance(this.appContext);
        this.userPrefs = new PreferenceHelper(this.appContext).getPreferences();
        this.deviceInfoMap = new EventTracker(this.appContext).getEventProperties();
        this.getWindow().setStatusBarColor(Color.parseColor("#6604040f"));
        this.messageInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Runs on every edit. Text containing "<" is treated as a pasted message whose encoded
            // mentions ChatTypingHelper restores. Otherwise, a word ending at the caret that
            // starts with "@" filters contacts by what follows it. Example: "hi @an" with the
            // caret at 6 gives lastSpaceIndex 2, mentionString "@an", mentionStart 3 and the query
            // "an". Blank text clears all mention state and shows the disabled send icon.
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String textFromEdit = PostFeedActivity.this.messageInput.getText().toString();
                if (textFromEdit.trim().length() > 0) {
                    PostFeedActivity.this.cursorPosition = PostFeedActivity.this.messageInput.getSelectionEnd();
                    // A caret at 0 is read as the end of the text, so the substring below then
                    // takes the whole input.
                    PostFeedActivity.this.cursorPosition = PostFeedActivity.this.cursorPosition == 0 ? textFromEdit.length() : PostFeedActivity.this.cursorPosition;
                    String inputString = PostFeedActivity.this.messageInput.getText().toString().substring(0, PostFeedActivity.this.cursorPosition);
                    int lastSpaceIndex = inputString.lastIndexOf(" ");
                    JSONObject copiedObject;
                    if (inputString.contains("<")) {
                        copiedObject = ChatTypingHelper.extractCopiedMessage(inputString);
                        if (copiedObject != null) {
                            try {
                                // The pasted names join mentionMap. When any were found, the text
                                // becomes copiedString plus whatever followed the caret, and the
                                // caret then moves to the end of copiedString; setText re-enters
                                // this watcher.
                                HashMap copiedUserMap = (HashMap)copiedObject.get("copied_user_map");
                                PostFeedActivity.this.mentionMap.putAll(copiedUserMap);
                                String copiedString = copiedObject.getString("copied_string");
                                if (!copiedUserMap.isEmpty()) {
                                    PostFeedActivity.this.messageInput.setText(copiedString + textFromEdit.substring(PostFeedActivity.this.cursorPosition));
                                }

                                PostFeedActivity.this.messageInput.setSelection(copiedString.length());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (lastSpaceIndex >= 0 || !inputString.contains(" ")) {
                        // The word under the caret starts after the last space, or at 0 when there
                        // is none. A word with no "@" becomes empty and falls to the else branch,
                        // which closes the mention list.
                        String mentionString = inputString.substring(lastSpaceIndex >= 0 ? lastSpaceIndex + 1 : 0);
                        mentionString = mentionString.contains("@") ? mentionString : "";
                        if (mentionString.startsWith("@")) {
                            // lastIndexOf takes the "@" nearest the caret, so "@a@b" gives
                            // mentionStart 2 and the query "b".
                            PostFeedActivity.this.mentionStart = inputString.lastIndexOf("@");
                            if (PostFeedActivity.this.mentionStart >= 0 && PostFeedActivity.this.cursorPosition >= PostFeedActivity.this.mentionStart) {
                                String mentionQuery = PostFeedActivity.this.messageInput.getText().toString().substring(PostFeedActivity.this.mentionStart + 1, PostFeedActivity.this.cursorPosition).trim();
                                PostFeedActivity.this.filterContacts(mentionQuery);
                            }
                        } else {
                            PostFeedActivity.this.mentionsPanel.setVisibility(View.GONE);
                            if (PostFeedActivity.this.selectedFileUris.size() > 0) {
                                PostFeedActivity.this.selectedFilesList.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    PostFeedActivity.this.sendButton.setImageResource(R.drawable.ic_chat_message_send);
                } else {
                    PostFeedActivity.this.mentionMap.clear();
                    PostFeedActivity.this.mentionedUserIds.clear();
                    PostFeedActivity.this.sendButton.setImageResource(R.drawable.ic_chat_message_send_disabled);
                    PostFeedActivity.this.mentionsPanel.setVisibility(View.GONE);
                }

            }

            public void afterTextChanged(Editable editable) {
            }
        });
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                PostFeedActivity.this.rootView.getWindowVisibleDisplayFrame(r);
                // Root height minus the visible frame is the space the keyboard covers. For
                // example, a 2000 px root with a 1200 px visible frame gives 800, which is more
                // than 500, so the file strip is hidden.
                int heightDiff = PostFeedActivity.this.rootView.getRootView().getHeight() - (r.bottom - r.top);
                // The soft keyboard takes more than a quarter of the screen
                if ((double)heightDiff > (double)PostFeedActivity.this.rootView.getRootView().getHeight() * 0.25D) {
                    PostFeedActivity.this.selectedFilesList.setVisibility(View.GONE);
                } else {
                    // With the keyboard closed, the strip still stays hidden while the attachments
                    // panel is open; the two are never shown together here. Set once: flipping it
                    // on and off would ask for another layout, and so on without end.
                    PostFeedActivity.this.selectedFilesList.setVisibility(PostFeedActivity.this.attachmentsPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }

            }
        });
        this.messageInput.setOnClickListener(new MiscClickListener(this, 11));
        this.closeButton.setOnClickListener(new ProfileClickListener(this, 12));
        this.cameraButton.setOnClickListener(new NavigationClickDispatcher(this, 16));
        this.mentionButton.setOnClickListener(new ViewClickDispatcher(this, 15));
        this.galleryButton.setOnClickListener(new BackNavigationClickListener(this, 10));
        this.tagButton.setOnClickListener(new ActivityActionClickListener(this, 9));
        this.sendButton.setOnClickListener(new ActivityClickListener(this, 7));
        this.contactsListView.setOnItemClickListener(new PostFeedItemClickListener(this));
        // Full name from preferences; missing parts fall back to "", so the label may be just a
        // space.
        this.userNameText.setText(this.userPrefs.getString("first_name", "") + " " + this.userPrefs.getString("last_name", ""));
        RequestOptionsBuilder options = RequestOptionsBuilder.create().withDefaults().placeholder(R.drawable.person_logo).error(R.drawable.person_logo);
        // Glide loads the avatar from the stored photo_id and shows person_logo while loading and
        // if loading fails.
        Glide.with(this.appContext).load(this.userPrefs.getString("photo_id", "")).apply(options).into(this.avatarImage);
        Intent callerIntent = this.getIntent();
        // Contacts and recent gallery paths come from StatusFragment's static getters rather than
        // from intent extras.
        this.allContacts = StatusFragment.getEntities();
        this.recentImagePaths = StatusFragment.getGalleryImages();
        this.statusText.setText(callerIntent.getStringExtra("user_status"));
        // The caller chooses the status dot drawable; group_cutomer_indicator_marker is used when
        // no extra is passed.
        this.statusIndicator.setBackgroundResource(callerIntent.getIntExtra("status_indicator", R.drawable.group_cutomer_indicator_marker));
        this.showRecentImages();
        // When both extras are set, show_attachments wins and the mention list is not opened.
        if (callerIntent.getBooleanExtra("show_attachments", false)) {
            this.toggleAttachments();
        } else if (callerIntent.getBooleanExtra("show_mention_layout", false)) {
            this.messageInput.setText("@");
            // Mention state is set explicitly so that the list opens with every contact, and
            // insertMention then replaces the text after the leading "@".
            this.mentionStart = 0;
            this.cursorPosition = 1;
            this.filterContacts("");
        }

        Handler waitForBroadcast = new Handler();
        // PostFeedKeyboardRunnable gets the caller intent and runs 500 ms later; the focus request
        // below runs at once.
        waitForBroadcast.postDelayed(new PostFeedKeyboardRunnable(this, callerIntent), 500L);
        this.messageInput.requestFocus();
        // The receiver registered here is unregistered in onDestroy; these three actions carry
        // upload progress, completion and cancellation.
        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction("action_aw_file_upload_progress_update");
        statusIntentFilter.addAction("action_aw_file_upload_completed");
        statusIntentFilter.addAction("action_upload_cancelled");
        LocalBroadcastManager.getInstance(this.appContext).registerReceiver(this.uploadReceiver, statusIntentFilter);
    }

    /**
     * Builds the recent-image strip only once and only when there are paths; later calls just
     * notify the existing adapter. With no paths, the label and strip hide and no adapter is made,
     * so a call after PhotoLoadTask fills the list builds it then.
     */
    private void showRecentImages() {
        if (this.recentImagesAdapter == null) {
            if (this.recentImagePaths.size() > 0) {
                this.recentImagesLabel.setVisibility(View.VISIBLE);
                this.recentImagesList.setVisibility(View.VISIBLE);
                LinearLayoutManager recentImagesManager = new LinearLayoutManager(this.appContext, LinearLayoutManager.HORIZONTAL, false);
                this.recentImagesAdapter = new ChatEmojiHelper(this.appContext, this.recentImagePaths);
                this.recentImagesList.setLayoutManager(recentImagesManager);
                this.recentImagesList.setAdapter(this.recentImagesAdapter);
                this.recentImagesList.addOnItemTouchListener(new RecyclerItemTouchListener(this.appContext, this.recentImagesList, new ImageClickListener() {
                    @Override
                    public void onItemClick(int pos, View view) {
                        // The tapped position indexes recentImagePaths, so the adapter must be
                        // built on that same list. A path already chosen is refused with a toast,
                        // and a new one is added and the file strip scrolls to it as the last
                        // item.
                        String pickedImageUri = (String)PostFeedActivity.this.recentImagePaths.get(pos);
                        if (!PostFeedActivity.this.selectedFileUris.contains(pickedImageUri)) {
                            PostFeedActivity.this.selectedFileUris.add(pickedImageUri);
                            PostFeedActivity.this.refreshSelectedFiles();
                            PostFeedActivity.this.selectedFilesList.smoothScrollToPosition(PostFeedActivity.this.selectedFileUris.size() - 1);
                        } else {
                            PostFeedActivity.this.appMessages.showToast(PostFeedActivity.this.appContext, "This image is selected already ");
                        }

                    }

                    @Override
                    public void onItemLongClick(int pos, View view) {
                    }
                }));
            } else {
                this.recentImagesLabel.setVisibility(View.GONE);
                this.recentImagesList.setVisibility(View.GONE);
            }
        } else {
            this.recentImagesAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Flips the attachments panel. Closing it brings back the file strip if files exist. Opening
     * it hides the keyboard, the mention list and the file strip, so those don't sit alongside the
     * panel.
     */
    private void toggleAttachments() {
        if (this.attachmentsPanel.getVisibility() == View.VISIBLE) {
            this.attachmentsPanel.setVisibility(View.GONE);
            if (this.selectedFileUris.size() > 0) {
                this.selectedFilesList.setVisibility(View.VISIBLE);
            }
        } else {
            CommonHelper.hideKeyboard(this);
            this.attachmentsPanel.setVisibility(View.VISIBLE);
            this.mentionsPanel.setVisibility(View.GONE);
            this.selectedFilesList.setVisibility(View.GONE);
        }

    }

    /**
     * Keeps contacts whose name contains searchText, ignoring case. An empty query keeps everyone,
     * so the title reads "Contacts", and any narrower result reads "Matches". With no contacts at
     * all, 0 equals 0, so the title reads "Contacts" and the list stays closed. With no match, the
     * list closes and the file strip returns if files were chosen.
     */
    private void filterContacts(String searchText) {
        this.filteredContacts.clear();
        Iterator contactIterator = this.allContacts.iterator();

        while(contactIterator.hasNext()) {
            EntityJDO contacts = (EntityJDO)contactIterator.next();
            if (contacts.getName().toLowerCase().contains(searchText.toLowerCase())) {
                this.filteredContacts.add(contacts);
            }
        }

        if (this.filteredContacts.size() == this.allContacts.size()) {
            this.listTitleText.setText("Contacts");
        } else {
            this.listTitleText.setText("Matches");
        }

        if (this.filteredContacts.size() > 0) {
            // The adapter is created once on filteredContacts; later calls only pass the new
            // filter text and notify.
            if (this.contactsAdapter != null) {
                this.contactsAdapter.setFilterText(searchText);
                this.contactsAdapter.notifyDataSetChanged();
            } else {
                this.contactsAdapter = new EntityAdapter(this.appContext, this.filteredContacts);
                this.contactsAdapter.setFilterText(searchText);
                this.contactsListView.setAdapter(this.contactsAdapter);
            }

            this.mentionsPanel.setVisibility(View.VISIBLE);
            this.selectedFilesList.setVisibility(View.GONE);
        } else {
            this.mentionsPanel.setVisibility(View.GONE);
            if (this.selectedFileUris.size() > 0) {
                this.selectedFilesList.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Creates the strip adapter the first time at least one file exists, and notifies it on later
     * calls. With a non-empty list, the strip is shown and toggleAttachments then flips the
     * attachments panel, closing it when it was open.
     */
    private void refreshSelectedFiles() {
        if (this.selectedFilesAdapter == null) {
            if (this.selectedFileUris.size() > 0) {
                LinearLayoutManager manager = new LinearLayoutManager(this.appContext, LinearLayoutManager.HORIZONTAL, false);
                this.selectedFilesAdapter = new SelectedFilesAdapter(this.appContext, this.selectedFileUris, new ChatPostFeedListener(this));
                this.selectedFilesList.setLayoutManager(manager);
                this.selectedFilesList.setAdapter(this.selectedFilesAdapter);
                // Taps on strip items go to EmptyRecyclerClickListener, which ignores them.
                this.selectedFilesList.addOnItemTouchListener(new RecyclerItemTouchListener(this.appContext, this.selectedFilesList, new EmptyRecyclerClickListener()));
            }
        } else {
            this.selectedFilesAdapter.notifyDataSetChanged();
        }

        if (this.selectedFileUris.size() > 0) {
            this.selectedFilesList.setVisibility(View.VISIBLE);
            this.toggleAttachments();
        } else {
            this.selectedFilesList.setVisibility(View.GONE);
        }

    }

    /**
     * Removes the URI at position by value, which drops the first equal string; a position outside
     * the list throws from get. The strip hides only when the list becomes empty. The adapter is
     * notified afterwards, so it must already exist, as it does once any file has passed through
     * refreshSelectedFiles.
     */
    public static void removeSelectedFile(PostFeedActivity postFeedActivity, int position) {
        ArrayList<String> selectedFileUris = postFeedActivity.selectedFileUris;
        if (selectedFileUris.remove(selectedFileUris.get(position)) && postFeedActivity.selectedFileUris.size() == 0) {
            postFeedActivity.selectedFilesList.setVisibility(View.GONE);
        }

        postFeedActivity.selectedFilesAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the keyboard only while the input is attached to a window (non-null token), then
     * finishes with the same exit animations as onBackPressed.
     */
    public static void closeScreen(PostFeedActivity postFeedActivity) {
        if (postFeedActivity.messageInput.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager)postFeedActivity.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(postFeedActivity.messageInput.getWindowToken(), 0);
        }

        postFeedActivity.finish();
        postFeedActivity.overridePendingTransition(2130771983, 2130772038);
    }

    /**
     * Does nothing on blank text, so attachments alone can't be posted. With a connection, it
     * either starts FileUploaderService for up to five files or, when there are none, runs
     * FeedSubmitTask at once. The upload path shows a non-cancellable dialog starting at "(1/n)".
     * The post itself is sent only when the upload-completed broadcast arrives.
     */
    public static void sendFeed(PostFeedActivity postFeedActivity) {
        if (!postFeedActivity.messageInput.getText().toString().trim().equals("")) {
            ConnectivityManager activeNetwork = (ConnectivityManager)postFeedActivity.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = activeNetwork.getActiveNetworkInfo();
            boolean isConnected = networkInfo != null && networkInfo.isConnected();
            if (isConnected) {
                postFeedActivity.deviceInfoCollector.trackEvent("Text Message", postFeedActivity.deviceInfoMap);
                if (postFeedActivity.selectedFileUris.size() > 0) {
                    if (postFeedActivity.selectedFileUris.size() > 0) {
                        // Six or more files stop the send with a toast and nothing is uploaded;
                        // exactly five proceed.
                        if (postFeedActivity.selectedFileUris.size() <= 5) {
                            for(int i = 0; i < postFeedActivity.selectedFileUris.size(); ++i) {
                                postFeedActivity.selectedFileUris.get(i).contains("jpg");
                            }

                            Dialog uploadStatusDialog = new Dialog(postFeedActivity.appContext);
                            uploadStatusDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            uploadStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            uploadStatusDialog.setContentView(R.layout.dialog_ongoing_upload);
                            uploadStatusDialog.setCancelable(false);
                            uploadStatusDialog.setCanceledOnTouchOutside(false);
                            final TextView uploadStatusText = uploadStatusDialog.findViewById(R.id.tv_upload_count_status);
                            uploadStatusText.setText("(1/" + postFeedActivity.selectedFileUris.size() + ")");
                            uploadStatusDialog.show();
                            // The holder is set before the service starts, so the first progress
                            // broadcast already finds the dialog's count text.
                            postFeedActivity.uploadProgressHolder = new PostFeedDismissListener(postFeedActivity, uploadStatusText, uploadStatusDialog);
                            Intent uploaderIntent = new Intent(postFeedActivity.appContext, FileUploaderService.class);
                            uploaderIntent.putExtra("is_customer", false);
                            uploaderIntent.putStringArrayListExtra("file_uris", postFeedActivity.selectedFileUris);
                            uploaderIntent.putExtra("is_aw_file", "uploading_aw_file");
                            // profile_type is the stored current user's type, upper-cased.
                            uploaderIntent.putExtra("profile_type", (new CommonHelper()).readCurrentUser(postFeedActivity.userPrefs).getUserType().toString().toUpperCase());
                            String replacementText = postFeedActivity.messageInput.getText().toString();

                            // Forget mentioned ids whose mention no longer appears in the text
                            for (String emailKey : postFeedActivity.mentionMap.keySet()) {
                                String emailVal = postFeedActivity.mentionMap.get(emailKey);
                                // Pattern.quote makes the typed "@Name" match literally, so dots
                                // or brackets in a name are not read as regex. When the
                                // replacement changes nothing, the mention was deleted. For
                                // example, mentionMap {"@Ann": "<@42|Ann>"} with the text "hello"
                                // drops "42".
                                String tmp = replacementText.replaceAll(Pattern.quote(emailKey), emailVal);
                                if (replacementText.equals(tmp)) {
                                    // The id sits between the "<@" or "<@c:" prefix and the
                                    // first '|'; "<@42|Ann>" gives "42".
                                    postFeedActivity.mentionedUserIds.remove(emailVal.substring(emailVal.startsWith("<@c:") ? 4 : 2, emailVal.indexOf("|")));
                                }
                                replacementText = tmp;
                            }

                            // The service also gets the upload type and the sender's full name
                            // built from preferences.
                            uploaderIntent.putExtra("file_upload_type", FileUploader.UploadType.ACCOUNT_ACCESS);
                            String senderName = postFeedActivity.userPrefs.getString("first_name", "") + " ";
                            senderName = senderName + postFeedActivity.userPrefs.getString("last_name", "");
                            uploaderIntent.putExtra("sender_name", senderName);
                            postFeedActivity.appContext.startService(uploaderIntent);
                        } else {
                            DialogHelper.showToast(postFeedActivity.appContext, "Maximum of 5 images can be uploaded to the feed");
                        }
                    } else {
                        DialogHelper.showToast(postFeedActivity.appContext, "Oops! Unable to upload images");
                    }
                } else {
                    // No files, so the text is posted right away; the null JSON is not read
                    // because hasAttachments is false.
                    postFeedActivity.new FeedSubmitTask(false, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            } else {
                DialogHelper.showToast(postFeedActivity.appContext, "There is no internet connection");
            }
        }

    }

    /**
     * Continues only when requestPermission returns true. It then opens the system document picker
     * for images with multiple selection and the read-URI grant (flag 1 is
     * FLAG_GRANT_READ_URI_PERMISSION), and the choice returns to onActivityResult under 1008. The
     * 1003 branch of onRequestPermissionsResult handles the permission answer, and there it loads
     * recent images rather than opening this picker.
     */
    private void openFilePicker(final String permType) {
        if (this.permissionHelper.requestPermission(1003, permType)) {
            this.deviceInfoCollector.trackEvent("Gallery Attachment", this.deviceInfoMap);
            Intent pickFileIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
            pickFileIntent.addFlags(1);
            pickFileIntent.setType("image/*");
            pickFileIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
            pickFileIntent.addCategory("android.intent.category.OPENABLE");

            try {
                this.startActivityForResult(Intent.createChooser(pickFileIntent, "Choose file picker"), 1008);
            } catch (ActivityNotFoundException e) {
                DialogHelper.showToast(this.appContext, "Unable to upload");
            }
        }

    }

    /**
     * Flips the attachments panel first, then requires a connection. API 33 and later ask for
     * READ_MEDIA_IMAGES, and older versions ask for WRITE_EXTERNAL_STORAGE, before the picker
     * opens.
     */
    public static void openGallery(PostFeedActivity postFeedActivity) {
        postFeedActivity.toggleAttachments();
        ConnectivityManager activeNetwork = (ConnectivityManager)postFeedActivity.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = activeNetwork.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        if (isConnected) {
            if (Build.VERSION.SDK_INT >= 33) {
                postFeedActivity.openFilePicker("android.permission.READ_MEDIA_IMAGES");
            } else {
                postFeedActivity.openFilePicker("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        } else {
            DialogHelper.showToast(postFeedActivity.appContext, "There is no internet connection");
        }

    }

    /**
     * Flips the panel, checks the connection, and with camera permission stores the path
     * captureImagePath returns; the photo comes back in onActivityResult under 1006. Otherwise the
     * 1004 branch of onRequestPermissionsResult starts the capture when permission is granted.
     */
    public static void openCamera(PostFeedActivity postFeedActivity) {
        postFeedActivity.toggleAttachments();
        ConnectivityManager activeNetwork = (ConnectivityManager)postFeedActivity.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = activeNetwork.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        if (isConnected) {
            if (postFeedActivity.permissionHelper.requestPermission(1004, "android.permission.CAMERA")) {
                postFeedActivity.deviceInfoCollector.trackEvent("Camera Attachment", postFeedActivity.deviceInfoMap);
                postFeedActivity.cameraImagePath = postFeedActivity.cameraHelper.captureImagePath(1006);
            }
        } else {
            DialogHelper.showToast(postFeedActivity.appContext, "There is no internet connection");
        }

    }

    /**
     * resultCodes is the request code here. 1004 resumes the camera capture. 1003 loads gallery
     * images the first time or only flips the panel once they are loaded. 1005 opens a chooser for
     * any file type under request code 1007. A denial in 1004 or 1003 passes the first permission
     * to handleDenied, and 1005 does nothing on denial.
     */
    public void onRequestPermissionsResult(int resultCodes, @NonNull String[] permissions, @NonNull int[] resultTypes) {
        switch (resultCodes) {
            case 1004:
                boolean cameraPermissionGranted = true;

                // One denial fails the whole request. An empty result array leaves the flag true.
                for (int permissionCode : resultTypes) {
                    if (permissionCode == PackageManager.PERMISSION_DENIED) {
                        cameraPermissionGranted = false;
                        break;
                    }
                }

                if (cameraPermissionGranted) {
                    this.cameraImagePath = this.cameraHelper.captureImagePath(1006);
                } else {
                    this.permissionHelper.handleDenied(permissions[0]);
                }
                break;
            case 1003:
                boolean allImagePermissionGranted = true;

                for (int permissionCode : resultTypes) {
                    if (permissionCode == PackageManager.PERMISSION_DENIED) {
                        allImagePermissionGranted = false;
                        break;
                    }
                }

                if (allImagePermissionGranted) {
                    // PhotoLoadTask(true) flips the panel itself after a successful load, so no
                    // toggle is made here on the first load.
                    if (!this.imagesLoaded) {
                        (new PhotoLoadTask(true)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        this.toggleAttachments();
                    }
                } else {
                    this.permissionHelper.handleDenied(permissions[0]);
                }
                break;
            case 1005:
                boolean allFilePermissionGranted = true;

                for (int permissionCode : resultTypes) {
                    if (permissionCode == PackageManager.PERMISSION_DENIED) {
                        allFilePermissionGranted = false;
                        break;
                    }
                }

                if (allFilePermissionGranted) {
                    Intent fileIntent = new Intent("android.intent.action.OPEN_DOCUMENT");
                    fileIntent.setType("*/*");
                    fileIntent.addCategory("android.intent.category.OPENABLE");

                    try {
                        this.startActivityForResult(Intent.createChooser(fileIntent, "Select a File to Upload"), 1007);
                    } catch (ActivityNotFoundException e) {
                        DialogHelper.showToast(this.appContext, "Unable to upload");
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Starts a PhotoLoadTask that doesn't flip the panel when done and flips the panel at once,
     * but only when requestPermission returns true. Otherwise nothing happens here until the
     * permission result arrives.
     */
    public static void loadGalleryImages(PostFeedActivity postFeedActivity) {
        // On API 33+ only READ_MEDIA_IMAGES is requested; older versions use the storage permission.
        if (Build.VERSION.SDK_INT >= 33 && postFeedActivity.permissionHelper.requestPermission(1003, "android.permission.READ_MEDIA_IMAGES")) {
            (postFeedActivity.new PhotoLoadTask(false)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            postFeedActivity.toggleAttachments();
        } else if (Build.VERSION.SDK_INT < 33 && postFeedActivity.permissionHelper.requestPermission(1003, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            (postFeedActivity.new PhotoLoadTask(false)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            postFeedActivity.toggleAttachments();
        }

    }

    /**
     * Unlike toggleAttachments, this only closes the panel and leaves the keyboard and mention
     * list as they are.
     */
    public static void hideAttachmentsPanel(PostFeedActivity postFeedActivity) {
        postFeedActivity.attachmentsPanel.setVisibility(View.GONE);
        if (postFeedActivity.selectedFileUris.size() > 0) {
            postFeedActivity.selectedFilesList.setVisibility(View.VISIBLE);
        }

    }

    public static void insertMention(PostFeedActivity postFeedActivity, int pos) {
        EntityJDO currentEntity = (EntityJDO)postFeedActivity.filteredContacts.get(pos);
        if (currentEntity != null) {
            postFeedActivity.mentionsPanel.setVisibility(View.GONE);
            String requiredString = postFeedActivity.messageInput.getText().toString();
            String mappedString = "@" + currentEntity.getName().trim();
            StringBuilder contentText = new StringBuilder(requiredString);
            String firstPart = contentText.substring(0, postFeedActivity.mentionStart);
            String lastPart = contentText.substring(postFeedActivity.cursorPosition);
            firstPart = firstPart + mappedString;
            firstPart = firstPart + lastPart;
            // Encoded mention: <@id|name> for users, <@c:id|name> for collabs
            StringBuilder codeString = new StringBuilder();
            String contentString = currentEntity.getType() == EntityJDO.EntityType.COLLAB ? "<@c:" : "<@";
            codeString.append(contentString);
            codeString.append(currentEntity.getID());
            codeString.append("|");
            codeString.append(currentEntity.getName().trim());
            codeString.append(">");
            postFeedActivity.mentionMap.put(mappedString, codeString.toString());
            postFeedActivity.messageInput.setText(firstPart + " ");
            postFeedActivity.messageInput.setSelection(mappedString.length() + postFeedActivity.mentionStart + 1);
            postFeedActivity.mentionedUserIds.add(currentEntity.getID());
        }

    }

    /**
     * Appends "@" unless the text already ends with one, so repeated presses don't stack; empty
     * text gets one.
     */
    public static void insertAtSymbol(PostFeedActivity postFeedActivity) {
        if (postFeedActivity.messageInput.getText().toString().length() > 0) {
            String checkString = Character.toString(postFeedActivity.messageInput.getText().charAt(postFeedActivity.messageInput.getText().toString().length() - 1));
            if (!checkString.equals("@")) {
                postFeedActivity.messageInput.append("@");
            }
        } else {
            postFeedActivity.messageInput.append("@");
        }

    }

    /**
     * Empties the chosen files and the text. setText("") sends the text watcher into its blank
     * branch, which also clears mentionMap and mentionedUserIds.
     */
    static void clearSelectedFiles(PostFeedActivity postFeedActivity) {
        postFeedActivity.selectedFileUris.clear();
        if (postFeedActivity.recentImagesAdapter != null) {
            postFeedActivity.recentImagesAdapter.notifyDataSetChanged();
        }
        postFeedActivity.messageInput.setText("");
    }

    static void logPhotoAttached(PostFeedActivity postFeedActivity, boolean isSuccess) {
        postFeedActivity.analyticsTracker.logEvent("Photo Attached", "Status", isSuccess ? "Success" : "Failure");
    }

    /**
     * Maps the action to an index through a hashCode switch, which equals then confirms, and a
     * null action is ignored. Completion runs FeedSubmitTask with the uploaded-list JSON from the
     * service, and cancellation calls the holder's onDismiss. Progress rewrites the count as
     * "(done/total)", so 2 of 5 gives "(2/5)", and a missing count reads 0.
     */
    BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                String action = intent.getAction();
                byte actionIndex = -1;
                switch(action.hashCode()) {
                    case 264291472:
                        if (action.equals("action_aw_file_upload_completed")) {
                            actionIndex = 0;
                        }
                        break;
                    case 1596177276:
                        if (action.equals("action_upload_cancelled")) {
                            actionIndex = 1;
                        }
                        break;
                    case 1896701344:
                        if (action.equals("action_aw_file_upload_progress_update")) {
                            actionIndex = 2;
                        }
                }

                switch(actionIndex) {
                    case 0:
                        Log.d("PostFeedActivity", "File Uploaded completed");

                        // The JSON under cwa_uploaded_file_list is parsed in doInBackground into
                        // attachmentLinks.
                        PostFeedActivity.FeedSubmitTask postTask = PostFeedActivity.this.new FeedSubmitTask(true, intent.getStringExtra("cwa_uploaded_file_list"));
                        postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        break;
                    case 1:
                        Log.d("PostFeedActivity", "File Uploaded Cancelled");

                        ((PostFeedDismissListener)PostFeedActivity.this.uploadProgressHolder).onDismiss();
                        break;
                    case 2:
                        if (PostFeedActivity.this.uploadProgressHolder != null) {
                            Log.d("PostFeedActivity", "File Uploaded Progress Update");

                            PostFeedDismissListener holder = (PostFeedDismissListener)PostFeedActivity.this.uploadProgressHolder;
                            int fileCount = intent.getIntExtra("uploading_file_count", 0);
                            int completedCount = intent.getIntExtra("uploading_completed_count", 0);
                            holder.statusView.setText("(" + completedCount + "/" + fileCount + ")");
                        }
                }
            }

        }
    };

    /**
     * Pairs with the registration in onCreate; after this, broadcasts from an upload that is still
     * running no longer reach this screen.
     */
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(this.uploadReceiver);
    }

    /**
     * Reloads recent gallery images off the main thread; showOnLoad says whether to flip the
     * attachments panel when done. loadedPaths is written in doInBackground and read in
     * onPostExecute, which AsyncTask runs afterwards on the main thread.
     */
    private final class PhotoLoadTask extends AsyncTask<Void, Void, Boolean> {
        boolean showOnLoad;
        ArrayList<String> loadedPaths;

        public PhotoLoadTask(boolean toggleOn) {
            this.showOnLoad = toggleOn;
        }

        /**
         * Runs off the main thread and loads the gallery image list; an empty result reports false so
         * nothing is shown.
         */
        protected Boolean doInBackground(Void... params) {
            this.loadedPaths = RecentImagesFromGallery.getInstance().getImageList(PostFeedActivity.this.appContext);
            return this.loadedPaths.size() > 0;
        }

        /**
         * With no images found nothing changes and imagesLoaded stays false, so a later granted
         * 1003 request loads again.
         */
        protected void onPostExecute(Boolean isComplete) {
            super.onPostExecute(isComplete);
            if (isComplete) {
                PostFeedActivity.this.recentImagePaths = this.loadedPaths;
                // The strip adapter is rebuilt on the new list so thumbnails and taps agree.
                if (PostFeedActivity.this.recentImagesAdapter != null) {
                    PostFeedActivity.this.recentImagesAdapter = new ChatEmojiHelper(PostFeedActivity.this.appContext, PostFeedActivity.this.recentImagePaths);
                    PostFeedActivity.this.recentImagesList.setAdapter(PostFeedActivity.this.recentImagesAdapter);
                }
                PostFeedActivity.this.imagesLoaded = true;
                PostFeedActivity.this.showRecentImages();
                if (this.showOnLoad) {
                    PostFeedActivity.this.toggleAttachments();
                }
            }

        }
    }

    /**
     * Posts the status to Endpoints.feedUrl. onPreExecute reads the text into content, and
     * doInBackground encodes mentions, builds and sends the JSON body and parses the created
     * FeedJDO. onPostExecute reports the outcome, cleans up and, on success, finishes the screen
     * with the feed as its result. hasAttachments marks the upload path, and attachmentsJson then
     * holds the service's list of uploaded files.
     */
    final class FeedSubmitTask extends AsyncTask<Void, Void, Boolean> {
        Dialog progressDialog;
        boolean hasAttachments;
        String attachmentsJson;
        String content;
        /**
         * Stays null unless the response carries "ok": true.
         */
        FeedJDO createdFeed;

        public FeedSubmitTask(boolean isHasAttachments, String resultJson) {
            this.hasAttachments = isHasAttachments;
            this.attachmentsJson = resultJson;
        }

        protected Boolean doInBackground(Void... params) {
            boolean httpResult = false;

            try {
                String tempContent = this.content;
                String emailKey = null;

                // Replace typed mentions with their encoded form; forget ids whose mention was removed
                for(Iterator mentionIterator = PostFeedActivity.this.mentionMap.keySet().iterator(); mentionIterator.hasNext(); tempContent = this.content) {
                    emailKey = (String)mentionIterator.next();
                    String emailVal = (String)PostFeedActivity.this.mentionMap.get(emailKey);
                    this.content = this.content.replaceAll(Pattern.quote(emailKey), emailVal);
                    if (tempContent.equals(this.content)) {
                        // The id sits between the "<@" or "<@c:" prefix and the first '|':
                        // "<@42|Ann>" yields "42".
                        PostFeedActivity.this.mentionedUserIds.remove(emailVal.substring(emailVal.startsWith("<@c:") ? 4 : 2, emailVal.indexOf("|")));
                    }
                }

                // The body holds mentionedUsers (the id set), the trimmed content with encoded
                // mentions, optional attachmentLinks, apiKey and type "update", written by the
                // activity's ObjectMapper.
                Map<String,Object> postBodyContent = new HashMap();
                postBodyContent.put("mentionedUsers", PostFeedActivity.this.mentionedUserIds);
                postBodyContent.put("content", this.content.trim());
                if (this.hasAttachments) {
                    // attachmentsJson is read as a list through
                    // UploadFeedsAttachmentTypeReference. An empty list calls the holder's
                    // onDismiss and fails the post without sending a request.
                    ArrayList attachmentsList = (ArrayList)PostFeedActivity.this.objectMapper.readValue(this.attachmentsJson, new UploadFeedsAttachmentTypeReference());
                    if (attachmentsList.size() > 0) {
                        postBodyContent.put("attachmentLinks", attachmentsList);
                    } else {
                        ((PostFeedDismissListener)PostFeedActivity.this.uploadProgressHolder).onDismiss();
                        return false;
                    }
                }

                postBodyContent.put("apiKey", "YOUR_API_KEY");
                postBodyContent.put("type", "update");
                // Bearer token from preferences; an empty string is used when none is stored.
                String accessToken = PostFeedActivity.this.userPrefs.getString("fullAuth_accessToken", "");
                String requiredPayload = PostFeedActivity.this.objectMapper.writeValueAsString(postBodyContent);
                HttpHelper httpHelper = new HttpHelper();
                HashMap headers = new HashMap();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("Content-Type", "application/json");
                httpHelper.setURL(Endpoints.feedUrl);
                httpHelper.setHeaders(headers);
                httpHelper.setContentType("application/json");
                httpHelper.setRequestMethod(HttpMethod.POST);
                httpHelper.setPayload(requiredPayload);
                HttpHelper outputHelper = HttpConnectionUtil.sendRequest(httpHelper);
                // Only 200 and 201 pass. Even then the body must carry "ok": true and data.feed,
                // or httpResult stays false or the parse throws into the catch.
                if (outputHelper.getResponseStatusCode() != 200 && outputHelper.getResponseStatusCode() != 201) {
                    return false;
                }

                JSONObject data = new JSONObject(outputHelper.getResponseData());
                if (data.getBoolean("ok")) {
                    this.createdFeed = (FeedJDO)PostFeedActivity.this.objectMapper.readValue(data.getJSONObject("data").get("feed").toString(), FeedJDO.class);
                    httpResult = true;
                }
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }

            return httpResult;
        }

        /**
         * The progress dialog exists only on the text-only path. On success, the upload dialog
         * closes and files are cleared, or on the text-only path the text is emptied. The screen
         * then finishes with RESULT_OK (-1) and the new feed under new_feed_details. On failure
         * the screen stays open, and with attachments the upload dialog closes and the strip
         * returns so the user can retry.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }

            if (result) {
                PostFeedActivity.this.analyticsTracker.logEvent("Feed Submitted", "Success", "");
                DialogHelper.showToast(PostFeedActivity.this.appContext, "Status shared successfully");
                if (this.hasAttachments && PostFeedActivity.this.uploadProgressHolder != null) {
                    PostFeedDismissListener holder = (PostFeedDismissListener)PostFeedActivity.this.uploadProgressHolder;
                    holder.dialog.dismiss();
                    PostFeedActivity activity = holder.activity;
                    PostFeedActivity.clearSelectedFiles(activity);
                    PostFeedActivity.logPhotoAttached(activity, true);
                } else {
                    PostFeedActivity.this.messageInput.setText("");
                }

                Intent resultIntent = new Intent();
                resultIntent.putExtra("new_feed_details", this.createdFeed);
                PostFeedActivity.this.setResult(-1, resultIntent);
                PostFeedActivity.this.finish();
                PostFeedActivity.this.overridePendingTransition(2130771983, 2130772038);
            } else {
                PostFeedActivity.this.analyticsTracker.logEvent("Feed Submitted", "Failure", "");
                DialogHelper.showToast(PostFeedActivity.this.appContext, "Unable to update your status");
                if (this.hasAttachments && PostFeedActivity.this.uploadProgressHolder != null) {
                    PostFeedDismissListener holder = (PostFeedDismissListener)PostFeedActivity.this.uploadProgressHolder;
                    holder.dialog.dismiss();
                    PostFeedActivity activity = holder.activity;
                    if (activity.selectedFileUris.size() > 0) {
                        activity.selectedFilesList.setVisibility(View.VISIBLE);
                    }

                    activity.appMessages.showToast(activity.appContext, "Uploaded was cancelled Retry ");
                }
            }

        }

        /**
         * Runs on the main thread before doInBackground, so the text is read here rather than on
         * the worker thread. With attachments no extra dialog is shown, because the upload dialog
         * is already up.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            if (!this.hasAttachments) {
                this.progressDialog = DialogHelper.showMessageDialog(PostFeedActivity.this.appContext, "Updating Feed ..");
            }

            this.content = PostFeedActivity.this.messageInput.getText().toString();
        }
    }
}
