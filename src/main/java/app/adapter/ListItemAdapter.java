/*
 * Lists countries in a RecyclerView, each row showing a flag, the name and the trimmed dial code.
 * A tap on a row passes that Country to an ItemClickListener. The row's position is looked up when
 * the tap happens. A tap on a holder that has no adapter position is ignored.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.Country;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

import java.util.List;

public final class ListItemAdapter extends RecyclerView.Adapter {

    private List<Country> items;
    public ItemClickListener listener;
    private Context context;

    /**
     * The list is a raw type, but its elements are read as Country when bound and when tapped, so
     * any other element type fails with ClassCastException there. The listener is called with no
     * null check, so it must be non-null before the first tap.
     */
    public ListItemAdapter(AppCompatActivity appCompatActivity, List list, ItemClickListener clickListener) {
        context = appCompatActivity;
        items = list;
        listener = clickListener;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder holder1 = (ItemViewHolder) holder;
        Country country = items.get(position);

        holder1.imageView.setImageResource(country.getFlagResource());
        holder1.titleView.setText(country.getName());
        // The dial code is trimmed for display only; the Country object itself is not changed.
        holder1.subtitleView.setText(country.getDialCode().trim());
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        // The second parameter is the view type, not a position. The adapter has a single row
        // layout, so the value is ignored.
        View view = LayoutInflater.from(context).inflate(2131558552, parent, false);

        return new ItemViewHolder(view);
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView imageView;
        LatoTextView subtitleView;
        LatoTextView titleView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(2131362413);
            subtitleView = itemView.findViewById(2131362415);
            titleView = itemView.findViewById(2131362410);

            RelativeLayout overlay = itemView.findViewById(2131362414);
            RelativeLayout selectedView = itemView.findViewById(2131362411);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // RecyclerView reports NO_POSITION for a holder it is removing or has not yet
                    // placed. Returning here avoids calling items.get(-1).
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onItemClicked(items.get(position));
                }
            });

        }
    }

    /**
     * The callback gets the Country object itself, so callers do not need the list or the
     * position.
     */
    public interface ItemClickListener {
        void onItemClicked(Country country);
    }
}
