/*
 * Shows an entity's history in one of two modes: a customer's activity list fetched through
 * Retrofit, or a paged feed that FeedLoadTask loads over HTTP, stores in the local FeedDatabase
 * and scans for link previews. onAttach stores the context, onCreateView binds the views and reads
 * the entity argument, and onActivityCreated starts the first load and, for feeds only, builds the
 * menu sheet. The activities and feeds lists are shared by reference with their adapters, so loads
 * change them in place and then notify the adapter. The tab methods, the scroll listener and
 * pull-to-refresh all start further FeedLoadTask runs, with isLoading holding back scroll loads
 * while one is in flight. toggleMenu depends on menuSheet, which is built only in the feed branch
 * of onActivityCreated.
 */
package com.dalsanix.anywhereworks.fragment;

import app.adapter.ActivityAdapter;
import app.adapter.FeedsAdapter;
import app.api.AnywhereWorksRequests;
import callbacks.ItemActionListener;
import callbacks.ItemClickListener;
import app.config2.Endpoints;
import flags.ActivityFlags;
import app.helpers.AnalyticsTracker;
import app.helpers.CommonHelper;
import app.helpers.DialogHelper;
import app.helpers.NetworkUtil;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.helpers.TimeHelper;
import app.ui.listeners.ActivityClickListener;
import app.ui.listeners.MiscClickListener;
import app.ui.listeners.NavigationClickDispatcher;
import app.ui.listeners.ProfileClickListener;
import app.parsers.MessageParser;
import app.reminder.sheet.BackButtonListener;
import text.TextFormatter;
import app.ui.ClickDispatcher;
import app.websocket.WebSocketManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.activity.DisplayImagesActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.database.FeedDatabase;
import com.dalsanix.anywhereworks.database.LinkPreviewDatabase;
import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.models.Activity;
import com.dalsanix.anywhereworks.models.ActivityDTO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;

/**
 * Registers itself as the row listener of both ActivityAdapter and FeedsAdapter, so row positions
 * it receives index activities or feeds depending on which adapter is installed.
 */
public class UserActivityFragment extends Fragment implements ItemClickListener, ItemActionListener {

    private AppCompatImageView menuButton;
    private Context context;
    private BottomSheetDialog previewSheet;
    private NetworkUtil networkChecker;
    private CommonHelper stringResolver;
    private TimeHelper dateFormatter;
    private ObjectMapper objectMapper;
    /**
     * Raw list of Activity objects backing ActivityAdapter in customer mode; every read casts an
     * element to Activity.
     */
    private ArrayList activities;
    /**
     * Customer-mode paging from the scroll listener goes on only while this holds a non-blank
     * value; pull-to-refresh resets it to empty.
     */
    private String nextCursor;
    private SharedPreferences preferences;
    private SwipeRefreshLayout refreshLayout;
    private LatoTextView previewToText;
    private LatoTextView previewFromText;
    private RecyclerView recyclerView;
    private LatoTextView subtitleText;
    private LinearLayout loadMoreLayout;
    private AppCompatImageView backButton;
    private RelativeLayout profileHeader;
    private RelativeLayout defaultHeader;
    private RelativeLayout loadingLayout;
    private LatoTextView titleText;
    private BottomSheetDialog menuSheet;
    private LatoTextView menuCallItem;
    private LatoTextView menuEmailItem;
    private LatoTextView menuChatItem;
    /**
     * Read from the "entity_jdo" argument in onCreateView; most later paths dereference it without
     * a null check.
     */
    private EntityJDO entity;
    /**
     * Set when the entity's user type is CUSTOMER; selects activities over feeds in the scroll
     * listener, refresh and load-more logic.
     */
    private boolean isCustomer;
    private ArrayList customerActivities;
    private ActivityAdapter activityAdapter;
    private LatoTextView emptyView;
    /**
     * Backing list of FeedsAdapter; adapter positions from clicks and scroll callbacks are used
     * directly as indexes into it.
     */
    ArrayList<FeedJDO> feeds;
    private FeedsAdapter feedAdapter;
    private LatoTextView dateHeaderText;
    private String logTag;
    /**
     * Filter mode of the current feed tab: 1 by default and from showActivityTab, 2 from
     * showUpdatesTab, 3 from showLearningTab; passed as FeedLoadTask's mode.
     */
    private int feedTab;
    /**
     * Raised in the FeedLoadTask constructor and cleared at the end of its onPostExecute; no other
     * load sets it, so it only holds back feed loads started from scrolling.
     */
    private boolean isLoading;
    /**
     * Filled by cacheFeedPreviews from LinkPreviewDatabase and handed to FeedsAdapter, which keeps
     * the same map instance.
     */
    HashMap previewMap;

