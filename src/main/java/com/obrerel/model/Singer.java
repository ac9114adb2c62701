/*
 * Describes a singer by four String fields and builds instances from org.json data by reflection.
 * The object method copies every non-final declared field from the JSON key of the same name. The
 * array method applies it to each element and keeps the non-null results.
 */
package com.obrerel.model;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Singer implements Serializable {

    private static final long serialVersionUID = -8539686102588871077L;
    private String iconID;
    private String imgID;
    private String name;
    private String singerID;

    public String getIconID() {
        return iconID;
    }

    public String getImgID() {
        return imgID;
    }

    public String getName() {
        return name;
    }

    public String getSingerID() {
        return singerID;
    }

    public void setIconID(String iconID) {
        this.iconID = iconID;
    }

    public void setImgID(String imgID) {
        this.imgID = imgID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSingerID(String singerID) {
        this.singerID = singerID;
    }

    public static Singer initSingerFromJSON(JSONObject json) throws Exception {
        if(json == null){
            return null;
        }
        Singer singer = new Singer();

        Class<?> tempClass = Singer.class;
        while (tempClass != null && tempClass != Object.class) {// 当父类为null的时候说明到达了最上层的父类(Object类).
            Field[] fs = tempClass.getDeclaredFields();
            for (Field f : fs) {
                // Leaves out serialVersionUID, the only final field, which Field.set would refuse.
                if(Modifier.isFinal(f.getModifiers())){//final 修饰不处理
                    continue;
                }
                f.setAccessible(true);
                // Assigns the raw JSON value, so a missing key leaves the field null. A value that
                // is not a String, such as the number 5, makes Field.set throw
                // IllegalArgumentException to the caller.
                f.set(singer, json.opt(f.getName()));
            }
            tempClass = tempClass.getSuperclass();
        }

        return singer;
    }
    public static List<Singer> initSingerFromJSON(JSONArray list) throws Exception {
        // A null array and an empty array both give null, not an empty list.
        if(list == null || list.length() == 0){
            return null;
        }

        List<Singer> beans = new ArrayList<Singer>(list.length());
        for (int i = 0; i < list.length(); i++) {
            // Elements that are not objects come back null and are skipped, so [{}, 3] yields one
            // Singer with all fields null.
            Singer bean = initSingerFromJSON(list.optJSONObject(i));
            if(bean != null){
                beans.add(bean);
            }
        }

        return beans;
    }
}
