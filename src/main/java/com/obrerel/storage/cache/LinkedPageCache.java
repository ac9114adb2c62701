/*
 * Gathers items from pages numbered in order into one linked list. It tracks the last page
 * accepted and whether a page of odd size marked the end. Single items can also be added at either
 * end outside the page count, and clear starts a fresh run.
 */
package com.obrerel.storage.cache;

import java.util.LinkedList;
import java.util.List;

public class LinkedPageCache<V> {
    private final int pageSize;
    private final LinkedList<V> items;
    private int pageIndex = -1;
    private boolean reachedEnd;

    public LinkedPageCache(int pageSize) {
        this.pageSize = pageSize;
        items = new LinkedList<>();
    }

    public void prependItem(V item) {
        items.addFirst(item);
    }

    public boolean appendPage(int pageNum, List<V> list) {
        // Only the page right after the last accepted one passes: with pageIndex at -1 page 0 is
        // taken, then 1; a repeat or gap returns false and changes nothing.
        if (pageNum - pageIndex != 1) {
            return false;
        }
        if (reachedEnd) {
            return false;
        }
        // A page whose size differs from pageSize, for example 7 items with pageSize 20, is still
        // added but blocks later pages.
        if (list.size() != pageSize) {
            reachedEnd = true;
        }
        items.addAll(list);
        pageIndex++;
        return true;
    }

    /**
     * Adds items without counting a page or checking the end flag.
     */
    public boolean appendItems(List<V> list) {
        if (list == null) return false;
        items.addAll(list);
        return true;
    }

    public void clear() {
        items.clear();
        pageIndex = -1;
        reachedEnd = false;
    }


    public V getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Returns the live list, so changes by callers alter the cache.
     */
    public List<V> getItems() {
        return items;
    }

    public int getPageCount() {
        return pageIndex + 1;
    }

    public boolean isReachedEnd() {
        return reachedEnd;
    }

    public int size() {
        return items.size();
    }
}
