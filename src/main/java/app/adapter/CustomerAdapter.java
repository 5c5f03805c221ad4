/*
 * Binds a list of EntityJDO customers into RecyclerView rows, each showing a name, an optional
 * contact value that matches the search, and a circular avatar. The adapter keeps a reference to
 * the caller's list, so its size and order decide the rows. updateQuery or setQuery stores a
 * search string, and while it is non-null the name is highlighted. Only updateQuery also records
 * whether the query is numeric, and only that flag turns on searching contact method values. Each
 * holder routes taps through an ItemClickForwarder created with it.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;

import app.helpers.ChatTypingHelper;
import app.helpers.CommonHelper;
import app.listeners.ItemClickListener;

import java.util.ArrayList;

public final class CustomerAdapter extends RecyclerView.Adapter {
    private String tag = "CustomerAdapter";
    private int layoutId;
    private ArrayList<EntityJDO> customers;
    private Context context;
    ItemClickListener listener;
    /**
     * Null means no search. An empty string still takes the highlight path but skips contact
     * matching.
     */
    private String query = null;
    private ChatTypingHelper highlighter;
    private CommonHelper utils;
    /**
     * Only updateQuery writes this flag. It starts false, and setQuery leaves whatever value the
     * last updateQuery set.
     */
    private boolean matchContacts;

    /**
     * The list is stored by reference, not copied. The size logged here means a null list throws
     * at construction.
     */
    public CustomerAdapter(@NonNull Context context, ArrayList customerList, ItemClickListener listener) {
        this.context = context;
        this.layoutId = 2131558559;
        this.customers = customerList;
        this.listener = listener;
        this.highlighter = new ChatTypingHelper();
        this.utils = new CommonHelper();
        Log.d(tag, " CustomerAdapter  constructor "+customers.size());
    }

    public void updateQuery(String query) {
        this.query = query;
        // A numeric query, such as a partial phone number, is the only kind that makes
        // onBindViewHolder search contact method values.
        matchContacts = utils.isNumeric(query);
    }

    /**
     * Replaces only the text. Contact matching still follows the flag from the last updateQuery.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CustomerViewHolder anHolder = (CustomerViewHolder) holder;
        Log.d(tag, " onBindViewHolder "+customers.size());
        final EntityJDO customer = customers.get(position);
        // A null part is concatenated as the text "null". Only a blank result, one that trims
        // to exactly "null" (first name "null", last name ""), or both parts null becomes "No Name".
        String name = customer.getFirstName() + " " + customer.getLastName();
        name = (name.trim().isEmpty() || name.trim().equalsIgnoreCase("null") || (customer.getFirstName() == null && customer.getLastName() == null)) ? "No Name" : name;
        // HTML is stripped after the "No Name" fallback, so the fallback text also passes through
        // stripHtml.
        name = utils.stripHtml(name);
        // Holders are recycled, so the contact line is hidden first. Otherwise a match from an
        // earlier row would stay on screen.
        anHolder.contactView.setVisibility(View.GONE);
        customer.getUserType().equals(EntityJDO.ContactType.CUSTOMER);
        if (query != null) {
            anHolder.nameView.setText(highlighter.highlight(this.context.getResources().getColor(2131099741), name, query));
            if (!query.isEmpty() && matchContacts) {
                if (customer.getContactMethods() != null && customer.getContactMethods().size() > 0) {
                    // The first contact value that contains the query wins, and the loop then
                    // stops. For query "555" and values "123" and "5551234", only "5551234" is
                    // shown, highlighted.
                    for (ContactMethod method : customer.getContactMethods()) {
                        if (method.getValue() != null && method.getValue().contains(this.query)) {
                            anHolder.contactView.setVisibility(View.VISIBLE);
                            anHolder.contactView.setText(highlighter.highlight(this.context.getResources().getColor(2131099695), method.getValue(), query));
                            break;
                        }
                    }
                }
            }
        } else {
            // With no query, a name that is a valid phone number is shown in normalized form. If
            // normalization throws, the trace is printed and nameView is not set in this bind.
            if (utils.isValidPhoneNumber(name)) {
                try {
                    anHolder.nameView.setText(utils.normalizePhone(context, name));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                anHolder.nameView.setText(name);
            }
        }
        String profileId = customer.getPhotoID();
        // The placeholder and the error image are the same drawable, so a failed load looks the
        // same as a missing photo.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .circleCrop()
                .placeholder(2131231734)
                .error(2131231734);
        // The photo id is used as a load source only when it is non-empty, not blank and not the
        // literal text "null".
        if (!TextUtils.isEmpty(profileId) && !profileId.trim().isEmpty() && !profileId.trim().equalsIgnoreCase("null")) {
            com.bumptech.glide.Glide.with(context).load(profileId).apply(options).into(anHolder.avatar);
        } else {
            // Writes "No Name" back into the model when the first name is blank or "null". A later
            // bind then builds the name from that stored value.
            if (customer.getFirstName() != null && (customer.getFirstName().trim().isEmpty() || customer.getFirstName().trim().equalsIgnoreCase("null"))) {
                customer.setFirstName("No Name");
            }
            // The drawable goes through Glide rather than being set directly, so circleCrop
            // applies to the fallback as well.
            com.bumptech.glide.Glide.with(context).load(context.getDrawable(2131231734)).apply(options).into(anHolder.avatar);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params, but not attached, because RecyclerView
        // attaches the row itself.
        return new CustomerViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    final class CustomerViewHolder extends RecyclerView.ViewHolder {

        /** The adapter that holds this row; ItemClickForwarder reaches its listener here. */
        final CustomerAdapter adapter = CustomerAdapter.this;
        TextView nameView;
        TextView contactView;
        AvatarView avatar;

        public CustomerViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            contactView = (TextView) itemView.findViewById(R.id.contact_method);
            avatar = (AvatarView) itemView.findViewById(R.id.customer_avatar);
            AppCompatImageView icon = (AppCompatImageView) itemView.findViewById(R.id.status_icon);
            // One listener is made per holder when it is created, not per bind, so it must look up
            // the current row when tapped.
            itemView.setOnClickListener(new ItemClickForwarder(this));
        }
    }
}
