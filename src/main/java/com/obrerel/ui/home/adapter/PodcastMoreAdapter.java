/*
 * Binds ShowDTO podcast shows into large cards, each with a title of up to two lines, a cover
 * sized for phone or tablet, and the author name. A click opens the podcast detail page and then
 * sends an item click tracking event. Its name is built from the inherited modelName and groupName
 * fields, and no event is sent when modelName is empty. Clicks that come within 200 ms of the last
 * accepted click are dropped, and the adapter also supplies a load-more module for paging.
 */
package com.obrerel.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import app.evl.tracking.EvlTracker;

import app.image.ImageLoader;

import java.util.List;

public class PodcastMoreAdapter extends TrackPointAdapter<ShowDTO> implements View.OnClickListener, LoadMoreModule {
    private Activity mContext;
    private SourceEvtData sourceEvtData;
    /**
     * One timestamp is shared by all cards, so the debounce applies across the whole list, not per
     * card.
     */
    private long lastClickTime =0;

    public PodcastMoreAdapter(Context context, List<ShowDTO> list) {
        super(R.layout.col_item_big, list);
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        this.mContext = (Activity) context;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    @Override
    protected void convert(BaseViewHolderEx holder, ShowDTO showDTO) {
        super.convertAddShowView(holder.itemView(), holder.layoutPosition(), showDTO);
        buildShowVO(holder, showDTO);
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Dropped clicks do not update lastClickTime. For example, with an accepted click at 1000
        // ms, a click at 1150 is dropped (150 < 200) and a click at 1210 goes through.
        if(now-lastClickTime < 200){
            return;
        }
        lastClickTime = now;
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        if (tag instanceof ShowDTO) {
            ShowDTO showDTO = (ShowDTO) tag;
            // Navigation comes before tracking, so the page still opens when setTrackData returns
            // early.
            PodcastDetailActivity.start(mContext, showDTO.getShowID(), sourceEvtData);
            setTrackData(showDTO);
        }

    }

    private void buildShowVO(BaseViewHolderEx holder, ShowDTO showDTO) {
        TextView txtName = (TextView) holder.getViewOrNull(R.id.txtName);
        ImageView imgCover = (ImageView) holder.getViewOrNull(R.id.imgCover);
        TextView txtDesc = (TextView) holder.getViewOrNull(R.id.txtDesc);
        // Visibility is forced on at every bind because the holder may come back from recycling in
        // any state.
        txtName.setVisibility(View.VISIBLE);
        txtDesc.setVisibility(View.VISIBLE);
        imgCover.setVisibility(View.VISIBLE);
        txtName.setText(showDTO.getTitle());
        txtName.setMaxLines(2);
        // getImageScene picks the size suffix that getCover uses to choose the image.
        ImageLoader.loadImageWithColor(imgCover, ItemCache.getInstance().buildMediaUrl(showDTO.getCover(getImageScene())), R.drawable.default_col_icon);
        // A null author falls back to the localized "unknown" string.
        txtDesc.setText(showDTO.getBeAuthor() != null ? showDTO.getBeAuthor().getName() : mContext.getResources().getString(R.string.unknown));
        holder.itemView().setTag(showDTO);
        holder.itemView().setOnClickListener(this);

    }

    /**
     * Returns a fresh BaseLoadMoreModule bound to the given adapter.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    /**
     * Returns "_200_200." on phones and "_320_320." on tablets.
     */
    private String getImageScene() {
        return !AppUtils2.isTablet() ? "_200_200." : "_320_320.";
    }

    /**
     * Builds the event name from modelName, then an optional "_" + groupName, then "_CLICK". For
     * example, "Home" with group "Pods" gives "Home_Pods_CLICK", and "Home" with an empty group
     * gives "Home_CLICK".
     */
    public void setTrackData(ShowDTO showDTO) {
        if (TextUtils.isEmpty(modelName)) {
            return;
        }
        String itemEvtName = modelName;
        EvtData data = new EvtData();
        data.setItemID(showDTO.getItemID());
        data.setItemType(showDTO.getBeanType());
        data.setNetworkState();
        // groupId is sent as given, even when groupName was left out of the name.
        data.setColGrpID(groupId);
        data.setRcmdEngine(showDTO.getRcmdEngine());
        data.setRcmdEngineVersion(showDTO.getRcmdEngineVersion());
        StringBuffer buffer = new StringBuffer(itemEvtName);
        if (!TextUtils.isEmpty(groupName)) {
            buffer.append("_").append(groupName);
        }
        buffer.append("_").append("CLICK");
        EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent(buffer.toString(), data);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

}
