/*
 * Turns each JSON envelope that arrives on the realtime socket into local effects.
 * parseChannelMessage reads data.type and hands the envelope to a handler for chat, delivery and
 * read receipts, typing, reminders, contact and customer syncs, notification preferences or call
 * events, and handleServerEvent does the same for server presence events. Handlers write to DAOs,
 * shared preferences and the static WebSocketManager.userCache, then announce changes with
 * LocalBroadcastManager intents that screens listen for. Several paths answer the server: delivery
 * and read acks are built with MessageBuilder, recorded by storePendingMessage under their meta id
 * and then sent, and sendPresence publishes this device's status on two presence channels. The
 * syncing flag that parseChannelMessage sets is instance state, read later by the chat handlers,
 * and small AsyncTask inner classes run DB reloads on worker threads and broadcast from
 * onPostExecute.
 */
package chat.socket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.database.ChatFileTransferDao;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.ContactMethodDatabase;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.database.StreamDatabase;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactCollection;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.object.NotificationJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.dalsanix.anywhereworks.object.RTMRecentJDO;
import com.dalsanix.anywhereworks.object.RecentFileJDO;
import com.dalsanix.anywhereworks.object.RemainderNotificationJDO;
import com.dalsanix.anywhereworks.object.ReminderInfoJDO;
import com.dalsanix.anywhereworks.repository.RecentFileRepository;
import com.dalsanix.voiceclientsdk.VoiceClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

import app.helpers.ChatNotifier;
import app.helpers.CommonHelper;
import app.helpers.ContactSyncStore;
import app.helpers.ModuleStore;
import app.helpers.NetworkUtil;
import app.helpers.PreferenceHelper;
import app.helpers.PresenceStatusManager;
import app.helpers.RemainderNotificationHelper;
import app.helpers.SentryLogger;
import app.helpers.TimeHelper;

import parser.ContactParser;

import app.api.AwApiClient;
import app.websocket.WebSocketManager;

import logging.AppLogger;
import text.TextFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatcher for inbound socket channel payloads.
 *
 * <p>Routes messages by {@code data.type} (chat, typing, presence, group-change, contact /
 * customer sync, reminders, shared SMS, etc.) into the corresponding handler, which persists
 * the resulting data locally and fires local broadcasts so the UI refreshes.
 */
public final class ChannelMessageHandler {
    private static final String TAG = "ChatChannelMessage";
    /**
     * Overwritten from the argument at the start of every parseChannelMessage call and read
     * afterwards by handleChatMessage and handleSharedSms to skip the DB insert and the
     * chat_message broadcast. Because it is a field and not a parameter, a direct call to either
     * handler sees whatever value the last parse left, which is false before any parse has run.
     */
    private boolean syncing = false;
    /**
     * Read once from the static WebSocketManager.appContext when the handler is created, so that
     * context must already be set before construction. Field initializers run in declaration order
     * and the next three fields all pass this context, which is why it is declared first.
     */
    private final Context context = WebSocketManager.appContext;
    /**
     * The single preferences store used throughout: the local user's id under "id", account_id,
     * the recent_users and recent_streams maps, the pending_messages pool and the notification
     * settings. storePendingMessage also locks on this object.
     */
    private final SharedPreferences prefs = new PreferenceHelper(context).getPreferences();
    /**
     * Not final: each FirstUnreadTask constructor replaces it with a new TimeHelper, so the
     * instance used for server time here can change while the handler is alive.
     */
    private TimeHelper timeProvider = new TimeHelper(context);
    /**
     * The reference is taken once at construction; parseChannelMessage checks its inbox and chat
     * module flags on each call to decide whether those switch blocks run.
     */
    private final ModuleJDO moduleConfig = new ModuleStore(context).loadModules();
    private final PresenceStatusManager presenceStore = new PresenceStatusManager(context);
    /**
     * Created in the constructor; parseChannelMessage recreates it if it is found null before
     * using it on the reminder path.
     */
    private InteractionDao interactionDao;

    /**
     * The CommonHelper built here is not kept; only its constructor runs. interactionDao is
     * created up front so the reminder handling in parseChannelMessage normally finds it ready.
     */
    public ChannelMessageHandler() {
        new CommonHelper(context);
        this.interactionDao = new InteractionDao(context);
    }

