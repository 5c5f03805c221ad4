/*
 * Shows the customer contact list in a RecyclerView, filled in batches from the local contact
 * table by a background load task whose batches reach the UI through ProgressForwarder. Two lists
 * are kept: allContacts holds every contact loaded or received, and displayedContacts holds what
 * the adapter shows, which filterContacts rebuilds from allContacts through ContactSearcher. Local
 * broadcasts for profile deletes and updates, and the result returned by the profile screen, patch
 * both lists in place. searchCustomers runs a paged server search whose pages replace the
 * displayed list and are also written to the local tables. Views are bound in onCreateView before
 * onActivityCreated starts the load and registers the receivers, which onDestroy unregisters.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CustomerAdapter;
import app.api.AnywhereWorksRequests;
import app.common.ContactFilterFactory;
import app.helpers.CommonHelper;
import app.helpers.ContactSearcher;
import app.helpers.DialogHelper;
import app.helpers.EventTracker;
import app.helpers.NetworkUtil;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import parser.ContactParser;
import app.util.EditTextHelper;
import app.ui.listeners.NavigationClickDispatcher;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.AddNewContactActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.ContactMethodDatabase;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * In select mode a tapped row is handed back to the calling activity; otherwise the tap opens the
 * contact's profile screen.
 */
public class CustomerContactsFragment extends Fragment {
    View rootView;
    TextView emptyView;

    RecyclerView recyclerView;
    CustomerAdapter adapter;
    Context context;
    /**
     * Current search text; filterContacts stores an empty query as null, so null means the full
     * list is shown.
     */
    String searchQuery;
    LatoTextView searchHint;
    /**
     * Rows the adapter shows; the adapter is built over this same list object, so the code changes
     * it with clear, add and set rather than reassigning it.
     */
    ArrayList<EntityJDO> displayedContacts = new ArrayList<>();
    /**
     * Every contact loaded from the table, added, or received by broadcast; filtering copies from
     * this list into displayedContacts.
     */
    ArrayList<EntityJDO> allContacts = new ArrayList<>();
    AnywhereWorksRequests api;
    private SharedPreferences prefs;
    NetworkUtil networkChecker;
    private DialogHelper dialogs;
    CommonHelper helper;
    LinearLayout progressLayout;
    LatoTextView addContactButton;
    /**
     * Set in onCreateView when the arguments contain select_contact, and read by
     * onContactSelected.
     */
    private boolean selectMode = false;
    /**
     * Request code for the profile screen, checked in onActivityResult to accept the returned
     * contact.
     */
    private int profileRequestCode = 1000;

    private ContactSearcher searchFilter;

