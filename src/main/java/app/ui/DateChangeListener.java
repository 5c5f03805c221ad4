package app.ui;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

/**
 * Passes the date picked in the status duration sheet to setEndTime. The string argument is
 * ignored.
 */
public final class DateChangeListener implements SingleDateAndTimePicker.OnDateChangedListener {
    public final StatusFragment fragment;

    public DateChangeListener(StatusFragment statusFragment) {
        this.fragment = statusFragment;
    }

    @Override
    public final void onDateChanged(String str, Date date) {
        StatusFragment.setEndTime(this.fragment, date);
    }
}
