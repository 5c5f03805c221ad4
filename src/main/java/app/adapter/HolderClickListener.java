/*
 * Handles a tap on an interaction row, either reporting the row's position to the adapter's
 * listener or clearing the adapter's selection instead.
 */
package app.adapter;

import android.view.View;

import com.dalsanix.anywhereworks.object.Interaction;

public final class HolderClickListener implements View.OnClickListener {
    public final InteractionAdapter.InteractionHolder holder;

    public HolderClickListener(InteractionAdapter.InteractionHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View it) {
        InteractionAdapter interactionAdapter = this.holder.adapter;
        InteractionAdapter.InteractionListener interactionListener = interactionAdapter.listener;
        // Clears rather than reports when there is no listener, the holder has no position (-1),
        // the list is empty, or the tapped interaction's id equals selectedInteractionId, which
        // must be non-null.
        if (interactionListener != null && this.holder.getAdapterPosition() >= 0 && interactionAdapter.interactions.size() > 0 && !interactionAdapter.selectedInteractionId.equals(((Interaction) interactionAdapter.interactions.get(this.holder.getAdapterPosition())).getInteractionId())) {
            interactionListener.onItemClick(this.holder.getAdapterPosition());
        } else {
            this.holder.adapter.clearSelection();
        }
    }
}
