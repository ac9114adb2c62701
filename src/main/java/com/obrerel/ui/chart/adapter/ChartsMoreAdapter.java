/*
 * Binds the rows of a chart list for a RecyclerView through a multi-type adapter that also
 * supports loading more rows. The layout code given to the constructor (8, 9, 10 or 11) picks the
 * item view types to register, the play-count icon and its tint, and the size of the shared
 * placeholder; convert then branches on the same code and on the row's view type to one binder
 * method. Clicks reach ColViewUtils.onColClicked in one of two ways: by an adapter position stored
 * as the view tag, or by a Col tag plus its ColEntity. Impressions go through the base class's
 * convertAddShowView, and optionally through SearchEventTracker. The tracking setters should be
 * called before rows are bound or clicked, since convert and the listeners read those fields at
 * that time.
 */
package com.obrerel.ui.chart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Col;
import com.obrerel.model.ColEntity;
import com.obrerel.model.Music;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ColViewUtils;
import com.obrerel.util.trackpoint.TrackPointMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import app.search.evt.SearchEventTracker;

import java.util.List;

public class ChartsMoreAdapter extends TrackPointMultiAdapter<ColEntity> implements LoadMoreModule {
    /**
     * Chart style code fixed at construction. Only 8, 9, 10 and 11 have branches; any other value
     * registers no item types and binds nothing.
     */
    private int layout;
    private String srList;
    /**
     * A single drawable instance shared by every play-count label. It is tinted once in the
     * constructor, not per row.
     */
    private Drawable listen_icon_Drawable;
    /**
     * Placeholder passed to every image load. It is mutated, recoloured and, for layouts 8 and 9,
     * sized once, so all rows share that one configured instance.
     */
    Drawable defaultDrawable;
    int radius_5dp;
    private Context mContext;
    /**
     * Width and height in pixels of each weekly-chart cover. It is computed only for layout 9 and
     * stays 0 otherwise.
     */
    private int itemW;
    private String contentName;
    private String groupType;
    private int contentType;
    private int contentId;
    /**
     * Event source passed to every click handler. The listeners read this field when a click
     * happens, so a value set after binding still applies.
     */
    private SourceEvtData sourceEvtData;

