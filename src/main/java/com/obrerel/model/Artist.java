/*
 * Builds an artist record from a JSONObject by reflection and chooses which icon value to hand
 * out. initArtistFromJSON copies each non-final field from the JSON key of the same name.
 * getSmIconIdOrLowIconId picks between iconMagicUrl, lowIconID and smIconID using a stored
 * preference, AppUtils3.isSlowNetwork and AppUtils2.shouldShowPromptLevel2. colType,
 * followerCount, playCount and liftNum have no accessors here, so only the reflective copy fills
 * them.
 */
package com.obrerel.model;

import android.text.TextUtils;

import com.obrerel.util.AppUtils2;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.ImageUrlUtils;

import prefs.ConfigPreferences;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public class Artist implements Serializable {

    /**
     * Being static final, it is skipped by the reflective copy in initArtistFromJSON.
     */
    private static final long serialVersionUID = 3309429964707181653L;

    private int colID;

    private int colType;

    private String name;

    private String lowIconID;

    private String smIconID;
    
    private String iconMagicUrl;

    private int followerCount;

    private int playCount;

    private String sex;

    private String picColor;

    private String liftNum;

    public int getColID() {
        return colID;
    }

    public void setColID(int colID) {
        this.colID = colID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLowIconID() {
        return lowIconID;
    }

    public void setLowIconID(String lowIconID) {
        this.lowIconID = lowIconID;
    }

    public String getSmIconID() {
        return smIconID;
    }

    public void setSmIconID(String smIconID) {
        this.smIconID = smIconID;
    }

    public String getIconMagicUrl() {
        return iconMagicUrl;
    }

    public void setIconMagicUrl(String iconMagicUrl) {
        this.iconMagicUrl = iconMagicUrl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPicColor() {
        return picColor;
    }

    public void setPicColor(String picColor) {
        this.picColor = picColor;
    }

    /**
     * Returns null for a null object. Each raw JSON value is set directly, so a type mismatch
     * makes field.set throw IllegalArgumentException, which escapes through throws Exception;
     * examples are a string for colID, a decimal such as 3.5 for an int field, or JSONObject.NULL
     * for name. Example: {"colID":7,"name":"A"} sets those two fields and leaves the rest at their
     * defaults.
     */
    public static Artist initArtistFromJSON(JSONObject object) throws Exception {
        if (object == null) return null;
        Artist artist = new Artist();
        Class clazz = Artist.class;
        // Walks up through superclasses; Artist extends Object directly, so only Artist's own
        // declared fields are visited.
        while (clazz != null && clazz != Object.class) {
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                // Required because the fields are private; without it field.set throws
                // IllegalAccessException.
                field.setAccessible(true);
                // opt gives null for an absent key, which leaves an int field at its default.
                // field.set throws for a non-Integer on an int field, and a String field must get
                // a string or nothing.
                Object value = object.opt(field.getName());
                if (value != null || !field.getType().isPrimitive())
                    field.set(artist, value);
            }
            clazz = clazz.getSuperclass();
        }
        return artist;
    }

    /**
     * A non-empty iconMagicUrl wins and is passed with picSize to ImageUrlUtils.resizeImageUrl.
     * Otherwise the choice falls back to the icon IDs, and picSize is ignored.
     */
    public String getSmIconIdOrLowIconId(String picSize) {
        if (!TextUtils.isEmpty(getIconMagicUrl())) {
            return ImageUrlUtils.resizeImageUrl(getIconMagicUrl(), picSize);
        }
        return getSmIconIdOrLowIconId();
    }

    public String getSmIconIdOrLowIconId() {

        // The preference defaults to true when never stored. isSlowNetwork is only called when the
        // preference is on and lowIconID is non-empty.
        if (ConfigPreferences.getInstance().getBoolean("palmmusic", "preferences_key_data_saver", true) && !TextUtils.isEmpty(lowIconID) && AppUtils3.isSlowNetwork()) {
            return lowIconID;
        }

        // When this check is true, smIconID is returned even if it is null or empty. Example: with
        // lowIconID "a", smIconID "b" and a fast network, the result is "b" if this returns true,
        // and "a" from the next check otherwise.
        if (AppUtils2.shouldShowPromptLevel2()) {
            return smIconID;
        }

        if (!TextUtils.isEmpty(lowIconID)) {
            return lowIconID;
        }

        // Reached only when lowIconID is null or empty, so the result may be null.
        return smIconID;
    }
}
