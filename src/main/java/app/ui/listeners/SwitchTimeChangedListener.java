package app.ui.listeners;

import android.widget.TimePicker;

import com.dalsanix.anywhereworks.activity.EditProfileActivity;
import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity;
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final  class SwitchTimeChangedListener implements TimePicker.OnTimeChangedListener {
    public final int mode;
    public final Object target;

    public SwitchTimeChangedListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
@Override
public final void onTimeChanged(final TimePicker view, final int hourOfDay, final int minute) {
    // Mode 0 targets EditProfileActivity, 1 targets EditWorkingWorkActivity and any other value
    // targets MessagesFragmentView. The target must match, or the cast throws ClassCastException.
    switch (mode) {
        case 0: {
            EditProfileActivity.onTimeChanged((EditProfileActivity) target, hourOfDay, minute);
            return;
        } case 1: {
            EditWorkingWorkActivity.setPickedTime((EditWorkingWorkActivity) target, hourOfDay, minute);
            return;
        } default: {
            MessagesFragmentView.onTimePicked((MessagesFragmentView) target, hourOfDay, minute);
        }
    }
}
}