    public ChartsMoreAdapter(Context context,  List<ColEntity> colEntityList,int layout, String srList) {
        super(colEntityList);
        this.layout = layout;
        mContext = context;
        radius_5dp = mContext.getResources().getDimensionPixelSize(R.dimen.radius_5dp);
        // mutate() gives this drawable its own state. Without it, the setColor and setSize calls
        // below would also change other drawables loaded from the same resource.
        defaultDrawable = context.getResources().getDrawable(
                R.drawable.item_chart_default_bg).mutate();
        // The resource must be a layer list whose first layer is a shape (GradientDrawable). Any
        // other structure makes these casts throw ClassCastException.
        LayerDrawable defaultLayerDrawable = (LayerDrawable) defaultDrawable;
        GradientDrawable gradientDrawable = (GradientDrawable) defaultLayerDrawable.getDrawable(0);
        // The placeholder's background layer takes the current skin colour, so empty covers match
        // the theme.
        gradientDrawable.setColor(SkinAttribute.imgColor10);

        this.srList = srList;
        // Layout 11: top artists. View type 1 is a three-artist block and view type 2 is a single
        // ranked artist row.
        if (layout == 11) {
            listen_icon_Drawable = mContext.getResources().getDrawable(R.drawable.listen_icon2);
            listen_icon_Drawable.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
            // These type ids must match the item types of the ColEntity rows in the data. convert
            // and onViewRecycled branch on the same values 1 and 2.
            addItemType(1, R.layout.item_charts_weekly_top_artists_1);
            addItemType(2, R.layout.item_charts_weekly_top_artists_2);
        } else if (layout == 10) {
            listen_icon_Drawable = mContext.getResources().getDrawable(R.drawable.listen_icon2);
            listen_icon_Drawable.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
            item_1_h = mContext.getResources().getDimensionPixelSize(R.dimen.item_charts_top_album_1_h);
            item_2_h = mContext.getResources().getDimensionPixelSize(R.dimen.item_charts_top_album_2_h);
            addItemType(1, R.layout.item_charts_weekly_top_album_1);
            addItemType(2, R.layout.item_charts_weekly_top_album_2);
        } else if (layout == 9) {
            listen_icon_Drawable = mContext.getResources().getDrawable(R.drawable.listen_icon);
            listen_icon_Drawable.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
            addItemType(1, R.layout.item_charts_weekly_more);
            int ml1 = mContext.getResources().getDimensionPixelSize(
                    R.dimen.marginLeft_15dp) * 2;
            int ml2 = mContext.getResources().getDimensionPixelSize(
                    R.dimen.marginLeft_10dp) * 2;
            int displayWidth = DensityUtils.getDisplayMetrics(context).widthPixels;
            // Two columns share the screen width minus two 15dp and two 10dp margin pairs. For
            // example, on a 1080px-wide screen where those dimensions come to 45px and 30px, itemW
            // = (1080 - 90 - 60) / 2 = 465.
            itemW = (displayWidth - ml1 - ml2) / 2;
            defaultLayerDrawable = (LayerDrawable) defaultDrawable;
            gradientDrawable = (GradientDrawable) defaultLayerDrawable.getDrawable(0);
            // Sizing the placeholder layer to itemW × itemW gives an empty cover the same square
            // footprint as a loaded one.
            gradientDrawable.setSize(itemW, itemW);
            listener_chart_9_1 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the adapter position set in setWeeklyCharts. The row is looked up
                    // in the current data when the click happens, and its first Col is opened.
                    int pos1 = (int) v.getTag();
                    ColEntity colEntity = getData().get(pos1);
                    ColViewUtils.onColClicked(v, mContext, colEntity.colsList.get(0), srList, colEntity.colGrpID, sourceEvtData);
                }
            };
            listener_chart_9_2 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the first-column listener, but it opens the second Col. That Col
                    // exists only when the row's list holds at least two entries.
                    int pos1 = (int) v.getTag();
                    ColEntity colEntity = getData().get(pos1);
                    ColViewUtils.onColClicked(v, mContext, colEntity.colsList.get(1), srList, colEntity.colGrpID, sourceEvtData);
                }
            };
        } else if(layout==8){
            listen_icon_Drawable = mContext.getResources().getDrawable(R.drawable.listen_icon);
            listen_icon_Drawable.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
            listenerDay = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    ColEntity colEntity = getData().get(pos);
                    ColViewUtils.onColClicked(v, mContext, colEntity.col, srList, colEntity.colGrpID, sourceEvtData);
                }
            };
            addItemType(1, R.layout.item_charts_day);
            // The placeholder is sized to the daily cover's width and height, which may differ,
            // unlike the square covers of layout 9.
            item_day_w = mContext.getResources().getDimensionPixelSize(R.dimen.item_charts_day_w);
            item_day_h = mContext.getResources().getDimensionPixelSize(R.dimen.item_charts_day_h);
            defaultLayerDrawable = (LayerDrawable) defaultDrawable;
            gradientDrawable = (GradientDrawable) defaultLayerDrawable.getDrawable(0);
            gradientDrawable.setSize(item_day_w, item_day_h);
        }
    }

    @Override
    protected void convert(BaseViewHolderEx itemView, ColEntity item) {
        // Grouped rows (layout 9 and type 1 of layouts 10 and 11) report the whole ColEntity as
        // shown. Single rows report only their item.col.
        if (layout == 9 || ((layout == 11  || layout == 10) && itemView.itemViewType() == 1)) {
            super.convertAddShowView(itemView.itemView(), itemView.layoutPosition(),item);
        } else if (layout == 8 || ((layout == 11 || layout == 10) && itemView.itemViewType() == 2)) {
            super.convertAddShowView(itemView.itemView(), itemView.layoutPosition(),item.col);
        }
        if (layout == 11) {
            switch (itemView.itemViewType()) {
                case 1:
                    setTopArtists_1(itemView, item);
                    break;
                case 2:
                    setTopArtists_2(itemView, item);
                    break;
            }
        } else if (layout == 10) {
            switch (itemView.itemViewType()) {
                case 1:
                    setTopAlbum_1(itemView, item);
                    break;
                case 2:
                    setTopAlbum_2(itemView, item);
                    break;
            }

        } else if (layout == 9) {
            setWeeklyCharts(itemView,item);
        } else if(layout==8){
            setChartType_Day(itemView,item.col);
        }

        // A search impression is sent only when the host has set groupType to this exact value. It
        // uses the content fields from the setters, which stay 0 or null if they were never set.
        if ("search_all_artists".equals(groupType)) {
            SearchEventTracker.trackCategoryImpress(item.col, contentId, contentType, contentName, "WeeklyTop", 1);
        }
    }



    /**
     * Cover heights for layout 10. They are read only by the album binders, so they stay 0 for
     * other layouts without effect.
     */
    private int item_1_h;
    private int item_2_h;

    @Override
    public void onViewRecycled(BaseViewHolderEx holder) {
        super.onViewRecycled(holder);
        // Only single-artist rows of layout 11 clear their avatar on recycle. This stops a reused
        // holder from showing the previous artist's image while the next one loads.
        if (layout == 11 && holder.itemViewType() == 2) {
            ImageView artist_avatar = holder.getViewOrNull(R.id.artist_avatar);
            if (null != artist_avatar) {
                artist_avatar.setImageBitmap(null);
                ImageLoader.clearImage(artist_avatar);
            }
        }
    }

    /**
     * Fills up to three album slots from colsList. A list of size 1 or 2 fills only the first
     * slots. The slots not filled are neither hidden nor cleared, so they keep whatever a previous
     * binding left.
     */
    protected void setTopAlbum_1(BaseViewHolderEx itemView, ColEntity item) {
        Col col1 = null;
        Col col2 = null;
        Col col3 = null;
        if (item.colsList.size() == 1) {
            col1 = item.colsList.get(0);
        } else if (item.colsList.size() == 2) {
            col1 = item.colsList.get(0);
            col2 = item.colsList.get(1);
        } else if (item.colsList.size() == 3) {
            col1 = item.colsList.get(0);
            col2 = item.colsList.get(1);
            col3 = item.colsList.get(2);
        }

        //item1
        if (col1 != null) {
            // Both the slot container and its text block carry the Col and the owning ColEntity.
            // listenerItem reads both tags, so either area opens the same album.
            RelativeLayout item_1 = itemView.getViewOrNull(R.id.item_1);
            item_1.setTag(col1);
            item_1.setTag(R.id.chart_item_tag_index, item);
            item_1.setOnClickListener(listenerItem);

            LinearLayout l1 = itemView.getViewOrNull(R.id.l1);
            l1.setTag(col1);
            l1.setTag(R.id.chart_item_tag_index, item);
            l1.setOnClickListener(listenerItem);

            TextView artist_name_1 = itemView.getViewOrNull(R.id.artist_name_1);
            ColViewUtils.setColOwnerName(col1, artist_name_1);

            ImageView album_cover_1 = itemView.getViewOrNull(R.id.album_cover_1);
            TextView play_count_1 = itemView.getViewOrNull(R.id.play_count_1);
            TextView album_name_1 = itemView.getViewOrNull(R.id.album_name_1);

            ColViewUtils.setFormattedPlayCount(play_count_1, col1.getStreamCount(), listen_icon_Drawable);
            ColViewUtils.setColName(col1, album_name_1);

            // The first slot uses the item_1_h size. The second and third slots below use
            // item_2_h.
            ColViewUtils.loadColSquareImageWithSuffixSized(mContext, col1, album_cover_1, item_1_h, defaultDrawable, "_150_150.");
        }

        //item2
        if (col2 != null) {
            RelativeLayout item_2 = itemView.getViewOrNull(R.id.item_2);
            item_2.setTag(col2);
            item_2.setTag(R.id.chart_item_tag_index, item);
            item_2.setOnClickListener(listenerItem);

            LinearLayout l2 = itemView.getViewOrNull(R.id.l2);
            l2.setTag(col2);
            l2.setTag(R.id.chart_item_tag_index, item);
            l2.setOnClickListener(listenerItem);

            TextView artist_name_2 = itemView.getViewOrNull(R.id.artist_name_2);
            ColViewUtils.setColOwnerName(col2, artist_name_2);

            ImageView album_cover_2 = itemView.getViewOrNull(R.id.album_cover_2);
            TextView play_count_2 = itemView.getViewOrNull(R.id.play_count_2);
            TextView album_name_2 = itemView.getViewOrNull(R.id.album_name_2);

            ColViewUtils.loadColSquareImageWithSuffixSized(mContext, col2, album_cover_2, item_2_h, defaultDrawable, "_150_150.");
            ColViewUtils.setColName(col2, album_name_2);
            ColViewUtils.setFormattedPlayCount(play_count_2, col2.getStreamCount(), listen_icon_Drawable);
        }

        //item3
        if (col3 != null) {
            RelativeLayout item_3 = itemView.getViewOrNull(R.id.item_3);
            item_3.setTag(col3);
            item_3.setTag(R.id.chart_item_tag_index, item);
            item_3.setOnClickListener(listenerItem);

            LinearLayout l3 = itemView.getViewOrNull(R.id.l3);
            l3.setTag(col3);
            l3.setTag(R.id.chart_item_tag_index, item);
            l3.setOnClickListener(listenerItem);

            TextView artist_name_3 = itemView.getViewOrNull(R.id.artist_name_3);
            ColViewUtils.setColOwnerName(col3, artist_name_3);

            ImageView album_cover_3 = itemView.getViewOrNull(R.id.album_cover_3);
            TextView play_count_3 = itemView.getViewOrNull(R.id.play_count_3);
            TextView album_name_3 = itemView.getViewOrNull(R.id.album_name_3);

            ColViewUtils.loadColSquareImageWithSuffixSized(mContext, col3, album_cover_3, item_2_h, defaultDrawable, "_150_150.");
            ColViewUtils.setColName(col3, album_name_3);
            ColViewUtils.setFormattedPlayCount(play_count_3, col3.getStreamCount(), listen_icon_Drawable);
        }
    }

    private void setTopAlbum_2(BaseViewHolderEx itemView, ColEntity item) {
        // With no single Col the method returns before touching any view, so the holder keeps its
        // previous content.
        if (item.col == null) return;

        TextView album_sort = itemView.getViewOrNull(R.id.album_sort);
        // sortIndex is shown as the rank number for this row.
        album_sort.setText(String.valueOf(item.sortIndex));

        ImageView album_cover = itemView.getViewOrNull(R.id.album_cover);
        TextView play_count = itemView.getViewOrNull(R.id.play_count);
        TextView user_name = itemView.getViewOrNull(R.id.user_name);
        TextView album_name = itemView.getViewOrNull(R.id.album_name);
        RelativeLayout artist_item_bg = itemView.getViewOrNull(R.id.artist_item_bg);
        ColViewUtils.setColName(item.col, album_name);

        artist_item_bg.setTag(item.col);
        artist_item_bg.setTag(R.id.chart_item_tag_index, item);
        artist_item_bg.setOnClickListener(listenerItem);
        ColViewUtils.loadColSquareImageWithSuffixSized(mContext, item.col, album_cover, item_2_h, defaultDrawable, "_150_150.");
        ColViewUtils.setColOwnerName(item.col, user_name);

        ColViewUtils.setFormattedPlayCount(play_count, item.col.getStreamCount(), listen_icon_Drawable);
    }

    /**
     * Expects colsList to hold at least three artists. get(2) throws IndexOutOfBoundsException on
     * a shorter list.
     */
    protected void setTopArtists_1(BaseViewHolderEx itemView, ColEntity item) {
        Col ar1 = item.colsList.get(0);
        Col ar2 = item.colsList.get(1);
        Col ar3 = item.colsList.get(2);

        RelativeLayout l1 = itemView.getViewOrNull(R.id.l1);
        RelativeLayout l2 = itemView.getViewOrNull(R.id.l2);
        RelativeLayout l3 = itemView.getViewOrNull(R.id.l3);
        l1.setTag(ar1);
        l2.setTag(ar2);
        l3.setTag(ar3);
        l1.setTag(R.id.chart_item_tag_index, item);
        l2.setTag(R.id.chart_item_tag_index, item);
        l3.setTag(R.id.chart_item_tag_index, item);
        l1.setOnClickListener(listenerItem);
        l2.setOnClickListener(listenerItem);
        l3.setOnClickListener(listenerItem);

        ImageView artist_cover_1 = itemView.getViewOrNull(R.id.artist_cover_1);
        TextView play_count_1 = itemView.getViewOrNull(R.id.play_count_1);
        TextView artist_name_1 = itemView.getViewOrNull(R.id.artist_name_1);
        ImageView artist_cover_2 = itemView.getViewOrNull(R.id.artist_cover_2);
        TextView play_count_2 = itemView.getViewOrNull(R.id.play_count_2);
        TextView artist_name_2 = itemView.getViewOrNull(R.id.artist_name_2);
        ImageView artist_cover_3 = itemView.getViewOrNull(R.id.artist_cover_3);
        TextView play_count_3 = itemView.getViewOrNull(R.id.play_count_3);
        TextView artist_name_3 = itemView.getViewOrNull(R.id.artist_name_3);

        // Artist images use loadColImage with no explicit size, unlike the album covers, which
        // pass a height and the placeholder.
        ColViewUtils.loadColImage(mContext, ar1, artist_cover_1, "_150_150.");
        ColViewUtils.loadColImage(mContext, ar2, artist_cover_2, "_150_150.");
        ColViewUtils.loadColImage(mContext, ar3, artist_cover_3, "_150_150.");

        artist_name_1.setText(ar1.getName());
        artist_name_2.setText(ar2.getName());
        artist_name_3.setText(ar3.getName());
        ColViewUtils.setFormattedPlayCount(play_count_1, ar1.getStreamCount(), listen_icon_Drawable);
        ColViewUtils.setFormattedPlayCount(play_count_2, ar2.getStreamCount(), listen_icon_Drawable);
        ColViewUtils.setFormattedPlayCount(play_count_3, ar3.getStreamCount(), listen_icon_Drawable);
    }

    protected void setTopArtists_2(BaseViewHolderEx itemView, ColEntity item) {
        // The row's single artist. Its methods are called without a null check, so item.col must
        // be set for type-2 rows of layout 11.
        Col artist = item.col;

        RelativeLayout artist_item_bg = itemView.getViewOrNull(R.id.artist_item_bg);
        artist_item_bg.setTag(artist);
        artist_item_bg.setTag(R.id.chart_item_tag_index, item);
        artist_item_bg.setOnClickListener(listenerItem);
        TextView play_count = itemView.getViewOrNull(R.id.play_count);
        TextView artist_name = itemView.getViewOrNull(R.id.artist_name);
        ImageView artist_avatar = itemView.getViewOrNull(R.id.artist_avatar);
        TextView artist_sort = itemView.getViewOrNull(R.id.artist_sort);
        artist_sort.setText(String.valueOf(item.sortIndex));
        ColViewUtils.loadColImage(mContext, artist, artist_avatar, "_150_150.");
        artist_name.setText(artist.getName());

        ColViewUtils.setFormattedPlayCount(play_count, artist.getStreamCount(), listen_icon_Drawable);
    }

    private View.OnClickListener listenerDay;
    int item_day_w, item_day_h;
    private void setChartType_Day(BaseViewHolderEx itemView, Col entity) {
        // The adapter position is stored as the click tag. listenerDay resolves it against
        // getData() when clicked, so a list that changes before a rebind can resolve to another
        // row.
        int position = itemView.adapterPosition();
        View rootItem = itemView.getViewOrNull(R.id.root_item);
        rootItem.setTag(position);
        rootItem.setOnClickListener(listenerDay);

        ImageView col_cover = itemView.getViewOrNull(R.id.col_cover);
        TextView play_count = itemView.getViewOrNull(R.id.play_count);
        TextView title_1 = itemView.getViewOrNull(R.id.title_1);
        TextView name_1 = itemView.getViewOrNull(R.id.name_1);
        TextView title_2 = itemView.getViewOrNull(R.id.title_2);
        TextView name_2 = itemView.getViewOrNull(R.id.name_2);
        TextView title_3 = itemView.getViewOrNull(R.id.title_3);
        TextView name_3 = itemView.getViewOrNull(R.id.name_3);
        // Cover size, corner radius and placeholder all come from the constructor's layout-8
        // branch.
        ColViewUtils.loadColSquareImageWithSuffix(mContext, entity, col_cover, item_day_w, item_day_h, radius_5dp, defaultDrawable, "_150_150.");
        ColViewUtils.setFormattedPlayCount(play_count, entity.getStreamCount(), listen_icon_Drawable);
        // With no music list only the cover and play count are bound. With fewer than three tracks
        // the three title and name lines are left unchanged.
        if (entity.getMusics() == null) return;
        if (entity.getMusics().size() >= 3) {
            Music music1 = entity.getMusics().get(0);
            title_1.setText(music1.getName());
            // A track with no artist shows the localized "unknown" string instead of an empty
            // name.
            if (music1.getBeArtist() != null) {
                name_1.setText(music1.getBeArtist().getName());
            } else {
                name_1.setText(R.string.unknown);
            }
            Music music2 = entity.getMusics().get(1);
            title_2.setText(music2.getName());
            if (music2.getBeArtist() != null) {
                name_2.setText(music2.getBeArtist().getName());
            } else {
                name_2.setText(R.string.unknown);
            }
            Music music3 = entity.getMusics().get(2);
            title_3.setText(music3.getName());
            if (music3.getBeArtist() != null) {
                name_3.setText(music3.getBeArtist().getName());
            } else {
                name_3.setText(R.string.unknown);
            }
        }
    }

    /**
     * Shared by layouts 10 and 11. The plain tag must be a Col, and grpID stays "0" unless the
     * indexed tag holds a ColEntity. For example, an album slot tagged with a ColEntity whose
     * colGrpID is "7" opens with group "7".
     */
    private View.OnClickListener listenerItem = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Col col = (Col) v.getTag();
            String grpID = "0";
            if (v.getTag(R.id.chart_item_tag_index) != null
                    && v.getTag(R.id.chart_item_tag_index) instanceof ColEntity) {
                ColEntity colEntity = (ColEntity) v.getTag(R.id.chart_item_tag_index);
                grpID = colEntity.colGrpID;
            }
            ColViewUtils.onColClicked(v, mContext, col, srList, grpID, sourceEvtData);
        }
    };


    /**
     * Created only in the layout-9 branch of the constructor. For other layouts they stay null,
     * and setWeeklyCharts is never reached.
     */
    View.OnClickListener listener_chart_9_1;
    View.OnClickListener listener_chart_9_2;

    protected void setWeeklyCharts(BaseViewHolderEx itemView, ColEntity colEntity) {
        List<Col> colList = colEntity.colsList;
        // A null or empty list leaves the row unbound, with no listeners or tags set.
        if (colList == null || colList.size() <= 0) {
            return;
        }
        Col col_1 = null;
        Col col_2 = null;
        int position = itemView.adapterPosition();

        LinearLayout a1 = itemView.getViewOrNull(R.id.a1);
        LinearLayout a2 = itemView.getViewOrNull(R.id.a2);

        // A third entry is ignored, because each weekly row shows two covers. Sizes 3 and 2
        // therefore bind alike.
        if (colEntity.colsList.size() == 3) {
            col_1 = colEntity.colsList.get(0);
            col_2 = colEntity.colsList.get(1);
            a1.setVisibility(View.VISIBLE);
            a2.setVisibility(View.VISIBLE);
        } else if (colEntity.colsList.size() == 2) {
            col_1 = colEntity.colsList.get(0);
            col_2 = colEntity.colsList.get(1);
            a1.setVisibility(View.VISIBLE);
            a2.setVisibility(View.VISIBLE);
        } else if (colEntity.colsList.size() == 1) {
            col_1 = colEntity.colsList.get(0);
            a1.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the second column's space, so a lone cover stays at
            // the left-column width.
            a2.setVisibility(View.INVISIBLE);
        }

        a1.setOnClickListener(listener_chart_9_1);
        a2.setOnClickListener(listener_chart_9_2);
        // Both columns carry the same position. The two listeners differ only in which Col index
        // they open.
        a1.setTag(position);
        a2.setTag(position);

        ImageView col_cover_1 = itemView.getViewOrNull(R.id.col_cover_1);
        TextView play_count_1 = itemView.getViewOrNull(R.id.play_count_1);
        TextView col_name_1 = itemView.getViewOrNull(R.id.col_name_1);
        TextView user_name_1 = itemView.getViewOrNull(R.id.user_name_1);
        ImageView col_cover_2 = itemView.getViewOrNull(R.id.col_cover_2);
        TextView play_count_2 = itemView.getViewOrNull(R.id.play_count_2);
        TextView col_name_2 = itemView.getViewOrNull(R.id.col_name_2);
        TextView user_name_2 = itemView.getViewOrNull(R.id.user_name_2);

        if (col_1 != null) {
            // Covers load at itemW so they match the placeholder's square size.
            ColViewUtils.loadColSquareImageWithSuffixSized(mContext, col_1, col_cover_1, itemW, defaultDrawable, "_150_150.");

            col_name_1.setText(col_1.getName());
            ColViewUtils.setFormattedPlayCount(play_count_1, col_1.getStreamCount(), listen_icon_Drawable);
            ColViewUtils.setColOwnerName(col_1, user_name_1);

        }
        if (col_2 != null) {
            ColViewUtils.loadColSquareImageWithSuffixSized(mContext, col_2, col_cover_2, itemW, defaultDrawable, "_150_150.");
            col_name_2.setText(col_2.getName());
            ColViewUtils.setFormattedPlayCount(play_count_2, col_2.getStreamCount(), listen_icon_Drawable);
            ColViewUtils.setColOwnerName(col_2, user_name_2);
        }
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> adapter) {
        return new BaseLoadMoreModule(adapter);
    }

    /**
     * Content name, type and id are used only by the search impression call in convert.
     */
    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    /**
     * groupType decides whether convert sends search impressions. Only "search_all_artists" turns
     * them on.
     */
    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    /**
     * Set this before clicks happen so onColClicked receives the source data. A null value is
     * passed through unchanged.
     */
    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }
}
