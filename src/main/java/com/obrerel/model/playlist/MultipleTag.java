/*
 * List entry for a multi-type adapter. It is either a header that carries only a name or a content
 * row that carries a tag list, and getItemType tells the two apart from which fields are set.
 */
package com.obrerel.model.playlist;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

public class MultipleTag implements MultiItemEntity, Serializable {
    public  static final int MultipleTagHead =0;
    public static final int MultipleTagContent =1;
    public String name;
    public List<CategoryTag> tags;
    public MultipleTag(String name){
        this.name=name;
    }
    public MultipleTag(List<CategoryTag> tags){
        this.tags=tags;
    }
    public MultipleTag(List<CategoryTag> tags,String name){
        this.tags=tags;
        this.name=name;
    }
    @Override
    public int getItemType() {
        // Only a name with no tags gives a head, so the name-only constructor is the only way to
        // get one; a tag list, with or without a name, gives content.
        if (name!=null&&tags==null){
            return MultipleTagHead;
        }
        return MultipleTagContent;
    }
}
