package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A support-chat push message, kept in the chat_support_notification JSON list whose lines the
 * support notification shows.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatSuppNotificationJDO {

    private String chatMessage;
    private String convId;
    private String messageID;
    private String msgType;
    private String senderID;
    private long time;

    public ChatSuppNotificationJDO() {
    }

    /**
     * The line shown in the notification.
     */
    public String getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(String chatMessage) {
        this.chatMessage = chatMessage;
    }

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    /**
     * When the message was created, in epoch milliseconds.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
