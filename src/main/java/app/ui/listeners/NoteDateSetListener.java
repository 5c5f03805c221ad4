/*
 * Forwards a date chosen in a DatePickerDialog to NoteToReceptionistActivity.onDateSet. The month
 * is zero-based as DatePicker gives it, so January is 0, and it is passed on unchanged.
 */
package app.ui.listeners;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity;

public final  class NoteDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final NoteToReceptionistActivity activity;

    public NoteDateSetListener(NoteToReceptionistActivity activity) {
        this.activity = activity;
    }
@Override
public final void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
    NoteToReceptionistActivity.onDateSet(activity, year, month, dayOfMonth);
}
}
