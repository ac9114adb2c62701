/*
 * Holds one image directory: its path, display name, cover image and the images inside it, and
 * treats two folders as equal when both path and name match, ignoring case.
 */
package com.obrerel.vendor.imgpicker.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ImageFolder implements Serializable {

    public String path;//文件夹路径
    public String name;//文件夹名称
    public ImageItem cover;//文件夹封面
    public ArrayList<ImageItem> images;//文件夹下的图片集合

    @Override
    public boolean equals(Object o) {
        // A non-ImageFolder argument makes the cast throw, so the comparison falls back to Object
        // identity.
        try {
            ImageFolder other = (ImageFolder) o;
            return this.path.equalsIgnoreCase(other.path) && this.name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            return super.equals(o);
        }
    }
}
