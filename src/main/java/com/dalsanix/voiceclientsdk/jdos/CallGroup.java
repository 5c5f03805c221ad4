package com.dalsanix.voiceclientsdk.jdos;

import java.util.List;

/**
 * One row of the call history: calls in a row with the same contact, newest first. Two groups are
 * equal when they name the same contact; groups without a contact id (null or the text "null")
 * equal only themselves.
 */
public class CallGroup {
    private final List<VoiceActivityJdo> calls;
    private String contactId;

    public CallGroup(List<VoiceActivityJdo> calls, String contactId) {
        this.calls = calls;
        this.contactId = contactId;
    }

    public List<VoiceActivityJdo> getCalls() {
        return calls;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    private boolean hasContact() {
        return contactId != null && !contactId.equals("null");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CallGroup) || !hasContact()) {
            return false;
        }
        return contactId.equals(((CallGroup) o).contactId);
    }

    @Override
    public int hashCode() {
        return hasContact() ? contactId.hashCode() : System.identityHashCode(this);
    }
}
