/*
 * Turns a tap into one of two actions, picked by an integer type id. Id 0 reports an entity row
 * click with the holder's current position and the row view. Any other id toggles Monday on a
 * working-hours row. The handling object and its argument are cast only when tapped.
 */
package app.adapter;

import android.view.View;

public final class WeekdayClickListener implements View.OnClickListener {

    public final int typeId;

    public final Object target;
    public final Object argument;

    public WeekdayClickListener(int typeId, Object target, Object argument) {
        this.typeId = typeId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        int typeId = this.typeId;

        Object obj1 = this.argument;
        Object obj2 = this.target;

        // WorkingHoursAdapter registers this listener with id 1 for the Monday control, so that
        // tap reaches the default branch.
        switch (typeId) {

            case 0:
                EntityListAdapter.EntityViewHolder holder = (EntityListAdapter.EntityViewHolder) obj2;
                View itemView = (View) obj1;
                holder.adapter.listener.onItemClick(holder.getAdapterPosition(), itemView);
                return;

            default:
                WorkingHoursAdapter.toggleMonday((WorkingHoursAdapter) obj2, (WorkingHoursAdapter.DayRowViewHolder) obj1);
        }
    }
}
