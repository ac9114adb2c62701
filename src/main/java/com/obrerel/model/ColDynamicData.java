/*
 * Holds a collection's counters (collects, streams, comments, shares and pre-orders) plus a status
 * int. It has no link to Col in the shown code, and its streamCount is an int where Col keeps a
 * long.
 */
package com.obrerel.model;

public class ColDynamicData {
    private int collectCount;
    private int streamCount;

    private int commentCount;
    private int shareCount;
    private int status;

    public int getPreOrderCount() {
        return preOrderCount;
    }

    public void setPreOrderCount(int preOrderCount) {
        this.preOrderCount = preOrderCount;
    }

    private int preOrderCount;


    /**
     * Starts every count at -1 and status at 0. A count that was never set therefore reads -1 and
     * can be told apart from a real count of zero.
     */
    public ColDynamicData() {
        setCollectCount(-1);
        setStreamCount(-1);
        setCommentCount(-1);
        setShareCount(-1);
        setPreOrderCount(-1);
        setStatus(0);

    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public int getStreamCount() {
        return streamCount;
    }

    public void setStreamCount(int streamCount) {
        this.streamCount = streamCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
