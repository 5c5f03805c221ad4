package com.dalsanix.anywhereworks.object;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user's role on an account or a stream (OWNER, ADMIN, MEMBER and so on). Stored by Room in
 * role_table, one row per user, type and type id.
 */
@Entity(tableName = "role_table", primaryKeys = {"userId", "type", "typeId"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoleJDONew {

    @NonNull
    private String userId = "";

    /**
     * What the role is on, for example "account" or "stream".
     */
    @NonNull
    private String type = "";

    /**
     * The id of that account or stream.
     */
    @NonNull
    private String typeId = "";

    private String role;

    public RoleJDONew() {
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public void setUserId(@NonNull String userId) {
        this.userId = userId == null ? "" : userId;
    }

    @NonNull
    public String getType() {
        return type;
    }

    public void setType(@NonNull String type) {
        this.type = type == null ? "" : type;
    }

    @NonNull
    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(@NonNull String typeId) {
        this.typeId = typeId == null ? "" : typeId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
