/*
 * One click listener serving three dialogs, chosen by kind: kind 0 forwards to
 * AddNewContactActivity's country code handler, kind 1 confirms account deletion in
 * HelpAccountDeletionFragment, and any other kind logs out, clears data and restarts at
 * BrandingLoginActivity. The two Object fields are cast per kind, so constructor arguments must
 * match the kind or the click throws ClassCastException.
 */
package app.ui.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import app.helpers.CommonHelper;
import app.ui.HelpAccountDeletionFragment;

import com.dalsanix.anywhereworks.activity.AddNewContactActivity;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;

public final class DialogActionListener implements View.OnClickListener{
    public final int kind;
    public final Object first;
    public final Object second;

    public DialogActionListener(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        Object obj = this.second;
        Object obj2 = this.first;
        switch (i) {
            case 0:
                ((AddNewContactActivity) obj2).onCountryCodeClicked((View) obj);
                return;
            case 1:
                HelpAccountDeletionFragment.onDeleteConfirmed((Dialog) obj2, (HelpAccountDeletionFragment) obj);
                return;
            default:
                // In the default branch, first holds the Activity and second the Dialog.
                Activity activity = (Activity) obj2;
                Dialog dialog = (Dialog) obj;
                new CommonHelper();
                CommonHelper.logoutAndClearData(activity);
                activity.startActivity(new Intent(activity, BrandingLoginActivity.class));
                // finishAffinity closes this activity and those below it in its task, so back
                // cannot return to the logged-in screens.
                activity.finishAffinity();
                activity.overridePendingTransition(2130772021, 2130772026);
                // The dialog is dismissed last, after the activity is already finishing.
                dialog.dismiss();
                return;
        }
    }
}
