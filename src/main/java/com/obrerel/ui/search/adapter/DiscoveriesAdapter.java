/*
 * Binds discovery cards, each showing a cover image, a title and a background tinted from the
 * item's picture color. Clicks on the card layout go through the base adapter's child click
 * handling. When the visibility tracker reports visible items, one impression event is sent for
 * each DiscoveriesInfo among them.
 */
package com.obrerel.ui.search.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import skin.ColorGradient;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.VisibilityInfo;
import com.galviza.obrerel.lite.R;

import java.util.List;

public class DiscoveriesAdapter extends TrackPointAdapter<DiscoveriesInfo> {
    private List<DiscoveriesInfo> discoveriesList;

    public DiscoveriesAdapter(List<DiscoveriesInfo> list) {
        super(R.layout.item_discoveries, list);
        discoveriesList = list;
        initChildItemClickListener();
    }

    private void initChildItemClickListener() {
        addChildClickViewIds(R.id.discoveries_item_layout);
    }

    /**
     * Builds an impression event from the item's content and recommendation fields and sends it. A
     * null item sends nothing. The engine version is concatenated with "" to turn it into a
     * string.
     */
    private void reportTrackImpressData(DiscoveriesInfo info) {
        if (info == null) {
            return;
        }

        EvtData evtData = new EvtData();
        evtData.setNetworkState();

        evtData.setContentId(info.getContentId());
        evtData.setContentType(info.getContentType());
        evtData.setContentName(info.getContentName());
        evtData.setRcmdEngine(info.getRcmdEngine());
        evtData.setRcmdEngineVersion(info.getRcmdEngineVersion() + "");

        EvlEvent event = new EvlEvent();
        event.setEvtID("DEFAULTSEARCHCATEGORY_IMPRESS");
        event.setEvtCat("DISCOVERIES");
        event.setEvtTrigger("IMPRESS");
        event.setEvtData(evtData);
        EvlTracker.getInstance().sendEvent(event);

    }

    @SuppressLint("WrongConstant")
    @Override
    protected void convert(BaseViewHolderEx helper, DiscoveriesInfo item) {
        View itemView = helper.itemView();
        int layoutPosition = helper.layoutPosition();
        convertAddShowView(itemView, layoutPosition, item);
        RelativeLayout discoveriesLayout = (RelativeLayout) helper.getView(R.id.discoveries_item_layout);
        TextView title = (TextView) helper.getView(butterknife.R.id.title);
        ImageView cover = (ImageView) helper.getView(R.id.cover);
        View bottomBar = helper.getView(R.id.bottom_bar);
        if (item != null) {
            // The cover URL is built with the "_200_200." size suffix and falls back to the
            // default cover URL when the result is empty.
            String imageUrl = ItemCache.getInstance().buildMediaUrl(item.getCoverUrl("_200_200."));
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = ItemCache.getInstance().buildMediaUrl(item.getDefaultCoverUrl());
            }
            title.setText(item.getContentName());
            ImageLoader.loadRoundedImage(getContext(), cover, imageUrl, 5, R.drawable.discovery_default_cover, 0);

            //for setting image background color
            String picColor = item.getPicColor();
            // Falls back to the default color when the item has none. Color.parseColor throws
            // IllegalArgumentException if the converted string is not a color it can parse.
            if (TextUtils.isEmpty(picColor)) {
                picColor = item.getDefaultPicColor();
            }
            String rgbHexColor = AppUtils2.getThemeColorForRgb(picColor);
            // The card background uses the color with its alpha scaled by 0.15, while the bottom
            // bar uses it at full strength.
            discoveriesLayout.setBackgroundColor(ColorGradient.withScaledAlpha(0.15f, Color.parseColor(rgbHexColor)));
            bottomBar.setBackgroundColor(Color.parseColor(rgbHexColor));
        }
    }

    @Override
    public void onVisibilityChanged(List<VisibilityInfo> visibilityInfos, boolean isVisible) {
        // 遍历所有可视的 itemView 和对应的 item 对象
        for (VisibilityInfo info : visibilityInfos) {
            // 可视的 itemView
            if(info != null && info.getRootView() != null) {
                Object data = info.getData();
                // Entries whose data is not a DiscoveriesInfo send nothing.
                if (data instanceof DiscoveriesInfo) {
                    reportTrackImpressData((DiscoveriesInfo) data);
                }
            }
        }
    }
}
