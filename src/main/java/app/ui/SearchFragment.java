/*
 * Runs the search screen. onCreateView loads the recent conversations, through RecentsLoadTask
 * when online or from JSON cached in preferences when offline, and shows them through
 * searchResults. Each keystroke calls onSearchTextChanged, which filters recentChats (supplied by
 * setRecentList) with ContactSearcher into showSearchResults, or restores the recents when the
 * input is blank. searchIfOnline starts CustomerSearchTask, which pages through the customer API,
 * stores each page in local databases and appends it to searchResults. refreshResultList is the
 * one place that hands searchResults to the adapter, and onItemClick opens the chosen entity in
 * ChatActivity. Views, preferences and helpers are assigned in onCreateView, and the tasks and
 * static helpers depend on them.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.SearchActivity;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.ContactMethodDatabase;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.database.StreamDatabase;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.voiceclientsdk.VoiceClient;

import app.adapter.UserListAdapter;
import app.api.AnywhereWorksRequests;
import app.api.AwApiClient;
import app.common.ContactFilterFactory;
import app.helpers.AnalyticsTracker;
import app.helpers.CommonHelper;
import app.helpers.ContactSearcher;
import app.helpers.DialogHelper;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.listeners.ItemClickListener;
import parser.ContactParser;
import app.reminder.sheet.BackButtonListener;
import app.ui.listeners.ActivityClickListener;
import app.websocket.WebSocketManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen. It opens on the recent conversations and filters them locally as the user types.
 * Customer search runs only on request. Every other refresh strips CUSTOMER entries from
 * searchResults.
 */
public class SearchFragment extends Fragment implements ItemClickListener {

    /**
     * Both are captured in onCreateView. The static helpers and RecentsLoadTask cast activity to
     * SearchActivity, so the host has to be one.
     */
    private FragmentActivity activity;
    private Context context;

    // UI components
    public LatoEditText searchInput;
    private LatoTextView titleText, backButton, clearButton, emptyText;
    private RecyclerView resultsList;
    private AppCompatImageView voiceButton;
    private RelativeLayout loadingView;
    private LinearLayout recentsLayout, customersLayout;

    // Data and utilities
    private ArrayList<EntityJDO> recentChats = new ArrayList<>();
    /**
     * The recents shown for a blank query. RecentsLoadTask.onPostExecute replaces them with the
     * server result, or with the cached JSON when that result is empty.
     */
    private ArrayList<EntityJDO> recentEntities = new ArrayList<>();
    /**
     * The adapter holds this same instance, so its contents are changed only in place with clear,
     * addAll and removeAll, never by reassigning the field.
     */
    private ArrayList<EntityJDO> searchResults = new ArrayList<>();
    private UserListAdapter resultsAdapter;
    private SharedPreferences preferences;
    private AnywhereWorksRequests contactApi;
    private DialogHelper uiHelper;
    private CommonHelper searchUtils;
    private ObjectMapper objectMapper;
    private ContactSearcher contactSearcher;
    /**
     * The trimmed, lowercased query, passed to the adapter through setSearchText; it is null while
     * the input is blank.
     */
    private String currentQuery = null;
    /** True once the customer search has shown its results, until the query is typed again. */
    private boolean showingCustomerSearch = false;

    public SearchFragment() {
        // Empty constructor
    }

    /**
     * Builds the recents from the status endpoint. onPreExecute opens the three local stores on
     * the main thread, and doInBackground resolves each conversation to an EntityJDO.
     * onPostExecute is also called directly from onCreateView when offline, so it must not depend
     * on anything that onPreExecute or doInBackground set up.
     */
    private class RecentsLoadTask extends AsyncTask<Void, Void, List<EntityJDO>> {
        ArrayList<EntityJDO> entities = new ArrayList<>();
        ContactTable entityDatabase;
        StreamDatabase contactDatabase;
        ContactMethodDatabase contactMethodDatabase;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            entityDatabase = new ContactTable(context);
            contactDatabase = new StreamDatabase(context);
            contactMethodDatabase = new ContactMethodDatabase(context);
        }

