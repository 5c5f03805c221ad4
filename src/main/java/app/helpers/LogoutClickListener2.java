/*
 * Dialog button handler that logs the user out: it clears stored data through CommonHelper, opens
 * the login screen and finishes the current task's activities with a custom transition.
 */
package app.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalsanix.anywhereworks.activity.AWLoginActivityNew;

public final class LogoutClickListener2 implements DialogInterface.OnClickListener {
    public final Activity activity;
    public LogoutClickListener2(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new CommonHelper();
        Activity activity = this.activity;
        CommonHelper.logoutAndClearData(activity);
        activity.startActivity(new Intent(activity, AWLoginActivityNew.class));
        // Login is started first; finishAffinity then removes this activity and those beneath it,
        // so back cannot return to them.
        activity.finishAffinity();
        activity.overridePendingTransition(2130772021, 2130772026);
    }
}
