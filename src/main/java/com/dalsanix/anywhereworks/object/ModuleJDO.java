package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Which app modules the signed-in user has: chat and inbox. Stored as JSON under modules_json; an
 * empty object means both are off.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ModuleJDO {

    private boolean chatModule;
    private boolean inboxModule;

    public ModuleJDO() {
    }

    public boolean getChatModule() {
        return chatModule;
    }

    public void setChatModule(boolean chatModule) {
        this.chatModule = chatModule;
    }

    public boolean getInboxModule() {
        return inboxModule;
    }

    public void setInboxModule(boolean inboxModule) {
        this.inboxModule = inboxModule;
    }

    /**
     * Same as getChatModule.
     */
    @JsonIgnore
    public boolean isChatModuleEnabled() {
        return chatModule;
    }

    /**
     * Same as getInboxModule.
     */
    @JsonIgnore
    public boolean isInboxModuleEnabled() {
        return inboxModule;
    }
}
