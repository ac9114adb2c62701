/*
 * Wraps an OfflineShowInfo with a name and a long score so that shows can be sorted and grouped.
 * equals and hashCode look only at the name, while compareTo orders by the value first and uses
 * the name only when values tie.
 */
package com.obrerel.model;

/**
 * Sort wrapper for shows. Larger value comes first, and ties go to the higher name hash, then name.
 */
public class OfflineShowInfoSortValue implements Comparable<OfflineShowInfoSortValue> {
    private long value;
    private String name;
    private OfflineShowInfo offlineShowInfo;

    public OfflineShowInfoSortValue(String name, long value, OfflineShowInfo info) {
        this.name = name;
        this.value = value;
        this.offlineShowInfo = info;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof OfflineShowInfoSortValue) {
            return ((OfflineShowInfoSortValue) o).getName().equals(name);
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

    public OfflineShowInfo getOfflineShowInfo() {
        return offlineShowInfo;
    }

    public void setOfflineShowInfo(OfflineShowInfo offlineShowInfo) {
        this.offlineShowInfo = offlineShowInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(OfflineShowInfoSortValue other) {
        if (this.value == other.getValue()) {
            int c = Integer.compare(other.getName().hashCode(), name.hashCode());
            // Reached only when the hashes collide; the reversed String compareTo puts the name
            // that is larger in String order first.
            return c != 0 ? c : other.getName().compareTo(name);
        }
        // Any value difference returns -1 or 1 directly, so no subtraction of longs takes place
        // that could overflow.
        if (this.value > other.getValue())
            return -1;
        else
            return 1;
    }
}
