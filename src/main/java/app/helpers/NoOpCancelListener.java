/*
 * Cancel listener whose callback does nothing, used by delete-reminder dialogs.
 */
package app.helpers;

import android.content.DialogInterface;

final class NoOpCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
    }
}
