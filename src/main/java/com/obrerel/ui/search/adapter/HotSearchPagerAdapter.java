/*
 * Shows a two-page hot-search ranking in a ViewPager: page 0 lists songs and page 1 lists artists,
 * both filled from the same HotSearchData. instantiateItem inflates a page and bindItemView fills
 * its header and RecyclerView. Each list adapter is kept in songAdapter or artistAdapter, so the
 * hosting screen can forward refresh and impression-tracking calls to it. A tap on a page header
 * opens TopSearchActivity on the matching tab. Which tab opens depends on the type of the tag that
 * bindItemView stored on that header. Because getItemPosition returns POSITION_NONE,
 * setHotSearchData makes the pager destroy and re-create every live page.
 */
package com.obrerel.ui.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Col;
import com.obrerel.model.HotSearchArtistInfo;
import com.obrerel.model.HotSearchData;
import com.obrerel.model.HotSearchInfo;
import com.obrerel.model.HotSearchMusicInfo;
import com.obrerel.model.Music;
import com.obrerel.ui.home.adapter.SongRecyclerAdapter;
import com.obrerel.ui.search.activity.TopSearchActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import java.util.List;

import skin.SkinManager;
import app.search.evt.HotSearchTrackListener;
import app.search.evt.SearchEventTracker;

