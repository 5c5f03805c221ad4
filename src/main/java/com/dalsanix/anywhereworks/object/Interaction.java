/*
 * Holds one inbox entry that Jackson fills through the no-argument constructor and setters,
 * dropping unknown JSON keys. The entry is copied across screens by writing every field to a
 * Parcel and reading them back in the same order. Identity rests on interactionId alone, so read,
 * selected and reminder state can change without affecting equality or hash lookups. Nullable
 * times use boxed Long so that an absent value stays null through both JSON and the parcel, while
 * time is a primitive and becomes 0 when missing.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * One inbox item from the full-history API: a call, voicemail or message taken for an asset
 * account, with its caller, the agent who took it and its read and reminder state. Passed between
 * the inbox screens as a Parcelable and compared by interaction id.
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class Interaction implements Parcelable {

    // Sole input to equals and hashCode; changing it while the object is in a HashSet or is a
    // HashMap key leaves it under the old hash, where lookups no longer find it.
    private String interactionId;
    private String labelId;
    private String title;
    private String customerName;
    private String customerId;
    private String customerPhoneNumber;
    private String callerId;
    private String accountNumber;
    private String accountId;
    private String agentName;
    private String deliveryAddress;
    private String connectionId;
    private String voiceMailUrl;
    private String callConclusionStatus;
    private String reminderInfo;
    // Primitive, so a JSON response without this key leaves it at 0 rather than null.
    private long time;
    // Boxed so that a missing answered or taken time can be null; writeValue and readValue in the
    // parcel code keep that null.
    private Long answeredTime;
    private Long takenTime;
    private boolean read;
    // Carried through the parcel like the other flags, so its value survives being passed between
    // screens.
    private boolean selected;
    private boolean hasAgentFeedback;
    private boolean callConcluded;
    private boolean recordEnabled;

    public Interaction() {
    }

    // Rebuilds the object from a parcel; each read must match the corresponding write in
    // writeToParcel in both type and position, or later fields receive the wrong data. For
    // example, inserting a new string between title and customerName on only one side shifts every
    // following value by one slot.
    protected Interaction(Parcel in) {
        interactionId = in.readString();
        labelId = in.readString();
        title = in.readString();
        customerName = in.readString();
        customerId = in.readString();
        customerPhoneNumber = in.readString();
        callerId = in.readString();
        accountNumber = in.readString();
        accountId = in.readString();
        agentName = in.readString();
        deliveryAddress = in.readString();
        connectionId = in.readString();
        voiceMailUrl = in.readString();
        callConclusionStatus = in.readString();
        reminderInfo = in.readString();
        time = in.readLong();
        // readValue returns null when writeValue was given null, which readLong cannot express;
        // Parcel uses the class loader argument to resolve the value's class.
        answeredTime = (Long) in.readValue(Long.class.getClassLoader());
        takenTime = (Long) in.readValue(Long.class.getClassLoader());
        // Booleans travel as one byte, 1 for true and 0 for false, so any non-zero byte reads back
        // as true.
        read = in.readByte() != 0;
        selected = in.readByte() != 0;
        hasAgentFeedback = in.readByte() != 0;
        callConcluded = in.readByte() != 0;
        recordEnabled = in.readByte() != 0;
    }

    // Android finds this public static field by the exact name CREATOR when unparceling; renaming
    // it or making it non-static breaks getParcelableExtra and similar calls.
    public static final Creator<Interaction> CREATOR = new Creator<Interaction>() {
        @Override
        public Interaction createFromParcel(Parcel in) {
            return new Interaction(in);
        }

        @Override
        public Interaction[] newArray(int size) {
            // Returns an array of nulls of the requested length, used when a whole array of
            // interactions is unparceled.
            return new Interaction[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the parcel format; keep it identical to the constructor above when
        // adding or removing a field.
        dest.writeString(interactionId);
        dest.writeString(labelId);
        dest.writeString(title);
        dest.writeString(customerName);
        dest.writeString(customerId);
        dest.writeString(customerPhoneNumber);
        dest.writeString(callerId);
        dest.writeString(accountNumber);
        dest.writeString(accountId);
        dest.writeString(agentName);
        dest.writeString(deliveryAddress);
        dest.writeString(connectionId);
        dest.writeString(voiceMailUrl);
        dest.writeString(callConclusionStatus);
        dest.writeString(reminderInfo);
        dest.writeLong(time);
        // writeValue tags the value with its type first, so a null Long is written as a null
        // marker, whereas unboxing it into writeLong would throw.
        dest.writeValue(answeredTime);
        dest.writeValue(takenTime);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (hasAgentFeedback ? 1 : 0));
        dest.writeByte((byte) (callConcluded ? 1 : 0));
        dest.writeByte((byte) (recordEnabled ? 1 : 0));
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    /**
     * The folder (inbox, archive or trash) the interaction sits in, as a label id.
     */
    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerPhoneNumber() {
        return customerPhoneNumber;
    }

    public void setCustomerPhoneNumber(String customerPhoneNumber) {
        this.customerPhoneNumber = customerPhoneNumber;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    /**
     * The asset account's number the interaction came in on.
     */
    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    /**
     * The recipients a message was delivered to.
     */
    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getVoiceMailUrl() {
        return voiceMailUrl;
    }

    public void setVoiceMailUrl(String voiceMailUrl) {
        this.voiceMailUrl = voiceMailUrl;
    }

    public String getCallConclusionStatus() {
        return callConclusionStatus;
    }

    public void setCallConclusionStatus(String callConclusionStatus) {
        this.callConclusionStatus = callConclusionStatus;
    }

    /**
     * The interaction's reminders as a JSON array string, for example
     * [{"action":"Reminder","users":[...],"actionCustomProperty":{...}}].
     */
    public String getReminderInfo() {
        return reminderInfo;
    }

    public void setReminderInfo(String reminderInfo) {
        this.reminderInfo = reminderInfo;
    }

    /**
     * When the interaction was received, in epoch milliseconds.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Long getAnsweredTime() {
        return answeredTime;
    }

    public void setAnsweredTime(Long answeredTime) {
        this.answeredTime = answeredTime;
    }

    public Long getTakenTime() {
        return takenTime;
    }

    public void setTakenTime(Long takenTime) {
        this.takenTime = takenTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHasAgentFeedback() {
        return hasAgentFeedback;
    }

    public void setHasAgentFeedback(boolean hasAgentFeedback) {
        this.hasAgentFeedback = hasAgentFeedback;
    }

    public boolean isCallConcluded() {
        return callConcluded;
    }

    public void setCallConcluded(boolean callConcluded) {
        this.callConcluded = callConcluded;
    }

    public boolean isRecordEnabled() {
        return recordEnabled;
    }

    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    @Override
    public boolean equals(Object o) {
        // Two interactions with the same id are equal even if every other field differs, and two
        // with null ids are also equal because Objects.equals treats two nulls as equal;
        // instanceof also accepts subclasses.
        if (this == o) return true;
        if (!(o instanceof Interaction)) return false;
        return Objects.equals(interactionId, ((Interaction) o).interactionId);
    }

    @Override
    public int hashCode() {
        // Hashes only interactionId so that it agrees with equals; a null id hashes to 0.
        return Objects.hashCode(interactionId);
    }
}
