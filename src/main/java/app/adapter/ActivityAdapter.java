/*
 * Inflates row_customer_activity for each row and keeps its three TextViews in ActivityHolder;
 * onBindViewHolder then fills them from the Activity at that position, writing empty text where a
 * field is missing. The click listener is attached at bind time but reads the holder's current
 * adapter position when tapped, so a row that has moved since binding still reports its present
 * index.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.TimeHelper;
import callbacks.ItemClickListener;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.models.Activity;

import java.util.ArrayList;

/**
 * The activity history of a customer (calls and answering-service events): one row per
 * {@link Activity} with its type, the numbers involved and when it happened. A tap on a row is
 * passed to the listener with the row's position. The list is kept by reference.
 */
public final class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityHolder> {

    private final Context context;
    private final ItemClickListener listener;
    private final ArrayList<Activity> activities;

    public ActivityAdapter(Context context, ItemClickListener listener, ArrayList<Activity> activities) {
        this.context = context;
        this.listener = listener;
        this.activities = activities;
    }

    @NonNull
    @Override
    public ActivityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_customer_activity, parent, false);
        return new ActivityHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ActivityHolder holder, int position) {
        Activity activity = activities.get(position);
        holder.typeText.setText(activity.getActionType() != null ? activity.getActionType() : "");
        String from = activity.getFromNumber() != null ? activity.getFromNumber() : "";
        String to = activity.getToNumber() != null ? activity.getToNumber() : "";
        // With no destination only the source shows; otherwise both are joined by an arrow, e.g.
        // from "100" and to "200" give "100 → 200", while an empty source with to "200" gives " →
        // 200".
        holder.numbersText.setText(to.isEmpty() ? from : from + " \u2192 " + to);
        // A null, zero or negative timestamp counts as unknown and shows nothing instead of a
        // formatted date.
        holder.timeText.setText(activity.getCreatedAt() != null && activity.getCreatedAt() > 0 ? TimeHelper.formatDateTime(activity.getCreatedAt()) : "");
        holder.itemView.setOnClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            // NO_POSITION means the row is being removed or the data changed before layout ran, so
            // the tap is dropped rather than reporting a stale index.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                listener.onItemClick(adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    /** The views of one activity row. */
    static final class ActivityHolder extends RecyclerView.ViewHolder {
        final TextView typeText;
        final TextView numbersText;
        final TextView timeText;

        ActivityHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.activity_type);
            numbersText = itemView.findViewById(R.id.activity_numbers);
            timeText = itemView.findViewById(R.id.activity_time);
        }
    }
}
