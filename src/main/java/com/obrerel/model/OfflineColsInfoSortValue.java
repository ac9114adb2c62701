package com.obrerel.model;

/**
 * Pairs a collection with a numeric sort key and a name.
 */
public class OfflineColsInfoSortValue implements Comparable<OfflineColsInfoSortValue> {

    private long value;
    private String name;
    private OfflineColsInfo offlineColsInfo;

    public OfflineColsInfoSortValue(String name, long value, OfflineColsInfo info) {
        this.name = name;
        this.value = value;
        this.offlineColsInfo = info;
    }

    /**
     * Equality and hash use only name, so entries with the same name but different values count as
     * equal. name must be non-null, or hashCode and equals throw.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof OfflineColsInfoSortValue) {
            return ((OfflineColsInfoSortValue) o).getName().equals(name);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public OfflineColsInfo getOfflineColsInfo() {
        return offlineColsInfo;
    }

    public void setOfflineColsInfo(OfflineColsInfo offlineColsInfo) {
        this.offlineColsInfo = offlineColsInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // Larger values first; equal values are ordered by the name's hash code, then the name.
    @Override
    public int compareTo(OfflineColsInfoSortValue other) {
        if (this.value == other.getValue()) {
            // With equal values the other name's hash is compared with this one's, so the
            // higher name hash sorts first.
            int c = Integer.compare(other.getName().hashCode(), name.hashCode());
            return c != 0 ? c : other.getName().compareTo(name);
        }
        if (this.value > other.getValue())
            return -1;
        else
            return 1;
    }
}
