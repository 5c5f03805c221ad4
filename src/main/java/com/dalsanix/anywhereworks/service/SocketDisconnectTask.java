/*
 * Disconnects the shared WebSocketManager connection, but only when NetworkUtil reports a network
 * and the active network is connected; otherwise it does nothing.
 */
package com.dalsanix.anywhereworks.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.helpers.NetworkUtil;
import app.websocket.WebSocketManager;

final class SocketDisconnectTask implements Runnable {
    final FileUploaderService.UploadTask task;

    SocketDisconnectTask(FileUploaderService.UploadTask uploadTask) {
        task = uploadTask;
    }

    @Override
    public final void run() {
        // Disconnects socket if network is available and connected
        final FileUploaderService.UploadTask task = this.task;
        if (NetworkUtil.isNetworkAvailable(task.service.getApplicationContext())) {
            Context context = task.service;
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE; a null active network
            // counts as not connected.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = (activeNetwork != null) && activeNetwork.isConnected();
            if (isConnected) {
                Log.i("AWWApplication", "Disconnecting the socket");
                // The instance is obtained with the application context before the static
                // disconnect call.
                WebSocketManager.getInstance(context.getApplicationContext());
                WebSocketManager.disconnect();
            }
        }
    }
}
