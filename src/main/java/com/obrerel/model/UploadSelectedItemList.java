/*
 * Wraps the list of SelectedItemBean choices, each an ID with its type. The list stays null until
 * set.
 */
package com.obrerel.model;

import java.util.List;

public class UploadSelectedItemList {
    private List<SelectedItemBean> itemList;

    public List<SelectedItemBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<SelectedItemBean> itemList) {
        this.itemList = itemList;
    }
}
