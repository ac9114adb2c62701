/*
 * Binds playlist-like items to square cover cards in a two-column grid and opens a detail screen
 * when a card is tapped. The constructor fixes the card width from the screen width. For each
 * card, convert records it for exposure tracking, then buildCarItem sets the section title,
 * margins, size, rank badge, cover, text lines and click handling. buildCarItem tags the card view
 * with its item, and onClick reads that tag back to choose the destination screen. The setters
 * must be called before binding or clicks, because their values feed the title counts, the cover
 * size suffix, the text mode and the launch arguments.
 */
package com.obrerel.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Artist;
import com.obrerel.model.Col;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.TimeUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.VisibilityInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import trending.TrendingTracker;

import java.util.List;

public class TrendingColAdapter extends TrackPointAdapter<Col> implements View.OnClickListener, LoadMoreModule {
    private String category;
    private String evtId;
    private String groupType;
    private String groupValue;
    private String clickGroupValue;
    private int leftRightMargin;
    private int middleMargin;
    private int spanCount;
    private int itemWidth;
    private Activity mContext;
    private String contentName;
    private String type;
    private String tabName;
    private String imageScene;
    private DiscoveriesInfo discoveriesInfo;
    private SourceEvtData sourceEvtData;
    private int contentType;
    private int layoutType = 0;

    /**
     * Count shown in parentheses after the playlists title when an item has loadType 0; the
     * related count below is used for loadType 1.
     */
    private int artistPlaylistSize;
    private int artistPlaylistRelatedSize;

    public int getArtistPlaylistRelatedSize() {
        return artistPlaylistRelatedSize;
    }

    public void setArtistPlaylistRelatedSize(int artistPlaylistRelatedSize) {
        this.artistPlaylistRelatedSize = artistPlaylistRelatedSize;
    }

    public int getArtistPlaylistSize() {
        return artistPlaylistSize;
    }

    public void setArtistPlaylistSize(int artistPlaylistSize) {
        this.artistPlaylistSize = artistPlaylistSize;
    }


