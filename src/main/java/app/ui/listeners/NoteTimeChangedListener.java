/*
 * Forwards each TimePicker change to NoteToReceptionistActivity.onTimeChanged with the hour in
 * 0–23 and the minute. The activity therefore sees every intermediate value as the user moves the
 * picker.
 */
package app.ui.listeners;

import android.widget.TimePicker;

import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity;

public final  class NoteTimeChangedListener implements TimePicker.OnTimeChangedListener {
    public final NoteToReceptionistActivity activity;

    public NoteTimeChangedListener(NoteToReceptionistActivity activity) {
        this.activity = activity;
    }
@Override
public final void onTimeChanged(final TimePicker timePicker, final int hourOfDay, final int minute) {
    NoteToReceptionistActivity.onTimeChanged(activity, hourOfDay, minute);
}
}
