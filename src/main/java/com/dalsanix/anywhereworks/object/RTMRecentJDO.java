/*
 * Maps one recent-chat entry from JSON, accepting both the field names and the alternate spellings
 * given by JsonAlias. The entry round-trips through a Parcel: fields are written in a fixed order
 * that the Parcel constructor reads back identically. lastMessage is a plain Object, so either a
 * nested JSON object or a string fits, and the generic writeValue and readValue pair carries
 * whichever it holds. Since equals and hashCode are not overridden, two entries compare by
 * reference.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A conversation's entry in the recent-chats list: which conversation, its last message and its
 * unread state. Read from the server's recent list and kept inside the cached EntityJDO.
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class RTMRecentJDO implements Parcelable {

    private String convId;
    // When reading JSON, either "conversationType" or "convType" fills this field; when writing,
    // Jackson uses the property name conversationType.
    @JsonAlias("convType")
    private String conversationType;
    /**
     * The server sends an object here, while the chat notifier may store a string.
     */
    private Object lastMessage;
    @JsonAlias("firstUnreadAt")
    private long firstUnReadAt;
    private int unreadCount;
    // These aliases map the snake_case keys all_mentions and direct_mentions onto the camelCase
    // fields; an absent key leaves the count at 0.
    @JsonAlias("all_mentions")
    private int allMentions;
    @JsonAlias("direct_mentions")
    private int directMentions;
    private long recentChattedTime;
    private int priority;

    public RTMRecentJDO() {
    }

    protected RTMRecentJDO(Parcel in) {
        convId = in.readString();
        conversationType = in.readString();
        // readValue restores whatever type writeValue recorded, such as a String, or a Map that
        // Jackson built from a JSON object, using this class's loader to resolve it; a null comes
        // back as null.
        lastMessage = in.readValue(RTMRecentJDO.class.getClassLoader());
        firstUnReadAt = in.readLong();
        unreadCount = in.readInt();
        allMentions = in.readInt();
        directMentions = in.readInt();
        recentChattedTime = in.readLong();
        priority = in.readInt();
    }

    // Found by reflection under this exact name when the entry is unparceled.
    public static final Creator<RTMRecentJDO> CREATOR = new Creator<RTMRecentJDO>() {
        @Override
        public RTMRecentJDO createFromParcel(Parcel in) {
            return new RTMRecentJDO(in);
        }

        @Override
        public RTMRecentJDO[] newArray(int size) {
            return new RTMRecentJDO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(convId);
        dest.writeString(conversationType);
        // writeValue only handles types Parcel knows how to marshal and throws a RuntimeException
        // otherwise, so lastMessage must hold a string, map, list or other supported value.
        dest.writeValue(lastMessage);
        dest.writeLong(firstUnReadAt);
        dest.writeInt(unreadCount);
        dest.writeInt(allMentions);
        dest.writeInt(directMentions);
        dest.writeLong(recentChattedTime);
        dest.writeInt(priority);
    }

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    /**
     * DIRECT, CUSTOMER or STREAM, as the server spells it.
     */
    public String getConversationType() {
        return conversationType;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    public Object getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Object lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getFirstUnReadAt() {
        return firstUnReadAt;
    }

    public void setFirstUnReadAt(long firstUnReadAt) {
        this.firstUnReadAt = firstUnReadAt;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getAllMentions() {
        return allMentions;
    }

    public void setAllMentions(int allMentions) {
        this.allMentions = allMentions;
    }

    public int getDirectMentions() {
        return directMentions;
    }

    public void setDirectMentions(int directMentions) {
        this.directMentions = directMentions;
    }

    public long getRecentChattedTime() {
        return recentChattedTime;
    }

    public void setRecentChattedTime(long recentChattedTime) {
        this.recentChattedTime = recentChattedTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
