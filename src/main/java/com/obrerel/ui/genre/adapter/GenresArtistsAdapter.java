/*
 * Shows each Col as a row with its name and icon, opens the artist detail screen when the row is
 * tapped, and reports row impressions in one of three ways chosen by groupType. The
 * station-by-genre path sends a category detail impression built from the adapter's contentType,
 * contentName, category, type and isMore fields. The mix path builds its own event from
 * discoveriesInfo. Any other groupType falls back to the base adapter's tracking. These fields are
 * read only when visibility changes, so the setters should run before rows are shown.
 */
package com.obrerel.ui.genre.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Col;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.ColViewUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.VisibilityInfo;
import com.galviza.obrerel.lite.R;

import java.util.List;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import app.search.evt.SearchEventTracker;

public class GenresArtistsAdapter extends TrackPointAdapter<Col> {
    /**
     * Picks the "_DETAIL_MORE_IMPRESS" event id over "_DETAIL_IMPRESS" on the mix path, and is
     * passed as-is to category impression tracking.
     */
    private boolean isMore;

    public void setMore(boolean more) {
        isMore = more;
    }
    private Context context;
    private String groupType;
    private String type;
    private int contentType;
    private String contentName;
    private String category;
    private DiscoveriesInfo discoveriesInfo;
    /**
     * Read inside the click listener when a tap happens, so a later setSourceEvtData also applies
     * to rows that are already bound.
     */
    private SourceEvtData sourceEvtData;

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }
    /**
     * The type argument is kept in the type field; setType can replace it later.
     */
    public GenresArtistsAdapter(Context context, int layoutResourceId, List<Col> data, String type) {
        super(layoutResourceId, data);
        this.context = context;
        this.type = type;
    }

    @Override
    public void onVisibilityChanged(List<VisibilityInfo> infos, boolean autoTrigger) {
        // The literal is on the left, so a null groupType does not throw and falls through to the
        // base tracking branch.
        if ("discovery_Stations_by_genre".equals(groupType)) {
            for (VisibilityInfo info : infos) {
                // Null entries and entries without a root view are skipped, and so is data that is
                // not a Col.
                if (info != null && info.getRootView() != null) {
                    Object data = info.getData();
                    if (data instanceof Col) {
                        Col bean = (Col) data;
                        // Only the item comes from the visible row; every other argument is
                        // adapter-wide state set through the setters.
                        SearchEventTracker.trackCategoryDetailImpress(bean,contentType,contentName,category,type,isMore);
                    }
                }
            }
        } else if ("discovery_mix".equals(groupType)){
            for (VisibilityInfo info : infos) {
                if (info != null && info.getRootView() != null) {
                    Object data = info.getData();
                    if (data instanceof Col) {
                        Col bean = (Col) data;
                        // If discoveriesInfo was never set, addTrackPointData returns without
                        // sending anything.
                        addTrackPointData(bean,discoveriesInfo,isMore);
                    }
                }
            }
        } else {
            // autoTrigger is used only on this branch; the two custom branches ignore it.
            super.onVisibilityChanged(infos, autoTrigger);
        }
    }

    /**
     * Combines the content id, type and name from discoveriesInfo with the item's id, bean type
     * and recommendation engine fields into one ITEM/IMPRESS event and sends it.
     */
    private void addTrackPointData(Col bean, DiscoveriesInfo discoveriesInfo, boolean ismore) {
        if (discoveriesInfo == null || bean == null) {
            return;
        }
        EvtData data = new EvtData();
        data.setContentType(discoveriesInfo.getContentType());
        data.setContentName(discoveriesInfo.getContentName());
        data.setContentId(discoveriesInfo.getContentId());
        data.setItemID(bean.getItemID());
        data.setItemType(bean.getBeanType());
        data.setRcmdEngine(bean.getRcmdEngine());
        data.setRcmdEngineVersion(bean.getRcmdEngineVersion());
        EvlEvent evlEvent = new EvlEvent();
        // With contentName "Pop", isMore true gives
        // "DEFAULTSEARCHCATEGORY_Pop_DETAIL_MORE_IMPRESS" and false gives
        // "DEFAULTSEARCHCATEGORY_Pop_DETAIL_IMPRESS"; a null name becomes "null" through string
        // concatenation.
        evlEvent.setEvtID(ismore?"DEFAULTSEARCHCATEGORY_"+discoveriesInfo.getContentName()+"_DETAIL_MORE_IMPRESS":"DEFAULTSEARCHCATEGORY_" + discoveriesInfo.getContentName() + "_DETAIL_IMPRESS");
        evlEvent.setEvtCat("ITEM");
        evlEvent.setEvtTrigger("IMPRESS");
        evlEvent.setEvtData(data);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    protected void convert(BaseViewHolderEx helper, final Col col) {
        // Hands the row view, its layout position and the item to the base class so the row takes
        // part in visibility tracking.
        super.convertAddShowView(helper.itemView(), helper.layoutPosition(), col);
        helper.setText(R.id.artist_name, col.getName());
        ImageLoader.loadImageWithColor(
                (ImageView) helper.getViewOrNull(R.id.artist_icon),
                ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId("_150_150.")),
                ColViewUtils.getDefaultIconRes(col));
        // A new listener is set on every bind, so a recycled row always opens the item it
        // currently shows.
        helper.itemView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArtistsDetailActivity.launchAndTrack(context, col.getColID(),sourceEvtData);
                    }
                });
    }

    public void setDiscoveriesInfo(DiscoveriesInfo discoveriesInfo) {
        this.discoveriesInfo = discoveriesInfo;
    }
}
