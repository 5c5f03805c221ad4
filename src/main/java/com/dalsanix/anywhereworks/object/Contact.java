/*
 * Holds one person record that Jackson fills from JSON and that Android can pass between
 * components either as a Parcelable or through Java serialization. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so a field that is added, removed or
 * moved must change in both places together. userType crosses the parcel as its constant name, and
 * contactMethods crosses as a typed list in which each ContactMethod writes and reads itself.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user or customer record as the server sends it and as contact_table stores it. It becomes an
 * EntityJDO for display through CommonHelper.contactToEntity.
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class Contact implements Parcelable, Serializable {

    // Fixing the version means Java serialization does not depend on a computed class hash;
    // ContactMethod, held in contactMethods, is Serializable too.
    private static final long serialVersionUID = 1L;

    private String id;
    private String accountId;
    private String firstName;
    private String lastName;
    private String title;
    private String status;
    private String login;
    private String photoID;
    private String scope;
    private boolean contactIsVerifiedOrNot;
    private EntityJDO.ContactType userType;
    // Starts empty, so a payload without contactMethods yields an empty list; a JSON null or
    // setContactMethods(null) leaves it null, and a null list also comes back null after a parcel
    // round trip.
    private List<ContactMethod> contactMethods = new ArrayList<>();

    public Contact() {
    }

    // Must mirror writeToParcel field for field, because a Parcel has no keys and one mismatch
    // shifts every later read onto the wrong value.
    protected Contact(Parcel in) {
        id = in.readString();
        accountId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        title = in.readString();
        status = in.readString();
        login = in.readString();
        photoID = in.readString();
        scope = in.readString();
        contactIsVerifiedOrNot = in.readByte() != 0;
        String userTypeName = in.readString();
        // Decoded with valueOf on the constant name that writeToParcel wrote, not with
        // ContactType.fromValue; valueOf throws IllegalArgumentException for a name that matches
        // no constant.
        userType = userTypeName == null ? null : EntityJDO.ContactType.valueOf(userTypeName);
        contactMethods = in.createTypedArrayList(ContactMethod.CREATOR);
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(accountId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(title);
        dest.writeString(status);
        dest.writeString(login);
        dest.writeString(photoID);
        dest.writeString(scope);
        // Stored as one byte, 1 for true and 0 for false; the constructor treats any nonzero byte
        // as true.
        dest.writeByte((byte) (contactIsVerifiedOrNot ? 1 : 0));
        // Writes the constant name, for example CUSTOMER, rather than getValue's lower-case text,
        // because the reader uses valueOf; a null type is written as a null string.
        dest.writeString(userType == null ? null : userType.name());
        dest.writeTypedList(contactMethods);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * ACTIVE, or for example DELETED for a removed contact.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The sign-in email.
     */
    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * The avatar URL; the server calls it photoId.
     */
    @JsonProperty("photoId")
    public String getPhotoID() {
        return photoID;
    }

    // Input accepts either photoId or photoID, while the getter's annotation makes output always
    // use photoId.
    @JsonProperty("photoId")
    @JsonAlias("photoID")
    public void setPhotoID(String photoID) {
        this.photoID = photoID;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public boolean getContactIsVerifiedOrNot() {
        return contactIsVerifiedOrNot;
    }

    // Input accepts the getter-derived key contactIsVerifiedOrNot and also verified or isVerified;
    // output always uses contactIsVerifiedOrNot, and a missing key leaves false.
    @JsonAlias({"verified", "isVerified"})
    public void setContactIsVerifiedOrNot(boolean contactIsVerifiedOrNot) {
        this.contactIsVerifiedOrNot = contactIsVerifiedOrNot;
    }

    // Jackson reads this through ContactType.fromValue, so "customer" and "CUSTOMER" both give
    // CUSTOMER, and an unrecognised string gives null.
    public EntityJDO.ContactType getUserType() {
        return userType;
    }

    public void setUserType(EntityJDO.ContactType userType) {
        this.userType = userType;
    }

    // Returns the held list itself, so changes made through it alter this Contact and what
    // writeToParcel writes.
    public List<ContactMethod> getContactMethods() {
        return contactMethods;
    }

    public void setContactMethods(List<ContactMethod> contactMethods) {
        this.contactMethods = contactMethods;
    }
}
