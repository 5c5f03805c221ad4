package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

/**
 * An entry of the notification overlay, from the notification API or the notification socket: who
 * caused it (srcUserId), whom it is for (userId), the feed it points at (typeId) and whether it
 * was read. Broadcast as a Serializable extra; compared by id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationJDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String srcUserId;
    private String typeId;
    private String photoId;
    private boolean read;

    public NotificationJDO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSrcUserId() {
        return srcUserId;
    }

    public void setSrcUserId(String srcUserId) {
        this.srcUserId = srcUserId;
    }

    /**
     * The feed the notification is about; the part before "/" is the feed id.
     */
    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * The source user's avatar, copied from the contact table.
     */
    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NotificationJDO)) return false;
        return Objects.equals(id, ((NotificationJDO) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return "NotificationJDO{id=" + id + ", srcUserId=" + srcUserId + ", typeId=" + typeId + ", read=" + read + "}";
    }
}
