package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The invitation a web page hands to the app to share by email: subject and body.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReferAFriend {

    private String mailSubject;
    private String mailBody;

    public ReferAFriend() {
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public String getMailBody() {
        return mailBody;
    }

    public void setMailBody(String mailBody) {
        this.mailBody = mailBody;
    }
}
