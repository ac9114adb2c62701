package com.obrerel.biz.download.msg;

/**
 * One queued message of MessageDispatcher, kept in the msg_record table until it is handled.
 * A flagged message (a favourite, a follow) has a slot key and a 0/1 flag, stored as radioID and
 * radioSel; a keyed message has a tag instead and is never stored. status is 1 while it runs.
 */
public class MessageItem {

    private final String uid;
    private final String msgID;
    private final String msgType;
    private final String jsonContent;
    private final long addTime;
    private String radioID;
    private int radioSel;
    private String tag;
    private int status;

    public MessageItem(String uid, String msgID, String msgType, String jsonContent, long addTime) {
        this.uid = uid;
        this.msgID = msgID;
        this.msgType = msgType;
        this.jsonContent = jsonContent;
        this.addTime = addTime;
    }

    public MessageItem(String uid, String msgID, String msgType, String jsonContent, long addTime,
                       String slotKey, int flag) {
        this(uid, msgID, msgType, jsonContent, addTime);
        this.radioID = slotKey;
        this.radioSel = flag;
    }

    public MessageItem(String uid, String msgID, String msgType, String jsonContent, long addTime, String tag) {
        this(uid, msgID, msgType, jsonContent, addTime);
        this.tag = tag;
    }

    public String getUid() {
        return uid;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getId() {
        return msgID;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getType() {
        return msgType;
    }

    public String getJsonContent() {
        return jsonContent;
    }

    public String getData() {
        return jsonContent;
    }

    public long getAddTime() {
        return addTime;
    }

    public long getCreateTime() {
        return addTime;
    }

    public String getRadioID() {
        return radioID;
    }

    public void setRadioID(String radioID) {
        this.radioID = radioID;
    }

    public String getSlotKey() {
        return radioID;
    }

    public int getRadioSel() {
        return radioSel;
    }

    public void setRadioSel(int radioSel) {
        this.radioSel = radioSel;
    }

    public int getFlag() {
        return radioSel;
    }

    public String getTag() {
        return tag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
