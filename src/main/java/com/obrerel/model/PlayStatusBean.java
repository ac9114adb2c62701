/*
 * Pairs an Item with a play-state string; the state is free text and nothing here checks its
 * value.
 */
package com.obrerel.model;

public class PlayStatusBean {

    private Item itemFile;
    private String playState;

    public Item getItemFile() {
        return itemFile;
    }

    public String getPlayState() {
        return playState;
    }

    public void setItemFile(Item itemFile) {
        this.itemFile = itemFile;
    }

    public void setPlayState(String playState) {
        this.playState = playState;
    }
}
