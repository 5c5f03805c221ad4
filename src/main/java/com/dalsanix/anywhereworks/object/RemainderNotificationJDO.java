package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A reminder that has come due, as shown in the system notification. Reminders of one context
 * (pContextId: a user or stream id) are grouped into one notification, and the groups are kept as
 * JSON under remainder_notification. Jackson reads and writes the fields under their own names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class RemainderNotificationJDO {

    private String pSenderId;
    private String pRemainderId;
    private String pConversationType;
    private String pMessageType;
    private String pContextId;
    private String pStatus;
    private String pTitle;
    private long pTime;
    private String pContent;
    private String pFileUrlLink;
    private String pFileName;
    private String pContentType;
    private String pNote;

    public RemainderNotificationJDO() {
    }

    /**
     * @param pSenderId         who sent the message the reminder is on
     * @param pRemainderId      the reminder's id, or ""
     * @param pConversationType DIRECT, CUSTOMER or STREAM
     * @param pMessageType      the message type, for example chat or file-transfer
     * @param pContextId        the user or stream the reminder belongs to
     * @param pStatus           the reminder status, for example SENT
     * @param pTitle            the notification title
     * @param pTime             the reminder time in epoch milliseconds
     * @param pContent          the message text
     * @param pFileUrlLink      a file's link, or ""
     * @param pFileName         a file's name, or ""
     * @param pContentType      a file's content type, or the message type
     * @param pNote             the reminder note, or ""
     */
    public RemainderNotificationJDO(String pSenderId, String pRemainderId, String pConversationType,
                                    String pMessageType, String pContextId, String pStatus,
                                    String pTitle, long pTime, String pContent, String pFileUrlLink,
                                    String pFileName, String pContentType, String pNote) {
        this.pSenderId = pSenderId;
        this.pRemainderId = pRemainderId;
        this.pConversationType = pConversationType;
        this.pMessageType = pMessageType;
        this.pContextId = pContextId;
        this.pStatus = pStatus;
        this.pTitle = pTitle;
        this.pTime = pTime;
        this.pContent = pContent;
        this.pFileUrlLink = pFileUrlLink;
        this.pFileName = pFileName;
        this.pContentType = pContentType;
        this.pNote = pNote;
    }

    public String getPSenderId() {
        return pSenderId;
    }

    public void setPSenderId(String pSenderId) {
        this.pSenderId = pSenderId;
    }

    public String getPRemainderId() {
        return pRemainderId;
    }

    public void setPRemainderId(String pRemainderId) {
        this.pRemainderId = pRemainderId;
    }

    public String getPConversationType() {
        return pConversationType;
    }

    public void setPConversationType(String pConversationType) {
        this.pConversationType = pConversationType;
    }

    public String getPMessageType() {
        return pMessageType;
    }

    public void setPMessageType(String pMessageType) {
        this.pMessageType = pMessageType;
    }

    public String getPContextId() {
        return pContextId;
    }

    public void setPContextId(String pContextId) {
        this.pContextId = pContextId;
    }

    public String getPStatus() {
        return pStatus;
    }

    public void setPStatus(String pStatus) {
        this.pStatus = pStatus;
    }

    public String getPTitle() {
        return pTitle;
    }

    public void setPTitle(String pTitle) {
        this.pTitle = pTitle;
    }

    public long getPTime() {
        return pTime;
    }

    public void setPTime(long pTime) {
        this.pTime = pTime;
    }

    public String getPContent() {
        return pContent;
    }

    public void setPContent(String pContent) {
        this.pContent = pContent;
    }

    public String getPFileUrlLink() {
        return pFileUrlLink;
    }

    public void setPFileUrlLink(String pFileUrlLink) {
        this.pFileUrlLink = pFileUrlLink;
    }

    public String getPFileName() {
        return pFileName;
    }

    public void setPFileName(String pFileName) {
        this.pFileName = pFileName;
    }

    public String getPContentType() {
        return pContentType;
    }

    public void setPContentType(String pContentType) {
        this.pContentType = pContentType;
    }

    public String getPNote() {
        return pNote;
    }

    public void setPNote(String pNote) {
        this.pNote = pNote;
    }
}
