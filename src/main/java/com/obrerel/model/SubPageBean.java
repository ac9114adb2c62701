/*
 * Adds a column ID and a product ID to NativeBaseBean as the parameters for opening a page. Both
 * are Strings and stay null until set.
 */
package com.obrerel.model;

/**
 * navType == “ExchangePage”时，用于打开相应页面的参数
 */
public class SubPageBean extends NativeBaseBean {

    /**
     * page , BackendTask
     */
    private String colID;
    private String productId;

    public String getColID() {
        return colID;
    }

    public String getProductId() {
        return productId;
    }

    public void setColID(final String colID) {
        this.colID = colID;
    }

    public void setProductId(final String productId) {
        this.productId = productId;
    }
}
