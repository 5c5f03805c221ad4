package app.ui;

import android.content.DialogInterface;
import android.view.View;

import com.dalsanix.anywhereworks.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Expand bottom sheets to full height on open.
 */
final class BottomSheetShowListener implements DialogInterface.OnShowListener {

    @Override
    public void onShow(DialogInterface dialog) {
        BottomSheetDialog bDialog = (BottomSheetDialog) dialog;
        View bSheet = bDialog.findViewById(R.id.design_bottom_sheet);
        // Opens fully expanded instead of peeking: the dialog's own sheet (Material's
        // design_bottom_sheet) carries the behavior.
        BottomSheetBehavior.from(bSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