    /**
     * Walks an array of presence objects from a server-* event (each shape:
     * {@code { userInfo: { userId }, status: { connectionStatus, applicationStatus } }}),
     * caches each user's presence via {@link #parsePresence(String, JSONObject)}, and finally
     * broadcasts {@code status_update} so any open UI re-renders.
     *
     * <p>When {@code WebSocketManager.connecting} is set and the list contains the local user,
     * the user's own applicationStatus is applied as well: it is re-sent via
     * {@link #sendPresence(JSONObject)} unless it is missing, empty or expired (non-v2, not a
     * call, with a non-zero duration), in which case the current local status is published.
     */
    private void handlePresenceList(String type, JSONArray payload) {
        // Holds the local user's own entry when the list contains it. If the local id appears in
        // more than one entry the last one wins, because each match overwrites the variable.
        JSONObject file = null;
        int i;
        for (i = 0; i < payload.length(); i++) {
            try {
                JSONObject entry = payload.getJSONObject(i);
                // Each entry is parsed on its own, and a JSONException on one entry is printed
                // while the loop moves on, so one malformed entry does not stop later users from
                // being cached. The self match compares ids ignoring case.
                parsePresence(payload.getJSONObject(i).getJSONObject("userInfo").getString("userId"), entry);
                if (payload.getJSONObject(i).getJSONObject("userInfo").getString("userId").equalsIgnoreCase(prefs.getString("id", ""))) {
                    file = payload.getJSONObject(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The self-status restore runs only while WebSocketManager.connecting is true and the
        // local user was in the list. The flag is cleared afterwards even when reading the status
        // threw, so for one connecting phase the restore is attempted at most once.
        if (WebSocketManager.connecting && file != null) {
            try {
                file = file.getJSONObject("status");
                String msg = "";
                // A missing or empty applicationStatus means there is nothing to restore, so a
                // freshly built online presence is published instead.
                if (!file.has("applicationStatus") || file.getJSONObject("applicationStatus").toString().equals("{}")) {
                    presenceStore.publishStatus(presenceStore.buildOnlinePresence(), false);
                } else {
                    long startAt = 0, duration = 0;
                    // startAt and duration are read only when present and not the literal string
                    // "null"; otherwise they stay 0, which makes the status count as open-ended
                    // below.
                    if (file.getJSONObject("applicationStatus").has("startAt") && !"null".equals(file.getJSONObject("applicationStatus").getString("startAt"))) {
                        startAt = file.getJSONObject("applicationStatus").getLong("startAt");
                    }
                    if (file.getJSONObject("applicationStatus").has("duration") && !"null".equals(file.getJSONObject("applicationStatus").getString("duration"))) {
                        duration = file.getJSONObject("applicationStatus").getLong("duration");
                    }
                    Calendar now = Calendar.getInstance();
                    now.setTime(new Date(timeProvider.getServerTime().longValue()));
                    // Worked example: startAt 1,000,000, duration 600,000 and server time
                    // 1,300,000 give 300,000 ms left, so the status is still running and gets
                    // re-sent. With server time 1,700,000 the result is -100,000, and unless
                    // another condition below holds, plain online is published instead.
                    long remainingMs = (startAt + duration) - now.getTimeInMillis();
                    boolean isv2Enabled = file.getJSONObject("applicationStatus").has("v2enabled") && file.getJSONObject("applicationStatus").getBoolean("v2enabled");
                    // commit writes synchronously, so the v2enabled flag is on disk before the
                    // presence is sent.
                    prefs.edit().putBoolean("v2enabled", isv2Enabled).commit();
                    Log.i(TAG, "The status : " + file.getJSONObject("applicationStatus"));
                    // The tests are joined with OR: v2 enabled, time remaining, msg "call" or a
                    // zero duration each cause the stored status to be re-sent, and only a timed,
                    // non-v2, non-call status whose end has passed falls back to online. When
                    // "msg" is absent the empty local msg is compared, which is not "call".
                    if (isv2Enabled || remainingMs > 0 || "call".equals(file.getJSONObject("applicationStatus").has("msg") ? file.getJSONObject("applicationStatus").getString("msg") : msg) || duration == 0) {
                        // put returns the same JSONObject, so the server's applicationStatus
                        // object itself gains a "time" of the current server time and is then
                        // extended by sendPresence with device and geoData.
                        sendPresence(file.getJSONObject("applicationStatus").put("time", timeProvider.getServerTime()));
                    } else {
                        presenceStore.publishStatus(presenceStore.buildOnlinePresence(), false);
                    }
                }
            } catch (JSONException e2) {
                SentryLogger.SentryReporter.reportException(e2);
                e2.printStackTrace();
            }
            WebSocketManager.connecting = false;
        }
        try {
            Intent intent = new Intent();
            // handleServerEvent passes only server-currentsubscribers or server-presencebyids
            // here, so the first yields change_type "all" and the second "recent".
            intent.putExtra("change_type", type.equals("server-currentsubscribers") ? "all" : "recent");
            intent.setAction("status_update");
            LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Posts a reminder notification for a SENT reminder. Pulls text/downloadLink/fileName from
     * the message and its file, then forwards to {@link RemainderNotificationHelper#showRemainder}.
     */
    private void sendReminderNotification(ChatMessageJDO chatMessageJDO, JSONObject j2, EntityJDO remainderUser) {
        try {
            Log.d(TAG, "the app is bg...");
            String msg = j2.has("msg") ? j2.getString("msg") : "";
            String fileID = "";
            // For messages without a file both fields stay empty strings, which is what the
            // notification receives.
            if (chatMessageJDO.getFileJDO() != null) {
                fileID = chatMessageJDO.getFileJDO().getDownloadLink();
            }
            String fileName = "";
            if (chatMessageJDO.getFileJDO() != null) {
                fileName = chatMessageJDO.getFileJDO().getFileName();
            }

            // When no entity was resolved nothing is shown. The title is built from the entity's
            // first name, for example "Reminder - Ann".
            if (remainderUser != null) {
                // j2 here is the copied message data from the reminder meta: it must carry
                // convType and msgType, and file transfers also msgMeta.fileType, otherwise
                // getString throws and the catch only prints the error. The file type argument
                // falls back to the message type for non-file messages.
                RemainderNotificationJDO remainderNotificationJDO = new RemainderNotificationJDO(
                        chatMessageJDO.getSenderId(),
                        "",
                        j2.getString("convType"),
                        chatMessageJDO.getType(),
                        chatMessageJDO.getReceiverID(),
                        "SENT",
                        "Reminder - " + remainderUser.getFirstName(),
                        chatMessageJDO.getDateAdded(),
                        msg,
                        fileID,
                        fileName,
                        j2.getString("msgType").equals("file-transfer") ? j2.getJSONObject("msgMeta").get("fileType").toString() : chatMessageJDO.getType(),
                        chatMessageJDO.getNote() != null ? chatMessageJDO.getNote() : "");
                new RemainderNotificationHelper(context).showRemainder(remainderNotificationJDO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a {@code video-call-peers-sync} payload (the active call's participant list plus
     * the room id), stores on each cached peer's {@link PresenceJDO} the other peers and the
     * room id, and broadcasts {@code call_peers_list} so the call UI can render it.
     */
    private static void handleVideoCallPeers(JSONObject item) {
        try {
            JSONObject subData = item.getJSONObject("data");
            String roomId = "";
            ArrayList<String> peers = new ArrayList<>();
            if (subData.has("roomId")) {
                roomId = subData.getString("roomId");
            }
            // When "peers" is absent the list stays empty, and the broadcast below still goes out
            // with that empty list and whatever roomId was found. Jackson reads the array as a raw
            // ArrayList whose elements are used as strings.
            if (subData.has("peers")) {
                peers = subData.has("peers") ? new ObjectMapper().readValue(subData.get("peers").toString(), ArrayList.class) : null;
            }
            if (peers != null) {
                // Each cached peer stores everyone else in the call. Example: peers [a, b, c]
                // gives a the list [b, c] and b the list [a, c]. Peers not found in userCache get
                // nothing stored but still appear in the lists of the others.
                for (String peer : peers) {
                    EntityJDO tempEntityJDO = WebSocketManager.userCache.get(peer);
                    if (tempEntityJDO != null) {
                        PresenceJDO tempPresenceJDO = tempEntityJDO.getPresenceJDO();
                        ArrayList<String> tempPeers = new ArrayList<>(peers);
                        tempPeers.remove(peer);
                        // A PresenceJDO is created when the entity has none, so the peers and room
                        // id have somewhere to be kept.
                        if (tempPresenceJDO == null) {
                            tempPresenceJDO = new PresenceJDO();
                            tempEntityJDO.setPresenceJDO(tempPresenceJDO);
                        }
                        tempPresenceJDO.setPeersList(tempPeers);
                        tempPresenceJDO.setRoomID(roomId);
                        WebSocketManager.userCache.put(peer, tempEntityJDO);
                    }
                }
            }

            // Sent whether or not any peer was in the cache, using the application context rather
            // than the socket context.
            Intent intent = new Intent("call_peers_list");
            intent.putStringArrayListExtra("peers_list", peers);
            intent.putExtra("room_id", roomId);
            LocalBroadcastManager.getInstance(AWApplication.context).sendBroadcast(intent);
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Resolves the entity for {@code userOrStreamID} (recent-users / recent-streams JSON cache
     * first, then the local DB, then an API fetch), updates its {@link RTMRecentJDO} with the
     * server's firstUnreadAt / unread / all-mentions / direct-mentions values when the cached
     * firstUnreadAt is older or the new one is 0, persists the cache, and broadcasts
     * {@code unread_count} so the recents list refreshes.
     */
    private void updateUnreadCount(
            long firstUnreadAt,
            int unread_count,
            int all_mentions,
            int direct_mentions,
            String userOrStreamID,
            EntityJDO.EntityType userType) {
        // The two branches below are parallel: CONTACT ids use the "recent_users" preference and
        // every other type uses "recent_streams". Each preference holds a JSON map from id to
        // EntityJDO.
        HashMap<String, EntityJDO> recentEntityMap = new HashMap<>();
        if (EntityJDO.EntityType.CONTACT == userType) {
            String stringRecent = prefs.getString("recent_users", "");
            try {
                // If the preference is empty or unreadable, readValue throws, the error is printed
                // and the map stays the empty one created above, so the rewrite below stores only
                // this entity.
                recentEntityMap = new ObjectMapper().readValue(stringRecent, new TypeReference<HashMap<String, EntityJDO>>() {
                });
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Lookup order is the recents map first, then ContactTable; the API is tried only if
            // both miss.
            EntityJDO entityJDO = recentEntityMap.containsKey(userOrStreamID) ? recentEntityMap.get(userOrStreamID) : new ContactTable(WebSocketManager.appContext).getContactDetails(userOrStreamID);

            // The API fetch runs only for a non-blank id, and a null result ends the method
            // without writing or broadcasting anything.
            if (entityJDO == null && userOrStreamID != null && !userOrStreamID.trim().equals("")) {
                entityJDO = AwApiClient.fetchUserContact(WebSocketManager.appContext, userOrStreamID);
                if (entityJDO == null) {
                    return;
                }
            }
            RTMRecentJDO rtmRecentJDO = entityJDO.getRtmRecentJDO();
            // Counts are replaced only when the incoming firstUnreadAt is newer or the server
            // sends 0. Example: cached 5000, incoming 7000 updates; incoming 3000 keeps the old
            // counts; incoming 0 updates, which is how a fully read conversation is reset. An
            // entity without an RTMRecentJDO is still written back unchanged.
            if (rtmRecentJDO != null && (rtmRecentJDO.getFirstUnReadAt() < firstUnreadAt || firstUnreadAt == 0)) {
                rtmRecentJDO.setFirstUnReadAt(firstUnreadAt);
                rtmRecentJDO.setUnreadCount(unread_count);
                rtmRecentJDO.setAllMentions(all_mentions);
                rtmRecentJDO.setDirectMentions(direct_mentions);
                // Runs a FirstUnreadTask with the same value on the thread pool; its constructor
                // also replaces this handler's timeProvider.
                new FirstUnreadTask(firstUnreadAt).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // The entity is stored under the requested id even when it came from the DB or API, so
            // the next update for this id finds it in the map first.
            recentEntityMap.put(userOrStreamID, entityJDO);
            try {
                Log.d(TAG, "336 RECENT ADDITION COUNT : " + recentEntityMap.values().size());
                // The whole map is reserialized and committed synchronously; the commit result is
                // only logged.
                Log.i(TAG, "Recent User Map Persisted - " + prefs.edit().putString("recent_users", new ObjectMapper().writeValueAsString(recentEntityMap)).commit());
            } catch (JsonProcessingException e) {
                Log.e(TAG, "Exception while persisting Group data - ", e);
            }
        } else {
            String stringRecent = prefs.getString("recent_streams", "");
            try {
                recentEntityMap = new ObjectMapper().readValue(stringRecent, new TypeReference<HashMap<String, EntityJDO>>() {
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Streams are looked up in StreamDatabase and then fetched from the API without the
            // blank-id check the contact branch has.
            EntityJDO entityJDO = recentEntityMap.containsKey(userOrStreamID) ? recentEntityMap.get(userOrStreamID) : new StreamDatabase(WebSocketManager.appContext).getStreamById(userOrStreamID);
            entityJDO = entityJDO != null ? entityJDO : AwApiClient.fetchStreamContact(WebSocketManager.appContext, userOrStreamID);
            if (entityJDO == null) {
                return;
            }
            RTMRecentJDO rtmRecentJDO = entityJDO.getRtmRecentJDO();
            if (rtmRecentJDO != null && (rtmRecentJDO.getFirstUnReadAt() < firstUnreadAt || firstUnreadAt == 0)) {
                rtmRecentJDO.setFirstUnReadAt(firstUnreadAt);
                rtmRecentJDO.setUnreadCount(unread_count);
                rtmRecentJDO.setAllMentions(all_mentions);
                rtmRecentJDO.setDirectMentions(direct_mentions);
                new FirstUnreadTask(firstUnreadAt).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            recentEntityMap.put(userOrStreamID, entityJDO);
            try {
                Log.i(TAG, "Recent User Map Persisted - " + prefs.edit().putString("recent_streams", new ObjectMapper().writeValueAsString(recentEntityMap)).commit());
            } catch (JsonProcessingException e) {
                Log.e(TAG, "Exception while persisting Group data - ", e);
            }
        }
        // The broadcast carries the incoming values even when the stored counts were kept because
        // the cached firstUnreadAt was newer.
        Intent intent = new Intent();
        intent.putExtra("user_id", userOrStreamID);
        intent.putExtra("user_type", userType);
        intent.putExtra("unread_count", unread_count);
        intent.putExtra("first_unread_at", firstUnreadAt);
        intent.putExtra("all_mentions", all_mentions);
        intent.putExtra("direct_mentions", direct_mentions);
        intent.setAction("unread_count");
        LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent);
    }

    /**
     * Captures image file-transfers (a single transfer whose contentType contains "image", or
     * the first element of {@code multi-file-transfer}.files[]) into {@link RecentFileRepository}
     * and broadcasts {@code action_recent_image}. Other transfers are ignored.
     */
    public static void saveRecentImage(JSONObject item) {
        try {
            boolean isMultipleFile = false;
            JSONObject fileObject = null;
            JSONObject dataObject = item.getJSONObject("data").getJSONObject("data");
            JSONObject msgObject = dataObject.getJSONObject("msg");
            // For multi-file transfers only files[0] is recorded, and it is accepted whatever its
            // content type.
            if (dataObject.has("msgType") && dataObject.getString("msgType").equalsIgnoreCase("multi-file-transfer")) {
                fileObject = msgObject.getJSONArray("files").getJSONObject(0);
                isMultipleFile = true;
            }
            // && binds tighter than ||, so this reads (contentType present and containing "image")
            // or multi-file. A single transfer of, say, "application/pdf" is skipped without a
            // broadcast.
            if (msgObject.has("contentType") && (msgObject.getString("contentType").toLowerCase().contains("image")) || isMultipleFile) {
                RecentFileJDO recentFileJDO = new RecentFileJDO();
                recentFileJDO.setFileId(isMultipleFile ? fileObject.getString("fileId") : msgObject.getString("fileId"));
                // Created and updated times are the server time at receipt, not the message's own
                // time field.
                long createdAt = new TimeHelper(AWApplication.context).getServerTime();
                recentFileJDO.setCreatedAt(createdAt);
                recentFileJDO.setUpdatedAt(createdAt);
                if (item.has("userInfo")) {
                    recentFileJDO.setUserId(item.getJSONObject("userInfo").getString("userId"));
                }
                recentFileJDO.setSlug(isMultipleFile ? fileObject.getString("fileName") : msgObject.getString("fileName"));
                recentFileJDO.setTitle(isMultipleFile ? fileObject.getString("fileName") : msgObject.getString("fileName"));
                recentFileJDO.setMimeType(isMultipleFile ? fileObject.getString("contentType") : msgObject.getString("contentType"));
                recentFileJDO.setFileSize(isMultipleFile ? fileObject.getLong("size") : msgObject.getLong("size"));
                recentFileJDO.setFileType(isMultipleFile ? fileObject.getString("contentType") : msgObject.getString("contentType"));
                // Multi-file entries are stored as public and single transfers as private.
                recentFileJDO.setAccessType(isMultipleFile ? "public" : "private");
                // imageInfo is optional and stored as raw JSON text when present.
                if ((fileObject != null && fileObject.has("imageInfo")) || msgObject.has("imageInfo")) {
                    recentFileJDO.setImageMetaData((isMultipleFile ? fileObject.getJSONObject("imageInfo") : msgObject.getJSONObject("imageInfo")).toString());
                }
                // fileLink, downloadLink and thumbnail are required: if one is missing, getString
                // throws, nothing is added to the repository and the error is reported.
                recentFileJDO.setFileRAWUrl(isMultipleFile ? fileObject.getString("fileLink") : msgObject.getString("fileLink"));
                recentFileJDO.setDownloadLink(isMultipleFile ? fileObject.getString("downloadLink") : msgObject.getString("downloadLink"));
                recentFileJDO.setThumbnail(isMultipleFile ? fileObject.getString("thumbnail") : msgObject.getString("thumbnail"));

                RecentFileRepository.getInstance().addRecentFile(recentFileJDO);
                Log.i(TAG, "Recent is added");
                LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(new Intent("action_recent_image"));
            }
        } catch (JSONException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Marks {@code chatMessageJDO} as a reminder message, records the reminder id on the entity
     * and broadcasts {@code reminder_complete}.
     */
    private void sendReminderComplete(ChatMessageJDO chatMessageJDO, EntityJDO j, JSONObject jSubObject, JSONObject j2) {
        try {
            chatMessageJDO.setReminderMessage(true);
            // With an empty message id the reminder flag is still set on the object but no
            // broadcast is sent.
            if (!chatMessageJDO.getMessageID().equals("")) {
                Intent intent = new Intent();
                // The entity passed in records the reminder id, or an empty string when the object
                // has no "id"; from handleReminderSent this object is the reminder itself.
                j.setLastReminderID(jSubObject.has("id") ? jSubObject.getString("id") : "");
                intent.setAction("reminder_complete");
                intent.putExtra("message_id", j2.getJSONObject("ref").getString("typeId"));
                intent.putExtra("chat_message_jdo", chatMessageJDO);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks {@code chatMessageJDO} as a reminder message and broadcasts the
     * {@code chat_message} action so subscribed activities can re-render the chat row.
     */
    private void sendReminderPending(ChatMessageJDO chatMessageJDO, JSONObject j) {
        try {
            Intent intent = new Intent();
            chatMessageJDO.setReminderMessage(true);
            intent.setAction("chat_message");
            intent.putExtra("message_id", j.getJSONObject("ref").getString("typeId"));
            // The message travels under the "unread_chat_count" extra, the same key the normal
            // chat_message broadcast uses, so receivers treat the reminder update like any chat
            // update.
            intent.putExtra("unread_chat_count", chatMessageJDO);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether to fire a system notification for the message in {@code j2}. Honors the
     * {@code global_settings} pref (nothing mutes everything) and, for streams, notifies muted
     * streams or FOCUS mode only when the local user is mentioned.
     */
    private boolean shouldNotify(JSONObject j2) {
        SharedPreferences pref = prefs;
        try {
            // chatType comes from the payload built by buildChatPayload, where it is "user" for
            // comma-joined pair ids and "stream" otherwise.
            String chatType = j2.getString("chatType");
            String show = pref.getString("global_settings", null);
            if (TextUtils.isEmpty(show)) {
                show = "ALL";
            }

            if ("nothing".equalsIgnoreCase(show)) {
                return false;
            }

            String content = j2.getJSONObject("msg").getString("content");
            new CommonHelper();
            // The mention test runs before the stream branch because both the muted and FOCUS
            // cases fall back to it.
            boolean isMention = CommonHelper.isMentionOf(content, pref.getString("id", ""));

            if (chatType.equalsIgnoreCase("stream")) {
                new CommonHelper();
                // Examples: an unmuted stream with setting ALL notifies; a muted stream, or any
                // stream under FOCUS, notifies only when the content mentions the local id.
                // Non-stream chats notify once past the "nothing" check.
                if (!CommonHelper.isStreamMuted(pref, j2.getString("convId")) && !"FOCUS".equalsIgnoreCase(show)) {
                    return true;
                }
                return isMention;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the minimal payload {@link ChatNotifier} expects from a raw envelope:
     * {@code { msg, sender, convId, msgType, msgId, time, type, chatType }}. Returns
     * {@code null} for stream messages that are not chat/link messages mentioning everyone or
     * the local user.
     */
    private JSONObject buildChatPayload(JSONObject j2) {
        JSONObject returnJsonObject = new JSONObject();
        try {
            JSONObject dataSubObject = j2.getJSONObject("data");
            JSONObject dataObject = dataSubObject.getJSONObject("data");

            returnJsonObject.put("msg", dataObject.getJSONObject("msg"));
            String senderId = j2.getJSONObject("userInfo").getString("userId");
            returnJsonObject.put("sender", senderId);
            // The channel is split on "/" and read by position: segment 2 is the conversation kind
            // and segment 3 the stream id. For "x/y/stream/s42" the convId becomes "s42".
            String[] channelArray = j2.getString("channel").split("/");
            String convId;
            if ("stream".equals(channelArray[2])) {
                // && binds before ||, so null is returned when the msgType is neither chat nor
                // link, or when the content mentions neither everyone nor the local user. A plain
                // chat message in a stream with no mention therefore produces no notification.
                if (!dataObject.getString("msgType").equals("chat") && !dataObject.getString("msgType").equals("link")
                        || !CommonHelper.isAllMention(dataObject.getJSONObject("msg").getString("content")) && !CommonHelper.isMentionOf(dataObject.getJSONObject("msg").getString("content"), prefs.getString("id", ""))) {
                    return null;
                }
                convId = channelArray[3];
            } else {
                // Direct chats use the sorted id pair, so the same conversation gets the same id
                // whichever side sent.
                convId = pairConversationId(senderId);
            }
            returnJsonObject.put("convId", convId);
            returnJsonObject.put("msgType", dataObject.getString("msgType"));
            returnJsonObject.put("msgId", dataObject.getString("msgId"));
            returnJsonObject.put("time", dataObject.getString("time"));
            returnJsonObject.put("type", dataSubObject.getString("type"));
            // Pair ids contain a comma and stream ids are taken to contain none, which is how the
            // chat type is inferred.
            returnJsonObject.put("chatType", convId.contains(",") ? "user" : "stream");
        } catch (JSONException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
        return returnJsonObject;
    }

    /**
     * Builds a two-party conversation id by sorting both ids in TreeSet's natural string order and
     * joining them with a comma. Example: sender "u7" and local id "a3" give "a3,u7". If both ids
     * are equal the set holds one element, so first and last are the same and the result is
     * "a3,a3".
     */
    private String pairConversationId(String senderId) {
        String meId = prefs.getString("id", "");
        TreeSet<String> participants = new TreeSet<String>();
        participants.add(senderId);
        participants.add(meId);
        return participants.first() + "," + participants.last();
    }

    /**
     * Clears the reminder flag on {@code chatMessageJDO} after a reminder cancellation and
     * broadcasts {@code chat_message}.
     */
    private void sendReminderCancelled(ChatMessageJDO chatMessageJDO, JSONObject j) {
        try {
            Intent intent = new Intent();
            // Clearing the flag lets the chat row drop its reminder marker; the extras match
            // sendReminderPending so the same receiver handles both.
            chatMessageJDO.setReminderMessage(false);
            intent.setAction("chat_message");
            intent.putExtra("message_id", j.getJSONObject("ref").getString("typeId"));
            intent.putExtra("unread_chat_count", chatMessageJDO);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Triggers a system notification for {@code j3} (the inbound envelope) when:
     * <ul>
     *   <li>{@link NetworkUtil#isConnected(Context)} holds,</li>
     *   <li>global_settings == "ALL",</li>
     *   <li>the sender isn't the local user.</li>
     * </ul>
     * Builds a normalized payload via {@link #buildChatPayload(JSONObject)},
     * runs {@link #shouldNotify(JSONObject)}, then hands off to {@link ChatNotifier}.
     */
    private void notifyIfEnabled(JSONObject j3, JSONObject userInfoObject) {
        SharedPreferences pref = prefs;
        Context ctx = context;
        try {
            // This gate requires the preference to be "ALL", ignoring case, an unset one counting
            // as ALL as in shouldNotify. As a result, the "nothing" and FOCUS branches inside
            // shouldNotify are not reached from this caller.
            if (NetworkUtil.isConnected(ctx) && pref.getString("global_settings", "ALL").equalsIgnoreCase("ALL") && !userInfoObject.getString("userId").equals(pref.getString("id", ""))) {
                // buildChatPayload returns null for stream messages without a relevant mention,
                // which skips the notifier.
                JSONObject dataObj = buildChatPayload(j3);
                if (dataObj != null && shouldNotify(dataObj)) {
                    new ChatNotifier(ctx).showNotification(dataObj.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            SentryLogger.SentryReporter.reportException(e);
        }
    }

    /**
     * Builds a {@link ChatMessageJDO} from a reminder payload and routes it by reminder status:
     * <ul>
     *   <li>{@link #sendReminderPending(ChatMessageJDO, JSONObject)} for PENDING,</li>
     *   <li>{@link #handleReminderSent(ChatMessageJDO, JSONObject, JSONObject, JSONObject)} for SENT,</li>
     *   <li>{@code reminder_snooze} broadcast for SNOOZE and COMPLETED,</li>
     *   <li>{@link #sendReminderCancelled(ChatMessageJDO, JSONObject)} for CANCELLED.</li>
     * </ul>
     * Direct conversations become STAFF contacts, customer conversations CUSTOMER contacts and
     * streams COLLAB entities.
     */
    private void handleReminderStatus(JSONObject jSubObject, JSONObject dataSubObject, JSONObject reminderSubObject, JSONObject refSubObject) {
        // Parameter names differ from the caller's: here jSubObject is reminder.meta,
        // dataSubObject is reminder.meta.data (the copied chat message), reminderSubObject is the
        // reminder and refSubObject is the envelope's data.data. That is why the fallback text
        // walks reminder.meta.data.msgMeta starting from refSubObject.
        String convType;
        ChatMessageJDO chatMessageJDO = null;
        try {
            chatMessageJDO = new ChatMessageJDO();
            // meta.ref.typeId names the chat message the reminder points at and becomes this
            // object's message id.
            chatMessageJDO.setMessageID(jSubObject.getJSONObject("ref").getString("typeId"));
            chatMessageJDO.setConversationId(dataSubObject.has("convId") ? dataSubObject.getString("convId") : "");
            chatMessageJDO.setDateAdded(dataSubObject.has("createdAt") ? dataSubObject.getLong("createdAt") : 0);
            // An unknown convType matches no case and leaves the entity and contact types unset.
            convType = dataSubObject.getString("convType").toLowerCase();

            switch (convType) {
                case "direct":
                    chatMessageJDO.setUserOrStream(EntityJDO.EntityType.CONTACT);
                    chatMessageJDO.setContactType(EntityJDO.ContactType.STAFF);
                    break;
                case "stream":
                    chatMessageJDO.setUserOrStream(EntityJDO.EntityType.COLLAB);
                    break;
                case "customer":
                    chatMessageJDO.setUserOrStream(EntityJDO.EntityType.CONTACT);
                    chatMessageJDO.setContactType(EntityJDO.ContactType.CUSTOMER);
                    break;
            }

            setFileMeta(chatMessageJDO, dataSubObject, jSubObject);
            // Without a "msg" field the stored text is the msgMeta JSON, which covers file
            // messages.
            chatMessageJDO.setMessage(dataSubObject.has("msg") ? dataSubObject.getString("msg") : refSubObject.getJSONObject("reminder").getJSONObject("meta").getJSONObject("data").getJSONObject("msgMeta").toString());
            chatMessageJDO.setType(dataSubObject.getString("msgType"));
            chatMessageJDO.setDeliveryStatus(dataSubObject.has("status") ? dataSubObject.getString("status") : "");
            chatMessageJDO.setSenderId(dataSubObject.getString("senderId"));
            // edited is false only when msgMeta.edited reads as the string "false"; msgMeta itself
            // must be present or the whole build is abandoned in the catch.
            chatMessageJDO.setEdited(!dataSubObject.getJSONObject("msgMeta").getString("edited").equals("false"));
            chatMessageJDO.setMessageMeta(refSubObject.toString());
            // The receiver is the reminder's contextId when given, else the copied message's
            // convId, else empty.
            chatMessageJDO.setReceiverID(reminderSubObject.has("contextId") ? reminderSubObject.getString("contextId") : (dataSubObject.has("convId") ? dataSubObject.getString("convId") : ""));

            String note = reminderSubObject.has("note") ? reminderSubObject.getString("note") : "";
            if (note != "") {
                chatMessageJDO.setNote(note);
            }
            // Status names are compared ignoring case; a status not listed below leaves the built
            // object unused.
            if (reminderSubObject.getString("status").equalsIgnoreCase("PENDING")) {
                sendReminderPending(chatMessageJDO, jSubObject);
            } else if (reminderSubObject.getString("status").equalsIgnoreCase("SENT")) {
                this.handleReminderSent(chatMessageJDO, dataSubObject, reminderSubObject, jSubObject);
            } else if (reminderSubObject.getString("status").equalsIgnoreCase("SNOOZE") || reminderSubObject.getString("status").equalsIgnoreCase("COMPLETED")) {
                Intent intent = new Intent();
                chatMessageJDO.setReminderMessage(true);
                intent.setAction("reminder_snooze");
                intent.putExtra("chat_message_jdo", chatMessageJDO);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            } else if (reminderSubObject.getString("status").equalsIgnoreCase("CANCELLED")) {
                sendReminderCancelled(chatMessageJDO, jSubObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates a deleted message's status in the local DB and broadcasts {@code deleted_status}
     * when the DAO reports that the message was updated.
     */
    private static void handleDeletedMessage(JSONObject j) {
        String deletedStatus;
        try {
            JSONObject mainObject = j.getJSONObject("data").getJSONObject("data");
            String msgId = mainObject.getString("msgId");
            // The envelope's data.type is stored as the new status, which from parseChannelMessage
            // is "deleted".
            deletedStatus = j.getJSONObject("data").getString("type");
            boolean isDeleted = new ChatMessageDao(WebSocketManager.appContext).updateStatus(msgId, deletedStatus);
            // Broadcast only when the DAO reports the row was updated, so a message not stored
            // locally produces no event.
            if (isDeleted) {
                Intent intent = new Intent();
                intent.putExtra("message_id", msgId);
                intent.putExtra("deleted_status", deletedStatus);
                intent.setAction("deleted_status");
                LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent);
            }

        } catch (JSONException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Resolves and assigns a {@code FileTransferMessageJDO} to {@code chatMessageJDO} for
     * {@code file-transfer} and {@code multi-file-transfer} messages. For
     * {@code multi-file-transfer} only the first file is used.
     */
    private void setFileMeta(ChatMessageJDO chatMessageJDO, JSONObject dataSubObject, JSONObject jSubObject) {
        String msgType;
        try {
            // A missing msgType prints the error and leaves the message without file data.
            msgType = dataSubObject.getString("msgType").toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        switch (msgType) {
            case "file-transfer":
                try {
                    FileTransferMessageJDO fileTransfer = null;
                    CommonHelper commonHelper = new CommonHelper(context);
                    // jSubObject here is the reminder meta, so ref.typeId, the referenced message
                    // id, becomes the file record's message id.
                    fileTransfer = CommonHelper.parseFileTransfer(jSubObject.getJSONObject("ref").getString("typeId"), dataSubObject.getJSONObject("msgMeta"));
                    chatMessageJDO.setFileJDO(fileTransfer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case "multi-file-transfer":
                try {
                    JSONArray jArray = dataSubObject.getJSONObject("msgMeta").getJSONArray("files");
                    FileTransferMessageJDO fileTransfer = null;
                    // Only the first file is used; an empty files array throws, which is printed
                    // and leaves no file set.
                    JSONObject jo = jArray.getJSONObject(0);
                    CommonHelper commonHelper = new CommonHelper(context);
                    fileTransfer = CommonHelper.parseFileTransfer(jSubObject.getJSONObject("ref").getString("typeId"), jo);
                    chatMessageJDO.setFileJDO(fileTransfer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Handler for {@code data.type == "reminder"} envelopes. Pulls the referenced chat message
     * id out of the reminder/meta/ref shape and runs a {@link ReminderTask} that updates the
     * local DB row and broadcasts onward. Only PENDING reminders flag the message as a reminder.
     */
    private void handleReminder(JSONObject j) {
        Log.d(TAG, "the handleReminder is " + j.toString());
        try {
            JSONObject dataObject = j.getJSONObject("data");
            JSONObject dataSubObject = dataObject.getJSONObject("data");
            JSONObject reminderSubObject = dataSubObject.getJSONObject("reminder");

            // Unlike handleReminderStatus, these status names are matched case-sensitively, and
            // any other status, SENT included, leaves isPending false.
            boolean isPending = false;
            if (reminderSubObject.has("status")) {
                switch (reminderSubObject.getString("status")) {
                    case "PENDING":
                        isPending = true;
                        break;

                    case "CANCELLED":
                        isPending = false;
                        break;

                    case "COMPLETED":
                        isPending = false;
                        break;
                }
            }
            JSONObject reminderMetaSubObject = null;
            if (reminderSubObject.has("meta")) {
                reminderMetaSubObject = reminderSubObject.getJSONObject("meta");
            }
            if (reminderMetaSubObject != null) {
                JSONObject refSubObject = null;
                if (reminderMetaSubObject.has("ref")) {
                    refSubObject = reminderMetaSubObject.getJSONObject("ref");
                }
                if (refSubObject != null) {
                    String chatMessageId = null;
                    if (refSubObject.has("typeId")) {
                        chatMessageId = refSubObject.getString("typeId");
                    }

                    if (chatMessageId != null) {
                        // The envelope's data.data is passed as meta, and ReminderTask replaces
                        // the stored message's whole meta with it.
                        new ReminderTask(chatMessageId, isPending, dataSubObject).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }

        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Resolves the receiver entity of a SENT reminder (cache, local DB, then API). When
     * {@link NetworkUtil#isConnected(Context)} holds, posts a reminder notification
     * ({@link #sendReminderNotification(ChatMessageJDO, JSONObject, EntityJDO)}); otherwise
     * broadcasts {@code reminder_complete}.
     */
    private void handleReminderSent(ChatMessageJDO chatMessageJDO, JSONObject dataSubObject, JSONObject reminderSubObject, JSONObject refSubObject) {
        EntityJDO remainderUser;
        Context ctx = context;

        try {
            ContactTable contactTable = new ContactTable(ctx);
            // Lookup order is userCache, then ContactTable, then an API fetch chosen by whether
            // the message belongs to a stream or a contact.
            remainderUser = WebSocketManager.userCache.get(chatMessageJDO.getReceiverID());
            if (null == remainderUser) {
                remainderUser = contactTable.getContactById(chatMessageJDO.getReceiverID());
                if (null == remainderUser) {
                    if (chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.COLLAB) {
                        remainderUser = AwApiClient.fetchStreamContact(ctx, chatMessageJDO.getReceiverID());
                    } else if (chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.CONTACT) {
                        remainderUser = AwApiClient.fetchUserContact(ctx, chatMessageJDO.getReceiverID());
                    }
                }
            }

            // Online means a notification is posted, which is skipped if no entity was resolved;
            // offline means reminder_complete is broadcast instead.
            if (NetworkUtil.isConnected(ctx)) {
                sendReminderNotification(chatMessageJDO, dataSubObject, remainderUser);
            } else {
                sendReminderComplete(chatMessageJDO, remainderUser, reminderSubObject, refSubObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler for shared-SMS messages. Skips echoes from this device and invite-decline
     * messages, persists the entry as a {@link ChatMessageJDO} (unless syncing) and broadcasts
     * {@code chat_message} with {@code shared_sms=true}. When the local user is not the sender,
     * a {@code delivery} ack is built via {@link MessageBuilder#build}, stored with
     * {@link #storePendingMessage(String)} and sent.
     */
    private void handleSharedSms(JSONObject j2) {
        ChatMessageJDO chatMessageJDO = null;
        Context ctx = context;
        try {
            chatMessageJDO = new ChatMessageJDO();
            // A copy of our own send carries this device's ANDROID_ID and is dropped.
            if (j2.getJSONObject("data").getJSONObject("data").has("device")) {
                if (Settings.Secure.getString(WebSocketManager.appContext.getContentResolver(), Settings.Secure.ANDROID_ID).equals(j2.getJSONObject("data").getJSONObject("data").getJSONObject("device").getString("id"))) {
                    return;
                }
            }

            // Channel segments are positional: segment 2 tells stream from direct, and segments 3
            // and 4 carry the peer or the "customer" marker with its id.
            String[] channelArray = j2.getString("channel").split("/");
            JSONObject dataSubObject = j2.getJSONObject("data").getJSONObject("data");
            JSONObject userInfoObject = j2.getJSONObject("userInfo");
            chatMessageJDO.setType(dataSubObject.getString("msgType"));

            if (chatMessageJDO.getType().equalsIgnoreCase("invite-decline")) {
                return;
            } else {
                chatMessageJDO.setDateAdded(dataSubObject.getLong("time"));
            }
            chatMessageJDO.setMessageID(dataSubObject.getString("msgId"));
            if (dataSubObject.has("from_number")) {
                chatMessageJDO.setFromContactMethod(dataSubObject.getString("from_number"));
            }
            if (dataSubObject.has("to_number")) {
                chatMessageJDO.setToContactMethod(dataSubObject.getString("to_number"));
            }

            // file-transfer and quote-feed keep the raw msg JSON; saveRecentImage then records it
            // only if it is an image.
            if ("file-transfer".equals(chatMessageJDO.getType()) || "quote-feed".equals(chatMessageJDO.getType())) {
                chatMessageJDO.setMessage(dataSubObject.getJSONObject("msg").toString());
                saveRecentImage(j2);
            } else {
                chatMessageJDO.setMessage(dataSubObject.getJSONObject("msg").getString("content"));
                if (dataSubObject.getJSONObject("msg").has("repliedFor")) {
                    JSONObject messageMeta = new JSONObject();
                    messageMeta.put("repliedFor", dataSubObject.getJSONObject("msg").getJSONObject("repliedFor"));
                    chatMessageJDO.setMessageMeta(messageMeta.toString());
                    Log.d(TAG, " the respective message meta is " + chatMessageJDO.getMessageMeta());
                } else
                    chatMessageJDO.setMessageMeta("{}");
            }

            // The type is searched as a substring of this semicolon-joined string, so each listed
            // type matches; for those a members array is required and replaces the meta.
            if ("add-group-member;remove-group-member;leave-group;join_group".contains(chatMessageJDO.getType())) {
                JSONObject messageMeta = new JSONObject();
                messageMeta.put("members", dataSubObject.getJSONArray("members"));
                chatMessageJDO.setMessageMeta(messageMeta.toString());

            }

            // Two meta shapes get a label: a callback action of type FETCH_HIPAA_MESSAGE, or a
            // meta carrying attended_participants.
            if (!TextUtils.isEmpty(chatMessageJDO.getMessageMeta())) {
                JSONObject messageMetaObject = new JSONObject(chatMessageJDO.getMessageMeta());
                if (messageMetaObject.has("meta") && messageMetaObject.getJSONObject("meta").has("callbackAction") && messageMetaObject.getJSONObject("meta").getJSONObject("callbackAction").getString("type").equalsIgnoreCase("FETCH_HIPAA_MESSAGE")) {
                    chatMessageJDO.setMessageMetaType("cwa_note_mention");
                } else if (messageMetaObject.has("meta") && messageMetaObject.getJSONObject("meta").has("attended_participants")) {
                    chatMessageJDO.setMessageMetaType("aw_link_chat_transcript");
                }
            }
            chatMessageJDO.setEdited(dataSubObject.getJSONObject("msg").has("edited") && dataSubObject.getJSONObject("msg").getBoolean("edited"));
            boolean isStream = "stream".equalsIgnoreCase(channelArray[2]);
            SharedPreferences pref = prefs;


            if (isStream) {
                chatMessageJDO.setConversationId(channelArray[3]);
                chatMessageJDO.setUserOrStream(EntityJDO.EntityType.COLLAB);
                chatMessageJDO.setReceiverID(chatMessageJDO.getConversationId());
            } else {
                chatMessageJDO.setUserOrStream(EntityJDO.EntityType.CONTACT);

                // For the local user's own message sent from another device, a "customer" segment
                // 3 makes segment 4 both receiver and conversation; otherwise segment 3 is the
                // staff receiver and the conversation id is built from the pair. Messages from
                // others always take receiver_id and convId from the payload and are marked
                // CUSTOMER.
                if (userInfoObject.getString("userId").equals(pref.getString("id", ""))) {
                    if (channelArray[3].equalsIgnoreCase("customer")) {
                        chatMessageJDO.setContactType(EntityJDO.ContactType.CUSTOMER);
                        chatMessageJDO.setReceiverID(channelArray[4]);
                        chatMessageJDO.setConversationId(channelArray[4]);
                    } else {
                        chatMessageJDO.setContactType(EntityJDO.ContactType.STAFF);
                        chatMessageJDO.setReceiverID(channelArray[3]);
                        CommonHelper commonHelper = new CommonHelper();
                        chatMessageJDO.setConversationId(CommonHelper.buildConversationId(userInfoObject.getString("userId"), chatMessageJDO.getReceiverID()));
                    }
                } else {
                    chatMessageJDO.setReceiverID(dataSubObject.getString("receiver_id"));
                    chatMessageJDO.setContactType(EntityJDO.ContactType.CUSTOMER);
                    chatMessageJDO.setConversationId(dataSubObject.getString("convId"));
                }
            }
            chatMessageJDO.setSenderId(dataSubObject.getString("senderId"));
            // While syncing, nothing is stored or broadcast, but the delivery ack below is still
            // sent.
            if (!syncing) {
                if ("file-transfer".equals(chatMessageJDO.getType())) {
                    CommonHelper commonHelper = new CommonHelper();
                    FileTransferMessageJDO fileTransfer = CommonHelper.parseFileTransfer(chatMessageJDO.getMessageID(),
                            dataSubObject.getJSONObject("msg"));
                    chatMessageJDO.setFileId(fileTransfer.getFileId());
                    ArrayList<FileTransferMessageJDO> fileTransferMessageJDOArrayList = new ArrayList<>();
                    fileTransferMessageJDOArrayList.add(fileTransfer);
                    ChatFileTransferDao chatFileTransferDao = new ChatFileTransferDao(WebSocketManager.appContext);
                    chatFileTransferDao.insertAll(fileTransferMessageJDOArrayList);

                }
                // Save the incoming message
                new ChatMessageDao(WebSocketManager.appContext).insertAll(Collections.singletonList(chatMessageJDO));

                Intent intent = new Intent();
                intent.putExtra("unread_chat_count", chatMessageJDO);
                intent.putExtra("shared_sms", true);
                intent.setAction("chat_message");
                LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent);
            }
            // The ack goes to the conversation for streams and customers, and to the sender for
            // staff chats.
            if (!chatMessageJDO.getSenderId().equals(pref.getString("id", ""))) {
                if (chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.COLLAB
                        || chatMessageJDO.getContactType() == EntityJDO.ContactType.CUSTOMER) {
                    chatMessageJDO.setReceiverID(chatMessageJDO.getConversationId());
                } else {
                    chatMessageJDO.setReceiverID(chatMessageJDO.getSenderId());
                }
                EntityJDO remainderUser = WebSocketManager.userCache.get(chatMessageJDO.getReceiverID());
                if (null == remainderUser) {
                    remainderUser = new ContactTable(ctx).getContactById(chatMessageJDO.getReceiverID());
                    if (null == remainderUser) {

                        if (chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.CONTACT) {
                            remainderUser = AwApiClient.fetchUserContact(ctx, chatMessageJDO.getReceiverID());
                        } else if (chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.COLLAB) {
                            remainderUser = AwApiClient.fetchStreamContact(ctx, chatMessageJDO.getReceiverID());
                        }
                    }
                }
                if (null != remainderUser) {
                    MessageBuilder messageBuilder = new MessageBuilder(WebSocketManager.appContext);
                    // Send delivery ack
                    String extra = messageBuilder.build(chatMessageJDO, false, "delivery", remainderUser, null, null);
                    // The ack is recorded in the pending pool under its meta id before the send
                    // call.
                    storePendingMessage(extra);
                    WebSocketManager.getInstance(WebSocketManager.appContext).sendMessage(extra, false);
                }
            }

        } catch (JSONException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }

    /** Broadcasts {@code typing_status} with the parsed sender, chat type, id, state and device. */
    public static void sendTypingStatus(JSONObject j2) {
        try {
            Intent intent = new Intent();
            String[] channelArray = j2.getString("channel").split("/");
            intent.putExtra("typing_source", j2.getJSONObject("userInfo").getString("userId"));
            intent.putExtra("chat_type", channelArray[2]);
            intent.putExtra("user_id", channelArray[3]);
            // typing_status is true unless the payload's stop flag is true; device.type is
            // required, so a payload without it sends nothing.
            intent.putExtra("typing_status", !j2.getJSONObject("data").getJSONObject("data").getBoolean("stop"));
            intent.putExtra("typing_device", j2.getJSONObject("data").getJSONObject("data").getJSONObject("device").getString("type"));
            intent.setAction("typing_status");
            LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reduces a single presence entry ({@code { status: {…} }}) into a {@link PresenceJDO}.
     *
     * <p>Branches by user identity:
     * <ul>
     *   <li><b>Self + this device</b> — stores {@code presence_jdo}, broadcasts
     *       {@code user_current_status} and returns null.</li>
     *   <li><b>Self + other device</b> — broadcasts {@code user_current_status}, resets an
     *       open-ended "away" status to available, broadcasts {@code status_change} and returns
     *       the current user entity.</li>
     *   <li><b>Other user</b> — updates the cached entity (presence priority 1=available,
     *       2=meeting, 3=away, 4=offline) in {@code userCache} and returns it.</li>
     * </ul>
     */
    private EntityJDO parsePresence(String userId, JSONObject status) {
        SharedPreferences prefs = this.prefs;
        try {
            PresenceJDO presenceJDO = new PresenceJDO();
            JSONObject statusObject = status.getJSONObject("status");
            // connectionStatus defaults to "offline" here, but the check below reads it with
            // getString, so a payload without it ends in the catch and returns null.
            presenceJDO.setConnectionStatus(statusObject.has("connectionStatus") ? statusObject.getString("connectionStatus") : "offline");
            String user_status;
            String msg;
            String geoData;
            long statusDuration;
            // Three shapes: not online and no applicationStatus gives offline; an
            // applicationStatus that is missing or "{}" gives offline; otherwise its fields are
            // read.
            if (!"online".equals(statusObject.getString("connectionStatus")) && !statusObject.has("applicationStatus")) {
                geoData = null;
                user_status = "offline";
                statusDuration = 0;
                msg = "Offline";
            } else {
                String applicationUserStatus;
                if (!statusObject.has("applicationStatus") || statusObject.getJSONObject("applicationStatus").toString().equals("{}")) {
                    geoData = null;
                    applicationUserStatus = "offline";
                    statusDuration = 0;
                    msg = "Offline";
                } else {
                    JSONObject jSubObject = statusObject.getJSONObject("applicationStatus");
                    applicationUserStatus = jSubObject.has("userStatus") ? jSubObject.getString("userStatus") : "Offline";
                    msg = jSubObject.has("msg") ? jSubObject.getString("msg") : "offline";
                    String roomID = jSubObject.has("roomId") ? jSubObject.getString("roomId") : "";
                    // The literal string "null" is treated like an absent field, so such values
                    // fall back to 0.
                    long statusStartsAt = jSubObject.has("startAt") && !"null".equals(jSubObject.getString("startAt")) ? jSubObject.getLong("startAt") : 0;
                    long updatedTime = jSubObject.has("time") && !"null".equals(jSubObject.getString("time")) ? jSubObject.getLong("time") : 0;
                    statusDuration = jSubObject.has("duration") && !"null".equals(jSubObject.getString("duration")) ? jSubObject.getLong("duration") : 0;
                    boolean v2Enabled = jSubObject.has("v2enabled") && jSubObject.getBoolean("v2enabled");
                    // takingCall defaults to true when receiveCalls is absent.
                    boolean takingCall = !jSubObject.has("receiveCalls") || jSubObject.getBoolean("receiveCalls");
                    geoData = jSubObject.optJSONObject("geoData") == null ? null : jSubObject.getJSONObject("geoData").toString();

                    List<String> peersList = null;
                    if (jSubObject.has("peers")) {
                        peersList = new ObjectMapper().readValue(jSubObject.get("peers").toString(), List.class);
                    }
                    presenceJDO.setStatusStartsAt(statusStartsAt);
                    // End time is start plus duration, for example 1,000,000 + 600,000 =
                    // 1,600,000; a zero duration makes end equal start.
                    presenceJDO.setStatusEndsAt(statusStartsAt + statusDuration);
                    presenceJDO.setUpdatedTime(updatedTime);
                    presenceJDO.setStatusDuration(statusDuration);
                    presenceJDO.setV2Enabled(v2Enabled);
                    presenceJDO.setTakingCall(takingCall);
                    presenceJDO.setPeersList(peersList);
                    presenceJDO.setRoomID(roomID);
                    // A user whose connection is not online but whose msg says "available" gets
                    // "Offline" as text, so an offline user does not read as available.
                    if (!"online".equals(statusObject.getString("connectionStatus")) && jSubObject.has("msg") && jSubObject.getString("msg").equalsIgnoreCase("available")) {
                        msg = "Offline";
                    }
                }
                // The application status counts only when the connection is online; otherwise the
                // user is offline whatever the status says.
                user_status = "online".equals(statusObject.getString("connectionStatus")) ? applicationUserStatus : "offline";
            }
            presenceJDO.setUserStatus(user_status);
            presenceJDO.setMessage(msg);
            // This device's own status: the device id inside applicationStatus equals this
            // device's ANDROID_ID.
            if (prefs.getString("id", "").equalsIgnoreCase(userId.trim()) && statusObject.has("applicationStatus")
                    && statusObject.getJSONObject("applicationStatus").has("device")
                    && (statusObject.getJSONObject("applicationStatus").getJSONObject("device").getString("id").equalsIgnoreCase(Settings.Secure.getString(WebSocketManager.appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID)))) {
                presenceJDO.setDevice("android");
                // The presence is cached as JSON under presence_jdo and null is returned, so
                // callers get no entity for this case.
                prefs.edit().putString("presence_jdo", new ObjectMapper().writeValueAsString(presenceJDO)).commit();
                Intent intent = new Intent("user_current_status");
                intent.putExtra("status_update", (Parcelable) presenceJDO);
                LocalBroadcastManager.getInstance(AWApplication.context).sendBroadcast(intent);
                return null;
            } else if (prefs.getString("id", "").equalsIgnoreCase(userId.trim())) {
                Intent intent = new Intent("user_current_status");
                intent.putExtra("status_update", (Parcelable) presenceJDO);
                LocalBroadcastManager.getInstance(AWApplication.context).sendBroadcast(intent);
                if (statusObject.has("applicationStatus") && statusObject.getJSONObject("applicationStatus").has("device")) {
                    presenceJDO.setDevice(statusObject.getJSONObject("applicationStatus").getJSONObject("device").getString("type").trim());
                }
                Calendar.getInstance().setTime(new Date(timeProvider.getServerTime().longValue()));
                // An open-ended away set from another device is replaced. Example: msg "Away",
                // status "away", duration 0 is republished as online with text "Available" and
                // start, end and update times all equal to the current server time.
                if (msg.equalsIgnoreCase("away") && user_status.equalsIgnoreCase("away") && statusDuration == 0) {
                    presenceJDO.setUserStatus("online");
                    presenceJDO.setMessage("Available");
                    presenceJDO.setStatusStartsAt(timeProvider.getServerTime());
                    presenceJDO.setStatusEndsAt(timeProvider.getServerTime());
                    presenceJDO.setUpdatedTime(timeProvider.getServerTime());
                    presenceJDO.setEventTime(timeProvider.getServerTime());
                    presenceStore.publishStatus(presenceJDO, false);
                }
                Intent statusIntent = new Intent();
                statusIntent.setAction("status_change");
                LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(statusIntent);

                CommonHelper commonHelper = new CommonHelper();
                // The returned entity is the stored current user with this presence attached.
                EntityJDO currentuser = commonHelper.readCurrentUser(prefs);
                currentuser.setPresenceJDO(presenceJDO);
                return currentuser;
            } else {
                // Only users already in userCache are updated; an unknown user is not added and
                // the method returns null.
                EntityJDO entity = WebSocketManager.userCache.get(userId);
                if (null != entity) {
                    presenceJDO.setDevice("android");
                    entity.setPresenceJDO(presenceJDO);
                    entity.setGeoData(geoData);
                    // Priorities sort the contact list: 1 available, online or call, 2 meeting, 3
                    // away, 4 offline. Any other status, such as a custom one, keeps the entity's
                    // previous priority.
                    if (!user_status.equalsIgnoreCase("Available") && !user_status.equalsIgnoreCase("online") && !user_status.equalsIgnoreCase("call")) {
                        if (user_status.equalsIgnoreCase("Meeting")) {
                            entity.setPresencePriority(2);//In meeting
                        } else if (user_status.equalsIgnoreCase("Away")) {
                            entity.setPresencePriority(3);//Away
                        } else if (user_status.equalsIgnoreCase("Offline")) {
                            entity.setPresencePriority(4);//Offline
                        }
                    } else {
                        entity.setPresencePriority(1);//Available
                    }
                    if (statusObject.has("applicationStatus") && statusObject.getJSONObject("applicationStatus").has("device") && statusObject.getJSONObject("applicationStatus").getJSONObject("device").getString("type") != null) {
                        // A device type from the payload overrides the "android" default set
                        // above.
                        entity.getPresenceJDO().setDevice(statusObject.getJSONObject("applicationStatus").getJSONObject("device").getString("type"));
                    }
                    WebSocketManager.userCache.put(userId, entity);
                    return entity;
                }
            }
        } catch (JSONException e) {
            SentryLogger.captureException(e);
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            SentryLogger.captureException(e);
            e.printStackTrace();
        } catch (Exception e) {
            SentryLogger.captureException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Top-level inbound dispatcher.
     * <p>
     * Skips envelopes missing a top-level {@code data} object, then routes by {@code data.type}:
     * notifications, video-call peers, account / MFA / role sync, reminders, working hours,
     * inbox syncs (contact, customer, cwa), notification preferences and, when the chat module
     * is enabled, chat messages, delivery states, typing, pins, reminders and call syncs.
     */
    public final void parseChannelMessage(String message, boolean syncing) {
        ModuleJDO modules = this.moduleConfig;
        AppLogger.debug(TAG, "--------------- parseChannelMessage ---------------");
        AppLogger.debug(TAG, "---------------Socket message " + message + " ---------------");
        JSONObject finalMessage, dataObject, userInfoObject;
        String type;
        // Stored before any routing so the chat handlers called later see this call's value.
        this.syncing = syncing;
        SharedPreferences pref = this.prefs;
        Context ctx = context;
        try {
            finalMessage = new JSONObject(message);
            // Envelopes without a top-level data object are dropped silently.
            if (!finalMessage.has("data"))
                return;
            dataObject = finalMessage.getJSONObject("data");

            // Only notifications addressed to the local user are broadcast and end the call;
            // others fall through to the later checks.
            if (dataObject.has("type") && dataObject.getString("type").equals("notification")) {
                if (dataObject.has("notification") && dataObject.getJSONObject("notification").has("userId") && dataObject.getJSONObject("notification").getString("userId").equals(pref.getString("id", ""))) {
                    Intent intent = new Intent("notification_socket");
                    intent.putExtra("notification", new ObjectMapper().readValue(finalMessage.getJSONObject("data").getString("notification"), new TypeReference<NotificationJDO>() {
                    }));
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                    return;
                }
            }
            if (dataObject.has("type") && dataObject.getString("type").equals("video-call-peers-sync")) {
                // The data object is passed as a string; handleServerEvent reads its type and
                // hands it to handleVideoCallPeers, which reads its inner "data".
                handleServerEvent(finalMessage.getJSONObject("data").toString());
                return;
            }
            // No return here, so an account-inactive envelope still runs through the later checks.
            if (dataObject.has("type") && dataObject.getString("type").equalsIgnoreCase("account-inactive")) {
                Intent intentEnabled = new Intent("account_inactive");
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(intentEnabled);
            }

            // Both MFA sync types end the call, but only a true mfa-enable changes anything; a
            // false or missing flag is not recorded.
            if (dataObject.has("type") && (dataObject.getString("type").equals("mfa-account-sync") || dataObject.getString("type").equals("mfa-user-sync"))) {
                if (dataObject.has("mfa-enable") && dataObject.getBoolean("mfa-enable")) {
                    pref.edit().putBoolean("mfa_enabled", true).apply();
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("mfa_enabled").putExtra("force_logout", false));
                }
                return;
            }

            if (finalMessage.getJSONObject("data").has("type") && finalMessage.getJSONObject("data").getString("type").equals("notification-count-sync") && finalMessage.has("userInfo") && finalMessage.getJSONObject("userInfo").has("userId")) {
                if (pref.getString("id", "").equals(finalMessage.getJSONObject("userInfo").getString("userId"))) {
                    // markAll clears every notification, otherwise the single id under info.id is
                    // reported as read.
                    if (finalMessage.getJSONObject("data").getJSONObject("info").getBoolean("markAll")) {
                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("notification_all_read_socket"));
                    } else {
                        Intent intent = new Intent("notification_read_socket");
                        intent.putExtra("notification_id", finalMessage.getJSONObject("data").getJSONObject("info").getString("id"));
                        AppLogger.info(TAG, "UNREAD COUNT " + finalMessage.getJSONObject("data").getJSONObject("info").getString("id"));
                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                    }
                    return;
                }
            }
            /*
                Sync if the call is accepted by any user
             */
            if (finalMessage.getJSONObject("data").has("data") && finalMessage.getJSONObject("data").getJSONObject("data").has("accepted_user_id")) {
                String userId = finalMessage.getJSONObject("data").getJSONObject("data").getString("accepted_user_id");
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("call_accepted_user_id").putExtra("accepted_user_id", userId));
            }
            if (finalMessage.getJSONObject("data").has("type") && finalMessage.getJSONObject("data").getString("type").equalsIgnoreCase("role-sync")) {
                // role-sync requires userInfo; for the local user a breadcrumb is logged before
                // the role_sync broadcast.
                if (pref.getString("id", "").equals(finalMessage.getJSONObject("userInfo").getString("userId"))) {
                    //Capture breadcrumb entry for tracking ForceLogout
                    SentryLogger.captureEvent(SentryLogger.createForceLogoutBreadcrumb(finalMessage, "RTM Response For ForceLogout"));
                    Intent intent = new Intent("role_sync");
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                }
            }
            if (dataObject.has("data")) {
                JSONObject dataSubObject = dataObject.getJSONObject("data");
                JSONObject reminderSubObject = dataSubObject.has("reminder") ? dataSubObject.getJSONObject("reminder") : null;
                JSONObject jSubObject = reminderSubObject != null && reminderSubObject.has("meta") ? reminderSubObject.getJSONObject("meta") : null;
                JSONObject refSubObject = jSubObject != null && jSubObject.has("data") ? jSubObject.getJSONObject("data") : null;
                // The reminder path needs data.data.reminder with type "reminder" and a
                // reminder.meta.data object.
                if (reminderSubObject != null && reminderSubObject.has("type") && reminderSubObject.getString("type").equalsIgnoreCase("reminder") && refSubObject != null) {
                    // For sources other than CONNECT, PENDING and SENT update the linked
                    // Interaction and then the call returns; CONNECT reminders go straight to
                    // handleReminderStatus and continue into the later checks.
                    if (!reminderSubObject.has("srcType") || !reminderSubObject.getString("srcType").equalsIgnoreCase("CONNECT")) {
                        if (interactionDao == null) {
                            interactionDao = new InteractionDao(ctx);
                        }
                        if (reminderSubObject.getString("status").equalsIgnoreCase("PENDING")) {
                            ObjectMapper objectMapper = new ObjectMapper();
                            try {
                                if (jSubObject != null) {
                                    if (jSubObject.has("ref")) {
                                        JSONObject reminderJsonObject = jSubObject.getJSONObject("ref");
                                        if (reminderJsonObject.has("typeId")) {
                                            Interaction interaction = interactionDao.getInteraction(reminderJsonObject.getString("typeId"));
                                            if (interaction != null) {
                                                JSONObject reminderForCall = null;
                                                try {
                                                    // reminderInfo is a JSON array and only its first
                                                    // entry is read; an unparsable value is printed and
                                                    // treated as absent.
                                                    JSONArray jsonArray = new JSONArray(interaction.getReminderInfo());
                                                    if (jsonArray.length() > 0)
                                                        reminderForCall = jsonArray.getJSONObject(0);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                ArrayList<String> reminder_users = new ArrayList<>();
                                                ArrayList<String> reminderId = new ArrayList<>();
                                                // Example: an entry with action and users ["u1"] and
                                                // local id "me" yields users ["u1", "me"]; if it
                                                // also has actionCustomProperty.ReminderId ["r1"]
                                                // the ids become ["r1", new id]. Without action and
                                                // users the result is ["me"] with an empty id list.
                                                if (reminderForCall != null && (reminderForCall.has("action") && reminderForCall.has("users"))) {
                                                    reminder_users.addAll(objectMapper.readValue(reminderForCall.getString("users"), new TypeReference<List<String>>() {
                                                    }));
                                                    reminder_users.add(pref.getString("id", ""));
                                                    if (reminderForCall.has("actionCustomProperty")) {
                                                        reminderId = objectMapper.readValue(reminderForCall.getJSONObject("actionCustomProperty").getString("ReminderId"), new TypeReference<ArrayList<String>>() {
                                                        });
                                                        reminderId.add(reminderSubObject.getString("id"));
                                                    }
                                                } else {
                                                    reminder_users.add(pref.getString("id", ""));
                                                }
                                                HashMap<String, ArrayList<String>> map = new HashMap<>();
                                                map.put("ReminderId", reminderId);
                                                ReminderInfoJDO reminderInfoJDO = new ReminderInfoJDO("Reminder", reminder_users, map);
                                                List<ReminderInfoJDO> reminderArrayList = new ArrayList<>();
                                                reminderArrayList.add(reminderInfoJDO);
                                                // reminderInfo is replaced with a single-entry list,
                                                // stored in the DAO and announced with two
                                                // broadcasts.
                                                interaction.setReminderInfo(objectMapper.writeValueAsString(reminderArrayList));
                                                interactionDao.updateReminderInfo(interaction.getInteractionId(), interaction.getReminderInfo());
                                                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("reminder_set").putExtra("interaction", interaction));
                                                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("interaction_updated").putExtra("interaction", interaction));
                                            }
                                            AppLogger.debug(TAG, "the interaction is " + interaction);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (reminderSubObject.getString("status").equalsIgnoreCase("SENT")) {
                            try {
                                if (jSubObject != null) {
                                    if (jSubObject.has("ref")) {
                                        JSONObject reminderJsonObject = jSubObject.getJSONObject("ref");
                                        if (reminderJsonObject.has("typeId")) {
                                            Interaction interaction = interactionDao.getInteraction(reminderJsonObject.getString("typeId"));
                                            if (interaction != null) {
                                                // A sent reminder clears the interaction's reminder
                                                // info and then also builds and routes the message
                                                // through handleReminderStatus, which the PENDING
                                                // path does not do.
                                                interaction.setReminderInfo("");
                                                interactionDao.updateReminderInfo(interaction.getInteractionId(), interaction.getReminderInfo());
                                                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("reminder_set").putExtra("interaction", interaction));
                                                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("interaction_updated").putExtra("interaction", interaction));
                                            }
                                        }
                                    }
                                }

                                handleReminderStatus(jSubObject, refSubObject, reminderSubObject, dataSubObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Returns for every non-CONNECT reminder, so statuses other than PENDING
                        // and SENT do nothing at all.
                        return;
                    }
                    // From here processing continues, so a CONNECT reminder whose data.type is
                    // "reminder" also reaches handleReminder in the chat switch.
                    handleReminderStatus(jSubObject, refSubObject, reminderSubObject, dataSubObject);
                } else if (dataObject.has("type") && dataObject.getString("type").equalsIgnoreCase("aw-hours-sync")) {
                    Intent intent = new Intent();
                    intent.putExtra("working_hour", dataObject.toString());
                    intent.setAction("working_hours_socket_update");
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                }
            }


            // contact-sync and the customer syncs end the call here, so while the inbox module is
            // enabled the chat switch's contact-sync case is not reached. cwa-sync breaks out and
            // processing continues.
            if (modules.isInboxModuleEnabled()
                    && (finalMessage.getJSONObject("data").has("type"))) {
                switch (finalMessage.getJSONObject("data").getString("type")) {
                    case "contact-sync":
                        handleCustomerSync(finalMessage, false);
                        return;
                    case "customer-sync":
                    case "customer-contact-sync":
                        handleCustomerSync(finalMessage, true);
                        return;

                    case "cwa-sync":
                        CwaSyncTask task = new CwaSyncTask(finalMessage);
                        // execute() uses AsyncTask's serial default executor, unlike the thread
                        // pool the other tasks use.
                        task.execute();
                        break;
                }
            }
            //User notification preference
            if (dataObject.has("type") && dataObject.getString("type").equals("user_notification_pref")) {
                AppLogger.info(TAG, "user_notification_pref");
                {
                    try {
                        // notification-preference.type becomes global_settings, which gates
                        // notifyIfEnabled and shouldNotify; muteCollabs, when present, is stored
                        // as the muted_streams string.
                        JSONObject notification = dataObject.getJSONObject("data").getJSONObject("notification-preference");
                        String globalSettingValue = notification.getString("type");

                        if (notification.has("data")) {
                            JSONObject collabsObject = notification.getJSONObject("data");
                            String existingMutedStreams = collabsObject.getString("muteCollabs");
                            pref.edit().putString("muted_streams", existingMutedStreams).commit();
                        }

                        pref.edit().putString("global_settings", globalSettingValue).commit();

                        Intent intent = new Intent("socket_mute_stream");
                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                    } catch (JSONException e) {
                        SentryLogger.captureException(e);
                        e.printStackTrace();
                    }
                }

            }

            if (modules.isChatModuleEnabled() && finalMessage.getJSONObject("data").has("type")) {
                switch (finalMessage.getJSONObject("data").getString("type")) {
                    case "shared-sms":
                        handleSharedSms(finalMessage);
                        return;

                    case "chat":
                        AppLogger.debug(TAG, "the CHAT ");
                        userInfoObject = finalMessage.getJSONObject("userInfo");
                        type = dataObject.getJSONObject("data").getString("convType");
                        // Customer conversations return without being stored here; other chats run
                        // the notification check and then break to the storage step after the
                        // switch.
                        if (!type.equalsIgnoreCase(EntityJDO.ContactType.CUSTOMER.getValue())) {
                            notifyIfEnabled(finalMessage, userInfoObject);
                            break;
                        }
                        return;

                    case "group-change":
                        // Group changes break to the same storage step as chat messages.
                        break;

                    case "deleted":
                        handleDeletedMessage(finalMessage);
                        return;

                    case "password-reset-sync":
                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("password_reset_sync"));
                        return;

                    case "delivery":
                    case "read":
                        // Receipts of type delivery and read are ignored while syncing, whereas
                        // failed, sent and delivered are handled either way.
                        if (!syncing) {
                            AppLogger.debug(TAG, "Count issue : Type --> " + finalMessage.getJSONObject("data").getString("type"));
                            AppLogger.debug(TAG, "Count issue : Message " + message);
                            handleDeliveryStatus(finalMessage);
                        }
                        return;
                    case "failed":
                    case "sent":
                    case "delivered":
                        handleDeliveryStatus(finalMessage);
                        return;
                    case "typing":
                        sendTypingStatus(finalMessage);
                        return;
                    case "contact-sync":
                        handleContactSync(finalMessage);
                        return;
                    case "notification":
                        AppLogger.info(TAG, "Comment coming in parser method");
                        return;
                    case "synclio-sync": {
                        AppLogger.info(TAG, ": Synclio call answered Status from socket message");
                        JSONObject localJSONObject = finalMessage.getJSONObject("data").getJSONObject("data");
                        // A plain substring test on the raw message picks out call status lists.
                        if (message.contains("interactionStatusList")) {
                            // Call statuses are a Synclio message: the voice client takes them as it takes
                            // Synclio pushes (AWFirebaseMessagingService, source synclio).
                            JSONObject statusData = localJSONObject.getJSONObject("data");
                            HashMap<String, String> payload = new HashMap<>();
                            // Every value is read with getString, which turns numbers and booleans
                            // into text, so the voice client gets a string map in the same form as
                            // a push message.
                            for (java.util.Iterator<String> keys = statusData.keys(); keys.hasNext(); ) {
                                String key = keys.next();
                                payload.put(key, statusData.getString(key));
                            }
                            VoiceClient.getInstance().handleIncomingPush(WebSocketManager.appContext, payload);
                            return;
                        }
                        if (localJSONObject.has("call_status")) {
                            Intent intent = new Intent("ACTION_CALL_STATUS_SYNCLIO_AW");
                            intent.putExtra("call_status", localJSONObject.getString("call_status"));
                            intent.putExtra("call_sid", localJSONObject.getString("call_sid"));
                            LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent);
                            return;
                        }
                        // call_log_sync is read as a required boolean; when it is missing the
                        // outer catch reports the envelope.
                        if (localJSONObject.getBoolean("call_log_sync")) {
                            Intent intent = new Intent("SyncRecentCall");
                            LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent);
                        }
                        return;
                    }

                    case "synclio-sync-call-taken":
                        AppLogger.info(TAG, ": Synclio call answered Status from socket message");
                        return;
                    case "pin":
                    case "unpin":
                        if (finalMessage.getJSONObject("data").getJSONObject("data").has("msgId")) {
                            String messageId = finalMessage.getJSONObject("data").getJSONObject("data").getString("msgId");
                            type = finalMessage.getJSONObject("data").getString("type");
                            // The envelope type decides the flag: "pin" pins and "unpin" unpins.
                            PinMessageTask pinMessageTask = new PinMessageTask(messageId, type.equalsIgnoreCase("pin"));
                            pinMessageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        return;

                    case "reminder":
                        handleReminder(finalMessage);
                        return;

                    default:
                        return;
                }
                // Chat and group-change messages are stored unless they are reminders
                AppLogger.debug(TAG, "the GROUP_CHANGE ");
                // Messages whose msgType is reminder are not stored as chat rows.
                JSONObject messageObject = dataObject.has("data") ? dataObject.getJSONObject("data") : null;
                if (messageObject != null && messageObject.has("msgType") && messageObject.getString("msgType").equalsIgnoreCase("reminder")) {
                    return;
                }
                handleChatMessage(finalMessage);
            }
        } catch (Exception e) {
            // The raw message is attached as a suppressed exception so the report shows the input
            // that failed.
            e.addSuppressed(new Exception(TextFormatter.format("Incoming data : ", message)));
            SentryLogger.captureException(e);
            e.printStackTrace();
        }

    }

    /**
     * Builds and publishes the client presence:
     * {@code { status: { device, geoData, …presence } }} — sent to the account-wide
     * {@code presence/<accountId>/user} channel with {@code triggerWebHook=true}, and as a copy
     * with new meta ({@code triggerWebHook=false}) to the personal
     * {@code presence/<accountId>/user/<userId>} channel.
     */
    public final void sendPresence(JSONObject j) {
        SharedPreferences pref = this.prefs;
        try {
            // The device is identified by ANDROID_ID, the same value parsePresence and the chat
            // handlers compare to spot this device.
            JSONObject device = new JSONObject();
            String deviceName = Settings.Secure.getString(WebSocketManager.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            device.put("id", deviceName);
            device.put("type", "android");
            // The caller's JSONObject is modified in place and wrapped under "status".
            j.put("device", device);
            // The stored location JSON defaults to "{}"; a malformed value throws, and nothing is
            // sent.
            JSONObject loc = new JSONObject(pref.getString("location", "{}"));
            j.put("geoData", loc);

            JSONObject finalMsg = new JSONObject();
            finalMsg.put("status", j);

            JSONObject data = new JSONObject();
            JSONObject meta = new JSONObject();
            // A fresh UUID labels each outbound message, and no server ack is requested.
            meta.put("id", UUID.randomUUID().toString());
            meta.put("needServerAck", false);
            meta.put("triggerWebHook", true);
            data.put("meta", meta);
            data.put("type", "presence");
            data.put("data", finalMsg);
            String channel = "presence/" + pref.getString("account_id", "") + "/user";
            data.put("channel", channel);
            String extra = data.toString();
            WebSocketManager.getInstance(WebSocketManager.appContext).sendMessage(extra, false);
            // The personal copy is rebuilt from the first message's string, so it carries the same
            // status but a new meta id with triggerWebHook false.
            JSONObject userData = new JSONObject(extra);
            userData.remove("meta");
            meta = new JSONObject();
            meta.put("id", UUID.randomUUID().toString());
            meta.put("needServerAck", false);
            meta.put("triggerWebHook", false);
            userData.put("meta", meta);
            channel = "presence/" + pref.getString("account_id", "") + "/user/"
                    + pref.getString("id", "");
            userData.put("channel", channel);
            String extra2 = userData.toString();
            WebSocketManager.getInstance(WebSocketManager.appContext).sendMessage(extra2, false);
            // Records that the status was last published from Android.
            pref.edit().putString("status_device", "android").commit();
            Log.i(TAG, "Presence sending to all: " + data);
            Log.i(TAG, "Presence sending to my channel: " + userData);
        } catch (JSONException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Persists {@code data} (a serialized outbound message) keyed by its {@code meta.id}.
     * The pool is stored as a single JSON map under {@code "pending_messages"} in shared prefs.
     */
    public final void storePendingMessage(String data) {
        SharedPreferences pref = this.prefs;
        // the socket's ack takes entries out of the same pool on its own thread
        synchronized (pref) {
            HashMap<String, String> pendingMessages = null;
            try {
                String stringMessages = pref.getString("pending_messages", "");
                // An empty pool starts as a new map.
                if (!stringMessages.equals("")) {
                    pendingMessages = new ObjectMapper().readValue(stringMessages, new TypeReference<HashMap<String, String>>() {
                    });
                }
            } catch (IOException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
            if (pendingMessages == null) {
                pendingMessages = new HashMap<String, String>();
            }
            try {
                JSONObject message = new JSONObject(data);
                // meta.id is required; a message without it is not stored, and the error is
                // reported.
                JSONObject meta = message.getJSONObject("meta");
                String messageId = meta.getString("id");
                // A message whose id is already pending replaces the earlier entry.
                pendingMessages.put(messageId, data);
                // The write commits synchronously inside the lock, so the read, change and write
                // happen as one step relative to other code locking on the same preferences.
                pref.edit().putString("pending_messages", new ObjectMapper().writeValueAsString(pendingMessages)).commit();

            } catch (JSONException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
        }

    }

    /**
     * Parses a regular chat / file-transfer / multi-file-transfer / feed-comment payload,
     * persists the {@link ChatMessageJDO}, broadcasts {@code chat_message} so the chat
     * list/thread refresh, and queues the {@code delivery} ack back to the sender.
     *
     * <ul>
     *   <li>Stream broadcast channels only refresh the cached stream entity.</li>
     *   <li>Skips own-echo (device id == local android_id) and invite-decline messages.</li>
     *   <li>For a multi-file-transfer with more than one file the stored message id gets
     *       {@code ",<first fileId>"} appended.</li>
     *   <li>The conversation id for stream messages is the stream id; for staff chats it is
     *       built from the sender/receiver pair, for customers it is the customer id.</li>
     *   <li>The delivery ack is sent only for non-stream messages not sent by the local user.</li>
     * </ul>
     */
    public final void handleChatMessage(JSONObject j2) {
        ChatMessageJDO chatMessageJDO;
        Context ctx = context;
        SharedPreferences pref = this.prefs;
        try {
            chatMessageJDO = new ChatMessageJDO();
            // Channels ending in "broadcast" only refresh the stream entity fetched by streamId in
            // userCache and store no message.
            if (j2.getString("channel").endsWith("broadcast")) {
                JSONObject dataSubObject1 = j2.getJSONObject("data").getJSONObject("data");

                EntityJDO tempEntity = AwApiClient.fetchStreamContact(WebSocketManager.appContext, dataSubObject1.getString("streamId"));
                WebSocketManager.userCache.put(tempEntity.getID(), tempEntity);

                Log.i(TAG, "Group change broadcast");
                return;
            }
            JSONObject dataSubObject = j2.getJSONObject("data").getJSONObject("data");
            if (dataSubObject.has("device")) {
                // Message sent by the same device
                if (Settings.Secure.getString(WebSocketManager.appContext.getContentResolver(), Settings.Secure.ANDROID_ID).equals(dataSubObject.getJSONObject("device").getString("id"))) {
                    return;
                }
            }
            String[] channelArray = j2.getString("channel").split("/");
            dataSubObject = j2.getJSONObject("data").getJSONObject("data");
            JSONObject userInfoObject = j2.getJSONObject("userInfo");
            chatMessageJDO.setType(dataSubObject.getString("msgType"));

            if (chatMessageJDO.getType().equalsIgnoreCase("invite-decline")) {
                return;
            } else {
                chatMessageJDO.setDateAdded(dataSubObject.getLong("time"));
            }
            chatMessageJDO.setMessageID(dataSubObject.getString("msgId"));

            // File and quote-feed types keep the raw msg JSON as both the message and its meta;
            // saveRecentImage records it only if it is an image.
            if ("file-transfer".equals(chatMessageJDO.getType()) || ("quote-feed".equals(chatMessageJDO.getType())) || chatMessageJDO.getType().equalsIgnoreCase("multi-file-transfer")) {
                chatMessageJDO.setMessage(dataSubObject.getJSONObject("msg").toString());
                chatMessageJDO.setMessageMeta(dataSubObject.getString("msg"));
                saveRecentImage(j2);
            } else if ("feed_comment".equals(chatMessageJDO.getType())) {
                chatMessageJDO.setMessage(dataSubObject.getJSONObject("msg").getString("content"));
                chatMessageJDO.setMessageMeta(dataSubObject.getString("msg"));
            } else {
                chatMessageJDO.setMessage(dataSubObject.getJSONObject("msg").getString("content"));
                if (dataSubObject.getJSONObject("msg").has("repliedFor")) {
                    JSONObject messageMeta = new JSONObject();
                    messageMeta.put("repliedFor", dataSubObject.getJSONObject("msg").getJSONObject("repliedFor"));
                    chatMessageJDO.setMessageMeta(messageMeta.toString());
                    Log.d(TAG, " the respective message meta is " + chatMessageJDO.getMessageMeta());
                } else
                    chatMessageJDO.setMessageMeta("{}");
            }

            if ("add-group-member;remove-group-member;leave-group;join_group".contains(chatMessageJDO.getType())) {
                JSONObject messageMeta = new JSONObject();
                messageMeta.put("members", dataSubObject.getJSONArray("members"));
                chatMessageJDO.setMessageMeta(messageMeta.toString());

            }

            if (!TextUtils.isEmpty(chatMessageJDO.getMessageMeta())) {
                JSONObject messageMetaObject = new JSONObject(chatMessageJDO.getMessageMeta());
                if (messageMetaObject.has("meta") && messageMetaObject.getJSONObject("meta").has("callbackAction") && messageMetaObject.getJSONObject("meta").getJSONObject("callbackAction").getString("type").equalsIgnoreCase("FETCH_HIPAA_MESSAGE")) {
                    chatMessageJDO.setMessageMetaType("cwa_note_mention");
                } else if (messageMetaObject.has("meta") && messageMetaObject.getJSONObject("meta").has("attended_participants")) {
                    chatMessageJDO.setMessageMetaType("aw_link_chat_transcript");
                }
            }
            chatMessageJDO.setEdited(dataSubObject.getJSONObject("msg").has("edited") && dataSubObject.getJSONObject("msg").getBoolean("edited"));
            // Segments follow the layout described for handleSharedSms: segment 2 tells stream
            // from direct chat, and segments 3 and 4 carry the peer or the customer.
            boolean isStream = "stream".equalsIgnoreCase(channelArray[2]);
            if (isStream) {
                chatMessageJDO.setConversationId(channelArray[3]);
                chatMessageJDO.setUserOrStream(EntityJDO.EntityType.COLLAB);
                chatMessageJDO.setReceiverID(chatMessageJDO.getConversationId());
            } else {
                chatMessageJDO.setUserOrStream(EntityJDO.EntityType.CONTACT);

                // The local user's own message from another device: receiver and conversation come
                // from the channel segments.
                if (userInfoObject.getString("userId").equals(pref.getString("id", ""))) {
                    if (channelArray[3].equalsIgnoreCase("customer")) {
                        chatMessageJDO.setContactType(EntityJDO.ContactType.CUSTOMER);
                        chatMessageJDO.setReceiverID(channelArray[4]);
                        chatMessageJDO.setConversationId(channelArray[4]);
                    } else {
                        chatMessageJDO.setContactType(EntityJDO.ContactType.STAFF);
                        chatMessageJDO.setReceiverID(channelArray[3]);
                        CommonHelper commonHelper = new CommonHelper();
                        chatMessageJDO.setConversationId(CommonHelper.buildConversationId(userInfoObject.getString("userId"), chatMessageJDO.getReceiverID()));
                    }
                } else {
                    // A message from someone else: the receiver is the local user. A customer
                    // sender's id is the conversation id; a staff sender gets the sorted pair id.
                    chatMessageJDO.setReceiverID(pref.getString("id", ""));
                    if (userInfoObject.has("type") && userInfoObject.getString("type").equalsIgnoreCase("customer")) {
                        chatMessageJDO.setContactType(EntityJDO.ContactType.CUSTOMER);
                        chatMessageJDO.setConversationId(userInfoObject.getString("userId"));
                    } else {
                        chatMessageJDO.setContactType(EntityJDO.ContactType.STAFF);
                        CommonHelper commonHelper = new CommonHelper();
                        chatMessageJDO.setConversationId(CommonHelper.buildConversationId(userInfoObject.getString("userId"), chatMessageJDO.getReceiverID()));
                    }
                }
            }
            chatMessageJDO.setSenderId(userInfoObject.getString("userId"));
            // Others' messages are marked delivered as they arrive; the local user's own messages
            // get no status here.
            if (!userInfoObject.getString("userId").equalsIgnoreCase(pref.getString("id", ""))) {
                chatMessageJDO.setDeliveryStatus("delivered");
            }

            if (!syncing) {
                ArrayList<FileTransferMessageJDO> fileTransferMessageJDOArrayList = new ArrayList<>();
                ChatFileTransferDao chatFileTransferDao = new ChatFileTransferDao(WebSocketManager.appContext);
                ChatMessageDao chatMessageDao = new ChatMessageDao(WebSocketManager.appContext);
                // Each file is parsed with the same message id and the first becomes the primary
                // file. Example: "m1" with files f1 and f2 is stored as "m1,f1", then the id is
                // set back to "m1" for the broadcast and the ack. A single file keeps "m1".
                if ("multi-file-transfer".equals(chatMessageJDO.getType())) {
                    JSONArray fileArray = dataSubObject.getJSONObject("msg").getJSONArray("files");
                    FileTransferMessageJDO fileTransfer;
                    CommonHelper commonHelper = new CommonHelper();
                    for (int i = 0; i < fileArray.length(); i++) {
                        JSONObject file = fileArray.getJSONObject(i);
                        fileTransfer = CommonHelper.parseFileTransfer(chatMessageJDO.getMessageID(), file);
                        fileTransferMessageJDOArrayList.add(fileTransfer);
                    }
                    chatMessageJDO.setFileId(fileTransferMessageJDOArrayList.get(0).getFileId());
                    chatMessageJDO.setFileJDO(fileTransferMessageJDOArrayList.get(0));
                    chatMessageJDO.setFileJdoList(fileTransferMessageJDOArrayList);
                    chatFileTransferDao.insertAll(fileTransferMessageJDOArrayList);
                    String messageID = chatMessageJDO.getMessageID();
                    if (fileTransferMessageJDOArrayList.size() > 1) {
                        chatMessageJDO.setMessageID(chatMessageJDO.getMessageID() + "," + fileTransferMessageJDOArrayList.get(0).getFileId());
                    }
                    chatMessageDao.insertAll(Collections.singletonList(chatMessageJDO));
                    chatMessageJDO.setMessageID(messageID);

                } else if ("file-transfer".equals(chatMessageJDO.getType())) {
                    FileTransferMessageJDO fileTransfer;
                    JSONObject jo = dataSubObject.getJSONObject("msg");
                    CommonHelper commonHelper = new CommonHelper();
                    fileTransfer = CommonHelper.parseFileTransfer(chatMessageJDO.getMessageID(), jo);
                    chatMessageJDO.setFileId(fileTransfer.getFileId());

                    chatMessageJDO.setFileJDO(fileTransfer);
                    fileTransferMessageJDOArrayList.add(fileTransfer);
                    chatFileTransferDao.insertAll(fileTransferMessageJDOArrayList);
                    chatMessageDao.insertAll(Collections.singletonList(chatMessageJDO));
                } else {
                    chatMessageDao.insertAll(Collections.singletonList(chatMessageJDO));
                }
                Intent intent = new Intent();
                intent.putExtra("unread_chat_count", chatMessageJDO);
                intent.setAction("chat_message");
                LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent);
            }

            if (!chatMessageJDO.getSenderId().equals(pref.getString("id", ""))) {
                // Stream messages get no delivery ack.
                if (chatMessageJDO.getUserOrStream() != EntityJDO.EntityType.COLLAB) {
                    // Customer messages are acked to the conversation id, which is the customer's
                    // id; staff messages are acked to the sender.
                    if (chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.COLLAB
                            || chatMessageJDO.getContactType() == EntityJDO.ContactType.CUSTOMER) {

                        chatMessageJDO.setReceiverID(chatMessageJDO.getConversationId());

                    } else {
                        chatMessageJDO.setReceiverID(chatMessageJDO.getSenderId());
                    }
                    EntityJDO remainderUser = WebSocketManager.userCache.get(chatMessageJDO.getReceiverID());
                    if (null == remainderUser) {
                        remainderUser = new ContactTable(ctx).getContactById(chatMessageJDO.getReceiverID());
                        if (null == remainderUser) {
                            if (chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.COLLAB) {
                                remainderUser = AwApiClient.fetchStreamContact(ctx, chatMessageJDO.getReceiverID());
                            } else if (chatMessageJDO.getUserOrStream() == EntityJDO.EntityType.CONTACT) {
                                remainderUser = AwApiClient.fetchUserContact(ctx, chatMessageJDO.getReceiverID());
                            }
                        }
                    }
                    // The ack is sent only when an entity was found and it is not a stream.
                    if (remainderUser != null && remainderUser.getType() != EntityJDO.EntityType.COLLAB) {
                        MessageBuilder messageBuilder = new MessageBuilder(WebSocketManager.appContext);
                        // Send delivery ack
                        String extra = messageBuilder.build(chatMessageJDO, false, "delivery", remainderUser, null, null);
                        storePendingMessage(extra);
                        WebSocketManager.getInstance(WebSocketManager.appContext).sendMessage(extra, false);
                    }
                }
            }

        } catch (JSONException e) {
            {
                Log.d(TAG, "the exception is  " + e.getMessage());
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
        }

    }

    /**
     * Parses a contact-sync payload, stores the contact via {@link ContactUpdateTask}, refreshes
     * the stored user info when it is the local user (broadcasting {@code session_expired} when
     * the user is no longer active), and broadcasts {@code status_update}.
     */
    public final void handleContactSync(JSONObject j2) {

        String typeSingle = "single", statusUpdate = "status_update";
        try {
            // Jackson maps data.data.contact directly onto Contact.
            Contact contact = new ObjectMapper().readValue(j2.getJSONObject("data").getJSONObject("data").getJSONObject("contact").toString(), Contact.class);
            ContactUpdateTask task = new ContactUpdateTask(contact);
            // The DB write runs on the thread pool, and the code below continues at once, so this
            // broadcast can go out before the contact is stored.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Intent intent;
            Bundle bundle;
            // For the local user the profile preferences and last sync time are refreshed, and an
            // inactive status broadcasts session_expired.
            if (contact.getId().equalsIgnoreCase(prefs.getString("id", ""))) {
                HashMap<String, Object> userInfo = new HashMap<String, Object>();
                userInfo.put("id", contact.getId());
                userInfo.put("user_login", contact.getLogin());
                userInfo.put("first_name", contact.getFirstName());
                userInfo.put("last_name", contact.getLastName());
                userInfo.put("photo_id", contact.getPhotoID());
                userInfo.put("aw_last_sync_time", new TimeHelper(WebSocketManager.appContext).getServerTime());
                new PreferenceHelper(WebSocketManager.appContext).saveValues(userInfo);
                if (!contact.getStatus().equalsIgnoreCase("active")) {
                    intent = new Intent();
                    intent.setAction("session_expired");
                    LocalBroadcastManager.getInstance(AWApplication.context).sendBroadcast(intent);
                }
            }
            EntityJDO entityJDO;
            {
                intent = new Intent();
                intent.setAction(statusUpdate);

                CommonHelper commonHelper = new CommonHelper(context);
                // The contact is turned into a presence entity so list screens can update a single
                // row.
                entityJDO = commonHelper.contactToPresenceEntity(contact);

                bundle = new Bundle();
                bundle.putParcelable("entity_jdo", entityJDO);
                intent.putExtra("change_type", typeSingle);
                intent.putExtra("bundle_detail", bundle);
                LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent);
            }
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Handler for customer-sync / customer-contact-sync / contact-sync payloads.
     * <ul>
     *   <li>DELETED contacts are removed; for customers {@code CUSTOMER_PROFILE_DELETE} is
     *       broadcast first.</li>
     *   <li>Otherwise the contact and its contact methods are stored, the local user's info is
     *       refreshed when it is the local user, {@code customer_profile_update} or
     *       {@code contact_profile_update} is broadcast, followed by {@code SyncRecentCall}.</li>
     * </ul>
     */
    public final void handleCustomerSync(JSONObject j2, boolean isCustomer) {
        Context ctx = context;
        SharedPreferences pref = prefs;
        ContactCollection contactCollection;
        boolean isDeletedContact;
        Intent intent;
        Bundle bundle;
        try {
            // The contact or customer object is parsed and the first contact decides whether this
            // is a deletion; an empty or unparsable payload is reported and nothing else happens.
            contactCollection = ContactParser.parseContacts(j2.getJSONObject("data").getJSONObject("data").getJSONObject(isCustomer ? "customer" : "contact").toString(), isCustomer ? EntityJDO.ContactType.CUSTOMER : EntityJDO.ContactType.STAFF);
            isDeletedContact = contactCollection.getContactList().get(0).getStatus().equals("DELETED");
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
            return;
        }

        try {
            if (isDeletedContact) {
                // The entity and its contact methods are loaded before the delete so the customer
                // broadcast carries the last known data. Staff deletions are removed without a
                // broadcast.
                EntityJDO entity = new ContactTable(ctx).getContactById(contactCollection.getContactList().get(0).getId());
                ArrayList<ContactMethod> tempArr = new ContactMethodDatabase(ctx).getContactMethods(contactCollection.getContactList().get(0).getId());
                entity.setContactMethods(tempArr);
                intent = new Intent();
                if (isCustomer) {
                    intent.setAction("CUSTOMER_PROFILE_DELETE");
                    bundle = new Bundle();
                    bundle.putParcelable("entity_jdo", entity);
                    intent.putExtra("entity", bundle);
                    LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                }
                new ContactTable(ctx).deleteContacts(contactCollection.getContactList());
            } else {
                new ContactTable(ctx).insertContacts(contactCollection.getContactList());
                // Contact methods are replaced only when the payload carries some: the stored ids
                // are deleted and the new list inserted. A payload with no methods keeps the
                // stored ones.
                if (contactCollection.getContactMethodList().size() > 0) {
                    ArrayList<ContactMethod> methods = new ContactMethodDatabase(ctx).getContactMethods(contactCollection.getContactList().get(0).getId());
                    ArrayList<String> methodId = new ArrayList<>();
                    for (ContactMethod method : methods) {
                        methodId.add(method.getId());
                    }
                    new ContactMethodDatabase(ctx).deleteByIds(methodId);

                    new ContactMethodDatabase(ctx).insertContactMethods(contactCollection.getContactMethodList());
                }
                EntityJDO entity = new ContactTable(ctx).getContactById(contactCollection.getContactList().get(0).getId());

                ArrayList<ContactMethod> tempArr = new ContactMethodDatabase(ctx).getContactMethods(contactCollection.getContactList().get(0).getId());
                entity.setContactMethods(tempArr);
                // The local user's refresh also stores account_id, and an inactive status
                // broadcasts session_expired.
                if (entity.getID().equalsIgnoreCase(pref.getString("id", ""))) {
                    HashMap<String, Object> userInfo = new HashMap<String, Object>();
                    userInfo.put("first_name", entity.getFirstName());
                    userInfo.put("last_name", entity.getLastName());
                    userInfo.put("photo_id", entity.getPhotoID());
                    userInfo.put("account_id", entity.getAccountID());
                    userInfo.put("aw_last_sync_time", new TimeHelper(WebSocketManager.appContext).getServerTime());
                    new PreferenceHelper(WebSocketManager.appContext).saveValues(userInfo);
                    if (!entity.getContactActiveStatus().equalsIgnoreCase("active")) {
                        intent = new Intent();
                        intent.setAction("session_expired");
                        LocalBroadcastManager.getInstance(AWApplication.context).sendBroadcast(intent);
                    }
                }
                intent = new Intent();
                if (isCustomer) {
                    intent.setAction("customer_profile_update");
                } else {
                    intent.setAction("contact_profile_update");
                }
                bundle = new Bundle();
                bundle.putParcelable("entity_jdo", entity);
                intent.putExtra("entity", bundle);
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
                // A recent-calls refresh is requested after every non-deleted update.
                Intent intent1 = new Intent("SyncRecentCall");
                LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent1);
                Log.d(TAG, "handleCustomerSync:  Contact details " + new ObjectMapper().writeValueAsString(contactCollection));


            }
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }


    }

    /**
     * Handles server presence events. Single-user events ({@code presence},
     * {@code server-newsubscriber}, {@code server-subscriberleft}) go through
     * {@link #parsePresence(String, JSONObject)} and broadcast {@code status_update + single};
     * {@code server-currentsubscribers} and {@code server-presencebyids} lists go through
     * {@link #handlePresenceList(String, JSONArray)}; {@code video-call-peers-sync} goes to
     * {@link #handleVideoCallPeers(JSONObject)}; {@code server-invalid-presence} publishes the
     * status reported by the server.
     */
    public final void handleServerEvent(String message) {
        EntityJDO remainderUser;
        Intent intent;
        Bundle bundle;
        String typeSingle = "single";
        String statusUpdate = "status_update";
        try {
            JSONObject j2 = new JSONObject(message);
            switch (j2.getString("type")) {
                case "server-subscriberleft":
                case "presence":
                case "server-newsubscriber": {
                    JSONObject dataSubObject = j2.getJSONObject("data");
                    String userId = j2.getJSONObject("userInfo").getString("userId");
                    // The returned entity may be null, for this device's own status or for a user
                    // not in userCache, and the broadcast below is still sent with it.
                    remainderUser = parsePresence(userId, dataSubObject);
                    break;
                }
                case "video-call-peers-sync":
                    handleVideoCallPeers(j2);
                    return;
                case "server-presencebyids":
                    Log.d(TAG, "Presence by ids fetched");
                    // There is no break: presencebyids first calls requestAllPresence and then
                    // runs the list handling below as well.
                    WebSocketManager.requestAllPresence();
                case "server-currentsubscribers": {
                    // The flag latches: once a server-currentsubscribers event has set it true,
                    // later events leave it true, and presencebyids alone leaves it false.
                    if (!WebSocketManager.currentSubscribersSeen) {
                        WebSocketManager.currentSubscribersSeen = j2.getString("type").equals("server-currentsubscribers");
                    }
                    WebSocketManager.presenceSynced = true;
                    JSONArray dataArray = j2.getJSONArray("data");
                    handlePresenceList(j2.getString("type"), dataArray);
                    return;
                }
                case "server-invalid-presence":
                    if (j2.has("data")) {
                        JSONObject dataSubObject = j2.getJSONObject("data");
                        if (null != dataSubObject) {
                            // An "invalid eventTime" reply carries the server's current status
                            // under currentStatus; other replies use status. With neither present,
                            // nothing is published.
                            JSONObject statusJson =
                                    dataSubObject.has("message")
                                            && dataSubObject.getString("message").equalsIgnoreCase("invalid eventTime")
                                            ? (dataSubObject.has("currentStatus") ? dataSubObject.getJSONObject("currentStatus") : null)
                                            : (dataSubObject.has("status") ? dataSubObject.getJSONObject("status") : null);
                            if (statusJson == null) {
                                return;
                            }
                            PresenceJDO presenceJDO = new PresenceJDO();
                            presenceJDO.setUserStatus(statusJson.has("userStatus") ? statusJson.getString("userStatus") : "");
                            presenceJDO.setMessage(statusJson.has("msg") ? statusJson.getString("msg") : "");
                            presenceJDO.setStatusStartsAt(statusJson.has("startAt")
                                    ? statusJson.getLong("startAt") : 0);
                            presenceJDO.setUpdatedTime(statusJson.has("time")
                                    ? statusJson.getLong("time") : 0);
                            presenceJDO.setStatusEndsAt((statusJson.has("startAt") ? statusJson.getLong("startAt") : 0)
                                    + (statusJson.has("duration") ? statusJson.getLong("duration") : 0));
                            presenceJDO.setStatusDuration(statusJson.has("duration") ? statusJson.getLong("duration") : 0);
                            // A missing eventTime defaults to the current server time.
                            presenceJDO.setEventTime(statusJson.has("eventTime") ? statusJson.getLong("eventTime") : timeProvider.getServerTime().longValue());
                            // takingCall is false when receiveCalls is absent, unlike
                            // parsePresence, which defaults it to true.
                            presenceJDO.setTakingCall(statusJson.has("receiveCalls") && statusJson.getBoolean("receiveCalls"));
                            if (statusJson.has("device")) {
                                JSONObject deviceJSON = statusJson.getJSONObject("device");
                                if (deviceJSON.has("type")) presenceJDO.setDevice(deviceJSON.getString("type"));
                            } else {
                                // Without a device object the device is "android"; a device object
                                // without type leaves it unset.
                                presenceJDO.setDevice("android");
                            }
                            presenceStore.publishStatus(presenceJDO, false);
                        }
                    }
                    return;
                default:
                    return;
            }
        } catch (JSONException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
            return;
        }
        try {
            // Reached only by the single-user cases, since every other case returns inside the
            // switch.
            intent = new Intent();
            bundle = new Bundle();
            bundle.putParcelable("entity_jdo", remainderUser);
            intent.putExtra("change_type", typeSingle);
            intent.putExtra("bundle_detail", bundle);
            intent.setAction(statusUpdate);
            LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles read / delivery / delivered / failed / sent events.
     * <ul>
     *   <li><b>read</b> — a read by the local user on another device updates the unread count
     *       via {@link #updateUnreadCount}; otherwise an {@code ack-read} is queued back.</li>
     *   <li><b>delivery states</b> — an {@code ack-delivery} is queued back.</li>
     * </ul>
     * The local message's delivery status is then updated and {@code delivery_status} broadcast.
     */
    public final void handleDeliveryStatus(JSONObject j2) {
        String messageType = "read";
        Context ctx = context;
        SharedPreferences pref = prefs;
        try {
            String messageId = j2.getJSONObject("data").getJSONObject("data").getString("msgId");
            String convId = j2.getJSONObject("data").getJSONObject("data").getString("convId");
            // An envelope-level convId overrides the one inside data.data.
            if (j2.getJSONObject("data").has("convId")) {
                convId = j2.getJSONObject("data").getString("convId");
            }
            String userId = j2.getJSONObject("userInfo").getString("userId");
            userId.equals(pref.getString("bot_id", "itsNotABot"));
            EntityJDO remainderUser = WebSocketManager.userCache.get(userId);
            if (null == remainderUser) {
                remainderUser = new ContactTable(ctx).getContactById(userId);
                if (null == remainderUser) {
                    // When the sender is neither cached nor stored, a comma in convId means a
                    // direct chat, so the contact API is used, and otherwise the stream API.
                    EntityJDO.EntityType userType = convId.contains(",") ? EntityJDO.EntityType.CONTACT : EntityJDO.EntityType.COLLAB;
                    if (userType == EntityJDO.EntityType.COLLAB) {
                        remainderUser = AwApiClient.fetchStreamContact(ctx, userId);
                    } else if (userType == EntityJDO.EntityType.CONTACT) {
                        remainderUser = AwApiClient.fetchUserContact(ctx, userId);
                    }
                }
            }
            String readStatus;
            if ("read".equals(j2.getJSONObject("data").getString("type"))) {
                long firstUnreadAt = j2.getJSONObject("data").getJSONObject("data").has("firstUnreadAt") &&
                        j2.getJSONObject("data").getJSONObject("data").get("firstUnreadAt") != null &&
                        !j2.getJSONObject("data").getJSONObject("data").get("firstUnreadAt").equals("null")
                        ?
                        j2.getJSONObject("data").getJSONObject("data").getLong("firstUnreadAt") : 0;
                // Every "@" is stripped before parsing, so "5@" reads as 5.
                int unreadMsgCount = Integer.parseInt(j2.getJSONObject("data").getJSONObject("data").getString("count").replaceAll("@", ""));
                int all_mentions = j2.getJSONObject("data").getJSONObject("data").has("all_mentions") ? j2.getJSONObject("data").getJSONObject("data").getInt("all_mentions") : 0;
                int direct_mentions = j2.getJSONObject("data").getJSONObject("data").has("direct_mentions") ? j2.getJSONObject("data").getJSONObject("data").getInt("direct_mentions") : 0;
                EntityJDO.EntityType userType;
                if (convId.contains(",")) {
                    userType = EntityJDO.EntityType.CONTACT;
                    // The pair id is split on the comma and the part that is not the local id is
                    // kept. Example: "me1,u7" becomes "u7", the other participant's id.
                    String[] convParts = convId.split(",");
                    convId = convParts[0].equals(pref.getString("id", "")) ? convParts[convParts.length - 1] : convParts[0];
                } else {
                    userType = EntityJDO.EntityType.COLLAB;
                }
                // A read by someone else, or by the local user on this device, is answered with an
                // ack-read. A read by the local user on another device instead updates the unread
                // counts here, using the other participant's id for direct chats.
                if (!userId.equals(pref.getString("id", "")) || j2.getJSONObject("data").getJSONObject("data").getJSONObject("device").getString("id").equals(
                        Settings.Secure.getString(WebSocketManager.appContext.getContentResolver(), Settings.Secure.ANDROID_ID))
                ) {
                    ChatMessageJDO chatMessageJDO = new ChatMessageJDO();
                    chatMessageJDO.setMessageID(messageId);
                    chatMessageJDO.setDateAdded(timeProvider.getServerTime());
                    chatMessageJDO.setType("ack-read");
                    if (null != remainderUser) {
                        MessageBuilder messageBuilder = new MessageBuilder(WebSocketManager.appContext);
                        String extra = messageBuilder.build(chatMessageJDO, false, "ack-read", remainderUser, null, null);
                        storePendingMessage(extra);
                        WebSocketManager.getInstance(WebSocketManager.appContext).sendMessage(extra, false);
                    }
                } else {
                    updateUnreadCount(
                            firstUnreadAt,
                            unreadMsgCount,
                            all_mentions,
                            direct_mentions,
                            convId,
                            userType);
                }

                readStatus = "";
            } else if (!"delivery".equals(j2.getJSONObject("data").getString("type")) && !"delivered".equalsIgnoreCase(j2.getJSONObject("data").getString("type")) && !"failed".equalsIgnoreCase(j2.getJSONObject("data").getString("type")) && !"sent".equalsIgnoreCase(j2.getJSONObject("data").getString("type"))) {
                readStatus = "";
                messageType = "";
            } else {
                String type = j2.getJSONObject("data").getString("type");
                switch (type) {
                    case "delivery":
                        messageType = "delivery";
                        break;
                    case "delivered":
                        messageType = "delivered";
                        break;
                    case "failed":
                        messageType = "failed";
                        break;
                    case "sent":
                        messageType = "sent";
                        break;
                    default:
                        messageType = "";
                        break;
                }


                ChatMessageJDO chatMessageJDO = new ChatMessageJDO();
                chatMessageJDO.setMessageID(messageId);
                chatMessageJDO.setDateAdded(timeProvider.getServerTime());
                chatMessageJDO.setType("ack-delivery");
                if (null != remainderUser) {
                    MessageBuilder messageBuilder = new MessageBuilder(WebSocketManager.appContext);
                    String extra = messageBuilder.build(chatMessageJDO, false, "ack-delivery", remainderUser, null, null);
                    storePendingMessage(extra);
                    WebSocketManager.getInstance(WebSocketManager.appContext).sendMessage(extra, false);
                }
                // For delivery types the expected status is the type name itself.
                readStatus = messageType;
            }


            ChatMessageDao chatMessageDao = new ChatMessageDao(WebSocketManager.appContext);
            String newStatus = chatMessageDao.updateDeliveryStatus(messageId, messageType);

            // The DAO's result is used when no status is expected or when it matches. Example: a
            // read event sets "" so the DAO's result is broadcast; a "delivered" event where the
            // DAO returns something else still broadcasts "delivered".
            if (readStatus.trim().equalsIgnoreCase("") || newStatus.trim().equalsIgnoreCase(readStatus.trim())) {
                readStatus = newStatus;
            }

            if (null != readStatus) {
                Intent intent = new Intent();
                intent.putExtra("message_id", messageId);
                intent.putExtra("read_status", readStatus);
                intent.setAction("delivery_status");
                LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent);
            }
        } catch (JSONException e) {
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }

    }

    /**
     * Stores the inbound {@link Contact} through ContactTable and refreshes the cached entity;
     * for contacts other than the local user the entity is put into {@code userCache}, the
     * recents are updated and {@code status_update} is broadcast.
     */
    final class ContactUpdateTask extends AsyncTask<Void, Void, Void> {
        /**
         * The contact from the sync payload; entity is filled in the background and read in
         * onPostExecute.
         */
        Contact contact;
        EntityJDO entity = null;

        public ContactUpdateTask(@NonNull Contact contact) {
            this.contact = contact;
        }

        @Override
        protected Void doInBackground(Void... params) {
            ContactTable contactTable = new ContactTable(WebSocketManager.appContext);
            ArrayList<Contact> contactList = new ArrayList<>();
            contactList.add(contact);
            contactTable.insertContacts(contactList);
            // The cache is keyed by the trimmed id, while the DB lookup below uses the id as
            // given.
            entity = WebSocketManager.userCache.get(contact.getId().trim());
            if (entity == null) {
                entity = contactTable.getContactById(contact.getId());
            } else {
                entity.setFirstName(contact.getFirstName());
                entity.setLastName(contact.getLastName());
                // Example: "Ann" and "Lee" give "Ann Lee"; a last name of null or the string
                // "null" gives "Ann".
                entity.setName((contact.getFirstName() + (contact.getLastName() == null || "null".equals(contact.getLastName()) ? "" : " " + contact.getLastName())));
                entity.setEmailID(contact.getLogin());
                entity.setPhotoID(contact.getPhotoID());
                entity.setContactActiveStatus(contact.getStatus());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after the DB write; the local user is not cached or added to
            // recents here.
            if (!contact.getId().equalsIgnoreCase(prefs.getString("id", ""))) {
                WebSocketManager.userCache.put(entity.getID(), entity);
                new CommonHelper(WebSocketManager.appContext).updateRecentEntity(entity);
                try {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("entity_jdo", entity);
                    intent.putExtra("change_type", "single");
                    intent.putExtra("bundle_detail", bundle);
                    intent.setAction("status_update");
                    LocalBroadcastManager.getInstance(WebSocketManager.appContext).sendBroadcast(intent);
                } catch (Exception e) {
                    SentryLogger.SentryReporter.reportException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    /** Runs the CWA sync ({@code ContactSyncStore.syncCwa}) off the UI thread. */
    final class CwaSyncTask extends AsyncTask<Void, Void, Void> {
        JSONObject data;

        public CwaSyncTask(JSONObject messageJSON) {
            this.data = messageJSON;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG, "Sync cwa asyc task");
            try {
                // The envelope's data.data object is what the CWA sync receives.
                new ContactSyncStore(AWApplication.context).syncCwa(data.getJSONObject("data").getJSONObject("data"));
            } catch (JSONException ex) {
                SentryLogger.SentryReporter.reportException(ex);
                ex.printStackTrace();
            }
            return null;
        }

    }

    /** Reloads the referenced chat message, sets its reminder flag and reminder meta, and stores it. */
    private final class ReminderTask extends AsyncTask<Void, Void, ChatMessageJDO> {
        String messageId;
        boolean hasReminder;
        JSONObject meta;
        ChatMessageJDO message = null;

        ReminderTask(String messageId, boolean hasReminder, JSONObject meta) {
            this.messageId = messageId;
            this.hasReminder = hasReminder;
            this.meta = meta;
            Log.d(TAG, "the lHasReminder " + this.hasReminder);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ChatMessageJDO doInBackground(Void... voids) {
            ChatMessageDao chatMessageDao = new ChatMessageDao(context);
            // If the message is not stored locally, nothing is updated or broadcast.
            message = chatMessageDao.findMessageById(messageId);
            Log.d(TAG, "the lChatMessageJdo is " + message);
            if (null != message) {
                message.setReminderMessage(hasReminder);
                // The flag is set and the stored meta replaced by the reminder data, then the row
                // is rewritten through insertAll.
                message.setMessageMeta(meta.toString());
                ArrayList<ChatMessageJDO> chatMessageJDOs = new ArrayList<>();
                chatMessageJDOs.add(message);
                chatMessageDao.insertAll(chatMessageJDOs);
            }
            return message;
        }

        @Override
        protected void onPostExecute(ChatMessageJDO chatMessageJdo) {
            super.onPostExecute(chatMessageJdo);
            // The broadcast uses the same chat_message action and extra key as incoming chat
            // messages.
            if (chatMessageJdo != null) {
                Intent intent = new Intent();
                intent.setAction("chat_message");
                intent.putExtra("unread_chat_count", chatMessageJdo);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }

    }

    /** Pin message task — updates the local ChatMessageDao with the server's pin/unpin verdict. */
    private final class PinMessageTask extends AsyncTask<Void, Void, Boolean> {
        String messageId;
        boolean pin;
        ChatMessageJDO message;

        public PinMessageTask(String messageId, boolean lPin) {
            this.messageId = messageId;
            this.pin = lPin;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ChatMessageDao chatMessageDao = new ChatMessageDao(context);
                // An unknown message id returns false, and no broadcast follows.
                message = chatMessageDao.findMessageById(messageId);
                if (message != null) {
                    message.setPinnedMessage(pin);
                    ArrayList<ChatMessageJDO> chatMessageJDOArrayList = new ArrayList<>();
                    chatMessageJDOArrayList.add(message);
                    chatMessageDao.insertAll(chatMessageJDOArrayList);
                    return true;
                }
            } catch (Exception e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isUpdated) {
            super.onPostExecute(isUpdated);
            // Only a stored pin change is announced, carrying the updated message.
            if (isUpdated) {
                Intent intent = new Intent();
                intent.setAction("pin_unpin_chat");
                intent.putExtra("chat_message_jdo", message);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }

    }

    /** Resolves a zero first-unread timestamp to the current server time. */
    public final class FirstUnreadTask extends AsyncTask<Void, Void, Void> {
        long firstUnreadAt;

        public FirstUnreadTask(long firstUnreadAt) {
            this.firstUnreadAt = firstUnreadAt;
            // This also replaces the outer handler's timeProvider field with a new TimeHelper.
            timeProvider = new TimeHelper(WebSocketManager.appContext);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only a zero value is resolved. Example: 0 becomes the current server time in
            // milliseconds, while 7000 stays 7000.
            if (0 == firstUnreadAt) {
                Calendar afterDate = Calendar.getInstance();
                afterDate.setTime(new Date(timeProvider.getServerTime().longValue()));
                firstUnreadAt = afterDate.getTimeInMillis();
            }
            return null;
        }
    }

}
