/*
 * Handles a long press on an interaction row by reporting its position to the adapter's listener.
 */
package app.adapter;

import android.view.View;

import com.dalsanix.anywhereworks.object.Interaction;

public final class HolderLongClickListener implements View.OnLongClickListener {

    public final InteractionAdapter.InteractionHolder holder;

    public HolderLongClickListener(InteractionAdapter.InteractionHolder holder) {
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View it) {
        InteractionAdapter interactionAdapter = this.holder.adapter;
        InteractionAdapter.InteractionListener interactionListener = interactionAdapter.listener;
        // Reported only when a listener exists, the holder has a position, and the row is not the
        // one whose id is selectedInteractionId.
        if (interactionListener != null && this.holder.getAdapterPosition() >= 0 && !interactionAdapter.selectedInteractionId.equals(((Interaction) interactionAdapter.interactions.get(this.holder.getAdapterPosition())).getInteractionId())) {
            interactionListener.onItemLongClick(this.holder.getAdapterPosition());
            // True consumes the press; the false return below leaves it unhandled.
            return true;
        }
        return false;
    }
}
