/*
 * Shows a paged, searchable list of recent call groups loaded through VoiceClient, and lets the
 * user redial a row or open a contact profile from it. onCreateView sets up views and helpers,
 * starts the first load with LoadType.ONLAND and registers local broadcast receivers. Later loads
 * come from swipe refresh, scrolling to the last row, onResume and the "SyncRecentCall" broadcast,
 * and every result arrives in loadCallback. allCalls keeps every loaded group, displayedCalls is
 * what the adapter renders and filter rebuilds it from allCalls, while "ACTION_ADD_CALL_LOG"
 * broadcasts merge single live calls into displayedCalls. Info clicks save or look up a contact on
 * a background task, then start ViewProfileActivity, whose result writes the contact back into
 * matching calls.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.ContactMethodDatabase;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.voiceclientsdk.VoiceClient;
import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException;
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException;
import com.dalsanix.voiceclientsdk.jdos.CallGroup;
import com.dalsanix.voiceclientsdk.jdos.VoiceActivityJdo;
import com.google.i18n.phonenumbers.NumberParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.api.AwApiClient;
import app.callbacks.CallLoadCallback;
import app.enums.LoadType;
import app.helpers.AnalyticsTracker;
import app.helpers.ChatTypingHelper;
import app.helpers.CommonHelper;
import app.helpers.DialogHelper;
import app.helpers.PermissionHelper;
import app.helpers.PreferenceHelper;
import app.helpers.TimeHelper;
import app.listeners.ItemActionListener;
import app.parsers.MessageParser;
import app.storage.CallLogStore;

import org.json.JSONException;

/**
 * Implements ItemActionListener so row and info-icon clicks come back here through onCallItemClick
 * and onCallInfoIconClick.
 */
public class RecentCallsFragment extends Fragment implements ItemActionListener {
    /**
     * Used both as the index of the newest group or call (position 0, top of the list) and as the
     * size that marks an empty list.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * PHONE_CALL_ADD_CONTACT_REQUEST The phone call add contact request.
     */
    private static final int PHONE_CALL_ADD_CONTACT_REQUEST = 2003;

    /**
     * PHONE_CALL_VIEW_CONTACT_REQUEST The phone call view contact request.
     */
    private static final int PHONE_CALL_VIEW_CONTACT_REQUEST = 2004;

    /**
     * CALL_PERMISSION_REQUEST The call permission request.
     */
    private static final int CALL_PERMISSION_REQUEST = 2002;

