package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * A user's presence: status and message, when the status starts and ends, the device it was set
 * from, and the call peers. Stored as JSON under presence_jdo and broadcast as status_update, where
 * callers cast it to Parcelable because it is both Parcelable and Serializable.
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class PresenceJDO implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    /** Offline until a status is heard of (lists show a contact's new PresenceJDO by it). */
    private String userStatus = "offline";
    private String message;
    private String device;
    private String connectionStatus;
    private String roomID;
    private long statusStartsAt;
    private long statusEndsAt;
    private long statusDuration;
    private long updatedTime;
    private long eventTime;
    private boolean takingCall;
    private boolean v2Enabled;
    private List<String> peersList;

    public PresenceJDO() {
    }

    protected PresenceJDO(Parcel in) {
        userStatus = in.readString();
        message = in.readString();
        device = in.readString();
        connectionStatus = in.readString();
        roomID = in.readString();
        statusStartsAt = in.readLong();
        statusEndsAt = in.readLong();
        statusDuration = in.readLong();
        updatedTime = in.readLong();
        eventTime = in.readLong();
        takingCall = in.readByte() != 0;
        v2Enabled = in.readByte() != 0;
        peersList = in.createStringArrayList();
    }

    public static final Creator<PresenceJDO> CREATOR = new Creator<PresenceJDO>() {
        @Override
        public PresenceJDO createFromParcel(Parcel in) {
            return new PresenceJDO(in);
        }

        @Override
        public PresenceJDO[] newArray(int size) {
            return new PresenceJDO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userStatus);
        dest.writeString(message);
        dest.writeString(device);
        dest.writeString(connectionStatus);
        dest.writeString(roomID);
        dest.writeLong(statusStartsAt);
        dest.writeLong(statusEndsAt);
        dest.writeLong(statusDuration);
        dest.writeLong(updatedTime);
        dest.writeLong(eventTime);
        dest.writeByte((byte) (takingCall ? 1 : 0));
        dest.writeByte((byte) (v2Enabled ? 1 : 0));
        dest.writeStringList(peersList);
    }

    /**
     * online, away, offline and so on.
     */
    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * The status text shown to others, for example "Available".
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The device type the status was set from, for example "android" or "ios".
     */
    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    /**
     * The call room the user is in with peersList.
     */
    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public long getStatusStartsAt() {
        return statusStartsAt;
    }

    public void setStatusStartsAt(long statusStartsAt) {
        this.statusStartsAt = statusStartsAt;
    }

    public long getStatusEndsAt() {
        return statusEndsAt;
    }

    public void setStatusEndsAt(long statusEndsAt) {
        this.statusEndsAt = statusEndsAt;
    }

    public long getStatusDuration() {
        return statusDuration;
    }

    public void setStatusDuration(long statusDuration) {
        this.statusDuration = statusDuration;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public boolean isTakingCall() {
        return takingCall;
    }

    public void setTakingCall(boolean takingCall) {
        this.takingCall = takingCall;
    }

    public boolean isV2Enabled() {
        return v2Enabled;
    }

    public void setV2Enabled(boolean v2Enabled) {
        this.v2Enabled = v2Enabled;
    }

    /**
     * Ids of the other users in the same call room.
     */
    public List<String> getPeersList() {
        return peersList;
    }

    public void setPeersList(List<String> peersList) {
        this.peersList = peersList;
    }
}
