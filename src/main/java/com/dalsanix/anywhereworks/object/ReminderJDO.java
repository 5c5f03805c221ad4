package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Objects;

/**
 * A scheduled reminder from the reminders API. Its meta holds, under "data", the message or
 * interaction the reminder is on. Compared by id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReminderJDO {

    private String id;
    private HashMap<String, Object> meta = new HashMap<>();
    /** When the reminder fires, in epoch milliseconds. */
    private Long time;
    /** The note written with the reminder; may be null. */
    private String note;

    public ReminderJDO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public HashMap<String, Object> getMeta() {
        return meta;
    }

    public void setMeta(HashMap<String, Object> meta) {
        this.meta = meta;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReminderJDO)) return false;
        return Objects.equals(id, ((ReminderJDO) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