public class HotSearchPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private Context mContext;
    private HotSearchData hotSearchData;
    private LayoutInflater inflater;
    private SongRecyclerAdapter songAdapter;
    private TopSearchArtistAdapter artistAdapter;
    private HotSearchTrackListener trackListener;
    private ViewGroup container;
    /**
     * Loaded once in the constructor with bounds set to its intrinsic size, then shared as the
     * trailing title icon on both pages.
     */
    private Drawable iconDrawable;

    private SourceEvtData sourceEvtData;
    public HotSearchPagerAdapter(Context context, HotSearchData data, HotSearchTrackListener trackListener) {
        this.mContext = context;
        this.trackListener = trackListener;
        this.hotSearchData = data;
        inflater = LayoutInflater.from(context);
        iconDrawable = mContext.getResources().getDrawable(R.drawable.search_icon_hot);
        iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
    }


    /**
     * Binds the page at the given position. It stops early only when there is no data or context.
     * If the song or artist section is null, the page keeps its skin colors and click listener,
     * but the header text, tag and list stay as inflated.
     */
    private void bindItemView(View itemView, int position) {
        if (hotSearchData == null || mContext == null) {
            return;
        }
        RelativeLayout searchTopPagerLayout = itemView.findViewById(R.id.search_top_pager);
        final RelativeLayout titleLayout = itemView.findViewById(R.id.title_top_layout);
        final RecyclerView listView = itemView.findViewById(R.id.hot_search_song_and_artist_list);
        final TextView titleTV = itemView.findViewById(R.id.title_text);
        final TextView updateTimeTV = itemView.findViewById(R.id.update_time_tv);
        final TextView moreTV = itemView.findViewById(R.id.title_more_tt);
        final ImageView ivMore = itemView.findViewById(R.id.ivMore);
        final ImageView coverIV = itemView.findViewById(R.id.cover_iv);
        View coverBG = itemView.findViewById(R.id.cover_bg_left_to_right);
        View coverBGTopToBottom = itemView.findViewById(R.id.cover_bg_top_to_bottom);

        // The cast assumes the page layout's background is a GradientDrawable; any other
        // background type throws ClassCastException here.
        GradientDrawable layoutTopDrawable = (GradientDrawable) searchTopPagerLayout.getBackground();
        layoutTopDrawable.setColor(SkinAttribute.bgColor3);
        SkinManager.getInstance().setTextColor2(titleTV, SkinAttribute.textColor2);
        SkinManager.getInstance().setTextColor2(updateTimeTV, SkinAttribute.textColor2);
        SkinManager.getInstance().setTextColor2(moreTV, SkinAttribute.textColor4);
        SkinManager.getInstance().setImageTint(ivMore, SkinAttribute.imgColor3_01);
        HotSearchInfo hotSearchInfo = hotSearchData.getData();
        titleTV.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, iconDrawable, null);
        // Both pages share this adapter as the header click listener; onClick tells them apart
        // only by the tag set below.
        titleLayout.setOnClickListener(this);
        // Page 0 shows the song ranking, the other page the artist ranking
        if (position == 0) {
            if (hotSearchInfo != null) {
                HotSearchMusicInfo musicInfo = hotSearchInfo.getMusicInfo();
                if (musicInfo != null) {
                    // onClick reads this tag to choose the song tab.
                    titleLayout.setTag(musicInfo);
                    titleTV.setText(musicInfo.getTitle());
                    updateTimeTV.setText(musicInfo.getSubTitle());
                    String bgDefaultColor = TextUtils.isEmpty(musicInfo.getBgc()) ? musicInfo.getPicColor() : musicInfo.getBgc();
                    List<Music> list = musicInfo.getMusics();
                    // instantiateItem always inflates a fresh view, so on that path the adapter is
                    // null and is created here. The else branch only swaps the list when the same
                    // view is bound again.
                    SongRecyclerAdapter adapter = (SongRecyclerAdapter) listView.getAdapter();
                    if (adapter == null) {
                        listView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
                        adapter = new SongRecyclerAdapter(mContext, list, R.layout.search_recommend_song_item);
                        adapter.setSearch(true);
                        adapter.setSourceEvtData(SearchEventTracker.searchChartsSongSource());
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setList(list);
                    }
                    // Impression tracking is set up on every bind, after the adapter is attached
                    // to the list, under the song-ranking event name.
                    adapter.initTrackPointData(listView, "SEARCHTAB_RANKING_SONGS", null, true);
                    // When pages are re-created this field moves to the newest song adapter, so
                    // the forwarding methods below only reach the current page.
                    songAdapter = adapter;
                }
            }
        } else {
            if (hotSearchInfo != null) {
                HotSearchArtistInfo artistInfo = hotSearchInfo.getArtistInfo();
                if (artistInfo != null) {
                    titleLayout.setTag(artistInfo);
                    titleTV.setText(artistInfo.getTitle());
                    updateTimeTV.setText(artistInfo.getSubTitle());
                    // Section info is null-checked above, so the artist page uses the same
                    // tag-driven header click as the song page.
                    String iconId = AppUtils2.shouldShowPromptLevel2() ? artistInfo.getSmIconID() : artistInfo.getLowIconID();
                    String bgDefaultColor = TextUtils.isEmpty(artistInfo.getBgc()) ? artistInfo.getPicColor() : artistInfo.getBgc();
                    List<Col> list = artistInfo.getArtists();
                    TopSearchArtistAdapter adapter = (TopSearchArtistAdapter) listView.getAdapter();
                    if (adapter == null) {
                        listView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
                        adapter = new TopSearchArtistAdapter(mContext, list, R.layout.search_recommend_artist_item);
                        adapter.setSourceEvtData(SearchEventTracker.searchChartsArtistSource());
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setList(list);
                    }
                    adapter.initTrackPointData(listView, "SEARCHTAB_RANKING_ARTISTS", null, true);
                    artistAdapter = adapter;
                }
            }
        }
    }

    /**
     * Redraws song rows from the list the adapter already holds; it does not re-read
     * hotSearchData, so new data needs setHotSearchData instead.
     */
    public void refreshSongList() {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the page list's tracking data before removing its view. The songAdapter or
     * artistAdapter field still points to that adapter afterwards, until the next bind replaces
     * it.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (object instanceof View) {
            View view = (View) object;
            RecyclerView listView = view.findViewById(R.id.hot_search_song_and_artist_list);
            if (listView != null && listView.getAdapter() instanceof TrackPointAdapter) {
                TrackPointAdapter adapter = (TrackPointAdapter) listView.getAdapter();
                adapter.clearTrackPointAllViewsData();
            }
            container.removeView(view);
        }
    }

    @Override
    public int getCount() {
        // Fixed at two pages. Positions 0 and 1 match the branch in bindItemView and the
        // "position" extra sent from onClick.
        return 2;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Marks every page as changed, so notifyDataSetChanged destroys and re-instantiates the
        // existing pages rather than keeping stale views.
        return PagerAdapter.POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view is inflated without attaching and then added explicitly, because the pager
        // expects the returned object to be the view placed in the container.
        View itemView = inflater.inflate(R.layout.layout_hot_search_song_and_artist, container, false);
        bindItemView(itemView, position);
        container.addView(itemView);
        this.container = container;
        return itemView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Identity check works because instantiateItem returns the page view itself as its key
        // object.
        return view == o;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Headers whose section info was null have no tag, so their taps do nothing.
        if (tag != null) {
            if (tag instanceof HotSearchMusicInfo) {
                Intent intent = new Intent(mContext, TopSearchActivity.class);
                // Tab index 0 matches the song page; the artist branch below passes 1.
                intent.putExtra("position", 0);
                intent.putExtra("SOURCE_EVTDATA_KEY", SearchEventTracker.searchChartsSongSource());
                mContext.startActivity(intent);
                SearchEventTracker.trackEvent("SEARCHTAB_RANKING_SONGS_MOREBUTTON_CLICK");
            } else if (tag instanceof HotSearchArtistInfo) {
                Intent intent = new Intent(mContext, TopSearchActivity.class);
                intent.putExtra("position", 1);
                intent.putExtra("SOURCE_EVTDATA_KEY", SearchEventTracker.searchChartsArtistSource());
                mContext.startActivity(intent);
                SearchEventTracker.trackEvent("SEARCHTAB_RANKING_ARTISTS_MOREBUTTON_CLICK");
            }
        }

    }

    /**
     * Forwards to both list adapters; either may still be null if its page has not been bound with
     * data.
     */
    public void checkTrackVisibility(boolean isTrackStartData) {
        if (artistAdapter != null) {
            artistAdapter.checkVisibility(isTrackStartData);
        }
        if (songAdapter != null) {
            songAdapter.checkVisibility(isTrackStartData);
        }
    }

    public void clearTrackData() {
        if (artistAdapter != null) {
            artistAdapter.clearTrackPointAllViewsData();
        }
        if (songAdapter != null) {
            songAdapter.clearTrackPointAllViewsData();
        }
    }

    /**
     * Replaces the data and, through POSITION_NONE, forces all pages to be rebuilt and re-bound.
     */
    public void setHotSearchData(HotSearchData hotSearchData) {
        this.hotSearchData = hotSearchData;
        this.notifyDataSetChanged();
    }

    public void resetTrackViews(boolean isTrackStartData) {
        if (artistAdapter != null) {
            artistAdapter.resetTrackView(isTrackStartData);
        }
        if (songAdapter != null) {
            songAdapter.resetTrackView(isTrackStartData);
        }
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }
}
