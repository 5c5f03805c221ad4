/*
 * Holds one contact method that Jackson reads from JSON and that travels inside a parcelled
 * Contact or EntityJDO, or inside a serialized Contact. Its Parcel constructor and writeToParcel
 * must list the fields in the same order, because the parcel stores values without names. The
 * primary flag is kept nullable but exposed as a plain boolean.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One way to reach a contact: an email address or a phone number, with its status and whether it
 * is the contact's primary one. Rows of contact_method_table.
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class ContactMethod implements Parcelable, Serializable {

    // Fixed so that a serialized Contact holding this object in its list does not depend on a
    // computed class hash.
    private static final long serialVersionUID = 1L;

    private String id;
    private String contactId;
    private String type;
    private String value;
    private String scope;
    private String status;
    private String subType;
    private String subTypeId;
    // A Boolean rather than a boolean, so an absent flag stays null; writeValue and readValue
    // carry that null through a parcel, and isPrimary() reads it as false.
    private Boolean isPrimary;

    public ContactMethod() {
    }

    protected ContactMethod(Parcel in) {
        id = in.readString();
        contactId = in.readString();
        type = in.readString();
        value = in.readString();
        scope = in.readString();
        status = in.readString();
        subType = in.readString();
        subTypeId = in.readString();
        // readValue returns what writeValue tagged, here a Boolean or null, which makes the cast
        // hold as long as the write side keeps the same type.
        isPrimary = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Creator<ContactMethod> CREATOR = new Creator<ContactMethod>() {
        @Override
        public ContactMethod createFromParcel(Parcel in) {
            return new ContactMethod(in);
        }

        @Override
        public ContactMethod[] newArray(int size) {
            return new ContactMethod[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(contactId);
        dest.writeString(type);
        dest.writeString(value);
        dest.writeString(scope);
        dest.writeString(status);
        dest.writeString(subType);
        dest.writeString(subTypeId);
        // writeValue records a type tag before the value, so a null flag is preserved instead of
        // becoming false.
        dest.writeValue(isPrimary);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    /**
     * "email" or "phone".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The address or number itself.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * ACTIVE for a usable method.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * For phones, for example "callerid"; such methods are never shown as a contact's number.
     */
    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSubTypeId() {
        return subTypeId;
    }

    public void setSubTypeId(String subTypeId) {
        this.subTypeId = subTypeId;
    }

    /**
     * An unset flag counts as not primary.
     */
    @JsonProperty("isPrimary")
    public boolean isPrimary() {
        // Unboxing a null Boolean would throw NullPointerException, hence the null check: null
        // gives false, FALSE gives false and TRUE gives true.
        return isPrimary != null && isPrimary;
    }

    // Without these annotations Jackson would name the property primary after the isPrimary()
    // getter; here output uses isPrimary, and input accepts isPrimary or primary.
    @JsonProperty("isPrimary")
    @JsonAlias("primary")
    public void setIsPrimary(Boolean isPrimary) {
        this.isPrimary = isPrimary;
    }
}
