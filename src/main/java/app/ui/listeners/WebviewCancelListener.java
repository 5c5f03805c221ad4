/*
 * Cancels the dialog on a button click, which also fires any OnCancelListener set on that dialog.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.WebviewActivity;

public final  class WebviewCancelListener implements DialogInterface.OnClickListener {
@Override
public final void onClick(final DialogInterface dialogInterface, final int which) {
    dialogInterface.cancel();
}
}
