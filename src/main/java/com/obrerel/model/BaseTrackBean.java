/*
 * Base for serializable tracked beans: subclasses supply an ID, which is prefixed with the class
 * name to build a tracking ID, and an isAd flag is stored alongside.
 */
package com.obrerel.model;

import android.text.TextUtils;

import java.io.Serializable;

public abstract class BaseTrackBean implements Serializable {
    /**
     * 子类必须要实现getUniqueId方法，getTrackUniqueId会在其前面加上子类类名，得到唯一id。
     * 则需要给数据类添加一个唯一标记字段，比如一个成员函数专门用于获取此唯一标记字段。
     */
    public abstract String getUniqueId();

    private boolean isAd;

    /**
     * Example: a subclass Song returning "42" yields "Song-42"; a null or empty ID yields null.
     */
    public String getTrackUniqueId() {
        String uniqueId = getUniqueId();
        return TextUtils.isEmpty(uniqueId) ? null : (getClass().getSimpleName() + "-" + uniqueId);
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public String[] getAdTrackPoint() {
        return null;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }
}