    /**
     * Raw list of CallGroup objects that the adapter renders; every adapter position and click
     * position indexes into this list, so changes to it must be followed by an adapter notify.
     */
    ArrayList displayedCalls = new ArrayList();
    /**
     * Every group loaded so far, in load order; filter copies from here, and live
     * "ACTION_ADD_CALL_LOG" merges change displayedCalls but not this list.
     */
    ArrayList allCalls = new ArrayList();
    /**
     * pendingGroups Call groups added from broadcasts, waiting for their call log to be updated.
     */
    ArrayList pendingGroups = new ArrayList();
    /**
     * dateFormatter The date formatter.
     */
    private TimeHelper dateFormatter;
    /**
     * Local contact table used on the main thread for agent-name lookups and by SaveContactTask
     * for inserts.
     */
    ContactTable contactDb;
    /**
     * Formats call durations for the row subtitle.
     */
    CommonHelper callTimeFormatter = new CommonHelper();
    /**
     * Places outgoing calls from startCall.
     */
    DialogHelper callHelper;
    /**
     * initialProgress The initial progress.
     */
    ProgressBar initialProgress, loadMoreProgress;
    /**
     * recyclerView The recycler view.
     */
    RecyclerView recyclerView;
    /**
     * adapter The adapter.
     */
    RecentCallsAdapter adapter;
    /**
     * activity The hosting activity.
     */
    FragmentActivity activity;
    /**
     * voiceClient The voice client.
     */
    VoiceClient voiceClient;
    /**
     * swipeRefresh The swipe refresh.
     */
    SwipeRefreshLayout swipeRefresh;
    /**
     * currentUserId The current user id.
     */
    String currentUserId = "";
    /**
     * selectedCall The selected call.
     */
    VoiceActivityJdo selectedCall;
    /**
     * Supplies the current user "id" and the "fullAuth_accessToken" and "asset_account_id" values
     * passed to every load.
     */
    SharedPreferences prefs;
    /**
     * Last visible row seen by the previous scroll event; paging fires only when this value grows
     * to the last row, which is why swipe refresh resets it to 0.
     */
    int lastVisiblePosition = 0;
    /**
     * receiver reloads on "SyncRecentCall" and callLogReceiver merges "ACTION_ADD_CALL_LOG" calls;
     * both are registered in onCreateView and unregistered in onDestroyView.
     */
    BroadcastReceiver receiver, callLogReceiver;
    /**
     * permissionHelper The permission helper.
     */
    private PermissionHelper permissionHelper;
    /**
     * selectedPosition The selected position.
     */
    private int selectedPosition;
    /**
     * searchQuery The search query.
     */
    private String searchQuery = "";
    /**
     * True while filter holds non-empty text; the scroll listener checks it so no page is appended
     * to a filtered subset.
     */
    private boolean isSearching = false;
    /**
     * loadCallback The load callback.
     */
    CallLoadCallback loadCallback = new CallLoadCallback() {
        // Hides the initial, swipe and paging indicators for every load type before applying the
        // page x.
        @Override
        public void onCallsLoaded(ArrayList x, LoadType loadType, boolean endreached) {

            initialProgress.setVisibility(View.GONE);
            if (swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);

            if (loadMoreProgress.getVisibility() != View.GONE)
                loadMoreProgress.setVisibility(View.GONE);

            // endReached is only set true here, so once the source reports the end, scroll paging
            // stays off until swipe refresh clears the flag.
            if (endreached)
                endReached = true;
            // ONLAND and ONSWIPE replace both lists with x, discarding any pages or
            // broadcast-merged groups shown before.
            if (loadType == LoadType.ONLAND || loadType == LoadType.ONSWIPE) {
                displayedCalls.clear();
                allCalls.clear();

                displayedCalls.addAll(x);
                allCalls.addAll(x);
                // Fills in agent names only for calls whose agent id is set, is not the text
                // "null" and is not the current user, so the user's own calls keep no agent name.
                for (CallGroup callGroup : (ArrayList<CallGroup>) displayedCalls) {
                    List<VoiceActivityJdo> callList = callGroup.getCalls();
                    for (VoiceActivityJdo call : callList) {
                        if (call.getAgentId() != null && !call.getAgentId().equalsIgnoreCase("null") &&
                                !call.getAgentId().equals(currentUserId)) {
                            attachContactName(call);
                        }
                    }
                }

                // The whole list was replaced, so a full refresh is needed rather than a ranged
                // notify.
                adapter.notifyDataSetChanged();
            } else if (loadType == LoadType.ONSCROLL) {
                // ONSCROLL appends the new page after the existing groups in both lists.
                displayedCalls.addAll(x);
                allCalls.addAll(x);
                // This loop walks every displayed group, including those from earlier pages, so
                // each page load re-reads agent names for the whole list.
                for (CallGroup callGroup : (ArrayList<CallGroup>) displayedCalls) {
                    List<VoiceActivityJdo> callList = callGroup.getCalls();
                    for (VoiceActivityJdo call : callList) {
                        if (call.getAgentId() != null && !call.getAgentId().equalsIgnoreCase("null")
                                && !call.getAgentId().equals(currentUserId)) {
                            attachContactName(call);
                        }
                    }
                }
                // The inserted range starts at the new size minus the page size; for example 20
                // shown groups plus a page of 10 gives size 30 and notifies inserts at positions
                // 20 to 29.
                adapter.notifyItemRangeInserted(displayedCalls.size() - x.size(), x.size());
            }
        }

        // Parses the given text into a customer contact collection, stores its contacts and
        // contact methods locally, and returns the first contact converted; it expects at least
        // one contact, since get(0) throws on an empty list.
        @Override
        public com.dalsanix.voiceclientsdk.jdos.Contact parseCustomerContact(String phone) {
            new MessageParser();
            ContactCollection contactCollection = MessageParser.parseContactCollection(phone,
                    EntityJDO.ContactType.CUSTOMER, false);
            ContactTable contactTable = new ContactTable(activity);
            ContactMethodDatabase contactMethodDatabase = new ContactMethodDatabase(activity);
            contactTable.insertContacts(contactCollection.getContactList());
            contactMethodDatabase.insertContactMethods(contactCollection.getContactMethodList());
            return toSyncContact((Contact) contactCollection.getContactList().get(0));
        }

        @Override
        public com.dalsanix.voiceclientsdk.jdos.Contact findContact(String customerId) {
            // An empty id returns null at once; customerId must not be null, because isEmpty is
            // called on it directly.
            if (!customerId.isEmpty()) {
                Contact contact = contactDb.getContactRecord(customerId);
                Log.d("RecentCallsFragment", "contact id is " + customerId);
                // A local record whose first name is blank or "unknown" triggers a customer fetch,
                // after which the row is read again and whatever the table then holds is returned;
                // otherwise the local record, or null when there is none, is converted as is.
                if (contact != null && contact.getFirstName() != null && (contact.getFirstName().trim().equals("") ||
                        contact.getFirstName().equalsIgnoreCase(
                                "unknown"))) {
                    AwApiClient.fetchCustomerContact(activity, customerId);
                    contact = contactDb.getContactRecord(customerId);
                    return toSyncContact(contact);
                } else {
                    return toSyncContact(contact);
                }
            } else {
                return null;
            }
        }

        // Clears only the swipe and paging indicators; initialProgress is left as it is.
        @Override
        public void onLoadFailed() {
            if (swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(false);

            if (loadMoreProgress.getVisibility() != View.GONE)
                loadMoreProgress.setVisibility(View.GONE);

        }
    };
    /**
     * endReached The end reached.
     */
    private boolean endReached = false;

    /**
     * Copies eight fields of the local Contact into the SDK contact type that the callback
     * returns; null in gives null out.
     */
    private com.dalsanix.voiceclientsdk.jdos.Contact toSyncContact(Contact contact) {
        com.dalsanix.voiceclientsdk.jdos.Contact syncContact = null;
        if (contact != null) {
            syncContact = new com.dalsanix.voiceclientsdk.jdos.Contact();
            syncContact.setId(contact.getId());
            syncContact.setAccountId(contact.getAccountId());
            syncContact.setFirstName(contact.getFirstName());
            syncContact.setLastName(contact.getLastName());
            syncContact.setLogin(contact.getLogin());
            syncContact.setPhotoID(contact.getPhotoID());
            syncContact.setStatus(contact.getStatus());
            syncContact.setTitle(contact.getTitle());
        }
        return syncContact;
    }

    /**
     * callEventReceiver The call event receiver.
     */
    BroadcastReceiver callEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A "phone_number_verification" broadcast resumes the pending call only when its
            // source_activity is "RecentCallsFragment", so verifications started by other screens
            // do not dial from here.
            if (intent.getAction().equals("phone_number_verification")) {
                if (intent.hasExtra("source_activity")) {
                    if ("RecentCallsFragment".equals(intent.getStringExtra("source_activity"))) {
                        startCall();
                    }
                }
            } else if (intent.getAction().equals("call_accepted_user_id")) {
                if (intent.hasExtra("accepted_user_id")) {
                    String acceptedUserId = intent.getStringExtra("accepted_user_id");
                    // The user id is re-read from prefs here and shadows the field of the same
                    // name.
                    String currentUserId = prefs.getString("id", "");
                    // A toast appears only when another user accepted the call; it shows that
                    // user's first name, or fixed text when the id has no local contact.
                    if (acceptedUserId != null && !acceptedUserId.equals(currentUserId)) {
                        // Get user name from ContactTable
                        Contact contact = new ContactTable(activity).getContactRecord(acceptedUserId);
                        String userName = contact != null ? contact.getFirstName() : "Someone sharing the number has attended a call";
                        DialogHelper.showToast(activity, userName);
                    }
                }
            }
        }
    };
    /**
     * Sets the call's agent name to the first name of the local record for its agent id, and
     * leaves it unchanged when there is no record.
     */
    private void attachContactName(VoiceActivityJdo call) {
        EntityJDO contact = contactDb.getContactDetails(call.getAgentId());
        if (contact != null) {
            String contactName = contact.getFirstName();
            call.setAgentName(contactName);
        }
    }


    /**
     * startCall Start call.
     */
    private void startCall() {
        try {
            // Dials only when requestPermission returns true; otherwise onRequestPermissionsResult
            // calls startCall again once CALL_PHONE is granted.
            if (permissionHelper.requestPermission(CALL_PERMISSION_REQUEST, Manifest.permission.CALL_PHONE)) {
                // Falls back to the newest call of the group at selectedPosition when no call was
                // stored by a click.
                if (selectedCall == null)
                    selectedCall = (VoiceActivityJdo) ((CallGroup)
                            displayedCalls.get(selectedPosition)).getCalls().get(0);
                // Dials the other party: the to number when the direction is "Outbound" (compared
                // ignoring case), the from number for any other direction.
                callHelper.placeCall(activity, voiceClient.getUserJson(activity),
                        selectedCall.getDirection().equalsIgnoreCase("Outbound") ? selectedCall.getToNumber() :
                                selectedCall.getFromNumber());
                AnalyticsTracker.getInstance(activity).logEvent("Outbound Call", "Recent", "");
            }
        } catch (SetupNotDoneException | NotAValidUserException | JSONException e) {
            // SDK setup, user validity and JSON errors are logged and reported with a toast, and
            // no call is placed.
            e.printStackTrace();
            DialogHelper.showToast(activity, "Unable to place the call");
        }
    }

    /**
     * onCallItemClick Calls back the entry at position.
     */
    @Override
    public void onCallItemClick(int position) {
        // Stores both the position and the newest call of the group, so a later startCall after a
        // permission grant redials the same call.
        selectedPosition = position;
        selectedCall = (VoiceActivityJdo) ((CallGroup)
                displayedCalls.get(position)).getCalls().get(0);
        startCall();
    }

    @Override
    public void onCallInfoIconClick(int position) {
        Log.d("RecentCallsFragment", "the onCallInfoIconClick  ");

        // Negative positions are ignored before the list is indexed.
        if (position < 0) return;
        CallGroup callGroup = (CallGroup) displayedCalls.get(position);

        // A group with no contact id (null or the text "null") gets a placeholder customer contact
        // built from its newest call, which is saved before the profile opens; other groups open
        // the stored profile.
        if (callGroup.getContactId() == null || callGroup.getContactId().equals("null")) {
            Contact contact = new Contact();

            List<VoiceActivityJdo> CallerCallList = callGroup.getCalls();
            String name = "";

            // The contact name is used unless it is the text "null"; when the name is still empty,
            // the other party's number takes its place below.
            if (!CallerCallList.get(0).getContactName().equalsIgnoreCase("null")) {
                name = CallerCallList.get(0).getContactName().trim();
            }
            // Inbound and "Missed Call" directions treat the from number as the other party, all
            // others the to number; for example an inbound call from a number with contact name
            // "null" gets that number as both name and number.
            if (CallerCallList.get(0).getDirection().equalsIgnoreCase("Inbound") ||
                    CallerCallList.get(0).getDirection().equalsIgnoreCase("Missed Call")) {
                if (name.isEmpty()) {
                    name = CallerCallList.get(0).getFromNumber();
                }
            } else {
                if (name.isEmpty()) {
                    name = CallerCallList.get(0).getToNumber();
                }
            }

            String number;
            if (CallerCallList.get(0).getDirection().equalsIgnoreCase("Inbound") ||
                    CallerCallList.get(0).getDirection().equalsIgnoreCase("Missed Call")) {
                number = CallerCallList.get(0).getFromNumber();
            } else {
                number = CallerCallList.get(0).getToNumber();
            }

            // The number serves as the contact id, account id, contact method id and value, so the
            // profile screen can find the saved contact by it.
            contact.setFirstName(name);
            contact.setLastName("");
            contact.setAccountId(number);
            contact.setUserType(EntityJDO.ContactType.CUSTOMER);
            contact.setId(number);

            ArrayList<Contact> contacts1 = new ArrayList<>();
            contacts1.add(contact);

            ContactMethod contactMethod = new ContactMethod();
            contactMethod.setId(number);
            contactMethod.setType("phone");
            contactMethod.setStatus("ACTIVE");
            contactMethod.setContactId(number);
            contactMethod.setValue(number);

            ArrayList<ContactMethod> contactMethods1 = new ArrayList<>();
            contactMethods1.add(contactMethod);

            // Database inserts run on the thread pool; SaveContactTask then opens the profile on
            // the main thread.
            new SaveContactTask(contacts1, contactMethods1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            // Looks up the stored contact for the group's newest call off the main thread, then
            // opens its profile.
            new ProfileLookupTask((VoiceActivityJdo) callGroup.getCalls().get(0)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * filter Filter.
     */
    public void filter(String charText) {
        // A group is kept when any of its calls has a lowercased, trimmed contact name containing
        // charText; charText is not lowercased here, so matching ignores case only for lowercase
        // input, and break adds each group once.
        if (!charText.isEmpty()) {
            isSearching = true;
            displayedCalls.clear();
            for (CallGroup callGroup : (ArrayList<CallGroup>) allCalls) {
                for (VoiceActivityJdo call : callGroup.getCalls()) {
                    if (call.getContactName().toLowerCase().trim().contains(charText)) {
                        displayedCalls.add(callGroup);
                        break;
                    }
                }
            }
        } else {
            // Empty text ends the search and restores every loaded group in order.
            isSearching = false;
            displayedCalls.clear();
            displayedCalls.addAll(allCalls);
        }
        // searchQuery drives the highlight in onBindViewHolder, so it is updated together with the
        // refresh.
        if (adapter != null) {
            searchQuery = charText;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        EntityJDO entity = null;
        // Only RESULT_OK results update the list; the entity is read from different extras
        // depending on which request started the profile screen.
        if (resultCode == Activity.RESULT_OK) {
            CallLogStore callLogStore = new CallLogStore(activity);
            if (requestCode == PHONE_CALL_ADD_CONTACT_REQUEST) {
                // The add-contact flow may return the entity directly under "entity" or under
                // "entity_jdo".
                if (data != null && data.hasExtra("entity")) {
                    entity = data.getParcelableExtra("entity");
                } else if (data != null && data.hasExtra("entity_jdo")) {
                    entity = (data.getExtras().getParcelable("entity_jdo"));
                }
            } else if (requestCode == PHONE_CALL_VIEW_CONTACT_REQUEST) {
                // For the view-contact flow, "entity" holds a nested Bundle that carries the
                // entity under "entity_jdo".
                if (data != null && data.hasExtra("entity")) {
                    Bundle bundle = data.getExtras().getBundle("entity");
                    entity = (EntityJDO) bundle.get("entity_jdo");
                } else if (data != null && data.hasExtra("entity_jdo")) {
                    entity = (data.getExtras().getParcelable("entity_jdo"));
                }
            }
            String number = "";
            String phone = "";
            // When the entity has several phone-type methods, the last one listed is used.
            for (ContactMethod contactMethod : entity.getContactMethods()) {
                if (contactMethod.getType().equals("phone")) {
                    phone = contactMethod.getValue();
                }
            }
            for (CallGroup callInfo : (ArrayList<CallGroup>) displayedCalls) {
                for (VoiceActivityJdo call : callInfo.getCalls()) {
                    // The other party's number is the from number for the first two listed
                    // call-type ids and the to number for the third; calls of any other type keep
                    // an empty number and never match.
                    number = "";
                    if (call.getCallTypeId().equals("a7c2e057-7124-4f94-aa97-c06472c28bf0") ||
                            call.getCallTypeId().equals("1e0ddd85-031d-42de-8df1-988ad8168e55")) {
                        number = call.getFromNumber();
                    } else if (call.getCallTypeId().equals("8b14547d-eb03-4c48-b240-d94e3667b451")) {
                        number = call.getToNumber();
                    }
                    if (!number.isEmpty() && number.equals(phone)) {
                        // A match gets the entity's id and full name, its group gets the same
                        // contact id, and the change is saved through CallLogStore before the list
                        // redraws.
                        call.setContactId(entity.getID());
                        call.setContactName(entity.getFirstName() + " " + entity.getLastName());
                        callInfo.setContactId(call.getContactId());

                        callLogStore.updateCallLog(call);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is cached because the callbacks, receivers and tasks below use it
        // after this method returns.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_recent_calls, container, false);
        recyclerView = view.findViewById(R.id.recycler_view_recent_calls);
        loadMoreProgress = view.findViewById(R.id.more_progress);
        initialProgress = view.findViewById(R.id.calls_progress);
        swipeRefresh = view.findViewById(R.id.recents_swipe_refresh);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity,
                RecyclerView.VERTICAL, false));
        // The fragment is passed as the ItemActionListener for row clicks.
        adapter = new RecentCallsAdapter(this);
        recyclerView.setAdapter(adapter);
        dateFormatter = new TimeHelper(activity);
        contactDb = new ContactTable(activity);

        prefs = new PreferenceHelper(activity).getPreferences();
        currentUserId = prefs.getString("id", "");
        callHelper = new DialogHelper();
        voiceClient = VoiceClient.getInstance();
        // The voice client is set up here before any load below uses it.
        voiceClient.setup(activity);
        permissionHelper = new PermissionHelper(activity);
        // Stays visible until the first onCallsLoaded hides it.
        initialProgress.setVisibility(View.VISIBLE);
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Without an active, connected network no load starts and only a toast is shown.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            // onResume runs after this and issues another ONLAND load, and each ONLAND result
            // replaces both lists.
            VoiceClient.getInstance().startCall(activity, prefs.getString("fullAuth_accessToken", ""),
                    LoadType.ONLAND, loadCallback, prefs.getString("asset_account_id", ""));
        } else {
            DialogHelper.showToast(activity, "There is no internet connection");
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Paging state is reset before the reload so scrolling can load pages again after
                // a swipe.
                lastVisiblePosition = 0;
                endReached = false;
                ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                if (isConnected) {
                    VoiceClient.getInstance().startCall(activity, prefs.getString("fullAuth_accessToken", ""),
                            LoadType.ONSWIPE, loadCallback, prefs.getString("asset_account_id", ""));
                } else {
                    DialogHelper.showToast(activity, "There is no internet connection");
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SyncRecentCall");
        // A "SyncRecentCall" broadcast reloads from scratch with ONLAND, without a connectivity
        // check.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VoiceClient.getInstance().startCall(activity, prefs.getString("fullAuth_accessToken", ""),
                        LoadType.ONLAND, loadCallback, prefs.getString("asset_account_id", ""));

            }
        };
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
        localBroadcastManager.registerReceiver(receiver, intentFilter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // A page loads only when the list is non-empty, the last visible row moved forward
                // onto the final group, and no end or search is active; for example with 30
                // groups, moving from row 27 to row 29 loads once, and later events at row 29 do
                // not fire again.
                if (displayedCalls.size() > DEFAULT_INDEX && lastVisiblePosition < lastVisibleItem &&
                        lastVisibleItem == (displayedCalls.size() - 1) && !endReached && !isSearching) {
                    loadMoreProgress.setVisibility(View.VISIBLE);
                    ConnectivityManager connectivityManager = (ConnectivityManager)
                            activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                    if (isConnected) {
                        VoiceClient.getInstance().startCall(activity, prefs.getString("fullAuth_accessToken", ""),
                                LoadType.ONSCROLL, loadCallback, prefs.getString("asset_account_id", ""));
                    } else {
                        // The paging indicator is hidden again when there is no connection, since
                        // no callback will arrive to hide it.
                        loadMoreProgress.setVisibility(View.GONE);
                        DialogHelper.showToast(activity, "There is no internet connection");
                    }
                }
                // Updated on every scroll event so the forward-move test compares against the
                // latest position.
                lastVisiblePosition = lastVisibleItem;
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Register receiver
        LocalBroadcastManager.getInstance(activity).registerReceiver(callLogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Receives one call in "call_log_jdo" and merges it into displayedCalls;
                // broadcasts without that extra are ignored.
                VoiceActivityJdo newCall = intent.getParcelableExtra("call_log_jdo");

                if (newCall != null) {
                    try {
                        // Create a new CallGroup for the new individual call
                        ArrayList<VoiceActivityJdo> newCallList = new ArrayList<>();
                        newCallList.add(newCall); // Add the new call to the list

                        // A one-call group is built for lookup, and displayedCalls.contains relies
                        // on CallGroup.equals to find a matching group.
                        CallGroup newCallGroup = new CallGroup(newCallList, newCall.getContactId());

                        // Check if the new call group exists in the current displayedCalls
                        boolean isCallExists = false;
                        // When no displayed group matches, pendingGroups is searched for a call
                        // equal to newCall; a hit replaces that call inside the displayed group,
                        // copies the contact id, and drops the group from pendingGroups.
                        if (!displayedCalls.contains(newCallGroup)) {
                            for (CallGroup pendingGroup : (ArrayList<CallGroup>) pendingGroups) {
                                List<VoiceActivityJdo> pendingVoiceActivityeCall = pendingGroup.getCalls();
                                for (int i = 0; i < pendingVoiceActivityeCall.size(); i++) {
                                    VoiceActivityJdo pendingCall = pendingVoiceActivityeCall.get(i);
                                    if (pendingCall.equals(newCall)) {
                                        isCallExists = true;
                                        int updatedIndex = displayedCalls.indexOf(pendingGroup);
                                        CallGroup updatedGroup = (CallGroup) displayedCalls.get(updatedIndex);
                                        List<VoiceActivityJdo> updatedVoiceActivityeCall = updatedGroup.getCalls();
                                        updatedVoiceActivityeCall.set(updatedVoiceActivityeCall.indexOf(pendingCall), newCall);
                                        updatedGroup.setContactId(newCall.getContactId());
                                        break;
                                    } else {
                                        // Reset for every non-matching call so the flag reflects
                                        // only the latest comparison in the group.
                                        isCallExists = false;
                                    }
                                }
                                if (isCallExists) {
                                    pendingGroups.remove(pendingGroup);
                                    break;
                                }

                            }
                        } else {
                            // A matching group either has its equal call replaced in place, or
                            // gets the new call at index 0 as its newest entry.
                            int i = displayedCalls.indexOf(newCallGroup);
                            CallGroup existingGroup = (CallGroup) displayedCalls.get(i);
                            List<VoiceActivityJdo> existingList = existingGroup.getCalls();
                            isCallExists = true;

                            // Check if the existing list already has a call with the same ID
                            // Update the call log if the call id is same
                            if (existingList.contains(newCall)) {
                                existingList.set(existingList.indexOf(newCall), newCall);
                            } else {
                                existingList.add(0, newCall);
                            }
                        }
                        // If the list is empty, start it with a new call group
                        if (!isCallExists && displayedCalls.size() == DEFAULT_INDEX) {
                            // Add the new call group
                            ArrayList<VoiceActivityJdo> newList = new ArrayList<>();
                            // With an empty list, the new call becomes the only group at the top
                            // and is added to pendingGroups, so a later broadcast with an equal
                            // call updates it in place.
                            newList.add(newCall);
                            CallGroup newCallGroup1 = new CallGroup(newList, newCall.getContactId());
                            // newCallGroup and newCallGroup1 hold the same call object, so agent
                            // names set here also show in the group that is added.
                            for (VoiceActivityJdo call : newCallGroup.getCalls()) {
                                if (call.getAgentId() != null && !call.getAgentId().equalsIgnoreCase("null") &&
                                        !call.getAgentId().equals(currentUserId)) {
                                    attachContactName(call);
                                }
                            }
                            // Inserted at the top because the list runs newest first.
                            displayedCalls.add(DEFAULT_INDEX, newCallGroup1);
                            pendingGroups.add(newCallGroup1);
                        } else if (!isCallExists) {
                            // Get the first call of the first call group
                            VoiceActivityJdo firstCall = ((CallGroup) displayedCalls.get(DEFAULT_INDEX)).getCalls().get(DEFAULT_INDEX);
                            // if the first call has same phone number and call type as the new call else add a new call group
                            if (displayedCalls.size() > 0 &&
                                    firstCall.getCallTypeId().equals(newCall.getCallTypeId()) && ((firstCall.getToNumber().equals(newCall.getToNumber())) ||
                                    ((newCall.getCallTypeId().equals("1e0ddd85-031d-42de-8df1-988ad8168e55") ||
                                            newCall.getCallTypeId().equals("a7c2e057-7124-4f94-aa97-c06472c28bf0")) &&
                                            firstCall.getFromNumber().equals(newCall.getFromNumber())))) {
                                ((CallGroup) displayedCalls.get(DEFAULT_INDEX)).getCalls().add(DEFAULT_INDEX, newCall);
                            } else {
                                // Reached when the top group's newest call differs in call type,
                                // or its to number differs and, for the first two listed call-type
                                // ids, its from number differs as well; otherwise the call was
                                // prepended to the top group above.
                                ArrayList<VoiceActivityJdo> newList = new ArrayList<>();
                                newList.add(newCall);
                                CallGroup newCallGroup1 = new CallGroup(newList, newCall.getContactId());
                                for (VoiceActivityJdo call : newCallGroup.getCalls()) {
                                    if (call.getAgentId() != null && !call.getAgentId().equalsIgnoreCase("null") &&
                                            !call.getAgentId().equals(currentUserId)) {
                                        attachContactName(call);
                                    }
                                }
                                // The new group goes to the top and into pendingGroups, waiting
                                // for the updated call from a later broadcast.
                                displayedCalls.add(DEFAULT_INDEX, newCallGroup1);
                                pendingGroups.add(newCallGroup1);
                            }
                        }
                        // Notify the adapter of the change
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // Any failure during the merge is logged and dropped, and changes made
                        // before it stay in the list.
                        e.printStackTrace();
                    }
                }
            }
        }, new IntentFilter("ACTION_ADD_CALL_LOG"));
        // Actions handled by callEventReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("call_accepted_user_id");
        filter.addAction("phone_number_verification");

        // Register receiver only if context is NavigationActivity (the Calls tab)
        if (activity instanceof NavigationActivity) {
            // callEventReceiver is registered only under NavigationActivity. onDestroyView unregisters
            // under the same test, so the two checks must stay in step.
            LocalBroadcastManager.getInstance(activity).registerReceiver(callEventReceiver, filter);
        }

        // The inflated layout with its list, indicators and listeners ready.
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both receivers registered unconditionally in onCreateView are removed here.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(callLogReceiver);
        // Unregister receiver only if context is NavigationActivity
        if (activity instanceof NavigationActivity) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(callEventReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[]
            permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions, grantResults);

        switch (requestCode) {
            case CALL_PERMISSION_REQUEST: {
                // Granting CALL_PHONE resumes startCall, which dials the selectedCall stored by
                // the earlier row click.
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    startCall();
                    Log.d("RecentCallsFragment", "Call permission Granted ");
                } else {
                    // A denial is passed to the permission helper and no call is placed.
                    permissionHelper.handleDenied(permissions[0]);
                    Log.d("RecentCallsFragment", "Call permission Denied ");

                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from scratch each time the fragment resumes, when a network is connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            VoiceClient.getInstance().startCall(activity, prefs.getString("fullAuth_accessToken", ""),
                    LoadType.ONLAND, loadCallback, prefs.getString("asset_account_id", ""));
        } else {
            DialogHelper.showToast(activity, "There is no internet connection");
        }
    }

    /**
     * Inserts the placeholder contact and its methods, reads the stored entity back by the
     * contact's id, then opens ViewProfileActivity with PHONE_CALL_ADD_CONTACT_REQUEST so the
     * result reaches onActivityResult.
     */
    private final class SaveContactTask extends AsyncTask<Void, Void, Void> {
        List<Contact> contacts;
        List<ContactMethod> contactMethods;
        EntityJDO entity = null;

        SaveContactTask(ArrayList<Contact> contacts, ArrayList<ContactMethod> contactMethods) {
            this.contacts = contacts;
            this.contactMethods = contactMethods;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread, so the database work stays off the main thread.
            contactDb.insertContacts(contacts);
            new ContactMethodDatabase(activity).insertContactMethods(contactMethods);
            // The entity read back after the insert is what the profile screen receives under
            // "entity_jdo".
            entity = new ContactTable(activity).getContactById(contacts.get(0).getId());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Contact contact = contacts.get(0);
            // The list always holds the contact built in onCallInfoIconClick, so the profile
            // screen opens after the save.
            if (contact != null) {
                Intent intent = new Intent(activity, ViewProfileActivity.class);
                Bundle bundle = new Bundle();

                bundle.putParcelable("entity_jdo", entity);
                bundle.putParcelable("contact_id_intent", contact);
                bundle.putString("source_activity", "RecentCallsFragment");
                intent.putExtra("bundle_detail", bundle);
                startActivityForResult(intent, PHONE_CALL_ADD_CONTACT_REQUEST);
            }
        }
    }

    /**
     * ProfileLookupTask Profile lookup task.
     */
    private final class ProfileLookupTask extends AsyncTask<Void, Void, Void> {

        /**
         * Looks up a call's contact by its contact id on a background thread and opens the profile
         * under PHONE_CALL_VIEW_CONTACT_REQUEST.
         */
        private String contactId;
        private ContactTable contactDb;
        private Contact contact;
        private EntityJDO entity;


        /**
         * Profile lookup constructor.
         */
        public ProfileLookupTask(VoiceActivityJdo conversation) {

            contactId = conversation.getContactId();
            contactDb = new ContactTable(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The contact record is tried first, and the entity lookup is used only when no record
            // exists.
            contact = contactDb.getContactRecord(contactId);
            if (contact == null) {
                this.entity = contactDb.getContactById(contactId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Nothing opens when neither lookup found anything.
            if (contact != null || entity != null) {
                Intent intent = new Intent(activity, ViewProfileActivity.class);
                Bundle bundle = new Bundle();
                // An entity takes precedence; one with a type is also flagged with
                // "is_entity_type" and its id as "source_entity_id".
                if (entity != null) {
                    bundle.putParcelable("entity_jdo", entity);
                    if (entity.getType() != null) {
                        bundle.putBoolean("is_entity_type", true);
                        bundle.putString("source_entity_id", entity.getID());
                    }
                } else if (contact != null) {
                    bundle.putParcelable("contact_id_intent", contact);
                    // A plain contact is also converted to an entity, so the profile screen always
                    // gets "entity_jdo".
                    bundle.putParcelable("entity_jdo", new CommonHelper(activity).contactToEntity(contact));
                }
                bundle.putString("source_activity", "RecentCallsFragment");
                intent.putExtra("bundle_detail", bundle);
                // Started from the fragment so onActivityResult receives the result.
                startActivityForResult(intent, PHONE_CALL_VIEW_CONTACT_REQUEST);
            }
        }
    }

    /**
     * RecentCallsAdapter Recent calls adapter.
     */
    final class RecentCallsAdapter extends RecyclerView.Adapter {
        ItemActionListener listener;
        public RecentCallsAdapter(ItemActionListener itemActionListener) {
            this.listener = itemActionListener;
        }

        @Override
        public int getItemCount() {
            // Row count follows displayedCalls, which includes a filtered subset while searching.
            return displayedCalls.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CallViewHolder viewHolder = (CallViewHolder) holder;
            // Each row shows only its group's newest call, at index 0.
            CallGroup callGroup = (CallGroup) displayedCalls.get(position);

            ContactTable contactTable = new ContactTable(activity);
            List<VoiceActivityJdo> callList = callGroup.getCalls();
            // Groups with no calls, or whose newest call has no direction, are not bound.
            if (callList.size() > DEFAULT_INDEX) {
                VoiceActivityJdo firstCall = callList.get(DEFAULT_INDEX);

                if (firstCall.getDirection() != null) {
                    long dateLong = firstCall.getStartTime();
                    viewHolder.timeText.setText(dateFormatter.formatRelativeDay(dateLong));
                    // phone defaults to the from number, and two call types in the switch below
                    // change it to the to number.
                    String phone = firstCall.getFromNumber();
                    // Duration in the default color and semibold font is the subtitle unless a
                    // call type below overrides it.
                    viewHolder.subtitleText.setText(callTimeFormatter.formatDuration(firstCall.getDuration()));
                    viewHolder.subtitleText.setTextColor(ContextCompat.getColor(activity,
                            R.color.color_k));
                    Typeface type = Typeface.createFromAsset(activity.getAssets(),
                            String.format(Locale.US,"fonts/%s", "latosemibold.ttf"));
                    viewHolder.subtitleText.setTypeface(type);
                    String callType = firstCall.getCallTypeId();
                    // Chooses the icon per call-type id and may override the subtitle and phone;
                    // unlisted ids keep the defaults set above.
                    switch (callType) {
                        case "a7c2e057-7124-4f94-aa97-c06472c28bf0":
                            viewHolder.icon.setImageResource(R.drawable.ic_outgoing_call);
                            // Shows "Answered by" and the agent's name when one is known,
                            // otherwise the duration.
                            viewHolder.subtitleText.setText(firstCall.getAgentName() != null && !firstCall.getAgentName().isEmpty()
                                    ?"Answered by " + firstCall.getAgentName(): callTimeFormatter.formatDuration(firstCall.getDuration()));
                            break;
                        case "8b14547d-eb03-4c48-b240-d94e3667b451":
                            phone = firstCall.getToNumber();
                            viewHolder.icon.setImageResource(R.drawable.ic_provide_icon);
                            break;
                        case "1e0ddd85-031d-42de-8df1-988ad8168e55":
                            // Missed calls use a different color and a bold font for their
                            // subtitle.
                            viewHolder.subtitleText.setText("Missed call");
                            viewHolder.subtitleText.setTextColor(ContextCompat.getColor(activity,
                                    R.color.color_s));
                            type = Typeface.createFromAsset(activity.getAssets(), String.format(Locale.US, "fonts/%s", "latobold.ttf"));
                            viewHolder.subtitleText.setTypeface(type);
                            viewHolder.icon.setImageResource(R.drawable.ic_incoming_call);
                            break;
                        case "db5cbd43-d5fe-40b8-bd41-5778632f4ac2":
                            phone = firstCall.getToNumber();
                            viewHolder.icon.setImageResource(R.drawable.ic_provide_icon);
                            break;
                        case "e5a7cfee-1083-419d-8a9c-0aed85f4ed25":
                            viewHolder.icon.setImageResource(R.drawable.ic_outgoing_call);
                            viewHolder.subtitleText.setText("Answered by Live Answering");
                            break;
                        case "10a64d2e-2a18-403f-aea2-3082f97bcf73":
                            viewHolder.icon.setImageResource(R.drawable.ic_group_call);
                            break;
                        default:
                            break;
                    }

                    String mDisplayNumber;
                    // Outbound rows show the contact name, or else the normalized phone, falling
                    // back to the raw number when parsing fails; a contact name equal to "null"
                    // text counts as missing.
                    if (firstCall.getDirection().equalsIgnoreCase("Outbound") ||
                            firstCall.getDirection().equalsIgnoreCase("db5cbd43-d5fe-40b8-bd41-5778632f4ac2")) {
                        if (firstCall.getContactName() == null || firstCall.getContactName().equalsIgnoreCase("null")) {
                            try {
                                mDisplayNumber = VoiceClient.getInstance().normalizeNumber(phone);
                            } catch (NumberParseException e1) {
                                e1.printStackTrace();
                                mDisplayNumber = phone;
                            }
                        } else
                            mDisplayNumber = firstCall.getContactName();
                    } else {
                        // Other rows show the contact name, or else the normalized from number;
                        // when the from number is empty, phone is normalized instead, with the raw
                        // value as fallback.
                        if (firstCall.getContactName() == null || firstCall.getContactName().equalsIgnoreCase("null")) {
                            mDisplayNumber = firstCall.getFromNumber();
                            if (!TextUtils.isEmpty(mDisplayNumber)) {
                                try {
                                    mDisplayNumber = VoiceClient.getInstance().normalizeNumber(mDisplayNumber);
                                } catch (NumberParseException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    mDisplayNumber = VoiceClient.getInstance().normalizeNumber(phone);
                                } catch (NumberParseException e) {
                                    e.printStackTrace();
                                    mDisplayNumber = phone;
                                }
                            }
                        } else
                            mDisplayNumber = firstCall.getContactName();
                    }

                    // A name of "Unknown" is replaced by the normalized phone, or by the raw phone
                    // when that fails.
                    if (mDisplayNumber.trim().equalsIgnoreCase("Unknown")) {
                        try {
                            mDisplayNumber = new CommonHelper(activity).normalizePhone(activity, phone);
                        } catch (Exception e) {
                            mDisplayNumber = phone;
                            e.printStackTrace();
                        }
                    }

                    // Groups of more than one call get a count suffix; for example a group of
                    // three calls from "Alice" shows "Alice (3)", and a single call shows the name
                    // alone.
                    String displayNumberWithCount = mDisplayNumber +
                            (callList.size() > 1 ? " (" + callList.size() + ")" : "");

                    // Cleared first because rows are recycled and the branches below may set
                    // nothing.
                    viewHolder.detailText.setText("");
                    // Set the name of the person acessing the other user call center
                    if (firstCall.getAgentName() != null && !firstCall.getAgentName().isEmpty()) {
                        // A known agent name is shown after a dash; otherwise the agent id is
                        // looked up locally, and rows whose agent is the current user keep the
                        // detail empty.
                        viewHolder.detailText.setText("-" + firstCall.getAgentName());
                    } else if (firstCall.getAgentId() != null && !firstCall.getAgentId().isEmpty()) {
                        // Set the contact name of the other user call center
                        if (!firstCall.getAgentId().equals(prefs.getString("id", ""))) {
                            Contact contact = contactTable.getContactRecord(firstCall.getAgentId());
                            if (contact != null && contact.getFirstName() != null) {
                                viewHolder.detailText.setText("-" + contact.getFirstName());
                            } else {
                                viewHolder.detailText.setText("-");
                            }
                        }
                    }

                    // Highlight the search query in the name while searching
                    String displayName = displayNumberWithCount;
                    // While a search is active, the query is highlighted in the displayed name.
                    if (searchQuery.isEmpty()) {
                        viewHolder.nameText.setText(displayName);
                    } else {
                        viewHolder.nameText.setText(new ChatTypingHelper().highlight(ContextCompat.getColor(activity,
                                R.color.color_e), displayName, searchQuery));
                    }
                    // Listeners are set again on every bind so they refer to this holder.
                    viewHolder.infoButton.setOnClickListener(new ContactItemClickListener(this, viewHolder));
                    viewHolder.rowLayout.setOnClickListener(new ViewHolderClickListener(this, viewHolder));
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.recent_list_item, parent, false);
            // Each row is inflated from recent_list_item and wrapped in a CallViewHolder.
            return new CallViewHolder(itemView);
        }

        /**
         * CallViewHolder Call view holder.
         */
        final class CallViewHolder extends RecyclerView.ViewHolder {
            /**
             * Text views for the name, relative time, subtitle and agent detail of one row.
             */
            LatoTextView nameText, timeText, subtitleText, detailText;
            AppCompatImageView infoButton;
            AppCompatImageView icon;
            RelativeLayout rowLayout;

            /**
             * Instantiates a new Call view holder.
             * @param itemView the item view
             */
            public CallViewHolder(View itemView) {
                super(itemView);
                nameText = (LatoTextView) itemView.findViewById(R.id.text_caller_name);
                timeText = (LatoTextView) itemView.findViewById(R.id.recent_call_time_text);
                subtitleText = (LatoTextView) itemView.findViewById(R.id.text_caller_sub_title);
                icon = (AppCompatImageView) itemView.findViewById(R.id.img_call_icon);
                infoButton = (AppCompatImageView) itemView.findViewById(R.id.button_recent_call_info);
                rowLayout = (RelativeLayout) itemView.findViewById(R.id.recent_call_item_row_layout);
                detailText = (LatoTextView) itemView.findViewById(R.id.text_call_center_agent);
            }
        }
    }


}
