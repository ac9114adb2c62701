/*
 * Serializable page of RecommendData items with the next page number and a load-more flag. The
 * class only stores these three values; it does not advance nextPage or derive isLoadMore from the
 * list.
 */
package com.obrerel.model.net;

import com.obrerel.model.RecommendData;

import java.io.Serializable;
import java.util.List;

public class NewGuideRecommendResponse implements Serializable {
    private List<RecommendData> itemList;
    private int nextPage;
    private boolean isLoadMore;

    public void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    public void setItemList(List<RecommendData> itemList) {
        this.itemList = itemList;
    }

    public List<RecommendData> getItemList() {
        return itemList;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public int getNextPage() {
        return nextPage;
    }
}
