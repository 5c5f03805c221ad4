/*
 * Calls EditProfileActivity.onConfirmClicked whenever a dialog button this is set on is clicked.
 * Which button was pressed is not checked.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.EditProfileActivity;

public final  class ProfileOkListener implements DialogInterface.OnClickListener {
    public final EditProfileActivity activity;

    public ProfileOkListener(EditProfileActivity activity) {
        this.activity = activity;
    }
@Override
public final void onClick(final DialogInterface dialog, final int which) {
    EditProfileActivity.onConfirmClicked(activity);
}
}
