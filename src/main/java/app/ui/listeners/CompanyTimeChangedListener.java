/*
 * Forwards each time-picker change to EditCompanyDetailsActivity.onTimeChanged. It passes the
 * hour, in 0–23 as TimePicker reports it, and the minute. The picker view itself is not passed.
 */
package app.ui.listeners;

import android.widget.TimePicker;

import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;

public final  class CompanyTimeChangedListener implements TimePicker.OnTimeChangedListener {
    public final EditCompanyDetailsActivity activity;

    public CompanyTimeChangedListener(EditCompanyDetailsActivity activity) {
        this.activity = activity;
    }
@Override
public final void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
    EditCompanyDetailsActivity.onTimeChanged(activity, hourOfDay, minute);
}
}