    public UserActivityFragment() {
        logTag = "UserActivityFragment";
        feeds = new ArrayList<>();
        customerActivities = new ArrayList();
        activities = new ArrayList();
        nextCursor = "";
        feedTab = 1;
        isLoading = false;
        previewMap = new HashMap();
    }

    /**
     * The first argument is written into the "from" field and the second into the "to" field.
     * Callers pass their values in that order. Any failure while normalising the numbers is
     * rethrown unchecked, so it reaches the caller's catch block.
     */
    private void showCallNumbers(final String str, final String str2) {
        try {
            previewFromText.setText(stringResolver.normalizePhone(context, str));
            previewToText.setText(stringResolver.normalizePhone(context, str2));
        } catch (Exception cause) {
            throw new RuntimeException(cause);
        }
    }

    /**
     * Switches to feed mode 2: scrolls to the top, hides existing rows behind the loader only when
     * some are loaded, starts a fresh load, retitles the header and toggles the menu sheet, which
     * closes it when it is open.
     */
    public static void showUpdatesTab(final UserActivityFragment fragment) {
        fragment.feedTab = 2;
        fragment.recyclerView.smoothScrollToPosition(0);
        if (fragment.feeds.size() != 0) {
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.loadingLayout.setVisibility(View.VISIBLE);
        }
        // The "on_launch" mode never appends endTime to the URL, and its result replaces the
        // whole list, also when it is empty.
        fragment.new FeedLoadTask("on_launch", 0L, 2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        fragment.titleText.setText("Updates");
        fragment.subtitleText.setText("Updates");
        fragment.toggleMenu();
    }

    /**
     * The first call creates the adapter over the shared activities list and installs a new
     * LinearLayoutManager; later calls only notify, so the list must be changed in place and never
     * replaced.
     */
    private void updateActivityAdapter() {
        if (activityAdapter == null) {
            activityAdapter = new ActivityAdapter(context, this, activities);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(activityAdapter);
        } else {
            activityAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same steps as showUpdatesTab, but for feed mode 1 with the "All Activity" title.
     */
    public static void showActivityTab(final UserActivityFragment fragment) {
        fragment.feedTab = 1;
        fragment.recyclerView.smoothScrollToPosition(0);
        if (fragment.feeds.size() != 0) {
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.loadingLayout.setVisibility(View.VISIBLE);
        }
        fragment.new FeedLoadTask("on_launch", 0L, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        fragment.titleText.setText("All Activity");
        fragment.subtitleText.setText("Activity");
        fragment.toggleMenu();
    }

    /**
     * Same steps as showUpdatesTab, but for feed mode 3 with the "Learning" title.
     */
    public static void showLearningTab(final UserActivityFragment fragment) {
        fragment.feedTab = 3;
        fragment.recyclerView.smoothScrollToPosition(0);
        if (fragment.feeds.size() != 0) {
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.loadingLayout.setVisibility(View.VISIBLE);
        }
        fragment.new FeedLoadTask("on_launch", 0L, 3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        fragment.titleText.setText("Learning");
        fragment.subtitleText.setText("Learning");
        fragment.toggleMenu();
    }

    /**
     * Fetches the customer's activities asynchronously; the callback notifies activityAdapter, so
     * callers run updateActivityAdapter right after this call, which creates the adapter before
     * any response arrives.
     */
    private void loadCustomerActivities(final SharedPreferences preferences, final EntityJDO entityJDO) {
        // During a pull-to-refresh the old rows stay visible until the response replaces them;
        // otherwise the list is emptied and the loader shown at once.
        if (!refreshLayout.isRefreshing()) {
            loadingLayout.setVisibility(View.VISIBLE);
            activities.clear();
        }
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        final String contactsComponentUrl = Endpoints.contactsComponentUrl;
        
        // The service is rebuilt on each call from the contacts component base URL; the interface
        // path starts with "/", so it resolves against the host of that URL.
        final MyApiService myApiService = new Retrofit.Builder().baseUrl(contactsComponentUrl).addConverterFactory(GsonConverterFactory.create()).build().create(MyApiService.class);
        String str = "BEARER ";
        final String authToken = preferences.getString("fullAuth_accessToken", "");
        // A missing stored token falls back to the empty default and still goes into the
        // Authorization header.
        final String buildBearer = TextFormatter.buildBearer(str, authToken);
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("Content-Type", "application/json");
        hashMap.put("Authorization", buildBearer);
        
        // The account comes from the stored "asset_account_id" and the contact from the entity's
        // ID, filling the two query parameters of MyApiService.
        final Call<ActivityDTO> myData = myApiService.getMyData(hashMap, preferences.getString("asset_account_id", ""), entityJDO.getID());
        myData.enqueue(new Callback<ActivityDTO>() {
            @Override
            public final void onResponse(@NonNull final Call<ActivityDTO> call, @NonNull final Response<ActivityDTO> response) {
                try {
                    // A non-successful HTTP status changes no rows; only the finally block below
                    // runs.
                    if (response.isSuccessful()) {
                        final ActivityDTO body = (ActivityDTO) response.body();
                        if (body != null && body.getActivities() != null && !body.getActivities().isEmpty()) {
                            if (!activities.equals(body)) {
                                activities.clear();
                                activities.addAll(body.getActivities());
                                activityAdapter.notifyDataSetChanged();
                                loadingLayout.setVisibility(View.GONE);
                                dateHeaderText.setVisibility(View.VISIBLE);
                                // The date header shows the day label of the first activity, which
                                // is the row at the top after a reload.
                                dateHeaderText.setText(dateFormatter.formatDayLabel(((Activity) activities.get(0)).getCreatedAt()));
                            }
                            if (refreshLayout.isRefreshing()) {
                                refreshLayout.setRefreshing(false);
                            }
                        } else {
                            // A null body, a null activity list or an empty one all show the empty
                            // view.
                            emptyView.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception cause) {
                    // Any exception while applying the response, such as a failed cast, is
                    // reported through SentryLogger instead of reaching the caller.
                    loadingLayout.setVisibility(View.GONE);
                    SentryLogger.SentryReporter.reportException(cause);
                } finally {
                    // Whatever the answer, the loader and the refresh indicator stop.
                    loadingLayout.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                }
            }
            
            @Override
            public final void onFailure(final Call<ActivityDTO> call, final Throwable t) {
                // Transport failures stop both loading indicators and show a generic toast; the
                // list keeps its previous rows.
                loadingLayout.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                DialogHelper.showToast(context, "Something went wrong");
            }
        });
    }
    
    /**
     * Runs from FeedLoadTask.doInBackground, so on a worker thread. For a feed whose content holds
     * links a and b, urlPreview becomes a, both links go to generatePreviews, and only a is looked
     * up in LinkPreviewDatabase; the found previews are merged into previewMap.
     */
    final void cacheFeedPreviews(final List<FeedJDO> list) {
        final MessageParser messageParser = new MessageParser();
        final ArrayList<String> list2 = new ArrayList<String>();
        for (final FeedJDO feedJDO : list) {
            final ArrayList<String> extractUrls = MessageParser.extractUrls(feedJDO.getContent());
            if (extractUrls.size() > 0) {
                feedJDO.setUrlPreview(extractUrls.get(0));
                messageParser.generatePreviews(context, extractUrls);
                list2.add(extractUrls.get(0));
            }
        }
        this.previewMap.putAll(new LinkPreviewDatabase(context).getPreviews(list2));
    }
    
    /**
     * Position n indexes feeds. Feeds without a from number return before the sheet opens; for all
     * others the sheet opens first, so a failure below leaves it open with its previous texts.
     */
    public final void showFeedPreview(final int n) {
        final FeedJDO feedJDO = this.feeds.get(n);
        Log.d(this.logTag, feedJDO.getContent());
        Log.d(this.logTag, String.valueOf(feedJDO.getUnknownContact()));
        if (feedJDO.getFromNumber() == null || feedJDO.getFromNumber().isEmpty()) {
            return;
        }
        previewSheet.show();
        try {
            if (!feedJDO.getUnknownContact()) {
                // For an outbound call the "to" label is the text between the first "|" and the
                // first ">" of the content, kept only when it is not numeric. With content
                // "x|Jane>" and to number "+100" the result is "Jane +100"; with "x|123>" it is "
                // +100".
                if (feedJDO.getActionType().equalsIgnoreCase("OutboundCall")) {
                    final String string = feedJDO.getUserJdo().getFirstName() + " " + feedJDO.getFromNumber();
                    String s = "";
                    String string2 = s;
                    // The pattern accepts an optional minus sign, digits and an optional decimal
                    // part, so "-12.5" counts as a number and is dropped.
                    if (!feedJDO.getContent().substring(feedJDO.getContent().indexOf("|") + 1, feedJDO.getContent().indexOf(">")).trim().matches("-?\\d+(\\.\\d+)?")) {
                        Log.i(this.logTag, "getCallPersonName: Not a number " + feedJDO.getContent().substring(feedJDO.getContent().indexOf("|") + 1, feedJDO.getContent().indexOf(">")));
                        string2 = feedJDO.getContent().substring(feedJDO.getContent().indexOf("|") + 1, feedJDO.getContent().indexOf(">"));
                    }
                    Log.i(this.logTag, "getCallPersonName: number " + string2);
                    final StringBuilder sb = new StringBuilder();
                    sb.append(string2);
                    sb.append(" ");
                    s = feedJDO.getToNumber();
                    this.showCallNumbers(string, sb.append(s).toString());
                }
                else if (feedJDO.getActionType().equalsIgnoreCase("MissedCall") || feedJDO.getActionType().equalsIgnoreCase("InboundCall")) {
                    // For missed and inbound calls the content label is paired with the from
                    // number, and the user's first name with the to number.
                    this.showCallNumbers(feedJDO.getContent().substring(feedJDO.getContent().indexOf("|") + 1, feedJDO.getContent().indexOf(">")) + " " + feedJDO.getFromNumber(), feedJDO.getUserJdo().getFirstName() + " " + feedJDO.getToNumber());
                }
            }
            else {
                // Unknown contacts, marked by FeedLoadTask when the feed has no mentionedUsers,
                // get the user's name on the "from" side and the bare to number.
                this.showCallNumbers(feedJDO.getUserJdo().getFirstName() + " " + feedJDO.getFromNumber(), feedJDO.getToNumber());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The clicked view's third ancestor is taken as the RecyclerView row, and its adapter position
     * selects the feed whose attachment links are passed on.
     */
    public final void openAttachments(final View view) {
        final int childAdapterPosition = recyclerView.getChildAdapterPosition((View) view.getParent().getParent().getParent());
        if (feeds.size() == 0) {
            return;
        }
        final Intent intent = new Intent(getContext(), DisplayImagesActivity.class);
        intent.putExtra("attachment_list", this.feeds.get(childAdapterPosition).getAttachmentLinksList());
        this.startActivity(intent);
        // The two resource ids set the enter and exit animations of the activity switch.
        getActivity().overridePendingTransition(2130772021, 2130772026);
    }
    
    @Override
    public final void onActivityCreated(@Nullable final Bundle bundle) {
        super.onActivityCreated(bundle);
        final FragmentActivity activity = this.getActivity();
        this.context = activity;
        this.dateFormatter = new TimeHelper(activity);
        final Context context = this.context;
        if (context != null) {
            final PreferenceHelper preferenceHelper = new PreferenceHelper(context);
            (this.preferences = preferenceHelper.getPreferences()).getString("id", "");
            // Entities named "You Matter" or "Notes" load nothing and show only the empty view;
            // customers load only when connected, otherwise the screen is left as it is.
            if (this.isCustomer || this.entity.getFirstName().equals("You Matter") || this.entity.getFirstName().equals("Notes")) {
                if (this.entity.getFirstName() != null && (this.entity.getFirstName().equals("You Matter") || this.entity.getFirstName().equals("Notes"))) {
                    this.loadingLayout.setVisibility(View.GONE);
                    this.recyclerView.setVisibility(View.GONE);
                    this.titleText.setVisibility(View.GONE);
                    this.menuButton.setVisibility(View.GONE);
                    this.subtitleText.setVisibility(View.GONE);
                    this.emptyView.setVisibility(View.VISIBLE);
                }
                else if (networkChecker.isConnected(context)) {
                    this.loadCustomerActivities(this.preferences, this.entity);
                    this.updateActivityAdapter();
                }
            }
            else {
                new FeedDatabase(this.context).clearFeeds();
                new FeedLoadTask("on_launch", 0L, feedTab).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                (this.menuSheet = new BottomSheetDialog(this.context, 2132017462)).setContentView(2131558798);
                this.menuSheet.setCanceledOnTouchOutside(true);
                // Each listener gets this fragment and a numeric code that selects its action.
                this.titleText.setOnClickListener(new ActivityClickListener(this, 19));
                this.backButton.setOnClickListener(new ClickDispatcher(this, 8));
                this.menuButton.setOnClickListener(new BackButtonListener(this, 6));
                this.menuCallItem = (LatoTextView)this.menuSheet.findViewById(2131362156);
                this.menuEmailItem = (LatoTextView)this.menuSheet.findViewById(2131363709);
                this.menuChatItem = (LatoTextView)this.menuSheet.findViewById(2131362816);
                // The call item is always wired; the email and chat items stay active only when
                // the entity's email matches the domain check, and are hidden otherwise.
                this.menuCallItem.setOnClickListener(new MiscClickListener(this, 23));
                if (this.entity.getEmailID().contains("@anywhere.co")) {
                    this.menuEmailItem.setOnClickListener(new ProfileClickListener(this, 22));
                }
                else {
                    this.menuEmailItem.setVisibility(View.GONE);
                }
                if (this.entity.getEmailID().contains("@anywhere.co")) {
                    this.menuChatItem.setOnClickListener(new NavigationClickDispatcher(this, 27));
                }
                else {
                    this.menuChatItem.setVisibility(View.GONE);
                }
            }
        }
    }
    
    @Override
    public final void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        this.context = context;
    }
    
    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        final View inflate = layoutInflater.inflate(2131558635, viewGroup, false);
        this.refreshLayout = (SwipeRefreshLayout)inflate.findViewById(2131363536);
        this.recyclerView = (RecyclerView)inflate.findViewById(2131362648);
        this.subtitleText = (LatoTextView)inflate.findViewById(2131362111);
        this.loadMoreLayout = (LinearLayout)inflate.findViewById(2131362840);
        this.profileHeader = (RelativeLayout)inflate.findViewById(2131363728);
        this.defaultHeader = (RelativeLayout)inflate.findViewById(2131363727);
        this.loadingLayout = (RelativeLayout)inflate.findViewById(2131363214);
        this.titleText = (LatoTextView)inflate.findViewById(2131362110);
        this.backButton = (AppCompatImageView) inflate.findViewById(2131362510);
        this.menuButton = (AppCompatImageView) inflate.findViewById(2131362113);
        this.dateHeaderText = (LatoTextView)inflate.findViewById(2131363626);
        this.emptyView = (LatoTextView)inflate.findViewById(2131363051);
        (this.previewSheet = new BottomSheetDialog(this.context, 2132017462)).setContentView(2131558530);
        this.previewSheet.setCanceledOnTouchOutside(true);
        this.previewFromText = (LatoTextView)this.previewSheet.findViewById(2131361967);
        this.previewToText = (LatoTextView)this.previewSheet.findViewById(2131362003);
        this.networkChecker = new NetworkUtil();
        this.stringResolver = new CommonHelper(this.context);
        this.objectMapper = new ObjectMapper();
        // Inside ViewProfileActivity the profile header replaces the back button and title;
        // elsewhere the default header is shown.
        if (this.getContext() instanceof ViewProfileActivity) {
            this.profileHeader.setVisibility(View.VISIBLE);
            this.backButton.setVisibility(View.GONE);
            this.titleText.setVisibility(View.GONE);
        }
        else {
            this.defaultHeader.setVisibility(View.VISIBLE);
            this.profileHeader.setVisibility(View.GONE);
        }
        if (this.getArguments().getParcelable("entity_jdo") != null) {
            this.entity = this.getArguments().getParcelable("entity_jdo");
            // Customers get no menu button; other entities lose it only when their email fails the
            // domain check.
            if (this.entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                this.isCustomer = true;
                new AnywhereWorksRequests();
                this.menuButton.setVisibility(View.GONE);
            } else if (!this.entity.getEmailID().contains("@anywhere.co")) {
                this.menuButton.setVisibility(View.GONE);
            }
        }
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(final RecyclerView recyclerView, final int n) {
                super.onScrollStateChanged(recyclerView, n);
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)UserActivityFragment.this.recyclerView.getLayoutManager();
                final int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                if (UserActivityFragment.this.isCustomer) {
                    // In customer mode the header is updated only when the last visible position
                    // lies within activities; in feed mode only the first position is checked.
                    if (lastVisibleItemPosition <= UserActivityFragment.this.activities.size() - 1 && linearLayoutManager.findFirstVisibleItemPosition() >= 0) {
                        UserActivityFragment.this.dateHeaderText.setVisibility(View.VISIBLE);
                        UserActivityFragment.this.dateHeaderText.setText(UserActivityFragment.this.dateFormatter.formatDayLabel(((Activity) UserActivityFragment.this.activities.get(linearLayoutManager.findFirstVisibleItemPosition())).getCreatedAt()));
                    }
                }
                else if (linearLayoutManager.findFirstVisibleItemPosition() >= 0) {
                    UserActivityFragment.this.dateHeaderText.setVisibility(View.VISIBLE);
                    UserActivityFragment.this.dateHeaderText.setText(UserActivityFragment.this.dateFormatter.formatDayLabel(UserActivityFragment.this.feeds.get(linearLayoutManager.findFirstVisibleItemPosition()).getCreatedAt()));
                }
                // Paging needs a connection, a last visible position above 0 and no FeedLoadTask
                // in flight.
                if (networkChecker.isConnected(getContext()) && lastVisibleItemPosition > 0 && !UserActivityFragment.this.isLoading) {
                    List list;
                    if (UserActivityFragment.this.isCustomer) {
                        list = UserActivityFragment.this.activities;
                    }
                    else {
                        list = UserActivityFragment.this.feeds;
                    }
                    if (list.isEmpty()) {
                        return;
                    }
                    if (UserActivityFragment.this.isCustomer) {
                        list = UserActivityFragment.this.activities;
                    }
                    else {
                        list = UserActivityFragment.this.feeds;
                    }
                    // Only the final row triggers paging: with 10 feeds, position 9 starts an
                    // "on_scroll" load whose endTime is the createdAt of feeds[9].
                    if (lastVisibleItemPosition == list.size() - 1) {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        if (UserActivityFragment.this.isCustomer) {
                            if (UserActivityFragment.this.nextCursor != null && !UserActivityFragment.this.nextCursor.trim().equalsIgnoreCase("")) {
                                loadCustomerActivities(UserActivityFragment.this.preferences, UserActivityFragment.this.entity);
                                updateActivityAdapter();
                            }
                            else {
                                // With no cursor there is no further customer page, so the
                                // load-more indicator is hidden again.
                                loadMoreLayout.setVisibility(View.GONE);
                            }
                        }
                        else if (UserActivityFragment.this.entity.getFirstName().equals("You Matter")) {
                            UserActivityFragment.this.loadingLayout.setVisibility(View.GONE);
                            UserActivityFragment.this.dateHeaderText.setVisibility(View.GONE);
                            UserActivityFragment.this.recyclerView.setVisibility(View.GONE);
                            UserActivityFragment.this.emptyView.setVisibility(View.VISIBLE);
                        }
                        else {
                            UserActivityFragment.this.new FeedLoadTask("on_scroll", UserActivityFragment.this.feeds.get(UserActivityFragment.this.feeds.size() - 1).getCreatedAt(), UserActivityFragment.this.feedTab).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    }
                }
            }
            
            @Override
            public final void onScrolled(final RecyclerView recyclerView, final int n, final int n2) {
                super.onScrolled(recyclerView, n, n2);
            }
        });
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                if (networkChecker.isConnected(getContext())) {
                    if (UserActivityFragment.this.isCustomer) {
                        UserActivityFragment.this.nextCursor = "";
                        loadCustomerActivities(UserActivityFragment.this.preferences, UserActivityFragment.this.entity);
                        updateActivityAdapter();
                    }
                    else if (UserActivityFragment.this.entity.getFirstName().equals("You Matter")) {
                        UserActivityFragment.this.loadingLayout.setVisibility(View.GONE);
                        UserActivityFragment.this.dateHeaderText.setVisibility(View.GONE);
                        UserActivityFragment.this.recyclerView.setVisibility(View.GONE);
                        UserActivityFragment.this.emptyView.setVisibility(View.VISIBLE);
                    }
                    else if (UserActivityFragment.this.feeds.size() >= 1) {
                        // Pull-to-refresh on a feed runs an "on_launch" load, which replaces the
                        // list with the newest page. With no feeds loaded, it just stops the spinner.
                        UserActivityFragment.this.new FeedLoadTask("on_launch", 0L, UserActivityFragment.this.feedTab).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                    else {
                        UserActivityFragment.this.refreshLayout.setRefreshing(false);
                    }
                }
                else {
                    DialogHelper.showToast(getContext(), "Please check your internet connection");
                    UserActivityFragment.this.refreshLayout.setRefreshing(false);
                }
            }
        });
        return inflate;
    }
    
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Logs an analytics event each time the view is destroyed.
        AnalyticsTracker.getInstance(context).logEvent("Activity", "Activity", "");
    }
    
    @Override
    public final void onItemClick(final int n) {
        this.previewSheet.show();
        try {
            final Activity activity = (Activity)this.activities.get(n);
            if (activity != null) {
                activity.getActionType();
                if (activity.getActionType().equalsIgnoreCase("InboundCall") || (activity.getActionType() != null && activity.getActionType().equalsIgnoreCase("AnsweringService"))) {
                    this.showCallNumbers(activity.getFromNumber().toString(), activity.getToNumber().toString());
                }
                else if (activity.getActionType().equalsIgnoreCase("OutboundCall")) {
                    this.showCallNumbers(activity.getFromNumber().toString(), activity.getToNumber().toString());
                }
                else if (activity.getActionType().equalsIgnoreCase("MissedCall")) {
                    this.showCallNumbers(activity.getFromNumber().toString(), activity.getToNumber().toString());
                }
            }
        }
        catch (Exception ex) {
            // After any failure above, the fallback puts the staff name in the "to" field; this
            // call sits outside the try, so an exception here reaches the caller.
            ex.printStackTrace();
            this.showCallNumbers(((Activity)this.activities.get(n)).getFromNumber().toString(), ((Activity)this.activities.get(n)).getStaffName().toString());
        }
    }
    
    @Override
    public final void onItemLongClick(final int n) {
    }
    
    /**
     * The fourth ancestor of the clicked view is taken as the row; positions outside feeds are
     * ignored.
     */
    public void onProfileClicked(final View view) {
        final ViewParent parent = view.getParent().getParent().getParent().getParent();
        if (parent == null) {
            return;
        }
        final int childAdapterPosition = recyclerView.getChildAdapterPosition((View)parent);
        if (childAdapterPosition >= 0 && childAdapterPosition < this.feeds.size()) {
            final String id = this.feeds.get(childAdapterPosition).getUserJdo().getId();
            // The user is looked up in the WebSocketManager cache first, then in the contact
            // table; when both miss, no profile opens.
            EntityJDO entityJDO = WebSocketManager.userCache.get(id);
            if (entityJDO == null) {
                entityJDO = new ContactTable(this.context).getContactById(id);
            }
            if (entityJDO != null) {
                final Intent intent = new Intent(this.getActivity(), ViewProfileActivity.class);
                final Bundle bundle = new Bundle();
                bundle.putParcelable("entity_jdo", entityJDO);
                intent.putExtra("bundle_detail", bundle);
                this.startActivity(intent);
            }
        }
    }

    /**
     * The first call with a context creates FeedsAdapter over the shared feeds list and
     * previewMap; the context is cast to an Activity, which holds because it is the host activity.
     * Later calls only notify, and the empty view follows the feed count.
     */
    public final void updateFeedList() {
        if (this.feedAdapter == null) {
            if (this.context != null) {
                this.feedAdapter = new FeedsAdapter((android.app.Activity) this.context, this.feeds, this.previewMap, this);
                this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
                this.recyclerView.setItemAnimator(new DefaultItemAnimator());
                this.recyclerView.setAdapter(this.feedAdapter);
            }
        } else {
            this.feedAdapter.notifyDataSetChanged();
        }
        if (this.feeds.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the menu sheet when hidden and closes it when showing; menuSheet must already have
     * been built by onActivityCreated.
     */
    public final void toggleMenu() {
        if (this.menuSheet.isShowing()) {
            this.menuSheet.dismiss();
        } else {
            this.menuSheet.show();
        }
    }

    /**
     * Retrofit definition of the customer activities request: headers come from the map, and
     * accountId and contactId become query parameters.
     */
    public interface MyApiService {
        @GET("/v1/contacts-component/customer/activities")
        Call<ActivityDTO> getMyData(@HeaderMap Map<String, String> headers, @Query("accountId") String account, @Query("contactId") String contact);
    }

    // Loads a page of feeds for the entity and stores it in the local feed database.
    final class FeedLoadTask extends AsyncTask<Void, Void, String> {
        /**
         * Used only for "on_scroll" loads, where it is sent as the endTime query parameter.
         */
        long endTime;
        FeedDatabase feedDatabase;
        /**
         * "ACTIVITY" when ActivityFlags reports flag 1 in the mode, "UPDATE" otherwise.
         */
        String feedType;
        /**
         * The load kind, "on_launch" or "on_scroll"; it decides whether the result replaces or
         * extends feeds and whether the database is cleared.
         */
        private String jdoName;
        /**
         * Stays null unless the server answered 200 with "ok" true; onPostExecute reads null as
         * "keep the current list".
         */
        ArrayList loadedFeeds;
        int mode;

        /**
         * Raises isLoading on the calling thread before execution, so the scroll listener cannot
         * start another load in the meantime. Every caller runs the task on the thread pool, so
         * loads from tab switches can overlap.
         */
        FeedLoadTask(String str, long j, int i) {
            this.jdoName = str;
            this.endTime = j;
            UserActivityFragment.this.isLoading = true;
            this.feedDatabase = new FeedDatabase(UserActivityFragment.this.context);
            this.mode = i;
        }

        @Override
        protected String doInBackground(Void... voidArr) {
            String responseData;
            try {
                if (!UserActivityFragment.this.networkChecker.isConnected(UserActivityFragment.this.context)) {
                    return "There is no internet connection";
                }
                if (ActivityFlags.hasFlag(this.mode, 1)) {
                    this.feedType = "ACTIVITY";
                } else {
                    this.feedType = "UPDATE";
                }
                String filter = TextFormatter.toFilterName(this.mode);
                UserActivityFragment userActivityFragment = UserActivityFragment.this;
                // Requests 10 feeds, newest first going by fetchAsc=false; an "on_scroll" load
                // with endTime 12345 appends "&endTime=12345".
                String str = Endpoints.userFeedUrl + "/" + userActivityFragment.entity.getID() + "?type=" + this.feedType + "&filter=" + filter + "&fetchAsc=false&fetchCmnt=false&limit=" + 10;
                if ("on_scroll".equalsIgnoreCase(this.jdoName)) {
                    str = str + "&endTime=" + this.endTime;
                }
                userActivityFragment.getContext();
                HttpHelper httpHelper = new HttpHelper();
                HashMap hashMap = new HashMap();
                hashMap.put("Content-Type", "application/json");
                hashMap.put("Authorization", "Bearer " + UserActivityFragment.this.preferences.getString("fullAuth_accessToken", ""));
                httpHelper.setURL(str);
                httpHelper.setRequestMethod(HttpMethod.GET);
                httpHelper.setHeaders(hashMap);
                httpHelper = HttpConnectionUtil.sendRequest(httpHelper);
                if (httpHelper.getResponseStatusCode() == 200) {
                    JSONObject jSONObject = new JSONObject(httpHelper.getResponseData());
                    if (jSONObject.getBoolean("ok")) {
                        // Jackson maps the feeds array to FeedJDO objects, then the same array is
                        // walked as raw JSON by index to fill fields the mapping leaves unset, so
                        // both passes must yield the same order and count.
                        ArrayList arrayList = (ArrayList) UserActivityFragment.this.objectMapper.readValue(jSONObject.getJSONObject("data").get("feeds").toString(), new FeedListTypeReference());
                        JSONArray jSONArray = jSONObject.getJSONObject("data").getJSONArray("feeds");
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                            FeedJDO feedJDO = (FeedJDO) arrayList.get(i);
                            // The first mentioned user becomes the sender and marks the contact as
                            // known; feeds without mentionedUsers are marked unknown, which
                            // showFeedPreview relies on.
                            if (jSONObject2.has("mentionedUsers")) {
                                feedJDO.setUnknownContact(Boolean.valueOf(false));
                                feedJDO.setSenderID(String.valueOf(jSONObject2.getJSONArray("mentionedUsers").get(0)));
                            } else {
                                feedJDO.setUnknownContact(Boolean.valueOf(true));
                            }
                            if (jSONObject2.has("meta")) {
                                feedJDO.setDuration(jSONObject2.getJSONObject("meta").getInt("duration"));
                                feedJDO.setFromNumber(jSONObject2.getJSONObject("meta").getString("fromNumber"));
                                feedJDO.setToNumber(jSONObject2.getJSONObject("meta").getString("toNumber"));
                            }
                        }
                        // Only a non-empty launch page clears the stored feeds; scroll pages are
                        // appended to them, and an empty launch page leaves the database
                        // untouched.
                        if (!(arrayList.isEmpty() || this.jdoName.equals("on_scroll"))) {
                            this.feedDatabase.clearFeeds();
                        }
                        // Set before saving and preview caching, so onPostExecute merges the page
                        // even when one of those later steps throws.
                        this.loadedFeeds = arrayList;
                        this.feedDatabase.saveFeeds(arrayList);
                        if (this.loadedFeeds != null) {
                            UserActivityFragment.this.cacheFeedPreviews(this.loadedFeeds);
                        }
                    }
                }
                responseData = "success";
            } catch (Exception e) {
                // JSON, I/O and parsing errors are reported through SentryLogger and turned into a
                // generic message.
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
                return "Something went wrong";
            }
            return responseData;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // A launch load replaces the list, also with an empty page (a tab with no feeds), a
            // scroll load appends to it, and a failed load keeps it as it is.
            if (!(this.loadedFeeds == null || this.jdoName.equals("on_scroll"))) {
                UserActivityFragment.this.feeds.clear();
            }
            if (this.loadedFeeds != null) {
                UserActivityFragment.this.feeds.addAll(this.loadedFeeds);
            }
            if (str.equals("success")) {
                UserActivityFragment.this.loadingLayout.setVisibility(View.GONE);
                UserActivityFragment.this.recyclerView.setVisibility(View.VISIBLE);
                UserActivityFragment.this.updateFeedList();
                if (UserActivityFragment.this.feeds.size() > 0) {
                    // After a scroll load the date header shows the day of the last loaded feed;
                    // after a launch load it shows the first.
                    if (this.jdoName.equals("on_scroll")) {
                        UserActivityFragment.this.dateHeaderText.setVisibility(View.VISIBLE);
                        TextView dateView = UserActivityFragment.this.dateHeaderText;
                        TimeHelper timeHelper = UserActivityFragment.this.dateFormatter;
                        ArrayList<FeedJDO> feedList = UserActivityFragment.this.feeds;
                        dateView.setText(timeHelper.formatDayLabel(feedList.get(feedList.size() - 1).getCreatedAt()));
                    } else {
                        UserActivityFragment.this.dateHeaderText.setVisibility(View.VISIBLE);
                        UserActivityFragment.this.dateHeaderText.setText(UserActivityFragment.this.dateFormatter.formatDayLabel(UserActivityFragment.this.feeds.get(0).getCreatedAt()));
                    }
                }
            } else {
                // On failure the rows are not re-bound; the message is shown and the loader
                // hidden.
                DialogHelper.showToast(UserActivityFragment.this.context, str);
                UserActivityFragment.this.loadingLayout.setVisibility(View.GONE);
            }
            if (UserActivityFragment.this.loadingLayout.getVisibility() == View.VISIBLE) {
                UserActivityFragment.this.loadingLayout.setVisibility(View.GONE);
            }
            if (UserActivityFragment.this.refreshLayout.isRefreshing()) {
                UserActivityFragment.this.refreshLayout.setRefreshing(false);
            }
            UserActivityFragment.this.loadMoreLayout.setVisibility(View.GONE);
            UserActivityFragment.this.isLoading = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!this.jdoName.equals("on_scroll")) {
                UserActivityFragment.this.loadingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
