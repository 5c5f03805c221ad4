/*
 * Defines the list-row model together with two enums that Jackson maps leniently from either their
 * server value or their constant name. An EntityJDO travels three ways: Jackson reads and writes
 * it as JSON, Android rebuilds it from a Parcel through CREATOR, and collections find it through
 * equals and hashCode, which look only at ID. The Parcel constructor and writeToParcel share one
 * fixed field order. Enums cross the parcel as constant names, and the nested ContactMethod,
 * PresenceJDO and RTMRecentJDO objects cross as their own parcels.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A row of every contact and stream list: a person (CONTACT) or a stream (COLLAB). Entities are
 * cached as JSON maps keyed by id (recent_users, recent_streams), passed between screens as
 * Parcelables, and compared by id alone.
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class EntityJDO implements Parcelable {

    /**
     * What the entity is. The value is the conversation kind the server and the chat tables use.
     */
    public enum EntityType {
        CONTACT("user"),
        COLLAB("stream");

        private final String value;

        EntityType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Accepts either the value ("user") or the constant name ("CONTACT"), ignoring case.
         * Anything else gives null.
         */
        @JsonCreator
        public static EntityType fromValue(String text) {
            if (text == null) return null;
            for (EntityType type : values()) {
                // Checks the value and then the name of each constant in declaration order,
                // ignoring case: "Stream" and "collab" both give COLLAB, and "USER" gives CONTACT.
                if (type.value.equalsIgnoreCase(text) || type.name().equalsIgnoreCase(text)) {
                    return type;
                }
            }
            // An unknown string becomes a null type rather than an exception from this method.
            return null;
        }
    }

    /**
     * Which kind of person a contact is. The value, the lower-case name, is what the contact
     * table stores in user_type and what the server uses as a conversation type.
     */
    public enum ContactType {
        /**
         * With Jackson's default enum handling, output is the constant name, such as CUSTOMER, not
         * the value; fromValue accepts both forms on input.
         */
        CUSTOMER("customer"),
        BOT("bot"),
        SUPPORT("support"),
        GUEST("guest"),
        STAFF("staff");

        private final String value;

        ContactType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Accepts the value or the constant name, ignoring case. Anything else gives null.
         */
        @JsonCreator
        public static ContactType fromValue(String text) {
            if (text == null) return null;
            for (ContactType type : values()) {
                // For example, "Staff" matches STAFF by value and "BOT" matches BOT by name;
                // because each value is the lower-case name, the two tests agree for every
                // constant.
                if (type.value.equalsIgnoreCase(text) || type.name().equalsIgnoreCase(text)) {
                    return type;
                }
            }
            return null;
        }
    }

    // Jackson lower-cases the leading capitals of the getID/setID pair, so the JSON key is id;
    // equals and hashCode rest on this field alone.
    private String ID;
    private String accountID;
    private String name;
    private String firstName;
    private String lastName;
    private String photoID;
    private String emailID;
    private String customerTitle;
    private String contactActiveStatus;
    private String scope;
    // A Boolean, so an unknown verification state stays null, and writeValue and readValue keep
    // that null across a parcel.
    private Boolean customerVerified;
    private String geoData;
    private String colorCode;
    private String lastReminderID;
    // Defaults to 0, as presencePriority does, when the JSON omits it.
    private int count;
    private int presencePriority;
    private boolean guestStream;
    // Written into the parcel, so the selected state survives passing the entity to another
    // component.
    private boolean selected;
    private EntityType type;
    private ContactType userType;
    // Both lists start empty, but a JSON null or a setter can make either null; writeStringList
    // and writeTypedList then write null, and the reading side gets null back.
    private List<String> linkedContacts = new ArrayList<>();
    private List<ContactMethod> contactMethods = new ArrayList<>();
    // Has no default, so it is null until set; writeParcelable writes a null marker for it, and
    // readParcelable returns null.
    private PresenceJDO presenceJDO;
    // Starts as a fresh object, so getRtmRecentJDO returns non-null unless a setter or a parcel
    // carrying null supplies null.
    private RTMRecentJDO rtmRecentJDO = new RTMRecentJDO();

    public EntityJDO() {
    }

    // Reads in exactly writeToParcel's order; a Parcel keeps no field names, so one mismatch
    // misaligns every later value.
    protected EntityJDO(Parcel in) {
        ID = in.readString();
        accountID = in.readString();
        name = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        photoID = in.readString();
        emailID = in.readString();
        customerTitle = in.readString();
        contactActiveStatus = in.readString();
        scope = in.readString();
        // readValue returns the Boolean or the null that writeValue tagged.
        customerVerified = (Boolean) in.readValue(Boolean.class.getClassLoader());
        geoData = in.readString();
        colorCode = in.readString();
        lastReminderID = in.readString();
        count = in.readInt();
        presencePriority = in.readInt();
        guestStream = in.readByte() != 0;
        // Reads one byte each for guestStream and then selected, with nonzero meaning true.
        selected = in.readByte() != 0;
        String typeName = in.readString();
        // Uses valueOf on the name that writeToParcel wrote; a name with no matching constant
        // throws IllegalArgumentException.
        type = typeName == null ? null : EntityType.valueOf(typeName);
        String userTypeName = in.readString();
        userType = userTypeName == null ? null : ContactType.valueOf(userTypeName);
        linkedContacts = in.createStringArrayList();
        contactMethods = in.createTypedArrayList(ContactMethod.CREATOR);
        // Each nested parcelable is read with its own class's loader, so readParcelable can locate
        // the class named in the parcel.
        presenceJDO = in.readParcelable(PresenceJDO.class.getClassLoader());
        rtmRecentJDO = in.readParcelable(RTMRecentJDO.class.getClassLoader());
    }

    public static final Creator<EntityJDO> CREATOR = new Creator<EntityJDO>() {
        @Override
        public EntityJDO createFromParcel(Parcel in) {
            return new EntityJDO(in);
        }

        @Override
        public EntityJDO[] newArray(int size) {
            return new EntityJDO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(accountID);
        dest.writeString(name);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(photoID);
        dest.writeString(emailID);
        dest.writeString(customerTitle);
        dest.writeString(contactActiveStatus);
        dest.writeString(scope);
        dest.writeValue(customerVerified);
        dest.writeString(geoData);
        dest.writeString(colorCode);
        dest.writeString(lastReminderID);
        dest.writeInt(count);
        dest.writeInt(presencePriority);
        dest.writeByte((byte) (guestStream ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        // Enums are written by name() so that the constructor's valueOf can read them back; a null
        // enum is written as a null string.
        dest.writeString(type == null ? null : type.name());
        dest.writeString(userType == null ? null : userType.name());
        dest.writeStringList(linkedContacts);
        dest.writeTypedList(contactMethods);
        dest.writeParcelable(presenceJDO, flags);
        dest.writeParcelable(rtmRecentJDO, flags);
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhotoID() {
        return photoID;
    }

    public void setPhotoID(String photoID) {
        this.photoID = photoID;
    }

    public String getEmailID() {
        return emailID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public String getCustomerTitle() {
        return customerTitle;
    }

    public void setCustomerTitle(String customerTitle) {
        this.customerTitle = customerTitle;
    }

    public String getContactActiveStatus() {
        return contactActiveStatus;
    }

    public void setContactActiveStatus(String contactActiveStatus) {
        this.contactActiveStatus = contactActiveStatus;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public Boolean getCustomerVerified() {
        return customerVerified;
    }

    public void setCustomerVerified(Boolean customerVerified) {
        this.customerVerified = customerVerified;
    }

    /**
     * The location as a JSON object string, or null when unknown.
     */
    public String getGeoData() {
        return geoData;
    }

    public void setGeoData(String geoData) {
        this.geoData = geoData;
    }

    /**
     * A stream's avatar colour, for Color.parseColor (for example "#3f51b5").
     */
    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getLastReminderID() {
        return lastReminderID;
    }

    public void setLastReminderID(String lastReminderID) {
        this.lastReminderID = lastReminderID;
    }

    /**
     * A stream's member count.
     */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Sort rank by presence: 1 available, 2 in a meeting, 3 away, 4 offline.
     */
    public int getPresencePriority() {
        return presencePriority;
    }

    public void setPresencePriority(int presencePriority) {
        this.presencePriority = presencePriority;
    }

    // Jackson names this property guestStream from the is-prefixed getter.
    public boolean isGuestStream() {
        return guestStream;
    }

    public void setGuestStream(boolean guestStream) {
        this.guestStream = guestStream;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public EntityType getType() {
        return type;
    }

    public void setType(EntityType type) {
        this.type = type;
    }

    public ContactType getUserType() {
        return userType;
    }

    public void setUserType(ContactType userType) {
        this.userType = userType;
    }

    /**
     * A stream's member ids.
     */
    public List<String> getLinkedContacts() {
        return linkedContacts;
    }

    public void setLinkedContacts(List<String> linkedContacts) {
        this.linkedContacts = linkedContacts;
    }

    public List<ContactMethod> getContactMethods() {
        return contactMethods;
    }

    public void setContactMethods(List<ContactMethod> contactMethods) {
        this.contactMethods = contactMethods;
    }

    public PresenceJDO getPresenceJDO() {
        return presenceJDO;
    }

    public void setPresenceJDO(PresenceJDO presenceJDO) {
        this.presenceJDO = presenceJDO;
    }

    public RTMRecentJDO getRtmRecentJDO() {
        return rtmRecentJDO;
    }

    public void setRtmRecentJDO(RTMRecentJDO rtmRecentJDO) {
        this.rtmRecentJDO = rtmRecentJDO;
    }

    /**
     * Same as setRtmRecentJDO.
     */
    @JsonIgnore
    public void setRTMRecentInfo(RTMRecentJDO rtmRecentInfo) {
        this.rtmRecentJDO = rtmRecentInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EntityJDO)) return false;
        // Compares IDs only: two entities with the same ID but different names are equal, two with
        // null IDs are equal as well, and an instance of a subclass can equal an EntityJDO.
        return Objects.equals(ID, ((EntityJDO) o).ID);
    }

    @Override
    public int hashCode() {
        // Hashes only ID to stay consistent with equals; a null ID hashes to 0.
        return Objects.hashCode(ID);
    }

    @Override
    public String toString() {
        // Prints enum constant names and null for absent fields, for example type=COLLAB,
        // userType=null.
        return "EntityJDO{ID=" + ID + ", name=" + name + ", type=" + type + ", userType=" + userType + "}";
    }
}
