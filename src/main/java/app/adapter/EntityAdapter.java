/*
 * Supplies the rows of a mention suggestion list, each showing an entity's name and avatar.
 * getView highlights the current filter text inside the name when setFilterText has supplied one.
 * It draws the avatar in one of two ways: collaboration entities get a shared icon tinted with
 * their colour code, all others get their photo loaded through Glide with circular cropping.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.helpers.ChatTypingHelper;
import imaging.RequestOptionsBuilder;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
import java.util.List;

public final class EntityAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    private RequestOptionsBuilder options;
    private Context context;
    /**
     * Same list object passed to the ArrayAdapter superclass, so getItem and getView read the list
     * the base adapter counts.
     */
    private List<EntityJDO> entities;

    private ChatTypingHelper highlighter = null;
    private String filterText = null;

    public EntityAdapter(@NonNull Context context, ArrayList mentionArrayList) {
        super(context, R.layout.mention_row, mentionArrayList);
        new ArrayList<>();
        this.context = context;
        this.entities = mentionArrayList;
        // The string is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.options = RequestOptionsBuilder.create().circleCrop().placeholder(R.drawable.ic_avatar).error(R.drawable.ic_avatar);
        this.highlighter = new ChatTypingHelper();
    }

    /**
     * Null turns highlighting off. The new text is used only when rows are next drawn, since this
     * method does not notify the adapter.
     */
    public final void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    @Override
    @Nullable
    public final Object getItem(int position) {
        return this.entities.get(position);
    }


    @Override
    @NonNull
    public final View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view;
        // Reuses a recycled row when the list offers one; otherwise inflates a fresh one.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.mention_row, null);
        } else {
            view = convertView;
        }
        final EntityJDO entityJDO = this.entities.get(position);
        TextView entityName = (LatoTextView) view.findViewById(R.id.entityName);
        AvatarView entityAvatar = (AvatarView) view.findViewById(R.id.entityAvatar);
        if (filterText != null) {
            entityName.setText(highlighter.highlight(context.getResources().getColor(R.color.text_highlight), entityJDO.getName(), filterText));
        } else {
            entityName.setText(entityJDO.getName());
        }
        if (entityJDO.getType() == EntityJDO.EntityType.COLLAB) {
            entityAvatar.setScaleType(ImageView.ScaleType.CENTER);

            // The colour code is used only when it is non-null, non-empty and contains '#';
            // otherwise the grey fallback applies. A code that contains '#' but is not in a form
            // Color.parseColor accepts makes that call throw IllegalArgumentException.
            boolean matchesMaterialPattern = entityJDO.getColorCode() != null && !entityJDO.getColorCode().isEmpty() && entityJDO.getColorCode().contains("#");
            String materialColorKey = matchesMaterialPattern ? entityJDO.getColorCode() : "#aeb7c3";
            int subColorInt = Color.parseColor(materialColorKey);
            com.bumptech.glide.Glide.with(this.context).load(R.drawable.ic_material_multi).apply(new RequestOptionsBuilder()).into(entityAvatar);
            entityAvatar.setColor(subColorInt);
        } else {
            entityAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            com.bumptech.glide.RequestManager manager = com.bumptech.glide.Glide.with(this.context);
            String photoID = entityJDO.getPhotoID();
            RequestOptionsBuilder requestOptions;
            // In this branch the type is never COLLAB, so the circular avatar options are the ones
            // applied to the photo load.
            if (!entityJDO.getType().equals(EntityJDO.EntityType.COLLAB)) {
                requestOptions = options;
            } else {
                requestOptions = null;
            }

            manager.load(photoID).apply(requestOptions).into(entityAvatar);
        }
        return view;
    }
}
