/*
 * Shows the interactions of one folder, chosen by the "inbox_type" extra and shown with a trash
 * label only for TRASH, in a RecyclerView fed by the InboxManager instance for that folder type.
 * The manager fills the shared interactions list page by page and reports back through the
 * ChatCallback methods refresh, submit and clear2. Local sync broadcasts patch that list from
 * InteractionDao or trigger a reload. Scrolling to the last row requests the next page. Checking
 * or long-pressing rows builds a selection of up to 20 that survives refreshes. Tapping a row
 * opens the detail screen under request code 110, whose result updates or removes rows.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.object.AssetAccount;
import com.dalsanix.anywhereworks.object.Interaction;

import app.adapter.InteractionAdapter;
import app.dralafen.InteractionDiffCallback;
import app.helpers.AnalyticsTracker;
import app.helpers.DialogHelper;
import app.helpers.InteractionSyncStore;
import app.helpers.PreferenceHelper;
import app.ui.listeners.ArchiveOrTrashRunnable;
import app.ui.listeners.InteractionTimeComparator;
import app.ui.listeners.ToolbarClickListener;
import chat.sorting.ChatCallback;
import chat.sorting.InboxManager;
import util.ResultUnwrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class ArchiveOrTrashActivity extends AppCompatActivity implements ChatCallback {
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * One list object shared by the adapter, the presenter's loadInteractions calls and the
     * receiver; refresh() clears and refills it rather than reassigning it.
     */
    ArrayList<Interaction> interactions = new ArrayList<>();
    LinearLayout loadingView;
    private LinearLayout emptyView;
    private LatoTextView trashLabel, selectionActionText, selectedCountText, titleText;
    /**
     * True while a scroll-triggered page load is in flight. refresh() clears it only when no sync
     * is running, and clear2() always clears it; while it is set, swipe and scroll do not start
     * another load.
     */
    private boolean isRefreshing = false;
    LatoTextView welcomeText;
    AppCompatImageView moveIcon,selectIcon;
    /**
     * Set false after returning from the detail screen and set back to true at the end of every
     * scroll callback, so it blocks paging for just one scroll callback.
     */
    private boolean hasMorePages= true;
    private boolean inSelectionMode = false;
    /**
     * Raw list of selected Interaction objects, capped at 20 by toggleSelection and pruned in
     * refresh() to items still in the list.
     */
    private ArrayList selectedInteractions = new ArrayList();
    private InteractionAdapter adapter;
    InboxManager.FolderType inboxType;
    /**
     * Comes only from the "asset_account_list" entry of the incoming bundle, stays null when that
     * is absent, and is passed on unchanged to the detail screen.
     */
    private ArrayList<AssetAccount> assetAccounts = null;

    InboxManager presenter;

    /**
     * Checking and long-pressing behave the same: both enter selection mode and toggle the row. A
     * plain tap toggles only while in selection mode and otherwise opens the detail screen.
     */
    InteractionAdapter.InteractionListener itemListener = new InteractionAdapter.InteractionListener() {
        @Override
        public void onItemCheck(int position) {
            if (!inSelectionMode) {
                inSelectionMode = true;
            }
            toggleSelection(position);
        }

        @Override
        public void onItemLongClick(int position) {
            if (!inSelectionMode) {
                inSelectionMode = true;
            }
            toggleSelection(position);
        }

        @Override
        public void onItemClick(int position) {
            if (inSelectionMode) {
                toggleSelection(position);
            } else {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance(ArchiveOrTrashActivity.this);
                tracker.logEvent("Message Viewed", "Archive", "");
                tracker.logEvent("Message View Mode", "By Tap", "");
                Intent intent = new Intent(ArchiveOrTrashActivity.this, MessageDetailActivityNew.class);
                Bundle bundle = new Bundle();
                // The whole list goes along with the tapped index so the detail screen can page
                // through it; the changed items come back in onActivityResult.
                bundle.putParcelableArrayList("interaction_list", interactions);
                bundle.putInt("current_interaction_position", position);
                bundle.putSerializable("inbox_type",presenter.getFolderType());
                bundle.putParcelableArrayList("asset_account_list", assetAccounts);
                intent.putExtra("bundle_detail", bundle);
                startActivityForResult(intent, 110);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        }

        @Override
        public void onCountChanged(InboxManager.FolderType type, int unreadCount) {

        }

    };
    /**
     * Registered in onCreate and unregistered in onDestroy. Only the sync-update and re-sync
     * actions have cases; any other action leaves the list untouched.
     */
    BroadcastReceiver syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A null action makes this switch throw, and the outer catch swallows that
                    // like every other failure here.
                    switch (intent.getAction()) {
                        case "action_sync_update": {
                            Log.i("ArchiveOrTrashActivity", " !!!! Sync Update Receiver called");
                            boolean shouldIgnoreLocaleUpdates = intent.getBooleanExtra("ignore_locale_updates", false);
                            // When the sender sets ignore_locale_updates, the whole block is
                            // skipped, including the adapter refresh.
                            if (!shouldIgnoreLocaleUpdates) {


                                if (intent.hasExtra("updated_interaction_ids")) {
                                    List<String> ids = intent.getStringArrayListExtra("updated_interaction_ids");
                                    if (ids != null && !ids.isEmpty()) {
                                        // Each updated id is read fresh from the local database
                                        // and matched against the list through Interaction's
                                        // equals.
                                        InteractionDao InteractionDao = new InteractionDao(ArchiveOrTrashActivity.this);
                                        boolean needToSort = false;
                                        for (int i = 0; i < ids.size(); i++) {
                                            String interactionIdReceiverVal = (String) ids.get(i);
                                            // Some ids arrive wrapped in a JSON array string
                                            if (interactionIdReceiverVal.contains("[") || interactionIdReceiverVal.contains("]")) {
                                                // Only the first array element is kept, so an id
                                                // sent as ["abc"] is looked up as abc.
                                                JSONArray testInteractionJSONArray = new JSONArray(((String) ids.get(i)));
                                                interactionIdReceiverVal = testInteractionJSONArray.get(0).toString();
                                            }
                                            Interaction mInteractionBeingUpdated = InteractionDao.getInteraction(interactionIdReceiverVal);
                                            if (mInteractionBeingUpdated != null) {
                                                if (interactions.contains(mInteractionBeingUpdated)) {
                                                    int indexOfInteractionBeingUpdated = interactions.indexOf(mInteractionBeingUpdated);
                                                    // A listed interaction whose label id equals this
                                                    // fixed id is dropped; any other listed one is
                                                    // replaced at the same index, so its position does
                                                    // not change.
                                                    if (mInteractionBeingUpdated.getLabelId().equals("9bde98a3-b6ab-419b-bae7-06ee85028ead")) {
                                                        interactions.remove(mInteractionBeingUpdated);
                                                    } else {
                                                        interactions.set(indexOfInteractionBeingUpdated, mInteractionBeingUpdated);
                                                    }
                                                } else {
                                                    // Interactions not yet listed are appended, unless
                                                    // they carry that same label id, and the flag
                                                    // records that the order now needs a time sort.
                                                    if (interactions != null && !mInteractionBeingUpdated.getLabelId().equals("9bde98a3-b6ab-419b-bae7-06ee85028ead")) {
                                                        interactions.add(mInteractionBeingUpdated);
                                                        needToSort = true;

                                                    }
                                                }
                                            }
                                        }
                                        // Sorting is needed only when items were appended;
                                        // replacements and removals keep the existing order.
                                        if (needToSort) {
                                            Log.d("ArchiveOrTrashActivity", "HISTORY UPDATE  : Sorted the list based on time ");
                                            try {
                                                Collections.sort(interactions, new InteractionTimeComparator());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                }
                                // Tops up short lists. An empty list reloads from offset 0. A list
                                // of fewer than 20 asks for more from its current size, so 12
                                // items request from offset 12. A list of 20 or more only hides
                                // the empty state.
                                if (interactions != null && interactions.isEmpty()) {
                                    if (loadingView.getVisibility() != View.VISIBLE) {
                                        loadingView.setVisibility(View.VISIBLE);
                                    }
                                    presenter.loadInteractions(0, interactions);
                                } else if (interactions != null && interactions.size() < 20) {
                                    if (loadingView.getVisibility() != View.VISIBLE) {
                                        loadingView.setVisibility(View.VISIBLE);
                                    }
                                    showEmptyState(false);
                                    presenter.loadInteractions(interactions.size(), interactions);
                                } else {
                                    showEmptyState(false);
                                }
                                // A full data-set notify is used because removals, appends and the
                                // sort can all shift indices in one pass.
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                        case "action_re_sync": {
                            Log.d("ArchiveOrTrashActivity", "HISTORY UPDATE  :ReSync ReFetching ");
                            // The list is emptied first so the reload starts from offset 0 with
                            // nothing stale left behind.
                            interactions.clear();
                            presenter.loadInteractions(0, interactions);

                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    };

    /**
     * These static helpers take the activity as a parameter so that outside runnables and
     * listeners can reach its private view and adapter state.
     */
    public static void scrollToTop(ArchiveOrTrashActivity activity) {
        activity.recyclerView.scrollToPosition(0);
    }

    /**
     * Applies a diff computed in refresh() to the adapter; it touches views, so it has to run on
     * the UI thread.
     */
    public static void dispatchDiffResult(ArchiveOrTrashActivity activity, DiffUtil.DiffResult result) {
        result.dispatchUpdatesTo(activity.adapter);
    }

    /**
     * Hands the current selection to the presenter to move to INBOX, then clears the local
     * selection state and toolbar.
     */
    public static void moveSelectedToInbox(ArchiveOrTrashActivity activity) {
        Log.d("ArchiveOrTrashActivity", "HISTORY UPDATE  : mSelectedInteractionList   " + activity.selectedInteractions.toString());
        activity.presenter.moveInteractions(InboxManager.FolderType.INBOX, activity.selectedInteractions, false);
        activity.clearSelection();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode, and only a second press closes the screen.
        if (inSelectionMode) {
            // Exit selection mode instead of closing the activity
            clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_archive_or_trash);
        recyclerView = findViewById(R.id.interaction_archive_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        swipeRefreshLayout = findViewById(R.id.swipe_container_archive_or_trash);
        LatoTextView titleTxtView = findViewById(R.id.empty_view_title);
        welcomeText = findViewById(R.id.welcome_text);
        LatoTextView headerDateTextView = findViewById(R.id.main_header_date);
        loadingView = findViewById(R.id.load_more_progress_bar);
        emptyView= findViewById(R.id.empty_view);
        trashLabel = findViewById(R.id.trash_label);
        selectionActionText = findViewById(R.id.toolbar_trash_text);
        selectionActionText.setOnClickListener(new ToolbarClickListener(this, 3));
        moveIcon = findViewById(R.id.toolbar_trash_icon);
        selectIcon= findViewById(R.id.toolbar_check_icon);
        selectedCountText = findViewById(R.id.toolbar_checked_count);
        titleText = findViewById(R.id.toolbar_title);
        PreferenceHelper preferenceHelper = new PreferenceHelper(this);
        SharedPreferences sharedPreferences = preferenceHelper.getPreferences();
        new InteractionSyncStore(this);

        String userName = "Welcome, " + sharedPreferences.getString("first_name", "") + " " + sharedPreferences.getString("last_name", "") + "!";
        welcomeText.setText(userName);

        if(getIntent() != null ){
            Intent intent = getIntent();
            // inboxType must be present: the toolbar title and the presenter lookup below both use
            // it, and a missing extra fails at getDisplayName.
            inboxType = (InboxManager.FolderType) intent.getSerializableExtra("inbox_type");
            if(intent.hasExtra("bundle_detail")){
                Bundle bundle = intent.getBundleExtra("bundle_detail");
                if (bundle != null) {
                    assetAccounts = bundle.getParcelableArrayList("asset_account_list");

                }
            }
            if(inboxType== InboxManager.FolderType.TRASH){
                trashLabel.setVisibility(View.VISIBLE);
            }else{
                trashLabel.setVisibility(View.GONE);
            }
            String accountNumber= intent.getStringExtra("account_number");
            int count = InboxManager.count;

            // Registering as a listener routes the manager's refresh, submit and clear2 callbacks
            // here; onDestroy removes the registration.
            presenter = InboxManager.getInstance(inboxType);
            presenter.addListener(ArchiveOrTrashActivity.this);
        }



        View backButton = findViewById(R.id.back_image);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(inboxType.getDisplayName());

        // A swipe asks for offset -1 only when no page load is running; otherwise the spinner is
        // stopped at once so it does not hang.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (!isRefreshing) {
                presenter.loadInteractions(-1, interactions);
            } else {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });


        // Loads the next page when the last visible row moves forward onto the final item. For
        // example, with 40 items, moving the last visible row from 38 to 39 requests offset 40.
        // Scrolling back up never triggers a load.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastItemPosition = 0;


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if (!interactions.isEmpty() && lastItemPosition < lastVisiblePosition && lastVisiblePosition == (interactions.size() - 1) && !isRefreshing) {
                    if (hasMorePages) {
                        loadingView.setVisibility(View.VISIBLE);
                        isRefreshing = true;
                        presenter.loadInteractions(interactions.size(), interactions);
                    }
                }
                lastItemPosition = lastVisiblePosition;
                // Resetting after the check limits the suppression set in onActivityResult to this
                // one callback.
                hasMorePages = true;
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("interaction_added");
        intentFilter.addAction("action_sync_update");
        intentFilter.addAction("action_re_sync");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.syncReceiver, intentFilter);
        // The adapter has to exist before the first load, because refresh() dispatches diffs to
        // it.
        setupAdapter();
        presenter.loadInteractions(0, interactions);
    }

    /**
     * Binds the shared interactions list. Other methods call this again when they find adapter
     * null.
     */
    private void setupAdapter(){
        adapter = new InteractionAdapter(this, interactions, itemListener, false, InboxManager.FolderType.ARCHIVE);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations are dropped here so that neither the receiver nor the shared manager
        // calls into a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        presenter.removeListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the detail request (110) that carries "bundle_interaction"
        // is processed.
        if (data != null && (requestCode == 110) && resultCode == RESULT_OK) {
            if(data.getExtras()  != null && data.getBundleExtra("bundle_interaction") != null){
                Bundle bundle = data.getBundleExtra("bundle_interaction");
                List<Interaction> list = bundle.getParcelableArrayList("interaction_list");
                int currentPosition = bundle.getInt("current_interaction_position");
                if(list != null ){
                    for (Interaction i: list){
                        if(i != null){
                            int indexForGettingProcessedInteraction = interactions.indexOf(i);
                            if (indexForGettingProcessedInteraction >= 0) {
                                // An item keeps its row only if its label id still equals this
                                // folder's label id, which is derived from the display name.
                                // Otherwise, for example when it was moved elsewhere, it is
                                // removed. Items not already listed are ignored.
                                if((ResultUnwrapper.toLabelId(inboxType.getDisplayName()).equalsIgnoreCase(i.getLabelId()))){
                                    interactions.set(indexForGettingProcessedInteraction, i);
                                    try{
                                        RecyclerView.Adapter adapterInUse = adapter;
                                        if (adapterInUse == null) {
                                            setupAdapter();
                                        }else{
                                            adapterInUse.notifyItemChanged(indexForGettingProcessedInteraction);
                                        }
                                    }catch (Exception e ){
                                        e.printStackTrace();
                                    }

                                }else{
                                    // Removal uses the index captured before the remove, so
                                    // notifyItemRemoved targets the row that was just deleted.
                                    interactions.remove(i);
                                    try{
                                        RecyclerView.Adapter adapterInUse = adapter;
                                        if(adapterInUse == null){
                                            setupAdapter();
                                        }else{
                                            adapterInUse.notifyItemRemoved(indexForGettingProcessedInteraction);
                                        }


                                        if(interactions.isEmpty()){
                                            showEmptyState(true);
                                        }else{
                                            showEmptyState(false);
                                        }
                                    }catch (Exception e ){
                                        e.printStackTrace();
                                    }

                                }

                            }

                        }
                    }

                }
                // Blocks paging for the scroll callback that follows the jump back to the position
                // the user was viewing.
                hasMorePages = false;
                recyclerView.scrollToPosition(currentPosition);
            }
        }
    }

    /**
     * The empty view and the swipe container are shown one at a time, never both.
     */
    private void showEmptyState(boolean isEmpty) {
           if(isEmpty){
               emptyView.setVisibility(View.VISIBLE);
               swipeRefreshLayout.setVisibility(View.GONE);
           }else{
               emptyView.setVisibility(View.GONE);
               swipeRefreshLayout.setVisibility(View.VISIBLE);
           }
    }

    /**
     * A single-item update replaces the matching row in place; items not in the list are ignored.
     */
    @Override
    public void submit(Object item) {
        Interaction onSingleEntityUpdated = (Interaction) item;
        Log.d("ArchiveOrTrashActivity", "onSingleEntityUpdated");
        int indexForGettingProcessedInteraction = interactions.indexOf(onSingleEntityUpdated);
        if (indexForGettingProcessedInteraction != -1) {
            interactions.set(indexForGettingProcessedInteraction, onSingleEntityUpdated);
            adapter.notifyItemChanged(indexForGettingProcessedInteraction);
        }

    }

    @Override
    public void refresh(ArrayList newList, boolean isSyncProcessOnGoing, boolean scrollToTop) {
        Log.d("ArchiveOrTrashActivity", "onListUpdated");
        // The diff is computed against the old contents before they are overwritten, and the list
        // is then refilled in place.
        final InteractionDiffCallback diffCallback = new InteractionDiffCallback(this.interactions, newList);
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        runOnUiThread(new ArchiveOrTrashRunnable(0, this, diffResult));
        this.interactions.clear();
        this.interactions.addAll(newList);

        // Carries the selection over: selected items still present are re-marked on the new
        // instances, and the rest are dropped from the selection.
        ArrayList updatedSelectedInteractionList = new ArrayList();
        if (this.selectedInteractions != null) {
            for (final Iterator<Interaction> iterator = this.selectedInteractions.iterator(); iterator.hasNext(); ) {
                final Interaction selectedInteraction = (Interaction) iterator.next();
                if (this.interactions.contains(selectedInteraction)) {
                    this.interactions.get(this.interactions.indexOf(selectedInteraction)).setSelected(true);
                    updatedSelectedInteractionList.add(selectedInteraction);
                }
            }
        }
        this.selectedInteractions.clear();
        this.selectedInteractions.addAll(updatedSelectedInteractionList);


        if (!interactions.isEmpty()) {
            showEmptyState(false);
            // Loading indicators are cleared only when no sync is running, so the spinner stays up
            // during a sync. An empty result shows the empty state either way.
            if(!isSyncProcessOnGoing){
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
                if(swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                isRefreshing = false;
            }
            if(scrollToTop){
                runOnUiThread(new androidx.room.ActionRunnable(this, 2));
            }



        }else{
            showEmptyState(true);
        }
    }

    /**
     * Resets only the loading UI and the in-flight flag; the list and the selection are left as
     * they are.
     */
    @Override
    public void clear2() {

        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        isRefreshing = false;
    }
    /**
     * Unmarks every selected row that is still listed and notifies it, empties the selection, and
     * restores the normal toolbar. The empty state appears only if the list itself is empty.
     */
    private void clearSelection() {
        inSelectionMode = false;
        if (selectedInteractions != null) {
            Iterator<Interaction> iterator = selectedInteractions.iterator();
            while (iterator.hasNext()) {
                Interaction selectedInteraction = iterator.next();
                int index = interactions.indexOf(selectedInteraction);
                if (index != -1) {
                    interactions.get(index).setSelected(false);
                    try {
                        RecyclerView.Adapter adapterInUse = adapter;
                        if (adapterInUse == null) {
                            setupAdapter();
                        } else {
                            adapterInUse.notifyItemChanged(index);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            selectedInteractions.clear();
            if(selectedInteractions.isEmpty() && interactions.isEmpty()){
                showEmptyState(true);
            }
        }
        selectedCountText.setText("");
        selectionActionText.setVisibility(View.GONE);
        moveIcon.setVisibility(View.GONE);
        selectIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
    }

    private void toggleSelection(int position) {
        Interaction interaction = interactions.get(position);
        if (!interaction.isSelected()) {
            // Selection is capped at 20. With 20 already chosen, tapping another row shows a toast
            // and returns before any view changes.
            if (!selectedInteractions.contains(interaction) && selectedInteractions.size() < 20) {
                selectedInteractions.add(interaction);
                interaction.setSelected(true);
            } else {
                if (selectedInteractions.size() >= 20) {
                    DialogHelper.showToast(ArchiveOrTrashActivity.this, "Reached maximum limit of 20 ");
                    return;
                }
            }

        } else {
            selectedInteractions.remove(interaction);
            interaction.setSelected(false);
        }
        selectIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        interactions.set(position, interaction);
        adapter.notifyItemChanged(position);
        // Deselecting the last item leaves selection mode and restores the title. Otherwise the
        // toolbar shows the count, for example "3", with the move action.
        if(selectedInteractions.isEmpty()){
            inSelectionMode = false;
            selectionActionText.setVisibility(View.GONE);
            moveIcon.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            selectIcon.setVisibility(View.VISIBLE);
            selectedCountText.setText("");
        }else{
            selectedCountText.setText(String.valueOf(selectedInteractions.size()));
            selectionActionText.setVisibility(View.VISIBLE);
            moveIcon.setVisibility(View.VISIBLE);
        }
    }

}
