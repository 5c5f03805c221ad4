/*
 * Drops a download ID from DownloadTracker once DownloadManager reports that download as
 * successful, by reading the status column of its row.
 */
package com.dalsanix.anywhereworks.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import downloads.DownloadTracker

class DownloadCompleteReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing extra gives -1, which matches no download, so the cursor is empty and nothing
        // is removed.
        val downloadId = intent?.getLongExtra("extra_download_id", -1L)
        downloadId?.let { id ->
            val query = DownloadManager.Query().setFilterById(id)
            val cursor = (context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).query(query)
            if (cursor.moveToFirst()) {
                val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                // Failed or still running downloads keep their ID in the tracker.
                if (statusIndex >= 0 && cursor.getInt(statusIndex) == DownloadManager.STATUS_SUCCESSFUL) {
                    // Remove the ID from the list upon completion
                    DownloadTracker.removeDownloadId(id)
                }
            }
            cursor.close()
        }
    }
}
