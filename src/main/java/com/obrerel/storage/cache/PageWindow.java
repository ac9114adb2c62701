/*
 * Keeps only the most recently loaded page while summing item and page counts across loads.
 * loadPage ignores pageNum and always returns true. A null or odd-sized list sets the end flag.
 */
package com.obrerel.storage.cache;

import java.util.List;

public class PageWindow<V> {
    private int pageIndex = -1;
    private int totalCount = 0;
    private boolean reachedEnd;
    private int pageSize;
    private List<V> items;

    public PageWindow(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean loadPage(int pageNum, List<V> list) {
        // A list of, say, 5 items with pageSize 10 sets the end flag yet is still stored and
        // counted.
        if (list != null && list.size() != pageSize) {
            reachedEnd = true;
        }
        this.items = list;
        if (list != null) {
            totalCount += list.size();
            pageIndex++;
        } else {
            // A null list replaces the held items but leaves both counts unchanged.
            reachedEnd = true;
        }
        return true;
    }

    /**
     * The last loaded items stay in place; only the counters and the end flag go back to their
     * start values.
     */
    public void reset() {
        totalCount = 0;
        pageIndex = -1;
        reachedEnd = false;
    }

    public List<V> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPageCount() {
        return pageIndex + 1;
    }

    public boolean isReachedEnd() {
        return reachedEnd;
    }

    public void setReachedEnd(boolean reachedEnd) {
        this.reachedEnd = reachedEnd;
    }

}
