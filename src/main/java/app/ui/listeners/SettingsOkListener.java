/*
 * Reads SettingsActivity.defaultValue on a dialog button click. It holds no activity and leaves
 * the dialog as it is.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.activity.SettingsActivity;

public final  class SettingsOkListener implements DialogInterface.OnClickListener {
@Override
public final void onClick(final DialogInterface dialogInterface, final int which) {
    final int defaultValue = SettingsActivity.defaultValue;
}
}
