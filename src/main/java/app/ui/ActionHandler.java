/*
 * Lists a customer's leads in a recycler whose adapter holds the `leads` instance itself, so
 * setLeadList refills it in place. refreshLeadList then redraws it and toggles the empty label.
 * Leads set before the view exists are kept and drawn by onCreateView. The back arrow, the "New
 * SMS" button and row taps go to dispatcher objects that target this fragment. Row taps reach
 * onItemClicked as a position into `leads`.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
import java.util.List;

import app.adapter.UserListAdapter;

/**
 * SearchActivity's third step: the contacts (leads) of the customer picked in the results. A lead
 * opens its chat; "New SMS" starts a message to a new number.
 */
public class ActionHandler extends Fragment {
    private final ArrayList<EntityJDO> leads = new ArrayList<>();
    private TextView emptyText;
    private RecyclerView list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_leads, container, false);
        // The "New SMS" button below uses the ClickDispatcher of app.reminder.sheet, not this one.
        root.findViewById(R.id.search_leads_back).setOnClickListener(new ClickDispatcher(this, 0));
        root.findViewById(R.id.search_leads_new_sms).setOnClickListener(new app.reminder.sheet.ClickDispatcher(this, 3));
        emptyText = root.findViewById(R.id.search_leads_empty);
        list = root.findViewById(R.id.search_leads_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new UserListAdapter(getContext(), leads, new RecentClickForwarder(this)));
        // Draws leads that setLeadList stored before the view existed.
        refreshLeadList();
        return root;
    }

    public void setLeadList(List<EntityJDO> list) {
        leads.clear();
        leads.addAll(list);
        refreshLeadList();
    }

    /** Redraws the list from the leads held. */
    public void refreshLeadList() {
        // Before onCreateView the views are null, so only the stored leads change.
        if (list == null) {
            return;
        }
        list.getAdapter().notifyDataSetChanged();
        emptyText.setVisibility(leads.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The back arrow: one step back in the search. */
    public void handleAction() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /** "New SMS". */
    public static void handleClick(ActionHandler handler) {
        Intent intent = new Intent(handler.getContext(), ChatActivity.class);
        // Opens the chat screen with a "new_sms" flag and no entity.
        intent.putExtra("new_sms", true);
        handler.startActivity(intent);
    }

    public static void onItemClicked(ActionHandler handler, int position) {
        // A position outside `leads` is ignored.
        if (position < 0 || position >= handler.leads.size()) {
            return;
        }
        handler.startActivity(new Intent(handler.getContext(), ChatActivity.class).putExtra("entity", handler.leads.get(position)));
    }
}
