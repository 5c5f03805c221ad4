/*
 * Passes each TimePicker change, hour then minute, to StatusOptionFragment.setCustomTime, so the
 * fragment's expiry calendar tracks the picker.
 */
package app.ui;

import android.widget.TimePicker;

public final class TimeChangeListener2 implements TimePicker.OnTimeChangedListener {
    public final StatusOptionFragment owner;

    public TimeChangeListener2(StatusOptionFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onTimeChanged(TimePicker timePicker, int i, int i2) {
        StatusOptionFragment.setCustomTime(this.owner, i, i2);
    }
}
