/*
 * Background task that, for one incoming chat notification, fetches the user's recent
 * conversations, finds the entry for the notified conversation, and merges it into the cached map
 * of recent streams or recent users kept in preferences. doInBackground does the network call, the
 * database lookups and the JSON work, and fills isStream, conversation and entityMap.
 * onPostExecute reads those fields on the main thread and passes the map to
 * ChatNotifier.saveRecentEntities under the matching preference key. Nothing is saved unless
 * doInBackground returns true.
 */
package app.helpers;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.database.StreamDatabase;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.ChatNotificationJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.RTMRecentJDO;

import java.util.ArrayList;
import java.util.HashMap;

final class NotificationTask extends AsyncTask {

    final ChatNotificationJDO notification;
    final ChatNotifier helper;

    /**
     * Map handed to saveRecentEntities. It is replaced by the cached map plus the update, or by a
     * new one-entry map, and stays empty when no entry matches.
     */
    HashMap<String, EntityJDO> entityMap = new HashMap<>();
    boolean isStream = false;
    /**
     * One-element holder for the matched stream or contact. It is null until a match is found, and
     * its null state decides success.
     */
    final EntityJDO[] conversation = new EntityJDO[]{null};

    NotificationTask(final ChatNotifier chatNotifier, final ChatNotificationJDO chatNotificationJDO) {
        helper = chatNotifier;
        notification = chatNotificationJDO;
    }

    @Override
    protected final Object doInBackground(final Object[] pValue) {
        final ChatNotificationJDO notif = notification;
        // Stays false on a non-200 response or on any exception, so onPostExecute then saves
        // nothing.
        final Boolean[] lSuccess = new Boolean[]{false};
        // fetch all the recent conversations of the user
        final HttpHelper lHelper = helper.apiClient.getDefaults(helper.prefs.getString("fullAuth_accessToken", ""));
        final ArrayList<RTMRecentJDO> lMessages = new ArrayList<>();
        final ObjectMapper lMapper = new ObjectMapper();
        if (lHelper.getResponseStatusCode() == 200) {
            try {
                Log.d("NotificationHelper", "NOTIFICATION DEBBUG Recent conversation info " + lHelper.getResponseData());
                // Parses the response body into RTMRecentJDO entries using the list type from
                // RecentListTypeReference.
                lMessages.addAll(lMapper.readValue(lHelper.getResponseData(), new RecentListTypeReference()));
                // Entries that are null, or that belong to another conversation (compared ignoring
                // case), are skipped.
                for (final RTMRecentJDO pRecent : lMessages) {
                    if(null == pRecent ||
                            !pRecent.getConvId().equalsIgnoreCase(notif.getConvId()))
                        continue;
                    // The matched entry's last message is rebuilt from this notification before it
                    // is stored.
                    pRecent.setLastMessage(ChatNotifier.buildLastMessage(helper, notif));
                    isStream = pRecent.getConversationType().equalsIgnoreCase("stream");
                    // A stream is looked up by conversation id, a contact by the notification's
                    // source id.
                    conversation[0] = isStream ?
                            new StreamDatabase(helper.context).getStreamById(notif.getConvId()) :
                            new ContactTable(helper.context).getContactById(notif.getSourceID());
                    // Without a local stream or contact record the task ends with false, and no
                    // cache is written.
                    if(null == conversation[0])
                        return false;
                    // Reads the cached map from the same key that onPostExecute later writes back
                    // to.
                    final String lEntityString = isStream ?
                            helper.prefs.getString("recent_streams", null) :
                            helper.prefs.getString("recent_users", null);
                    Log.i("NotificationHelper", "NOTIFICATION DEBBUG : 0 : " + lEntityString);
                    // A missing value, an empty string or "{}" means there is no cache yet, so the
                    // else branch starts a new map holding only this entity.
                    if(!TextUtils.isEmpty(lEntityString) &&
                            !lEntityString.equalsIgnoreCase("{}")){
                        final HashMap<String, EntityJDO> lMap = lMapper.readValue(lEntityString,
                                new EntityMapTypeReference());
                        // When the entity is already cached, the cached object is updated instead
                        // of the database copy. Only its recent info changes and the rest of the
                        // cached fields stay as stored.
                        if(lMap.containsKey(conversation[0].getID())){
                            final EntityJDO lRecent = lMap.get(conversation[0].getID());
                            lRecent.setRTMRecentInfo(pRecent);
                            lMap.put(lRecent.getID(), lRecent);
                            Log.i("NotificationHelper", "NOTIFICATION DEBBUG : 2 : " + new ObjectMapper().writeValueAsString(pRecent));
                        } else {
                            conversation[0].setRTMRecentInfo(pRecent);
                            lMap.put(conversation[0].getID(), conversation[0]);
                            Log.i("NotificationHelper", "NOTIFICATION DEBBUG : 3 : " + new ObjectMapper().writeValueAsString(pRecent));
                        }
                        entityMap = lMap;
                    } else {
                        conversation[0].setRTMRecentInfo(pRecent);
                        final HashMap<String, EntityJDO> lMap = new HashMap<>();
                        lMap.put(conversation[0].getID(), conversation[0]);
                        entityMap = lMap;
                        Log.i("NotificationHelper", "NOTIFICATION DEBBUG : 1 : " + new ObjectMapper().writeValueAsString(pRecent));
                    }
                    // Only the first matching entry is processed.
                    break;
                }
                // Also reached when no entry matches. In that case entityMap stays empty and
                // the result is false, so nothing is saved.
                lSuccess[0] = null != conversation[0];
            } catch (final Exception pExp) {
                SentryLogger.SentryReporter.reportException(pExp);
                pExp.printStackTrace();
            }
        }
        return lSuccess[0];
    }

    @Override
    protected final void onPostExecute(final Object pBool) {
        super.onPostExecute(pBool);
        // Unboxes the result from doInBackground. isStream and entityMap were set on the worker
        // thread before this runs and pick the preference key and the map to save.
        if((boolean) pBool){
            if(isStream)
                helper.saveRecentEntities("recent_streams", entityMap);
            else
                helper.saveRecentEntities("recent_users", entityMap);
        }
    }
}
