/*
 * Serializable tag with a name, type and ID; the transient message-origin, visibility, add-state
 * and start-position fields are left out of Java serialization.
 */
package com.obrerel.model.playlist;

import java.io.Serializable;

public class CategoryTag implements Serializable {
    public static  final int msgStateShow=1;
    public String name;
    public String type;
    public int tagID;
    public transient int fromMsg;
    public transient boolean isVisibility;
    public transient boolean isAdd;
    public transient int startX,startY;

    public CategoryTag(String name, int tagID){
        this.name=name;
        this.tagID=tagID;
        this.fromMsg=0;
    }
}
