/*
 * Passes an upload percentage to its UploadTask's onFileProgress, then stores it on the owning
 * FileUploaderService as currentProgress, which onProgressUpdate later reports; the log also shows
 * currentFileProgress.
 */
package com.dalsanix.anywhereworks.service;

import android.util.Log;

public final class ProgressPublisher {
    public final FileUploaderService.UploadTask uploadTask;

    public ProgressPublisher(FileUploaderService.UploadTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    public final void setProgress(int progress) {
        final FileUploaderService.UploadTask task = this.uploadTask;
        final FileUploaderService service = task.service;
        Log.i("FileUploaderService", "publish progress: " + progress + ", max: 100, current file:" + service.currentFileProgress);
        task.onFileProgress(progress);
        service.currentProgress = progress;
    }
}
