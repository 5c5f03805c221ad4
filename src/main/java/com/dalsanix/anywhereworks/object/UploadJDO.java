package com.dalsanix.anywhereworks.object;

import java.util.ArrayList;
import java.util.List;

/**
 * One batch of the file uploader: the files still to upload, the sender's name shown in the chat
 * message, and the users or streams the files are shared with.
 */
public class UploadJDO {

    private List<String> fileUris = new ArrayList<>();
    private String senderName;
    private List<EntityJDO> userEntities;

    public UploadJDO() {
    }

    public UploadJDO(List<String> fileUris, String senderName, List<EntityJDO> userEntities) {
        this.fileUris = fileUris;
        this.senderName = senderName;
        this.userEntities = userEntities;
    }

    /**
     * The files' URIs as strings; each is removed when its upload completes.
     */
    public List<String> getFileUris() {
        return fileUris;
    }

    public void setFileUris(List<String> fileUris) {
        this.fileUris = fileUris;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public List<EntityJDO> getUserEntities() {
        return userEntities;
    }

    public void setUserEntities(List<EntityJDO> userEntities) {
        this.userEntities = userEntities;
    }
}
