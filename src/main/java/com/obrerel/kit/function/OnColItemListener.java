package com.obrerel.kit.function;

import android.view.View;
import android.widget.ImageView;

import com.obrerel.model.Col;

/**
 * 轮播项的绑定与点击回调
 */
public interface OnColItemListener {

    /**
     * 绑定轮播项：传入图片地址（或资源 ID 字符串）、当前项为 Col 时的数据、主图 View 和播放图标
     */
    void onItemBind(Object imagePath, Col originalCol, ImageView imageView, ImageView playImage);

    /**
     * 处理轮播项的点击事件
     *
     * @param col 列表中该位置的数据对象
     * @param position 项在列表中的位置
     * @param view 被点击的 View
     */
    void onItemClick(Object col, int position, View view);
}
