/*
 * Base RecyclerView adapter for looping banners: with more than one item it reports loopMode extra
 * positions and maps each adapter position back to a data index through
 * PositionUtil.toRealPosition. onBindViewHolder is final; it tags the item view with the item and
 * its real index, then hands both to the subclass's onBindViewHolder2. onCreateViewHolder builds
 * holders through onCreateViewHolder2 and attaches a click listener.
 */
package ui.banner;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

import ui.util.PositionUtil;
import ui.adapter.ItemBinder;

/**
 * 轮播适配器 基类
 * <p>
 * 实现的采用模板模式，提供两个 入口方法给开发者子类实现
 * 1. onCreateViewHolder2 来实现创建view holder
 * 2. onBindViewHolder2 来进行对 view holder 数据绑定
 */
public abstract class BaseBannerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements ItemBinder<T,VH> {

    protected List<T> items = new ArrayList<>();
    /**
     * Extra positions for looping; getRealPosition treats the list as looping only when this is
     * exactly 2.
     */
    private int loopMode = 2;

    private VH lastHolder;

    public BaseBannerAdapter(List<T> data) {
        setData(data);
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    public int getRealPosition(int position) {
        return PositionUtil.toRealPosition(loopMode == 2, position, getDataCount());
    }

    public void setData(List<T> data) {
        if (data == null) {
            data = new ArrayList<>();
        }
        this.items = data;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Example: five items give seven positions, while one item gives one and an empty list
        // gives zero, with no extra positions.
        return getDataCount() > 1 ? getDataCount() + loopMode : getDataCount();
    }

    // Number of extra items added for looping
    public void setLoopMode(int loopMode) {
        // Does not notify the view, so set it before setData.
        this.loopMode = loopMode;
    }


    @Override
    public final void onBindViewHolder(VH holder, int position) {
        lastHolder = holder;
        int realPosition = getRealPosition(position);
        T o = items.get(realPosition);
        holder.itemView.setTag(R.id.banner_data_key, o);
        holder.itemView.setTag(R.id.banner_pos_key, realPosition);
        onBindViewHolder2(holder, items.get(realPosition), realPosition, getDataCount());

    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {

        VH baseViewHolder = onCreateViewHolder2(parent, viewType);
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(baseViewHolder, v);
            }
        });

        return baseViewHolder;
    }

    private void onItemClick(VH holder, View v) {
    }


}
