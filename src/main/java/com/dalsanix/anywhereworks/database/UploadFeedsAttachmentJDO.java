package com.dalsanix.anywhereworks.database;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A file uploaded for a new feed post, read with Jackson from the uploader's result and written
 * back into the post's attachmentLinks. Every property of the upload result is kept as it came,
 * so the post carries the attachment unchanged.
 */
public class UploadFeedsAttachmentJDO {

    private final Map<String, Object> properties = new LinkedHashMap<>();

    public UploadFeedsAttachmentJDO() {
    }

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }

    @JsonAnySetter
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