    public void setContentType(int contentType) {
        this.contentType = contentType;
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

    public void setImageScene(String imageScene) {
        this.imageScene = imageScene;
    }

    private TrendingHomeBean bean;
    private boolean isMore;
    private boolean isNewRelease = false;

    /**
     * The context is cast to Activity because onClick starts new screens with it, so a
     * non-Activity context fails here with a ClassCastException.
     */
    public TrendingColAdapter(Context context, List<Col> cols) {
        super(R.layout.trending_col_item_cover, cols);
        mContext = (Activity) context;
        //任何一行列表（两个item）之间的水平间距，恒定为12dp。
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        spanCount = 2;
        //12
        int horizontalSpacing = DensityUtils.dpToPx(context, 12F) * (spanCount - 1);
        // Subtracts 28dp of outer padding and one 12dp gap from the screen width, then halves it.
        // For example, a 1080px screen at density 3 gives (1080 - 84 - 36) / 2 = 480px per card.
        itemWidth = (screenWidth - DensityUtils.dpToPx(context, 28F) - horizontalSpacing) / spanCount;
        middleMargin = DensityUtils.dpToPx(context, 6F);
    }

    public void setEvtId(String evtId) {
        this.evtId = evtId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setClickGroupValue(String clickGroupValue) {
        this.clickGroupValue = clickGroupValue;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    /**
     * Shared by every card, so a tap on any card within 200ms of the last accepted tap is ignored.
     */
    long lastClickTime = 0;


    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }

    public void setBean(TrendingHomeBean bean) {
        this.bean = bean;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    /**
     * Gives the adapter its load-more support by wrapping itself in a new BaseLoadMoreModule.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    /**
     * Clears the cover when a holder is recycled, so a reused card does not briefly show the
     * previous item's image while the new one loads.
     */
    @Override
    public void onViewRecycled(BaseViewHolderEx holder) {
        super.onViewRecycled(holder);
        ImageView imgCover = holder.getViewOrNull(R.id.imgCover);
        if (imgCover != null) {
            ImageLoader.clearImage(imgCover);
            imgCover.setImageBitmap(null);
        }
    }

    @Override
    protected void convert(BaseViewHolderEx holder, Col dataBean) {
        // Registers the card for exposure tracking before its content is bound.
        super.convertAddShowView(holder.itemView(), holder.layoutPosition(), dataBean);
        buildCarItem(holder, dataBean);
    }

    /**
     * Reads every view as nullable, but the code dereferences each one without a check, so the
     * item layout must contain all of these ids.
     */
    public void buildCarItem(BaseViewHolderEx helper, Col item) {

        TextView title_tv = helper.getViewOrNull(R.id.title_tv);
        ImageView imgCover = helper.getViewOrNull(R.id.imgCover);
        TextView txtDateTime = helper.getViewOrNull(R.id.txtDateTime);
        TextView txtName = helper.getViewOrNull(R.id.txtName);
        TextView txtDesc = helper.getViewOrNull(R.id.txtDesc);
        ImageView imgTrendingIcon = helper.getViewOrNull(R.id.imgTrendingIcon);
        TextView txtTrendingValue = helper.getViewOrNull(R.id.txtTrendingValue);
        View layoutPress = helper.getViewOrNull(R.id.layoutPress);
        RelativeLayout root = helper.getViewOrNull(R.id.card_item_layout);

        //根据当前item的position，算出响应的leftmargin
        int averageSize = itemWidth;
        int halfMargin = middleMargin;

        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) root.getLayoutParams();

        // An empty item keeps its views invisible rather than gone, and the card is also hidden
        // and made unclickable near the end of this method.
        boolean isColEmpty = item.isEmpty();
        if (isColEmpty) {
            title_tv.setVisibility(View.INVISIBLE);
            title_tv.setText("");
            imgCover.setVisibility(View.INVISIBLE);
        } else {
            title_tv.setVisibility(View.GONE);
            imgCover.setVisibility(View.VISIBLE);
        }
        // The title block runs after the empty check and overrides its visibility. Only items
        // flagged to show a title get a visible heading; items flagged for an empty title keep the
        // same space with no text, which keeps the two columns aligned.
        if (item.isShow()) {
            title_tv.setVisibility(View.VISIBLE);
            int loadType = item.getLoadType();
            if (loadType == 0) {
                title_tv.setText(getContext().getResources().getString(R.string.playlists) + "(" + getArtistPlaylistSize() + ")");
            } else if (loadType == 1) {
                title_tv.setText(getContext().getResources().getString(R.string.artist_playlist_related) + "(" + getArtistPlaylistRelatedSize() + ")");
            }
        } else if (item.isShowEmptyTitle()) {
            title_tv.setVisibility(View.INVISIBLE);
            title_tv.setText("");
        } else {
            title_tv.setVisibility(View.GONE);
        }

        // Makes the position 1-based for the first item. Without a header the first item has
        // adapter position 0, so one is added; with a header, the header takes index 0 and the
        // first item is already 1.
        int position;
        if (getHeaderLayout() != null) {
            position = helper.adapterPosition();
        } else {
            position = helper.adapterPosition() + 1;
        }
        // When layoutType is 2, the whole list is treated as a single row; otherwise the grid has
        // two columns.
        int spanCount = this.spanCount;
        if (layoutType == 2) {
            spanCount = getItemCount();
        } else {
            spanCount = this.spanCount;
        }

        // The remainder of the position picks the column. With two columns, position 1 gets start
        // margin leftRightMargin, and position 2 (2 % 2 = 0) gets a 6dp start margin, which opens
        // the gap between the two cards.
        if (position % spanCount == 1) {
            //第一个
            layoutParams.setMarginStart(leftRightMargin);
            layoutParams.setMarginEnd(0);
        } else if (position % spanCount == 0) {
            //最后一个
            if (spanCount == 1) {
                layoutParams.setMarginStart(leftRightMargin);
                layoutParams.setMarginEnd(leftRightMargin);
            } else if (spanCount == 2) {
                layoutParams.setMarginStart(halfMargin);
                layoutParams.setMarginEnd(0);
            } else {
                if (layoutType == 2) {
                    layoutParams.setMarginStart(halfMargin);
                    layoutParams.setMarginEnd(leftRightMargin);
                } else {
                    layoutParams.setMarginStart(0);
                    layoutParams.setMarginEnd(leftRightMargin);
                }
            }

        } else {
            layoutParams.setMarginStart(halfMargin);
            layoutParams.setMarginEnd(0);
        }

        // Forces the card, the press overlay and the cover into a square of the computed width,
        // e.g. 480 by 480px on the example screen.
        root.getLayoutParams().width = averageSize;
        layoutPress.getLayoutParams().width = averageSize;
        layoutPress.getLayoutParams().height = averageSize;
        imgCover.getLayoutParams().width = averageSize;
        imgCover.getLayoutParams().height = averageSize;
        // Ranks 1 to 3 show a medal icon and hide the number. A rank above 3 shows a generic icon
        // plus the rank as text. A rank of 0 or less hides both views.
        if (item.getRank() > 0) {
            txtTrendingValue.setVisibility(View.GONE);
            imgTrendingIcon.setVisibility(View.VISIBLE);
            if (item.getRank() == 1) {
                txtTrendingValue.setShadowLayer(1F, -2.5F, 0F, mContext.getResources().getColor(R.color.color_ff9f1f));
                imgTrendingIcon.setImageResource(R.drawable.gold);
            } else if (item.getRank() == 2) {
                txtTrendingValue.setShadowLayer(1F, -2.5F, 0F, mContext.getResources().getColor(R.color.color_8193a4));
                imgTrendingIcon.setImageResource(R.drawable.silver);
            } else if (item.getRank() == 3) {
                imgTrendingIcon.setImageResource(R.drawable.copper);
                txtTrendingValue.setShadowLayer(1F, -2.5F, 0F, mContext.getResources().getColor(R.color.color_9d9d9d));
            } else {
                txtTrendingValue.setShadowLayer(1F, -2.5F, 0F, mContext.getResources().getColor(R.color.color_9d9d9d));
                imgTrendingIcon.setImageResource(R.drawable.other);
                txtTrendingValue.setVisibility(View.VISIBLE);
                txtTrendingValue.setText(String.valueOf(item.getRank()));
            }
        } else {
            txtTrendingValue.setVisibility(View.GONE);
            imgTrendingIcon.setVisibility(View.GONE);
        }

        // The size suffix from getImageScene selects which icon id and size is requested, and the
        // default drawable stands in until the image loads or if it fails.
        String smurl = ItemCache.getInstance().buildMediaUrl(item.getSmIconIdOrLowIconId(getImageScene()));
        ImageLoader.loadImageWithColor(imgCover, smurl, R.drawable.default_col_icon);

        txtDesc.setVisibility(View.VISIBLE);
        // Content type 7 swaps the roles of the two lines. The small first line shows the
        // last-updated date and the second line shows the item name. Every other type shows the
        // name first, then the artist name, hiding the second line when there is no artist.
        if (contentType != 7) {
            txtDesc.setVisibility(View.VISIBLE);
            txtName.setMaxLines(2);
            txtDesc.setMaxLines(2);
            txtName.setTextSize(14);
            txtDesc.setTextSize(14);
            txtName.setTextColor(SkinAttribute.textColor2);
            txtDesc.setTextColor(SkinAttribute.textColor3);
            Artist beArtist = item.getBeArtist();
            if (beArtist != null) {
                txtDesc.setText(beArtist.getName());
            } else {
                txtDesc.setVisibility(View.GONE);
            }
            txtName.setText(item.getName());
        } else {
            txtDesc.setVisibility(View.VISIBLE);
            txtName.setMaxLines(1);
            txtDesc.setMaxLines(2);
            txtName.setTextSize(11);
            txtDesc.setTextSize(14);
            txtName.setTextColor(SkinAttribute.textColor3);
            txtDesc.setTextColor(SkinAttribute.textColor2);
            txtName.setText(mContext.getResources().getString(R.string.last_updated) + TimeUtils.formatDate(item.getUpdateTime()));
            txtDesc.setText(item.getName());
        }
        // The tag is what onClick reads to find the tapped item, so it must be set on every bind.
        helper.itemView().setTag(item);
        if (isColEmpty) {
            helper.itemView().setVisibility(View.GONE);
            helper.itemView().setOnClickListener(null);
        } else {
            helper.itemView().setVisibility(View.VISIBLE);
            helper.itemView().setOnClickListener(this);
        }
        // Runs after txtName has been given fresh text in this bind, so the icon prefix is added
        // once and does not stack when a recycled card is rebound. For content type 7 the icon
        // goes before the date line.
        if ("T".equals(item.getExclusion()))
            buildExclIcon(txtName);
    }

    /**
     * Prepends two spaces and replaces the first one with the tinted icon. The second space stays
     * as a gap before the text.
     */
    private void buildExclIcon(TextView txtName) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_excl);
        SpannableString sb = new SpannableString("  " + txtName.getText().toString());
        drawable.setColorFilter(SkinAttribute.imgColor3_01, PorterDuff.Mode.SRC_ATOP);
        // ImageSpan draws nothing without bounds, so they are set to the drawable's own size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        sb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_CENTER), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtName.setText(sb);
    }

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        // Debounces double taps using the wall clock. A click 150ms after the last accepted one is
        // dropped and does not reset the timer.
        if (currentTimeMillis - lastClickTime < 200) {
            return;
        } else {
            lastClickTime = currentTimeMillis;
        }

