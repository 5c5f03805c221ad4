/*
 * Turns a list of entities into recycler rows of two kinds. An entry whose ID equals
 * "invite_entity" becomes an invite row, and every other entry becomes an entity row showing a
 * name, a device icon and an avatar. getItemViewType picks the kind, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills only entity rows. Both kinds report clicks to
 * the same ItemClickListener with their adapter position. The list is held by reference, so
 * changes made by the caller and renames made during binding are shared.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ChatTypingHelper;
import app.helpers.CommonHelper;
import app.listeners.ItemClickListener;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;

import java.util.ArrayList;

public final class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ItemClickListener listener;
    private Context context;
    private ArrayList<EntityJDO> entities;
    /**
     * The two view-type codes. getItemViewType returns one of them, and onCreateViewHolder
     * compares only against inviteViewType, so any other value yields an entity row.
     */
    private int entityViewType = 1;
    private int inviteViewType = 2;
    private CommonHelper commonHelper;
    /**
     * While this is non-null, bound names are highlighted against it and phone formatting is
     * skipped.
     */
    private String searchText = null;
    private ChatTypingHelper textHelper = null;

    /**
     * Holds the views of an entity row; unlike invite rows, only the check icon takes clicks, not
     * the whole row.
     */
    final class EntityViewHolder extends RecyclerView.ViewHolder {

        LatoTextView nameText;
        AppCompatImageView avatarImage;
        AppCompatImageView deviceIcon;
        AvatarView avatar;

        EntityViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.textViewName);
            avatarImage = itemView.findViewById(R.id.avatar_image);
            deviceIcon = itemView.findViewById(R.id.device_icon);
            avatar = itemView.findViewById(R.id.avatar);

            itemView.findViewById(R.id.check_icon).setOnClickListener(new EntityClickListener());
        }

        private class EntityClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                // getAdapterPosition can be -1 if the row is unbound at click time, and the
                // listener receives that value unchanged.
                listener.onItemClick(getAdapterPosition(), itemView);
            }
        }
    }

    final class InviteViewHolder extends RecyclerView.ViewHolder {

        InviteViewHolder(View itemView) {
            super(itemView);

            // Here the whole row is the click target.
            itemView.setOnClickListener(new InviteClickListener());
        }

        private class InviteClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                listener.onItemClick(getAdapterPosition(), itemView);
            }
        }
    }

    public ContactListAdapter(@NonNull Context context, ArrayList<EntityJDO> entities, ItemClickListener listener) {
        this.context = context;
        this.entities = entities;
        this.listener = listener;
        this.textHelper = new ChatTypingHelper();
        commonHelper = new CommonHelper(context);
    }

    /**
     * The setter does not notify the adapter, so rows already on screen keep their old
     * highlighting until they are rebound.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public int getItemCount() {
        return this.entities.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Only an exact, case-sensitive match of the ID produces an invite row.
        if (entities.get(position).getID().equals("invite_entity")) {
            return inviteViewType;
        } else {
            return entityViewType;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Invite rows have nothing to bind; their layout is static.
        if (holder instanceof EntityViewHolder) {
            EntityViewHolder entityViewHolder = (EntityViewHolder) holder;
            EntityJDO entityJDO = this.entities.get(position);
            PresenceJDO presenceJDO = entityJDO.getPresenceJDO();
            // Collab entities use their single name; all other entities join the first and last
            // name with a space, and the result then goes through stripHtml.
            String str = entityJDO.getType() == EntityJDO.EntityType.COLLAB ? entityJDO.getName() : entityJDO.getFirstName() + " " + entityJDO.getLastName();
            String stripHtml = CommonHelper.stripHtml(str);
            // A blank name, the literal text "null" in any case, or both name parts null becomes
            // "No Name". The entity itself is also renamed, so binding changes the data.
            if (stripHtml.trim().isEmpty() || stripHtml.trim().equalsIgnoreCase("null") || (entityJDO.getType() != EntityJDO.EntityType.COLLAB && entityJDO.getFirstName() == null && entityJDO.getLastName() == null)) {
                str = "No Name";
                entityJDO.setName("No Name");
            } else {
                str = stripHtml;
            }
            // Search highlighting takes precedence, so a name that looks like a phone number is
            // normalized only when no search is active.
            if (this.searchText != null) {
                entityViewHolder.nameText.setText(this.textHelper.highlight(this.context.getResources().getColor(R.color.colorPrimaryDark), str, this.searchText));
            } else if (commonHelper.isValidPhoneNumber(str)) {
                // If normalizePhone throws, the stack trace is printed and the name text is not
                // set for this bind.
                try {
                    entityViewHolder.nameText.setText(commonHelper.normalizePhone(this.context, str.trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                entityViewHolder.nameText.setText(str);
            }
            // Device names are compared without case. "Android" and "ios" show the mobile icon,
            // "browser" shows the desktop icon, and anything else, including null, hides the icon.
            // The suffix is appended to the name.
            if (!(presenceJDO == null || presenceJDO.getDevice() == null)) {
                if ("Android".equalsIgnoreCase(presenceJDO.getDevice()) || "ios".equalsIgnoreCase(presenceJDO.getDevice())) {
                    entityViewHolder.deviceIcon.setImageResource(R.drawable.icon_chat_list_mobile);
                    entityViewHolder.deviceIcon.setVisibility(View.VISIBLE);
                    entityViewHolder.nameText.setContentDescription(str + " in Mobile");
                } else if ("browser".equalsIgnoreCase(presenceJDO.getDevice())) {
                    entityViewHolder.deviceIcon.setImageResource(R.drawable.ic_desktop_grey);
                    entityViewHolder.deviceIcon.setVisibility(View.VISIBLE);
                    entityViewHolder.nameText.setContentDescription(str + " in Browser");
                } else {
                    entityViewHolder.deviceIcon.setVisibility(View.GONE);
                }
            } else {
                entityViewHolder.deviceIcon.setVisibility(View.GONE);
            }
            // Collab rows use the initial-style avatar with a blank initial, tinted with the
            // entity's colour code and showing the room icon. The colour code must be a string
            // Color.parseColor accepts, such as "#RRGGBB", or binding throws
            // IllegalArgumentException.
            if (entityJDO.getType() == EntityJDO.EntityType.COLLAB) {
                entityViewHolder.avatarImage.setVisibility(View.GONE);
                entityViewHolder.avatar.setVisibility(View.VISIBLE);
                // The colour passed here is 0 because setColor on the next line replaces it with
                // the entity's own colour.
                entityViewHolder.avatar.setInitialAndColor(' ', 0);
                entityViewHolder.avatar.setColor(Color.parseColor(entityJDO.getColorCode()));
                com.bumptech.glide.Glide.with(context).load((Integer) R.drawable.icon_room)
                        .apply(new com.bumptech.glide.request.RequestOptions()).into(entityViewHolder.avatar);
            } else {
                // Person avatars are cropped to a circle, and the same contact drawable is shown
                // while loading and when the load fails.
                com.bumptech.glide.request.RequestOptions avatarImageOption = new com.bumptech.glide.request.RequestOptions().circleCrop().placeholder(R.drawable.task_icon_contact_fill_secondary).error(R.drawable.task_icon_contact_fill_secondary);
                // A photo ID counts as present unless it is null, empty or the text "null" in any
                // case; it is then handed to Glide as the load model.
                if (entityJDO.getPhotoID() != null && !entityJDO.getPhotoID().equalsIgnoreCase("") && !entityJDO.getPhotoID().equalsIgnoreCase("null")) {
                    entityViewHolder.avatar.setVisibility(View.GONE);
                    entityViewHolder.avatarImage.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(context).load(entityJDO.getPhotoID()).apply(avatarImageOption).into(entityViewHolder.avatarImage);
                } else if (commonHelper.isNumeric(str.trim())) {
                    entityViewHolder.avatarImage.setVisibility(View.GONE);
                    entityViewHolder.avatar.setVisibility(View.VISIBLE);
                    com.bumptech.glide.Glide.with(context).load(this.context.getDrawable(R.drawable.task_icon_contact_fill_secondary))
                            .apply(avatarImageOption).into(entityViewHolder.avatar);
                } else {
                    entityViewHolder.avatarImage.setVisibility(View.GONE);
                    entityViewHolder.avatar.setVisibility(View.VISIBLE);
                    // str is never empty here, because a blank name was replaced with "No Name"
                    // above, so charAt(0) is in range; the initial gets a colour from
                    // getRandomColor.
                    entityViewHolder.avatar.setInitialAndColor(str.charAt(0), CommonHelper.getRandomColor(this.context));
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Any type other than inviteViewType, including entityViewType, inflates the entity
        // layout.
        if (type == inviteViewType) {
            return new InviteViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_invite, parent, false));
        }

        return new EntityViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_entity, parent, false));
    }
}
