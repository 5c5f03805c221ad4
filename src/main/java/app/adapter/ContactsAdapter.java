package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.ReminderJDO;

import java.util.ArrayList;

/**
 * A plain list of people (a team's members, a call's participants): each row shows the person's
 * initial, name and e-mail. A tap is passed to the {@link ContactClickListener} set with
 * {@link #setClickListener}, with the row's position. The list is kept by reference.
 */
public final class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactHolder> {

    /** Told which row was tapped. */
    public interface ContactClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final ArrayList<EntityJDO> contacts;
    private ContactClickListener clickListener;

    public ContactsAdapter(Context context, ArrayList<EntityJDO> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public void setClickListener(ContactClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A tap on a reminder about one of the listed people (its meta "contextId" names the person):
     * reported to the click listener as a tap on that person's row. Nothing happens when the
     * person is not in the list.
     */
    public static void onReminderClicked(ContactsAdapter adapter, ReminderJDO reminder) {
        Object contextId = reminder.getMeta() != null ? reminder.getMeta().get("contextId") : null;
        if (contextId == null || adapter.clickListener == null) {
            return;
        }
        for (int i = 0; i < adapter.contacts.size(); i++) {
            if (contextId.toString().equals(adapter.contacts.get(i).getID())) {
                adapter.clickListener.onItemClick(i);
                return;
            }
        }
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_user, parent, false);
        return new ContactHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        EntityJDO contact = contacts.get(position);
        String name = displayName(contact);
        holder.nameText.setText(name);
        String email = contact.getEmailID();
        holder.subtitleText.setVisibility(email == null || email.isEmpty() ? View.GONE : View.VISIBLE);
        holder.subtitleText.setText(email);
        holder.avatar.setInitialAndColor(name.isEmpty() ? '?' : Character.toUpperCase(name.charAt(0)), Color.GRAY);
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (clickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(adapterPosition);
            }
        });
    }

    /** First and last name when there are any, otherwise the entity's name. */
    private static String displayName(EntityJDO contact) {
        StringBuilder name = new StringBuilder();
        if (contact.getFirstName() != null && !contact.getFirstName().trim().isEmpty()) {
            name.append(contact.getFirstName().trim());
        }
        if (contact.getLastName() != null && !contact.getLastName().trim().isEmpty()) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(contact.getLastName().trim());
        }
        if (name.length() == 0 && contact.getName() != null) {
            name.append(contact.getName().trim());
        }
        return name.toString();
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /** The views of one person's row. */
    static final class ContactHolder extends RecyclerView.ViewHolder {
        final AvatarView avatar;
        final TextView nameText;
        final TextView subtitleText;

        ContactHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar_image);
            nameText = itemView.findViewById(R.id.textViewName);
            subtitleText = itemView.findViewById(R.id.textViewSubtitle);
            itemView.findViewById(R.id.status_icon).setVisibility(View.GONE);
            itemView.findViewById(R.id.device_icon).setVisibility(View.GONE);
            itemView.findViewById(R.id.group_icon).setVisibility(View.GONE);
        }
    }
}
