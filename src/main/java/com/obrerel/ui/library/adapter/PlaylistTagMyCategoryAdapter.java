/*
 * Adapter for draggable category tag chips, sized to their measured text, with a "- " prefix while
 * editing. A tag whose fromMsg is 1 and whose isVisibility is set starts invisible. After 100 ms
 * it posts its on-screen position on the notification_message_animation_event bus, and
 * animationEnd later resets fromMsg and rebinds the chip.
 */
package com.obrerel.ui.library.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.playlist.CategoryTag;
import com.obrerel.model.playlist.MessageAnimationEvent;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import java.util.List;

public class PlaylistTagMyCategoryAdapter extends BaseCommonAdapter<CategoryTag> implements DraggableModule {

    /**
     * Controls the "- " prefix; setStateEdit rebinds every chip when it changes.
     */
    private boolean stateEdit = false;

    public PlaylistTagMyCategoryAdapter(Context context, List<CategoryTag> data) {
        super(R.layout.item_playlist_my_category_tag,data);
        addChildListener();
    }

    private void addChildListener() {
        // The name view reports both clicks and long clicks to the listeners registered on this
        // adapter.
        addChildClickViewIds(R.id.item_tv_name);
        addChildLongClickViewIds(R.id.item_tv_name);
    }

    @Override
    protected void convert(BaseViewHolderEx holder, CategoryTag item) {
        TextView tv = (TextView)holder.getViewOrNull(R.id.item_tv_name);
        tv.setTextColor(SkinAttribute.textColor4);
        if(item.fromMsg==1){
            // When fromMsg is 1 but isVisibility is false, visibility is left as the reused view
            // had it.
            if(item.isVisibility){
                tv.setVisibility(View.INVISIBLE);
                tv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv.removeCallbacks(this);
                        int[] loc = new int[2];
                        tv.getLocationOnScreen(loc);
                        // Sends the item's start coordinates, the chip's measured screen location
                        // as the target, the name, and the chip's adapter position.
                        LiveEventBus.get("notification_message_animation_event").post(new MessageAnimationEvent(item.startX,item.startY, loc[0],loc[1],item.name,true,holder.adapterPosition()));
                    }
                },100);
            }
        }else {
            holder.getViewOrNull(R.id.item_tv_name).setVisibility(View.VISIBLE);
        }
        //编辑状态下tag名称前面加上 -
        String content = "- "+item.name;
        // Width is measured on the prefixed text in both modes, so a chip keeps one width when
        // editing toggles. For example, 60 px of text plus 35 dp at density 2 gives 130 px.
        Rect rect = new Rect();
        tv.getPaint().getTextBounds(content, 0, content.length(), rect);
        if (stateEdit){
            tv.setText(content);
        }else{
            tv.setText(item.name);
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)tv.getLayoutParams();
        int width = rect.width()+ DensityUtils.dpToPx(getContext(),35);
        layoutParams.width = width;

        tv.setTextColor(SkinAttribute.textColor4);
    }

    @Override
    public BaseDraggableModule addDraggableModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        // Supplies the drag module that lets chips be reordered by dragging.
        return new BaseDraggableModule(baseQuickAdapter);
    }

    public void animationEnd(int index){
        // An index outside the data throws; clearing fromMsg keeps the next bind from hiding the
        // chip again.
        CategoryTag tag = getData().get(index);
        tag.fromMsg = 0;
        notifyItemChanged(index);
    }

    public boolean isStateEdit() {
        return stateEdit;
    }

    public void setStateEdit(boolean stateEdit) {
        this.stateEdit = stateEdit;
        notifyDataSetChanged();
    }
}
