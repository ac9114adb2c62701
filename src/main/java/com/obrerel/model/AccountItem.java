/*
 * Holds the values for one account-list row: a name as text or as an int nameId, an int resId,
 * red-dot and bottom-space flags, and two int type codes. The type the adapter sees comes from
 * bpAccountType, which starts at TYPE_NORMAL; listItemType is stored apart and getItemType never
 * returns it.
 */
package com.obrerel.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AccountItem implements MultiItemEntity {

    /**
     * SOURCE retention drops this annotation at compile time. Its constants are implicitly public
     * static final and are read as ItemType.TYPE_SUBSCRIBE and so on, with values 0 to 3 and 5 to
     * 11. They differ from the class-level constants of the same names: ItemType.TYPE_SUBSCRIBE is
     * 0, but TYPE_SUBSCRIBE is 2.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {
        int TYPE_SUBSCRIBE = 0;
        int TYPE_POINT_CENTER = 1;
        int TYPE_TASK_CENTER = 2;
        int TYPE_GAME_CENTER = 3;
        int TYPE_HELP = 5;
        int TYPE_FEEDBACK = 6;
        int TYPE_ARTIST = 7;
        int TYPE_THEME = 8;
        int TYPE_INVITE_FRIEND = 9;
        int TYPE_INVITATION_CODE = 10;
        int TYPE_RINGTONE = 11;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface BPAccountType {
    }

    private String name;
    private int nameId;
    private int resId;
    
    private boolean isShowRedDot;
    private boolean isShowBottomSpace;

    /**
     * The field may use TYPE_NORMAL before that constant is declared because it is a compile-time
     * constant, so a new item starts at 1.
     */
    private int bpAccountType = TYPE_NORMAL;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_SUBSCRIBE = 2;
    public static final int TYPE_POINT_CENTER = 3;
    public static final int TYPE_TASK_CENTER = 4;
    public static final int TYPE_GAME_CENTER = 5;
    /**
     * Kept separately from bpAccountType; changing it does not change getItemType.
     */
    private int listItemType;

    public int getBpAccountType() {
        return bpAccountType;
    }

    public void setBpAccountType(int bpAccountType) {
        this.bpAccountType = bpAccountType;
    }

    /**
     * MultiItemEntity adapters choose the row layout from this value, so the layout follows
     * bpAccountType (1 unless set), not listItemType.
     */
    @Override
    public int getItemType() {
        return bpAccountType;
    }

    public int getListItemType() {
        return listItemType;
    }

    public void setListItemType(int listItemType) {
        this.listItemType = listItemType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isShowRedDot() {
        return isShowRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        isShowRedDot = showRedDot;
    }

    public boolean isShowBottomSpace() {
        return isShowBottomSpace;
    }

    public void setShowBottomSpace(boolean showBottomSpace) {
        isShowBottomSpace = showBottomSpace;
    }

    public int getNameId() {
        return nameId;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }
}
