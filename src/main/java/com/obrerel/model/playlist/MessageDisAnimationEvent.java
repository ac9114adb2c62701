/*
 * Value holder for one message animation step, with its start and end coordinates, message text, a
 * position and a type position set by the constructor.
 */
package com.obrerel.model.playlist;

public class MessageDisAnimationEvent {
    public int startX,startY;
    public int endX,endY;
    public String msg;
    public int pos;
    public int typePos;
    public MessageDisAnimationEvent(int startX, int startY, int endX, int endY, String msg, int pos,int typePos) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.msg = msg;
        this.pos = pos;
        this.typePos=typePos;
    }
}
