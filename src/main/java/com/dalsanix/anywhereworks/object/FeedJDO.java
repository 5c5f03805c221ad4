package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

/**
 * One post of the activity feed: who posted it, what kind of action it records (a post, a chat, a
 * call, an SMS), its text, attachments and cheers. Read with Jackson from the feed API and passed
 * to the comments screen as a Parcelable.
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class FeedJDO implements Parcelable {

    /**
     * Attachments are database.FeedsAttachmentJDO items. They are converted to that class by name,
     * and kept as maps if it cannot be loaded.
     */
    private static final String ATTACHMENT_CLASS = "com.dalsanix.anywhereworks.database.FeedsAttachmentJDO";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private String ID;
    private String actionType;
    private String content;
    private String apiKey;
    private String urlPreview;
    private String senderID;
    private String fromNumber;
    private String toNumber;
    private Integer duration;
    private Boolean unknownContact;
    private long createdAt;
    @JsonAlias("user")
    private Contact userJdo;
    private ArrayList<String> cheeredList = new ArrayList<>();
    private ArrayList attachmentLinksList = new ArrayList();

    public FeedJDO() {
    }

    protected FeedJDO(Parcel in) {
        ID = in.readString();
        actionType = in.readString();
        content = in.readString();
        apiKey = in.readString();
        urlPreview = in.readString();
        senderID = in.readString();
        fromNumber = in.readString();
        toNumber = in.readString();
        duration = (Integer) in.readValue(Integer.class.getClassLoader());
        unknownContact = (Boolean) in.readValue(Boolean.class.getClassLoader());
        createdAt = in.readLong();
        userJdo = in.readParcelable(Contact.class.getClassLoader());
        cheeredList = in.createStringArrayList();
        String attachmentsJson = in.readString();
        try {
            readAttachmentLinksList(attachmentsJson == null ? null : MAPPER.readTree(attachmentsJson));
        } catch (Exception e) {
            attachmentLinksList = new ArrayList();
        }
    }

    public static final Creator<FeedJDO> CREATOR = new Creator<FeedJDO>() {
        @Override
        public FeedJDO createFromParcel(Parcel in) {
            return new FeedJDO(in);
        }

        @Override
        public FeedJDO[] newArray(int size) {
            return new FeedJDO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(actionType);
        dest.writeString(content);
        dest.writeString(apiKey);
        dest.writeString(urlPreview);
        dest.writeString(senderID);
        dest.writeString(fromNumber);
        dest.writeString(toNumber);
        dest.writeValue(duration);
        dest.writeValue(unknownContact);
        dest.writeLong(createdAt);
        dest.writeParcelable(userJdo, flags);
        dest.writeStringList(cheeredList);
        // The attachment class is not known here, so the list travels as JSON.
        String attachmentsJson = null;
        try {
            attachmentsJson = attachmentLinksList == null ? null : MAPPER.writeValueAsString(attachmentLinksList);
        } catch (Exception ignored) {
            // An unwritable list arrives empty.
        }
        dest.writeString(attachmentsJson);
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * new_feed (or new-feed) for a post; chat, call, MissedCall, OutboundCall, InboundCall,
     * sms_inbound or sms_outbound for a recorded action.
     */
    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The key of the app that posted the feed, if not this one.
     */
    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * The first link found in the content, whose preview is shown.
     */
    public String getUrlPreview() {
        return urlPreview;
    }

    public void setUrlPreview(String urlPreview) {
        this.urlPreview = urlPreview;
    }

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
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

    /**
     * A call's length in seconds, or null.
     */
    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Boolean getUnknownContact() {
        return unknownContact;
    }

    public void setUnknownContact(Boolean unknownContact) {
        this.unknownContact = unknownContact;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * The user who posted the feed.
     */
    public Contact getUserJdo() {
        return userJdo;
    }

    public void setUserJdo(Contact userJdo) {
        this.userJdo = userJdo;
    }

    /**
     * Ids of the users who cheered the feed.
     */
    public ArrayList<String> getCheeredList() {
        return cheeredList;
    }

    public void setCheeredList(ArrayList<String> cheeredList) {
        this.cheeredList = cheeredList;
    }

    /**
     * The attachments, as database.FeedsAttachmentJDO items.
     */
    public ArrayList getAttachmentLinksList() {
        return attachmentLinksList;
    }

    public void setAttachmentLinksList(ArrayList attachmentLinksList) {
        this.attachmentLinksList = attachmentLinksList;
    }

    /**
     * Takes the attachments as JSON and converts each to database.FeedsAttachmentJDO.
     */
    @JsonProperty("attachmentLinksList")
    @JsonAlias("attachmentLinks")
    public void readAttachmentLinksList(JsonNode attachments) {
        ArrayList list = new ArrayList();
        if (attachments != null && attachments.isArray()) {
            Class<?> type = null;
            try {
                type = Class.forName(ATTACHMENT_CLASS);
            } catch (ClassNotFoundException ignored) {
                // Kept as maps.
            }
            for (JsonNode item : attachments) {
                list.add(type != null ? MAPPER.convertValue(item, type) : MAPPER.convertValue(item, Object.class));
            }
        }
        attachmentLinksList = list;
    }
}
