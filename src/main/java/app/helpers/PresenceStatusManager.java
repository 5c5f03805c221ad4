/*
 * Builds the user's presence record, publishes it over the WebSocket and shares it inside the app.
 * Every step reads and writes the app's private SharedPreferences, named after the package.
 * loadStoredPresence starts from the snapshot that publishStatus saved last time and stamps it
 * with fresh server times. buildOnlinePresence and resendStoredStatus each shape a record from
 * that snapshot and hand it to publishStatus. publishStatus sends two messages, one on the account
 * channel and one on the user channel, saves the snapshot and broadcasts the record locally.
 */
package app.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.object.PresenceJDO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

import text.TextFormatter;
import app.websocket.WebSocketManager;

/**
 * Builds, persists and publishes the user's presence status.
 */
public final class PresenceStatusManager {

    /**
     * Used for the preferences, the device's Android ID and the local broadcast.
     */
    private final Context    context;
    /**
     * Source of the server time used for every timestamp this class writes.
     */
    private final TimeHelper timeSource;

    // -------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------
    public PresenceStatusManager(Context context) {
        this.context    = context;
        this.timeSource = new TimeHelper(context);
    }

    // -------------------------------------------------------------------------
    // Internal helpers
    // -------------------------------------------------------------------------

    private static io.sentry.Breadcrumb createEventEntry(Object value, String label) {
        // All entries share the message "PublishStatus" and carry one label/value pair each, so
        // publishStatus builds five of them to describe one status change.
        io.sentry.Breadcrumb entry = new io.sentry.Breadcrumb();
        entry.setMessage("PublishStatus");
        entry.setData(label, value);
        return entry;
    }

    /**
     * Reads the snapshot stored under "presence_jdo". When it is missing or fails to parse, a new
     * record is made with taking-call and v2 turned off. In every case the updated time, the
     * device and the event time are overwritten, so the returned times reflect now rather than the
     * stored values.
     */
    private PresenceJDO loadStoredPresence() {
        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        String json = preferences.getString("presence_jdo", null);
        PresenceJDO jdo = null;
        if (json != null) {
            try {
                jdo = new ObjectMapper().readValue(json, PresenceJDO.class);
            } catch (IOException e) {
                SentryLogger.SentryReporter.reportException(e);
                e.printStackTrace();
            }
        }
        if (jdo == null) {
            jdo = new PresenceJDO();
            jdo.setTakingCall(false);
            jdo.setV2Enabled(false);
        }
        jdo.setUpdatedTime(timeSource.getServerTime());
        jdo.setDevice("android");
        jdo.setEventTime(timeSource.getServerTime());
        return jdo;
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /**
     * Builds a PresenceJDO for the "online" state, starting from the last
     * stored presence and overriding status, message and timestamps.
     */
    public final PresenceJDO buildOnlinePresence() {
        // Read once so that the start and the end are the same instant, which gives the online
        // status no length.
        long utcTime = timeSource.getServerTime();
        PresenceJDO jdo = loadStoredPresence();
        jdo.setUserStatus("online");
        jdo.setMessage("Available");
        jdo.setStatusStartsAt(utcTime);
        jdo.setStatusEndsAt(utcTime);
        jdo.setTakingCall(true);
        // The event time is stamped again after the fields are set, so it is never earlier than
        // the load.
        jdo.setEventTime(timeSource.getServerTime());
        return jdo;
    }

    /**
     * Re-publishes the status stored in the preferences, unless that status
     * was set from an Android device.
     */
    public final void resendStoredStatus() {
        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);

        // Returns when the stored status came from Android. A missing key reads as "", which is
        // not a match, so the resend goes ahead.
        if (preferences.getString("status_device", "").equalsIgnoreCase("android"))
            return;

        String userStatus = preferences.getString("user_status", null);
        String msg        = preferences.getString("user_status_message", "");
        long startAt      = preferences.getLong("status_start_at", 0);
        // Defaults to startAt, so when no duration is stored, actualDuration becomes 0 and the
        // status ends at its start.
        long duration     = preferences.getLong("status_duration", startAt);
        long actualDuration = duration - startAt;
        boolean isV2Enabled     = preferences.getBoolean("v2enabled", false);
        boolean isJdoTakingCalls = preferences.getBoolean("is_taking_calls", false);

        // With v2 enabled, a stored message of "offline" means nothing is published at all.
        if (isV2Enabled && msg.equalsIgnoreCase("offline")) return;

        if (userStatus == null) {
            // No stored status: publish online status
            publishStatus(buildOnlinePresence(), false);
        } else {
            String finalStatus;
            // Matches the lowercased message. For example, "Lunch" becomes away, "In a Meeting"
            // becomes meeting and "Do Not Disturb" becomes busy.
            switch (msg.toLowerCase()) {
                case "break":
                case "vacation":
                case "lunch":
                    finalStatus = "AWAY".toLowerCase();
                    break;
                case "meeting":
                case "in a meeting":
                    finalStatus = "MEETING".toLowerCase();
                    break;
                case "do not disturb":
                    finalStatus = "BUSY".toLowerCase();
                    break;
                default:
                    // Any other message gives away, unless it is blank after trimming. For
                    // example, "   " gives offline and "Gym" gives away.
                    finalStatus = msg.toLowerCase().trim().equals("") ?
                            "OFFLINE".toLowerCase() :
                            "AWAY".toLowerCase();
            }

            PresenceJDO jdo = loadStoredPresence();
            jdo.setUserStatus(finalStatus);
            jdo.setMessage(msg);
            jdo.setStatusStartsAt(startAt);
            // startAt + (duration - startAt) equals the stored status_duration value. For example,
            // start 1000 and stored 4600 give an end of 4600.
            jdo.setStatusEndsAt(startAt + actualDuration);
            jdo.setEventTime(timeSource.getServerTime());
            publishStatus(jdo, false);
        }
    }

