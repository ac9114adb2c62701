/*
 * Binds chart playlist items into list rows for a paged list with load-more support. An item of
 * column type 8 shows the single shared ad view, if one has been set, instead of playlist data.
 * Any other item shows its icon, its play count and up to three numbered track rows. Each bound
 * row stores its item as the view tag, so one shared click listener can open that item's detail
 * page.
 */
package com.obrerel.ui.chart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.model.Col;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.TrackPointClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;

import java.util.List;

/**
 * 榜单类型
 */
public class ChartsPlayListAdapter extends TrackPointAdapter<Col> implements LoadMoreModule {

    /**
     * Used to look up the "unknown" artist string and to start the detail page.
     */
    private Context mContext;

    public ChartsPlayListAdapter(Context context, List<Col> cols) {
        super(R.layout.item_more_charts_layout, cols);
        this.mContext = context;
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        // Wraps this adapter in a new load-more module so the list can request further pages.
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    /**
     * One ad view shared by all ad rows; while it is null, type-8 items are rendered as normal
     * playlists.
     */
    private AdView adView;

    public void setAdView(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void convert(BaseViewHolderEx helper, Col item) {
        convertAddShowView(helper.itemView(), helper.layoutPosition(), item);
        FrameLayout frameLayoutContainer = helper.getViewOrNull(R.id.fl_adplaceholder);
        if (item.getColType() == 8 && adView != null) {//显示广告
            frameLayoutContainer.setVisibility(View.VISIBLE);
            // A view can have only one parent, so the ad is detached from whichever row held it
            // before it is added here.
            ViewGroup viewGroup = (ViewGroup) adView.getParent();//先清除ADView父布局,才能进行显示
            if (null != viewGroup) {
                viewGroup.removeAllViews();
            }
            helper.getViewOrNull(R.id.item_more_charts_bg).setVisibility(View.GONE);//隐藏背景
            frameLayoutContainer.removeAllViews();
            frameLayoutContainer.addView(adView);
            return;//不显示榜单数据,直接返回
        }

        if (frameLayoutContainer != null) {//播放列表正常展示,需要隐藏广告布局
            frameLayoutContainer.setVisibility(View.GONE);
        }
        helper.getViewOrNull(R.id.item_more_charts_bg).setVisibility(View.VISIBLE);
        ImageView ivSmall = helper.getViewOrNull(R.id.item_more_charts_image);

        Col col = ItemCache.getInstance().loadColDetail(item.getItemID(), item.getLocalColID());
        // Prefers the icon of the cached column detail and falls back to the item's own icon on a
        // cache miss, with a default drawable as placeholder.
        ImageLoader.loadImageWithColor(ivSmall, col != null ? ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId()) : ItemCache.getInstance().buildMediaUrl(item.getSmIconIdOrLowIconId()), R.drawable.default_col_icon);
        //播放的次数
        helper.setText(R.id.play_counts, FormatUtils.formatCount(item.getStreamCount()));
        // Each inner pair is the title text and the artist text of one track row.
        int[][] views = {{R.id.item1_charts_mort_text1, R.id.item1_charts_mort_text3},
                {R.id.item2_charts_mort_text1, R.id.item2_charts_mort_text3},
                {R.id.item3_charts_mort_text1, R.id.item3_charts_mort_text3}};
        int musicSize = 0;
        if (item.getMusics() != null) {
            // Caps the rows at three: five tracks fill all three rows, while two tracks leave the
            // third row hidden; a null list shows no rows.
            musicSize = item.getMusics().size() < 3 ? item.getMusics().size() : 3;
        }

        // 先隐藏全部行,避免复用时残留旧数据
        for (int j = 0; j < views.length; j++) {
            helper.getViewOrNull(views[j][0]).setVisibility(View.INVISIBLE);
            helper.getViewOrNull(views[j][1]).setVisibility(View.INVISIBLE);
        }

        for (int i = 0; i < musicSize; i++) {
            helper.getViewOrNull(views[i][0]).setVisibility(View.VISIBLE);
            helper.getViewOrNull(views[i][1]).setVisibility(View.VISIBLE);
            // Numbering starts at 1, giving titles such as "1. " followed by the track name.
            helper.setText(views[i][0], (i + 1) + ". " + item.getMusics().get(i).getName());
            if (item.getMusics().get(i).getBeArtist() != null) {
                helper.setText(views[i][1], item.getMusics().get(i).getBeArtist().getName());
            } else {
                helper.setText(views[i][1], mContext.getResources().getString(R.string.unknown));
            }

        }

        // The click listener reads this tag back to know which item was tapped.
        helper.itemView().setTag(item);
        super.setOnTrackPointListener(helper.itemView(), item, listener);
    }

    /**
     * Shared by every row; it runs the base click handling first, then opens the detail page for
     * the tagged item.
     */
    TrackPointClickListener listener = new TrackPointClickListener() {
        @Override
        public void onClick(View v) {
            super.onClick(v);
            Col col = (Col) v.getTag();
            DetailColActivity.startColPageSimple(mContext, col, null);
        }
    };

}
