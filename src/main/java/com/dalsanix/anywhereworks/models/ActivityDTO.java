package com.dalsanix.anywhereworks.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact activity API's reply: the contact's activities, newest first.
 */
public class ActivityDTO {

    private List<Activity> activities = new ArrayList<>();

    public List<Activity> getActivities() {
        return activities;
    }

    public void setActivities(List<Activity> activities) {
        this.activities = activities;
    }
}
