package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * A stream (group conversation) as the streams API sends it. CommonHelper.streamToEntity turns it
 * into a COLLAB EntityJDO.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamJDO {

    private String id;
    private String acctId;
    private String name;
    private String imageUrl;
    private List<String> members = new ArrayList<>();
    private boolean guestStream;
    private String colorCode;

    public StreamJDO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The owning account's id.
     */
    public String getAcctId() {
        return acctId;
    }

    public void setAcctId(String acctId) {
        this.acctId = acctId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Member user ids.
     */
    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    /**
     * True when members come from more than one account.
     */
    public boolean isGuestStream() {
        return guestStream;
    }

    public void setGuestStream(boolean guestStream) {
        this.guestStream = guestStream;
    }

    /**
     * The stream's avatar colour, as "#rrggbb".
     */
    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }
}
