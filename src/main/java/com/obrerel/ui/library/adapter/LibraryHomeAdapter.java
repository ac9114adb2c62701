/*
 * Binds nothing per row: convert is empty, so the Integer items only set the row count and each
 * row shows its layout as inflated.
 */
package com.obrerel.ui.library.adapter;

import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;

public class LibraryHomeAdapter extends BaseCommonAdapter<Integer> {

    public LibraryHomeAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolderEx holder, Integer item) {

    }
}
