/*
 * Lists recent search terms, one text row each, tinted with the current skin text color. The row's
 * text view is registered as a child-click view, so taps reach the host through BaseQuickAdapter's
 * child-click listener.
 */
package com.obrerel.ui.search.adapter;

import android.widget.TextView;

import com.obrerel.ui.skin.modle.SkinAttribute;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;

public class RecentSearchAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Holds the same list instance passed to the base adapter.
     */
    private ArrayList<String> recentSearchList;

    public RecentSearchAdapter(ArrayList<String> list) {
        super(R.layout.item_recent_search, list);
        recentSearchList = list;
        initChildItemClickListener();
    }

    private void initChildItemClickListener() {
        addChildClickViewIds(R.id.recent_search_tv);
    }

    @Override
    protected void convert(BaseViewHolder helper, String word) {
        TextView textView = helper.getView(R.id.recent_search_tv);
        textView.setTextColor(SkinAttribute.textColor4);
        textView.setText(word);
    }
}
