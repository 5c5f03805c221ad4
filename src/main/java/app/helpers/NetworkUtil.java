package app.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.websocket.WebSocketManager;

/**
 * Connectivity checks on the active network.
 */
public final class NetworkUtil {

    /**
     * True when a network is active and connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when a network is active, connected or still connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * True when a recording can't be streamed now because no network is available.
     */
    public static boolean isPlaybackBlocked(Context context) {
        return !isNetworkAvailable(context);
    }

    /**
     * A network change needs no socket reconnect while the socket is connected or connecting.
     */
    public static boolean shouldSkipReconnect(Context context) {
        return WebSocketManager.connected || WebSocketManager.connectInProgress;
    }
}
