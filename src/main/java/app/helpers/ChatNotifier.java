package app.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.database.StreamDatabase;
import com.dalsanix.anywhereworks.object.ChatNotificationJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;

import app.api.AwApiClient;

/**
 * Shows a chat message that arrived by push or on the realtime socket as a system notification
 * ({msg, sender, convId, msgType, msgId, time, type, chatType}), opening the conversation when
 * tapped, and then brings the recent conversations kept in the preferences (recent_users,
 * recent_streams) up to date through NotificationTask.
 */
public final class ChatNotifier {

    private static final String CHANNEL_ID = "chat_messages";

    final Context context;
    final SharedPreferences prefs;
    /** Requests of NotificationTask (the recent conversations). */
    final AwApiClient apiClient = new AwApiClient();

    public ChatNotifier(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Shows the message of the payload; a payload that cannot be read is reported and dropped. */
    public void showNotification(String payload) {
        ChatNotificationJDO notification;
        try {
            notification = new ObjectMapper()
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .readValue(payload, ChatNotificationJDO.class);
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            return;
        }
        boolean isStream = "stream".equalsIgnoreCase(notification.getChatType());
        EntityJDO sender = new ContactTable(context).getContactById(notification.getSourceID());
        String senderName = sender != null ? sender.getName() : "New message";
        String title = senderName;
        String text = buildLastMessage(this, notification);
        if (isStream) {
            EntityJDO stream = new StreamDatabase(context).getStreamById(notification.getConvId());
            if (stream != null) {
                title = stream.getName();
            }
            text = senderName + ": " + text;
        }

        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("aw_notification_type", "single_user");
        if (isStream) {
            intent.putExtra("aw_notification_stream_id", notification.getConvId());
        } else {
            intent.putExtra("aw_notification_contacT_id", notification.getSourceID());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int tag = notification.getConvId() == null ? 0 : notification.getConvId().hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, tag, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Chat messages",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.i5_chatnotify)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(tag, builder.build());

        new NotificationTask(this, notification).execute();
    }

    /**
     * The text a message shows as the last message of its conversation: chat and link messages
     * with their mentions as "@name"; files, images and others by their kind.
     */
    static String buildLastMessage(ChatNotifier notifier, ChatNotificationJDO notification) {
        JsonNode msg = notification.getMsg();
        String type = notification.getMsgType() == null ? "" : notification.getMsgType();
        String content = msg == null ? "" : msg.path("content").asText("");
        switch (type) {
            case "chat":
            case "link":
                return content.replaceAll("<@(?:c:)?[^|>]+\\|([^>]+)>", "@$1");
            case "image":
                return "\uD83D\uDCF7 Image";
            case "video":
                return "\uD83C\uDFA5 Video";
            case "audio":
                return "\uD83C\uDFA7 Audio";
            default:
                return content.isEmpty() ? "\uD83D\uDCCE Attachment" : content;
        }
    }

    /**
     * Keeps the recent conversations under key (recent_users or recent_streams) and tells the
     * lists that show them (recent_list_updated). An empty map (a conversation the recent list does
     * not name) leaves what is stored.
     */
    void saveRecentEntities(String key, HashMap<String, EntityJDO> entities) {
        if (entities.isEmpty()) {
            return;
        }
        try {
            prefs.edit().putString(key, new ObjectMapper().writeValueAsString(entities)).apply();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("recent_list_updated"));
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
        }
    }
}
