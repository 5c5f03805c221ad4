/*
 * Fragment showing the team contact list with an invite row on top. ContactLoadTask reads active
 * staff from ContactTable off the main thread, swaps in copies from WebSocketManager.userCache and
 * sorts them, then fills two lists: entities, which the adapter displays, and allEntities, the
 * unfiltered source for filterEntities. A local status_update broadcast either replaces one
 * contact in both lists or reloads everything. The receiver is registered in onCreateView and
 * unregistered in onDestroy.
 */
package app.ui;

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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.InviteMemberActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
import java.util.Collections;

import app.adapter.ContactListAdapter;
import app.helpers.BrandingAdminChecker;
import app.helpers.CommonHelper;
import app.helpers.EventTracker;
import app.helpers.ModuleStore;
import app.helpers.PreferenceHelper;
import app.listeners.ItemClickListener;
import app.util.EditTextHelper;
import app.websocket.WebSocketManager;

public class TeamsContactsFragment extends Fragment  {
        RecyclerView recyclerView;
        /**
         * Backs the adapter: the load task, filterEntities and the receiver clear and refill it in
         * place, then report the change through refreshAdapter or refreshItem. After a load, index
         * 0 is the invite row.
         */
        ArrayList<EntityJDO> entities = new ArrayList<>();
        /**
         * Loaded contacts without the invite row; filterEntities reads from it, so search results
         * never contain the invite row.
         */
        ArrayList<EntityJDO> allEntities = new ArrayList<>();

        ContactListAdapter adapter;
        View rootView;
        LinearLayout emptyView;
        /**
         * Set after the first layout, so the visible-row count is logged once per fragment
         * instance.
         */
        boolean visibleCountLogged =false;
        /**
         * Last text given to filterEntities, null before any search; handed to the adapter on each
         * refreshAdapter.
         */
        private String searchQuery = null;
        private SharedPreferences preferences;
        FragmentActivity activity;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {

            rootView = inflater.inflate(R.layout.search_fragment_new, null);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.contact_rcView);
            emptyView=rootView.findViewById(R.id.empty_view);
            activity = getActivity();
            // Assigned before the load starts, because onPostExecute reads it.
            preferences = new PreferenceHelper(activity).getPreferences();
            // onPostExecute runs on the main thread after onCreateView returns, so the layout
            // manager set below is already in place when the adapter is attached.
            new ContactLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager( getContext() );
            ((LinearLayoutManager) layoutManager).setItemPrefetchEnabled( true );
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                  // Log the number of visible rows only once
                  if (!visibleCountLogged) {

                            // The completely-visible lookups return -1 when no row is fully shown,
                            // so the partly visible position is used instead. Example: rows 0 to 6
                            // fully shown gives 6 - 0 + 1, a count of 7.
                            int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                            if (firstVisible == -1)
                                firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                            int lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                            if (lastVisible == -1)
                                lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                            EditTextHelper.logMessage("Visible count:", (lastVisible - firstVisible) + 1,"TeamsContactsFragment");
                            visibleCountLogged = true;
                        }
                }

            });

            IntentFilter filter = new IntentFilter();
            filter.addAction("status_update");
            LocalBroadcastManager.getInstance(activity).registerReceiver(statusReceiver, filter);

            return rootView;
        }


/**
 * One load run: doInBackground builds contacts on a pool thread and onPostExecute copies it into
 * the fragment's lists on the main thread. Each load creates a new instance, so contacts starts
 * empty every time.
 */
