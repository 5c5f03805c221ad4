/*
 * Keeps one app-wide websocket to the real-time endpoint: it opens the socket with an API key from
 * encrypted prefs, reconnects after a close, dispatches incoming JSON by its "type", and resends
 * outgoing messages held in the "pending_messages" preference until the server acks them.
 * Connection state sits in public static flags that the socket callbacks and callers on other
 * threads both read and write. getInstance must run before connect, openSocket or sendMessage,
 * because it fills appContext, prefs, securePrefs and messageHandler. A "server-connect" message
 * starts an HTTP subscription, which then asks for the user's own presence and loads recent files.
 * A "server-ack" removes an entry from the pending pool, and "server-subscriptionresponse" resends
 * what is left.
 */
package app.websocket;

import app.config2.Endpoints;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.database.StreamDatabase;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.RecentFileJDO;
import com.dalsanix.anywhereworks.repository.RecentFileRepository;
import com.dalsanix.voiceclientsdk.VoiceClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import app.api.AwApiClient;
import app.helpers.CommonHelper;
import app.helpers.EncryptedPrefsStore;
import app.helpers.NetworkUtil;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.helpers.TimeHelper;
import chat.socket.ChannelMessageHandler;


import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebSocketManager {

    /**
     * Set by onOpen and cleared by onClose and disconnect; sendMessage and sendHeartbeat only
     * write to the socket while it is true, so anything sent before onOpen is dropped.
     */
    public static boolean connected = false;
    public static boolean connecting = false;
    public static boolean socketOpened = false;
    public static boolean socketReady = false;
    public static boolean subscribing = false;
    /**
     * Set by a "server-subscriptionresponse" message and cleared by onClose and disconnect.
     */
    public static boolean subscribed = false;
    /**
     * Set at the start of openSocket and cleared by onOpen, onClose, a failed openSocket or
     * disconnect; while it is true, connect() and the delayed reconnect will not open another
     * socket.
     */
    public static boolean connectInProgress = false;
    /**
     * Set by onClose and never cleared in this class, so every onOpen after the first close
     * broadcasts "socket_reconnected".
     */
    public static boolean reconnecting = false;

    /**
     * Keyed by String; clearUserData refills it with contacts first and streams second, so a
     * stream replaces a contact that shares its key.
     */
    public static HashMap<String, EntityJDO> userCache = new HashMap<>();

    /**
     * Replaced on every getInstance call and, on "password-reset-sync", by the current Activity.
     */
    public static Context appContext;
    /**
     * The live client; onClose compares itself with this field to tell the current socket from one
     * already replaced or dropped by disconnect.
     */
    public static WebSocketClient socketClient;
    public static WebSocketManager instance;
    public static SharedPreferences prefs, securePrefs;
    /**
     * Recreated on every getInstance call, so incoming messages go to the newest handler.
     */
    private static ChannelMessageHandler messageHandler;
    /**
     * Lets requestAllPresence send at most once per connection; disconnect and onClose clear it.
     */
    private static boolean presenceRequested = false;
    /** Set by ChannelMessageHandler once a server-currentsubscribers list has arrived. */
    public static boolean currentSubscribersSeen = false;
    /** Set by ChannelMessageHandler when a presence list (by ids or current subscribers) arrived. */
    public static boolean presenceSynced = false;

    /**
     * Closes the socket if one exists and resets the connection flags, so the next connect()
     * opens a fresh socket.
     */
    public static synchronized void disconnect() {
        // The field is nulled before close() so that this client's onClose sees it is no longer
        // current and does not schedule a reconnect.
        WebSocketClient client = socketClient;
        socketClient = null;
        connected = false;
        connectInProgress = false;
        subscribed = false;
        presenceRequested = false;
        if (client != null) {
            client.close();
        }
    }

    public static void sendHeartbeat() {
        // Pings only when a client is present and connected; any failure is reported and
        // swallowed, and no reconnect is started from here.
        if (socketClient != null) {
            if (connected) {
                try {
                    socketClient.sendPing();
                } catch (WebsocketNotConnectedException e) {
                    SentryLogger.SentryReporter.reportException(e);
                    e.printStackTrace();
                } catch (Exception e) {
                    SentryLogger.SentryReporter.reportException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    public static void requestAllPresence() {
        if (!presenceRequested) {
            Log.i("AWWebSocketClient", "Requesting for all user presence");
            JSONObject requestPresence = new JSONObject();
            try {
                requestPresence.put("type", "server-fetchalluserstatus");
                requestPresence.put("channel", "server/presence");
                // sendMessage drops the request silently when not connected, yet the flag below is
                // still set, so no further request goes out until disconnect or onClose clears it.
                WebSocketManager.getInstance(appContext).sendMessage(requestPresence.toString(),false);
                presenceRequested = true;
            } catch (JSONException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
        }
    }
    /**
     * Every call replaces appContext, messageHandler and both preference stores even when the
     * instance already exists; only the instance itself is created once.
     */
    public static WebSocketManager getInstance(Context context) {
        appContext = context;
        messageHandler = new ChannelMessageHandler();
        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
        prefs = preferenceHelper.getPreferences();
        EncryptedPrefsStore encryptedPrefsStore = new EncryptedPrefsStore(context);
        securePrefs = encryptedPrefsStore.openEncryptedPrefs();
        if (instance == null) {
            instance = new WebSocketManager();
        }
        return instance;
    }

    public static void fetchPresenceByIds(JSONArray presenceIds) {
        try {
            JSONObject metaData = new JSONObject();
            metaData.put("userIds", presenceIds);

            JSONObject json = new JSONObject();
            json.put("type", "server-fetchpresencebyids");
            json.put("channel", "server/presence");
            json.put("meta", metaData);
            // Sent once without retry; if the socket is not connected, the request is lost.
            WebSocketManager.getInstance(appContext).sendMessage(json.toString(),false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private static void clearUserData() {
        Log.d("AWWebSocketClient","Clearing All User Data");
        // Emptied before refilling, so entries for contacts or streams that are no longer stored
        // locally are dropped.
        userCache.clear();
        userCache.putAll(new ContactTable(appContext).getNonCustomerContactMap());
        userCache.putAll(new StreamDatabase(appContext).getAllStreams());
    }

    String socketUrl;
    /**
     * Used only by the password-reset logout to clear the session.
     */
    CommonHelper sessionHelper = new CommonHelper();


    public synchronized void connect(boolean isReconnection) {
        // The reset happens before the login and network checks, so it also runs when no socket is
        // opened.
        if (isReconnection || firstConnect) {
            clearUserData();
            RecentFileRepository.getInstance().clear();
        }
        // Nothing happens for a logged-out user; the reconnect in onClose checks the same
        // preference.
        Boolean userLoggedIn = prefs.getBoolean("user_logged_in", false);
        if (userLoggedIn) {
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            if (isConnected) {
                // When already connected, the call only asks for presence, which
                // requestAllPresence sends at most once per connection.
                if (!connected) {
                    if (!connectInProgress) {
                        // Cleared only when a socket is actually opened, so calls that return
                        // early while offline or logged out still count as the first connect and
                        // reset the caches again.
                        firstConnect = false;
                        openSocket();
                    }
                } else {
                    WebSocketManager.requestAllPresence();
                }
            }
        }
    }
    /**
     * Per instance; since getInstance keeps one instance, this is true only until the first socket
     * is opened.
     */
    private boolean firstConnect = true;

    /**
     * Resends pooled messages younger than five minutes and drops older ones, returning true when
     * at least one was resent; that result decides whether retryRunnable keeps backing off. Each
     * pooled value is a serialized message holding data.data.time and meta.id. Example: with
     * server time 1,000,000, an entry stamped 800,000 is 200,000 ms old and is resent, while one
     * stamped 600,000 is 400,000 ms old and is removed.
     */
    private boolean retryPendingMessages() {
        //Check all pending messages
        //Check all less than 5 mins and re-send
        //More than 5 minute -> remove from JSON
        //Update pendingMessage Json shared pref
        boolean pdMsgFound  = false;
        // the senders add to the pool, and the socket's acks take from it, on other threads
        synchronized (prefs) {
            HashMap<String, String> welcomeObj = null;
            try {
                // A missing pool reads as "{}", an empty map, so nothing is resent and false is
                // returned; a parse failure leaves the map null and skips the loop.
                welcomeObj = new ObjectMapper().readValue(prefs.getString("pending_messages", "{}"), new TypeReference<HashMap<String, String>>() {});
            } catch (IOException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
            if (welcomeObj != null) {
                TimeHelper timeHelper = new TimeHelper(appContext);
                long timeNow = timeHelper.getServerTime();
                // Iterates over a copy of the values, so removing entries from the map inside the
                // loop cannot disturb the iteration.
                ArrayList<String> arrayList = new ArrayList<>(welcomeObj.values());
                try {
                    for (Object k : arrayList) {
                        JSONObject pendingMsgObj = new JSONObject(k.toString());
                        long pendingTime = pendingMsgObj.getJSONObject("data").getJSONObject("data").getLong("time");
                        long differenceMsTime = timeNow - pendingTime;
                        if (differenceMsTime < 300000) {
                            // The fresh time goes only into the copy being sent, and the pooled
                            // string is not rewritten. Age is therefore always measured from the
                            // first stored time, and an entry expires five minutes after it was
                            // pooled however often it is resent.
                            pendingMsgObj.getJSONObject("data").getJSONObject("data").put("time",timeNow);
                            // Sent without scheduling a retry; if the socket is down, the entry
                            // simply stays in the pool.
                            sendMessage(pendingMsgObj.toString(),false);
                            pdMsgFound = true;
                        } else {
                            //Remove this message from pending shared pref
                            String id = pendingMsgObj.getJSONObject("meta").getString("id");
                            // Removal uses meta.id, so it only takes effect when the pool key
                            // equals that id.
                            welcomeObj.remove(id);
                        }
                    }
                    // A malformed entry throws out of the loop before this point, which skips the
                    // remaining entries and the write-back of any removals.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("pending_messages", new ObjectMapper().writeValueAsString(welcomeObj));
                    // apply() updates the in-memory preferences at once and writes to disk later,
                    // so the next reader under the same lock sees the trimmed pool.
                    editor.apply();
                } catch (Exception e) {
                    SentryLogger.SentryReporter.reportException(e);
                    e.printStackTrace();
                }
            }
        }
        return pdMsgFound;
    }

    /**
     * Writes the text only when it is non-blank and a client is connected; otherwise it is dropped
     * here without error. toRetry acts whether or not the send happened: it restarts the
     * pending-pool backoff from its first delay.
     */
    public void sendMessage(String messageBody,boolean toRetry) {
        // sending the message to a channel...
        if ((messageBody != null && !messageBody.trim().isEmpty()) && socketClient != null && connected) {
            Log.i("AWWebSocketClient", "______________________________________________________________        Valid message to send        ______________________________________________________________ ");
            Log.i("AWWebSocketClient", "The sending Message is : " + messageBody);
            try {
                socketClient.send(messageBody);
            } catch (WebsocketNotConnectedException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
                e.fillInStackTrace();
            }
        }
        if (toRetry) {
            Log.i("AWWebSocketClient","RETRYFAILEDMESSAGE : schedule retry  : " + messageBody);
            try {
                if (retryHandler != null) {
                    retryHandler.removeCallbacks(retryRunnable);
                }
                // Each retryable send cancels any running chain and pushes the next pool check
                // back to the first delay of 15 s.
                retryIndex= 0; //reset retry
                Log.i("AWWebSocketClient"," RETRYFAILEDMESSAGE : scheduling  after" + retryDelays[retryIndex]);
                retryHandler.postDelayed(retryRunnable, retryDelays[retryIndex]);
            } catch (Exception e) {
               e.printStackTrace();
                SentryLogger.SentryReporter.reportException(e);
            }
        }
    }

    /**
     * Delays between pool checks; the index moves to the next one only while a check still finds
     * messages to resend.
     */
    private final int[] retryDelays = {15000, 30000, 60000, 120000 }; // 15s, 30s, 1m, 2m
    private int retryIndex = 0;
    Handler retryHandler = new Handler();
    /**
     * Trace with messages still pending each time: checks run at 15 s, then 30 s, 60 s and 120 s
     * later. At the last index the chain stops and resets even if messages remain, so one chain
     * makes at most four checks over 225 s. A check that resends nothing ends the chain early.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("AWWebSocketClient"," RETRYFAILEDMESSAGE : attempting at " + retryDelays[retryIndex]);
            boolean pdMsgFound = retryPendingMessages();
            if (pdMsgFound && retryIndex < retryDelays.length - 1) {
                // The pre-increment both advances the index and selects the delay for the next
                // check.
                retryHandler.postDelayed(this, retryDelays[++retryIndex]);
                Log.i("AWWebSocketClient","RETRYFAILEDMESSAGE :run retry after  : " + retryDelays[retryIndex]);
            } else {
                // Also drops any other queued copy of this runnable before the index is reset.
                retryHandler.removeCallbacks(this);
                retryIndex = 0;
            }
        }
    };

    public void openSocket() {
        String apiKey = securePrefs.getString("WEBSOCKET_API_KEY", "");
        // With no stored key, the URL ends in an empty apiKey value.
        socketUrl = Endpoints.rtmSocketUrl + "connection?apiKey=" + apiKey;
        try {
            // Set before the client exists, so a concurrent connect() sees a connection under way
            // and does not open a second socket.
            connectInProgress = true;
            URI uri = new URI(socketUrl);
            Log.i("AWWebSocketClient", "______________________________________________________________        WebSocket is initialising        ______________________________________________________________");
            connecting = true;
            // Replaces the static reference; the onClose of any earlier client then no longer
            // matches it and will not reconnect.
            WebSocketManager.socketClient = new WebSocketClient(uri) {
                // Socket opened
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    Log.i("AWWebSocketClient", "______________________________________________________________        WebSocket is Connected        ______________________________________________________________");
                    connected = true;
                    connectInProgress = false;
                    // reconnecting is only true after an earlier onClose, so the very first open
                    // broadcasts nothing.
                    if (reconnecting) {
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("socket_reconnected"));
                    }
                }

                // Socket closed
                @Override
                public void onClose(int code, String s, boolean remote) {
                    Log.i("AWWebSocketClient", "______________________________________________________________        WebSocket is Closed        ______________________________________________________________ Reason : " + s);
                    connected = false;
                    subscribed = false;
                    presenceRequested = false;
                    reconnecting = true;
                    connectInProgress = false;
                    // The pending-message chain shares this handler and is cancelled so that it
                    // does not run while the socket is down.
                    if (retryHandler != null) {
                        retryHandler.removeCallbacks(retryRunnable);
                    }
                    retryIndex = 0;
                    if (NetworkUtil.isNetworkAvailable(appContext)) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
                        boolean userLoggedIn = prefs.getBoolean("user_logged_in", false);
                        // Reconnects only for the current client, so a close after disconnect, or
                        // after a newer socket replaced this one, is ignored.
                        if (isConnected && userLoggedIn && WebSocketManager.socketClient == this) {
                            Log.i("AWWebSocketClient", "Reconnecting to socket");
                            final WebSocketClient closedClient = this;
                            // Waits the first retry delay of 15 s; if the new socket closes too,
                            // its own onClose schedules the next attempt, so reconnects repeat
                            // every 15 s while the conditions hold.
                            retryHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again when the delay ends, because a newer socket or
                                    // a completed connect may have appeared in the meantime. It
                                    // calls openSocket directly rather than connect, so userCache
                                    // and the recent files are not reset.
                                    if (WebSocketManager.socketClient == closedClient && !connected && !connectInProgress) {
                                        openSocket();
                                    }
                                }
                            }, retryDelays[0]);
                        }
                    }
                }

                // Message received
                @Override
                public void onMessage(String s) {
                    Log.i("AWWebSocketClient", "______________________________________________________________        On Message        ______________________________________________________________    :   " + s);
                    // Runs on the socket's reader thread, not the main thread; the password-reset
                    // case posts its dialog to the UI thread.
                    handleSocketResponse(s);
                }

                // Socket error
                @Override
                public void onError(Exception e) {
                    // Only logs; all flag resets and reconnect scheduling live in onClose.
                    Log.i("AWWebSocketClient", "______________________________________________________________        On Error        ______________________________________________________________      :       " + e.getMessage());
                }
            };
            // TLS for the wss:// socket, checked against the platform trust store.
            javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance("TLS");
            // Null arguments make the context use the platform's default key managers, trust
            // managers and random source.
            sslContext.init(null, null, null);
            WebSocketManager.socketClient.setSocketFactory(sslContext.getSocketFactory());
            // connect() returns at once; the outcome arrives later through onOpen or onClose.
            WebSocketManager.socketClient.connect();
        } catch (Exception e) {
            // Clearing the flag lets a later connect() try again; no reconnect is scheduled from
            // this path.
            connectInProgress = false;
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Runs the subscription HTTP call for a new socket id off the main thread, then handles the
     * reply on the main thread and always starts the recent-files fetch.
     */
    final class SubscriptionTask extends AsyncTask<Void, Void, Void> {
        String socketId;
        HttpHelper responseHelper;

        public SubscriptionTask(String socketId) {
            this.socketId = socketId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String accessToken = "";
            try {
                accessToken = prefs.getString("fullAuth_accessToken", "");
                // If this throws, responseHelper stays null. The read in onPostExecute then fails
                // and is reported by its generic catch, and recent files are still fetched.
                responseHelper = AwApiClient.postAction(accessToken, socketId);
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                Log.i("AWWebSocketClient", "Subscription response : " + responseHelper.getResponseData());
                // Only a 200 reply whose body has "ok" true continues; any other status is
                // silently ignored.
                if (responseHelper.getResponseStatusCode() == 200) {
                    JSONObject responseJson = new JSONObject(responseHelper.getResponseData());
                    if (responseJson.getBoolean("ok")) {
                        JSONArray presenceIds = new JSONArray();
                        // Asks for the user's own presence by the stored id.
                        presenceIds.put(prefs.getString("id", ""));
                        WebSocketManager.fetchPresenceByIds(presenceIds);

                        Log.i("AWWebSocketClient", "Subscription response location : " + responseJson.getJSONObject("data").getJSONObject("userLocation"));
                        SharedPreferences.Editor editor = prefs.edit();
                        // The data.userLocation object is stored as JSON text under "location",
                        // and that stored copy is then broadcast as "geo_data".
                        editor.putString("location", responseJson.getJSONObject("data").getJSONObject("userLocation").toString());
                        editor.commit();
                        Intent geoData = new Intent("geo_data");
                        geoData.putExtra("geo_data_location", prefs.getString("location", ""));
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(geoData);
                    }
                }
            } catch (JSONException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }

            // Outside the try, so it runs whatever the subscription outcome.
            new RecentFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Loads the recent files list: the token is read on the main thread, the list is fetched and
     * parsed in the background, and the repository is filled back on the main thread only on
     * success.
     */
    final class RecentFilesTask extends AsyncTask<Void, Void, Boolean> {

        String accessToken = "";
        private ArrayList<RecentFileJDO> recentFiles;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            recentFiles = new ArrayList<>();
            accessToken = prefs.getString("fullAuth_accessToken", "");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                HttpHelper responseHelper = AwApiClient.getImageFiles(accessToken);
                if (responseHelper.getResponseStatusCode() == HttpURLConnection.HTTP_OK) {
                    if (responseHelper.getResponseData() != null) {
                        JSONObject response = new JSONObject(responseHelper.getResponseData());
                        if (response.getBoolean("ok")) {
                            JSONArray filesArray = response.getJSONObject("data").getJSONArray("files");
                            ObjectMapper objectMapper = new ObjectMapper();
                            for (int i = 0; i < filesArray.length(); i++) {
                                try {
                                    JSONObject obj = filesArray.getJSONObject(i);
                                    // Jackson maps the fields, and imageInfo is kept separately as
                                    // raw JSON text. A bad entry is reported and skipped without
                                    // stopping the rest.
                                    RecentFileJDO recentFileJDO = objectMapper.readValue(obj.toString(), RecentFileJDO.class);
                                    if (obj.has("imageInfo")) {
                                        recentFileJDO.setImageMetaData(obj.getJSONObject("imageInfo").toString());
                                    }
                                    recentFiles.add(recentFileJDO);
                                } catch (Exception e) {
                                    SentryLogger.SentryReporter.reportException(e);
                                    e.printStackTrace();
                                }
                            }
                            // True even if every entry failed to parse, in which case an empty
                            // list is added.
                            return true;
                        }
                    }
                }
            } catch (IOException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            } catch (JSONException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
            // Reached for a non-200 status, an empty body, "ok" false, or an I/O or JSON failure.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                RecentFileRepository.getInstance().addAllRecentFiles(recentFiles);
                Log.i("AWWebSocketClient", "Successfully added recent files into RecentFileRepository");
            }
        }
    }

    /**
     * Dispatches on "type". Messages without a type, or of a type not known here, are ignored.
     */
    public void handleSocketResponse(String response) {
        Log.i("AWWebSocketClient", "______________________________________________________________        handleSocketResponse        ______________________________________________________________      :       ");
        try {
            // Text that is not a JSON object is reported through the JSONException catch and
            // otherwise ignored.
            JSONObject jsonResponse = new JSONObject(response);
            if (jsonResponse.has("type")) {
                switch (jsonResponse.getString("type")) {
                    case "server-connect":
                        // Sending Subscribe Call to Server
                        String socketId = jsonResponse.getJSONObject("data").getString("socketId");
                        // The socket id from data.socketId is handed to the HTTP subscription
                        // call.
                        new SubscriptionTask(socketId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;

                    case "server-ack":
                        // the pool is shared with the senders, which add to it on other threads
                        synchronized (prefs) {
                            try {
                                // A missing pool reads as an empty string, which Jackson cannot
                                // map and reports as an IOException, so the ack is dropped. A pool
                                // stored as JSON null yields null and is skipped by the check
                                // below.
                                HashMap <String, String> welcomeObj = new ObjectMapper().readValue(prefs.getString("pending_messages", ""), new TypeReference<HashMap<String, String>>() {});
                                if (welcomeObj != null) {
                                    // A missing data.id throws a JSONException, which releases the
                                    // lock and is reported by the outer catch.
                                    String id = jsonResponse.getJSONObject("data").getString("id");
                                    String pendingMsg = welcomeObj.get(id);
                                    // an ack of a message that was never pooled (a presence publish) changes nothing
                                    JSONObject pendingMsgObj = new JSONObject(pendingMsg == null ? "{\"data\":{}}" : pendingMsg);
                                    // optString yields an empty string when no type is present, so
                                    // the placeholder and non-chat entries skip the delivery
                                    // update.
                                    if ("chat".equals(pendingMsgObj.getJSONObject("data").optString("type"))) {
                                        String msgId = pendingMsgObj.getJSONObject("data").getJSONObject("data").getString("msgId");
                                        // A null result means nothing is broadcast; the entry is
                                        // still removed below.
                                        String updatedStatus = new ChatMessageDao(appContext).updateDeliveryStatus(msgId, "sent");
                                        if (updatedStatus != null) {
                                            Intent readStatus = new Intent();
                                            readStatus.putExtra("message_id", msgId);
                                            readStatus.putExtra("read_status", updatedStatus);
                                            readStatus.setAction("delivery_status");
                                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(readStatus);
                                        }
                                    }
                                    // Removing an id that was never pooled changes nothing in the
                                    // map, but the pool is still rewritten.
                                    welcomeObj.remove(id);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("pending_messages", new ObjectMapper().writeValueAsString(welcomeObj));
                                    // commit() writes synchronously here, while
                                    // retryPendingMessages uses apply().
                                    editor.commit();
                                }
                            } catch (IOException e) {
                                SentryLogger.SentryReporter.reportException(e);
                                e.printStackTrace();
                            }
                        }
                        break;
                    case "server-subscriptionresponse":
                        // Subscription result for a connected user
                        subscribed = true;
                        subscribing = false;
                        Intent intent = new Intent();
                        intent.setAction("subscription_success");
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                        // Resends what the pool still holds right away; the result is ignored, so
                        // no backoff chain starts from here.
                        retryPendingMessages();
                        break;

                    case "message":
                        // A new message has been received
                        messageHandler.parseChannelMessage(response,false);
                        break;

                    case "server-subscriberleft":
                    case "server-newsubscriber":
                    case "presence":
                    case "server-invalid-presence":
                    case "server-currentsubscribers":
                    case "server-presencebyids":
                        // All presence and subscriber events are passed on as the raw text.
                        messageHandler.handleServerEvent(response);
                        break;

                    case "reminder-set":
                        Log.d("AWWebSocketClient", "the reminder set is called...");
                        messageHandler.parseChannelMessage(response,false);
                        break;
                    case "server-disconnect":
                        // No action; connection flags change only through onClose.
                        break;
                    case "password-reset-sync":
                        // appContext is replaced by the current Activity, which the dialog needs,
                        // and stays an Activity for every later use until getInstance resets it.
                        Activity recentActivity = ((AWApplication) appContext.getApplicationContext()).getCurrentActivity();
                        appContext = recentActivity;
                        recentActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // setCancelable(false) leaves the logout button as the only way to
                                // close the dialog.
                                new AlertDialog.Builder(appContext)
                                        .setTitle("Account updated")
                                        .setMessage("Please log out and log back in with your new password.")
                                        .setPositiveButton("Log out now", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // appContext is read when the button is pressed, not
                                                // captured, so it must still be an Activity then for
                                                // the casts below. The voice client is logged out
                                                // with the stored token before logoutAndClearData
                                                // runs; then the login screen starts and
                                                // finishAffinity closes this task's activities.
                                                Intent intent = new Intent(appContext, BrandingLoginActivity.class);
                                                String fullAuthToken = prefs.getString("fullAuth_accessToken", "");
                                                VoiceClient.logout(appContext, fullAuthToken);
                                                sessionHelper.logoutAndClearData(appContext);
                                                appContext.startActivity(intent);
                                                ((Activity) appContext).finishAffinity();
                                                ((Activity) appContext).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                            }
                                        })
                                        .setCancelable(false)
                                        .create().show();
                            }
                        });
                        break;
                    default:
                        Log.i("AWWebSocketClient", "Unexpected value: " + jsonResponse.getString("type"));
                        break;
                }
            }
        } catch (JSONException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }
}
