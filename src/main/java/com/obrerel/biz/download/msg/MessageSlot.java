package com.obrerel.biz.download.msg;

/**
 * A pending flag on a slot key of MessageDispatcher, and the message that carries it.
 */
public class MessageSlot {

    private final String itemId;
    private final int flag;

    public MessageSlot(String itemId, int flag) {
        this.itemId = itemId;
        this.flag = flag;
    }

    public String getItemId() {
        return itemId;
    }

    public int getFlag() {
        return flag;
    }
}
