package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A span of working hours, start and end in minutes after midnight (480 to 1020 is 8am to 5pm).
 * Either one entry per day (key and day are the day code, such as "MO") or one entry for the days
 * sharing a span (key "start:end", days the day codes). Equality compares keys alone, so a probe
 * holding only a key finds its entry with indexOf or contains.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkingHourJDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Public so that Kotlin callers can assign it (jdo.key = ...), since setKey returns this.
     */
    public String key = "";
    private String day;
    private Set<String> days = new HashSet<>();
    private int startTime;
    private int endTime;

    public WorkingHourJDO() {
    }

    public WorkingHourJDO(String key) {
        this.key = key;
    }

    public WorkingHourJDO(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public WorkingHourJDO(int startTime, int endTime, Set<String> days) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.days = days;
    }

    /**
     * A copy with its own day set.
     */
    public WorkingHourJDO copyObject() {
        WorkingHourJDO copy = new WorkingHourJDO(startTime, endTime, new HashSet<>(days));
        copy.key = key;
        copy.day = day;
        return copy;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns this, so a probe can be re-keyed inline: list.contains(probe.setKey("TU")).
     */
    public WorkingHourJDO setKey(String key) {
        this.key = key;
        return this;
    }

    /**
     * A day code (MO to SU), or "WeekDays" or "AllDays" for a merged entry.
     */
    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public Set<String> getDays() {
        return days;
    }

    public void setDays(Set<String> days) {
        this.days = days;
    }

    public void addDays(String day) {
        days.add(day);
    }

    public void removeDays(String day) {
        days.remove(day);
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WorkingHourJDO)) return false;
        return Objects.equals(key, ((WorkingHourJDO) o).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }
}
