/*
 * Binds podcast show cards for a trending section: cover, title, author, last-updated date and a
 * play button. The play button's icon reflects the player state. Each bound row is tagged with its
 * ShowDTO and registered for exposure tracking, with this adapter as the click handler. onClick
 * debounces taps, records a category click, and then opens a page chosen by the runtime type of
 * the tag. Source event data, the group ID and the AI group flag come from setters, so the caller
 * must set them before clicks are routed. The home bean given to the constructor or to setData
 * supplies the tracked category and the play source title.
 */
package com.obrerel.ui.home.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Col;
import com.obrerel.model.Video;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.PlayerTrackUtils;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.PodcastPlayHelper;
import com.obrerel.util.TimeUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import trending.TrendingTracker;

import java.util.ArrayList;

public class TrendingShowItemAdapter extends TrackPointAdapter<ShowDTO>
        implements View.OnClickListener, LoadMoreModule {
    /**
     * Set by setTrackPointData; when true, a clicked non-artist column opens with a fixed
     * recommended-songs group ID.
     */
    private boolean isGroupColAI;
    private long lastClickTime = 0;
    private Context context;
    private SourceEvtData sourceEvtData;
    private String defaultValue;
    private PlayerTrackUtils.OnTrackChangeListener onMusicsLoadingCallback;
    private TrendingHomeBean data;

    public TrendingShowItemAdapter(Context context, TrendingHomeBean data) {
        super(R.layout.trending_item_show_more, new ArrayList<>());
        this.context = context;
        this.data = data;
        defaultValue = context.getResources().getString(R.string.unknown);
    }

    @Override
    protected void convert(BaseViewHolderEx helper, ShowDTO item) {

        // The tag carries the item to onClick, which dispatches on its type.
        helper.itemView().setTag(item);
        super.setOnTrackPointListener(helper.itemView(), item, this);
        helper.getViewOrNull(R.id.clCol);
        convertColOrShowVo(helper, item);
        super.convertAddShowView(helper.itemView(), helper.layoutPosition(), item);
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Ignore repeated clicks within 200 ms
        if (currentTime - lastClickTime > 0 && currentTime - lastClickTime < 200) {
            return;
        }
        lastClickTime = currentTime;
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }

        // The category click is recorded for any tagged view before the type dispatch, even if the
        // tag matches no branch.
        TrendingTracker.trackCategoryClick(data, "", true);

        if (tag instanceof ShowDTO) {
            ShowDTO showDTO = (ShowDTO) tag;
            // 跳转
            PodcastDetailActivity.start(context, showDTO.getShowID(), sourceEvtData);
        } else if (tag instanceof Col) {
            Col col = (Col) tag;
            int colType = col.getColType();
            // Column type 2 is an artist and opens with its recommendation engine and version;
            // other columns open the collection page at index 0.
            if (colType != 2) {
                String groupId = isGroupColAI ? "PLAYLISTSNEWRECOMMENDED_SONGS" : null;
                DetailColActivity.startColPageWithGroup(context, col, 0, groupId, sourceEvtData);
            } else {
                ArtistsDetailActivity.launchWithRcmd(context, col.getColID(), col.getRcmdEngine(), col.getRcmdEngineVersion(), sourceEvtData);
            }
        } else if (tag instanceof Video) {
            Video video = (Video) tag;
            NavigationUtils.openVideoDetail(context, video.getVideoSource(), video.getVideoID(), true, sourceEvtData);
        }
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        // Wraps the given adapter in the library's load-more module, which the LoadMoreModule
        // interface asks the adapter to supply.
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    public void setOnMusicsLoadingCallback(PlayerTrackUtils.OnTrackChangeListener onMusicsLoadingCallback) {
        this.onMusicsLoadingCallback = onMusicsLoadingCallback;
    }

    private String getImageScene() {
        // The suffix picks the cover size: 320x320 on tablets and 200x200 elsewhere; it is passed
        // to getCover before buildMediaUrl resolves the full URL.
        return AppUtils2.isTablet() ? "_320_320." : "_200_200.";
    }

    private void bindCommontViewData(ShowDTO showDTO, ImageView imgCover, TextView tv_name, TextView tv_desc, TextView tv_artist_name) {
        tv_desc.setVisibility(View.VISIBLE);
        tv_name.setMaxLines(2);
        tv_desc.setMaxLines(1);

        String url = ItemCache.getInstance().buildMediaUrl(showDTO.getCover(getImageScene()));
        String showTitle = showDTO.getShowTitle();
        // A show without an author shows an empty description line instead of hiding it.
        String authorPerson = showDTO.getBeAuthor() != null ? showDTO.getBeAuthor().getName() : "";
        // The artist-name view holds the last-updated label followed by the formatted publish
        // date.
        tv_artist_name.setText(context.getResources().getString(R.string.last_updated) + TimeUtils.formatDate(showDTO.getPubDate()));
        tv_name.setText(showTitle);
        tv_desc.setText(authorPerson);
        ImageLoader.loadImageWithColor(imgCover, url, R.drawable.default_col_icon);
    }

    private void bindColOrShowVOViewData(ShowDTO showDTO, TextView tv_create_row, ImageView imgPlay, ImageView img_bring_into) {
        SourceEvtData data = new SourceEvtData();
        // The play source comes from the bean's main title. A title "Hot" gives
        // "TrendingMore_Hot_Directly"; without a bean the title reads "null".
        data.setPlaySource("TrendingMore_" + (this.data != null ? this.data.mainTitle : null) + "_Directly");

        // Binds the play action to the item ID; the lines below only choose the icon.
        PodcastPlayHelper.bindPlayButton(imgPlay, showDTO.getItemID(), data);
        // The pause icon appears only when this item is the current track and the player is
        // playing; every other case shows the play icon.
        if (PlayerTrackUtils.isCurrentTrack(showDTO.getItemID())) {
            PalmMusicPlayer player = PalmMusicPlayer.getInstance();
            boolean isPlaying = player.getProxyPlayer().isPlaying();
            if (isPlaying) {
                imgPlay.setImageResource(R.drawable.musichome_pause_icon);
            } else {
                imgPlay.setImageResource(R.drawable.musichome_play_col_icon);
            }
        } else {
            imgPlay.setImageResource(R.drawable.musichome_play_col_icon);
        }
        int playBgColor = SkinAttribute.imgColor3_01;
        // The play view's background must be a GradientDrawable, or this cast throws.
        GradientDrawable gp = (GradientDrawable) imgPlay.getBackground();
        gp.setColor(playBgColor);
        imgPlay.setColorFilter(SkinAttribute.imgColor8, PorterDuff.Mode.SRC_ATOP);
        // A 0 dp stroke width means the stroke colour has no visible effect.
        gp.setStroke(DensityUtils.dpToPx(context, 0f), SkinAttribute.bgColor1);
    }

    private void convertColOrShowVo(BaseViewHolderEx helper, ShowDTO item) {
        ImageView imgCover = (ImageView) helper.getViewOrNull(R.id.imgCover);
        TextView tv_name = (TextView) helper.getViewOrNull(R.id.txtName);
        TextView tv_desc = (TextView) helper.getViewOrNull(R.id.txtDesc);
        TextView tv_artist_name = (TextView) helper.getViewOrNull(R.id.txtArtistName);
        ImageView imgPlay = (ImageView) helper.getViewOrNull(R.id.imgPlay);
        bindCommontViewData(item, imgCover, tv_name, tv_desc, tv_artist_name);
        // Only the play button is used here, so the other two views are passed as null.
        bindColOrShowVOViewData(item, null, imgPlay, null);
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public void setTrackPointData(RecyclerView recyclerView, String location, String groupId, boolean isGroupColAI) {
        // Tracking is initialised with a null group ID, and the groupId field is assigned right
        // after, overriding it for later use.
        super.initTrackPointData(recyclerView, location, null, true);
        this.groupId = groupId;
        this.isGroupColAI = isGroupColAI;
    }

    public void setData(TrendingHomeBean data) {
        this.data = data;
    }
}
