/*
 * Wraps a tag in an event and, as a side effect, sets that tag's fromMsg to msgStateShow.
 */
package com.obrerel.model.playlist;

public class MessageTagEvent {
    public CategoryTag categoryTag;
    public MessageTagEvent(CategoryTag categoryTag){
        this.categoryTag=categoryTag;
        categoryTag.fromMsg= CategoryTag.msgStateShow;
    }
}
