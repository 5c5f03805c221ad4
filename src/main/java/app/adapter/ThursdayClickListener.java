package app.adapter;

import android.view.View;

/**
 * Toggles Thursday in a working-hours row.
 * The selector is passed by WorkingHoursAdapter and not read.
 */
public final class ThursdayClickListener implements View.OnClickListener {
    public final int selector;
    public final WorkingHoursAdapter adapter;
    public final WorkingHoursAdapter.DayRowViewHolder holder;

    public ThursdayClickListener(int selector, WorkingHoursAdapter adapter, WorkingHoursAdapter.DayRowViewHolder holder) {
        this.selector = selector;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        WorkingHoursAdapter.toggleThursday(this.adapter, this.holder);
    }
}
