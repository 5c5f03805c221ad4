package com.dalsanix.anywhereworks.helper;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A participant of a video call room as the room API lists it: the user's id and, once the user
 * has left, when (leftAt, epoch milliseconds; null while still in the call).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Peer {

    private String id;
    private Long leftAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getLeftAt() {
        return leftAt;
    }

    public void setLeftAt(Long leftAt) {
        this.leftAt = leftAt;
    }
}
