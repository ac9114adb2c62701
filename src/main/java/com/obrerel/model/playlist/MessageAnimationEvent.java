/*
 * Value holder for one message animation, with its start and end coordinates, message text, a
 * start-or-end flag and a position, all filled once by the constructor.
 */
package com.obrerel.model.playlist;

public class MessageAnimationEvent {
    public int startX,startY;
    public int endX,endY;
    public String msg;
    public boolean AnimationStartOrEnd;
    public int pos;
    public MessageAnimationEvent(int startX, int startY, int endX, int endY, String msg, boolean AnimationStartOrEnd,int pos) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.msg = msg;
        this.AnimationStartOrEnd = AnimationStartOrEnd;
        this.pos=pos;
    }
}
