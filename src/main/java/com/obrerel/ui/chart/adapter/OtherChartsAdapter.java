/*
 * Binds a RecyclerView list of chart sections, one ColEntity per row, where the row's view type
 * picks one of seven layouts registered in the constructor. convert first passes every row to
 * convertAddShowView from TrackPointMultiAdapter, then switches on the holder's view type to one
 * binder per layout. Binders store the clicked Col as a view's default tag and the owning
 * ColEntity under the chart_item_tag_index key, and attach the shared listenerItem, which reads
 * both tags back to open that Col; title rows instead get listenerMore through setMore. Drawables
 * and pixel sizes are resolved once in the constructor and reused by every bind, and
 * onViewRecycled clears cover images only for weekly-chart rows.
 */
package com.obrerel.ui.chart.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.ChartGroup;
import com.obrerel.model.Col;
import com.obrerel.model.ColEntity;
import com.obrerel.model.Music;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ColViewUtils;
import com.obrerel.util.trackpoint.TrackPointMultiAdapter;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;

import java.util.List;

/**
 * convert's switch has one case for each of the seven types registered here, so a new layout needs
 * both an addItemType call and a matching case, or its rows get only the show tracking.
 */
public class OtherChartsAdapter extends TrackPointMultiAdapter<ColEntity> {
    public static String srModel;

    private Context mContext;

    /**
     * Untinted listen icon, drawn beside play counts in the day and weekly-chart layouts.
     */
    private Drawable listen_icon_Drawable;
    /**
     * Placeholder for every cover load; its first layer is recoloured to SkinAttribute.imgColor10
     * once in the constructor.
     */
    private Drawable defaultDrawable;
    /**
     * listen_icon2 tinted with SkinAttribute.textColor6, drawn beside play counts in the top-album
     * and top-artist layouts.
     */
    private Drawable listen_icon_imgColor3;

    /**
     * Side length in pixels of each square weekly-chart cover, computed once from the screen width
     * in the constructor.
     */
    private int cover_9_width;
    /**
     * Pixel width and height of the day-chart cover, passed to loadColSquareImage.
     */
    private int item_w, item_h;
    /**
     * Corner radius in pixels for the day-chart cover.
     */
    private int radius_5dp;
    /**
     * Size passed to the cover load of the first TopAlbum_1 slot only.
     */
    private int item_1_h;
    /**
     * Size passed to the second and third TopAlbum_1 covers and to the TopAlbum_2 cover.
     */
    private int item_2_h;

    /**
     * Each addItemType call pairs a ChartGroup type with the layout that convert later binds; the
     * rest resolves drawables and dimensions once, so binding does no resource lookups.
     */
    public OtherChartsAdapter(Context context, List<ColEntity> data) {
        super(data);

        addItemType(ChartGroup.ChartType_Title, R.layout.title_more_layout);// 标题 更多
        addItemType(ChartGroup.ChartType_Day, R.layout.item_charts_day);// Chart 类型
        addItemType(ChartGroup.ChartType_WeeklyCharts, R.layout.item_charts_weekly);// weekly charts
        addItemType(ChartGroup.ChartType_WeeklyTopArtists_1, R.layout.item_charts_weekly_top_artists_1);// top artists 1
        addItemType(ChartGroup.ChartType_WeeklyTopArtists_2, R.layout.item_charts_weekly_top_artists_2);// top artists 2
        addItemType(ChartGroup.ChartType_WeeklyTopAlbum_1, R.layout.item_charts_weekly_top_album_1);// top album 1
        addItemType(ChartGroup.ChartType_WeeklyTopAlbum_2, R.layout.item_charts_weekly_top_album_2);// top album 2

        mContext = context;

        listen_icon_Drawable =
                mContext.getResources().getDrawable(R.drawable.listen_icon);
        // The cast chain below assumes item_chart_default_bg is a LayerDrawable whose layer 0 is a
        // GradientDrawable; any other drawable shape throws ClassCastException here.
        defaultDrawable =
                mContext.getResources()
                        .getDrawable(R.drawable.item_chart_default_bg);
        ((GradientDrawable) ((LayerDrawable) defaultDrawable).getDrawable(0))
                .setColor(SkinAttribute.imgColor10);

        listen_icon_imgColor3 =
                mContext.getResources().getDrawable(R.drawable.listen_icon2);
        // SRC_ATOP paints the colour only over the icon's opaque pixels, so its shape and
        // transparency are kept.
        listen_icon_imgColor3.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);

