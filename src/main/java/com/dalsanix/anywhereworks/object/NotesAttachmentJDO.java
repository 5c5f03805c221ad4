package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * An image attached to an interaction note. Lists of these go to the image viewer as a
 * Serializable extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotesAttachmentJDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileUrl;

    public NotesAttachmentJDO() {
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
