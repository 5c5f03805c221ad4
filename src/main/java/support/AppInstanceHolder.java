package support;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.nordevio.chat_support_sdk.database.ChatDatabase;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.model.ContactSummary;
import chat.config.ChatConfig;
import connection.ConnectionRegistry;
import preferences.PreferenceStore;

/**
 * Holds the app-wide instances of the chat-support SDK.
 */
public final class AppInstanceHolder {

    private AppInstanceHolder() {
    }

    /**
     * The support chat as the app drives it: who the visitor (the signed-in user) is, which
     * support contact the conversation is with, the realtime connection, and wiping it all on
     * logout. Its state lives in the SDK's preferences (PreferenceStore) and ChatDatabase.
     */
    public static final class SupportChatManager {
        private static SupportChatManager instance;
        private final Context context;

        private SupportChatManager(Context context) {
            this.context = context.getApplicationContext();
        }

        public static synchronized SupportChatManager getInstance(Context context) {
            if (instance == null) {
                instance = new SupportChatManager(context);
            }
            return instance;
        }

        /**
         * Stores the signed-in user as the chat's visitor, and sends the visitor's details to the
         * support service (ChatConfig.contactUrl, on a background thread); the visitor id marks the
         * user's own messages and names the realtime socket.
         */
        public void setUserDetails(ContactSummary user) {
            if (user == null) {
                return;
            }
            new PreferenceStore(context).sharedPreferences().edit()
                    .putString("visitor_id", user.getId())
                    .putString("visitor_first_name", user.getFirstName())
                    .putString("visitor_last_name", user.getLastName())
                    .putString("visitor_email", user.getLogin())
                    .putString("visitor_phone", user.getPhoneNumber())
                    .putString("visitor_photo_id", user.getPhotoId())
                    .apply();
            Map<String, String> contact = new LinkedHashMap<>();
            contact.put("id", user.getId());
            contact.put("firstName", user.getFirstName());
            contact.put("lastName", user.getLastName());
            contact.put("email", user.getLogin());
            contact.put("phone", user.getPhoneNumber());
            contact.put("photoId", user.getPhotoId());
            final String payload = new JSONObject(contact).toString();
            new Thread(() -> {
                try {
                    HttpHelper helper = new HttpHelper();
                    helper.setURL(ChatConfig.getContactUrl());
                    helper.setRequestMethod(HttpMethod.POST);
                    helper.setPayload(payload);
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    helper.setHeaders(headers);
                    HttpConnectionUtil.sendRequest(helper);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        }

        /**
         * Sets up the conversation with the support contact (its photo id and name) for the user,
         * and connects.
         */
        public void setContact(ContactSummary user, String supportPhotoId, String supportName) {
            setUserDetails(user);
            new PreferenceStore(context).sharedPreferences().edit()
                    .putString("support_photo_id", supportPhotoId)
                    .putString("support_name", supportName)
                    .apply();
            connect();
        }

        /**
         * Opens the realtime connection when a visitor is stored.
         */
        public void connect() {
            ConnectionRegistry.SocketManager.getInstance(context).connect();
        }

        /**
         * Disconnects and forgets the visitor and support contact; with clearData the stored
         * conversations and messages are deleted too (on a background thread).
         */
        public void reset(boolean clearData) {
            ConnectionRegistry.SocketManager.getInstance(context).disconnect();
            SharedPreferences prefs = new PreferenceStore(context).sharedPreferences();
            prefs.edit()
                    .remove("visitor_id")
                    .remove("visitor_first_name")
                    .remove("visitor_last_name")
                    .remove("visitor_email")
                    .remove("visitor_phone")
                    .remove("visitor_photo_id")
                    .remove("support_photo_id")
                    .remove("support_name")
                    .apply();
            if (clearData) {
                new Thread(() -> ChatDatabase.ChatDatabaseProvider.getInstance(context).clearAllTables()).start();
            }
        }
    }
}
