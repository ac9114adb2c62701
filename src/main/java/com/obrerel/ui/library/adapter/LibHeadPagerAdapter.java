/*
 * Shows two fixed pages, each a full-size vertical RecyclerView listing LibHead rows.
 * onCreateViewHolder builds only the bare list. onBindViewHolder gives that list a row adapter the
 * first time it is bound, then fills it with one of the lists from LibraryTabHeads. Both pages
 * share the one click listener passed to the constructor.
 */
package com.obrerel.ui.library.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.model.LibHead;
import com.obrerel.ui.library.helper.LibraryTabHeads;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.galviza.obrerel.lite.R;

import java.util.List;

public class LibHeadPagerAdapter extends RecyclerView.Adapter<LibHeadPagerAdapter.PagerViewHolder> {
    private final OnItemClickListener itemClickListener;

    public LibHeadPagerAdapter(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(PagerViewHolder holder, int position) {
        RecyclerView recyclerView = (RecyclerView) holder.itemView;
        LibHeadItemAdapter adapter = (LibHeadItemAdapter) recyclerView.getAdapter();
        // Position 0 takes list 0 and every other position takes list 1; with getItemCount fixed
        // at 2, page 1 is the only other case.
        List<LibHead> list = LibraryTabHeads.getTabHeads().get(position == 0 ? 0 : 1);
        // The row adapter is created only on the first bind of this page view; a recycled holder
        // keeps its adapter and just gets new data and the listener again.
        if (adapter == null) {
            adapter = new LibHeadItemAdapter();
            recyclerView.setAdapter(adapter);
        }
        adapter.setList(list);
        adapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    public PagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView recyclerView = new RecyclerView(parent.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PagerViewHolder(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Fixed at two pages, which matches the 0-or-1 mapping in onBindViewHolder.
        return 2;
    }

    static class PagerViewHolder extends RecyclerView.ViewHolder {
        public PagerViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class LibHeadItemAdapter extends BaseCommonAdapter<LibHead> {
        public LibHeadItemAdapter() {
            // Starts with no data; rows arrive later through setList in onBindViewHolder.
            super(R.layout.item_library_home_pager, null);
        }


        @Override
        protected void convert(BaseViewHolderEx holder, LibHead libHead) {
            // A null entry returns early and leaves the row's views as they already were.
            if (libHead == null) return;
            TextView textView = (TextView) holder.getViewOrNull(R.id.tv_item_content);
            ImageView dot = (ImageView) holder.getViewOrNull(R.id.iv_red_dot);
            ImageView iconView = (ImageView) holder.getViewOrNull(R.id.iv_item_icon);
            ImageView arrowView = (ImageView) holder.getViewOrNull(R.id.iv_arrow);
            arrowView.setImageResource(R.drawable.arr_list);

            // The image and name come from resource ids on LibHead, and the red dot is removed
            // from layout (GONE) when not flagged.
            iconView.setImageResource(libHead.getImageId());
            textView.setText(libHead.getNameId());
            dot.setVisibility(libHead.isShowDot() ? View.VISIBLE : View.GONE);
        }
    }
}
