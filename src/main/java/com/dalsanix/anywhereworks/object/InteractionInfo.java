package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One titled field of an interaction's details, for example "Phone Number" with its number, or a
 * free-text value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InteractionInfo {

    private String interactionId;
    private String title;
    private String number;
    private String value;

    public InteractionInfo() {
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The phone number, for a "Phone Number" field.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
