/*
 * Holds one asset account's number, title, id, time zone and four flags. The account number is the
 * primary key and is kept non-null: it starts as an empty string, and both setAccountNo and the
 * Parcel constructor turn null into an empty string. The Parcel constructor reads the eight fields
 * in exactly the order writeToParcel writes them, with each boolean sent as one byte. cloneObject
 * copies the same eight fields.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A phone line (asset account) the user's inbox covers, keyed by its account number. Stored by
 * Room in asset_accounts_table and passed between inbox screens as a Parcelable list.
 */
@Entity(tableName = "asset_accounts_table")
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class AssetAccount implements Parcelable {

    // Room needs a non-null primary key, so the field starts empty rather than null before
    // setAccountNo is called.
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "account_no")
    private String accountNo = "";

    @ColumnInfo(name = "title")
    private String title;

    @ColumnInfo(name = "asset_account_id")
    private String assetAccountId;

    @ColumnInfo(name = "is_asset_active")
    private boolean active;

    /**
     * Nullable: added in database version 2, so older rows hold NULL.
     */
    @ColumnInfo(name = "time_zone")
    private String timeZone;

    @ColumnInfo(name = "is_call_record_enabled")
    private boolean callRecordEnabled;

    @ColumnInfo(name = "is_primary")
    private boolean primary;

    @ColumnInfo(name = "is_hipaa")
    private boolean hipaa;

    // The constructor Room builds rows with, since the Parcel constructor is marked @Ignore.
    public AssetAccount() {
    }

    @Ignore
    protected AssetAccount(Parcel in) {
        String number = in.readString();
        // A null written by writeToParcel comes back as null here and is turned into an empty
        // string to keep the key non-null.
        accountNo = number == null ? "" : number;
        title = in.readString();
        assetAccountId = in.readString();
        // Any non-zero byte reads as true; writeToParcel writes 1 or 0.
        active = in.readByte() != 0;
        // Read between active and callRecordEnabled to match the write order; moving one read
        // without the matching write shifts every later value.
        timeZone = in.readString();
        callRecordEnabled = in.readByte() != 0;
        primary = in.readByte() != 0;
        hipaa = in.readByte() != 0;
    }

    public static final Creator<AssetAccount> CREATOR = new Creator<AssetAccount>() {
        @Override
        public AssetAccount createFromParcel(Parcel in) {
            return new AssetAccount(in);
        }

        @Override
        public AssetAccount[] newArray(int size) {
            return new AssetAccount[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must stay identical to the reads in the Parcel constructor.
        dest.writeString(accountNo);
        dest.writeString(title);
        dest.writeString(assetAccountId);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(timeZone);
        dest.writeByte((byte) (callRecordEnabled ? 1 : 0));
        dest.writeByte((byte) (primary ? 1 : 0));
        dest.writeByte((byte) (hipaa ? 1 : 0));
    }

    /**
     * A copy that shares nothing with this account.
     */
    public AssetAccount cloneObject() {
        // Copying each field is enough, since every field is a String or a primitive.
        AssetAccount copy = new AssetAccount();
        copy.accountNo = accountNo;
        copy.title = title;
        copy.assetAccountId = assetAccountId;
        copy.active = active;
        copy.timeZone = timeZone;
        copy.callRecordEnabled = callRecordEnabled;
        copy.primary = primary;
        copy.hipaa = hipaa;
        return copy;
    }

    @NonNull
    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(@NonNull String accountNo) {
        // Coerces null to an empty string, since Java callers can still pass null despite the
        // annotation.
        this.accountNo = accountNo == null ? "" : accountNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAssetAccountId() {
        return assetAccountId;
    }

    public void setAssetAccountId(String assetAccountId) {
        this.assetAccountId = assetAccountId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isCallRecordEnabled() {
        return callRecordEnabled;
    }

    public void setCallRecordEnabled(boolean callRecordEnabled) {
        this.callRecordEnabled = callRecordEnabled;
    }

    /**
     * The user's default account.
     */
    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    /**
     * A HIPAA-restricted account, whose interactions may not be shared.
     */
    public boolean isHipaa() {
        return hipaa;
    }

    public void setHipaa(boolean hipaa) {
        this.hipaa = hipaa;
    }

    /**
     * Same as isHipaa.
     */
    @JsonIgnore
    public boolean isHIPPA() {
        // @JsonIgnore keeps Jackson from emitting a second property for this getter next to the
        // one from isHipaa.
        return hipaa;
    }
}
