package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.view.View
import android.widget.TextView
import callbacks.UploadProgressView

// Dismisses the preview dialog and shows the attached file list if there are attachments
class AttachedPreviewDialogListener(private val previewView : TextView, private val dialog: Dialog, private val activity: AddNotesActivity) : UploadProgressView {
    /**
     * The dialog is always dismissed. The file list is only made visible when files exist, and is
     * never hidden here.
     */
    override fun onDismiss() {
        dialog.dismiss()
        if (activity.attachedFiles.size > 0) {
            activity.mAttachedFilePreviewRV.visibility = View.VISIBLE
        }
    }
}
