/*
 * Click handler that calls CommonHelper.logoutAndClearData for the held activity, finishes that
 * activity with a custom exit animation, then dismisses the held dialog.
 */
package app.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public final class FinishClickListener implements View.OnClickListener {
    public final Activity activity;
    public final Dialog dialog;

    public FinishClickListener(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        new CommonHelper();
        CommonHelper.logoutAndClearData(activity);
        activity.finish();
        // The animation pair is set right after finish() so it applies to this close; the two
        // arguments are animation resource ids.
        activity.overridePendingTransition(2130772019, 2130772025);
        dialog.dismiss();
    }
}
