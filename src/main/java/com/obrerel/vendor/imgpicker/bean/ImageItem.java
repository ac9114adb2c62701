package com.obrerel.vendor.imgpicker.bean;

import java.io.Serializable;

/**
 * One picked image: its name, its file path, and the path of a compressed copy when one is made.
 * Two items are the same image when their paths match.
 */
public class ImageItem implements Serializable {

    public String name;
    public String path;
    public String tempPath;

    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageItem) {
            ImageItem item = (ImageItem) o;
            return path != null && path.equalsIgnoreCase(item.path);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.toLowerCase().hashCode();
    }
}
