/*
 * Cancels a running upload from its notification: sets the shared FileUploaderService flag, stops
 * that service and tells local listeners with a "file_upload_notification_canceled" broadcast.
 */
package com.dalsanix.anywhereworks.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalsanix.anywhereworks.service.FileUploaderService

class FileUploadNotificationReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, broadcastIntent: Intent?) {
        // Set before stopService so the flag is already true when the service shuts down.
        FileUploaderService.isUploadCancelled = true
        context?.stopService(Intent(context, FileUploaderService::class.java))
        val intent = Intent()
        intent.action = "file_upload_notification_canceled"
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
    }
}
