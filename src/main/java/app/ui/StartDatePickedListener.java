/*
 * Passes each date the picker reports to ReminderFragment.onPickerDateChanged and drops the string
 * supplied with it, like EndDatePickedListener, which calls onDatePicked instead.
 */
package app.ui;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public final class StartDatePickedListener implements SingleDateAndTimePicker.OnDateChangedListener {
    public final ReminderFragment fragment;

    public StartDatePickedListener(ReminderFragment reminderFragment) {
        this.fragment = reminderFragment;
    }

    @Override
    public final void onDateChanged(String str, Date date) {
        ReminderFragment.onPickerDateChanged(this.fragment, date);
    }
}
