/*
 * Forwards checkbox or switch changes to InvitePeopleByEmailActivity.hideRowDetails with the held
 * activity and the new checked state.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity;

public final class InvitePeopleCheckedListener implements CompoundButton.OnCheckedChangeListener{
    public final InvitePeopleByEmailActivity activity;

    public InvitePeopleCheckedListener(InvitePeopleByEmailActivity invitePeopleByEmailActivity) {
        this.activity = invitePeopleByEmailActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // The checked flag is passed straight through; the button itself is dropped, so one
        // instance can serve several buttons.
        InvitePeopleByEmailActivity.hideRowDetails(this.activity, z);
    }
}