    /**
     * Removes a contact from both lists when a CUSTOMER_PROFILE_DELETE broadcast carries it under
     * the entity bundle.
     */
    BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("entity");
            EntityJDO entity = null;
            if (bundle != null) {
                entity = (EntityJDO) bundle.get("entity_jdo");
                Log.d("CustomersContactsFragment", "the entity is" + entity);
            }
            // indexOf relies on EntityJDO equality; the ID comparison confirms the match before
            // anything is removed.
            int position = displayedContacts.indexOf(entity);
            if (position >= 0 && entity.getID().equals(displayedContacts.get(position).getID())) {
                displayedContacts.remove(entity);
                allContacts.remove(entity);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Applies an edited contact from a customer_profile_update broadcast to both lists.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("entity");
            EntityJDO entity = null;
            if (bundle != null) {
                entity = (EntityJDO) bundle.get("entity_jdo");
                Log.d("CustomersContactsFragment", "the entity is" + entity);
            }
            if (entity != null) {
                int position = displayedContacts.indexOf(entity);
                EditTextHelper.logMessage(" the position of the entity is ", position, "CustomersContactsFragment");
                // A contact currently on screen is replaced in both lists by ID and the adapter is
                // redrawn at once.
                if (position >= 0) {
                    if (entity.getID().equals(displayedContacts.get(position).getID())) {
                        displayedContacts.set(position, entity);
                        for (int i = 0; i < allContacts.size(); i++) {
                            if (allContacts.get(i).getID().equals(entity.getID())) {
                                allContacts.set(i, entity);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A contact not on screen is merged into allContacts by ID, or appended if no
                    // ID matches, so a new contact is not lost.
                    Boolean updated = false;
                    for (int i = 0; i < allContacts.size(); i++) {
                        if (allContacts.get(i).getID().equals(entity.getID())) {
                            allContacts.set(i, entity);
                            updated = true;
                        }
                    }
                    if (!updated) {
                        allContacts.add(entity);
                    }
                    // Re-running the filter lets the contact appear only if it matches the active
                    // query; with no query the displayed list is left unchanged.
                    if (searchQuery != null) {
                        filterContacts(searchQuery);
                    }
                }
            }
        }
    };


    public CustomerContactsFragment() {
        // Required empty public constructor
    }

    /**
     * Does nothing when the fragment has no activity; otherwise starts the load, sets the layout
     * manager and registers both receivers.
     */
    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        if (context != null) {
            new PreferenceHelper(context).getPreferences().edit();
            // The thread pool executor lets the load run alongside other AsyncTasks instead of
            // queuing behind them on the serial default.
            new ContactLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setItemPrefetchEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            // Each receiver gets its own filter, so delete and update actions reach separate
            // handlers.
            IntentFilter intentFilter = new IntentFilter();
            IntentFilter filter = new IntentFilter();
            filter.addAction("CUSTOMER_PROFILE_DELETE");
            intentFilter.addAction("customer_profile_update");
            LocalBroadcastManager.getInstance(context).registerReceiver(deleteReceiver, filter);
            LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, intentFilter);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contacts_customers, container, false);
        recyclerView = rootView.findViewById(R.id.customerContactsList);
        emptyView = rootView.findViewById(R.id.emptyView);
        rootView.findViewById(R.id.createCustomerButton);
        searchHint = rootView.findViewById(R.id.searchTextView);
        progressLayout = rootView.findViewById(R.id.progress);
        addContactButton = rootView.findViewById(R.id.addContact);
        context = getContext();
        api = new AnywhereWorksRequests();
        networkChecker = new NetworkUtil();
        prefs = new PreferenceHelper(context).getPreferences();
        dialogs = new DialogHelper();
        helper = new CommonHelper();
        searchFilter = new ContactSearcher();
        Bundle arguments = getArguments();
        // Only the presence of the key matters, not its value.
        if (arguments != null && arguments.containsKey("select_contact")) {
            selectMode = true;
        }
        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AddNewContactActivity.class).putExtra("contact", "contact"));
                getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });
        searchHint.setOnClickListener(new NavigationClickDispatcher(this, 22));
        return rootView;
    }

    /**
     * Puts a new contact at the top of both lists, scrolls to it (index 0) and refreshes with the
     * non-search empty text.
     */
    public final void addContact(EntityJDO contact) {
        displayedContacts.add(0, contact);
        allContacts.add(0, contact);
        recyclerView.scrollToPosition(displayedContacts.indexOf(contact));
        refreshList(false);
    }

    /**
     * The adapter is created on the first call that finds a non-empty list; later calls pass the
     * current query to it and redraw. Afterwards the list and the empty view are swapped by size.
     */
    public final void refreshList(Boolean isSearchActive) {
        try {
            if (adapter == null) {
                // While the list is empty the adapter stays null, so every later call comes back
                // through this branch until rows exist.
                if (displayedContacts != null && displayedContacts.size() > 0) {
                    adapter = new CustomerAdapter(context, displayedContacts, new FragmentItemClickListener(CustomerContactsFragment.this, 2));
                    adapter.updateQuery(searchQuery);
                    recyclerView.setAdapter(adapter);
                }
            } else {
                adapter.updateQuery(searchQuery);
                adapter.notifyDataSetChanged();
            }
            // For example, a search with no matches passes true and shows the no-search-found
            // text, while an empty initial load passes false and shows no-customers-found.
            if (displayedContacts.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(isSearchActive ? getString(R.string.no_search_found) : getString(R.string.no_customers_found));
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            // Errors are reported and swallowed so a failed refresh leaves the screen as it was
            // instead of crashing.
            SentryLogger.SentryReporter.reportException(exception);
            exception.printStackTrace();
        }
    }

    /**
     * Stores the query, hides the search hint and rebuilds displayedContacts from allContacts:
     * through ContactSearcher for a non-empty query, or as a full copy for an empty one.
     */
    public final void filterContacts(String query) {
        if (!query.equals("")) {
            searchQuery = query;
        } else {
            searchQuery = null;
        }
        searchHint.setVisibility(View.GONE);
        if (!query.isEmpty()) {
            searchFilter.search(query, allContacts, new ContactSearcher.SearchCallback() {
                @Override
                public void onResult(List<EntityJDO> results) {
                    // The callback replaces the displayed rows with the matches and refreshes with
                    // the search empty text.
                    displayedContacts.clear();
                    displayedContacts.addAll(results);
                    refreshList(true);
                }

            });
        } else {
            // An empty query, for example filterContacts(""), clears searchQuery and shows every
            // loaded contact again.
            displayedContacts.clear();
            displayedContacts.addAll(allContacts);
            refreshList(false);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == profileRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            EntityJDO contactEntity = (EntityJDO) bundle.get("entity_jdo");
            if (contactEntity != null) {
                int index = allContacts.indexOf(contactEntity);
                if (index != -1) {
                    allContacts.set(index, contactEntity);
                }
                int position = displayedContacts.indexOf(contactEntity);
                if (position != -1) {
                    displayedContacts.set(position, contactEntity);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deleteReceiver);
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("CustomersContactsFragment", "calling onresume");
    }

    public static final int DEFAULT_VALUE = 0;

    /**
     * Handles a tap on a row of displayedContacts at the given position.
     */
    public static void onContactSelected(CustomerContactsFragment customerContactsFragment, int position) {
        // In select mode the tapped contact goes back under the entity extra with RESULT_OK and
        // the activity finishes.
        if (customerContactsFragment.selectMode) {
            CommonHelper.hideKeyboard(customerContactsFragment.getActivity());
            Intent returnIntent = new Intent();
            returnIntent.putExtra("entity", customerContactsFragment.displayedContacts.get(position));
            customerContactsFragment.getActivity().setResult(Activity.RESULT_OK, returnIntent);
            customerContactsFragment.getActivity().finish();
            // Returning here skips the profile path, since the activity is finishing.
            return;
        }
        // Otherwise the contact is opened in ViewProfileActivity inside a bundle under
        // bundle_detail, with its source and entity-type flag.
        EntityJDO contact = customerContactsFragment.displayedContacts.get(position);
        Intent intent = new Intent(customerContactsFragment.context, ViewProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity_jdo", contact);
        bundle.putString("source_activity", "CustomersContactsFragment");
        bundle.putBoolean("is_entity_type", true);
        intent.putExtra("bundle_detail", bundle);
        // The request code lets onActivityResult pick up the contact edited on the profile screen.
        customerContactsFragment.startActivityForResult(intent, customerContactsFragment.profileRequestCode);
        customerContactsFragment.getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        new EventTracker(customerContactsFragment.context).trackEvent("Customer Profile", new EventTracker(customerContactsFragment.context).getEventProperties());
    }

    /**
     * Starts the server search for the current query only when online and the query is non-empty;
     * when offline it shows a toast instead.
     */
    public static void searchCustomers(CustomerContactsFragment customerContactsFragment) {
        if (customerContactsFragment.networkChecker.isConnected(customerContactsFragment.context)) {
            if (!customerContactsFragment.searchQuery.isEmpty()) {
                customerContactsFragment.new ContactSearchTask(customerContactsFragment.searchQuery).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            DialogHelper.showToast(customerContactsFragment.context, "There is no internet connection");
        }
    }

    /**
     * Loads customers from ContactTable in batches on a worker thread and feeds each batch to
     * onProgressUpdate.
     */
    final class ContactLoadTask extends AsyncTask<Void, List<EntityJDO>, Void> {
        ContactTable database;

        ContactLoadTask() {
            this.database = new ContactTable(context);
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // The spinner is hidden again when the first batch arrives.
            progressLayout.setVisibility(View.VISIBLE);
        }


        @Override
        protected final Void doInBackground(Void... params) {
            // Batches arrive through ProgressForwarder, which calls onProgressUpdate directly
            // instead of using publishProgress.
            database.loadCustomersInBatches(new ProgressForwarder(CustomerContactsFragment.ContactLoadTask.this));
            return null;
        }

        /**
         * Appends each batch to allContacts and updates the view; batches arriving after the
         * fragment has lost its activity are dropped.
         */
        @Override
        protected final void onProgressUpdate(List<EntityJDO>... list) {
            super.onProgressUpdate(list);
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // The work is posted to the UI thread because this method is called directly by
            // ProgressForwarder rather than through AsyncTask's own main-thread dispatch.
            activity.runOnUiThread(() -> {
                progressLayout.setVisibility(View.GONE);
                allContacts.addAll(list[0]);
                // The first batch builds the adapter through refreshList.
                if (adapter == null) {
                    displayedContacts.addAll(list[0]);
                    refreshList(false);
                } else if (searchQuery == null || searchQuery.isEmpty()) {
                    displayedContacts.addAll(list[0]);
                    // With 50 rows shown and a batch of 20, the list grows to 70 and rows 50 to 69
                    // are inserted.
                    adapter.notifyItemRangeInserted(displayedContacts.size() - list[0].size(), list[0].size());
                } else {
                    filterContacts(searchQuery);
                }
            });
        }

        @Override
        protected final void onPostExecute(Void param) {
            super.onPostExecute(param);
        }
    }


    /**
     * Searches the server page by page for one query, saves each page in the local tables and
     * streams it into the displayed list.
     */
    private final class ContactSearchTask extends AsyncTask<Void, List<EntityJDO>, Boolean> {
        String query;

        ContactCollection result;
        Dialog progressDialog;
        /**
         * Lets only the first page clear the old rows and close the dialog.
         */
        boolean firstUpdate = true;

        public ContactSearchTask(String query) {

            this.query = query;

        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            // The dialog stays up until the first page arrives or the task ends.
            progressDialog = dialogs.showMessageDialog(context, "Fetching contacts...");

        }

        @Override
        protected final Boolean doInBackground(Void... arg0) {
            try {
                Log.d("CustomersContactsFragment", "SEARCH CUSTOMER :doInBackground ");
                String response = null;
                String filterType = "ALL";
                // When the is_fhir preference is set, the filter name comes from
                // ContactFilterFactory with 2 for a numeric query and 1 otherwise; without it ALL
                // is used.
                if (prefs.getBoolean("is_fhir", false)) {
                    filterType = ContactFilterFactory.getFilterName(CommonHelper.isNumeric(query) ? 2 : 1);
                }
                String cursor = null;
                // One request per page; cursor carries the server's paging token and null ends the
                // loop.
                do {
                    int httpRequestResponse;
                    JSONObject object;
                    // The first request sends a null cursor; later ones send the cursor from the
                    // previous page.
                    HttpHelper httpHelper = api.searchCustomers(prefs.getString("account_id", ""), query, filterType, prefs.getString("fullAuth_accessToken", ""), cursor);
                    httpRequestResponse = httpHelper.getResponseStatusCode();
                    if (httpRequestResponse == 200) {
                        response = httpHelper.getResponseData();
                        Log.d("CustomersContactsFragment", "SEARCH CUSTOMER :response " + response);
                        object = new JSONObject(response);
                        // Parses only the customers array under data, tagging each entry as a
                        // customer.
                        result = ContactParser.parseContacts(object.getJSONObject("data").getJSONArray("customers").toString(), EntityJDO.ContactType.CUSTOMER);
                        // Each page is saved to the contact and contact-method tables before it is
                        // shown.
                        new ContactTable(context).insertContacts(result.getContactList());
                        new ContactMethodDatabase(context).insertContactMethods(result.getContactMethodList());
                        // Stop paging when the cursor is missing, repeated or empty
                        if (!object.getJSONObject("data").has("cursor") || cursor != null && cursor.equals(object.getJSONObject("data").getString("cursor")) || (cursor = object.getJSONObject("data").getString("cursor")).isEmpty()) {
                            // The assignment inside the condition stores the new cursor for the
                            // next request; for example cursors A then A again stop after the
                            // second page, and an empty cursor stops after its own page.
                            cursor = null;
                        }
                        List<EntityJDO> contactList = result.getEntityList();

                        // Unnamed contacts show their first active phone number instead
                        for (EntityJDO entityJDO : contactList) {
                            if (entityJDO.getFirstName().equalsIgnoreCase("unknown")) {
                                for (ContactMethod method : entityJDO.getContactMethods()) {
                                    if (method.getStatus().equalsIgnoreCase("ACTIVE")) {
                                        if (method.getValue() != null && !method.getValue().equals("") && method.getType().equals("phone")) {
                                            entityJDO.setFirstName(method.getValue());
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // publishProgress hands the page to onProgressUpdate on the main thread.
                        publishProgress(contactList);
                    } else {
                        // A status other than 200 ends paging without an exception, so the task
                        // still returns true and no failure toast is shown.
                        cursor = null;
                    }
                } while (cursor != null);
                return true;
            } catch (Exception exception) {
                SentryLogger.SentryReporter.reportException(exception);
                exception.printStackTrace();
                return false;
            }
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.d("CustomersContactsFragment", "SEARCH CUSTOMER : on postExecute");
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result) {
            } else {
                DialogHelper.showToast(context, "Unable to search customers, please try again");
            }
        }

        @SafeVarargs
        @Override
        protected final void onProgressUpdate(List<EntityJDO>... list) {
            super.onProgressUpdate(list);
            if (firstUpdate) {
                firstUpdate = false;
                displayedContacts.clear();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            displayedContacts.removeAll(list[0]);
            displayedContacts.addAll(list[0]);
            refreshList(true);
            searchHint.setVisibility(View.GONE);
        }

    }
}