        @Override
        protected List<EntityJDO> doInBackground(Void... Void) {
            try {
                HttpHelper httpHelper = AwApiClient.getStatus(preferences.getString("fullAuth_accessToken", ""));
                int code = httpHelper.getResponseStatusCode();
                if ((code == 200 || code == 201) && httpHelper.getResponseData() != null) {
                    JSONObject response = new JSONObject(httpHelper.getResponseData());
                    if (response.has("ok") && response.getBoolean("ok") && response.has("data")) {
                        JSONObject data = response.getJSONObject("data");
                        if (data != null && data.has("conversations")) {
                            JSONArray conversations = data.getJSONArray("conversations");
                            if (conversations != null && conversations.length() > 0) {
                                String userId = preferences.getString("id", "");
                                for (int i = 0; i < conversations.length(); i++) {
                                    JSONObject convObject = conversations.getJSONObject(i);
                                    // Conversations without a convId, or with an empty one, are
                                    // skipped.
                                    String conversationId = convObject.has("convId") ? convObject.getString("convId") : "";
                                    if (!conversationId.equals("")) {
                                        // A missing convType, or any type other than DIRECT or
                                        // CUSTOMER (compared case-insensitively), is resolved as a
                                        // stream by its conversation id. For example, "direct" or
                                        // "Customer" takes the else branch and is resolved as the
                                        // other participant's contact.
                                        if (!convObject.has("convType") || (!convObject.getString("convType").equalsIgnoreCase("DIRECT") && !convObject.getString("convType").equalsIgnoreCase("CUSTOMER"))) {
                                            Log.d("SearchActivity", "the stream lconversation id is " + conversationId);
                                            // A stream comes first from StreamDatabase and from
                                            // the server only when it is not stored locally; an
                                            // unresolved stream is left out.
                                            EntityJDO entityJDO = contactDatabase.getStreamById(conversationId);
                                            if (entityJDO == null) {
                                                Log.d("SearchActivity", "the fetching stream from server");
                                                entityJDO = AwApiClient.fetchStreamContact(context, conversationId);
                                            }
                                            if (entityJDO != null) {
                                                entities.add(entityJDO);
                                            }
                                            Log.d("SearchActivity", "the stream lentityjdo is " + entityJDO);
                                        } else {
                                            // The other participant is derived from the
                                            // conversation id and the current user's id; an empty
                                            // result skips the conversation.
                                            String otherParticipantId = CommonHelper.getOtherParticipantId(conversationId, userId);
                                            if (!otherParticipantId.equalsIgnoreCase("")) {
                                                Log.d("SearchActivity", "the direct lconversation id is " + conversationId);
                                                // The lookup order is the in-memory user cache, then
                                                // ContactTable, then the server; the first non-null
                                                // result is used.
                                                EntityJDO contactJDO = WebSocketManager.userCache.get(otherParticipantId);
                                                if (contactJDO == null) {
                                                    contactJDO = entityDatabase.getContactById(otherParticipantId);
                                                }
                                                if (contactJDO == null) {
                                                    Log.d("SearchActivity", "fetching entity from server...");
                                                    contactJDO = AwApiClient.fetchCustomerContact(context, otherParticipantId);
                                                }
                                                if (contactJDO != null) {
                                                    // Contact methods are loaded from
                                                    // ContactMethodDatabase by the entity's ID only when
                                                    // the list is empty, so methods that are already
                                                    // present are kept.
                                                    if (contactJDO.getContactMethods().size() == 0) {
                                                        contactJDO.setContactMethods(contactMethodDatabase.getContactMethods(contactJDO.getID()));
                                                    }
                                                    entities.add(contactJDO);
                                                }
                                                Log.d("SearchActivity", "the direct lentityjdo is " + contactJDO);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return entities;
        }

        @Override
        protected void onPostExecute(List<EntityJDO> fetchedEntities) {
            super.onPostExecute(fetchedEntities);
            if (fetchedEntities != null && fetchedEntities.size() > 0) {
                try {
                    preferences
                            .edit()
                            .putString("recent_chatted_list", new ObjectMapper().writeValueAsString(fetchedEntities))
                            .apply();
                } catch (JsonProcessingException exception) {
                    exception.printStackTrace();
                }

                recentEntities.clear();
                recentEntities.addAll(fetchedEntities);
            } else {
                String recentList = preferences.getString("recent_chatted_list", "");
                // This list holds the cached recents parsed from preferences. It stays empty when
                // nothing is cached or the cached JSON does not parse.
                ArrayList fallbackList = new ArrayList<>();
                try {
                    fallbackList.addAll(new ObjectMapper().readValue(recentList, new EntityListTypeRef()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                recentEntities.clear();
                // A one-element list whose element has the runtime class String is dropped, which
                // leaves recentEntities empty. A list of any other size is used as it is.
                if (fallbackList.size() == 1) {
                    if (!fallbackList.get(0).getClass().getSimpleName().equals("String")) {
                        recentEntities.addAll(fallbackList);
                    }
                } else {
                    recentEntities.addAll(fallbackList);
                }
            }
            ((SearchActivity) activity).updateEntities(recentEntities);
            getSupportRecentUser();
            // refreshResultList then removes CUSTOMER entries from these recents, because
            // showingCustomerSearch is false at this point unless a customer search has already
            // published results.
            searchResults.clear();
            searchResults.addAll(recentEntities);
            loadingView.setVisibility(View.GONE);
            resultsList.setVisibility(View.VISIBLE);
            refreshResultList();
        }
    }

    /**
     * Reads the support user stored as JSON under "support_recent_user". A single space is the
     * default that stands for "absent" and gives null, and a parse failure also gives null. For
     * example, a missing key reads as " ", skips the parse and returns null.
     */
    private EntityJDO getSupportRecentUser() {
        String supportGuid = preferences.getString("support_recent_user", " ");
        if (!supportGuid.equals(" ")) {
            try {
                EntityJDO mSupportUser = objectMapper.readValue(
                    preferences.getString("support_recent_user", " "), new EntityTypeRef()
                );
                return mSupportUser;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Broadcasts the entity inside the app under the action "recently_viewed_entity". The entity
     * is stored as the parcelable "entity" in a Bundle under "bundle_detail", so receivers have to
     * unpack both layers.
     */
    private void sendRecentlyViewed(EntityJDO entityJDO) {
        Intent intent = new Intent("recently_viewed_entity");
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity", entityJDO);
        intent.putExtra("bundle_detail", bundle);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Pages through the customer search API. The progress type is a list, so each page reaches the
     * UI thread as soon as it is parsed. isFirstLoop clears searchResults before the first page
     * only, and later pages are appended to it.
     */
    private class CustomerSearchTask extends AsyncTask<Void, List<EntityJDO>, Boolean> {
        Dialog progressDialog;
        ContactCollection contacts;
        boolean isFirstLoop = true;
        String query;

        public CustomerSearchTask(String query) {
            this.query = query;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is cancelled when the first page arrives, or dismissed in onPostExecute
            // if no page arrives.
            progressDialog = DialogHelper.showMessageDialog(context, "Fetching contacts...");
        }

        @Override
        protected Boolean doInBackground(Void... Void) {
            boolean result = false;
            try {
                Log.d("SearchActivity", "SEARCH CUSTOMER :doInBackground ");
                // When "is_fhir" is set, a numeric query uses ContactFilterFactory filter 2 and
                // any other query uses filter 1; otherwise the filter is "ALL". For example, the
                // query "5551234" with is_fhir true asks for getFilterName(2).
                String filter = preferences.getBoolean("is_fhir", false) ? ContactFilterFactory.getFilterName(CommonHelper.isNumeric(query) ? 2 : 1) : "ALL";

                // A null cursor requests the first page; the loop repeats while a usable next
                // cursor comes back.
                String cursor = null;
                do {
                    HttpHelper httpHelper = AnywhereWorksRequests.searchCustomers(preferences.getString("account_id", ""), query, filter, preferences.getString("fullAuth_accessToken", ""), cursor);
                    if (httpHelper.getResponseStatusCode() == 200) {
                        Log.d("SearchActivity", "SEARCH CUSTOMER :response " + httpHelper.getResponseData());
                        JSONObject responseObject = new JSONObject(httpHelper.getResponseData());
                        contacts = ContactParser.parseContacts(responseObject.getJSONObject("data").getJSONArray("customers").toString(), EntityJDO.ContactType.CUSTOMER);

                        // Each page's contacts and contact methods are saved to the local
                        // databases before the page is published.
                        ContactTable contactDataSource = new ContactTable(context);
                        contactDataSource.insertContacts(contacts.getContactList());
                        ContactMethodDatabase contactMethodDatabase = new ContactMethodDatabase(context);
                        contactMethodDatabase.insertContactMethods(contacts.getContactMethodList());

                        // The next request uses the returned cursor only when it is present,
                        // non-empty and different from the one just sent. For example, sending
                        // "abc" and receiving "abc" again sets cursor to null and stops, so the
                        // same page is not requested endlessly.
                        if (responseObject.getJSONObject("data").has("cursor") && (cursor == null || !cursor.equals(responseObject.getJSONObject("data").getString("cursor")))) {
                            cursor = responseObject.getJSONObject("data").getString("cursor");
                            if (cursor.isEmpty()) {
                                cursor = null;
                            }
                        } else {
                            cursor = null;
                        }
                        List<EntityJDO> customersList = contacts.getEntityList();
                        for (EntityJDO entityJDO : customersList) {
                            // A customer whose first name is "unknown" (in any case) takes the
                            // value of its first ACTIVE contact method whose type equals "phone"
                            // exactly and whose value is non-empty. If there is no such method,
                            // the name is left unchanged.
                            if (entityJDO.getFirstName().equalsIgnoreCase("unknown")) {
                                for (ContactMethod contactMethod : entityJDO.getContactMethods()) {
                                    if (contactMethod.getStatus().equalsIgnoreCase("ACTIVE") && contactMethod.getValue() != null && !contactMethod.getValue().equals("") && contactMethod.getType().equals("phone")) {
                                        entityJDO.setFirstName(contactMethod.getValue());
                                        break;
                                    }
                                }
                            }
                        }
                        publishProgress(customersList);
                    } else {
                        // A response other than 200 ends the paging without an exception, so
                        // result still becomes true and no failure toast is shown.
                        cursor = null;
                    }
                } while (cursor != null);

                result = true;
            } catch (Exception e) {
                // Any exception, including a missing "data" or "customers" key, ends the search
                // and goes to SentryLogger. result stays false, which produces the toast in
                // onPostExecute.
                SentryLogger.captureException(e);
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(List<EntityJDO>... progress) {
            super.onProgressUpdate(progress);
            Log.d("SearchActivity", "Extend search  onProgressUpdate " + searchResults.size());
            if (isFirstLoop) {
                isFirstLoop = false;
                searchResults.clear();
                Log.d("SearchActivity", "Extend search  mIsFirstLoop list " + searchResults.size());
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
            searchResults.addAll(progress[0]);
            Log.d("SearchActivity", "Extend search  after Add list " + searchResults.size());
            showingCustomerSearch = true;
            refreshResultList();
            clearButton.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            Log.d("SearchActivity", "SEARCH CUSTOMER : on postExecute");
            // The first page may already have cancelled the dialog, hence the isShowing check. The
            // toast appears only when doInBackground ended with an exception.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!success.booleanValue()) {
                DialogHelper.showToast(context, "Unable to fetch contacts");
            }
        }
    }

    /**
     * Outside the customer search's results, customer entries are removed from searchResults
     * itself, not just hidden. The adapter is created once over that same list and is only
     * notified afterwards.
     */
    public final void refreshResultList() {
        // Dropping the recycled views makes rows rebind from new views after the list contents
        // have changed.
        resultsList.getRecycledViewPool().clear();
        Log.d("SearchActivity", "Extend search  mSearchList " + searchResults.size());
        ArrayList<EntityJDO> customersList = new ArrayList<>();
        customersList.clear();
        // CUSTOMER entries are first collected and then removed with removeAll, because removing
        // them inside the for-each loop would throw ConcurrentModificationException.
        for (EntityJDO contact : searchResults) {
            if (contact.getUserType() == EntityJDO.ContactType.CUSTOMER && !showingCustomerSearch) {
                customersList.add(contact);
            }
        }
        searchResults.removeAll(customersList);

        // The adapter is created once and bound to searchResults; later calls only update the
        // search text and notify it.
        if (resultsAdapter == null) {
            resultsAdapter = new UserListAdapter(context, searchResults, this);
            resultsAdapter.setSearchText(currentQuery);
            resultsList.setLayoutManager(new LinearLayoutManager(context));
            resultsList.setAdapter(resultsAdapter);
        } else {
            resultsAdapter.setSearchText(currentQuery);
            resultsAdapter.notifyDataSetChanged();
        }

        // An empty list hides the RecyclerView and shows the "No result found" text in its place.
        if (searchResults.size() > 0) {
            resultsList.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setText("No result found ");
            emptyText.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces recentChats with a copy of the given entries, so later changes to the caller's list
     * do not affect filtering.
     */
    public final void setRecentList(ArrayList<EntityJDO> recentUserList) {
        recentChats.clear();
        recentChats.addAll(recentUserList);
        getSupportRecentUser();
    }

    @Override
    public final void onItemClick(int position, View view) {
        AnalyticsTracker analytics = AnalyticsTracker.getInstance(context);

        if (position >= 0 && position < searchResults.size()) {
            final EntityJDO entity = searchResults.get(position);
            entity.getRtmRecentJDO().setPriority(0);

            new CommonHelper(context).addRecentEntity(entity);
            Intent intent = new Intent();
            intent.putExtra("recent_chat_update", true);
            intent.setAction("recents_chat_update");
            LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent);

            // Customer conversation click
            if (entity.getUserType() != null && entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                sendRecentlyViewed(entity);
                // token stays null if getUserJson throws, and then the chat opens with
                // need_early_access and no analytics event.
                String token = null;
                try {
                    token = VoiceClient.getInstance().getUserJson(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (token == null) {
                    startActivity(new Intent(context, ChatActivity.class).putExtra("entity", entity).putExtra("need_early_access", true));
                    return;
                }
                analytics.logEvent("SMS Chat", "From Search", "");
                startActivity(new Intent(context, ChatActivity.class).putExtra("entity", entity));
            } else {
                // An entity with a null user type, or of type SUPPORT, opens no chat, but the host
                // activity is still finished below.
                if (entity.getUserType() != null && entity.getUserType() != EntityJDO.ContactType.SUPPORT) {
                    sendRecentlyViewed(entity);
                    if (entity.getType() == EntityJDO.EntityType.CONTACT) {
                        analytics.logEvent("Direct Chat", "From Search", "");
                    } else {
                        analytics.logEvent("Collab Chat", "From Search", "");
                    }
                    startActivity(new Intent(context, ChatActivity.class).putExtra("entity", entity));
                }
            }
            activity.finish();
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1010 && resultCode == -1 && data != null) {
            ArrayList<String> voiceResults = data.getStringArrayListExtra("android.speech.extra.RESULTS");
            searchInput.setText(voiceResults.get(0));
            searchInput.setSelection(voiceResults.get(0).length());
        } else if (requestCode == 1011 && resultCode == -1) {
            activity.onBackPressed();
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fields are assigned before any task starts, because both tasks and refreshResultList
        // use preferences and these views. The loading view stays visible until onPostExecute
        // hides it.
        View view = inflater.inflate(R.layout.search_layout, container, false);
        context = getContext();
        activity = getActivity();
        searchInput = view.findViewById(R.id.search_input);
        titleText = view.findViewById(R.id.title_text);
        backButton = view.findViewById(R.id.back_button);
        clearButton = view.findViewById(R.id.clear_button);
        resultsList = view.findViewById(R.id.results_list);
        voiceButton = view.findViewById(R.id.voice_button);
        recentsLayout = view.findViewById(R.id.recents_layout);
        customersLayout = view.findViewById(R.id.customers_layout);
        emptyText = view.findViewById(R.id.empty_text);
        loadingView = view.findViewById(R.id.loading_view);

        preferences = new PreferenceHelper(context).getPreferences();
        contactApi = new AnywhereWorksRequests();
        uiHelper = new DialogHelper();
        searchUtils = new CommonHelper();
        objectMapper = new ObjectMapper();
        contactSearcher = new ContactSearcher();

        loadingView.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);

        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        // Online, the recents load on the thread-pool executor so they run alongside other
        // AsyncTasks. Offline, the cached JSON (defaulting to an empty array) is parsed and passed
        // straight to onPostExecute on the main thread. If that parse fails, the loading view
        // stays visible and the list stays hidden.
        if (isConnected) {
            new RecentsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            try {
                String recentListJson = preferences.getString("recent_chatted_list", "[]");
                ObjectMapper objectMapper = new ObjectMapper();
                List<EntityJDO> recentList = objectMapper.readValue(recentListJson, new EntityListTypeRef());
                new RecentsLoadTask().onPostExecute(recentList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // New SMS shows while customers are enabled.
        customersLayout.setVisibility(preferences.getBoolean("is_customer_enabled", true) ? View.VISIBLE : View.GONE);

        // "is_well_received_enable" hides the recents entry here. onSearchTextChanged also leaves
        // it hidden when the query is cleared.
        if (preferences.getBoolean("is_well_received_enable", false)) {
            recentsLayout.setVisibility(View.GONE);
        } else {
            recentsLayout.setVisibility(View.VISIBLE);
        }
        voiceButton.setOnClickListener(new NotesClickListener(this, 3));
        clearButton.setOnClickListener(new app.reminder.sheet.ClickDispatcher(this, 6));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Runs on every change to the text, including text set from voice results.
                onSearchTextChanged(SearchFragment.this);
            }
        });

        recentsLayout.setOnClickListener(new ActivityClickListener(this, 16));
        customersLayout.setOnClickListener(new ClickDispatcher(this, 6));
        backButton.setOnClickListener(new BackButtonListener(this, 3));

        return view;
    }

    /**
     * Asks the host SearchActivity to show its results fragment; cancelSearch does the same.
     */
    public static void dismissSearch(SearchFragment searchFragment){
        ((SearchActivity) searchFragment.activity).showResultsFragment();
    }

    /**
     * Hides the soft keyboard first, then runs the host's back handling.
     */
    public static void hideKeyboardAndGoBack(SearchFragment searchFragment){
        CommonHelper.hideKeyboard(searchFragment.getActivity());
        searchFragment.activity.onBackPressed();
    }

    public static void cancelSearch(SearchFragment searchFragment){
        ((SearchActivity) searchFragment.activity).showResultsFragment();
    }

    /**
     * Starts the customer search only when a network is connected. It uses the trimmed input as
     * typed, not currentQuery, so the query keeps its original case.
     */
    public static void searchIfOnline(SearchFragment searchFragment){
        NetworkInfo networkInfo = ((ConnectivityManager) searchFragment.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        if (isConnected) {
            searchFragment.new CustomerSearchTask(searchFragment.searchInput.getText().toString().trim()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            DialogHelper.showToast(searchFragment.context, "There is no internet connection");
        }
    }

    /**
     * Opens ChatActivity in new-SMS mode with request code 1011. The request is started from the
     * host activity, so that activity receives the result.
     */
    public static void startNewSms(SearchFragment searchFragment){
        AnalyticsTracker.getInstance(searchFragment.activity).logEvent("SMS", "New SMS", "");
        Intent intent = new Intent(searchFragment.context, ChatActivity.class);
        intent.putExtra("new_sms", true);
        searchFragment.activity.startActivityForResult(intent, 1011);
        searchFragment.activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Copies presence from the user cache onto every matched contact that has a cached entry; this
     * changes the objects in the given list. It then replaces searchResults, sets the title to
     * "Results" and hides the recents and customers entries. The clear button shows only when
     * customers are enabled and the query passes isValidNameLength.
     */
    public static void showSearchResults(SearchFragment searchFragment,String query,List<EntityJDO> contacts){

        Log.d("SearchActivity", "Search timing start time " + System.currentTimeMillis());
        EntityJDO contact;
        for (int i = 0; i < contacts.size(); i++) {
            contact = WebSocketManager.userCache.get(contacts.get(i).getID());
            if (contact != null) {
                contacts.get(i).setPresenceJDO(contact.getPresenceJDO());
            }
        }
        searchFragment.searchResults.clear();
        searchFragment.searchResults.addAll(contacts);
        searchFragment.titleText.setText("Results");
        searchFragment.recentsLayout.setVisibility(View.GONE);
        searchFragment.customersLayout.setVisibility(View.GONE);
        if (searchFragment.preferences.getBoolean("is_customer_enabled", true) && CommonHelper.isValidNameLength(query)) {
            searchFragment.clearButton.setVisibility(View.VISIBLE);
        } else {
            searchFragment.clearButton.setVisibility(View.GONE);
        }
        searchFragment.refreshResultList();

    }

    /**
     * Resets showingCustomerSearch, so any customer results are removed at the next refresh. A
     * non-blank input is filtered over recentChats. A blank or whitespace-only input restores the
     * recents, for example after typing "ab" and deleting both letters.
     */
    static void onSearchTextChanged(SearchFragment searchFragment){
        searchFragment.showingCustomerSearch = false;

        if (searchFragment.recentChats.size() > 0) { // Make sure initialized and populated
            String currentInput = searchFragment.searchInput.getText().toString().toLowerCase();

            CommonHelper.isNumeric(currentInput);
            if (!"".equalsIgnoreCase(currentInput.trim())) {
                searchFragment.currentQuery = currentInput.trim();
                Log.d("SearchActivity", "Search timing start time  " + System.currentTimeMillis());
                Log.d("SearchActivity", "Search timing start time  " + System.currentTimeMillis());
                // Search contacts
                searchFragment.contactSearcher.search(searchFragment.currentQuery, searchFragment.recentChats, results -> {
                    showSearchResults(searchFragment, currentInput, results);
                });
            } else {
                // Clearing the query restores recentEntities, not recentChats, and the "Recents"
                // title. It shows the customers entry when customers are enabled, and the recents
                // entry unless "is_well_received_enable" is set.
                searchFragment.currentQuery = null;
                searchFragment.customersLayout.setVisibility(searchFragment.preferences.getBoolean("is_customer_enabled", true) ? View.VISIBLE : View.GONE);
                if (!searchFragment.preferences.getBoolean("is_well_received_enable", false)) {
                    searchFragment.recentsLayout.setVisibility(View.VISIBLE);
                }
                searchFragment.clearButton.setVisibility(View.GONE);
                searchFragment.searchResults.clear();
                searchFragment.searchResults.addAll(searchFragment.recentEntities);
                searchFragment.titleText.setText("Recents");
                searchFragment.refreshResultList();
            }

        }

    }
}
