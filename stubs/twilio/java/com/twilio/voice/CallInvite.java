// Stand-in for Twilio Voice (com.twilio:voice-android), written for this project: places no call
package com.twilio.voice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An incoming call read from a push payload. accept gives the connected Call, whose events reach
 * the listener; reject drops the invite. Parcelable, so it can travel in an Intent.
 */
public class CallInvite implements Parcelable {
    private final String callSid;
    private final String from;
    private final String to;

    CallInvite(String callSid, String from, String to) {
        this.callSid = callSid;
        this.from = from;
        this.to = to;
    }

    protected CallInvite(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    public String getCallSid() {
        return callSid;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** Answers the invite: the returned Call reports onConnected to the listener right after. */
    public Call accept(Context context, Call.Listener listener) {
        Call call = new Call(callSid, from, listener);
        call.connect();
        return call;
    }

    /** Declines the invite; no call is made and no listener is told. */
    public void reject(Context context) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callSid);
        dest.writeString(from);
        dest.writeString(to);
    }

    public static final Creator<CallInvite> CREATOR = new Creator<CallInvite>() {
        @Override
        public CallInvite createFromParcel(Parcel in) {
            return new CallInvite(in);
        }

        @Override
        public CallInvite[] newArray(int size) {
            return new CallInvite[size];
        }
    };
}
