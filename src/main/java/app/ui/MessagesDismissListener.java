/*
 * Dialog dismiss listener that calls MessagesFragmentView.dismissStatusOptions for its fragment;
 * an Android dialog that is cancelled is also dismissed, so this runs for cancels too.
 */
package app.ui;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class MessagesDismissListener implements DialogInterface.OnDismissListener {
    public final MessagesFragmentView fragment;

    public MessagesDismissListener(MessagesFragmentView messagesFragmentView) {
        this.fragment = messagesFragmentView;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        MessagesFragmentView.dismissStatusOptions(this.fragment);
    }
}
