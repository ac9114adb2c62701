/*
 * Shows genre tiles with load-more support: convert sets each tile's name and icon and opens
 * DetailGenresActivity for its category on click. Tracking only happens when groupType is
 * "discovery_Stations_by_genre". In that case the click also carries the discovery fields, a click
 * event is bound to the tile, and onVisibilityChanged sends an impression event for each visible
 * genre. Callers set groupType and the content fields before tiles are bound or clicked. The
 * listener reads them when tapped, while setTrackData reads them at bind time.
 */
package com.obrerel.ui.genre.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Genre;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.genre.activity.DetailGenresActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.VisibilityInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import java.util.List;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;

public class GenresAdapter extends TrackPointAdapter<Genre> implements LoadMoreModule {

    private Context context;

    private String groupType;

    private SourceEvtData sourceEvtData;
    private int contentType;
    private String contentName;
    private int contentId;

    public GenresAdapter(Context context, int layoutId, List<Genre> data) {
        super(layoutId, data);
        this.context = context;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * Gives BaseQuickAdapter its load-more module by wrapping the adapter it passes in.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    @Override
    protected void convert(BaseViewHolderEx helper, Genre item) {
        // Registers the tile view and position with the base class's visibility tracking.
        convertAddShowView(helper.itemView(), helper.layoutPosition(), item);
        ImageView imageView = (ImageView) helper.getViewOrNull(R.id.img);
        TextView genres_name = (TextView) helper.getViewOrNull(R.id.genres_name);
        genres_name.setText(item.getCategory());
        // Size suffix used to build the icon id: "_200_200." on phones, "_320_320." on tablets.
        String imgScene = "_200_200.";
        if (AppUtils2.isTablet()) {
            imgScene = "_320_320.";
        }
        // Turns the icon id into a media URL, with genres_default_icon as the fallback image.
        ImageLoader.loadImageWithColor(imageView, ItemCache.getInstance().buildMediaUrl(item.getIconID(imgScene)),
                R.drawable.genres_default_icon);

        // The listener captures this bind's genre. groupType, the content fields and sourceEvtData
        // are read at click time.
        helper.itemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DetailGenresActivity.class);
                intent.putExtra("categoryID", item.getCategoryID());

                if ("discovery_Stations_by_genre".equals(groupType)) {
                    intent.putExtra("groupType", groupType);
                    intent.putExtra("contentType", contentType);
                    intent.putExtra("contentName", contentName);
                    intent.putExtra("discovery_content_id", contentId);
                    // The stored sourceEvtData is passed as-is and can be null if it was never
                    // set.
                    intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
                }
                // Category name and id are sent for every group type. The discovery extras are
                // added only for the stations group.
                intent.putExtra("category", item.getCategory());
                context.startActivity(intent);
            }
        });

        setTrackData(helper, item);
    }


    /**
     * Binds a genre click event to the tile, keyed by its category id as a string. Other group
     * types bind nothing.
     */
    private void setTrackData(BaseViewHolderEx helper, Genre item) {
        if ("discovery_Stations_by_genre".equals(groupType)) {
            EvtData data = new EvtData();
            data.setNetworkState();
            data.setCategory(item.getCategory());
            data.setCategoryID(item.getCategoryID() + "");
            data.setContentName(contentName);

            EvlEvent evlEvent = EvlEventFactory.buildGenreClickEvent("SEARCHTAB_DIS_StationsByGENRE" + "_CLICK", data);
            EvlTracker.getInstance().bindClickEventWithKey(helper.itemView(), item.getCategoryID() + "", evlEvent);
        }
    }

    /**
     * Clears the bitmap and asks ImageLoader to clear the view, so a reused tile doesn't keep
     * showing the previous genre's icon.
     */
    @Override
    public void onViewRecycled(BaseViewHolderEx holder) {
        super.onViewRecycled(holder);
        ImageView imageView = (ImageView) holder.getViewOrNull(R.id.img);
        if (imageView != null) {
            imageView.setImageBitmap(null);
            ImageLoader.clearImage(imageView);
        }

    }

    /**
     * Skips entries that are null or have no root view. The event data is built for each Genre,
     * but an impression is only sent for the stations group.
     */
    @Override
    public void onVisibilityChanged(List<VisibilityInfo> visibilityInfoList, boolean isResetTrack) {
        super.onVisibilityChanged(visibilityInfoList, isResetTrack);
        for (VisibilityInfo visibilityInfo : visibilityInfoList) {
            if (visibilityInfo == null || visibilityInfo.getRootView() == null) {
                continue;
            }
            Object data = visibilityInfo.getData();
            if (data instanceof Genre) {
                Genre genre = (Genre) data;
                EvtData evtData = new EvtData();
                evtData.setNetworkState();
                evtData.setCategory(genre.getCategory());
                evtData.setCategoryID(genre.getCategoryID() + "");
                if ("discovery_Stations_by_genre".equals(groupType)) {
                    evtData.setContentName(contentName);
                    EvlEvent evlEvent = EvlEventFactory.buildGenreImpressEvent("SEARCHTAB_DIS_StationsByGENRE" + "_IMPRESS", evtData);
                    EvlTracker.getInstance().sendEvent(evlEvent);
                }

            }
        }
    }
}
