/*
 * Carries one reminder entry that Jackson fills through its setters, ignoring unknown properties;
 * the no-argument constructor keeps the empty collections below, and the three-argument
 * constructor replaces them with whatever is passed.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One reminder entry of an interaction's reminderInfo JSON: the action ("Reminder"), the users it
 * is for, and custom properties such as "ReminderId" with the reminder ids.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReminderInfoJDO {

    private String action;
    /**
     * Starts empty, so an entry read from JSON without users gives an empty list rather than null;
     * the setter and the full constructor can still store null.
     */
    private ArrayList<String> users = new ArrayList<>();
    private HashMap<String, ArrayList<String>> actionCustomProperty = new HashMap<>();

    public ReminderInfoJDO() {
    }

    public ReminderInfoJDO(String action, ArrayList<String> users, HashMap<String, ArrayList<String>> actionCustomProperty) {
        this.action = action;
        // Keeps the caller's list itself, so later changes by either side are shared.
        this.users = users;
        this.actionCustomProperty = actionCustomProperty;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ArrayList<String> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<String> users) {
        this.users = users;
    }

    public HashMap<String, ArrayList<String>> getActionCustomProperty() {
        return actionCustomProperty;
    }

    public void setActionCustomProperty(HashMap<String, ArrayList<String>> actionCustomProperty) {
        this.actionCustomProperty = actionCustomProperty;
    }
}
