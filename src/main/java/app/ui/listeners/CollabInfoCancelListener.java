/*
 * When the dialog is canceled, dismisses that same dialog. It holds no reference to any activity.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.CollabInfoActivity;

public final  class CollabInfoCancelListener implements DialogInterface.OnCancelListener {
@Override
public final void onCancel(final DialogInterface dialogInterface) {
    final int requestCode = CollabInfoActivity.REQUEST_CODE;
    dialogInterface.dismiss();
}
}
