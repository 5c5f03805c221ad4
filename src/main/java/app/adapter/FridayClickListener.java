package app.adapter;

import android.view.View;

/**
 * Toggles Friday in a working-hours row.
 * The selector is passed by WorkingHoursAdapter and not read.
 */
public final class FridayClickListener implements View.OnClickListener {
    public final int selector;
    public final WorkingHoursAdapter adapter;
    public final WorkingHoursAdapter.DayRowViewHolder holder;

    public FridayClickListener(int selector, WorkingHoursAdapter adapter, WorkingHoursAdapter.DayRowViewHolder holder) {
        this.selector = selector;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        WorkingHoursAdapter.toggleFriday(this.adapter, this.holder);
    }
}
