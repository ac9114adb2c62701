package ui.adapter;

import android.view.ViewGroup;

/**
 * Creates and binds holders for items of type T; binding also receives the item count.
 */
public interface ItemBinder<T, VH> {

    /**
     * 创建ViewHolder
     *
     * @param parent  ViewGroup
     * @param type    int
     * @return VH
     */
    VH onCreateViewHolder2(ViewGroup parent, int type);

    /**
     * 绑定ViewHolder
     *
     * @param holder    VH
     * @param item      T
     * @param position  int
     * @param itemCount int
     */
    void onBindViewHolder2(VH holder, T item, int position, int itemCount);

}
