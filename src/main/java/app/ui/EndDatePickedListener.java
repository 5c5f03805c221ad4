/*
 * Passes each date the picker reports to ReminderFragment.onDatePicked and drops the string
 * supplied with it. StartDatePickedListener does the same but calls onPickerDateChanged.
 */
package app.ui;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public final class EndDatePickedListener implements SingleDateAndTimePicker.OnDateChangedListener {
    public final ReminderFragment fragment;

    public EndDatePickedListener(ReminderFragment reminderFragment) {
        this.fragment = reminderFragment;
    }

    @Override
    public final void onDateChanged(String str, Date date) {
        ReminderFragment.onDatePicked(this.fragment, date);
    }
}
