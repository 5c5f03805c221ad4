package com.dalsanix.anywhereworks.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dalsanix.anywhereworks.R;

/**
 * Listener to customize the button colors of the "Delete Message" confirmation dialog.
 * <p>
 * This listener is attached to an {@link AlertDialog} instance programmatically.
 * When the dialog is about to appear ({@link #onShow}), it accesses the positive and
 * neutral buttons and updates their colors.
 *
 */
final class DialogShowListener implements DialogInterface.OnShowListener{

    // Reference to the enclosing listener, used to reach the ChatActivity as Context
    final MessageActionListener listener;

    DialogShowListener(MessageActionListener listener) {
        this.listener = listener;
    }

    /**
     * The buttons are only available once the dialog is shown, so the colors are set here and not
     * on the builder. Only the positive text color and the neutral background change; the CANCEL
     * button keeps its theme look.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {

        // Cast the DialogInterface to AlertDialog to access button methods
        AlertDialog dialog = (AlertDialog) dialogInterface;

        // Get the positive button (Delete)
        TextView positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // Get the neutral button
        View neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

        // Customize Positive Button (Delete)
        positiveButton.setTextColor(
                ContextCompat.getColor(
                        listener.activity,
                        R.color.btn_positive_color)
        );

        // Customize Neutral Button
        neutralButton.setBackgroundColor(
                ContextCompat.getColor(
                        listener.activity,
                        R.color.btn_negative_color)
        );

    }
}
