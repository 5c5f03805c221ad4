package com.dalsanix.anywhereworks.database;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A file attached to a feed post, as the feed API sends it in attachmentLinks. Lists of these go
 * to the image viewer as a Serializable extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedsAttachmentJDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String link;

    public FeedsAttachmentJDO() {
    }

    /**
     * The file's link, turned into an image URL by ImageUrlBuilder.
     */
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
