/*
 * Disconnects both the app's WebSocketManager and the ConnectionRegistry socket manager, but only
 * when NetworkUtil reports a network and the active network is also connected; otherwise run does
 * nothing.
 */
package com.dalsanix.anywhereworks.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import connection.ConnectionRegistry;
import app.helpers.NetworkUtil;
import app.websocket.WebSocketManager;

final class NetworkDisconnectTask implements Runnable {

    final AWApplication application;

    NetworkDisconnectTask(AWApplication application) {
        this.application = application;
    }

    @Override
    public final void run() {
        if (NetworkUtil.isNetworkAvailable(application.getApplicationContext())) {
            ConnectivityManager connectionManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
            // getActiveNetworkInfo can return null when there is no default network, so null
            // counts as not connected and leaves both sockets alone.
            boolean isConnected = networkInfo != null && networkInfo.isConnected();
            if (isConnected) {
                Log.i("AWWApplication", "Disconnecting the socket");
                WebSocketManager.getInstance(application.getApplicationContext()).disconnect();
                ConnectionRegistry.SocketManager.getInstance(application.getApplicationContext()).disconnect();
            }
        }
    }
}
