/*
 * Binds a list of entities to recycler rows that all share one layout and one view holder.
 * Contacts show a display name, a matching contact value during numeric searches, a status icon, a
 * device icon and a photo avatar. Every other entity type shows a room icon tinted with the
 * entity's colour. setSearchText switches names to highlighted text and decides whether contact
 * values are searched. Row clicks go to the ItemClickListener together with the adapter position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ChatTypingHelper;
import app.helpers.CommonHelper;
import app.listeners.ItemClickListener;
import auth.AuthHeaders;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;

import java.util.ArrayList;
import java.util.Iterator;

public final class UserListAdapter extends RecyclerView.Adapter {

    /**
     * Log tag for the search-text and group-colour debug output.
     */
    private String TAG = "UsersAdapter";
    Context context;
    ArrayList<EntityJDO> entities = new ArrayList();
    /**
     * Set by setSearchText; the contact methods of a contact are scanned for the search text only
     * while this is true.
     */
    boolean isNumericQuery;
    ItemClickListener listener;
    CommonHelper avatarHelper;
    String searchText = null;
    ChatTypingHelper textHelper;

    public UserListAdapter(Context context, ArrayList<EntityJDO> entities, ItemClickListener listener) {
        this.context = context;
        this.entities = entities;
        this.listener = listener;
        this.avatarHelper = new CommonHelper();
        this.textHelper = new ChatTypingHelper();
    }

    /**
     * Builds the display name in layers: the first name plus a trailing space, then the last name
     * combined in through AuthHeaders.newBuilder, then the whole name replacing both when it is
     * usable. A part that is null, blank or equal to "unknown" in any case is skipped, and a whole
     * name that contains "unknown" anywhere is skipped. Examples: first "Ann" and nothing else
     * gives "Ann " with the trailing space; first "Ann" with name "Team" gives "Team".
     */
    private String getDisplayName(EntityJDO entityJDO) {
        String str = "";
        if (!(entityJDO.getFirstName() == null || entityJDO.getFirstName().trim().equalsIgnoreCase("") || entityJDO.getFirstName().trim().equalsIgnoreCase("Unknown")))
            str = entityJDO.getFirstName() + " ";

        if (!(entityJDO.getLastName() == null || entityJDO.getLastName().trim().equalsIgnoreCase("") || entityJDO.getLastName().trim().equalsIgnoreCase("Unknown")))
            str = AuthHeaders.newBuilder(str).append(entityJDO.getLastName()).toString();

        if (!(entityJDO.getName() == null || entityJDO.getName().trim().equalsIgnoreCase("") || entityJDO.getName().trim().toLowerCase().contains("unknown")))
            str = entityJDO.getName();


        // Empty only when all three name fields were skipped. The fallback is then a phone number
        // from the contact methods, or "unKnown" when there are none or the lookup throws.
        if (str.equals("")) {
            try {
                if (entityJDO.getContactMethods().size() == 0) return  "unKnown";
                return avatarHelper.getPhoneNumber(context, entityJDO.getContactMethods());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "unKnown";
        }
        return str;
    }

    /**
     * The numeric flag is recomputed with each new search text. Rows are not rebound here, so the
     * caller has to refresh the adapter.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        this.isNumericQuery = this.avatarHelper.isNumeric(searchText);
    }

    @Override
    public int getItemCount() {
        return this.entities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder viewHolder = (UserViewHolder) holder;
        EntityJDO entityJDO = this.entities.get(position);
        PresenceJDO presenceJDO = entityJDO.getPresenceJDO();
        // Rows are recycled, so the subtitle, status icon and group icon start hidden on every
        // bind and are shown again only by the branches that need them.
        viewHolder.subtitleText.setVisibility(View.GONE);
        viewHolder.statusIcon.setVisibility(View.GONE);
        viewHolder.groupIcon.setVisibility(View.GONE);
        if (entityJDO.getType() == EntityJDO.EntityType.CONTACT) {
            if (this.searchText != null) {
                Log.d(this.TAG, this.searchText);
                viewHolder.nameText.setText(this.textHelper.highlight(this.context.getResources().getColor(R.color.colorPrimaryDark), getDisplayName(entityJDO), this.searchText));
                // Only during numeric searches: the first contact method whose value contains the
                // search text is shown as a highlighted subtitle. The match is a case-sensitive
                // substring test, so a search for "555" matches a value such as "+1 555 0100".
                if (this.isNumericQuery && entityJDO.getContactMethods() != null && entityJDO.getContactMethods().size() > 0) {
                    Iterator it = entityJDO.getContactMethods().iterator();
                    while (it.hasNext()) {
                        ContactMethod contactMethod = (ContactMethod) it.next();
                        if (contactMethod.getValue() != null && contactMethod.getValue().contains((CharSequence) this.searchText)) {
                            viewHolder.subtitleText.setVisibility(View.VISIBLE);
                            viewHolder.subtitleText.setText(this.textHelper.highlight(this.context.getResources().getColor(R.color.color_333333), contactMethod.getValue(), this.searchText));
                            break;
                        }
                    }
                }
            } else {
                viewHolder.nameText.setText(getDisplayName(entityJDO));
            }
            // Word added to the content description when the device is a mobile one.
            String str = "Mobile";
            // Status and device indicators are shown only for contacts whose user type is set and
            // is neither customer nor support. GUEST contacts get the guest icon set, and all
            // other such contacts get the standard set.
            if (!(entityJDO.getUserType() == null || entityJDO.getUserType() == EntityJDO.ContactType.CUSTOMER || entityJDO.getUserType() == EntityJDO.ContactType.SUPPORT)) {
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                String userStatus;
                if (entityJDO.getUserType() == EntityJDO.ContactType.GUEST) {
                    userStatus = presenceJDO.getUserStatus().toLowerCase();
                    // The status is lowercased first, so "Online" and "ONLINE" both match. Busy
                    // and meeting share one icon, and any status not listed hides the icon.
                    switch (userStatus) {
                        case "offline":
                            viewHolder.statusIcon.setImageResource(R.drawable.ic_avatar_guest_offline);
                            break;
                        case "online":
                            viewHolder.statusIcon.setImageResource(R.drawable.task_icon_available_guest);
                            break;
                        case "away":
                            viewHolder.statusIcon.setImageResource(R.drawable.ic_avatar_guest_away);
                            break;
                        case "busy":
                        case "meeting":
                            viewHolder.statusIcon.setImageResource(R.drawable.ic_avatar_guest_busy);
                            break;
                        default:
                            viewHolder.statusIcon.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    userStatus = presenceJDO.getUserStatus().toLowerCase();
                    // Same mapping as the guest branch, using the standard icons.
                    switch (userStatus) {
                        case "offline":
                            viewHolder.statusIcon.setImageResource(R.drawable.ic_avatar_offline);
                            break;
                        case "online":
                            viewHolder.statusIcon.setImageResource(R.drawable.task_icon_available);
                            break;
                        case "away":
                            viewHolder.statusIcon.setImageResource(R.drawable.ic_avatar_away);
                            break;
                        case "busy":
                        case "meeting":
                            viewHolder.statusIcon.setImageResource(R.drawable.ic_avatar_busy);
                            break;
                        default:
                            viewHolder.statusIcon.setVisibility(View.GONE);
                            break;
                    }
                }
                // The description reads as the displayed name, then ", Status " and the presence
                // message, for example "Ann, Status Away"; device text may be appended to it
                // below.
                viewHolder.nameText.setContentDescription(((Object)
                        viewHolder.nameText.getText().toString())
                        + ", " + "Status"
                        + " " + presenceJDO.getMessage()
                );
                viewHolder.container.setVisibility(View.VISIBLE);


                if (entityJDO.getType() == EntityJDO.EntityType.CONTACT && "Android".equalsIgnoreCase(presenceJDO.getDevice()) || "ios".equalsIgnoreCase(presenceJDO.getDevice())) {
                    viewHolder.deviceIcon.setImageResource(R.drawable.icon_chat_list_mobile);
                    viewHolder.deviceIcon.setVisibility(View.VISIBLE);
                    // Extends the description built above, for example "Ann, Status Away in
                    // Mobile".
                    viewHolder.nameText.setContentDescription(viewHolder.nameText.getContentDescription() + " in " + str);
                } else if (entityJDO.getType() != EntityJDO.EntityType.CONTACT || !"browser".equalsIgnoreCase(presenceJDO.getDevice())) {
                    viewHolder.deviceIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.deviceIcon.setImageResource(R.drawable.ic_desktop_grey);
                    viewHolder.deviceIcon.setVisibility(View.VISIBLE);
                    viewHolder.nameText.setContentDescription(viewHolder.nameText.getContentDescription() + " in Browser");
                }
            } else if (!(entityJDO.getUserType() == null || entityJDO.getUserType() == EntityJDO.ContactType.SUPPORT)) {
                viewHolder.groupIcon.setVisibility(View.VISIBLE);
                viewHolder.avatar.setImageResource(R.drawable.task_icon_contact);
            }
            com.bumptech.glide.request.RequestOptions avatarImageOption = new com.bumptech.glide.request.RequestOptions().circleCrop().placeholder(R.drawable.task_icon_contact).error(R.drawable.task_icon_contact);
            // A photo counts as missing when it is null, empty, blank or the text "null" in any
            // case. Any pending Glide request on the avatar is cleared first, so a load started
            // for the row's previous item cannot land on it after the default drawable is set.
            if (TextUtils.isEmpty(entityJDO.getPhotoID()) || entityJDO.getPhotoID().trim().isEmpty() || entityJDO.getPhotoID().trim().equalsIgnoreCase("null")) {
                com.bumptech.glide.Glide.with(this.context).clear(viewHolder.avatar);
                viewHolder.avatar.setImageResource(R.drawable.task_icon_contact);
            } else {
                com.bumptech.glide.Glide.with(this.context).load(entityJDO.getPhotoID()).apply(avatarImageOption).into(viewHolder.avatar);
            }
        } else {
            // Non-contact entities get a blank initial; the random colour set here is replaced by
            // setColor with the entity's colour code further down.
            viewHolder.avatar.setInitialAndColor(' ', CommonHelper.getRandomColor(this.context));

            viewHolder.avatar.setImageResource(R.drawable.icon_room);
            if (this.searchText != null) {
                Log.d(this.TAG, this.searchText);
                viewHolder.nameText.setText(this.textHelper.highlight(this.context.getResources().getColor(R.color.colorPrimaryDark), getDisplayName(entityJDO), this.searchText));
            } else {
                viewHolder.nameText.setText(getDisplayName(entityJDO));
            }
            viewHolder.groupIcon.setVisibility(View.GONE);
            viewHolder.statusIcon.setVisibility(View.GONE);
            Log.d(this.TAG, "Group color code :: " + entityJDO.getColorCode());
            // The room drawable is loaded through Glide. The colour code on the following line
            // must be one Color.parseColor accepts, such as "#RRGGBB", or binding throws
            // IllegalArgumentException.
            com.bumptech.glide.Glide.with(this.context).load((Integer) R.drawable.icon_room)
                    .apply(new com.bumptech.glide.request.RequestOptions())
                    .into(viewHolder.avatar);
            viewHolder.avatar.setColor(Color.parseColor(entityJDO.getColorCode()));
            viewHolder.deviceIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the adapter's context rather than the parent's; the view-type argument is
        // ignored because all rows share one layout.
        return new UserViewHolder(
                LayoutInflater.from
                        (this.context)
                        .inflate(R.layout.list_item_user, viewGroup, false));
    }

    /**
     * Clears the device icon's image when a row is recycled; the next bind either sets the icon
     * again or hides it.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder viewHolder) {
        UserViewHolder uservesHolder = (UserViewHolder) viewHolder;
        super.onViewRecycled(uservesHolder);
        uservesHolder.deviceIcon.setImageBitmap(null);
    }

    /**
     * Holds the views of a user row; the avatar field is an AvatarView looked up under the
     * avatar_image ID.
     */
    final class UserViewHolder extends RecyclerView.ViewHolder {

        AvatarView avatar;
        ImageView statusIcon;
        TextView nameText;
        FrameLayout container;
        AppCompatImageView deviceIcon;
        TextView subtitleText;
        AppCompatImageView groupIcon;

        UserViewHolder(View view) {
            super(view);
            this.avatar = view.findViewById(R.id.avatar_image);
            this.statusIcon = view.findViewById(R.id.status_icon);
            this.nameText = view.findViewById(R.id.textViewName);
            this.container = view.findViewById(R.id.vContainer);
            this.deviceIcon = view.findViewById(R.id.device_icon);
            this.subtitleText = view.findViewById(R.id.textViewSubtitle);
            this.groupIcon = view.findViewById(R.id.group_icon);
            // The whole row takes clicks, and the listener gets getAdapterPosition(), which can be
            // -1 if the row is unbound at click time.
            view.setOnClickListener(new UserClickListener());
        }

        private class UserClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                listener.onItemClick(getAdapterPosition(), itemView);
            }
        }
    }
}
