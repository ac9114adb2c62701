/*
 * Binds Col entries into square cover cards for a RecyclerView grid, and turns clicks and
 * visibility callbacks into navigation and event tracking. Card width comes from setItemWidth,
 * which each constructor runs after the span count is fixed. convert passes every non-null item to
 * buildCarItem, which sizes, fills and tags the card with its Col. onClick reads that tag back,
 * debounces, sends a click event, then opens an artist page or a collection page.
 * onVisibilityChanged picks an impression route from groupType; the setter-supplied fields are
 * read at callback time, so changing them affects only later binds and callbacks.
 */
package com.obrerel.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import app.search.evt.SearchEventTracker;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Col;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.model.Ower;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import ui.font.NunitoFonts;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.ColViewUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.VisibilityInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import java.util.List;

/**
 * The adapter is itself the click listener, so one instance serves every card; the Col to act on
 * travels in each root view's tag.
 */
public class ColAdapter extends TrackPointAdapter<Col> implements View.OnClickListener, LoadMoreModule {
    /**
     * Card width in pixels, shared by every card; the cover and press layer are made square with
     * it.
     */
    int itemWidth;
    /**
     * Time in ms of the last accepted click; onClick drops taps within 200 ms of it.
     */
    long lastClickTime = 0;
    private boolean isMore;
    private Activity mContext;
    /**
     * Counts shown in brackets after the section title when a Col asks for its title (loadType 0
     * and 1 respectively).
     */
    private int artistPlaylistSize;
    private int artistPlaylistRelatedSize;
    /**
     * Selects the impression route in onVisibilityChanged; the artist-detail route also needs
     * tabName to equal "Playlists".
     */
    private String groupType;
    private String tabName;

    private String type;
    private int contentType;
    private String groupValue;
    private String contentName;
    /**
     * When non-empty, clicks are tracked through ColViewUtils with this value instead of through
     * setTrackData.
     */
    private String clickGroupValue;
    private String category;
    /**
     * Size suffix for cover URLs; empty falls back to a phone or tablet default in getImageScene.
     */
    private String imageScene;

    private DiscoveriesInfo discoveriesInfo;
    private boolean isNewRelease = false;
    private SourceEvtData sourceEvtData;

    /**
     * Columns per row for the width split: 2 for the default layout, 3 when a layout id is passed
     * in.
     */
    int defaultSpanCount = 2;


    /**
     * The context must be an Activity; it is cast here, and any other Context throws
     * ClassCastException.
     */
    public ColAdapter(Context context, List<Col> data) {
        super(R.layout.col_item_big, data);
        this.mContext = (Activity) context;
        setItemWidth();
    }

    public ColAdapter(Context context, List<Col> data, int layoutResId) {
        super(layoutResId, data);
        this.mContext = (Activity) context;
        // The span count must change before setItemWidth runs, since the width is divided by it.
        defaultSpanCount = 3;
        setItemWidth();
    }

    /**
     * Takes a 28 dp outer margin and a 14 dp gap between each pair of columns off the screen
     * width, then splits the rest evenly. Example: at 1080 px wide, with 28 dp = 84 px and 14 dp =
     * 42 px, two columns give (1080 - 42 - 84) / 2 = 477 px and three give (1080 - 84 - 84) / 3 =
     * 304 px.
     */
    public void setItemWidth() {
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;// screen width
        int selfSpace = DensityUtils.dpToPx(mContext, 28.0F);
        int spaceLeftRight = DensityUtils.dpToPx(mContext, 14.0F) * (defaultSpanCount - 1);//Spacing between left and right spacing
        itemWidth = (screenWidth - spaceLeftRight - selfSpace) / defaultSpanCount;
    }

    @Override
    protected void convert(BaseViewHolderEx holder, Col item) {
        // A null item leaves the holder as it was last bound.
        if (item == null) {
            return;
        }
        // Registers view, position and item with the base adapter's show tracking before the card
        // is filled.
        super.convertAddShowView(holder.itemView(), holder.layoutPosition(), item);
        buildCarItem(holder, item);
    }

