/*
 * Forwards a tap on a row's secondary control to the listener's onItemCheck with the row's
 * position.
 */
package app.adapter;

import android.view.View;

public final class HolderSecondaryClickListener implements View.OnClickListener {
    public final InteractionAdapter.InteractionHolder holder;

    public HolderSecondaryClickListener(InteractionAdapter.InteractionHolder illegalArgumentCheckingViewHolder) {
        this.holder = illegalArgumentCheckingViewHolder;
    }

    @Override
    public final void onClick(View view) {
        InteractionAdapter.InteractionListener interactionListener = this.holder.adapter.listener;
        if (interactionListener != null) {
            int adapterPosition = this.holder.getAdapterPosition();
            // getAdapterPosition gives -1 while the holder is not bound to a position, so such
            // taps are dropped.
            if (adapterPosition >= 0) {
                interactionListener.onItemCheck(adapterPosition);
            }
        }
    }
}
