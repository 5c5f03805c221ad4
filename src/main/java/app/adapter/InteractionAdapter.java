package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.TimeHelper;
import chat.sorting.InboxManager;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.Interaction;

import java.util.ArrayList;

/**
 * The interactions of one inbox folder: caller, title and time per row, bold while unread. A tap,
 * a long press and a tap on the row's check box go to the {@link InteractionListener}; in
 * selection mode the check box shows each row's selected state. While swiping is enabled, a row
 * swiped left is moved to the archive and one swiped right to the trash (through
 * {@link InteractionListener#onItemMove}). The list is kept by reference.
 */
public final class InteractionAdapter extends RecyclerView.Adapter<InteractionAdapter.InteractionHolder> {

    /** What the screen showing the list is told about its rows. */
    public interface InteractionListener {

        void onItemClick(int position);

        void onItemLongClick(int position);

        /** The row's check box was tapped. */
        void onItemCheck(int position);

        /** The row was swiped to be moved to another folder. */
        default void onItemMove(InboxManager.FolderType folderType, int position) {
        }

        /** The number of unread interactions in a folder changed. */
        default void onCountChanged(InboxManager.FolderType folderType, int unreadCount) {
        }
    }

    final Context context;
    final ArrayList<Interaction> interactions;
    final InteractionListener listener;
    final InboxManager.FolderType folderType;
    private final TimeHelper timeHelper;
    /** The interaction shown as open; taps on its row clear it instead of opening it again. */
    String selectedInteractionId = "";
    private boolean swipeEnabled;
    private boolean selectionMode;
    private ItemTouchHelper touchHelper;

    public InteractionAdapter(Context context, ArrayList<Interaction> interactions, InteractionListener listener,
                              boolean swipeEnabled, InboxManager.FolderType folderType) {
        this.context = context;
        this.interactions = interactions;
        this.listener = listener;
        this.swipeEnabled = swipeEnabled;
        this.folderType = folderType;
        this.timeHelper = new TimeHelper(context);
    }

    /** Turns swiping rows to another folder on or off. */
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    /** Puts back a row left half-swiped. */
    public void resetSwipe() {
        notifyDataSetChanged();
    }

    /** Shows (true) or hides the rows' selected state. */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    /** Forgets the interaction shown as open. */
    public void clearSelection() {
        selectedInteractionId = "";
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return swipeEnabled;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION || listener == null) {
                    return;
                }
                listener.onItemMove(direction == ItemTouchHelper.LEFT
                        ? InboxManager.FolderType.ARCHIVE : InboxManager.FolderType.TRASH, position);
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
            touchHelper = null;
        }
    }

    @NonNull
    @Override
    public InteractionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_interaction, parent, false);
        return new InteractionHolder(this, view);
    }

    @Override
    public void onBindViewHolder(@NonNull InteractionHolder holder, int position) {
        Interaction interaction = interactions.get(position);
        String name = interaction.getCustomerName();
        if (name == null || name.trim().isEmpty()) {
            name = interaction.getCustomerPhoneNumber() != null ? interaction.getCustomerPhoneNumber() : "";
        }
        holder.nameText.setText(name);
        holder.nameText.setTypeface(null, interaction.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.titleText.setText(interaction.getTitle() != null ? interaction.getTitle() : "");
        holder.timeText.setText(interaction.getTime() > 0 ? timeHelper.formatTimeOrDate(interaction.getTime()) : "");
        holder.checkIcon.setImageResource(selectionMode && interaction.isSelected()
                ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        holder.itemView.setActivated(interaction.getInteractionId() != null
                && interaction.getInteractionId().equals(selectedInteractionId));
    }

    @Override
    public int getItemCount() {
        return interactions.size();
    }

    /** The views of one interaction row; clicks go through the adapter's listener. */
    public static final class InteractionHolder extends RecyclerView.ViewHolder {
        public final InteractionAdapter adapter;
        final TextView nameText;
        final TextView titleText;
        final TextView timeText;
        final ImageView checkIcon;

        InteractionHolder(InteractionAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            nameText = itemView.findViewById(R.id.interaction_name);
            titleText = itemView.findViewById(R.id.interaction_title);
            timeText = itemView.findViewById(R.id.interaction_time);
            checkIcon = itemView.findViewById(R.id.interaction_check);
            itemView.setOnClickListener(new HolderClickListener(this));
            itemView.setOnLongClickListener(new HolderLongClickListener(this));
            checkIcon.setOnClickListener(new HolderSecondaryClickListener(this));
        }
    }
}
