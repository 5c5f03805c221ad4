/*
 * Bridges the date-time picker to MessagesFragmentView: each date change passes the new Date to
 * onDatePicked, and the display string the picker supplies is ignored.
 */
package app.ui;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public final class MessagesDateListener implements SingleDateAndTimePicker.OnDateChangedListener {
    public final MessagesFragmentView fragment;

    public MessagesDateListener(MessagesFragmentView messagesFragmentView) {
        this.fragment = messagesFragmentView;
    }

    @Override
    public final void onDateChanged(String str, Date date) {
        MessagesFragmentView.onDatePicked(this.fragment, date);
    }
}
