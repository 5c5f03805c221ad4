package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A link preview shown under a feed: the page's image and title. Passed to the comments screen as
 * a Serializable extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PreviewJDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String image;
    private String title;

    public PreviewJDO() {
    }

    /**
     * The preview image's URL.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
