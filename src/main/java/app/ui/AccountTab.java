/*
 * Holds two search result lists, people and customers, and shows one at a time through `shown`,
 * the list the adapter was given. The setters and resetSearch replace a list and call refresh,
 * which copies the chosen list into `shown` and redraws. Results that arrive before onCreateView
 * are kept, because refresh fills `shown` and then stops while the views are null. Row taps arrive
 * as a position into `shown` through onAccountItemClicked, and the switch flips
 * `showingCustomers`.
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
import com.dalsanix.anywhereworks.activity.SearchActivity;
import com.dalsanix.anywhereworks.activity.ViewClickDispatcher;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
import java.util.List;

import app.adapter.UserListAdapter;
import app.ui.listeners.NavigationClickDispatcher;

/**
 * SearchActivity's results: the matching people, or the matching customers. A person opens their
 * chat; a customer opens the list of its contacts (SearchActivity.showLeadList).
 */
public class AccountTab extends Fragment {
    /** The results list; SearchActivity moves focus to it. */
    public View view;
    /**
     * The adapter holds the `shown` instance itself, so refresh changes its contents in place and
     * never replaces it.
     */
    private final ArrayList<EntityJDO> contacts = new ArrayList<>();
    private final ArrayList<EntityJDO> customers = new ArrayList<>();
    private final ArrayList<EntityJDO> shown = new ArrayList<>();
    /**
     * Picks the list refresh copies into `shown`: false is people, true is customers.
     */
    private boolean showingCustomers;
    private TextView titleText;
    private TextView switchText;
    private TextView emptyText;
    private RecyclerView list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_results, container, false);
        root.findViewById(R.id.search_results_back).setOnClickListener(new NavigationClickDispatcher(this, 20));
        titleText = root.findViewById(R.id.search_results_title);
        switchText = root.findViewById(R.id.search_results_switch);
        switchText.setOnClickListener(new ViewClickDispatcher(this, 21));
        emptyText = root.findViewById(R.id.search_results_empty);
        list = root.findViewById(R.id.search_results_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new UserListAdapter(getContext(), shown, new FragmentItemClickListener(this, 0)));
        view = list;
        // Shows any results set before the view existed, since those calls stopped at the null
        // list.
        refresh();
        return root;
    }

    private void refresh() {
        shown.clear();
        shown.addAll(showingCustomers ? customers : contacts);
        // Before onCreateView the views are null; `shown` is still filled so the adapter gets
        // current data once it is made.
        if (list == null) {
            return;
        }
        list.getAdapter().notifyDataSetChanged();
        titleText.setText(showingCustomers ? "Customers" : "People");
        switchText.setText(showingCustomers ? "People" : "Customers");
        emptyText.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Empties both result lists. */
    public void resetSearch() {
        contacts.clear();
        customers.clear();
        // A reset always returns to the people view.
        showingCustomers = false;
        refresh();
    }

    /** Shows [list] as the customer results. */
    public void setCustomerList(List<EntityJDO> list) {
        customers.clear();
        customers.addAll(list);
        // Customer results switch the view to customers, while setContactList leaves the mode
        // alone. New contacts stay hidden while customers are shown, until the switch is tapped.
        showingCustomers = true;
        refresh();
    }

    public void setContactList(List<EntityJDO> list) {
        contacts.clear();
        contacts.addAll(list);
        refresh();
    }

    public static void onAccountItemClicked(AccountTab tab, int position) {
        // A position outside `shown` is ignored, such as a stale tap after the list was cleared.
        if (position < 0 || position >= tab.shown.size()) {
            return;
        }
        EntityJDO entity = tab.shown.get(position);
        if (!tab.showingCustomers) {
            tab.startActivity(new Intent(tab.getContext(), ChatActivity.class).putExtra("entity", entity));
            return;
        }
        // A customer's leads are the contacts linked to it.
        ArrayList<EntityJDO> leads = new ArrayList<>();
        // Linked contact ids are looked up in ContactTable. A customer with none becomes a lead
        // list of one, itself.
        if (entity.getLinkedContacts() != null && !entity.getLinkedContacts().isEmpty()) {
            leads.addAll(new ContactTable(tab.getContext()).getContactsByIds(entity.getLinkedContacts(), false));
        } else {
            leads.add(entity);
        }
        // Only a SearchActivity host can show the leads; under any other host the tap does
        // nothing.
        if (tab.getActivity() instanceof SearchActivity) {
            ((SearchActivity) tab.getActivity()).showLeadList(leads);
        }
    }

    public static void onNavigationClick(AccountTab tab) {
        // Back goes through the host's own back handling, and nothing happens once the fragment is
        // detached.
        if (tab.getActivity() != null) {
            tab.getActivity().onBackPressed();
        }
    }

    /** The switch between people and customers. */
    public static void setupTabClicks$lambda$0(AccountTab tab) {
        // For example, from People this sets the title to "Customers" and the switch label to
        // "People".
        tab.showingCustomers = !tab.showingCustomers;
        tab.refresh();
    }
}
