/*
 * Holds one recent file's fields for Jackson, which creates the object with the no-argument
 * constructor, fills each field through its setter and skips JSON properties that have no setter;
 * the getters return the values when the object is written out.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A recently shared file (an image) from the files API or from an incoming file transfer. The
 * image info object is kept as its JSON text in imageMetaData.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecentFileJDO {

    /**
     * Stays null when the JSON has no fileId, as do the other String fields whose properties are
     * not sent.
     */
    private String fileId;
    private String userId;
    private String slug;
    private String title;
    private String mimeType;
    private String fileType;
    private String accessType;
    private String imageMetaData;
    private String fileRAWUrl;
    private String downloadLink;
    private String thumbnail;
    /**
     * The three long fields keep 0 when their properties are absent, so a stored 0 cannot be told
     * apart from a missing value.
     */
    private long fileSize;
    private long createdAt;
    private long updatedAt;

    /**
     * Jackson needs this no-argument constructor to create the object before it calls the setters.
     */
    public RecentFileJDO() {
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Who shared the file.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /**
     * "public" or "private".
     */
    public String getAccessType() {
        return accessType;
    }

    /**
     * Stored as given; nothing here limits it to the two values named above.
     */
    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    /**
     * The image info (dimensions) as a JSON object string.
     */
    public String getImageMetaData() {
        return imageMetaData;
    }

    public void setImageMetaData(String imageMetaData) {
        // The text is stored as given; nothing here parses it or checks that it is JSON.
        this.imageMetaData = imageMetaData;
    }

    /**
     * The file's own link.
     */
    public String getFileRAWUrl() {
        return fileRAWUrl;
    }

    /**
     * Jackson maps the JSON property fileRAWUrl here, the name it derives by lowercasing only the
     * leading F of the setter's name.
     */
    public void setFileRAWUrl(String fileRAWUrl) {
        this.fileRAWUrl = fileRAWUrl;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Size in bytes.
     */
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
