/*
 * Calls MessagesFragmentView.onDurationDialogClosed whenever the dialog it is attached to is
 * dismissed, which on Android includes a cancel as well as an explicit dismiss.
 */
package app.ui;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class MessagesDismissListener2 implements DialogInterface.OnDismissListener {
    public final MessagesFragmentView fragmentView;

    public MessagesDismissListener2(MessagesFragmentView messagesFragmentView) {
        this.fragmentView = messagesFragmentView;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MessagesFragmentView.onDurationDialogClosed(this.fragmentView);
    }
}
