/*
 * Click handler that calls CommonHelper.logoutAndClearData, opens AWLoginActivityNew, finishes the
 * current activity and those below it in the task with the same affinity, then dismisses the held
 * dialog.
 */
package app.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dalsanix.anywhereworks.activity.AWLoginActivityNew;

public final class LogoutClickListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;

    public LogoutClickListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        new CommonHelper();
        CommonHelper.logoutAndClearData(activity);
        // The login screen is started before finishAffinity() so that it is already queued when
        // the old activities close, and the user does not land back on them.
        activity.startActivity(new Intent(activity, AWLoginActivityNew.class));
        activity.finishAffinity();
        activity.overridePendingTransition(2130772021, 2130772026);
        dialog.dismiss();
    }
}
