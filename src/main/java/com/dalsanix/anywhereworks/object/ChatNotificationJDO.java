package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * A chat push as the chat notifier receives it: {msg, sender, convId, msgType, msgId, time, type,
 * chatType}. The conversation id is a stream id, or the two user ids joined by a comma.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatNotificationJDO {

    private String convId;
    @JsonAlias("sender")
    private String sourceID;
    private String msgType;
    private String msgId;
    private String time;
    private String type;
    private String chatType;
    private JsonNode msg;

    public ChatNotificationJDO() {
    }

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    /**
     * The sender's user id.
     */
    public String getSourceID() {
        return sourceID;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * "user" or "stream".
     */
    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    /**
     * The message object (content and meta) as sent.
     */
    public JsonNode getMsg() {
        return msg;
    }

    public void setMsg(JsonNode msg) {
        this.msg = msg;
    }
}
