/*
 * Hosts a three-screen search flow in one container: a search fragment, a results fragment and a
 * leads fragment, with one shown at a time. Fragment switches share the transaction field. Each
 * show method starts a transaction, hides the others, shows its target, commits, and records the
 * screen in currentStep so that back navigation can step back one screen. On creation a background
 * task loads active staff and stream entities into the contact and lead lists, then fills the
 * fragments on the UI thread. updateEntities merges later entity batches into those lists, and a
 * local session_expired broadcast shows an error dialog.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.helpers.CommonHelper;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.ui.AccountTab;
import app.ui.ActionHandler;
import app.ui.SearchFragment;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.database.StreamDatabase;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity {

    // UI components
    private FrameLayout container;
    /**
     * The three fragments are created in onCreate and added to the same container once; after that
     * they are only shown or hidden, never replaced.
     */
    private SearchFragment searchFragment;
    private AccountTab resultsFragment;
    private ActionHandler leadsFragment;

    private FragmentManager fragmentManager;
    /**
     * Holds the transaction currently being built. hideAllFragments sets it, and the caller must
     * add its show step and commit on this same field before another method begins a new one.
     */
    private FragmentTransaction transaction;

    // Data holders
    private ArrayList<EntityJDO> allEntities = new ArrayList<>();
    private ArrayList<EntityJDO> contactEntities = new ArrayList<>();
    private ArrayList<EntityJDO> customerEntities = new ArrayList<>();
    private ArrayList<EntityJDO> leadEntities = new ArrayList<>();
    /**
     * Contacts followed by leads, rebuilt on the first progress update and handed as a copy to the
     * search fragment's recent list.
     */
    private ArrayList<EntityJDO> combinedEntities = new ArrayList<>();
    /**
     * Snapshot of allEntities taken on the first progress update.
     */
    private ArrayList<EntityJDO> previousEntities = new ArrayList<>();

    /**
     * 1 means the search fragment is showing, 2 the results fragment and 3 the leads fragment;
     * onBackPressed reads it to choose the previous screen.
     */
    private int currentStep = 1;

    //region Hide all fragments
    private void hideAllFragments() {
        // Begins a fresh transaction and hides all three fragments without committing, so the
        // caller can show one fragment in the same transaction and commit once.
        this.transaction = this.fragmentManager.beginTransaction();
        this.transaction.hide(this.searchFragment);
        this.transaction.hide(this.resultsFragment);
        this.transaction.hide(this.leadsFragment);
    }
    //endregion

    //region Clear search results
    public final void resetResults() {
        this.resultsFragment.resetSearch();
    }
    //endregion

    //region Show customer list
    public final void showCustomerList(ArrayList<EntityJDO> customers) {
        // The customer list is handed to the results fragment before the switch, so it is in place
        // when the fragment is shown.
        this.resultsFragment.setCustomerList(customers);
        hideAllFragments();
        // The animations set here apply only to the show operation added after them; the hide
        // operations were already added by hideAllFragments.
        this.transaction.setCustomAnimations(2130771983, 2130772038)
                .show(this.resultsFragment);
        this.transaction.commit();
        currentStep = 2;
    }
    //endregion

    //region Show results fragment
    public final void showResultsFragment() {
        // Moves focus from the search input to the results view before switching, so the hidden
        // search field does not keep focus.
        searchFragment.searchInput.clearFocus();
        resultsFragment.view.requestFocus();
        // Builds its own transaction instead of calling hideAllFragments, because only the two
        // fragments not being shown need hiding.
        transaction = fragmentManager.beginTransaction();
        transaction.hide(searchFragment);
        transaction.hide(leadsFragment);
        transaction.setCustomAnimations(2130772035, 2130771982)
                .show(resultsFragment);
        transaction.commit();
        currentStep = 2;
    }
    //endregion

    //region Show lead list
    public final void showLeadList(ArrayList<EntityJDO> leads) {
        leadsFragment.setLeadList(leads);
        hideAllFragments();
        transaction.setCustomAnimations(2130772035, 2130771982)
                .show(leadsFragment);
        transaction.commit();
        // Step 3 is the deepest screen; pressing back from here returns to the results fragment.
        currentStep = 3;
    }
    //endregion

    //region Update entity data
    public final void updateEntities(ArrayList<EntityJDO> updatedEntities) {
        // allEntities only grows. Each call appends the batch, and the loop below rescans every
        // entity added so far, including earlier batches.
        this.allEntities.addAll(updatedEntities);
        ArrayList<EntityJDO> foundContacts = new ArrayList<>();
        ArrayList<EntityJDO> foundLeads = new ArrayList<>();
        ArrayList<EntityJDO> foundCustomers = new ArrayList<>();

        // Entities already in contactEntities or leadEntities move to the front of that list, in
        // allEntities order. Matching uses EntityJDO equality through contains and remove. For
        // example, contacts [A, B, C] with allEntities [C, A] become [C, A, B]. Customers are
        // collected only when in neither list and not already in customerEntities.
        for (EntityJDO entity : this.allEntities) {
            if (this.contactEntities.contains(entity)) {
                this.contactEntities.remove(entity);
                foundContacts.add(entity);
            } else if (this.leadEntities.contains(entity)) {
                this.leadEntities.remove(entity);
                foundLeads.add(entity);
            } else if (entity.getType() == EntityJDO.EntityType.CONTACT &&
                    entity.getUserType() == EntityJDO.ContactType.CUSTOMER &&
                    !this.customerEntities.contains(entity)) {
                foundCustomers.add(entity);
            }
        }

        // Found items are inserted at index 0 in the order they were met, so they lead each list
        // ahead of entries not seen in allEntities.
        this.contactEntities.addAll(0, foundContacts);
        this.customerEntities.addAll(0, foundCustomers);
        this.leadEntities.addAll(0, foundLeads);
        // Passes the activity's own contact list object, whereas the first load passes a copy.
        this.resultsFragment.setContactList(this.contactEntities);
    }
    //endregion

    //region Entity data loading task
    final class SearchLoadTask extends AsyncTask<Void, List<EntityJDO>, Boolean> {
        /**
         * Entities filtered out of later progress batches before those batches are appended to
         * customerEntities.
         */
        ArrayList<EntityJDO> removedEntities = new ArrayList<>();
        /**
         * True until the first progress update has filled the fragments; later updates take the
         * other branch of onProgressUpdate.
         */
        boolean firstLoad = true;

        @Override
        protected final Boolean doInBackground(Void[] voids) {
            Boolean success;
            SearchActivity activity = SearchActivity.this;
            try {
                ContactTable contactTable = new ContactTable(activity);
                activity.contactEntities.clear();
                activity.leadEntities.clear();
                activity.customerEntities.clear();
                activity.contactEntities.addAll(contactTable.getActiveStaff());
                activity.leadEntities.addAll(new StreamDatabase(activity).getEntities());
                // Publishes an empty array only to trigger onProgressUpdate on the UI thread,
                // where the fragments can be touched.
                publishProgress(new List[0]);
                success = true;
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        protected final void onPostExecute(Boolean success) {
            super.onPostExecute(success);
        }

        @Override
        protected final void onProgressUpdate(List<EntityJDO>[] progressData) {
            List<EntityJDO>[] updatedEntities = progressData;
            super.onProgressUpdate(updatedEntities);
            // The first update copies the loaded lists into the fragments and returns. At this
            // point allEntities holds only what updateEntities has added so far.
            if (this.firstLoad) {
                SearchActivity activity = SearchActivity.this;
                activity.combinedEntities.clear();
                activity.combinedEntities.addAll(activity.contactEntities);
                activity.combinedEntities.addAll(activity.leadEntities);
                activity.previousEntities.clear();
                activity.previousEntities.addAll(activity.allEntities);
                SearchFragment searchFragment = activity.searchFragment;
                new ArrayList(activity.allEntities);
                // Each fragment receives a new ArrayList copy, so the activity's later edits to
                // its own lists do not change the objects handed over.
                searchFragment.setRecentList(new ArrayList(activity.combinedEntities));
                activity.resultsFragment.setContactList(new ArrayList(activity.contactEntities));
                this.firstLoad = false;
                return;
            }

            // Later batches drop any entity found in removedEntities and append the rest to
            // customerEntities without a duplicate check.
            updatedEntities[0].removeAll(this.removedEntities);
            SearchActivity.this.customerEntities.addAll(updatedEntities[0]);
        }
    }
    //endregion

    @Override
    public final Intent getIntent() {
        Intent intent = super.getIntent();
        return intent;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 1011 with RESULT_OK steps back one screen, exactly as the back key
        // would, leaving the activity if the search fragment is showing.
        if (requestCode == 1011 && resultCode == RESULT_OK) {
            onBackPressed();
        }
    }

    //region Back navigation handling
    @Override
    public final void onBackPressed() {
        // On the search screen the back key leaves the activity and plays an exit transition; on
        // the other screens it moves back one screen inside the activity.
        if (this.currentStep == 1) {
            super.onBackPressed();
            overridePendingTransition(2130772019, 2130772025);
            return;
        }

        hideAllFragments();
        // From the results screen it shows search again, clears the results and refocuses the
        // input; from the leads screen it shows results and refreshes the lead list.
        if (this.currentStep == 2) {
            this.transaction.setCustomAnimations(2130771983, 2130772038);
            this.transaction.show(this.searchFragment);
            this.resultsFragment.resetSearch();
            this.searchFragment.searchInput.requestFocus();
            this.currentStep = 1;
        } else {
            this.transaction.setCustomAnimations(2130771983, 2130772038);
            this.transaction.show(this.resultsFragment);
            this.leadsFragment.refreshLeadList();
            this.currentStep = 2;
        }

        // One commit covers both branches, since hideAllFragments only started the transaction.
        this.transaction.commit();
    }
    //endregion

    //region Activity lifecycle
    @Override
    protected final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558489);

        this.container = (FrameLayout) findViewById(R.id.container);
        // The fragments must exist before the load task starts, because its progress update writes
        // into them.
        this.searchFragment = new SearchFragment();
        this.resultsFragment = new AccountTab();
        this.leadsFragment = new ActionHandler();

        new PreferenceHelper(this);
        this.fragmentManager = getSupportFragmentManager();
        this.transaction = this.fragmentManager.beginTransaction();
        // All three fragments go into the same container in one transaction. Hiding results and
        // leads leaves the search fragment visible, which matches currentStep 1.
        this.transaction.add(this.container.getId(), this.searchFragment);
        this.transaction.add(this.container.getId(), this.resultsFragment);
        this.transaction.add(this.container.getId(), this.leadsFragment);
        this.transaction.hide(this.resultsFragment);
        this.transaction.hide(this.leadsFragment);
        this.transaction.commit();

        Log.d("SearchActivity", "Intent Value for action -- " + getIntent());

        // Runs on the shared thread pool instead of AsyncTask's serial executor, so it does not
        // wait behind other AsyncTasks.
        new SearchLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        // Registered here and unregistered in onDestroy, so the dialog can only appear between
        // creation and destruction of the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                this.sessionExpiredReceiver,
                new IntentFilter("session_expired")
        );
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.sessionExpiredReceiver);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        // Only logs the new intent's action. setIntent is not called, so getIntent still returns
        // the intent that started the activity.
        super.onNewIntent(intent);
        String action = intent.getAction();
        Log.d("SearchActivity", "Google Action - " + action);
    }
    //endregion

    //region Session expired receiver
    BroadcastReceiver sessionExpiredReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Log.i("SearchActivity", "=============mSessionExpiredReceiver============");
            CommonHelper.showErrorDialog(SearchActivity.this);
        }
    };
    //endregion
}
