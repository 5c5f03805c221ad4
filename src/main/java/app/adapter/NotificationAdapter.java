package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ItemClickListener;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.NotificationJDO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The notification overlay of the status screen: one row per notification naming the user who
 * caused it (looked up in the contact table), bold with a dot while unread. A tap is passed to the
 * listener with the row's position and view. The list is kept by reference.
 */
public final class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {

    private final Context context;
    private final ArrayList<NotificationJDO> notifications;
    private final ItemClickListener listener;
    private final ContactTable contactTable;
    private final HashMap<String, String> names = new HashMap<>();

    public NotificationAdapter(Context context, ArrayList<NotificationJDO> notifications, ItemClickListener listener) {
        this.context = context;
        this.notifications = notifications;
        this.listener = listener;
        this.contactTable = new ContactTable(context);
    }

    @NonNull
    @Override
    public NotificationHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_notification, parent, false);
        return new NotificationHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationHolder holder, int position) {
        NotificationJDO notification = notifications.get(position);
        holder.nameText.setText(nameOf(notification.getSrcUserId()));
        holder.nameText.setTypeface(null, notification.getRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.unreadDot.setVisibility(notification.getRead() ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                listener.onItemClick(adapterPosition, v);
            }
        });
    }

    /** The display name of the user with this id, or "" when the contact table lacks them. */
    private String nameOf(String userId) {
        if (userId == null) {
            return "";
        }
        String name = names.get(userId);
        if (name == null) {
            EntityJDO entity = contactTable.getContactById(userId);
            name = entity != null && entity.getName() != null ? entity.getName() : "";
            names.put(userId, name);
        }
        return name;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /** The views of one notification row. */
    static final class NotificationHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final View unreadDot;

        NotificationHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.notification_user_name);
            unreadDot = itemView.findViewById(R.id.notification_unread_dot);
        }
    }
}
