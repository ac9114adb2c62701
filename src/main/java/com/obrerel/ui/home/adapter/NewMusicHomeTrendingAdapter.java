/*
 * Binds the trending section of the music home screen, where each row is one group whose item type
 * picks its layout and binder. setList drops groups with nothing to show and resets the shared
 * page state; convert then fills the title bar and either a horizontal inner list (albums,
 * playlists, shows), a paged chart (artists, episodes) or a tag-switched song chart. Tapping a
 * song tag calls loadPagerData, which serves a one-minute per-tag cache or fetches from the API
 * and rebinds the song chart. The fields currentSongPage, currentSongTagPage, currentEpiPage and
 * currentMusics are shared by every bind, so one instance serves one song chart at a time.
 * Visibility tracking calls are passed on to the head adapter, the three pager trackers and every
 * live inner adapter.
 */
package com.obrerel.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ads.InterstitialAdManager;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.recyclerview.CenterSnapHelper;
import app.recyclerview.InsetSpacingDecoration;
import app.rx.android.MainThreadScheduler;
import skin.SkinManager;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Col;
import com.obrerel.model.MusicFile;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.model.net.TrendingSongCacheBean;
import com.obrerel.model.net.TrendingSongsBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.net.ResultException;
import com.obrerel.ui.home.activity.TrendingAlbumActivity;
import com.obrerel.ui.home.activity.TrendingArtistsActivity;
import com.obrerel.ui.home.activity.TrendingShowActivity;
import com.obrerel.ui.home.activity.TrendingSongActivity;
import com.obrerel.ui.message.activity.MessageActivity;
import com.obrerel.ui.search.activity.PodcastMoreActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.PlayerTrackUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.TrackPointMultiAdapter;
import com.obrerel.util.trackpoint.ViewPagerTrackPointManager;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class NewMusicHomeTrendingAdapter extends TrackPointMultiAdapter<TrendingHomeBean> implements View.OnClickListener {

    /**
     * Inner list adapters keyed by holder layout position minus one, the same key onViewRecycled
     * removes, so visibility calls can reach every bound horizontal list.
     */
    private WeakHashMap<Integer, TrackPointAdapter> innerAdapterMap = new WeakHashMap<>();
    /**
     * Songs fetched per tag, keyed by tag position, each with its fetch time; cleared on every
     * setList so a new data set never serves old songs.
     */
    SparseArray<TrendingSongCacheBean> pageCahe = new SparseArray<>();
    /**
     * Must be set before any tag fetch, since onSubscribe adds each request to it and both
     * callbacks remove it again.
     */
    public CompositeDisposable mBaseFragmentCompositeDisposable;
    private RecentPlayedAdapter headAdapter;
    /**
     * One tracker per chart kind; each bind re-targets it to the group's unique id and the current
     * ViewPager.
     */
    private ViewPagerTrackPointManager songPagerTracker = new ViewPagerTrackPointManager();
    private ViewPagerTrackPointManager artistPagerTracker = new ViewPagerTrackPointManager();
    private ViewPagerTrackPointManager episodesPagerTracker = new ViewPagerTrackPointManager();
    private View songPagerChart;

    // item types
    public static final int ITEM_TYPE_ALBUM = 1;
    public static final int ITEM_TYPE_SONGS = 2;
    public static final int ITEM_TYPE_ARTISTS = 3;
    public static final int ITEM_TYPE_RELEASES = 4;
    public static final int ITEM_TYPE_ALBUMS = 5;
    public static final int ITEM_TYPE_PLAYLISTS = 6;
    public static final int ITEM_TYPE_UPDATED = 7;
    public static final int ITEM_TYPE_SHOWS = 8;
    public static final int ITEM_TYPE_EPISODES = 9;
    /**
     * Neither this type nor ITEM_TYPE_ALBUM gets a layout in the constructor; setList removes
     * album groups, and other unknown types pass through unchanged.
     */
    public static final int ITEM_TYPE_DEFAULT = 0;

    // loading / error / empty views
    private ViewStub loadingViewStub;
    private View loadingLayout;
    private ViewStub errorViewStub;
    private View errorLayout;
    private ViewStub emptyViewStub;
    private View emptyLayout;

    /**
     * True while a tag fetch is in flight; loadPagerData returns at once while it is set, so taps
     * on other tags are dropped rather than queued.
     */
    private boolean listReqing = false;

    private Context context;

    private PlayerTrackUtils.OnTrackChangeListener onMusicsLoadingCallback;

    /**
     * The context is cast to Activity when pager adapters are built, so it must be an Activity.
     * Five group kinds share the title-plus-list layout, while artists and episodes share the
     * paged chart layout.
     */
    public NewMusicHomeTrendingAdapter(Context context, PlayerTrackUtils.OnTrackChangeListener onMusicsLoadingCallback) {
        super(new ArrayList<TrendingHomeBean>());
        this.context = context;
        this.onMusicsLoadingCallback = onMusicsLoadingCallback;
        addItemType(ITEM_TYPE_RELEASES, R.layout.trending_group_title_list);
        addItemType(ITEM_TYPE_ALBUMS, R.layout.trending_group_title_list);
        addItemType(ITEM_TYPE_PLAYLISTS, R.layout.trending_group_title_list);
        addItemType(ITEM_TYPE_UPDATED, R.layout.trending_group_title_list);
        addItemType(ITEM_TYPE_SHOWS, R.layout.trending_group_title_list);
        addItemType(ITEM_TYPE_ARTISTS, R.layout.trending_charts_artists_group);
        addItemType(ITEM_TYPE_SONGS, R.layout.trending_charts_music_group);
        addItemType(ITEM_TYPE_EPISODES, R.layout.trending_charts_artists_group);
    }

    @Override
    protected void convert(BaseViewHolderEx holder, TrendingHomeBean item) {
        addTrackPoint(holder, item);
        // Every branch binds the title first; the song branch then binds the tag strip before the
        // chart, so the chart reads the tag page that convertTag has just synced.
        switch (item.getItemType()) {
            case ITEM_TYPE_RELEASES:
            case ITEM_TYPE_ALBUMS:
            case ITEM_TYPE_PLAYLISTS:
            case ITEM_TYPE_UPDATED:
            case ITEM_TYPE_SHOWS:
                convertTitle(holder, item);
                convertItemAdapter(holder, item, item.getItemType());
                break;
            case ITEM_TYPE_ARTISTS:
                convertTitle(holder, item);
                convertArtist(holder, item);
                break;
            case ITEM_TYPE_SONGS:
                convertTitle(holder, item);
                convertTag(holder, item);

                holder.itemView().setPadding(0, 0, 0, AppUtils2.dpToPx(4.0f));

                int itemType = item.getItemType();
                // currentMusics holds the songs of the tag last loaded by loadPagerData; it is
                // null after setList or refreshSkin, so the group's own musics list is shown until
                // a tag is picked.
                ArrayList<MusicFile> data = currentMusics == null ? item.musics : currentMusics;
                convertNewSong(holder, item, itemType, data, currentSongPage, true);
                break;
            case ITEM_TYPE_EPISODES:
                convertTitle(holder, item);
                convertEpisodes(holder, item);
                break;
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolderEx holder) {
        super.onViewRecycled(holder);
        // Drops the inner adapter stored under this position so visibility fan-out no longer
        // reaches a list whose view is being reused.
        innerAdapterMap.remove(holder.layoutPosition() - 1);
    }

    /**
     * Skin colours are read from SkinAttribute at bind time, so a full rebind repaints them;
     * resetting every page index to 0 also makes convertTag build a fresh navigator and shows the
     * first tag's own songs.
     */
    public void refreshSkin() {
        currentSongPage = 0;
        currentSongTagPage = 0;
        currentEpiPage = 0;
        currentMusics = null;
        notifyDataSetChanged();
    }

    public void setHeadAdapter(RecentPlayedAdapter headAdapter) {
        this.headAdapter = headAdapter;
    }

    public void setBaseFragmentCompositeDisposable(CompositeDisposable disposable) {
        mBaseFragmentCompositeDisposable = disposable;
    }

    @Override
    public void setList(List<TrendingHomeBean> list) {
        // A null or empty list returns early and leaves the current rows shown, including their
        // page state.
        if (list == null || list.size() == 0) return;
        currentSongPage = 0;
        currentSongTagPage = 0;
        currentEpiPage = 0;
        currentMusics = null;
        // Collects groups to drop: null entries, every ITEM_TYPE_ALBUM group, and any group whose
        // list for its type is null or empty, e.g. a songs group with musics empty.
        List<TrendingHomeBean> isInvalidData = new ArrayList<>();
        for (TrendingHomeBean bean : list) {
            if (bean == null) {
                isInvalidData.add(bean);
                continue;
            }
            switch (bean.type) {
                case ITEM_TYPE_ALBUM:
                    isInvalidData.add(bean);
                    break;
                case ITEM_TYPE_SONGS:
                    if (bean.musics == null || bean.musics.isEmpty()) {
                        isInvalidData.add(bean);
                    }
                    break;
                case ITEM_TYPE_ARTISTS:
                    if (bean.artists == null || bean.artists.isEmpty()) {
                        isInvalidData.add(bean);
                    }
                    break;
                case ITEM_TYPE_ALBUMS:
                case ITEM_TYPE_RELEASES:
                    if (bean.albums == null || bean.albums.isEmpty()) {
                        isInvalidData.add(bean);
                    }
                    break;
                case ITEM_TYPE_PLAYLISTS:
                case ITEM_TYPE_UPDATED:
                    if (bean.playlists == null || bean.playlists.isEmpty()) {
                        isInvalidData.add(bean);
                    }
                    break;
                case ITEM_TYPE_SHOWS:
                    if (bean.shows == null || bean.shows.isEmpty()) {
                        isInvalidData.add(bean);
                    }
                    break;
                case ITEM_TYPE_EPISODES:
                    if (bean.episodes == null || bean.episodes.isEmpty()) {
                        isInvalidData.add(bean);
                    }
                    break;
                default:
                    break;
            }
        }
        // Removes from the caller's own list, so the list passed in is changed as well.
        list.removeAll(isInvalidData);

        pageCahe.clear();
        // Makes the next artist and episode binds jump back to page 0, since a reused adapter
        // otherwise keeps its old page.
        newPageArtist = true;
        newPageEpisode = true;
        super.setList(list);
    }

    int currentSongPage = 0;
    int currentSongTagPage = 0;
    int currentEpiPage = 0;

    private void convertTitle(final BaseViewHolderEx holder, TrendingHomeBean item) {
        TextView tvGroupName = (TextView) holder.getViewOrNull(R.id.tvGroupName);
        TextView tvSubName = (TextView) holder.getViewOrNull(R.id.tvSubName);
        TrendingHomeBean bean = item;
        tvGroupName.setText(bean.mainTitle);
        tvSubName.setText(bean.subTitle);
        if (TextUtils.isEmpty(bean.subTitle)) {
            tvSubName.setVisibility(View.GONE);
        } else {
            tvSubName.setVisibility(View.VISIBLE);
        }
        holder.setVisible(R.id.tvMore, true);
        holder.setVisible(R.id.ivMore, true);
        // Both "more" views carry the group bean as their tag; onClick reads it back to choose the
        // screen to open.
        holder.getViewOrNull(R.id.tvMore).setOnClickListener(this);
        holder.getViewOrNull(R.id.tvMore).setTag(item);
        holder.getViewOrNull(R.id.ivMore).setOnClickListener(this);
        holder.getViewOrNull(R.id.ivMore).setTag(item);

        ImageView ivMore = (ImageView) holder.getViewOrNull(R.id.ivMore);
        SkinManager.getInstance().setImageTint(ivMore, SkinAttribute.imgColor2);

    }


    /**
     * Prefixes two spaces to the current title and puts the tinted icon over the first one with a
     * centred ImageSpan covering index 0 to 1, so the second space separates icon and text.
     */
    private void buildExclIcon(TextView tvGroupName) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_excl);
        SpannableString spannable = new SpannableString("  " + tvGroupName.getText().toString());
        //设置颜色
        drawable.setColorFilter(SkinAttribute.imgColor3_01, PorterDuff.Mode.SRC_ATOP);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        spannable.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);                       //在文字中加上图片
        tvGroupName.setText(spannable);
    }

    /**
     * Fills the horizontal inner list for album, playlist and show groups. The RecyclerView keeps
     * its adapter across binds, so set-up runs only on the first bind of that view.
     */
    private void convertItemAdapter(final BaseViewHolderEx holder, final TrendingHomeBean item, final int itemType) {
        RecyclerView recyclerView = (RecyclerView) holder.getViewOrNull(R.id.innerRecyclerView);
        TrendingItemAdapter adapter = (TrendingItemAdapter) recyclerView.getAdapter();
        List data = null;
        TrendingHomeBean bean = item;
        switch (itemType) {
            case ITEM_TYPE_ALBUMS:
            case ITEM_TYPE_RELEASES:
                data = bean.albums;
                break;
            case ITEM_TYPE_PLAYLISTS:
            case ITEM_TYPE_UPDATED:
                data = bean.playlists;
                break;
            case ITEM_TYPE_SHOWS:
                data = bean.shows;
                break;
        }
        List list = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            // Shows at most 12 entries: a group with 20 albums shows the first 12, one with 5
            // shows all 5.
            if (data.size() > 12) {
                list.addAll(data.subList(0, 12));
            } else {
                list.addAll(data);
            }
        }
        // A reused view already has its layout manager, spacing decoration and, for shows, snap
        // helper; adding them again would stack another decoration on each rebind.
        if (adapter != null) {
            adapter.setData(item);
        } else {
            adapter = new TrendingItemAdapter(context, item);
            adapter.setOnMusicsLoadingCallback(onMusicsLoadingCallback);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            recyclerView.addItemDecoration(new InsetSpacingDecoration(context, 12));
            recyclerView.setAdapter(adapter);

            // Only the show list snaps items to the centre; album and playlist lists scroll
            // freely.
            if (ITEM_TYPE_SHOWS == itemType) {
                CenterSnapHelper centerSnapHelper = new CenterSnapHelper();
                centerSnapHelper.attachToRecyclerView(recyclerView);
            }
        }
        adapter.setList(list);
        SourceEvtData sourceEvtData = new SourceEvtData("Trending_" + bean.mainTitle, "Trending_" + bean.mainTitle,
                null, "Trending_" + bean.mainTitle);
        adapter.setSourceEvtData(sourceEvtData);
        // Track point name is the prefix plus the group title, with the category id turned to a
        // string as its id.
        adapter.setTrackPointData(recyclerView, "MH_TRENDING_CAT_" + bean.mainTitle, bean.categoryId + "", false);
        innerAdapterMap.put(holder.layoutPosition() - 1, adapter);
    }

    private void convertTag(final BaseViewHolderEx holder, final TrendingHomeBean item) {
        MagicIndicator magicIndicator = (MagicIndicator) holder.getViewOrNull(R.id.rvTags);
        // A new navigator is built when the strip has none or the song page is 0, which setList
        // and refreshSkin force; otherwise the existing one is moved to currentSongPage so a
        // rebind keeps the tag highlight.
        if (magicIndicator.getNavigator() == null || currentSongPage == 0) {
            CommonNavigator commonNavigator = new CommonNavigator(context);
            commonNavigator.setScrollPivotX(0.35f);
            commonNavigator.setIndicatorOnTop(true);
            TrendingHomeBean bean = item;
            commonNavigator.setAdapter(new TagPagerAdapter(this, bean, commonNavigator, holder));
            magicIndicator.setNavigator(commonNavigator);
            LinearLayout titleContainer = commonNavigator.getTitleContainer();
            titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            // The divider has no colour of its own; overriding the intrinsic width gives a 10 dp
            // gap between tag titles.
            titleContainer.setDividerDrawable(new ColorDrawable() {
                @Override
                public int getIntrinsicWidth() {
                    return DensityUtils.dpToPx(context, 10.0);
                }
            });
        } else {
            magicIndicator.getNavigator().onPageScrolled(currentSongPage, 0, 0);
            magicIndicator.getNavigator().onPageSelected(currentSongPage);
        }
    }

    /**
     * A null artist list becomes empty so the pager adapter always gets a list.
     */
    private void convertArtist(BaseViewHolderEx holder, TrendingHomeBean item) {
        ViewPager vPager = holder.itemView().findViewById(R.id.vPagerChart);
        TrendingHomeBean trendingHomeBean = item;
        List<Col> artists = trendingHomeBean.artists;
        if (artists == null) artists = new ArrayList<>();
        setViewPagerItem(vPager, item, artists, ITEM_TYPE_ARTISTS, null);
        artistPagerTracker.setGroupId(trendingHomeBean.getUniqueId());
        artistPagerTracker.bindViewPager(vPager, null);
    }

    private void convertEpisodes(BaseViewHolderEx holder, TrendingHomeBean item) {
        ViewPager vPager = holder.itemView().findViewById(R.id.vPagerChart);
        TrendingHomeBean trendingHomeBean = item;
        List<Episode> episodes = trendingHomeBean.episodes;
        if (episodes == null) episodes = new ArrayList<>();
        setViewPagerItem(vPager, item, episodes, ITEM_TYPE_EPISODES, null);
        episodesPagerTracker.setGroupId(trendingHomeBean.getUniqueId());
        episodesPagerTracker.bindViewPager(vPager, null);
    }

    ArrayList<MusicFile> currentMusics;

    /**
     * position indexes bean.tags, which must hold an entry there; that tag's ruleDesc fills the
     * subtitle, hidden when empty, and its name is passed to the pager adapter.
     */
    private void convertNewSong(BaseViewHolderEx holder, TrendingHomeBean item, int itemType, List data, int position, boolean showTitle) {
        ViewPager vPager = holder.itemView().findViewById(R.id.vPagerChart);
        TextView tvSubName = holder.itemView().findViewById(R.id.tvSubName);
        TrendingHomeBean bean = item;
        List<TrendingHomeBean.Tag> tags = bean.tags;
        TrendingHomeBean.Tag tag = tags.get(position);
        if (TextUtils.isEmpty(tag.ruleDesc)) {
            tvSubName.setVisibility(View.GONE);
        } else {
            tvSubName.setVisibility(View.VISIBLE);
            tvSubName.setText(bean.tags.get(position).ruleDesc);
        }
        setViewPagerItem(vPager, item, data, itemType, bean.tags.get(position).name);
        songPagerTracker.setGroupId(bean.getUniqueId());
        songPagerTracker.bindViewPager(vPager, null);
    }

    boolean newPage, newPageArtist, newPageEpisode;

    /**
     * Remember the selected chart page so a later rebind, which builds a fresh adapter, can return
     * to it with setCurrentItem.
     */
    private final ViewPager.OnPageChangeListener songTagPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentSongTagPage = position;
        }
    };

    private final ViewPager.OnPageChangeListener episodePageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentEpiPage = position;
        }
    };


    /**
     * Puts the right pager adapter on a chart ViewPager and sets its tracker and minimum height.
     * Song and episode charts get a new adapter on every call; artist charts reuse theirs and only
     * swap the data.
     */
    private void setViewPagerItem(final ViewPager vPager, TrendingHomeBean item, List data, final int itemType, final String tags) {
        vPager.setPageMargin(DensityUtils.dpToPx(context, 10.0f));
        PagerAdapter adapter = vPager.getAdapter();
        TrendingSongPagerAdapter songPagerAdapter;
        TrendingArtistPagerAdapter artistPagerAdapter;
        TrendingEpisodePagerAdapter episodePagerAdapter;
        songPagerAdapter = null;
        artistPagerAdapter = null;
        episodePagerAdapter = null;

        // For songs and episodes any existing adapter is dropped; pages are released first only
        // when it is a song pager adapter, then the new-adapter branch runs.
        if (itemType == ITEM_TYPE_SONGS || itemType == ITEM_TYPE_EPISODES) {
            if (adapter != null && adapter instanceof TrendingSongPagerAdapter)
                ((TrendingSongPagerAdapter) adapter).releasePages();
            adapter = null;
        }

        if (adapter == null) {
            if (itemType == ITEM_TYPE_SONGS) {
                songPagerAdapter = new TrendingSongPagerAdapter((Activity) context, data, itemType, SkinAttribute.bgColor3);
                songPagerAdapter.setHomeBean(item);
                songPagerAdapter.setTag(tags);
                vPager.setAdapter(songPagerAdapter);
            } else if (itemType == ITEM_TYPE_ARTISTS) {
                artistPagerAdapter = new TrendingArtistPagerAdapter((Activity) context, data, itemType, SkinAttribute.bgColor3);
                artistPagerAdapter.setHomeItem(item);
                vPager.setAdapter(artistPagerAdapter);
            } else if (itemType == ITEM_TYPE_EPISODES) {
                episodePagerAdapter = new TrendingEpisodePagerAdapter((Activity) context, data, itemType, SkinAttribute.bgColor3);
                episodePagerAdapter.setHomeItem(item);
                vPager.setAdapter(episodePagerAdapter);
            }
            // Keeps one page on each side of the current one built, so neighbouring pages are
            // ready when swiping.
            vPager.setOffscreenPageLimit(1);

            // The listener is removed before being added so a reused ViewPager never holds it
            // twice, then the saved page is restored.
            if (itemType == ITEM_TYPE_SONGS) {
                vPager.removeOnPageChangeListener(songTagPageListener);
                vPager.addOnPageChangeListener(songTagPageListener);
                vPager.setCurrentItem(currentSongTagPage);
            }

            if (itemType == ITEM_TYPE_EPISODES) {
                vPager.removeOnPageChangeListener(episodePageListener);
                vPager.addOnPageChangeListener(episodePageListener);
                vPager.setCurrentItem(currentEpiPage);
            }
        } else {
            // Reached only for artist charts in practice, as the branch above clears the adapter
            // for songs and episodes; the flag resets the page to 0 once after setList and is then
            // cleared.
            if (adapter instanceof TrendingSongPagerAdapter) {
                songPagerAdapter = (TrendingSongPagerAdapter) adapter;
                songPagerAdapter.setHomeBean(item);
                songPagerAdapter.setTag(tags);
                songPagerAdapter.setData(data, itemType, SkinAttribute.bgColor3);
                if (newPage) {
                    vPager.setCurrentItem(0);
                    newPage = false;
                }
            } else if (adapter instanceof TrendingArtistPagerAdapter) {
                artistPagerAdapter = (TrendingArtistPagerAdapter) adapter;
                artistPagerAdapter.setHomeItem(item);
                artistPagerAdapter.updateData(data, itemType, SkinAttribute.bgColor3);
                if (newPageArtist) {
                    vPager.setCurrentItem(0);
                    newPageArtist = false;
                }
            } else if (adapter instanceof TrendingEpisodePagerAdapter) {
                episodePagerAdapter = (TrendingEpisodePagerAdapter) adapter;
                episodePagerAdapter.setHomeItem(item);
                episodePagerAdapter.updateData(data, itemType, SkinAttribute.bgColor3);
                if (newPageEpisode) {
                    vPager.setCurrentItem(0);
                    newPageEpisode = false;
                }
            }
        }

        // Links the adapter built or reused in this call to the tracker of its kind, so exposure
        // events go to the tracker bound to this group.
        if (songPagerAdapter != null && itemType == ITEM_TYPE_SONGS) {
            songPagerAdapter.setTrackPointListener(songPagerTracker);
        } else if (artistPagerAdapter != null && itemType == ITEM_TYPE_ARTISTS) {
            artistPagerAdapter.setTrackPointListener(artistPagerTracker);
        } else if (episodePagerAdapter != null && itemType == ITEM_TYPE_EPISODES) {
            episodePagerAdapter.setTrackPointListener(episodesPagerTracker);
        }
        // The layout params are cast to ConstraintLayout's type, so the chart must sit in a
        // ConstraintLayout; minimum heights are 360 dp for songs, 174 dp for artists and 270 dp
        // for episodes.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) vPager.getLayoutParams();
        if (itemType == ITEM_TYPE_SONGS) layoutParams.matchConstraintMinHeight = AppUtils2.dpToPx(360.0f);
        if (itemType == ITEM_TYPE_ARTISTS) layoutParams.matchConstraintMinHeight = AppUtils2.dpToPx(174.0f);
        if (itemType == ITEM_TYPE_EPISODES) layoutParams.matchConstraintMinHeight = AppUtils2.dpToPx(270.0f);
        vPager.setLayoutParams(layoutParams);
    }

    /**
     * Loads the songs of the tag at position and redraws the song chart with them, moving the
     * navigator highlight there first.
     */
    void loadPagerData(final CommonNavigator navigator, final BaseViewHolderEx holder, final TrendingHomeBean bean, final int position) {
        if (listReqing) return;
        TrendingSongCacheBean songCacheBean = pageCahe.get(position);
        // reuse the cached songs of this tag for one minute
        if (songCacheBean != null && System.currentTimeMillis() - songCacheBean.time < 60 * 1000) {
            currentMusics = songCacheBean.musics;
            navigator.onPageScrolled(position, 0, 0);
            navigator.onPageSelected(position);
            convertNewSong(holder, bean, bean.getItemType(), songCacheBean.musics, position, true);
            return;
        }
        // Set before the request starts and cleared in both onFailure and onData, so exactly one
        // fetch runs at a time.
        listReqing = true;
        // The stub is looked up once, from the first holder that loads, and kept for all later
        // fetches.
        if (loadingViewStub == null)
            loadingViewStub = holder.itemView().findViewById(R.id.loadingViewStub);
        setLoadingLayout();
        // Asks for 20 songs of this group's category and tag; the network call runs on the io
        // scheduler and results come back on the main thread.
        ApiClient.getMainApi().getTrendingSongs(bean.categoryId, bean.tags.get(position).tagId, 20)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<BaseBean<TrendingSongsBean>>() {
                    Disposable disposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                        mBaseFragmentCompositeDisposable.add(disposable);
                    }

                    @Override
                    protected void onFailure(ResultException e) {
                        listReqing = false;
                        setHieLoadingLayout();
                        if (mBaseFragmentCompositeDisposable != null)
                            mBaseFragmentCompositeDisposable.remove(disposable);
                        disposable = null;
                        // Errors with code 2 close silently; every other failure shows its
                        // description as a toast.
                        if (e.getCode() != 2) ToastUtils.postToastText(e.getDesc());
                    }

                    @Override
                    protected void onData(BaseBean<TrendingSongsBean> baseBean) {
                        listReqing = false;
                        setHieLoadingLayout();
                        // Only a non-empty song list changes the chart and the cache; an empty or
                        // missing result leaves the chart as it is and shows the end-of-list text.
                        if (baseBean != null && baseBean.data != null && baseBean.data.data.size() > 0) {
                            navigator.onPageScrolled(position, 0, 0);
                            navigator.onPageSelected(position);
                            currentMusics = baseBean.data.data;
                            convertNewSong(holder, bean, bean.getItemType(), baseBean.data.data, position, true);
                            // An existing entry is updated in place, resetting its age so the
                            // one-minute reuse window starts again.
                            if (pageCahe.get(position) == null) {
                                TrendingSongCacheBean newBean = new TrendingSongCacheBean();
                                newBean.time = System.currentTimeMillis();
                                newBean.musics = baseBean.data.data;
                                pageCahe.put(position, newBean);
                            } else {
                                TrendingSongCacheBean newBean = pageCahe.get(position);
                                newBean.time = System.currentTimeMillis();
                                newBean.musics = baseBean.data.data;
                            }
                        } else {
                            ToastUtils.postToastText(NewMusicHomeTrendingAdapter.this.getContext().getResources().getString(R.string.bp_brvah_load_end));
                        }

                        if (mBaseFragmentCompositeDisposable != null)
                            mBaseFragmentCompositeDisposable.remove(disposable);
                        disposable = null;
                    }
                });
    }

    /**
     * Time of the last accepted "more" click, used to drop a quick repeat.
     */
    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long current = System.currentTimeMillis();
        // A click less than 200 ms after the last accepted one is ignored; a gap of 0 or less,
        // e.g. after a clock change, passes.
        if (current - lastClickTime > 0 && current - lastClickTime < 200) {
            return;
        }
        lastClickTime = current;
        if (v.getTag() == null) {
            return;
        }
        TrendingHomeBean bean = (TrendingHomeBean) v.getTag();

        SourceEvtData sourceEvtData = new SourceEvtData("TrendingMore_" + bean.mainTitle, "TrendingMore_" + bean.mainTitle,
                null, "Trending_TrendingSongs_More_");
        // Album groups are removed by setList, so this branch runs only for a bean tagged some
        // other way; it reads albums.get(0), so albums must not be empty here.
        if (bean.type == ITEM_TYPE_ALBUM) {
            Intent intent = new Intent(context, MessageActivity.class);
            intent.putExtra("categoryId", bean.categoryId);
            intent.putExtra("title", bean.mainTitle);
            intent.putExtra("bean", bean);
            intent.putExtra("intent_flag", "from_trending");

            sourceEvtData.setRcmdengine(bean.albums.get(0).getRcmdEngine());
            sourceEvtData.setRcmdengineversion(bean.albums.get(0).getRcmdEngineVersion());

            intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
            context.startActivity(intent);
        } else if (bean.type == ITEM_TYPE_SONGS) {
            if (bean.musics == null) return;
            // Sources carry the name of the tag picked through currentSongPage, which is also sent
            // as position so the next screen opens on that tag.
            sourceEvtData.setPlaySource("TrendingMore_" + bean.mainTitle + "_" + bean.tags.get(currentSongPage).name);
            sourceEvtData.setDownloadSource("Trending_TrendingSongs_More_" + bean.tags.get(currentSongPage).name);
            sourceEvtData.setClickSource("Trending_TrendingSongs_More_" + bean.tags.get(currentSongPage).name);
            Intent intent = new Intent(context, TrendingSongActivity.class);
            intent.setAction("MUSIC");
            intent.putExtra("categoryId", bean.categoryId);
            intent.putExtra("position", currentSongPage);
            intent.putExtra("title", bean.mainTitle);
            intent.putExtra("bean", bean);
            intent.putExtra("intent_flag", "from_trending_more");
            intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
            context.startActivity(intent);
        } else if (bean.type == ITEM_TYPE_ARTISTS) {
            Intent intent = new Intent(context, TrendingArtistsActivity.class);
            intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
            intent.putExtra("categoryId", bean.categoryId);
            intent.putExtra("title", bean.mainTitle);
            intent.putExtra("bean", bean);
            intent.putExtra("type", 1);
            context.startActivity(intent);
        } else if (bean.type == ITEM_TYPE_RELEASES) {
            TrendingAlbumActivity.start(context, bean, sourceEvtData);
        } else if (bean.type == ITEM_TYPE_ALBUMS) {
            TrendingAlbumActivity.start(context, bean, sourceEvtData);
        } else if (bean.type == ITEM_TYPE_SHOWS) {
            TrendingShowActivity.start(context, bean, sourceEvtData);
        } else if (bean.type == ITEM_TYPE_UPDATED) {
            TrendingAlbumActivity.start(context, bean, sourceEvtData);
        } else if (bean.type == ITEM_TYPE_PLAYLISTS) {
            TrendingAlbumActivity.start(context, bean, sourceEvtData);
        } else if (bean.type == ITEM_TYPE_EPISODES) {
            sourceEvtData.setClickSource("Trending_Episodes_More");
            PodcastMoreActivity.launchFromTrending(context, bean.mainTitle, 2,
                    bean.categoryId, bean, sourceEvtData);
        }
        // Reached for every tagged click that gets past the debounce, except a songs group with
        // null musics, which returns before this line.
        InterstitialAdManager.getInstance().triggerInterstitial(2);
    }


    /**
     * ***********************************************************************************************
     * ***************************************loading layout*******************************************
     * ***********************************************************************************************
     */

    private void setHieLoadingLayout() {
        // Only hides; the inflated layout is kept for the next fetch.
        if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
    }

    private void setLoadingLayout() {
        // A ViewStub can be inflated only once, so the inflated view is cached and later calls
        // just show it again.
        if (loadingLayout == null) loadingLayout = loadingViewStub.inflate();
        loadingLayout.setVisibility(View.VISIBLE);
    }

    ///////////////////////////////////////////////////////////////////////////
    // visibility track point
    ///////////////////////////////////////////////////////////////////////////

    private void addTrackPoint(BaseViewHolderEx holder, TrendingHomeBean item) {
        // The tracking call depends on the holder's view type: release and artist rows use
        // trackItem with extra values 10 and 2, songs use exposure value 0, and all others use 2.
        switch (holder.itemViewType()) {
            case ITEM_TYPE_RELEASES:
            case ITEM_TYPE_ARTISTS:
                mVisibilityTracker.trackItem(holder.itemView(), holder.layoutPosition(), item, 10, 2);
                break;
            case ITEM_TYPE_SONGS:
                mVisibilityTracker.trackExposure(holder.itemView(), holder.layoutPosition(), item, 0);
                break;
            default:
                mVisibilityTracker.trackExposure(holder.itemView(), holder.layoutPosition(), item, 2);
                break;
        }
    }

    @Override
    public void checkVisibility(boolean resetViewed) {
        // Visibility checks go to the base rows, the head adapter, the three pager trackers and
        // each inner list still held in the map.
        super.checkVisibility(resetViewed);
        if (headAdapter != null) headAdapter.checkVisibility(resetViewed);
        if (songPagerTracker != null) songPagerTracker.checkVisibility(resetViewed);
        if (artistPagerTracker != null) artistPagerTracker.checkVisibility(resetViewed);
        if (episodesPagerTracker != null) episodesPagerTracker.checkVisibility(resetViewed);

        for (TrackPointAdapter adapter : innerAdapterMap.values()) {
            if (adapter != null) adapter.checkVisibility(resetViewed);
        }
    }

    @Override
    public void clearTrackPointAllViewsData() {
        // Besides clearing views, the pager trackers are released, so they need bindViewPager
        // again on the next bind.
        super.clearTrackPointAllViewsData();
        if (headAdapter != null) headAdapter.clearTrackPointAllViewsData();
        if (songPagerTracker != null) songPagerTracker.release();
        if (artistPagerTracker != null) artistPagerTracker.release();
        if (episodesPagerTracker != null) episodesPagerTracker.release();

        for (TrackPointAdapter adapter : innerAdapterMap.values()) {
            if (adapter != null) adapter.clearTrackPointAllViewsData();
        }
    }

    @Override
    public void resetTrackView(boolean resetViewed) {
        // Resets views the same way as checkVisibility reaches them, so every tracker sees the
        // same resetViewed flag.
        super.resetTrackView(resetViewed);
        if (headAdapter != null) headAdapter.resetTrackView(resetViewed);
        if (songPagerTracker != null) songPagerTracker.resetTrackViews(resetViewed);
        if (artistPagerTracker != null) artistPagerTracker.resetTrackViews(resetViewed);
        if (episodesPagerTracker != null) episodesPagerTracker.resetTrackViews(resetViewed);

        for (TrackPointAdapter adapter : innerAdapterMap.values()) {
            if (adapter != null) adapter.resetTrackView(resetViewed);
        }
    }
}
