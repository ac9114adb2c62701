/*
 * Adapter list entry whose view type is the tagType passed to the constructor, returned unchanged
 * whether or not it equals TagHead or TagContent.
 */
package com.obrerel.model.playlist;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class TagItem implements MultiItemEntity, Serializable {
    public static final int TagContent =1;
    public static final int TagHead =0;
    public int tagType;
    public TagItem( int tagType){
        this.tagType=tagType;
    }

    @Override
    public int getItemType() {
        return tagType;
    }
}
