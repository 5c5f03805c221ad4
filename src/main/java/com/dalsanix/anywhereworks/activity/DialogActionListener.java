/*
 * Routes a dialog button click to one of two activity actions, chosen by the integer type fixed at
 * construction. The stored activity is cast to the matching activity class, so each caller must
 * pair the type with that kind of activity. Which button was clicked is ignored.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

public final class DialogActionListener
        implements DialogInterface.OnClickListener {
    public final int type;
    public final  FragmentActivity activity;

    public  DialogActionListener(FragmentActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // type 0 belongs to EditProfileActivity, any other to NavigationActivity
        switch (type)  {
            case 0:
                EditProfileActivity.onDialogConfirmed((EditProfileActivity) activity);
                    return;
            default:
                ((NavigationActivity) activity).appUpdateManager.completeUpdate();
                return;
        }
    }
}
