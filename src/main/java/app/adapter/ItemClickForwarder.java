/*
 * Reports a tap on a customer row to the owning CustomerAdapter's listener, passing the holder's
 * position at the moment of the tap and the holder's item view.
 */
package app.adapter;

import android.view.View;

public final class ItemClickForwarder implements View.OnClickListener {

    public final CustomerAdapter.CustomerViewHolder holder;

    public ItemClickForwarder(CustomerAdapter.CustomerViewHolder customerViewHolder) {
        this.holder = customerViewHolder;
    }

    @Override
    public final void onClick(View view) {
        CustomerAdapter.CustomerViewHolder viewHolder = this.holder;
        viewHolder.adapter.listener.onItemClick(
                viewHolder.getAdapterPosition(),
                viewHolder.itemView);
    }
}
