/*
 * Passes a compound button's checked state to EditWorkingWorkActivity.setRoundTheClock for the
 * stored activity, with true when the button is checked. It also fires when the state is set from
 * code, not only on a tap.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import com.dalsanix.anywhereworks.activity.EditWorkingWorkActivity;

public final  class WorkingCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final EditWorkingWorkActivity activity;

    public WorkingCheckedListener(EditWorkingWorkActivity activity) {
        this.activity = activity;
    }
@Override
public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    EditWorkingWorkActivity.setRoundTheClock(activity, isChecked);
}
}
