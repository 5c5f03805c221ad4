package connection;

import android.content.Context;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

import chat.config.ChatConfig;
import preferences.PreferenceStore;

/**
 * The app's connections besides the main WebSocketManager socket.
 */
public final class ConnectionRegistry {

    private ConnectionRegistry() {
    }

    /**
     * The support chat's realtime socket, opened for the visitor stored in the chat-support
     * preferences (visitor_id, set by SupportChatManager.setUserDetails). The app connects it when
     * the network comes back and disconnects it on logout or when the app goes away.
     */
    public static final class SocketManager {
        private static final String TAG = "SupportChatSocket";
        /** The support chat's realtime endpoint (ChatConfig); the socket id (the visitor id) goes at the end. */
        private static final String SOCKET_URL = ChatConfig.getSocketUrl();
        private static SocketManager instance;

        private final Context context;
        private WebSocketClient client;

        private SocketManager(Context context) {
            this.context = context.getApplicationContext();
        }

        public static synchronized SocketManager getInstance(Context context) {
            if (instance == null) {
                instance = new SocketManager(context);
            }
            return instance;
        }

        /**
         * Opens the socket unless one is already open or opening, or no visitor is stored.
         */
        public synchronized void connect() {
            String visitorId = new PreferenceStore(context).sharedPreferences().getString("visitor_id", "");
            if (visitorId == null || visitorId.isEmpty()) {
                Log.d(TAG, "No visitor stored, not connecting");
                return;
            }
            if (client != null && !client.isClosed()) {
                return;
            }
            client = new WebSocketClient(URI.create(SOCKET_URL + visitorId)) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    Log.i(TAG, "Connected");
                }

                @Override
                public void onMessage(String message) {
                    Log.d(TAG, "Message " + message);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.i(TAG, "Closed " + code + " " + reason);
                }

                @Override
                public void onError(Exception e) {
                    Log.e(TAG, "Socket error", e);
                }
            };
            client.connect();
        }

        /**
         * Closes the socket if one was opened.
         */
        public synchronized void disconnect() {
            if (client != null) {
                client.close();
                client = null;
            }
        }
    }
}
