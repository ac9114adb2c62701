package com.obrerel.vendor.imgpicker.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * One picked image: its name, its file path, and the path of a compressed copy when one is made.
 * Two items are the same image when their paths match. In the picker grid, item type 0 is the
 * camera tile and 1 an image.
 */
public class ImageItem implements Serializable, Parcelable, MultiItemEntity {

    public String name;
    public String path;
    public String tempPath;
    public long addTime;
    private int itemType = 1;

    public ImageItem() {
    }

    public ImageItem(String path, long addTime, int itemType) {
        this.path = path;
        this.addTime = addTime;
        this.itemType = itemType;
    }

    protected ImageItem(Parcel in) {
        name = in.readString();
        path = in.readString();
        tempPath = in.readString();
        addTime = in.readLong();
        itemType = in.readInt();
    }

    public String getPath() {
        return path;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(tempPath);
        dest.writeLong(addTime);
        dest.writeInt(itemType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