final class ContactLoadTask extends AsyncTask<Void, Object, Boolean> {
    ArrayList<EntityJDO> contacts = new ArrayList<>();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... unit) {

        try {

            contacts.addAll(new ContactTable(getActivity()).getActiveStaff());

            Log.d("TeamsContactsFragment", "ContactList: " +contacts.size());
            if (contacts != null && contacts.size() > 0) {
     ArrayList<EntityJDO>       updates = new ArrayList<>();

                // Replace contacts with their cached copies where available
                for (EntityJDO jdo : contacts) {
                    // Only contacts present in userCache are collected; a cache key mapped to null
                    // keeps the database copy.
                    if (WebSocketManager.userCache.containsKey(jdo.getID())) {
                        EntityJDO temp = WebSocketManager.userCache.get(jdo.getID());
                        if (temp != null) {
                            updates.add(temp);
                        }else {
                            updates.add(jdo);
                        }
                    }
                }

                if (updates.size() > 0) {
                    // removeAll drops entries equal to any collected update under
                    // EntityJDO.equals, addAll appends the updates at the end, and the sort
                    // restores presence-priority order. When nothing was cached, the list keeps
                    // the order from getActiveStaff, unsorted.
                    contacts.removeAll(updates);
                    contacts.addAll(updates);
                    Collections.sort(contacts,new PresencePriorityComparator());
                }

            }
            Log.d("TeamsContactsFragment", "TeamSize " +contacts.size());

            // An empty result still returns true; onPostExecute then clears both lists and leaves
            // only the invite row.
            return true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached only after an exception; onPostExecute then changes nothing, and the previous
        // lists stay on screen.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            entities.clear();
            entities.addAll(contacts);
            // With the is_well_received_enable preference on, the two named team entries are
            // removed, matched case-insensitively; the first name only matches with its trailing
            // space.
            if(preferences.getBoolean("is_well_received_enable", false)){
                if(entities != null && entities.size() > 0)
                {
                    for(int i=0;i<entities.size();i++){
                        EntityJDO temp = entities.get(i);
                        if(temp.getName() != null && ( temp.getName().equalsIgnoreCase("Team Anywhere ") || temp.getName().equalsIgnoreCase("All Hands"))){
                            entities.remove(temp);
                            // Removing shifts later items left, so the index steps back to recheck
                            // the slot. Example: matches at 2 and 3; after index 2 is removed the
                            // old 3 sits at 2, and i-- makes the next pass read it.
                            i--;
                            Log.d("TeamsContactsFragment","RemoveList "+temp.getName());
                        }
                    }

                }
            }
            allEntities.clear();
            allEntities.addAll(contacts);
            if(preferences.getBoolean("is_well_received_enable", false)){
                if(allEntities != null && allEntities.size() > 0)
                {
                    for(int i=0;i<allEntities.size();i++){
                        EntityJDO temp = allEntities.get(i);
                        if(temp.getName() != null && ( temp.getName().equalsIgnoreCase("Team Anywhere ") || temp.getName().equalsIgnoreCase("All Hands"))){
                            allEntities.remove(temp);
                            i--;
                            Log.d("TeamsContactsFragment","RemoveList "+temp.getName());
                        }
                    }

                }
            }

            // Support contacts are not listed
            ArrayList < EntityJDO > userTypeList = new ArrayList < > ();
            // Support contacts are collected first and removed from both lists afterwards, so
            // entities is not modified while its indexes are being walked.
            for (int i = 0; i < entities.size(); i++) {
                if (entities.get(i).getUserType() == EntityJDO.ContactType.SUPPORT) {
                    userTypeList.add(entities.get(i));
                }
            }
            entities.removeAll(userTypeList);
            allEntities.removeAll(userTypeList);
            // The first row invites a new member (ContactListAdapter's invite layout).
            EntityJDO invite = new EntityJDO();
            invite.setID("invite_entity");
            // Added after every removal and only to entities, so allEntities and search results
            // never include it.
            entities.add(0, invite);
            refreshAdapter();

            if (entities.size() == 0) {

                emptyView.setVisibility(View.VISIBLE);

            } else {

                emptyView.setVisibility(View.GONE);

            }

            ModuleStore moduleStore = new ModuleStore(activity);
            // When the chat module is enabled, a branding admin check runs with the stored id and
            // account_id; ModuleEnabledCallback takes no action on the result.
            if(moduleStore.loadModules().isChatModuleEnabled()){
                PreferenceHelper preferenceHelper = new PreferenceHelper(activity);
                SharedPreferences preferences = preferenceHelper.getPreferences();
                BrandingAdminChecker.checkIsBrandingAdmin(getActivity(),
                        preferences.getString("id", ""),
                        preferences.getString("account_id", ""),
                        new ModuleEnabledCallback());
            }
        }

    }

}
          /**
           * Row click handler given to the adapter; pos indexes entities as currently shown, so
           * after filtering it refers to the filtered list.
           */
          private ItemClickListener itemClickListener = new ItemClickListener() {
                @Override
                public void onItemClick(int pos, View v) {
                    Log.d("TeamsContactsFragment","onClick is Being called ");
                    // Ignores positions that no longer exist, such as a click delivered after the
                    // list shrank.
                    if (pos < 0 || pos >= entities.size()) return;
                    EntityJDO entity = entities.get(pos);

                    if (entity.getID().equals("invite_entity")) {
                        Intent intent = new Intent(getContext(), InviteMemberActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);

                    } else {
                        entity.getRtmRecentJDO().setPriority(0);
                        // CONTACT entities open the profile screen with the entity in a bundle and
                        // record a Staff Profile event; every other type opens ChatActivity
                        // directly. Both paths first reset the recent priority to 0 and add the
                        // entity to recents.
                        if (entity.getType() == EntityJDO.EntityType.CONTACT) {
                            Intent in = new Intent(activity, ViewProfileActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("entity_jdo", entity);
                            bundle.putString("source_activity","TeamsContactsFragment");
                            in.putExtra("bundle_detail", bundle);
                            startActivity(in);
                            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
                            broadcastRecentUpdate(entity);
                            java.util.Map params = new EventTracker(activity).getEventProperties();

                            new EventTracker(activity).trackEvent("Staff Profile", params);
                        } else {
                            Intent in = new Intent(activity, ChatActivity.class);
                            in.putExtra("entity", entity);
                            startActivity(in);
                            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
                            broadcastRecentUpdate(entity);
                        }
                    }
                }
            };

        /**
         * Rebuilds entities from allEntities, keeping entities whose lowercased, trimmed name
         * contains text. text itself is not lowercased, so callers must pass it in lower case: ann
         * matches Joanne, Ann does not. Every named entity contains the empty string, so empty
         * text shows all of them, still without the invite row.
         */
        public void filterEntities(String text) {
            searchQuery = text;
            entities.clear();
            for (EntityJDO entity : allEntities) {
                if (entity.getName() != null && entity.getName().toLowerCase().trim().contains(text)) {
                    entities.add(entity);
                }

            }

            refreshAdapter();

            if (entities.size() == 0) {

                emptyView.setVisibility(View.VISIBLE);

            } else {

                emptyView.setVisibility(View.GONE);

            }
        }

    /**
     * Records the entity as recent through CommonHelper, then sends a local recents_chat_update
     * broadcast using the application context held by WebSocketManager.
     */
    public void broadcastRecentUpdate(EntityJDO entity) {
            new CommonHelper(activity).addRecentEntity(entity);
            Intent intent = new Intent();
            intent.putExtra("recent_chat_update",true);
            intent.setAction("recents_chat_update");
            LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent);
    }

        /**
         * Handles status_update broadcasts. An entity under bundle_detail replaces its equal in
         * entities, with only that row refreshed, and also in allEntities, so later searches show
         * the new copy. Without that bundle, a change_type of all, in any case, starts a full
         * reload. Exceptions are caught and printed, not thrown.
         */
        BroadcastReceiver statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle detail = null;
                try {

                    detail = intent.getExtras();

                    if (detail != null) {
                        if (detail.getBundle("bundle_detail") != null) {
                            EntityJDO updateEntity = detail.getBundle("bundle_detail").getParcelable("entity_jdo");
                            if (updateEntity != null) {
                                if (entities.contains(updateEntity)) {
                                    int index = entities.indexOf(updateEntity);
                                    entities.set(index, updateEntity);
                                    refreshItem(index);
                                }
                                int allIndex = allEntities.indexOf(updateEntity);
                                if (allIndex >= 0) {
                                    allEntities.set(allIndex, updateEntity);
                                }

                            }

                        }else if ((intent.hasExtra("change_type") && "all".equalsIgnoreCase(intent.getStringExtra("change_type")))) {
                            new ContactLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        public void refreshItem(int index) {
            // A status update can arrive before the first load; in that case the adapter is
            // created here, without the search text that refreshAdapter would set.
            if (adapter == null) {
                adapter = new ContactListAdapter(activity, entities, itemClickListener);
                recyclerView.setAdapter(adapter);
            } else {
                try {
                    adapter.notifyItemChanged(index);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Creates the adapter on first use and otherwise reports a full data change; the current
         * searchQuery is passed on in both cases.
         */
        public void refreshAdapter() {
            Log.i("TeamsContactsFragment", "Refresh is called");
            try {
                if (adapter == null) {
                    adapter = new ContactListAdapter(activity, entities, itemClickListener);
                    adapter.setSearchText(searchQuery);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setSearchText(searchQuery);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            // Matches the registration in onCreateView and uses the activity captured there.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(statusReceiver);
        }
}