        // Both margins count twice, once per side; s1 and s2 are subtracted from the screen width
        // below.
        int s1 = mContext.getResources().getDimensionPixelSize(R.dimen.marginLeft_15dp) * 2;
        int s2 = mContext.getResources().getDimensionPixelSize(R.dimen.marginLeft_10dp) * 2;

        // Integer division floors the result; for example a 1080 px screen with 15dp = 45 px and
        // 10dp = 30 px gives s1 = 90, s2 = 60 and (1080 - 90 - 60) / 3 = 310.
        cover_9_width = (DensityUtils.getDisplayMetrics(context).widthPixels - s1 - s2) / 3;
        item_w = mContext.getResources().getDimensionPixelSize(R.dimen.item_charts_day_w);
        item_h = mContext.getResources().getDimensionPixelSize(R.dimen.item_charts_day_h);

        radius_5dp = mContext.getResources().getDimensionPixelSize(R.dimen.radius_5dp);

        item_1_h = mContext.getResources().getDimensionPixelSize(R.dimen.item_charts_top_album_1_h);
        item_2_h = mContext.getResources().getDimensionPixelSize(R.dimen.item_charts_top_album_2_h);
    }

    /**
     * Attached to each title row's layoutMore view by setMore, and opens the full chart for the
     * ColEntity stored as that view's tag.
     */
    private View.OnClickListener listenerMore = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag comes from setMore. With no tag the click is ignored.
            ColEntity ce = (ColEntity) v.getTag();
            if (ce != null) {
                // The same label fills both SourceEvtData arguments, built from the chart name; a
                // chart named Pop gives Icon_Charts_Pop.
                SourceEvtData sourceEvtData =
                    new SourceEvtData("Icon_Charts_" + ce.name, "Icon_Charts_" + ce.name);
                // countryGrpID is converted to a String for this call; the trailing arguments
                // true, null, 0, 0 and null are passed as constants by this listener.
                ColViewUtils.openChartMore(mContext,
                        ce.name,
                        ce.value,
                        String.valueOf(ce.countryGrpID),
                        ce.colGrpID,
                        ce.layout, true, null, 0, 0, null, sourceEvtData);
            }
        }
    };


    /**
     * Set and read only through the accessors at the end of the class; both click listeners build
     * their own SourceEvtData on each click instead.
     */
    private SourceEvtData sourceEvtData;
    /**
     * Shared by every item view bound in this adapter; the default tag holds the clicked Col and
     * the chart_item_tag_index tag holds the row's ColEntity.
     */
    private View.OnClickListener listenerItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Col col = (Col) v.getTag();
            ColEntity ce = (ColEntity) v.getTag(R.id.chart_item_tag_index);
            // Only the ColEntity is checked; it supplies the chart name and group, and the Col tag
            // is passed to onColClicked as read.
            if (ce != null) {
                ColViewUtils.onColClicked(v, mContext, col, ce.name, ce.colGrpID,
                    new SourceEvtData("Icon_Charts_" + ce.name, "Icon_Charts_" + ce.name));
            }

        }
    };


    /**
     * Empties the view and then hands it to ImageLoader.clearImage; a null view, which
     * getViewOrNull can return, is skipped.
     */
    private void recycleImageView(ImageView imageView){
        if (imageView != null){
            imageView.setImageBitmap(null);
            ImageLoader.clearImage(imageView);
        }
    }

    /**
     * Static, so the caller supplies the listener. The layout must contain layoutMore, since l is
     * used without a null check; when ce is null the view keeps whatever tag it already had.
     */
    public static void setMore(BaseViewHolderEx about, View.OnClickListener listener, ColEntity ce) {
        LinearLayout l = (LinearLayout) about.getViewOrNull(R.id.layoutMore);
        if (ce != null)
            l.setTag(ce);
        l.setOnClickListener(listener);
    }



    /**
     * Binds one Col as a whole card: the root takes both tags for listenerItem, then the play
     * count and rounded cover are set before the track rows.
     */
    protected void setChartType_Day(BaseViewHolderEx about, ColEntity columns) {

        Col col = columns.col;
        View itemView = about.getViewOrNull(R.id.root_item);
        itemView.setTag(col);
        itemView.setTag(R.id.chart_item_tag_index, columns);
        itemView.setOnClickListener(listenerItem);

        ImageView coverIv = (ImageView) about.getViewOrNull(R.id.col_cover);
        TextView playCountTv = (TextView) about.getViewOrNull(R.id.play_count);
        TextView titleTv1 = (TextView) about.getViewOrNull(R.id.title_1);
        TextView nameTv1 = (TextView) about.getViewOrNull(R.id.name_1);
        TextView titleTv2 = (TextView) about.getViewOrNull(R.id.title_2);
        TextView nameTv2 = (TextView) about.getViewOrNull(R.id.name_2);
        TextView titleTv3 = (TextView) about.getViewOrNull(R.id.title_3);
        TextView nameTv3 = (TextView) about.getViewOrNull(R.id.name_3);


        ColViewUtils.setFormattedPlayCount(playCountTv, col.getStreamCount(),listen_icon_Drawable);

        ColViewUtils.loadColSquareImage(mContext, col, coverIv, item_w, item_h, radius_5dp, defaultDrawable);

        // A null music list returns here, after the count and cover are already set.
        if (col.getMusics() == null) return;
        // Track rows are written only when there are at least three musics, and only the first
        // three are shown; with one or two musics the six text views are left untouched.
        if (col.getMusics().size() >= 3) {
            Music music1 = col.getMusics().get(0);
            titleTv1.setText(music1.getName());
            // A music with no artist shows the unknown string in place of the artist name.
            if (music1.getBeArtist() != null) {
                nameTv1.setText(music1.getBeArtist().getName());
            }else
                nameTv1.setText(R.string.unknown);
            Music music2 = col.getMusics().get(1);
            titleTv2.setText(music2.getName());
            if (music2.getBeArtist() != null) {
                nameTv2.setText(music2.getBeArtist().getName());
            }else
                nameTv2.setText(R.string.unknown);
            Music music3 = col.getMusics().get(2);
            titleTv3.setText(music3.getName());
            if (music3.getBeArtist() != null) {
                nameTv3.setText(music3.getBeArtist().getName());
            }else
                nameTv3.setText(R.string.unknown);
        }
    }


    /**
     * Fills up to three weekly-chart slots from ce.colsList; a null or empty list returns before
     * any view is touched.
     */
    protected void setWeeklyCharts(BaseViewHolderEx about, ColEntity ce) {
        List<Col> cs = ce.colsList;
        if (cs == null || cs.size() <= 0)
            return;
        Col col1 = null, col2 = null, col3 = null;
        LinearLayout layout1 = (LinearLayout) about.getViewOrNull(R.id.a1);
        LinearLayout layout2 = (LinearLayout) about.getViewOrNull(R.id.a2);
        LinearLayout layout3 = (LinearLayout) about.getViewOrNull(R.id.a3);
        // The ColEntity tag goes on all three slots before the size is known, so even a hidden
        // slot carries the row's entity.
        layout1.setTag(R.id.chart_item_tag_index, ce);
        layout2.setTag(R.id.chart_item_tag_index, ce);
        layout3.setTag(R.id.chart_item_tag_index, ce);
        // List sizes one to three set the slot visibilities; for example size 2 fills col1 and
        // col2 and hides the third slot. A size above three matches no branch, so no slot is
        // filled and the visibilities stay as they were.
        if (ce.colsList.size() == 3) {
            col1 = ce.colsList.get(0);
            col2 = ce.colsList.get(1);
            col3 = ce.colsList.get(2);
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.VISIBLE);
        } else if (ce.colsList.size() == 2) {
            col1 = ce.colsList.get(0);
            col2 = ce.colsList.get(1);
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
            layout3.setVisibility(View.INVISIBLE);
        } else if (ce.colsList.size() == 1) {
            col1 = ce.colsList.get(0);
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.INVISIBLE);
            layout3.setVisibility(View.INVISIBLE);
        }
        // The listener is attached to all three slots whatever the list size.
        layout1.setOnClickListener(listenerItem);
        layout2.setOnClickListener(listenerItem);
        layout3.setOnClickListener(listenerItem);
        // Only filled slots get their Col as the default tag that listenerItem reads.
        if (col1 != null){
            layout1.setTag(col1);
            layout1.setTag(R.id.chart_item_tag_index, ce);
        }
        if (col2 != null){
            layout2.setTag(col2);
            layout2.setTag(R.id.chart_item_tag_index, ce);
        }
        if (col3 != null){
            layout3.setTag(col3);
            layout3.setTag(R.id.chart_item_tag_index, ce);
        }

        ImageView imageView1 = (ImageView) about.getViewOrNull(R.id.col_cover_1);
        TextView play_count_1 = (TextView) about.getViewOrNull(R.id.play_count_1);
        TextView col_name_1 = (TextView) about.getViewOrNull(R.id.col_name_1);
        TextView user_name_1 = (TextView) about.getViewOrNull(R.id.user_name_1);

        ImageView imageView2 = (ImageView) about.getViewOrNull(R.id.col_cover_2);
        TextView play_count_2 = (TextView) about.getViewOrNull(R.id.play_count_2);
        TextView col_name_2 = (TextView) about.getViewOrNull(R.id.col_name_2);
        TextView user_name_2 = (TextView) about.getViewOrNull(R.id.user_name_2);

        ImageView imageView3 = (ImageView) about.getViewOrNull(R.id.col_cover_3);
        TextView play_count_3 = (TextView) about.getViewOrNull(R.id.play_count_3);
        TextView col_name_3 = (TextView) about.getViewOrNull(R.id.col_name_3);
        TextView user_name_3 = (TextView) about.getViewOrNull(R.id.user_name_3);

        // The cover's width and height are both forced to cover_9_width so the three covers share
        // a row; the cast requires the cover's parent to be a RelativeLayout.
        if (col1 != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView1.getLayoutParams();
            lp.width = lp.height = cover_9_width;
            imageView1.setLayoutParams(lp);
            // The same cover_9_width is passed to the loader, so the requested image size matches
            // the resized view.
            ColViewUtils.loadColSquareImageSized(mContext, col1, imageView1, cover_9_width, defaultDrawable);
            col_name_1.setText(col1.getName());
            ColViewUtils.setFormattedPlayCount(play_count_1, col1.getStreamCount(), listen_icon_Drawable);
            ColViewUtils.setColOwnerName(col1, user_name_1);
        }

        if (col2 != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView2.getLayoutParams();
            lp.width = lp.height = cover_9_width;
            imageView2.setLayoutParams(lp);
            ColViewUtils.loadColSquareImageSized(mContext, col2, imageView2, cover_9_width, defaultDrawable);
            col_name_2.setText(col2.getName());
            ColViewUtils.setFormattedPlayCount(play_count_2, col2.getStreamCount(), listen_icon_Drawable);
            ColViewUtils.setColOwnerName(col2, user_name_2);
        }

        if (col3 != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView3.getLayoutParams();
            lp.width = lp.height = cover_9_width;
            imageView3.setLayoutParams(lp);
            ColViewUtils.loadColSquareImageSized(mContext, col3, imageView3, cover_9_width, defaultDrawable);
            col_name_3.setText(col3.getName());
            ColViewUtils.setFormattedPlayCount(play_count_3, col3.getStreamCount(), listen_icon_Drawable);
            ColViewUtils.setColOwnerName(col3, user_name_3);
        }

    }

    protected void setTopAlbum_1(BaseViewHolderEx about, ColEntity ce) {
        Col col1 = null, col2 = null, col3 = null;
        // colsList must be non-null here. A size outside one to three binds nothing. Slots without
        // a Col are made invisible.
        if (ce.colsList.size() == 1) {
            col1 = ce.colsList.get(0);
        } else if (ce.colsList.size() == 2) {
            col1 = ce.colsList.get(0);
            col2 = ce.colsList.get(1);
        } else if (ce.colsList.size() == 3) {
            col1 = ce.colsList.get(0);
            col2 = ce.colsList.get(1);
            col3 = ce.colsList.get(2);
        }

        // Both the outer item_1 and the inner l1 get the same tags and listener, so a tap on
        // either opens col1.
        if (col1 != null){
            RelativeLayout item_1 = (RelativeLayout) about.getViewOrNull(R.id.item_1);
            item_1.setTag(col1);
            item_1.setTag(R.id.chart_item_tag_index, ce);
            item_1.setOnClickListener(listenerItem);
            LinearLayout layout1 = (LinearLayout) about.getViewOrNull(R.id.l1);
            layout1.setTag(col1);
            layout1.setTag(R.id.chart_item_tag_index, ce);
            layout1.setOnClickListener(listenerItem);
            TextView artist_name_1 = (TextView) about.getViewOrNull(R.id.artist_name_1);
            ColViewUtils.setColOwnerName(col1, artist_name_1);
            ImageView albumCover_1 = (ImageView) about.getViewOrNull(R.id.album_cover_1);
            TextView play_count_1 = (TextView) about.getViewOrNull(R.id.play_count_1);
            TextView album_name_1 = (TextView) about.getViewOrNull(R.id.album_name_1);
            ColViewUtils.setColName(col1, album_name_1);
            // The first cover is loaded at item_1_h, larger or not than the item_2_h used for the
            // other two slots, with the suffix _150_150. passed through to the loader.
            ColViewUtils.loadColSquareImageWithSuffixSized(mContext, col1, albumCover_1, item_1_h, defaultDrawable, "_150_150.");
            ColViewUtils.setFormattedPlayCount(play_count_1, col1.getStreamCount(), listen_icon_imgColor3);
        }

        // The second slot is bound like the first, except its cover is loaded at item_2_h.
        if (col2 != null) {
            RelativeLayout item_2 = (RelativeLayout) about.getViewOrNull(R.id.item_2);
            item_2.setTag(col2);
            item_2.setTag(R.id.chart_item_tag_index, ce);
            item_2.setOnClickListener(listenerItem);
            LinearLayout l2 = (LinearLayout) about.getViewOrNull(R.id.l2);
            l2.setTag(col2);
            l2.setTag(R.id.chart_item_tag_index, ce);
            l2.setOnClickListener(listenerItem);
            TextView artist_name_2 = (TextView) about.getViewOrNull(R.id.artist_name_2);
            ColViewUtils.setColOwnerName(col2, artist_name_2);
            ImageView albumCover_2 = (ImageView) about.getViewOrNull(R.id.album_cover_2);
            TextView play_count_2 = (TextView) about.getViewOrNull(R.id.play_count_2);
            TextView album_name_2 = (TextView) about.getViewOrNull(R.id.album_name_2);
            ColViewUtils.loadColSquareImageWithSuffixSized(mContext, col2, albumCover_2, item_2_h, defaultDrawable, "_150_150.");
            ColViewUtils.setColName(col2, album_name_2);
            ColViewUtils.setFormattedPlayCount(play_count_2, col2.getStreamCount(), listen_icon_imgColor3);
        }

        // The third slot mirrors the second, also loading its cover at item_2_h.
        if (col3 != null){
            RelativeLayout item_3 = (RelativeLayout) about.getViewOrNull(R.id.item_3);
            item_3.setTag(col3);
            item_3.setTag(R.id.chart_item_tag_index, ce);
            item_3.setOnClickListener(listenerItem);
            LinearLayout l3 = (LinearLayout) about.getViewOrNull(R.id.l3);
            l3.setTag(col3);
            l3.setTag(R.id.chart_item_tag_index, ce);
            l3.setOnClickListener(listenerItem);
            TextView artist_name_3 = (TextView) about.getViewOrNull(R.id.artist_name_3);
            ColViewUtils.setColOwnerName(col3, artist_name_3);
            ImageView albumCover_3 = (ImageView) about.getViewOrNull(R.id.album_cover_3);
            TextView play_count_3 = (TextView) about.getViewOrNull(R.id.play_count_3);
            TextView album_name_3 = (TextView) about.getViewOrNull(R.id.album_name_3);
            ColViewUtils.loadColSquareImageWithSuffixSized(mContext, col3, albumCover_3, item_2_h, defaultDrawable, "_150_150.");
            ColViewUtils.setColName(col3, album_name_3);
            ColViewUtils.setFormattedPlayCount(play_count_3, col3.getStreamCount(), listen_icon_imgColor3);
        }
        // Visibility is set after binding, by looking the three items up again; for a single Col,
        // item_2 and item_3 become INVISIBLE and still keep their space.
        about.getViewOrNull(R.id.item_1).setVisibility(col1 != null ? View.VISIBLE : View.INVISIBLE);
        about.getViewOrNull(R.id.item_2).setVisibility(col2 != null ? View.VISIBLE : View.INVISIBLE);
        about.getViewOrNull(R.id.item_3).setVisibility(col3 != null ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Binds one ranked album row from ce.col; the views are fetched first, and a null Col returns
     * before any of them is changed.
     */
    protected void setTopAlbum_2(BaseViewHolderEx about, ColEntity ce) {
        Col col = ce.col;
        TextView album_sort = (TextView) about.getViewOrNull(R.id.album_sort);
        ImageView album_cover = (ImageView) about.getViewOrNull(R.id.album_cover);
        TextView play_count = (TextView) about.getViewOrNull(R.id.play_count);
        TextView user_name = (TextView) about.getViewOrNull(R.id.user_name);
        TextView album_name = (TextView) about.getViewOrNull(R.id.album_name);
        RelativeLayout artist_item_bg = (RelativeLayout) about.getViewOrNull(R.id.artist_item_bg);
        if(col == null) return;
        ColViewUtils.setColName(col, album_name);
        
        artist_item_bg.setTag(col);
        artist_item_bg.setTag(R.id.chart_item_tag_index, ce);
        artist_item_bg.setOnClickListener(listenerItem);
        // The rank is shown as the plain decimal of ce.sortIndex; for example 4 becomes "4".
        album_sort.setText(String.valueOf(ce.sortIndex));
        ColViewUtils.loadColSquareImageWithSuffixSized(mContext, col, album_cover, item_2_h, defaultDrawable, "_150_150.");
        ColViewUtils.setColOwnerName(col, user_name);
        ColViewUtils.setFormattedPlayCount(play_count, col.getStreamCount(),listen_icon_imgColor3);
        
    }

    /**
     * Like setTopAlbum_1, this needs a non-null colsList, binds nothing for a size outside one to
     * three, and hides the slots that get no Col.
     */
    protected void setTopArtists_1(BaseViewHolderEx about, ColEntity ce) {
        Col col1 = null, col2 = null, col3 = null;
        if (ce.colsList.size() == 3) {
            col1 = ce.colsList.get(0);
            col2 = ce.colsList.get(1);
            col3 = ce.colsList.get(2);
        } else if (ce.colsList.size() == 2) {
            col1 = ce.colsList.get(0);
            col2 = ce.colsList.get(1);
        } else if (ce.colsList.size() == 1) {
            col1 = ce.colsList.get(0);
        }

        RelativeLayout layout1 = (RelativeLayout) about.getViewOrNull(R.id.l1);
        RelativeLayout layout2 = (RelativeLayout) about.getViewOrNull(R.id.l2);
        RelativeLayout layout3 = (RelativeLayout) about.getViewOrNull(R.id.l3);
        ImageView artist_cover_1 = (ImageView) about.getViewOrNull(R.id.artist_cover_1);
        TextView play_count_1 = (TextView) about.getViewOrNull(R.id.play_count_1);
        TextView artist_name_1 = (TextView) about.getViewOrNull(R.id.artist_name_1);

        ImageView artist_cover_2 = (ImageView) about.getViewOrNull(R.id.artist_cover_2);
        TextView play_count_2 = (TextView) about.getViewOrNull(R.id.play_count_2);
        TextView artist_name_2 = (TextView) about.getViewOrNull(R.id.artist_name_2);

        ImageView artist_cover_3 = (ImageView) about.getViewOrNull(R.id.artist_cover_3);
        TextView play_count_3 = (TextView) about.getViewOrNull(R.id.play_count_3);
        TextView artist_name_3 = (TextView) about.getViewOrNull(R.id.artist_name_3);
        if (col1 != null) {
            layout1.setTag(col1);
            layout1.setTag(R.id.chart_item_tag_index, ce);
            layout1.setOnClickListener(listenerItem);
            // Artist covers go through loadColImage with the suffix _150_150. and no size
            // argument, unlike the sized album loads.
            ColViewUtils.loadColImage(mContext, col1, artist_cover_1, "_150_150.");
            artist_name_1.setText(col1.getName());
            ColViewUtils.setFormattedPlayCount(play_count_1, col1.getStreamCount(), listen_icon_imgColor3);
        }

        if (col2 != null) {
            layout2.setTag(col2);
            layout2.setTag(R.id.chart_item_tag_index, ce);
            layout2.setOnClickListener(listenerItem);
            ColViewUtils.loadColImage(mContext, col2, artist_cover_2, "_150_150.");
            artist_name_2.setText(col2.getName());
            ColViewUtils.setFormattedPlayCount(play_count_2, col2.getStreamCount(), listen_icon_imgColor3);
        }

        if (col3 != null) {
            layout3.setTag(col3);
            layout3.setTag(R.id.chart_item_tag_index, ce);
            layout3.setOnClickListener(listenerItem);
            ColViewUtils.loadColImage(mContext, col3, artist_cover_3, "_150_150.");
            artist_name_3.setText(col3.getName());
            ColViewUtils.setFormattedPlayCount(play_count_3, col3.getStreamCount(), listen_icon_imgColor3);
        }
        // Visibility is set after binding, so an empty slot becomes INVISIBLE and keeps its place
        // in the row.
        layout1.setVisibility(col1 != null ? View.VISIBLE : View.INVISIBLE);
        layout2.setVisibility(col2 != null ? View.VISIBLE : View.INVISIBLE);
        layout3.setVisibility(col3 != null ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Binds one ranked artist row; ce.col must be non-null here, since its name and stream count
     * are read without a check.
     */
    protected void setTopArtists_2(BaseViewHolderEx about, ColEntity ce) {
        Col col = ce.col;

        RelativeLayout itemView = (RelativeLayout) about.getViewOrNull(R.id.artist_item_bg);
        itemView.setTag(col);
        itemView.setTag(R.id.chart_item_tag_index, ce);
        itemView.setOnClickListener(listenerItem);

        TextView playCountTv = (TextView) about.getViewOrNull(R.id.play_count);
        TextView nameTv = (TextView) about.getViewOrNull(R.id.artist_name);
        ImageView coverIv = (ImageView) about.getViewOrNull(R.id.artist_avatar);

        TextView sortIndexTv = (TextView) about.getViewOrNull(R.id.artist_sort);
        sortIndexTv.setText(String.valueOf(ce.sortIndex));

        // The avatar is loaded with loadColThumbnail and takes neither a size nor a suffix from
        // this adapter.
        ColViewUtils.loadColThumbnail(mContext,col, coverIv);
        nameTv.setText(col.getName());

        ColViewUtils.setFormattedPlayCount(playCountTv, col.getStreamCount(), listen_icon_imgColor3);
    }

    /**
     * After the base recycling, only weekly-chart rows clear their three covers; other row types
     * keep their images until they are bound again.
     */
    @Override
    public void onViewRecycled(BaseViewHolderEx holder) {
        super.onViewRecycled(holder);
        int type = holder.itemViewType();
        if (type == ChartGroup.ChartType_WeeklyCharts){ //weekly charts
            recycleImageView((ImageView) holder.getViewOrNull(R.id.col_cover_1));
            recycleImageView((ImageView) holder.getViewOrNull(R.id.col_cover_2));
            recycleImageView((ImageView) holder.getViewOrNull(R.id.col_cover_3));
        }
    }

    @Override
    protected void convert(BaseViewHolderEx viewHolder, ColEntity colEntity) {
        // Show tracking runs for every row with its view, layout position and entity before the
        // type-specific binding.
        super.convertAddShowView(viewHolder.itemView(), viewHolder.layoutPosition(), colEntity);
        switch (viewHolder.itemViewType()) {
            case ChartGroup.ChartType_WeeklyCharts: // WeeklyCharts
                setWeeklyCharts(viewHolder, colEntity);
                break;
            case ChartGroup.ChartType_WeeklyTopAlbum_1://TopAlbum-1
                setTopAlbum_1(viewHolder, colEntity);
                break;
            case ChartGroup.ChartType_WeeklyTopArtists_1:// TopArtists-1
                setTopArtists_1(viewHolder, colEntity);
                break;
            case ChartGroup.ChartType_Title: // title with "more"
                // Title rows show the entity name and store the entity on layoutMore through
                // setMore, so listenerMore can open that chart.
                TextView title_text = (TextView) viewHolder.getViewOrNull(R.id.title_text);
                title_text.setText(colEntity.name);
                setMore(viewHolder, listenerMore, colEntity);
                RelativeLayout title_top_layout = (RelativeLayout) viewHolder.getViewOrNull(R.id.title_top_layout);
                // The first row in the list gets no top margin and every later title gets
                // chart_head_top_18dp; both branches write the margin so a reused holder never
                // keeps the other case's value. The cast requires title_top_layout to be the
                // item's root view inside the RecyclerView.
                if (viewHolder.layoutPosition() != 0){
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) title_top_layout.getLayoutParams();
                    lp.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.chart_head_top_18dp);
                    title_top_layout.setLayoutParams(lp);
                }else{
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) title_top_layout.getLayoutParams();
                    lp.topMargin = 0;
                    title_top_layout.setLayoutParams(lp);
                }
                break;
            case ChartGroup.ChartType_WeeklyTopAlbum_2:// TopAlbum-2
                setTopAlbum_2(viewHolder, colEntity);
                break;
            case ChartGroup.ChartType_WeeklyTopArtists_2:// TopArtists-2
                setTopArtists_2(viewHolder, colEntity);
                break;
            case ChartGroup.ChartType_Day: // charts_day
                setChartType_Day(viewHolder, colEntity);
                break;
        }
    }

    /**
     * Returns whatever setSourceEvtData stored last, or null before any call.
     */
    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    /**
     * Stores the value for callers; no bind or click path in this class reads it.
     */
    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }
}
