package app.ui;

import android.widget.TimePicker;

/**
 * Passes the time picked in the status duration sheet to StatusFragment.setTimeOfDay.
 */
public final class TimeChangeListener implements TimePicker.OnTimeChangedListener {
    public final StatusFragment fragment;

    public TimeChangeListener(StatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        StatusFragment.setTimeOfDay(this.fragment, hourOfDay, minute);
    }
}
