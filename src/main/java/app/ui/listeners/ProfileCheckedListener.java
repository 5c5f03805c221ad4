/*
 * Forwards a compound button's new checked state to EditProfileActivity.onToggleChanged. The
 * button is dropped, so one instance cannot tell several buttons apart.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import com.dalsanix.anywhereworks.activity.EditProfileActivity;

public final  class ProfileCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final EditProfileActivity activity;

    public ProfileCheckedListener(EditProfileActivity activity) {
        this.activity = activity;
    }
@Override
public final void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
    EditProfileActivity.onToggleChanged(activity, checked);
}
}
