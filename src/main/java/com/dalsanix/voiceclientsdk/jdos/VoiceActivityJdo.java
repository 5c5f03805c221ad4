package com.dalsanix.voiceclientsdk.jdos;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One call of the call history, from the phone API or from a call that just ended on this device
 * (sent as "call_log_jdo" with ACTION_ADD_CALL_LOG). Two calls are equal when they have the same
 * call sid, which is also the "id" a stored copy is kept under.
 */
public class VoiceActivityJdo implements Parcelable {
    private String callSid;
    private String contactId;
    private String contactName;
    private long startTime;
    private Long createdAt;
    private int duration;
    private String direction;
    private String callTypeId;
    private String fromNumber;
    private String toNumber;
    private String agentId;
    private String agentName;

    public VoiceActivityJdo() {
    }

    protected VoiceActivityJdo(Parcel in) {
        callSid = in.readString();
        contactId = in.readString();
        contactName = in.readString();
        startTime = in.readLong();
        createdAt = (Long) in.readValue(Long.class.getClassLoader());
        duration = in.readInt();
        direction = in.readString();
        callTypeId = in.readString();
        fromNumber = in.readString();
        toNumber = in.readString();
        agentId = in.readString();
        agentName = in.readString();
    }

    @JsonProperty("id")
    public String getCallSid() {
        return callSid;
    }

    public void setCallSid(String callSid) {
        this.callSid = callSid;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /** Start of the call, epoch milliseconds. */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** When the phone API recorded the call, epoch milliseconds; null for a call of this device. */
    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    /** Length of the call in seconds. */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** "Inbound", "Outbound" or "Missed Call". */
    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /** The phone API's activity type id of the call (inbound, outbound, missed, ...). */
    public String getCallTypeId() {
        return callTypeId;
    }

    public void setCallTypeId(String callTypeId) {
        this.callTypeId = callTypeId;
    }

    public String getFromNumber() {
        return fromNumber;
    }

    public void setFromNumber(String fromNumber) {
        this.fromNumber = fromNumber;
    }

    public String getToNumber() {
        return toNumber;
    }

    public void setToNumber(String toNumber) {
        this.toNumber = toNumber;
    }

    /** The user who took the call, when the number is shared. */
    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VoiceActivityJdo) || callSid == null) {
            return false;
        }
        return callSid.equals(((VoiceActivityJdo) o).callSid);
    }

    @Override
    public int hashCode() {
        return callSid == null ? System.identityHashCode(this) : callSid.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callSid);
        dest.writeString(contactId);
        dest.writeString(contactName);
        dest.writeLong(startTime);
        dest.writeValue(createdAt);
        dest.writeInt(duration);
        dest.writeString(direction);
        dest.writeString(callTypeId);
        dest.writeString(fromNumber);
        dest.writeString(toNumber);
        dest.writeString(agentId);
        dest.writeString(agentName);
    }

    public static final Creator<VoiceActivityJdo> CREATOR = new Creator<VoiceActivityJdo>() {
        @Override
        public VoiceActivityJdo createFromParcel(Parcel in) {
            return new VoiceActivityJdo(in);
        }

        @Override
        public VoiceActivityJdo[] newArray(int size) {
            return new VoiceActivityJdo[size];
        }
    };
}
