package app.ui.listeners;

import android.widget.TimePicker;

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
    // Mode 1 targets EditWorkingWorkActivity and any other value MessagesFragmentView (mode 0
    // was a time picker of another version of the profile editor, which has none now). The
    // target must match, or the cast throws ClassCastException.
    switch (mode) {
        case 1: {
            EditWorkingWorkActivity.setPickedTime((EditWorkingWorkActivity) target, hourOfDay, minute);
            return;
        } default: {
            MessagesFragmentView.onTimePicked((MessagesFragmentView) target, hourOfDay, minute);
        }
    }
}
}
