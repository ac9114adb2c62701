package com.obrerel.ui.search.adapter;

import android.view.ViewGroup;
import android.widget.Space;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * Base adapter that can cap how many rows it reports and swaps in an empty placeholder holder when
 * the load-more view cannot be built.
 */
public abstract class BaseCommonAdapter<T> extends BaseQuickAdapter<T, BaseViewHolderEx> {

    private int itemVisibleSize = 0;
    public int type = 0;


    public BaseCommonAdapter(int layoutResId) {
        super(layoutResId);
    }


    public BaseCommonAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Returns null when no substitution is needed, and the caller then falls back to normal
     * creation. For this view type only, a failing load-more lookup yields an empty Space holder
     * instead of an exception.
     */
    public static <T>BaseViewHolderEx fixCrashOnCreateViewHolder(BaseQuickAdapter<T,BaseViewHolderEx> adapter, ViewGroup parent, int viewType){
        if(viewType == 268436002){
            try {
                adapter.getLoadMoreModule();
            }catch (IllegalStateException ex){
                Space space = new Space(parent.getContext());
                BaseViewHolderEx hold = new BaseViewHolderEx(space);
                return hold;
            }
        }
        return null;
    }

    @Override
    protected int getDefItemCount() {
        // Zero means no cap, so every data item is shown.
        return itemVisibleSize == 0 ? super.getDefItemCount() : Math.min(itemVisibleSize, super.getDefItemCount());
    }

    /**
     * 设置可显示条目个数
     */
    public void setItemSize(int itemVisibleSize) {
        // The cap is limited by the item count at the time of this call. Later data changes do not
        // change the stored cap; the reported count is still kept within the current data.
        this.itemVisibleSize = Math.min(itemVisibleSize, super.getDefItemCount());
    }


    /**
     * Attaches this adapter to the list at once, so getRecyclerView works from here on (the
     * library learns its list only when attached).
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    public void setType(int type) {
        this.type = type;
    }


    @Override
    public BaseViewHolderEx onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolderEx hold = fixCrashOnCreateViewHolder(this, parent, viewType);
        if(hold != null){
            return hold;
        }
        return super.onCreateViewHolder(parent, viewType);
    }
}