        Object objTag = v.getTag();
        if (objTag == null) {
            return;
        }

        // The category click is logged before the tag's type is checked, so it is sent for any
        // tagged view, even one whose tag is not a Col.
        TrendingTracker.trackCategoryClick(bean, "", true);
        if (objTag instanceof Col) {
            Col col = (Col) objTag;
            // Column type 2 opens the artist detail screen with the item's recommendation engine
            // and version. Any other type opens the collection detail screen with the group value
            // and source event data.
            if (col.getColType() != 2) {
                DetailColActivity.startColPage(mContext, col, 0, groupValue, sourceEvtData, 1);
            } else {
                ArtistsDetailActivity.launchWithRcmd(mContext, col.getColID(), col.getRcmdEngine(), col.getRcmdEngineVersion(), sourceEvtData);
            }
        }
    }


    public String getGroupType() {
        return groupType;
    }

    public void setNewRelease(boolean newRelease) {
        isNewRelease = newRelease;
    }

    /**
     * Falls back to a 320 size suffix on tablets and a 200 suffix on other devices when no scene
     * has been set, or when the scene is empty.
     */
    private String getImageScene() {
        if (TextUtils.isEmpty(imageScene)) {
            return AppUtils2.isTablet() ? "_320_320." : "_200_200.";
        }
        return imageScene;
    }

    public String getTabName() {
        return tabName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }


    /**
     * Passes visibility changes straight to the tracking base class and adds no handling of its
     * own.
     */
    @Override
    public void onVisibilityChanged(List<VisibilityInfo> visible, boolean isScrolled) {
        super.onVisibilityChanged(visible, isScrolled);
    }
}
