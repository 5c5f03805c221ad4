/*
 * Handles a dialog button click for one of two activities chosen by switchingField. 0 calls
 * CollabInfoActivity.onDialogConfirmed, and any other value calls
 * EditCompanyDetailsActivity.onSaveAccountClicked. The pressed button is ignored, and the stored
 * activity must match the branch, or the cast throws ClassCastException.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanix.anywhereworks.activity.CollabInfoActivity;
import com.dalsanix.anywhereworks.activity.EditCompanyDetailsActivity;

public final  class SwitchCollabClickListener implements DialogInterface.OnClickListener {
    public final int switchingField;
    public final AppCompatActivity activity;

    public SwitchCollabClickListener(AppCompatActivity activity, int switchingField) {
        this.switchingField = switchingField;
        this.activity = activity;
    }
@Override
public final void onClick(final DialogInterface dialogInterface, final int which) {
    Object activity = this.activity;
    switch (switchingField) {
        case 0: {
            CollabInfoActivity.onDialogConfirmed((CollabInfoActivity) activity);
            break;
        } default: {
            EditCompanyDetailsActivity.onSaveAccountClicked((EditCompanyDetailsActivity) activity);
        }
    }
}
}
