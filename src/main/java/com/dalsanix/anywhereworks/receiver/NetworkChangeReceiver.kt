/*
 * On each connectivity broadcast, this receiver first cancels tracked downloads if no network is
 * active. It then announces a live connection locally and, for a logged-in user, reconnects three
 * socket managers. The shared AWApplication.networkReceiverInitialized flag makes the first
 * broadcast only arm the receiver, so reconnection starts from the second broadcast.
 */
package com.dalsanix.anywhereworks.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalsanix.anywhereworks.global.AWApplication

import app.helpers.NetworkUtil
import app.helpers.PreferenceHelper

import app.websocket.WebSocketManager

import support.AppInstanceHolder

import downloads.DownloadTracker

import connection.ConnectionRegistry

open class NetworkChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any exception, including a missing network info extra reaching ni!!, is printed and
        // swallowed, so the receiver returns normally.
        try {

            cancelDownloadsIfOffline(context)

            if (NetworkUtil.isConnected(context)) {
                // This local intent shadows the parameter only inside this block; the network info
                // below is read from the broadcast intent.
                val intent = Intent("network_change_listenet")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }


            if(AWApplication.networkReceiverInitialized){
                Log.i("NetworkChangeReceiver", "Checking network change receiver")
                val ni = intent.getParcelableExtra<NetworkInfo?>(ConnectivityManager.EXTRA_NETWORK_INFO)

                // Reconnects only when the broadcast reports a connected network and NetworkUtil
                // does not ask to skip; the user_logged_in preference, false by default, then
                // gates all three connect calls.
                if (ni!!.isConnected && !NetworkUtil.shouldSkipReconnect(AWApplication.appContext)) {
                    if(PreferenceHelper(AWApplication.appContext).getPreferences().getBoolean("user_logged_in",false)) {
                        WebSocketManager.getInstance(AWApplication.appContext).connect(false)
                        ConnectionRegistry.SocketManager.getInstance(AWApplication.appContext).connect()
                        AppInstanceHolder.SupportChatManager.getInstance(AWApplication.appContext).connect()
                    }
                }
            }else{
                // The first broadcast only marks the receiver as initialized
                AWApplication.networkReceiverInitialized=true
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    private fun cancelDownloadsIfOffline(pContext:Context) {
        val cm = pContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = cm.activeNetworkInfo
        // A null active network counts as offline; each tracked ID is then removed from
        // DownloadManager and dropped from DownloadTracker.
        if (networkInfo == null || !networkInfo.isConnected) {
            val activeDownloads = DownloadTracker.getDownloadIds()
            val downloadManager = pContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            for (downloadId in activeDownloads) {
                downloadManager.remove(downloadId)
                DownloadTracker.removeDownloadId(downloadId)
            }
        }
    }
}
