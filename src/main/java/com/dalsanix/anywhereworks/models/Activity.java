package com.dalsanix.anywhereworks.models;

/**
 * One entry of a contact's activity (a call answered, made or missed, a message): its kind
 * (actionType, as "InboundCall", "OutboundCall", "MissedCall", "AnsweringService"), the numbers,
 * the staff member who handled it and when it happened (createdAt, epoch milliseconds).
 */
public class Activity {

    private String actionType;
    private String fromNumber;
    private String toNumber;
    private String staffName;
    private Long createdAt;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getFromNumber() {
        return fromNumber;
    }

    public void setFromNumber(String fromNumber) {
        this.fromNumber = fromNumber;
    }

    public String getToNumber() {
        return toNumber;
    }

    public void setToNumber(String toNumber) {
        this.toNumber = toNumber;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }
}
