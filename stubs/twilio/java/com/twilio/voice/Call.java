// Stand-in for Twilio Voice (com.twilio:voice-android), written for this project: places no call
package com.twilio.voice;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One call. Its events are posted to the main thread, after the method that caused them has
 * returned: onConnected after CallInvite.accept, onDisconnected after disconnect.
 */
public class Call {

    /** The events of a call, in the order they can happen. */
    public interface Listener {
        void onRinging(@NonNull Call call);

        void onConnectFailure(@NonNull Call call, @NonNull CallException callException);

        void onConnected(@NonNull Call call);

        void onReconnecting(@NonNull Call call, @NonNull CallException callException);

        void onReconnected(@NonNull Call call);

        void onDisconnected(@NonNull Call call, @Nullable CallException callException);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String sid;
    private final String from;
    private final Listener listener;
    private boolean connected;

    Call(String sid, String from, Listener listener) {
        this.sid = sid;
        this.from = from;
        this.listener = listener;
    }

    void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onConnected(Call.this);
            }
        });
    }

    @Nullable
    public String getSid() {
        return sid;
    }

    @Nullable
    public String getFrom() {
        return from;
    }

    /** Ends the call; onDisconnected follows once, with no error. */
    public void disconnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    connected = false;
                    listener.onDisconnected(Call.this, null);
                }
            }
        });
    }

    /** Stops or resumes sending the microphone; the stand-in sends nothing either way. */
    public void mute(boolean mute) {
    }
}
