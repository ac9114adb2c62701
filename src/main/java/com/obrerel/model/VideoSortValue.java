/*
 * Pairs a video ID with a long value so videos can be ordered by value, highest first; equality
 * and hashing use only the ID.
 */
package com.obrerel.model;

public class VideoSortValue implements Comparable<VideoSortValue> {
    private String videoID;
    private long value;

    public VideoSortValue(String videoID, long value) {
        this.videoID = videoID;
        this.value = value;
    }

    public String getVideoID() {
        return videoID;
    }

    public long getValue() {
        return value;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj instanceof VideoSortValue) {
            // The value is ignored here: entries with the same ID but values 5 and 3 are equal,
            // yet compareTo does not return 0 for them, so sorted and hashed collections treat
            // them differently.
            return ((VideoSortValue) obj).getVideoID().equals(videoID);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The ID must be non-null, or hashCode and equals throw.
        return videoID.hashCode();
    }

    @Override
    public int compareTo(VideoSortValue obj) {
        // Higher values sort first, e.g. 5 before 3. Equal values fall back to the hash codes of
        // the IDs, then the IDs.
        if (value == obj.getValue()) {
            int c = Integer.compare(obj.getVideoID().hashCode(), videoID.hashCode());
            return c != 0 ? c : obj.getVideoID().compareTo(videoID);
        }
        // Comparing with > instead of subtracting keeps large longs from overflowing.
        return value > obj.getValue() ? -1 : 1;
    }
}
