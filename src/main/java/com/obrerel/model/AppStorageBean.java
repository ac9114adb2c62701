package com.obrerel.model;

import java.io.Serializable;

/**
 * A storage volume the user may download to: its name, path, total and free bytes, whether it is the phone's own storage and whether it is the chosen one.
 */
public class AppStorageBean implements Serializable {

    private String name;
    private String path;
    private long totalSize;
    private long availableSize;
    private boolean phoneStorage;
    private boolean choose;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getAvailableSize() {
        return availableSize;
    }

    public void setAvailableSize(long availableSize) {
        this.availableSize = availableSize;
    }

    public boolean isPhoneStorage() {
        return phoneStorage;
    }

    public void setPhoneStorage(boolean phoneStorage) {
        this.phoneStorage = phoneStorage;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