    /**
     * Persists the new status to SharedPreferences, sends it to the server
     * via WebSocket, and broadcasts it to the rest of the UI via
     * LocalBroadcastManager.
     *
     * @param jdo                          The presence data to publish.
     * @param shouldShowUpdateNotification Whether to show an update notification.
     */
    public final void publishStatus(PresenceJDO jdo, boolean shouldShowUpdateNotification) {
        String notificationMsg = null;

        // Duration text and the notification apply only to a non-null status other than "online".
        if (jdo.getUserStatus() != null && !jdo.getUserStatus().equals("online")) {
            String durMsg;
            long duration = jdo.getStatusEndsAt() - jdo.getStatusStartsAt();
            if (duration > 0) {
                CommonHelper helper = new CommonHelper();
                float millis = jdo.getStatusEndsAt() - jdo.getStatusStartsAt();
                // The span is turned into text using the largest unit it reaches, with the
                // thresholds given as milliseconds in float. For example, 5,400,000 ms is at least
                // 3.6E06, rounds 1.5 to 2 and gives "2 hours". Spans under 60,000 ms give empty
                // text.
                if (millis >= 8.64E07F) {
                    long inDays = Math.round(millis / 8.64E07F);
                    String str = inDays == 1 ? "1 day" : inDays + " days";
                    durMsg = str;
                } else if (millis >= 3.6E06F) {
                    long inHours = Math.round(millis / 3.6E06F);
                    String str = inHours == 1 ? "1 hour" : inHours + " hours";
                    durMsg = str;
                } else if (millis >= 60000.0F) {
                    long inMinutes = Math.round(millis / 60000.0F);
                    String str = inMinutes == 1 ? "1 minute" : inMinutes + " minutes";
                    durMsg = str;
                } else {
                    durMsg = "";
                }
            } else {
                durMsg = "";
            }

            // Empty text stays empty; otherwise " for " is added in front, giving for example "
            // for 2 hours".
            String duration1 = durMsg.equals("") ? durMsg : " for " + durMsg;

            // The message must be non-null here. Only an exact "break" matches the first case,
            // while "lunch" and "meeting" match anywhere in the message, ignoring case.
            if (shouldShowUpdateNotification) {
                String message = jdo.getMessage();
                if (message.equalsIgnoreCase("break")) {
                    notificationMsg = TextFormatter.format("Went on Break ", duration1);
                } else if (message.toLowerCase().contains("lunch")) {
                    notificationMsg = TextFormatter.format("Is in Lunch Break", duration1);
                } else if (message.toLowerCase().contains("meeting")) {
                    notificationMsg = TextFormatter.format("In a Meeting", duration1);
                } else {
                    CommonHelper helper = new CommonHelper();
                    notificationMsg = CommonHelper.toTitleCase(jdo.getMessage()) + duration1;
                }

                // The five breadcrumbs are captured together with one message as a single event.
                List<io.sentry.Breadcrumb> extraCtx = new ArrayList<>();
                extraCtx.add(createEventEntry(jdo.getStatusStartsAt(), "START_AT"));
                extraCtx.add(createEventEntry(jdo.getStatusEndsAt(), "END_AT"));
                extraCtx.add(createEventEntry(jdo.getStatusDuration(), "DURATION"));
                extraCtx.add(createEventEntry(jdo.getUserStatus(), "STATUS"));
                extraCtx.add(createEventEntry(jdo.getMessage(), "MESSAGE"));
                String currentUser = "PublishStatus";
                io.sentry.protocol.Message userInfo = new io.sentry.protocol.Message();
                userInfo.setMessage(currentUser);
                SentryLogger.captureEvents(extraCtx, userInfo);
            }
        }

        Log.e("STATUS",
                "setStatus   duration: " + jdo.getStatusDuration() + " start " +
                        jdo.getStatusStartsAt() + " end " + jdo.getStatusEndsAt(), null);

        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    context.getPackageName(), Context.MODE_PRIVATE);

