package com.obrerel.kit.function;

import android.view.View;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Load-more footer of the guide page's grid: like LoadMoreFooterView, but the end of the list
 * shows no "no more" line.
 */
public class GuideLoadMoreView extends LoadMoreFooterView {

    @Override
    public void convert(BaseViewHolder holder, int position, LoadMoreStatus loadMoreStatus) {
        super.convert(holder, position, loadMoreStatus);
        if (loadMoreStatus == LoadMoreStatus.End) {
            getLoadEndView(holder).setVisibility(View.GONE);
        }
    }
}
