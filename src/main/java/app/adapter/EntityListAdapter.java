/*
 * Shows entities in a RecyclerView, each row with a name, a check icon, and either a coloured
 * avatar (collab entities) or a photo loaded through Glide. The entity list is held by reference
 * and swapped through setEntities, which redraws every row. Each holder keeps a reference to its
 * adapter. Taps on the row layout or on the name use click listeners built with type id 0, which
 * pass the holder's current position and row view to the adapter's ItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import imaging.RequestOptionsBuilder;
import app.listeners.ItemClickListener;
import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;

public final class EntityListAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<EntityJDO> entities;
    ItemClickListener listener;
    /**
     * The placeholder and error drawables are the same empty-profile image, so a photo that is
     * loading, missing or fails shows the same picture.
     */
    private RequestOptionsBuilder glideOptions;
    private boolean selectable;

    public EntityListAdapter(Context context, ArrayList<EntityJDO> entities, ItemClickListener listener, boolean selectable) {
        this.context = context;
        this.entities = entities;
        this.listener = listener;
        this.selectable = selectable;

        glideOptions = RequestOptionsBuilder.create().withDefaults()
                .placeholder(R.drawable.profile_pic_null_placeholder_collab)
                .error(R.drawable.profile_pic_null_placeholder_collab);
    }

    /**
     * The list is stored by reference, not copied, and notifyDataSetChanged rebinds every visible
     * row.
     */
    public final void setEntities(ArrayList<EntityJDO> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return entities.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Returning the position as the view type gives each position its own type, so
        // RecyclerView only reuses a holder for the same position.
        return position;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        EntityViewHolder holder1 = (EntityViewHolder) holder;
        EntityJDO entityJDO = entities.get(position);

        // When selected, the check icon is shown, with the delete-style icon in selectable mode
        // and a plain check otherwise. When unselected, the icon is hidden in selectable mode, and
        // otherwise shows the unselected icon.
        if (entityJDO.isSelected()) {

            if (selectable)
                holder1.checkView.setImageResource(R.drawable.selected_message_delete_v2);
            else
                holder1.checkView.setImageResource(R.drawable.ic_checked);

            holder1.checkView.setVisibility(View.VISIBLE);
        }
        else {

            if (selectable) {
                holder1.checkView.setVisibility(View.GONE);
            }
            else {
                holder1.checkView.setImageResource(R.drawable.unselected_message_delete_v2);
            }
        }

        holder1.nameView.setText(entityJDO.getName());

        if (entityJDO.getType().equals(EntityJDO.EntityType.COLLAB)) {

            holder1.avatarView.setVisibility(View.VISIBLE);
            holder1.photoView.setVisibility(View.GONE);

            // Colour normalising: null or empty falls back to a fixed grey, and six or eight bare
            // hex digits gain a leading '#', e.g. "1a2b3c" becomes "#1a2b3c". Anything else goes
            // to Color.parseColor as is, which throws IllegalArgumentException for a string it
            // cannot parse.
            String colour = entityJDO.getColorCode();
            if (colour == null || colour.isEmpty())
                colour = "#aeb7c3";
            else if (colour.matches("[0-9A-Fa-f]{6}|[0-9A-Fa-f]{8}"))
                colour = "#" + colour;

            int color = Color.parseColor(colour);

            // The avatar loads a fixed rounded drawable with fresh default options instead of
            // glideOptions, and the parsed colour is then handed to the avatar view.
            Glide.with(context).load(R.drawable.round_corner_with_stroke)
                    .apply(new RequestOptionsBuilder()).into(holder1.avatarView);

            holder1.avatarView.setColor(color);
        }
        else {

            holder1.photoView.setVisibility(View.VISIBLE);
            holder1.avatarView.setVisibility(View.GONE);

            // The photo id is passed to Glide as the load model; glideOptions supplies the
            // placeholder and the error image.
            Glide.with(context).load(entityJDO.getPhotoID())
                    .apply(glideOptions).into(holder1.photoView);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        View row = LayoutInflater.from(context)
                .inflate(R.layout.row_entity_browser, parent, false);

        return new EntityViewHolder(row);
    }

    final class EntityViewHolder extends RecyclerView.ViewHolder {

        /**
         * The outer adapter is kept here so the click listeners, which get only the holder, can
         * reach the adapter's listener.
         */
        final EntityListAdapter adapter = EntityListAdapter.this;
        AppCompatImageView photoView;
        AvatarView avatarView;
        LatoTextView nameView;
        AppCompatImageView checkView;

        EntityViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(2131363750);
            avatarView = itemView.findViewById(2131362339);
            nameView = itemView.findViewById(2131363742);
            checkView = itemView.findViewById(2131363380);

            LinearLayout entityLayout = itemView.findViewById(2131362421);
            // Both listeners use type id 0, so a tap on the layout and a tap on the name give the
            // same callback with the row view.
            entityLayout.setOnClickListener(new ActionClickListener(0, this, itemView));
            nameView.setOnClickListener(new WeekdayClickListener(0, this, itemView));
        }
    }
}
