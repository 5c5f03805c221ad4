/*
 * Receives picks from a SingleDateAndTimePicker and hands the chosen Date, together with three
 * stored formatters, to MessageDetailActivityNew.onDateTimePicked.
 */
package app.ui.listeners;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateTimePickedListener implements SingleDateAndTimePicker.OnDateChangedListener {
    public final MessageDetailActivityNew activity;
    /**
     * The formatters come from the caller; this class only stores and forwards them.
     */
    public final SimpleDateFormat dateFormat;
    public final SimpleDateFormat dateTimeFormat;
    public final SimpleDateFormat timeFormat;

    /**
     * Arguments are kept so onDateChanged passes them in the order they arrived: first format,
     * activity, second format, third format.
     */
    public DateTimePickedListener(SimpleDateFormat simpleDateFormat, MessageDetailActivityNew messageDetailActivityNew, SimpleDateFormat simpleDateFormat2, SimpleDateFormat simpleDateFormat3) {
        this.dateFormat = simpleDateFormat;
        this.activity = messageDetailActivityNew;
        this.timeFormat = simpleDateFormat2;
        this.dateTimeFormat = simpleDateFormat3;
    }

    @Override
    public final void onDateChanged(String str, Date date) {
        // The picker's display string is ignored; only the Date value is forwarded.
        MessageDetailActivityNew.onDateTimePicked(this.dateFormat, this.activity, this.timeFormat, this.dateTimeFormat, date);
    }
}
