package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A brand's outbound SMS setting from the SMS_Outbound_Option remote config: whether sending SMS
 * is blocked, and the registration link and text shown instead.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsBlockJDO {

    private boolean smsBlocked;
    private String registerLink;
    private String description;

    public SmsBlockJDO() {
    }

    public boolean getSmsBlocked() {
        return smsBlocked;
    }

    public void setSmsBlocked(boolean smsBlocked) {
        this.smsBlocked = smsBlocked;
    }

    public String getRegisterLink() {
        return registerLink;
    }

    public void setRegisterLink(String registerLink) {
        this.registerLink = registerLink;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
