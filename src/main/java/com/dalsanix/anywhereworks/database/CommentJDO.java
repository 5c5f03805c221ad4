package com.dalsanix.anywhereworks.database;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A comment on a feed post, the element type CommentListTypeReference reads lists of with
 * Jackson. No code reads its properties, so none are mapped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentJDO {

    public CommentJDO() {
    }
}
