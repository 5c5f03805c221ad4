package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The app's feature flags and settings from the app's remote config entry. Jackson reads the
 * fields under their own names. A key missing from the config keeps the default given here: on
 * for the main tabs and for the flags the app reads with a default of true, off for the rest.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class AppConfigJDO {

    private boolean inboxEnabled = true;
    private boolean chatEnabled = true;
    private boolean phoneEnabled = true;
    private boolean moreEnabled = true;
    private boolean updateEnabled = true;
    private boolean customerEnabled = true;
    private boolean reminderEnabled = true;
    private boolean sentryEnabled = true;
    private boolean forwardSmsEnabled = false;
    private boolean invitePeopleEnabled = false;
    private boolean smartLookEnabled = false;
    private boolean publishStatusEventEnabled = false;
    private boolean credentialManagerFallBackFlowEnabled = false;
    /**
     * Days a call recording is kept.
     */
    private int call_recording_duration;
    /**
     * The OAuth web client id for Google sign-in.
     */
    private String serverClientID;

    public AppConfigJDO() {
    }

    /**
     * The inbox tab.
     */
    public boolean getInboxEnabled() {
        return inboxEnabled;
    }

    /**
     * The chat tab.
     */
    public boolean getChatEnabled() {
        return chatEnabled;
    }

    /**
     * The phone tab.
     */
    public boolean getPhoneEnabled() {
        return phoneEnabled;
    }

    /**
     * The more tab.
     */
    public boolean getMoreEnabled() {
        return moreEnabled;
    }

    /**
     * In-app update prompts.
     */
    public boolean getUpdateEnabled() {
        return updateEnabled;
    }

    /**
     * Customer contacts and search.
     */
    public boolean getCustomerEnabled() {
        return customerEnabled;
    }

    /**
     * Reminders.
     */
    public boolean getReminderEnabled() {
        return reminderEnabled;
    }

    /**
     * Crash reporting.
     */
    public boolean getSentryEnabled() {
        return sentryEnabled;
    }

    /**
     * Forwarding SMS.
     */
    public boolean getForwardSmsEnabled() {
        return forwardSmsEnabled;
    }

    /**
     * Inviting people by email.
     */
    public boolean getInvitePeopleEnabled() {
        return invitePeopleEnabled;
    }

    /**
     * Session recording.
     */
    public boolean getSmartLookEnabled() {
        return smartLookEnabled;
    }

    /**
     * Publishing status-change events.
     */
    public boolean getPublishStatusEventEnabled() {
        return publishStatusEventEnabled;
    }

    /**
     * The credential manager fallback sign-in flow.
     */
    public boolean getCredentialManagerFallBackFlowEnabled() {
        return credentialManagerFallBackFlowEnabled;
    }

    public int getCall_recording_duration() {
        return call_recording_duration;
    }

    public String getServerClientID() {
        return serverClientID;
    }
}
