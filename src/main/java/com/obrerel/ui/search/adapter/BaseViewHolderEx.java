package com.obrerel.ui.search.adapter;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * The app's view holder for BRVAH adapters: the library holder plus method-style accessors for
 * the item view and its positions.
 */
public class BaseViewHolderEx extends BaseViewHolder {

    public BaseViewHolderEx(View view) {
        super(view);
    }

    public View itemView() {
        return itemView;
    }

    public int layoutPosition() {
        return getLayoutPosition();
    }

    public int adapterPosition() {
        return getAdapterPosition();
    }

    public int itemViewType() {
        return getItemViewType();
    }
}
