/*
 * Shows a searchable list of staff contacts for starting calls, with stored recents first, above a
 * nested recent-call history. A background task loads active staff from the contact table and
 * merges them with the recents read from preferences. A local broadcast can later replace the
 * recents, and typing filters by name prefix. Three lists share the state: allContacts (recents,
 * then the rest of the staff), frequentContacts (the default view) and displayedContacts, which
 * the adapter holds and refreshList redraws. A row tap goes through CallItemClickListener to
 * startCall, which checks the network and call state, then opens the chat with a stored or newly
 * fetched meeting link.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.adapter.UserListAdapter;
import app.callbacks.MeetLinkCallback;
import app.helpers.AnalyticsTracker;
import app.helpers.CommonHelper;
import app.helpers.DialogHelper;
import app.helpers.GoogleLinkHelper;
import app.helpers.MeetLinkTask;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.helpers.TimeHelper;

public class CallFragment extends Fragment {
    private AppCompatImageView statusIcon;
    private LatoTextView headerLabel;
    private RecyclerView recentList;
    private LatoEditText searchInput;
    private UserListAdapter adapter;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Parses the stored recent-list JSON in loadRecentContacts.
     */
    private ObjectMapper mapper;
    private CallItemClickListener itemListener;
    /**
     * Stored recents, or every loaded staff member when none are stored; shown whenever the search
     * box is blank.
     */
    private ArrayList<EntityJDO> frequentContacts = new ArrayList<>();
    /**
     * The adapter's backing list; it is only cleared and refilled in place, never reassigned,
     * because the adapter keeps this reference.
     */
    private ArrayList<EntityJDO> displayedContacts = new ArrayList<>();
    /**
     * Every searchable contact, recents first and then the staff not among them.
     */
    private ArrayList<EntityJDO> allContacts = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.recent_chat_list, container, false);

        // Kept as a field because onDestroy, the receiver, the load task and the static helpers
        // all use it.
        context = getContext();

        searchInput = (LatoEditText) rootView.findViewById(R.id.chat_list_enter_contacts);
        headerLabel = (LatoTextView) rootView.findViewById(R.id.contacts_header_label);
        recentList = (RecyclerView) rootView.findViewById(R.id.listview);
        statusIcon = (AppCompatImageView) rootView.findViewById(R.id.imgbtn_chat_istyping);

        ((LinearLayout) rootView.findViewById(R.id.chat_window_message_status)).setVisibility(View.GONE);
        mapper = new ObjectMapper();
        preferences = new PreferenceHelper(context).getPreferences();

        // The typing indicator of the shared layout has no use here; it is hidden and disabled but
        // keeps its space.
        statusIcon.setVisibility(View.INVISIBLE);
        statusIcon.setEnabled(false);

        rootView.findViewById(R.id.transactions_title).setVisibility(View.VISIBLE);
        // The call history shows under its title, in the tab's own container.
        getChildFragmentManager().beginTransaction().replace(R.id.recent_calls_container, new RecentCallsFragment()).commit();
        new CommonHelper();
        AnalyticsTracker.getInstance(context);

        rootView.findViewById(R.id.reminder_overlay).setVisibility(View.GONE);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Until the load task fills allContacts, typing changes nothing.
                if (allContacts.size() > 0) {
                    // Only the blank check trims. The filter itself is lower-cased but not
                    // trimmed, so " an" matches only names that begin with a space.
                    String filter = searchInput.getText().toString().toLowerCase();
                    boolean isNoFilter = "".equalsIgnoreCase(filter.trim());
                    if (!isNoFilter) {
                        displayedContacts.clear();
                        for (EntityJDO contactJDO : allContacts) {
                            // Keeps a contact when its name, or a non-empty last name, starts with
                            // the filter. For example, "an" keeps a name "Anna" but not "Joan".
                            if (contactJDO.getName().toLowerCase().startsWith(filter) || (!TextUtils.isEmpty(contactJDO.getLastName()) && contactJDO.getLastName().toLowerCase().startsWith(filter))) {
                                displayedContacts.add(contactJDO);
                            }
                        }
                        headerLabel.setText("Results");
                    } else {
                        // A blank box restores the frequent list.
                        displayedContacts.clear();
                        displayedContacts.addAll(frequentContacts);
                        headerLabel.setText("Frequents");
                    }
                    refreshList();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Must exist before the first refreshList call, which passes it into the adapter.
        itemListener = new CallItemClickListener(this);

        // Runs on the thread pool so the database read stays off the main thread; the results are
        // applied in onPostExecute.
        new LoadContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Paired with the unregister in onDestroy. The action string must match the check in
        // recentReceiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                recentReceiver, new IntentFilter("recent_list_updated")
        );

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver object from the same manager used at registration.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(recentReceiver);
    }

    /**
     * Replaces the recents with the broadcast list, moves those entries to the front of
     * allContacts and resets the view to the recents, dropping any search result on screen.
     */
    BroadcastReceiver recentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("recent_list_updated")) {
                List<EntityJDO> entityList = (List<EntityJDO>) intent.getSerializableExtra("recent_chat_list");
                // A missing extra leaves all three lists unchanged.
                if (entityList != null) {
                    frequentContacts.clear();
                    frequentContacts.addAll(entityList);

                    // Removing before inserting keeps entries from being doubled. removeAll uses
                    // EntityJDO.equals, so equal entries are moved to the front rather than added
                    // twice.
                    allContacts.removeAll(entityList);
                    allContacts.addAll(0, entityList);

                    displayedContacts.clear();
                    displayedContacts.addAll(frequentContacts);

                    refreshList();
                }
            }
        }
    };

    /**
     * Reads active staff on a worker thread, then rebuilds all three lists on the main thread.
     */
    final class LoadContactsTask extends AsyncTask<Void, Void, Void> {


        /**
         * Filled on the worker thread and read only in onPostExecute, which runs after
         * doInBackground returns.
         */
        private final ArrayList<EntityJDO> loadedStaff = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            loadedStaff.addAll(new ContactTable(context).getActiveStaff());
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);

            // Check in preferences
            frequentContacts.clear();
            allContacts.clear();
            displayedContacts.clear();
            displayedContacts.addAll(loadedStaff);
            // Recents come from preferences, not the database, so they can include entries that
            // are not among the loaded staff.
            frequentContacts.addAll(CallFragment.loadRecentContacts(CallFragment.this));
            allContacts.addAll(frequentContacts);
            // Example: with staff A, B, C and stored recents [B], frequentContacts is [B],
            // displayedContacts goes from [A, B, C] to [A, C], and allContacts becomes [B, A, C].
            displayedContacts.removeAll(frequentContacts);
            allContacts.addAll(displayedContacts);

            // With no recents, the remaining staff become the frequent list, so the default view
            // is empty only when no staff were loaded either.
            if (frequentContacts.size() == 0) {
                frequentContacts.addAll(displayedContacts);
            }

            // After loading, the recents (or, without any, the staff) are shown.
            displayedContacts.clear();
            displayedContacts.addAll(frequentContacts);

            refreshList();
        }
    }

    /**
     * Static bridge to the private openChat for callers outside this class.
     */
    public static void openChatWithLink(CallFragment fragment, EntityJDO entityJDO, String meetLink) {
        fragment.openChat(entityJDO, meetLink);
    }

    /**
     * Checks in turn for no network, an own status that mentions a call, an out-of-range position,
     * and a contact with presence peers. Each check shows a toast (except the range check) and
     * returns. Otherwise it opens the chat with the stored meeting link, or first fetches a new
     * one when the stored link is empty or older than five days.
     */
    public static void startCall(CallFragment callFragment, int position) {
        // Check for internet connection
        ConnectivityManager connectivityManager = (ConnectivityManager) callFragment.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        if (!isConnected) {
            DialogHelper.showToast(callFragment.context, "There is no internet connection");
            return;
        }

        // Any status label containing "call" in any case, such as "On Call", blocks a new call.
        if (StatusFragment.getStatusLabel().toLowerCase().contains("call")) {
            DialogHelper.showToast(callFragment.context, "You are already on call");
            return;
        }

        // Rejects a position such as -1, or one past the end of a list that has shrunk.
        if (position < 0 || position >= callFragment.displayedContacts.size()) {
            return;
        }

        EntityJDO entityJDO = callFragment.displayedContacts.get(position);

        Boolean isOnCall = false;
        // Missing presence or peer data throws here and is treated as not on call.
        try {
            int peers = entityJDO.getPresenceJDO().getPeersList().size();
            if (peers > 0) {
                isOnCall = true;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        if (isOnCall) {
            DialogHelper.showToast(callFragment.context, "User is on call");
            return;
        }

        TimeHelper timeHelper = new TimeHelper(callFragment.context);

        String meetLink = callFragment.preferences.getString("google_meet_link", "");
        // Defaults to the current server time, so a stored link without a stored time counts as
        // fresh.
        Long generatedTime = callFragment.preferences.getLong("google_link_generated_time", timeHelper.getServerTime());
        if (meetLink.isEmpty() || timeHelper.isOlderThanFiveDays(generatedTime)) {
            // Get a new link before opening the chat
            MeetLinkTask meetLinkTask = new MeetLinkTask(callFragment.context, new MeetLinkCallback(callFragment, entityJDO));
            meetLinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        CallFragment.openChatWithLink(callFragment, callFragment.displayedContacts.get(position), meetLink);
    }

    /**
     * Each opened chat uses up the stored link. The keys are removed so that the next startCall
     * finds no link and fetches one, unless GoogleLinkHelper has stored a new link by then.
     */
    private void openChat(EntityJDO entityJDO, String meetLink) {

        // Reset google link status
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("google_meet_link");
        editor.remove("google_link_generated_time");
        editor.apply();

        Log.d("CallFragment","fetchAndPersistGoogleLink from CallFragment");
        new GoogleLinkHelper().fetchAndPersistGoogleLink(context);

        Intent chatIntent = new Intent(context, ChatActivity.class);
        chatIntent.putExtra("entity", entityJDO);
        chatIntent.putExtra("source_activity", "CallFragment");
        chatIntent.putExtra("google_meeting_link", meetLink);

        context.startActivity(chatIntent);
        // Applies the slide animation to the activity transition that has just started.
        getActivity().overridePendingTransition(R.anim.slide_down_up_exit_anim, R.anim.anim_hold);
    }

    /**
     * The first call creates the adapter. A list view without it gets the adapter and a layout
     * manager. Later calls only notify the existing adapter.
     */
    public void refreshList() {
        if (adapter == null) {
            // The adapter keeps displayedContacts by reference, which is why every list change is
            // done in place.
            adapter = new UserListAdapter(context, displayedContacts, itemListener);
        }
        // This check also covers a recreated view: the new RecyclerView has no adapter, so it gets
        // the kept adapter and a fresh layout manager.
        if (recentList.getAdapter() != adapter) {
            recentList.setLayoutManager(new LinearLayoutManager(context));
            recentList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the CONTACT-type entries of the stored recent list in stored order. It returns an
     * empty list when the recent_users key is absent or the JSON cannot be parsed.
     */
    static ArrayList<EntityJDO> loadRecentContacts(CallFragment fragment) {
        ArrayList<EntityJDO> contacts = new ArrayList<>();

        // Only contacts are taken from the stored recent list
        if (fragment.preferences.getString("recent_users", null) != null) {
            try {
                // The list is read from all_recent_list with "[]" as the default, while the
                // presence check above uses recent_users; an absent all_recent_list gives an empty
                // list.
                List<EntityJDO> recentList = fragment.mapper.readValue(fragment.preferences.getString("all_recent_list", "[]"), new RecentContactsTypeToken());
                for (EntityJDO entityJDO : recentList) {
                    if (entityJDO.getType() == EntityJDO.EntityType.CONTACT) {
                        contacts.add(entityJDO);
                    }
                }
            } catch (IOException err) {
                SentryLogger.SentryReporter.reportException(err);
                err.printStackTrace();
            }
        }
        return contacts;
    }

}
