/*
 * Binds artist cards for Col items in a load-more list and reports their impressions. convert
 * registers each row for visibility tracking, then sets the name and loads the icon with a
 * placeholder chosen by sex. A tap on the icon opens ArtistsDetailActivity through launchAndTrack.
 * onVisibilityChanged chooses the impression report by groupType: genre groups go to
 * SearchEventTracker, mix groups send a hand-built EvlEvent through addTrackPointData, and any
 * other value uses the base adapter's handling. The setters supply the values these reports and
 * clicks read, so they must be called before items become visible or are clicked.
 */
package com.obrerel.ui.artist.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Col;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.model.Ower;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.VisibilityInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import java.util.List;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import app.search.evt.SearchEventTracker;

public class ArtistCardCommonAdapter extends TrackPointAdapter<Col> implements LoadMoreModule {

    LayoutInflater mInflater;
    /**
     * Must be an Activity, because the constructor casts the context; any other Context throws
     * ClassCastException.
     */
    Activity mContext;
    int mLayoutId;
    private SourceEvtData sourceEvtData;
    private DiscoveriesInfo discoveriesInfo;
    private String category;
    private String type;
    private String contentName;
    private String groupType;
    private int contentType;

    public ArtistCardCommonAdapter(Context context, int layoutResId, List<Col> data) {
        super(layoutResId, data);
        mContext = (Activity) context;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutResId;
    }

    @Override
    public void convert(BaseViewHolderEx helper, Col col) {
        // The row is registered for visibility tracking before the null check, so null items still
        // reach the tracking base.
        super.convertAddShowView(helper.itemView(), helper.layoutPosition(), col);
        if (col == null) {
            return;
        }

        ImageView imageView = (ImageView) helper.getViewOrNull(R.id.gallery_item_circle_image);
        // The size suffix picks the icon variant, and ItemCache then turns the id into a full
        // media URL.
        String unLowIconUrl = col.getSmIconIdOrLowIconId("_150_150.");
        String iconUrl = ItemCache.getInstance().buildMediaUrl(unLowIconUrl);
        helper.setText(R.id.item_col_name, col.getName());
        String sex = col.getSex();
        // The placeholder comes from the column's own sex, or from its owner's sex when that is
        // empty. "F" gives woman, "G" gives group, anything else gives man, and a missing owner
        // gives woman. Example: empty sex with owner sex "M" gives the man icon.
        int defaultId;
        if (TextUtils.isEmpty(sex)) {
            Ower owner = col.getOwner();
            if (owner == null || "F".equals(owner.getSex())) {
                defaultId = R.drawable.icon_siger_woman_b;
            } else {
                if ("G".equals(owner.getSex())) {
                    defaultId = R.drawable.icon_siger_group_bg;
                } else {
                    defaultId = R.drawable.icon_siger_man_b;
                }
            }
        } else {
            if ("F".equals(sex)) {
                defaultId = R.drawable.icon_siger_woman_b;
            } else if ("G".equals(sex)) {
                defaultId = R.drawable.icon_siger_group_bg;
            } else {
                defaultId = R.drawable.icon_siger_man_b;
            }
        }
        ImageLoader.loadImageWithColor(imageView, iconUrl, defaultId);

        // sourceEvtData is read at click time. No flags are passed, so the interstitial is
        // triggered on every tap.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArtistsDetailActivity.launchAndTrack(mContext, col.getColID(),sourceEvtData);
            }
        });
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public DiscoveriesInfo getDiscoveriesInfo() {
        return discoveriesInfo;
    }

    public void setDiscoveriesInfo(DiscoveriesInfo discoveriesInfo) {
        this.discoveriesInfo = discoveriesInfo;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    @Override
    public void onVisibilityChanged(List<VisibilityInfo> visibilityInfos, boolean isVisible) {
        if ("discovery_Stations_by_genre".equals(groupType)) {
            for (VisibilityInfo visibilityInfo : visibilityInfos) {
                if (visibilityInfo != null && visibilityInfo.getRootView() != null) {
                    Object data = visibilityInfo.getData();
                    if (data instanceof Col) {
                        SearchEventTracker.trackCategoryDetailImpress((Col) data,contentType,contentName,
                                category, type, true);
                    }
                }
            }
        }else if ("discovery_mix".equals(groupType)) {
            for (VisibilityInfo visibilityInfo : visibilityInfos) {
                if (visibilityInfo != null && visibilityInfo.getRootView() != null) {
                    Object data = visibilityInfo.getData();
                    if (data instanceof Col) {
                        addTrackPointData((Col) data,discoveriesInfo);

                    }
                }
            }
        } else {
            super.onVisibilityChanged(visibilityInfos, isVisible);
        }
    }

    /**
     * Does nothing when either argument is null. The event id embeds the content name; for
     * example, "Pop" gives "DEFAULTSEARCHCATEGORY_Pop_DETAIL_MORE_IMPRESS".
     */
    private void addTrackPointData(Col col,DiscoveriesInfo discoveriesInfo) {
        if (discoveriesInfo != null && col != null) {
            EvtData evtData = new EvtData();
            evtData.setContentType(discoveriesInfo.getContentType());
            evtData.setContentName(discoveriesInfo.getContentName());
            evtData.setItemID(col.getItemID());
            evtData.setItemType(col.getBeanType());
            evtData.setRcmdEngine(col.getRcmdEngine());
            // Concatenating with "" turns the engine version into a String for EvtData.
            evtData.setRcmdEngineVersion(col.getRcmdEngineVersion() + "");

            EvlEvent event = new EvlEvent();
            event.setEvtID("DEFAULTSEARCHCATEGORY_" + discoveriesInfo.getContentName() + "_DETAIL_MORE_IMPRESS");
            event.setEvtCat("ITEM");
            event.setEvtTrigger("IMPRESS");
            event.setEvtData(evtData);
            EvlTracker.getInstance().sendEvent(event);

        }
    }

}
