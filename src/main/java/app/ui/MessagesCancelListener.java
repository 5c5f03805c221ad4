/*
 * Dialog cancel listener that reports the cancellation to MessagesFragmentView.onOptionsClosed for
 * the fragment given at construction; the DialogInterface argument is not read.
 */
package app.ui;

import android.content.DialogInterface;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class MessagesCancelListener implements DialogInterface.OnCancelListener {
    public final MessagesFragmentView fragment;

    public MessagesCancelListener(MessagesFragmentView messagesFragmentView) {
        this.fragment = messagesFragmentView;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        MessagesFragmentView.onOptionsClosed(this.fragment);
    }
}
