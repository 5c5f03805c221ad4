/*
 * Click listener that forwards a stored text, a flag and a bottom sheet dialog, with the held
 * activity, to MessageDetailActivityNew.onHandleSheetClick.
 */
package app.ui.listeners;

import android.view.View;

import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class MessageDetailHandleListener implements View.OnClickListener{
    public final MessageDetailActivityNew activity;
    public final boolean flag;
    public final BottomSheetDialog sheet;
    public final String text;

    /**
     * All four values are captured when the listener is built, so later changes to the caller's
     * text are not seen.
     */
    public MessageDetailHandleListener(MessageDetailActivityNew messageDetailActivityNew, String str, boolean z, BottomSheetDialog sheet) {
        this.activity = messageDetailActivityNew;
        this.text = str;
        this.flag = z;
        this.sheet = sheet;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is dropped; the handler receives only the captured values.
        MessageDetailActivityNew.onHandleSheetClick(this.activity, this.text, this.flag, this.sheet);
    }
}
