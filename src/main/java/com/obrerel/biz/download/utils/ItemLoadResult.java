/*
 * Pairs a loaded Item with a ResultException, either of which may be null. getItemType returns the
 * item's bean type, or null when there is no item.
 */
package com.obrerel.biz.download.utils;

import com.obrerel.model.Item;
import com.obrerel.net.ResultException;

/**
 * @Description 包含获取到的 Item，或异常信息。
 */
public class ItemLoadResult {

    private Item item;

    private ResultException exception;

    public ItemLoadResult(Item item, ResultException exception) {
        this.item = item;
        this.exception = exception;
    }

    public String getItemType() {
        return item != null ? item.getBeanType() : null;
    }

    public ResultException getException() {
        return exception;
    }

}
