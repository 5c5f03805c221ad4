/*
 * Carries one chat message between JSON, Android parcels and the app's screens. writeToParcel and
 * the Parcel constructor move all 27 fields in one fixed order: strings as strings, the two enums
 * by constant name with null kept as null, booleans as single bytes, and the attached file
 * transfers as nested parcelables. Equality and hashing use only the message id. So copies of one
 * message with different delivery state, text or selection still match, which lets lists find and
 * replace a message by its id.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One chat message, as kept in chat_message_table and broadcast as chat_message: who sent it to
 * which user or stream, its text or file, and its delivery, edit, pin and reminder state.
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class ChatMessageJDO implements Parcelable {

    // The message's identity: equals and hashCode compare nothing else.
    private String messageID;
    private String senderId;
    private String receiverID;
    private String message;
    // A primitive, so a message without a time reads as 0 rather than null.
    private long dateAdded;
    private String type;
    private String deliveryStatus;
    private String conversationId;
    private EntityJDO.EntityType userOrStream;
    private EntityJDO.ContactType contactType;
    private boolean edited;
    private String messageMeta;
    private String messageMetaType;
    private String status;
    private String fileId;
    private String replySource;
    private String inboundMessageID;
    private String toContactMethod;
    private String fromContactMethod;
    private boolean pinnedMessage;
    private boolean reminderMessage;
    private String marked;
    private String awLinkAttendedParticipants;
    private String note;
    // Parceled along with the message data, so the selection survives being passed in a parcel.
    private boolean selected;
    // A single attached file, parceled as a nested parcelable that may be null.
    private FileTransferMessageJDO fileJDO;
    // No initializer, so it stays null unless set; a null list is parceled and read back as null.
    private ArrayList<FileTransferMessageJDO> fileJdoList;

    // The no-argument constructor Jackson uses to build a message before filling its fields.
    public ChatMessageJDO() {
    }

    // Reads in exactly the order writeToParcel writes. Adding, removing or moving a field on one
    // side only shifts every later value and can make the enum or parcelable reads fail.
    protected ChatMessageJDO(Parcel in) {
        messageID = in.readString();
        senderId = in.readString();
        receiverID = in.readString();
        message = in.readString();
        dateAdded = in.readLong();
        type = in.readString();
        deliveryStatus = in.readString();
        conversationId = in.readString();
        String userOrStreamName = in.readString();
        // A null name means the enum was null when written. Otherwise valueOf maps the name back
        // to the same constant, and a name the enum lacks throws IllegalArgumentException.
        userOrStream = userOrStreamName == null ? null : EntityJDO.EntityType.valueOf(userOrStreamName);
        String contactTypeName = in.readString();
        contactType = contactTypeName == null ? null : EntityJDO.ContactType.valueOf(contactTypeName);
        // Non-zero means true; writeToParcel writes 1 or 0.
        edited = in.readByte() != 0;
        messageMeta = in.readString();
        messageMetaType = in.readString();
        status = in.readString();
        fileId = in.readString();
        replySource = in.readString();
        inboundMessageID = in.readString();
        toContactMethod = in.readString();
        fromContactMethod = in.readString();
        // pinnedMessage and reminderMessage are read as bytes in that order, mirroring the writes
        // after fromContactMethod.
        pinnedMessage = in.readByte() != 0;
        reminderMessage = in.readByte() != 0;
        marked = in.readString();
        awLinkAttendedParticipants = in.readString();
        note = in.readString();
        selected = in.readByte() != 0;
        // Uses the file class's class loader so the parcel can locate its CREATOR; a null file
        // written by writeParcelable reads back as null.
        fileJDO = in.readParcelable(FileTransferMessageJDO.class.getClassLoader());
        // Pairs with writeTypedList, which writes no per-item class name, so the CREATOR must be
        // given here; a list written as null returns null.
        fileJdoList = in.createTypedArrayList(FileTransferMessageJDO.CREATOR);
    }

    // The factory Android calls to rebuild messages, and arrays of them, from a parcel.
    public static final Creator<ChatMessageJDO> CREATOR = new Creator<ChatMessageJDO>() {
        @Override
        public ChatMessageJDO createFromParcel(Parcel in) {
            return new ChatMessageJDO(in);
        }

        @Override
        public ChatMessageJDO[] newArray(int size) {
            return new ChatMessageJDO[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order below must match the reads in the Parcel constructor one for one.
        dest.writeString(messageID);
        dest.writeString(senderId);
        dest.writeString(receiverID);
        dest.writeString(message);
        dest.writeLong(dateAdded);
        dest.writeString(type);
        dest.writeString(deliveryStatus);
        dest.writeString(conversationId);
        // Enums go out as their name strings, with null written as a null string so the reader can
        // tell it apart.
        dest.writeString(userOrStream == null ? null : userOrStream.name());
        dest.writeString(contactType == null ? null : contactType.name());
        dest.writeByte((byte) (edited ? 1 : 0));
        dest.writeString(messageMeta);
        dest.writeString(messageMetaType);
        dest.writeString(status);
        dest.writeString(fileId);
        dest.writeString(replySource);
        dest.writeString(inboundMessageID);
        dest.writeString(toContactMethod);
        dest.writeString(fromContactMethod);
        dest.writeByte((byte) (pinnedMessage ? 1 : 0));
        dest.writeByte((byte) (reminderMessage ? 1 : 0));
        dest.writeString(marked);
        dest.writeString(awLinkAttendedParticipants);
        dest.writeString(note);
        dest.writeByte((byte) (selected ? 1 : 0));
        // writeParcelable records the class name before the contents, which readParcelable needs
        // to pick the CREATOR.
        dest.writeParcelable(fileJDO, flags);
        // Each element is written without its class name; the reader supplies
        // FileTransferMessageJDO.CREATOR.
        dest.writeTypedList(fileJdoList);
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    /**
     * The receiving user's or stream's id.
     */
    public String getReceiverID() {
        return receiverID;
    }

    public void setReceiverID(String receiverID) {
        this.receiverID = receiverID;
    }

    /**
     * The text, or for a file transfer the transfer's JSON.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Send time in server epoch milliseconds.
     */
    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /**
     * The message kind: chat, sms, file-transfer, multi-file-transfer, aw_link, ack-read and so on.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * pending until the server acknowledges the message.
     */
    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * CONTACT for a person-to-person chat, COLLAB for a stream.
     */
    public EntityJDO.EntityType getUserOrStream() {
        return userOrStream;
    }

    public void setUserOrStream(EntityJDO.EntityType userOrStream) {
        this.userOrStream = userOrStream;
    }

    /**
     * CUSTOMER for a customer conversation, STAFF otherwise.
     */
    public EntityJDO.ContactType getContactType() {
        return contactType;
    }

    public void setContactType(EntityJDO.ContactType contactType) {
        this.contactType = contactType;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /**
     * The message meta as a JSON string.
     */
    public String getMessageMeta() {
        return messageMeta;
    }

    public void setMessageMeta(String messageMeta) {
        this.messageMeta = messageMeta;
    }

    public String getMessageMetaType() {
        return messageMetaType;
    }

    public void setMessageMetaType(String messageMetaType) {
        this.messageMetaType = messageMetaType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getReplySource() {
        return replySource;
    }

    public void setReplySource(String replySource) {
        this.replySource = replySource;
    }

    /**
     * For an SMS reply, the id of the inbound message it answers.
     */
    public String getInboundMessageID() {
        return inboundMessageID;
    }

    public void setInboundMessageID(String inboundMessageID) {
        this.inboundMessageID = inboundMessageID;
    }

    public String getToContactMethod() {
        return toContactMethod;
    }

    public void setToContactMethod(String toContactMethod) {
        this.toContactMethod = toContactMethod;
    }

    public String getFromContactMethod() {
        return fromContactMethod;
    }

    public void setFromContactMethod(String fromContactMethod) {
        this.fromContactMethod = fromContactMethod;
    }

    public boolean isPinnedMessage() {
        return pinnedMessage;
    }

    public void setPinnedMessage(boolean pinnedMessage) {
        this.pinnedMessage = pinnedMessage;
    }

    public boolean isReminderMessage() {
        return reminderMessage;
    }

    public void setReminderMessage(boolean reminderMessage) {
        this.reminderMessage = reminderMessage;
    }

    /**
     * "true" or "false", as the table stores it.
     */
    public String getMarked() {
        return marked;
    }

    public void setMarked(String marked) {
        this.marked = marked;
    }

    /**
     * For an aw_link message, the display text of who attended, for example "You, Ann, Bob".
     */
    public String getAwLinkAttendedParticipants() {
        return awLinkAttendedParticipants;
    }

    public void setAwLinkAttendedParticipants(String awLinkAttendedParticipants) {
        this.awLinkAttendedParticipants = awLinkAttendedParticipants;
    }

    /**
     * The reminder note attached to the message.
     */
    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public FileTransferMessageJDO getFileJDO() {
        return fileJDO;
    }

    public void setFileJDO(FileTransferMessageJDO fileJDO) {
        this.fileJDO = fileJDO;
    }

    /**
     * The files of a multi-file transfer.
     */
    public ArrayList<FileTransferMessageJDO> getFileJdoList() {
        return fileJdoList;
    }

    public void setFileJdoList(ArrayList<FileTransferMessageJDO> fileJdoList) {
        this.fileJdoList = fileJdoList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also rejects null, so equals(null) is false.
        if (!(o instanceof ChatMessageJDO)) return false;
        // Only messageID counts, so two messages that both lack an id compare equal, and an edited
        // or acknowledged copy still equals the original.
        return Objects.equals(messageID, ((ChatMessageJDO) o).messageID);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only messageID; a null id hashes to 0.
        return Objects.hashCode(messageID);
    }
}
