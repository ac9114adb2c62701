/*
 * Extends ColDetail with three int counters, allRank, buzzCount and todayRank, each 0 until its
 * setter is called.
 */
package com.obrerel.model;

public class ArtistInfo extends ColDetail {

    private int allRank;
    private int buzzCount;
    private int todayRank;

    public int getAllRank() {
        return allRank;
    }

    public void setAllRank(int allRank) {
        this.allRank = allRank;
    }

    public int getBuzzCount() {
        return buzzCount;
    }

    public void setBuzzCount(int buzzCount) {
        this.buzzCount = buzzCount;
    }

    public int getTodayRank() {
        return todayRank;
    }

    public void setTodayRank(int todayRank) {
        this.todayRank = todayRank;
    }
}