            long lastTime = preferences.getLong("invalid_event_time", 0);
            // Sending and saving the snapshot are skipped only when a nonzero stored
            // "invalid_event_time" equals this record's event time. The message preference and the
            // broadcast below run either way.
            if (lastTime == 0 || preferences.getLong("invalid_event_time", 0) != jdo.getEventTime()) {

                // Build device object
                JSONObject clientDevice = new JSONObject();
                // The Android ID identifies this device in the payload.
                clientDevice.put("id", Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.ANDROID_ID));
                clientDevice.put("type", "android");

                // Build status data object
                JSONObject statusData = new JSONObject();
                statusData.put("eventTime", jdo.getEventTime());
                statusData.put("userStatus", jdo.getUserStatus());
                statusData.put("msg", jdo.getMessage());
                statusData.put("time", timeSource.getServerTime());
                statusData.put("startAt", jdo.getStatusStartsAt());
                statusData.put("device", clientDevice);

                // An online status carries no duration field.
                if (!"online".equalsIgnoreCase(jdo.getUserStatus()))
                    statusData.put("duration", jdo.getStatusDuration());

                // The v2enabled field is added only when it is true and is otherwise left out.
                if (jdo.isV2Enabled())
                    statusData.put("v2enabled", jdo.isV2Enabled());

                String geoData = null;
                // With geoData null, the stored "location" string is used, or "{}" when none is
                // stored. That string must be valid JSON, or the exception jumps to the catch and
                // skips everything after it.
                if (!TextUtils.isEmpty(geoData))
                    statusData.put("geoData", new JSONObject(geoData));
                else
                    statusData.put("geoData", new JSONObject(
                            preferences.getString("location", "{}")));

                JSONObject statusObj = new JSONObject();
                statusObj.put("status", statusData);

                JSONObject publishObj = new JSONObject();
                publishObj.put("type", "presence");
                publishObj.put("data", statusObj);
                // First channel: the account-wide presence channel.
                publishObj.put("channel", "presence/" +
                        preferences.getString("account_id", "") + "/user");

                // Each message gets its own random id. This first one asks the server to
                // acknowledge it.
                JSONObject msgObj = new JSONObject();
                msgObj.put("id", UUID.randomUUID().toString());
                msgObj.put("needServerAck", true);
                msgObj.put("triggerWebHook", true);
                publishObj.put("meta", msgObj);

                WebSocketManager.getInstance(WebSocketManager.appContext)
                        .sendMessage(publishObj.toString(), false);

                // Copying through a string gives an independent object, so changing the meta and
                // channel leaves the message already sent untouched.
                JSONObject publishObj2 = new JSONObject(publishObj.toString());
                publishObj2.remove("meta");

                JSONObject msgObj2 = new JSONObject();
                msgObj2.put("id", UUID.randomUUID().toString());
                msgObj2.put("needServerAck", false);
                msgObj2.put("triggerWebHook", true);
                publishObj2.put("meta", msgObj2);
                // Second channel: the account channel plus the user's stored "id", sent without a
                // server acknowledgement.
                publishObj2.put("channel", "presence/" +
                        preferences.getString("account_id", "") + "/user/" +
                        preferences.getString("id", ""));

                WebSocketManager.getInstance(WebSocketManager.appContext)
                        .sendMessage(publishObj2.toString(), false);

                // Saves the record that the next loadStoredPresence call starts from. apply writes
                // it asynchronously.
                preferences.edit()
                        .putString("presence_jdo", new ObjectMapper().writeValueAsString(jdo))
                        .apply();

                if (notificationMsg != null) {
                    // The notification task runs on the thread pool only after both messages were
                    // handed to the WebSocket.
                    new FragmentInteractionListener(context, notificationMsg)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            // commit writes synchronously, so the message is stored before the broadcast goes out.
            preferences.edit()
                    .putString("user_status_message", jdo.getMessage())
                    .commit();

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("user_current_status");
            // The cast requires PresenceJDO to be Parcelable. Listeners for "user_current_status"
            // read it from "status_update".
            broadcastIntent.putExtra("status_update", (Parcelable) jdo);
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

        } catch (Exception e) {
            // Any failure in preferences, JSON or sending is reported and swallowed. The steps
            // after it are skipped and the caller gets no signal.
            SentryLogger.SentryReporter.reportException(e);
            e.printStackTrace();
        }
    }
}
