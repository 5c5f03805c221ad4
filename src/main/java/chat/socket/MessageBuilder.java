package chat.socket;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import app.helpers.SentryLogger;

/**
 * Builds what the app sends on the realtime socket about a chat message: the message itself
 * ("chat") or an acknowledgement of one ("delivery", "read", "ack-read"). The envelope is the one the
 * socket delivers back to the other side: {meta: {id, needServerAck, triggerWebHook}, type,
 * channel: chat/&lt;account&gt;/stream/&lt;id&gt;, chat/&lt;account&gt;/user/&lt;id&gt; or
 * chat/&lt;account&gt;/user/customer/&lt;id&gt;, data: {type: kind, data: {msgId, msgType, time,
 * convType, convId, msg, device, ...}}}. meta.id keys the pending-message pool.
 */
public final class MessageBuilder {

    private final Context context;
    private final SharedPreferences prefs;

    public MessageBuilder(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * The envelope of kind for message to receiver. edited marks a changed message; extraMeta (may
     * be null) goes with the message as its meta; caption (may be null) is a media caption.
     * Returns "" when the envelope cannot be built.
     */
    public String build(ChatMessageJDO message, boolean edited, String kind, EntityJDO receiver,
                        JSONObject extraMeta, String caption) {
        try {
            String accountId = prefs.getString("account_id", "");
            boolean isStream = receiver.getType() == EntityJDO.EntityType.COLLAB;
            boolean isCustomer = receiver.getUserType() == EntityJDO.ContactType.CUSTOMER;
            String channel = "chat/" + accountId + "/"
                    + (isStream ? "stream/" : isCustomer ? "user/customer/" : "user/") + receiver.getID();

            JSONObject msg = new JSONObject();
            msg.put("content", message.getMessage() == null ? "" : message.getMessage());
            if (edited) {
                msg.put("edited", true);
            }
            if (!TextUtils.isEmpty(caption)) {
                msg.put("caption", caption);
            }
            if (!TextUtils.isEmpty(message.getMessageMeta())) {
                JSONObject messageMeta = new JSONObject(message.getMessageMeta());
                if (messageMeta.has("repliedFor")) {
                    msg.put("repliedFor", messageMeta.get("repliedFor"));
                }
            }

            JSONObject inner = new JSONObject();
            inner.put("msgId", message.getMessageID());
            inner.put("msgType", message.getType());
            inner.put("time", message.getDateAdded());
            inner.put("convType", isStream ? "stream" : isCustomer ? "customer" : "direct");
            inner.put("convId", message.getConversationId());
            inner.put("msg", msg);
            if ("read".equals(kind)) {
                // what the reader has left unread in the conversation (ChannelMessageHandler reads it)
                inner.put("count", "0");
            }
            if (extraMeta != null) {
                inner.put("meta", extraMeta);
            }
            if (!TextUtils.isEmpty(message.getFromContactMethod())) {
                inner.put("from_number", message.getFromContactMethod());
            }
            if (!TextUtils.isEmpty(message.getToContactMethod())) {
                inner.put("to_number", message.getToContactMethod());
            }
            if (!TextUtils.isEmpty(message.getInboundMessageID())) {
                inner.put("inboundMsgId", message.getInboundMessageID());
            }
            JSONObject device = new JSONObject();
            device.put("id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            device.put("type", "android");
            inner.put("device", device);

            JSONObject data = new JSONObject();
            data.put("type", kind);
            data.put("data", inner);

            JSONObject meta = new JSONObject();
            meta.put("id", UUID.randomUUID().toString());
            meta.put("needServerAck", true);
            meta.put("triggerWebHook", "chat".equals(kind));

            JSONObject envelope = new JSONObject();
            envelope.put("meta", meta);
            envelope.put("type", "message");
            envelope.put("channel", channel);
            envelope.put("data", data);
            return envelope.toString();
        } catch (JSONException e) {
            SentryLogger.SentryReporter.reportException(e);
            return "";
        }
    }
}
