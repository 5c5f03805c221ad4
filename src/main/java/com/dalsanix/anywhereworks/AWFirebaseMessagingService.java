/*
 * Receives push messages and push-token refreshes. onMessageReceived acts only after the
 * sync_completed flag is set. It parses the JSON string carried under the data key and dispatches
 * on its type to a chat notifier, handleChatSupport or handleReminder, and separately forwards
 * voice pushes to VoiceClient. onNewToken re-registers the token with the enabled inbox and chat
 * modules, stores it as firebase_token and passes it to VoiceClient. handleChatSupport reads the
 * context field, which only onMessageReceived assigns, so it must run after that field is set.
 */
package com.dalsanix.anywhereworks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.object.ChatSuppNotificationJDO;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.object.RemainderNotificationJDO;
import com.dalsanix.voiceclientsdk.VoiceClient;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import app.helpers.NetworkUtil;
import app.helpers.ModuleStore;
import app.helpers.PreferenceHelper;
import app.helpers.RemainderNotificationHelper;
import app.helpers.SentryLogger;
import app.helpers.ChatNotifier;
import helpers.AppConstants;
import app.helpers.InboxSyncService;

import org.json.JSONException;
import org.json.JSONObject;

public class AWFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shared preferences, reassigned on every message and again on each token refresh.
     */
    SharedPreferences pref;
    /**
     * Application context set at the start of onMessageReceived and read by handleChatSupport. It
     * is null until the first message arrives.
     */
    Context context;

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        context = getApplicationContext();
        pref = new PreferenceHelper(this).getPreferences();
        String from = "AWFirebaseMessagingService";
        // Messages that arrive before sync_completed is true are dropped without logging or
        // reporting.
        boolean userLoggedIn = pref.getBoolean("sync_completed", false);
        if (userLoggedIn) {
            try {
                // The payload map becomes a JSONObject whose data entry is a JSON string, which is
                // why it is parsed a second time below.
                JSONObject message = new JSONObject(remoteMessage.getData());
                Log.i(from, "From: " + remoteMessage.getFrom());
                Log.i(from, "Message: " + message);
                Log.i(from, "Notification: " + remoteMessage.getNotification());
                Log.i(from, "Message is from  " + remoteMessage.getFrom());
                JSONObject data = null;
                // Without a data entry no type switch runs, but the voice check further down still
                // does.
                if (message.has("data")) {
                    data = new JSONObject(message.getString("data"));
                }
                if (data != null) {
                    Log.i(from, "Notification Type ----- " + data.getString("type"));
                    // The type is matched case-insensitively by lowercasing it. A missing type
                    // throws JSONException, which the catch below reports. Unlisted types are
                    // ignored, and so are inbound and sms.
                    switch (data.getString("type").toLowerCase()) {
                        case "chat":
                            String chat_msg = data.toString();
                            // Chat notifications are shown only while the network is available;
                            // otherwise the message is dropped.
                            if (NetworkUtil.isNetworkAvailable(this)) {
                                ChatNotifier notifier = new ChatNotifier(this);
                                notifier.showNotification(chat_msg);
                            }
                            break;
                        case "support":
                            handleChatSupport(data);
                            break;
                        case "reminder":
                            // Reminders are on unless is_reminder_enabled has been stored as
                            // false.
                            boolean is_reminder_enabled = pref.getBoolean("is_reminder_enabled", true);
                            if (is_reminder_enabled)
                                handleReminder(data);
                            break;
                        case "inbound":
                        case "sms":
                            break;
                    }
                }
                // This check is independent of the type switch, so one message can both raise a
                // notification and go to VoiceClient. The raw payload map is passed, not the
                // parsed data object.
                if (message.has("twi_to") || (message.has("source") && message.getString("source").equalsIgnoreCase("synclio"))) {
                    Log.d(from, "mCallInvite Value from FCM");
                    VoiceClient.getInstance().handleIncomingPush(this, remoteMessage.getData());
                }
            } catch (Exception e) {
                // Any exception from parsing or from the handlers is reported here and not
                // rethrown. This includes non-JSON exceptions, which handleReminder does not catch
                // itself.
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onNewToken(String s) {
        Log.i("AWFirebaseMessagingService", "The Fcm token was refreshed");
        ModuleStore moduleStore = new ModuleStore(this);
        ModuleJDO moduleObjs = moduleStore.loadModules();
        SharedPreferences preferences = new PreferenceHelper(this).getPreferences();
        // Module registration needs the user_logged_in flag and a loaded module set. The token is
        // stored and sent to VoiceClient below either way.
        Boolean userLoggedIn = preferences.getBoolean("user_logged_in", false);
        if (userLoggedIn && moduleObjs != null) {
            if (moduleObjs.isInboxModuleEnabled()) {
                // The inbox registration also passes the stored sync_key, which is null when none
                // was saved.
                InboxSyncService.registerDeviceForInbox(this, s, preferences.getString("sync_key", null));
            }
            if (moduleObjs.isChatModuleEnabled()) {
                InboxSyncService.registerDeviceForChat(this, s, "update");
            }
        }
        // The token is saved asynchronously with apply, and the pref field now points to freshly
        // fetched preferences.
        pref = new PreferenceHelper(this).getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("firebase_token", s);
        editor.apply();
        // An empty access token is passed when fullAuth_accessToken was never stored.
        String accessToken = preferences.getString("fullAuth_accessToken", "");
        VoiceClient.getInstance().updateTokens((getApplicationContext()), s, accessToken);
    }


    /**
     * Appends one support message to the list kept as JSON under chat_support_notification, then
     * posts one inbox-style notification listing every stored message. Unlike handleReminder, meta
     * must be a JSON string that is parsed again here. body, title, meta and the six meta fields
     * are all required: any missing one throws before anything is shown or saved, and the catch
     * only prints it.
     */
    private void handleChatSupport(JSONObject messageBody) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Log.d("handleChatSupport", messageBody.toString());
            Log.d("handleChatSupport", messageBody.getString("type"));
            Log.d("handleChatSupport", messageBody.getString("body")); // sub line
            Log.d("handleChatSupport", messageBody.getString("title")); // Title
            Log.d("handleChatSupport", messageBody.getString("meta"));

            final JSONObject metaNotification = new JSONObject(messageBody.getString("meta"));
            ChatSuppNotificationJDO supNotificationJDO = new ChatSuppNotificationJDO();
            supNotificationJDO.setChatMessage(messageBody.getString("body"));
            supNotificationJDO.setConvId(metaNotification.getString("conversationId"));
            supNotificationJDO.setMessageID(metaNotification.getString("messageId"));
            supNotificationJDO.setMsgType(metaNotification.getString("type"));
            supNotificationJDO.setTime(metaNotification.getLong("createdDate"));
            supNotificationJDO.setSenderID(metaNotification.getString("senderId"));
            SharedPreferences preferences = new PreferenceHelper(context).getPreferences();
            // An absent list starts as an empty JSON array, so the first message yields a
            // one-element list.
            String strnotify = preferences.getString("chat_support_notification", "[]");
            ObjectMapper objectMapper = new ObjectMapper();
            List<ChatSuppNotificationJDO> notificationJDOList = objectMapper
                    .readValue(strnotify, new TypeReference<List<ChatSuppNotificationJDO>>() {
                    });
            notificationJDOList.add(supNotificationJDO);

            // Notification channels exist from API 26. The channel id is the package name, the
            // same id the builder uses below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(
                        context.getPackageName(), "Messages Notification",
                        NotificationManager.IMPORTANCE_DEFAULT);
                // Configure the notification channel.
                mChannel.setLightColor(Color.CYAN);
                mNotificationManager.createNotificationChannel(mChannel);
            }
            // Above API 22 the flag becomes FLAG_IMMUTABLE alone, replacing FLAG_UPDATE_CURRENT
            // rather than combining with it.
            int callflag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                callflag = PendingIntent.FLAG_IMMUTABLE;
            final Intent resultIntent = new Intent(context, NavigationActivity.class);
            resultIntent.putExtra("support_notification", true);
            // Request code 0 and the same intent are used for every support notification.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, callflag);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, context.getPackageName())
                    .setContentIntent(pendingIntent)
                    .setContentText(messageBody.getString("body"))
                    .setContentTitle(context.getString(2131951689))
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_logo_notification);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setColor(ContextCompat.getColor(context, R.color.icon_bg_color));
            }
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // Lines follow storage order, oldest first: with [A] stored and B arriving, the
            // notification shows A then B.
            for (int i = 0; i < notificationJDOList.size(); i++) {
                inboxStyle.addLine(notificationJDOList.get(i).getChatMessage());
            }
            mBuilder.setStyle(inboxStyle);
            // The fixed id 1 means each support push replaces the earlier notification instead of
            // adding another.
            mNotificationManager.notify(1, mBuilder.build());

            // The list is saved only after the notification is posted, so a failure while building
            // or posting it leaves the stored list unchanged.
            String modified_notifystr = objectMapper.writeValueAsString(notificationJDOList);

            SharedPreferences preferencesNs = new PreferenceHelper(context).getPreferences();
            SharedPreferences.Editor editor = preferencesNs.edit();
            editor.putString("chat_support_notification", modified_notifystr);
            // commit writes synchronously, unlike the apply used in onNewToken. The stored list is
            // appended to here and not trimmed.
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds one reminder from optional fields and hands it to RemainderNotificationHelper, but
     * only while the network is available; otherwise the reminder is dropped. Every text field
     * defaults to an empty string and time defaults to 0, so a payload with only a title still
     * produces a reminder.
     */
    private void handleReminder(JSONObject messageBody) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            try {
                RemainderNotificationJDO notification;
                // The local context string shadows the context field inside this method.
                String title = "", message = "", senderId = "", reminderId = "", context = "", msgType = "", fileLink = "", fileName = "", contentType = "", status = "", notes = "", mReminderContextId = "";
                long time = 0;
                if (messageBody.has("body")) {
                    message = messageBody.getString("body");
                }
                if (messageBody.has("title")) {
                    title = messageBody.getString("title");
                }
                if (messageBody.has("meta")) {
                    // Here meta must be a nested JSON object. A string value makes getJSONObject
                    // throw, which ends the method through the JSONException catch.
                    JSONObject meta = messageBody.getJSONObject("meta");
                    if (meta.has("reminderId"))
                        reminderId = meta.getString("reminderId");
                    if (meta.has("context"))
                        context = meta.getString("context");
                    if (meta.has("contextId"))
                        mReminderContextId = meta.getString("contextId");
                    if (meta.has("reminder")) {
                        JSONObject reminder = meta.getJSONObject("reminder");
                        if (reminder.has("time"))
                            time = reminder.getLong("time");
                        if (reminder.has("note"))
                            notes = reminder.getString("note");
                        if (reminder.has("meta")) {
                            JSONObject metaObject = reminder.getJSONObject("meta");
                            if (metaObject.has("data")) {
                                JSONObject data = metaObject.getJSONObject("data");
                                if (data.has("msgType")) {
                                    msgType = data.getString("msgType");
                                    // For the listed chat-like types and for file-transfer,
                                    // data.msg (when present) replaces the body text as the
                                    // message.
                                    switch (msgType) {
                                        case "chat":
                                        case "inbound-view-message":
                                        case "inbound":
                                        case "sms":
                                            if (data.has("msg")) {
                                                message = data.getString("msg");
                                                // Tagged markup is replaced by its copied plain text.
                                                if (message.contains("<") && message.contains(">") && message.contains("@")) {
                                                    AppConstants mAppConstants = AppConstants.INSTANCE;
                                                    String msgStr = message;
                                                    // If parseTaggedMessage returns null, the raw msg
                                                    // text is kept. A missing copied_string is reported
                                                    // and also leaves the raw text.
                                                    JSONObject resultObject = AppConstants.parseTaggedMessage(msgStr);
                                                    if (resultObject != null) {
                                                        try {
                                                            message = resultObject.getString("copied_string");
                                                        } catch (JSONException e) {
                                                            SentryLogger.SentryReporter.reportException(e);
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        case "file-transfer":
                                            // file-transfer requires msgMeta. fileName and
                                            // contentType are required only when fileLink is
                                            // present, and a missing one throws JSONException.
                                            JSONObject msgMeta = data.getJSONObject("msgMeta");
                                            if (msgMeta.has("fileLink")) {
                                                fileLink = msgMeta.getString("fileLink");
                                                fileName = msgMeta.getString("fileName");
                                                contentType = msgMeta.getString("contentType");
                                            }
                                            if (data.has("msg"))
                                                message = data.getString("msg");
                                            break;
                                    }
                                }
                                // status and senderId are read for every msgType, including types
                                // the switch does not list.
                                if (data.has("status"))
                                    status = data.getString("status");
                                if (data.has("senderId"))
                                    senderId = data.getString("senderId");
                                if (data.has("msgType"))
                                    msgType = data.getString("msgType");
                            }
                        }
                    }
                }

                // With only body "Hi" and title "Call", the reminder carries title Call, message
                // Hi, time 0 and empty strings elsewhere.
                notification = new RemainderNotificationJDO(senderId, reminderId, context, msgType, mReminderContextId, status, title, time, message, fileLink, fileName, contentType, notes);
                RemainderNotificationHelper mRemainderNotificationHelper = new RemainderNotificationHelper(this);
                mRemainderNotificationHelper.showRemainder(notification);

            } catch (JSONException e) {
                // Only JSONException is caught here. Other exceptions propagate to the catch in
                // onMessageReceived.
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
        }
    }

}