    @Override
    public void onViewRecycled(BaseViewHolderEx holder) {
        super.onViewRecycled(holder);
        // Clears the cover through ImageLoader and drops its bitmap, so a recycled card holds no
        // old cover until the next bind loads one.
        ImageView imgCover = holder.getViewOrNull(R.id.imgCover);
        if(imgCover != null){
            ImageLoader.clearImage(imgCover);
            imgCover.setImageBitmap(null);
        }

    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    /**
     * Expects the layout to contain every view looked up here; only the sizing block below
     * tolerates a missing one.
     */
    public void buildCarItem(BaseViewHolderEx holder, Col col) {

        if (col == null) {
            return;
        }
        View mRootView = holder.itemView();
        TextView titleTv = holder.getViewOrNull(R.id.title_tv);
        ImageView imgCover = holder.getViewOrNull(R.id.imgCover);
        TextView dateTv = holder.getViewOrNull(R.id.txtDateTime);
        TextView txtName = holder.getViewOrNull(R.id.txtName);
        TextView txtDesc = holder.getViewOrNull(R.id.txtDesc);

        // If a view is absent or its params are not RecyclerView.LayoutParams, the exception is
        // swallowed and the remaining sizes are skipped, leaving the layout's own sizes.
        try {
            View layoutPress = holder.getViewOrNull(R.id.layoutPress);
            RelativeLayout itemLayout = holder.getViewOrNull(R.id.card_item_layout);
            RecyclerView.LayoutParams itemLayoutParams = (RecyclerView.LayoutParams) itemLayout.getLayoutParams();
            itemLayout.getLayoutParams().width = itemWidth;
            layoutPress.getLayoutParams().width = itemWidth;
            layoutPress.getLayoutParams().height = itemWidth;
            imgCover.getLayoutParams().width = itemWidth;
            imgCover.getLayoutParams().height = itemWidth;
        } catch (Exception e) {
        }
        final boolean empty = col.isEmpty();
        // Only in new-release mode is the public year shown; the view is hidden otherwise so a
        // recycled card does not keep an old year.
        if (isNewRelease) {
            dateTv.setVisibility(View.VISIBLE);
            dateTv.setText(col.getPublicYear());
        } else {
            dateTv.setVisibility(View.GONE);
        }


        if (empty) {
            titleTv.setVisibility(View.INVISIBLE);
            titleTv.setText("");
            imgCover.setVisibility(View.INVISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
            imgCover.setVisibility(View.VISIBLE);
        }
        // The title's final state is set here: visible with a count when the Col asks for it,
        // blank but space-holding for isShowEmptyTitle, otherwise gone. Example: loadType 1 with
        // artistPlaylistRelatedSize 7 gives the related-playlists string followed by "(7)"; any
        // other loadType leaves the earlier text.
        if (col.isShow()) {
            titleTv.setVisibility(View.VISIBLE);
            int loadType = col.getLoadType();
            if (loadType == 0) {
                titleTv.setText(getContext().getResources().getString(R.string.playlists) + "(" + artistPlaylistSize + ")");
            } else if (loadType == 1) {
                titleTv.setText(getContext().getResources().getString(R.string.artist_playlist_related) + "(" + artistPlaylistRelatedSize + ")");
            }

        } else if (col.isShowEmptyTitle()) {
            titleTv.setVisibility(View.INVISIBLE);
            titleTv.setText("");
        } else {
            titleTv.setVisibility(View.GONE);
        }

        //name
        txtName.setText(col.getName());
        txtName.setTextSize(16);
        NunitoFonts.applyTypeface(txtName, 0);
        // The scene suffix picks which icon size the Col returns before it is turned into a media
        // URL.
        String url = ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId(getImageScene()));
        ImageLoader.loadImageWithColor(imgCover, url, R.drawable.default_col_icon);

        txtDesc.setVisibility(View.VISIBLE);
        // On the artist page, colType 5 cards show the release year, or the "unknown" string when
        // it is empty, instead of an owner.
        if (mContext instanceof ArtistsDetailActivity && col.getColType() == 5) {
            if (TextUtils.isEmpty(col.getPublicYear())) {
                txtDesc.setText(mContext.getResources().getString(R.string.unknown));
            } else {
                txtDesc.setText(col.getPublicYear());
            }
        } else {
            // Owner name wins, then artist name; with neither, the description line is hidden.
            Ower owner = col.getOwner();
            if (owner != null) {
                txtDesc.setText(col.getOwner().getUserName());
            } else if (col.getArtist() != null) {
                txtDesc.setText(col.getArtist().getName());
            } else {
                txtDesc.setVisibility(View.GONE);
            }

        }
        // The tag is what onClick reads back; empty Cols are hidden and unclickable, so a recycled
        // view is reset either way.
        mRootView.setTag(col);
        if (empty) {
            mRootView.setVisibility(View.GONE);
            mRootView.setOnClickListener(null);
        } else {
            mRootView.setVisibility(View.VISIBLE);
            mRootView.setOnClickListener(this);
        }
        // Only the exact value "T" adds the icon.
        if ("T".equals(col.getExclusion())) {
            buildExclIcon(txtName);
        }
    }

    /**
     * Puts the tinted icon over the first of two leading spaces, so the second space stays as a
     * gap before the name. Bounds are set to the intrinsic size because an ImageSpan draws the
     * drawable within its bounds.
     */
    private void buildExclIcon(TextView txtName) {
        int imgResId = R.drawable.icon_excl;
        Drawable imgDrawable = mContext.getResources().getDrawable(imgResId);
        final int ICON_LENGTH = 1;
        //1，创建一个SpannableString对象，在文字前面留两个空格，第一个字符用来放图标
        SpannableString sb = new SpannableString("  " + txtName.getText().toString());
        //2，设置图片的颜色和边界
        imgDrawable.setColorFilter(SkinAttribute.imgColor3_01, PorterDuff.Mode.SRC_ATOP);
        imgDrawable.setBounds(0, 0, imgDrawable.getIntrinsicWidth(), imgDrawable.getIntrinsicHeight());
        //3，用ImageSpan对象封装你的图片
        ImageSpan imgSpan = new ImageSpan(imgDrawable, DynamicDrawableSpan.ALIGN_CENTER);
        //4,用这个对象替换字符串
        sb.setSpan(imgSpan, 0, ICON_LENGTH, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtName.setText(sb);
    }

    /**
     * Example: an unset scene on a phone yields "_200_200.", on a tablet "_320_320.".
     */
    private String getImageScene() {
        if (TextUtils.isEmpty(imageScene)) {
            return !AppUtils2.isTablet() ? "_200_200." : "_320_320.";
        } else {
            return imageScene;
        }
    }

    /**
     * Debounce example: after an accepted click at 1000 ms, one at 1150 ms is dropped without
     * updating lastClickTime, so one at 1210 ms passes (210 ms gap).
     */
    @Override
    public void onClick(View v) {
        long currTime = System.currentTimeMillis();
        if ((currTime - lastClickTime) < 200) {
            return;
        }
        lastClickTime = currTime;
        final Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        if (tag instanceof Col) {
            Col col = (Col) tag;

            // Tracking runs before the empty check, so a click on an empty Col still sends an
            // event, though empty cards have no listener attached.
            if (TextUtils.isEmpty(clickGroupValue)) {
                setTrackData(col);
            } else {
                ColViewUtils.trackColClick(mContext, v, col, clickGroupValue, groupId);
            }
            if (col.isEmpty()) {
                return;
            }
            // colType 2 opens the artist page by colID; every other type opens the collection page
            // with groupValue and sourceEvtData.
            if (col.getColType() != 2) {
                DetailColActivity.startColPageWithGroup(mContext, col, 0, groupValue, sourceEvtData);
            } else {
                ArtistsDetailActivity.launchAndTrack(mContext, col.getColID(), sourceEvtData);
            }
        }
    }

    /**
     * Uses modelName, groupId and groupName inherited from the base adapter; nothing is sent when
     * modelName is empty or contains "MORE_TAB".
     */
    public void setTrackData(Col col) {
        if(TextUtils.isEmpty(modelName) || modelName.contains("MORE_TAB")){
            return;
        }

        String modelId = modelName;
        if("DET_ARTIST".equals(modelName)){
            modelId = "ARTISTDETAIL";
        }

        EvtData evtData = new EvtData();
        evtData.setItemID(col.getItemID());
        evtData.setItemType(col.getBeanType());
        evtData.setNetworkState();
        evtData.setRcmdEngine(col.getRcmdEngine());
        evtData.setRcmdEngineVersion(col.getRcmdEngineVersion());
        evtData.setColGrpID(groupId);
        // Example: modelName "HOME" and groupName "Top" give "HOME_Top_CLICK"; with an empty
        // groupName the ID is "HOME_CLICK".
        StringBuffer evlID = new StringBuffer(modelId);
        if(!TextUtils.isEmpty(groupName)){
            evlID.append("_").append(groupName);
        }
        evlID.append("_").append("CLICK");
        EvlEvent event = EvlEventFactory.buildItemClickEvent(evlID.toString(), evtData);
        EvlTracker.getInstance().sendEvent(event);

    }

    /**
     * Only the artist-detail route stops early; the discovery routes send one impression per Col
     * entry with a root view, and unknown group types fall back to the base adapter's tracking.
     */
    @Override
    public void onVisibilityChanged(List<VisibilityInfo> trackInfos, boolean visible) {
        if ("ARTIST_DETAIL".equals(groupType)) {
            if ("Playlists".equals(tabName)) {
                // The loop returns after the first Col entry with a root view, so at most one
                // impression is sent per callback here.
                for (VisibilityInfo trackInfo : trackInfos) {
                    if (trackInfo != null && trackInfo.getRootView() != null) {
                        Object data = trackInfo.getData();
                        if (data instanceof Col) {
                            Col col = (Col) data;
                            final boolean empty = col.isEmpty();
                            final boolean related = col.isRelated();
                            // A Col with neither an ID nor content ends the whole callback without
                            // tracking.
                            if (TextUtils.isEmpty(col.getColID()) && empty) {
                                return;
                            }
                            if (related) {
                                addTrackPointArtistDetail(col, 1);
                            } else {
                                addTrackPointArtistDetail(col, 0);
                            }
                            return;
                        }
                    }
                }
            }
        } else if ("discovery_Stations_by_genre".equals(groupType)) {
            for (VisibilityInfo trackInfo : trackInfos) {
                if (trackInfo != null && trackInfo.getRootView() != null) {
                    Object data = trackInfo.getData();
                    if (data instanceof Col) {
                        Col col = (Col) data;
                        SearchEventTracker.trackCategoryDetailImpress(col, contentType, contentName, category, type, isMore);
                    }
                }
            }
        } else if ("discovery_mix".equals(groupType)) {
            for (VisibilityInfo trackInfo : trackInfos) {
                if (trackInfo != null && trackInfo.getRootView() != null) {
                    Object data = trackInfo.getData();
                    if (data instanceof Col) {
                        Col col = (Col) data;
                        SearchEventTracker.trackDiscoveryImpress(col, discoveriesInfo, isMore);
                    }
                }
            }
        } else if ("discovery_playlist".equals(groupType)) {
            for (VisibilityInfo trackInfo : trackInfos) {
                if (trackInfo != null && trackInfo.getRootView() != null) {
                    Object data = trackInfo.getData();
                    if (data instanceof Col) {
                        Col col = (Col) data;
                        SearchEventTracker.trackDiscoveryDetailImpress(col, discoveriesInfo);
                    }
                }
            }
        } else {
            super.onVisibilityChanged(trackInfos, visible);
        }
    }

    /**
     * type 0 tracks the playlists section, 1 the related section, anything else the tab itself;
     * nothing is sent without a tab name. Example: tabName "Playlists" and type 1 give
     * "ARTISTDETAIL_TAB_Playlists_CAT_RelatedPlaylists_IMPRESS".
     */
    private void addTrackPointArtistDetail(Col col, int type) {
        if (col == null) return;
        if (TextUtils.isEmpty(tabName)) return;

        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setItemID(col.getItemID());
        evtData.setItemType(col.getBeanType());
        evtData.setRcmdEngineVersion(col.getRcmdEngineVersion());
        evtData.setRcmdEngine(col.getRcmdEngine());

        EvlEvent event = new EvlEvent();

        String eventId;
        if (type == 0) {
            eventId = "ARTISTDETAIL_TAB_" + tabName + "_CAT_Playlists_IMPRESS";
        } else if (type == 1) {
            eventId = "ARTISTDETAIL_TAB_" + tabName + "_CAT_RelatedPlaylists_IMPRESS";
        } else {
            eventId = "ARTISTDETAIL_TAB_" + tabName + "_IMPRESS";
        }

        event.setEvtID(eventId);
        event.setEvtCat("ITEM");
        // Each ID built above contains "IMPRESS", so events from this method carry the IMPRESS
        // trigger.
        if (eventId.contains("IMPRESS")) {
            event.setEvtTrigger("IMPRESS");
        } else {
            event.setEvtTrigger("CLICK");
        }
        event.setEvtData(evtData);

        EvlTracker.getInstance().sendEvent(event);
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getArtistPlaylistSize() {
        return artistPlaylistSize;
    }

    public void setArtistPlaylistSize(int artistPlaylistSize) {
        this.artistPlaylistSize = artistPlaylistSize;
    }

    public int getArtistPlaylistRelatedSize() {
        return artistPlaylistRelatedSize;
    }

    public void setArtistPlaylistRelatedSize(int artistPlaylistRelatedSize) {
        this.artistPlaylistRelatedSize = artistPlaylistRelatedSize;
    }

    /**
     * The values below feed impression tracking and navigation; they are read when a callback
     * runs, not copied at bind time.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public void setDiscoveriesInfo(DiscoveriesInfo discoveriesInfo) {
        this.discoveriesInfo = discoveriesInfo;
    }

    public void setNewRelease(boolean newRelease) {
        isNewRelease = newRelease;
    }

    public DiscoveriesInfo getDiscoveriesInfo() {
        return discoveriesInfo;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setClickGroupValue(String clickGroupValue) {
        this.clickGroupValue = clickGroupValue;
    }

    public void setImageScene(String imageScene) {
        this.imageScene = imageScene;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }
}
