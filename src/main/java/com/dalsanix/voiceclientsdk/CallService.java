package com.dalsanix.voiceclientsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import call.CallSession;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.voiceclientsdk.jdos.CallDirection;
import com.dalsanix.voiceclientsdk.jdos.Contact;
import com.dalsanix.voiceclientsdk.worker.AnswerCallWorker;
import com.twilio.voice.Call;
import com.twilio.voice.CallInvite;

/**
 * Foreground service holding the one voice call of the device: it rings for an invite (a
 * notification with Answer and Decline, whose full-screen intent opens CallActivity), answers or
 * declines it, hangs up, keeps the call timer and tells the app's screens about the call through
 * local broadcasts: ACTION_CALL_STATE_CHANGED (call_state, a CallSession.CallStatus) and
 * ACTION_CALL_TIMER (call_timer, elapsed milliseconds, -1 once the call is over). Call events
 * come in through CallEventListener.
 */
public final class CallService extends Service {
    public static final String ACTION_INCOMING_CALL = "ACTION_INCOMING_CALL";
    public static final String ACTION_ACCEPT = "ACTION_ACCEPT_CALL";
    public static final String ACTION_REJECT = "ACTION_REJECT_CALL";
    public static final String ACTION_HANGUP = "ACTION_HANGUP_CALL";
    /** The CallInvite extra, under the same name CallInviteForwarder uses. */
    public static final String EXTRA_CALL_INVITE = "intent_call_invite_object";

    private static final String CHANNEL_ID = "voice_calls";
    private static final int NOTIFICATION_ID = 4101;

    /** The running service, for CallActivity and VoiceClient.showCallScreen; null when none runs. */
    @SuppressLint("StaticFieldLeak")
    static CallService instance;
    /** True from answering until the call has ended or failed. */
    static boolean isCallOngoing;
    /** Hang-up asked before the call connected; CallEventListener applies it on connect. */
    static boolean isHangupPending;

    Call activeCall;
    CallInvite callInvite;
    CallDirection callDirection;
    /** The open call screen, set by CallActivity while it is shown. */
    Activity callActivity;
    AudioManager audioManager;
    /** The other side of the call. */
    Contact contact = new Contact();
    long callStartTime;
    int hours;
    int minutes;
    int seconds;
    boolean connected;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final NoOpAudioFocusListener audioFocusListener = new NoOpAudioFocusListener();
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long elapsed = System.currentTimeMillis() - callStartTime;
            long totalSeconds = elapsed / 1000;
            hours = (int) (totalSeconds / 3600);
            minutes = (int) (totalSeconds % 3600 / 60);
            seconds = (int) (totalSeconds % 60);
            sendTimer(elapsed);
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Calls", NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_INCOMING_CALL.equals(action)) {
            ring((CallInvite) intent.getParcelableExtra(EXTRA_CALL_INVITE));
        } else if (ACTION_ACCEPT.equals(action)) {
            accept();
        } else if (ACTION_REJECT.equals(action)) {
            reject();
        } else if (ACTION_HANGUP.equals(action)) {
            hangUp();
        }
        return START_NOT_STICKY;
    }

    private void ring(CallInvite invite) {
        if (invite == null) {
            AnswerCallWorker.clearNotificationShown();
            stopSelf();
            return;
        }
        callInvite = invite;
        callDirection = CallDirection.INCOMING;
        contact = new Contact();
        contact.setNumber(invite.getFrom());
        startForeground(NOTIFICATION_ID, buildNotification("Incoming call", invite.getFrom(), true));
    }

    /** Answers the ringing invite; the call's events go to CallEventListener. */
    void accept() {
        if (callInvite == null || activeCall != null) {
            return;
        }
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        isCallOngoing = true;
        activeCall = callInvite.accept(this, new CallEventListener(this));
        startForeground(NOTIFICATION_ID, buildNotification("Connecting", contact.getNumber(), false));
        if (callActivity == null) {
            startActivity(new Intent(this, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Declines the ringing invite and closes the call screen. */
    void reject() {
        if (callInvite != null && activeCall == null) {
            callInvite.reject(this);
        }
        if (callActivity != null) {
            callActivity.finishAndRemoveTask();
        }
        isCallOngoing = false;
        AnswerCallWorker.clearNotificationShown();
        stopSelf();
    }

    /** Ends the call; before it has connected, the hang-up waits for the connection. */
    void hangUp() {
        if (activeCall != null) {
            activeCall.disconnect();
        } else if (isCallOngoing) {
            isHangupPending = true;
        } else {
            reject();
        }
    }

    static void setConnected(CallService service, boolean connected) {
        service.connected = connected;
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("ACTION_CALL_STATE_CHANGED")
                .putExtra("call_state", connected ? CallSession.CallStatus.STARTED : CallSession.CallStatus.ENDED));
    }

    static void onIncomingCallConnected(CallService service) {
        service.startTimer("Incoming call");
    }

    static void onOutgoingCallConnected(CallService service) {
        service.startTimer("Outgoing call");
    }

    private void startTimer(String title) {
        callStartTime = System.currentTimeMillis();
        hours = 0;
        minutes = 0;
        seconds = 0;
        startForeground(NOTIFICATION_ID, buildNotification(title, contact.getNumber(), false));
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    /** Stops the timer, gives the audio back and clears the hang-up request. */
    void cleanUpCall() {
        handler.removeCallbacks(ticker);
        sendTimer(-1);
        isHangupPending = false;
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    private void sendTimer(long elapsed) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_CALL_TIMER").putExtra("call_timer", elapsed));
    }

    private android.app.Notification buildNotification(String title, String text, boolean ringing) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent screen = PendingIntent.getActivity(this, 0, new Intent(this, CallActivity.class), flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true)
                .setContentIntent(screen);
        if (ringing) {
            builder.setFullScreenIntent(screen, true)
                    .addAction(0, "Decline", PendingIntent.getService(this, 1,
                            new Intent(this, CallService.class).setAction(ACTION_REJECT), flags))
                    .addAction(0, "Answer", PendingIntent.getService(this, 2,
                            new Intent(this, CallService.class).setAction(ACTION_ACCEPT), flags));
        } else {
            builder.addAction(0, "Hang up", PendingIntent.getService(this, 3,
                    new Intent(this, CallService.class).setAction(ACTION_HANGUP), flags));
        }
        return builder.build();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(ticker);
        if (activeCall != null) {
            activeCall.disconnect();
            cleanUpCall();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
