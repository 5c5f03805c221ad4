package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * The file of a file-transfer chat message, as kept in the chat file table. Also read with Jackson
 * from a transfer's JSON, whose keys are contentType, size, chatMessageObjStr and imageInfo.
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class FileTransferMessageJDO implements Parcelable {

    private String fileId;
    private String messageId;
    private String fileLink;
    private String fileName;
    @JsonAlias("contentType")
    private String fileContentType;
    @JsonAlias("size")
    private long fileSize;
    @JsonAlias("chatMessageObjStr")
    private String chatMessageObj;
    private String downloadLink;
    private String thumbnail;
    private String fileInfo;
    private String fileType;

    public FileTransferMessageJDO() {
    }

    protected FileTransferMessageJDO(Parcel in) {
        fileId = in.readString();
        messageId = in.readString();
        fileLink = in.readString();
        fileName = in.readString();
        fileContentType = in.readString();
        fileSize = in.readLong();
        chatMessageObj = in.readString();
        downloadLink = in.readString();
        thumbnail = in.readString();
        fileInfo = in.readString();
        fileType = in.readString();
    }

    public static final Creator<FileTransferMessageJDO> CREATOR = new Creator<FileTransferMessageJDO>() {
        @Override
        public FileTransferMessageJDO createFromParcel(Parcel in) {
            return new FileTransferMessageJDO(in);
        }

        @Override
        public FileTransferMessageJDO[] newArray(int size) {
            return new FileTransferMessageJDO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeString(messageId);
        dest.writeString(fileLink);
        dest.writeString(fileName);
        dest.writeString(fileContentType);
        dest.writeLong(fileSize);
        dest.writeString(chatMessageObj);
        dest.writeString(downloadLink);
        dest.writeString(thumbnail);
        dest.writeString(fileInfo);
        dest.writeString(fileType);
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * The chat message the file belongs to.
     */
    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The MIME type, for example image/png.
     */
    public String getFileContentType() {
        return fileContentType;
    }

    public void setFileContentType(String fileContentType) {
        this.fileContentType = fileContentType;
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

    /**
     * The text shown for the file in chat, for example "Ann has sent a file : a.png".
     */
    public String getChatMessageObj() {
        return chatMessageObj;
    }

    public void setChatMessageObj(String chatMessageObj) {
        this.chatMessageObj = chatMessageObj;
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
     * The image info (dimensions) as a JSON object string.
     */
    public String getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(String fileInfo) {
        this.fileInfo = fileInfo;
    }

    /**
     * A transfer's imageInfo object, kept as its JSON text in fileInfo.
     */
    @JsonProperty("imageInfo")
    private void setImageInfo(JsonNode imageInfo) {
        if (imageInfo != null && !imageInfo.isNull()) {
            fileInfo = imageInfo.isTextual() ? imageInfo.asText() : imageInfo.toString();
        }
    }

    /**
     * The kind of file, for example image; falls back to the content type.
     */
    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
