/*
 * Each click hands the adapter and row holder given at construction to
 * WorkingHoursAdapter.toggleSunday, so one listener instance always acts on the same holder.
 */
package app.adapter;

import android.view.View;

/**
 * Toggles Sunday in a working-hours row.
 */
public final class SundayClickListener implements View.OnClickListener {
    public final WorkingHoursAdapter adapter;
    public final WorkingHoursAdapter.DayRowViewHolder holder;

    public SundayClickListener(WorkingHoursAdapter adapter, WorkingHoursAdapter.DayRowViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is not read; the row comes only from the stored holder.
        WorkingHoursAdapter.toggleSunday(this.adapter, this.holder);
    }
}
