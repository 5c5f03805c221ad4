package com.dalsanix.anywhereworks.activity;

import android.view.View;

import app.adapter.WorkingHoursAdapter;

/**
 * Connects the working-hours rows to the screen's time picker sheet: a row asks for a time, the
 * sheet opens at the row's current time, and any change to the hours shows the done button.
 */
final class HoursChangeListener implements WorkingHoursAdapter.TimePickerCallback {
    final EditWorkingWorkActivity activity;

    HoursChangeListener(EditWorkingWorkActivity activity) {
        this.activity = activity;
    }

    /**
     * The picked time reaches callback when the sheet's confirm button is pressed
     * (EditWorkingWorkActivity.applyPickedTime).
     */
    @Override
    public final void showTimePicker(WorkingHoursAdapter.TimeSetListener callback, int hour, int min) {
        activity.pickListener = callback;
        activity.timePicker.setCurrentHour(hour);
        activity.timePicker.setCurrentMinute(min);
        // Confirming without moving the picker keeps the time shown.
        EditWorkingWorkActivity.setPickedTime(activity, hour, min);
        activity.bottomSheet.show();
    }

    @Override
    public final void onTimesChanged() {
        activity.doneButton.setVisibility(View.VISIBLE);
    }
}
