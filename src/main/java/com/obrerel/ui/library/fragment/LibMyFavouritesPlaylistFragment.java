/*
 * Shows one category of the user's favourites (artists, videos, playlists, albums or articles,
 * picked by the "favouritesType" argument) as a list, with a count-and-edit bar on top, an
 * empty-state header and, for playlists and albums, a "you may also like" footer. onViewCreated
 * reads the arguments and builds the top bar and the adapter. Data first loads on the first
 * onPageShow, which onActivityCreated calls itself for the tab flagged as first. Later, favourite,
 * login and logout events from LiveEventBus and any action in the edit dialog trigger a full
 * reload. Tracking event names come from formatting key templates with "FavouriteMusic" and a tab
 * name chosen by type.
 */
package com.obrerel.ui.library.fragment;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jzvd.Jzvd;

import app.core.ActionCallback;
import app.core.BaseAdFragment;
import app.evl.tracking.EvlTracker;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.BlurCommonDialog.FavouriteEditDialogHelper;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.obrerel.model.Col;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.artist.activity.AllArtistActivity;
import com.obrerel.ui.home.adapter.RecommendColsAdapter;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.library.activity.LibraryFavouriteMusicActivity;
import com.obrerel.ui.library.activity.PlaylistActivity;
import com.obrerel.ui.library.adapter.MyFavouritesPlaylistAdapter;
import com.obrerel.ui.library.helper.LibraryRecommendHelper;
import com.obrerel.ui.video.activity.VideoActivity;
import com.obrerel.util.AppUtils3;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.VideoHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles both the empty-state button click and the top bar's left and right buttons; newInstance
 * packs the arguments that onViewCreated later unpacks.
 */
@SuppressLint("ValidFragment")
public class LibMyFavouritesPlaylistFragment extends BaseAdFragment
        implements View.OnClickListener, LibraryTopOperationView.ChildBtnClickListener {
    /**
     * Host captured in onAttach; isAddMusicMode, the empty header inflation and the navigation
     * intents all depend on it.
     */
    private BaseActivity activity;

    @BindView(R.id.tov_fav_playlist)
    LibraryTopOperationView tovFavPlaylist;

    @BindView(R.id.recycler)
    RecyclerView recyclerView;

    /**
     * Inflated by showLoading only while recommendations are being fetched over the network.
     */
    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;

    private View loadingView;

    /**
     * Each is built on first need and then reused, so later calls only add or remove the same
     * instance from the adapter.
     */
    private View headerView, footerView;

    private TextView emptyButton, emptyText;

    /**
     * Created in initRecyclerView from onViewCreated; stays null before that.
     */
    public BaseQuickAdapter adapter;
    private RecommendColsAdapter recommendAdapter;
    /**
     * The adapter is built with this same list instance, and loadData clears and refills it in
     * place before handing it to setList.
     */
    private List dataList = new ArrayList<>();
    /**
     * Default kept only when there is no arguments bundle; otherwise onViewCreated overwrites it.
     */
    private String favouritesType = "My Favourite Artists";
    /**
     * Read from the arguments and false when the flag was not passed; decides whether
     * onActivityCreated starts the first load.
     */
    private boolean firstCreateTab;
    private SourceEvtData sourceEvtData;
    /**
     * Makes onPageShow load data and recommendations once per fragment instance.
     */
    private boolean loaded;
    /**
     * Set at the end of every onPause, so the impression re-send in onPause is skipped on the
     * first pause and happens on each later one.
     */
    boolean resumed;
    /**
     * Dismissed if showing and cleared in onDestroy.
     */
    Dialog dialog;

    /**
     * Attached only for the types that use the playlist item layout. It stops video playback once
     * the current player view leaves the screen, and asks the footer's recommend adapter to
     * recheck item visibility at the start and end of each scroll.
     */
    private RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {

                // Makes visibility checks fire once at the start of a scroll and once when it
                // settles instead of on every scroll step.
                private boolean idle = true;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Jzvd.CURRENT_JZVD is the active player; it is released as soon as it is no
                    // longer visible in the list.
                    if (Jzvd.CURRENT_JZVD != null) {
                        if (!VideoHelper.isViewVisible(Jzvd.CURRENT_JZVD)) {
                            Jzvd.releaseAllVideos();
                        }
                    }
                    // While idle, the first onScrolled call rechecks visibility. If the list is
                    // then dragging or flinging, idle turns false and further onScrolled calls
                    // skip the check.
                    if (recommendAdapter != null && idle) {
                        if (recommendAdapter != null) {
                            recommendAdapter.checkVisibility(false);
                        }
                        if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                            idle = false;
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (recommendAdapter != null) {
                        // When an active scroll comes to rest, visibility is checked once more and
                        // idle is re-armed for the next gesture.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (!idle) {
                                recommendAdapter.checkVisibility(false);
                                idle = true;
                            }
                        }
                    }
                }
            };

    /**
     * Artists and videos get their own item layouts. Every other type, including albums and
     * articles, uses the playlist layout and also gets the scroll listener, because only that
     * branch adds it.
     */
    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (favouritesType.equals("My Favourite Artists")) {
            MyFavouritesPlaylistAdapter adapter =
                    new MyFavouritesPlaylistAdapter(
                            getActivity(),
                            dataList,
                            null,
                            favouritesType,
                            false,
                            R.layout.item_lib_myfavourite_artists_layout);
            // sourceEvtData is null when newInstance received null, since the key is then absent
            // from the arguments.
            adapter.setSourceEvtData(sourceEvtData);
            this.adapter = adapter;
            recyclerView.setAdapter(adapter);
        } else if (favouritesType.equals("My Favourite Videos")) {
            MyFavouritesPlaylistAdapter adapter =
                    new MyFavouritesPlaylistAdapter(
                            getActivity(),
                            dataList,
                            null,
                            favouritesType,
                            false,
                            R.layout.item_lib_myfavourite_videos_layout);
            adapter.setSourceEvtData(sourceEvtData);
            this.adapter = adapter;
            recyclerView.setAdapter(adapter);
        } else {
            MyFavouritesPlaylistAdapter adapter =
                    new MyFavouritesPlaylistAdapter(
                            getActivity(),
                            dataList,
                            null,
                            favouritesType,
                            false,
                            R.layout.item_lib_myfavourite_playlist_layout);
            adapter.setSourceEvtData(sourceEvtData);
            this.adapter = adapter;
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(scrollListener);
        }
        // Must come after the adapter is set, because setupTracking checks the adapter's type and
        // binds it together with recyclerView.
        setupTracking();
    }

    /**
     * Builds the tab and item-click event names per type. For example, "My Favourite Albums" gives
     * tabName "LIB_TAB_FavouriteMusic_TAB_Albums" and click id
     * "LIB_TAB_FavouriteMusic_TAB_Albums_ITEM_CLICK". Articles get tabName "MYPOSTS_Favourites"
     * and a null click id, and artists get neither.
     */
    private void setupTracking() {
        String tabName = null, itemClickEvtId = null;
        if ("Articles".equals(favouritesType)) {
            tabName = "MYPOSTS_Favourites";
        } else if ("My Favourite Playlists".equals(favouritesType)) {
            itemClickEvtId =
                    String.format(
                            "LIB_TAB_%1$s_TAB_%2$s_ITEM_CLICK",
                            "FavouriteMusic",
                            "FavouritedPlaylists");
            tabName =
                    String.format(
                            "LIB_TAB_%1$s_TAB_%2$s",
                            "FavouriteMusic",
                            "FavouritedPlaylists");

        } else if ("My Favourite Albums".equals(favouritesType)) {
            itemClickEvtId =
                    String.format(
                            "LIB_TAB_%1$s_TAB_%2$s_ITEM_CLICK",
                            "FavouriteMusic",
                            "Albums");
            tabName =
                    String.format(
                            "LIB_TAB_%1$s_TAB_%2$s",
                            "FavouriteMusic",
                            "Albums");
        } else if ("My Favourite Videos".equals(favouritesType)) {
            itemClickEvtId =
                    String.format(
                            "LIB_TAB_%1$s_TAB_%2$s_ITEM_CLICK",
                            "FavouriteMusic",
                            "Videos");
            tabName =
                    String.format(
                            "LIB_TAB_%1$s_TAB_%2$s",
                            "FavouriteMusic",
                            "Videos");
        }
        // No tab name (the artists type) means no click id and no tracking session binding for the
        // list.
        if (!TextUtils.isEmpty(tabName) && adapter instanceof MyFavouritesPlaylistAdapter) {
            ((MyFavouritesPlaylistAdapter) adapter).setItemClickEvtID(itemClickEvtId);
            getTrackSession()
                    .bindSingleAdapter(recyclerView, (MyFavouritesPlaylistAdapter) adapter, tabName, null);
        }
    }

    /**
     * A single observer serves three keys, and each event simply reloads everything. Observing
     * with the fragment as lifecycle owner ties delivery to its lifecycle.
     */
    private void observeEvents() {
        Observer mPlaylistObserver = new Observer<String>() {
            @Override
            public void onChanged(String s) {
                loadData();
            }
        };
        LiveEventBus.get("notification_favorite_change", String.class)
                .observe(this, mPlaylistObserver);
        LiveEventBus.get("mymusic.broadcast.filter.user.log.out", String.class)
                .observe(this, mPlaylistObserver);
        LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class)
                .observe(this, mPlaylistObserver);
    }

    /**
     * Articles hide the first right-hand button. In add-music mode no listener is set, so the
     * bar's buttons do nothing. updateTopView(0) keeps the bar hidden until loadData supplies a
     * count.
     */
    private void initTopView() {
        if ("Articles".equals(favouritesType)) {
            tovFavPlaylist.setIbRightFirstVisibility(View.GONE);
        }
        if (!isAddMusicMode()) {
            tovFavPlaylist.setOnChildBtnClickListener(this);
        }
        updateTopView(0);
    }

    /**
     * True when hosted by AddMusicToMyPlaylistActivity. In that mode the top bar and empty button
     * are hidden, recommendations and visit tracking are skipped, and favourites load even when
     * logged out.
     */
    private boolean isAddMusicMode() {
        return activity instanceof AddMusicToMyPlaylistActivity;
    }

    /**
     * Only the first varargs flag is stored; with none, onViewCreated reads false through
     * getBoolean's default. A null sourceEvtData is left out of the bundle.
     */
    public static LibMyFavouritesPlaylistFragment newInstance(
            String favouritesType, SourceEvtData sourceEvtData, boolean... isFirstCreateTab) {
        LibMyFavouritesPlaylistFragment f = new LibMyFavouritesPlaylistFragment();
        Bundle args = new Bundle();
        args.putString("favouritesType", favouritesType);
        if (sourceEvtData != null) {
            args.putSerializable("sourceEvtData", sourceEvtData);
        }
        if (isFirstCreateTab != null && isFirstCreateTab.length > 0) {
            args.putBoolean("isFirstCreateTab", isFirstCreateTab[0]);
        }
        f.setArguments(args);
        return f;
    }

    /**
     * Clears first so a reload replaces the list rather than appending to it. Outside add-music
     * mode, a logged-out user gets the login empty state, an emptied adapter and a hidden top bar.
     */
    private void loadData() {
        dataList.clear();
        if (!UserManager.getInstance().isLoggedIn() && !isAddMusicMode()) {
            showEmptyView(true);
            adapter.setList(null);
            updateTopView(0);
            return;
        }
        // For example, three stored favourites give updateTopView(3), which shows the bar with the
        // plural count text. showEmptyView then removes the empty header because the list is
        // non-empty.
        dataList.addAll(FavoriteFmHelper.getFavoriteItems(favouritesType));
        // The count is taken before showEmptyView, which in add-music mode may remove the host's
        // own playlist from dataList; the bar is hidden in that mode anyway.
        updateTopView(dataList.size());
        showEmptyView(false);
        if (recyclerView != null && adapter != null) {
            adapter.setList(dataList);
        }
    }

    /**
     * Both delivery paths render the footer the same way; onFinish only hides the loader.
     */
    private LibraryRecommendHelper.RecommendCallback<Col> recommendCallback =
            new LibraryRecommendHelper.RecommendCallback<Col>() {
                @Override
                public void onItems(List<Col> list) {
                    showRecommend(list);
                }

                @Override
                public void onRecommend(List<Col> list) {
                    showRecommend(list);
                }

                @Override
                public void onFinish() {
                    showLoading(false);
                }
            };

    /**
     * Set only when a network request starts, so the offline path leaves it false.
     */
    boolean recommendRequested = false;

    /**
     * Runs only for playlists and albums outside add-music mode. pageSize is 3 for playlists and 1
     * for albums. Offline, it hides the loader and reads locally stored collections through the
     * same callback. Online, it marks the request, shows the loader and fetches from the network.
     * The base class's disposables hold the subscription.
     */
    private void loadRecommend() {
        if (recommendRequested
                || isAddMusicMode()
                || (!"My Favourite Playlists".equals(favouritesType)
                        && !"My Favourite Albums".equals(favouritesType))) {
            return;
        }

        int pageSize =
                "My Favourite Playlists".equals(favouritesType)
                        ? 3
                        : ("My Favourite Albums".equals(favouritesType) ? 1 : 1);
        if (!AppUtils3.isNetworkConnected()) {
            showLoading(false);
            LibraryRecommendHelper.loadLocalCols(disposables, recommendCallback, pageSize);
        } else {
            recommendRequested = true;
            showLoading(true);
            LibraryRecommendHelper.loadRecommendCols(disposables, recommendCallback, pageSize);
        }
    }

    private void showLoading(boolean isShow) {
        // A ViewStub can be inflated only once. The true branch runs at most once per instance,
        // since its only caller sets recommendRequested first and returns early once it is set.
        // With no data, the empty header is shown instead of the loader.
        if (isShow && !adapter.getData().isEmpty()) {
            loadingView = loadBar.inflate();
            loadingView.setVisibility(View.VISIBLE);
        } else {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In add-music mode for playlists, the host first removes its own playlist from dataList, so a
     * list holding only that playlist counts as empty. The header is inflated once and added only
     * when the adapter has none. Its texts depend on login state, add-music mode and type.
     */
    private void showEmptyView(boolean isNotLogin) {
        if (isAddMusicMode() && "My Favourite Playlists".equals(favouritesType)) {
            ((AddMusicToMyPlaylistActivity) activity).removeSelfFrom(dataList);
        }
        if (isNotLogin || dataList == null || dataList.isEmpty()) {
            if (headerView == null) {
                headerView =
                        View.inflate(activity, R.layout.header_you_mal_also_like_empty, null);
                emptyButton = headerView.findViewById(R.id.bt_empty_tx);
                emptyText = headerView.findViewById(R.id.empty_tx);
                emptyButton.setOnClickListener(this);
            }
            if (adapter.getHeaderLayoutCount() == 0) {
                adapter.addHeaderView(headerView);
            }

            // Logged out: a log-in button and prompt, plus a login impression event.
            if (isNotLogin) {
                emptyButton.setText(R.string.log_in);
                emptyText.setText(R.string.library_fav_music_not_login);
                trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_LOGIN_IMPRESS", "IMPRESS");
            } else {
                // Add-music mode gets a type-specific "nothing to add" text and, further down, no
                // button at all.
                if (isAddMusicMode()) {
                    emptyButton.setText(null);
                    if ("My Favourite Playlists".equals(favouritesType)) {
                        emptyText.setText(
                                getActivity()
                                        .getString(R.string.library_fav_music_add_no_playlists));
                    } else if ("My Favourite Albums".equals(favouritesType)) {
                        emptyText.setText(
                                getActivity()
                                        .getString(R.string.library_fav_music_add_no_albums));
                    } else if ("My Favourite Artists".equals(favouritesType)) {
                        emptyText.setText(
                                getActivity()
                                        .getString(
                                                R.string
                                                        .addmusic_my_favourites_artists_empty));
                    } else {
                        emptyText.setText(null);
                    }

                } else {
                    // Normal mode gets a discover button. For example, an empty video list shows
                    // the no-videos text and sends
                    // "LIB_TAB_FavouriteMusic_TAB_Videos_BUT_DISCOVERY_IMPRESS".
                    emptyButton.setText(R.string.discover);
                    if ("My Favourite Playlists".equals(favouritesType)) {
                        emptyText.setText(R.string.library_fav_music_no_playlists);
                    } else if ("My Favourite Albums".equals(favouritesType)) {
                        emptyText.setText(R.string.library_fav_music_no_albums);
                    } else if ("My Favourite Videos".equals(favouritesType)) {
                        emptyText.setText(R.string.library_fav_music_no_videos);
                    } else if ("My Favourite Artists".equals(favouritesType)) {
                        emptyText.setText(
                                getActivity().getString(R.string.my_favourites_artists_empty));
                    } else if ("Articles".equals(favouritesType)) {
                        emptyText.setText(
                                getActivity().getString(R.string.my_favourites_posts_empty));
                    } else {
                        emptyText.setText(null);
                    }
                    trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_DISCOVERY_IMPRESS", "IMPRESS");
                }
            }
            emptyButton.setVisibility(isAddMusicMode() ? View.GONE : View.VISIBLE);
        } else {
            // Non-empty data removes the empty header if it was ever created.
            if (headerView != null) {
                adapter.removeHeaderView(headerView);
            }
        }
    }

    /**
     * Only playlists, albums and videos map to a tab name; for artists, articles and any other
     * type it returns without sending anything. The key's %1$s and %2$s are filled with
     * "FavouriteMusic" and that tab name.
     */
    private void trackEvent(String key, String action) {
        String tabName = null;
        if ("My Favourite Playlists".equals(favouritesType)) {
            tabName = "FavouritedPlaylists";
        } else if ("My Favourite Albums".equals(favouritesType)) {
            tabName = "Albums";
        } else if ("My Favourite Videos".equals(favouritesType)) {
            tabName = "Videos";
        }
        if (TextUtils.isEmpty(tabName)) {
            return;
        }
        String event =
                String.format(key, "FavouriteMusic", tabName);
        EvlTracker.getInstance().reportAction(event, action);
    }

    /**
     * A non-empty list adds the reusable footer once and gives its inner list a horizontal layout
     * manager once. The first such list creates the recommend adapter with type-specific tracking
     * ids; later lists only replace its data. A null or empty list removes the footer.
     */
    private void showRecommend(List<Col> list) {
        if (list != null && list.size() > 0) {
            if (footerView == null) {
                footerView = View.inflate(getActivity(), R.layout.footer_you_may_also_like, null);
            }
            if (adapter.getFooterLayoutCount() == 0) {
                adapter.addFooterView(footerView);
            }

            RecyclerView recyclerViewAlsoLike =
                    footerView.findViewById(R.id.recyclerViewAlsoLike);
            if (recyclerViewAlsoLike.getLayoutManager() == null) {
                recyclerViewAlsoLike.setLayoutManager(
                        new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            }

            if (recommendAdapter == null) {
                SourceEvtData sourceEvtData = null;
                String tabName = null, entryName = null, itemClickEvtId = null;
                if ("My Favourite Playlists".equals(favouritesType)) {
                    sourceEvtData =
                            new SourceEvtData(
                                    "Lib_FavMusic_FavPlaylists_YMAL",
                                    "Lib_FavMusic_FavPlaylists_YMAL");
                    tabName =
                            String.format(
                                    "LIB_TAB_%1$s_TAB_%2$s_IYMAL",
                                    "FavouriteMusic",
                                    "FavouritedPlaylists");
                    entryName =
                            String.format(
                                    "LIB_TAB_%1$s_TAB_%2$s_IYMAL_ENT",
                                    "FavouriteMusic",
                                    "FavouritedPlaylists");
                    itemClickEvtId =
                            String.format(
                                    "LIB_TAB_%1$s_TAB_%2$s_IYMAL_ITEM_CLICK",
                                    "FavouriteMusic",
                                    "FavouritedPlaylists");
                } else if ("My Favourite Albums".equals(favouritesType)) {
                    sourceEvtData =
                            new SourceEvtData(
                                    "Lib_FavMusic_Albums_YMAL",
                                    "Lib_FavMusic_Albums_YMAL");
                    tabName =
                            String.format(
                                    "LIB_TAB_%1$s_TAB_%2$s_IYMAL",
                                    "FavouriteMusic",
                                    "Albums");
                    entryName =
                            String.format(
                                    "LIB_TAB_%1$s_TAB_%2$s_IYMAL_ENT",
                                    "FavouriteMusic",
                                    "Albums");
                    itemClickEvtId =
                            String.format(
                                    "LIB_TAB_%1$s_TAB_%2$s_IYMAL_ITEM_CLICK",
                                    "FavouriteMusic",
                                    "Albums");
                }
                // Albums pass 5 and every other type passes 1 as the adapter's col argument.
                int col = "My Favourite Albums".equals(favouritesType) ? 5 : 1;
                recommendAdapter = new RecommendColsAdapter(activity, list, col, entryName);
                recommendAdapter.setInHeaderOrFooter(true);
                recommendAdapter.setItemClickEvtID(itemClickEvtId);
                recommendAdapter.setSourceEvtData(sourceEvtData);
                // Track point data is set up only when a tab name was built, which happens for
                // playlists and albums alone.
                if (!TextUtils.isEmpty(tabName)) {
                    recommendAdapter.initTrackPointData(
                            recyclerViewAlsoLike, tabName, null, true);
                }
                recyclerViewAlsoLike.setAdapter(recommendAdapter);
            } else {
                recommendAdapter.setList(list);
            }
        } else {
            if (footerView != null) {
                adapter.removeFooterView(footerView);
            }
        }
    }

    /**
     * Shown only outside add-music mode and with a non-zero count. The text is rebuilt from
     * dataList's size rather than from count.
     */
    private void updateTopView(int count) {
        tovFavPlaylist.setVisibility(!isAddMusicMode() && count != 0 ? View.VISIBLE : View.GONE);
        if (tovFavPlaylist.getVisibility() == View.VISIBLE) {
            tovFavPlaylist.setTvTrackCount(getCountText());
        }
    }

    @Override
    public void onLeftClick() {}

    /**
     * Passes dataList's size with a singular and a plural string resource to
     * FormatUtils.formatPluralTarget. Unknown types return null.
     */
    private String getCountText() {
        if ("My Favourite Playlists".equals(favouritesType)) {
            return FormatUtils.formatPluralTarget(
                    dataList.size(),
                    getActivity().getString(R.string.single_replace_favourites_playlist_count),
                    getActivity().getString(R.string.replace_favourites_playlist_count));
        } else if ("My Favourite Albums".equals(favouritesType)) {
            return FormatUtils.formatPluralTarget(
                    dataList.size(),
                    getActivity().getString(R.string.single_replace_favourites_albums_count),
                    getActivity().getString(R.string.replace_favourites_albums_count));
        } else if ("My Favourite Artists".equals(favouritesType)) {
            return FormatUtils.formatPluralTarget(
                    dataList.size(),
                    getActivity().getString(R.string.single_replace_favourites_artists_count),
                    getActivity().getString(R.string.replace_favourites_artists_count));
        } else if ("Articles".equals(favouritesType)) {
            return FormatUtils.formatPluralTarget(
                    dataList.size(),
                    getActivity().getString(R.string.single_replace_favourites_post_count),
                    getActivity().getString(R.string.replace_favourites_posts_count));
        } else if ("My Favourite Videos".equals(favouritesType)) {
            return FormatUtils.formatPluralTarget(
                    dataList.size(),
                    getActivity().getString(R.string.single_replace_favourites_videos_count),
                    getActivity().getString(R.string.replace_favourites_videos_count));
        }
        return null;
    }

    @Override
    public void onRightClick(int refresh) {
        // The same callback is passed twice to the dialog helper; either action reloads the list
        // from storage.
        ActionCallback callback =
                new ActionCallback() {
                    @Override
                    public void onAction(Object entity) {
                        loadData();
                    }
                };
        FavouriteEditDialogHelper.showEditDialog(getActivity(), callback, callback, favouritesType);
    }

    /**
     * Fragment所属的Activity创建后调用
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Observers are registered here, once the host activity exists. Tabs not flagged as first
        // load on their first onPageShow call.
        super.onActivityCreated(savedInstanceState);
        observeEvents();
        if (firstCreateTab) {
            onPageShow();
        }
    }

    /**
     * 将Activity作为参数传递给Fragment,从而在attach方法中从该参数中获取Activity对象
     *
     * @param activity
     */
    @Override
    public void onAttach(final Context activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a BaseActivity.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onClick(View v) {
        // Logged out, the button opens the login dialog and does nothing else. Logged in, it sends
        // a discovery click event and then navigates by type.
        if (v.getId() == R.id.bt_empty_tx) {
            if (!UserManager.getInstance().isLoggedIn()) {
                trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_LOGIN_CLICK", "CLICK");
                LoginDialogHelper.showLoginDialogForSource(activity, 2);
                return;
            }
            trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_DISCOVERY_CLICK", "CLICK");
            // Articles and the fallback types (including albums) post a value to
            // "Jump_to_the_home_key", ask the account page to close and finish this activity.
            // Articles post 3 and the fallback posts 0.
            if ("Articles".equals(favouritesType)) {
                LiveEventBus.get("Jump_to_the_home_key")
                        .post(3);
                LiveEventBus.get("finish_account_page_key").post("");
                if (activity != null) {
                    activity.finish();
                }
            } else if ("My Favourite Artists".equals(favouritesType)) {
                Intent intent = new Intent(activity, AllArtistActivity.class);
                intent.putExtra("groupType", "search_all_artists");
                SourceEvtData sourceEvtData =
                        new SourceEvtData(
                                "Favourite_Artists",
                                "Favourite_Artists");
                intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
                startActivity(intent);
            } else if ("My Favourite Videos".equals(favouritesType)) {
                Intent intent = new Intent(activity, VideoActivity.class);
                SourceEvtData sourceEvtData =
                        new SourceEvtData(
                                "Lib_FavMusic_Videos",
                                "Lib_FavMusic_Videos");
                intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
                intent.putExtra("impressData", "VIDEOS");
                startActivity(intent);
            } else if ("My Favourite Playlists".equals(favouritesType)) {
                Intent intent = new Intent(activity, PlaylistActivity.class);
                SourceEvtData sourceEvtData =
                        new SourceEvtData(
                                "Lib_FavMusic_FavPlaylists",
                                "Lib_FavMusic_FavPlaylists");
                intent.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
                startActivity(intent);
            } else {
                LiveEventBus.get("Jump_to_the_home_key")
                        .post(0);
                LiveEventBus.get("finish_account_page_key").post("");
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 创建并返回Fragment绘制其UI的View,要求不能返回null
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myfavourite_playlist_layout, container, false);
        // Fills the three @BindView fields through the generated binding; initTopView and
        // initRecyclerView in onViewCreated rely on them.
        ButterKnife.bind(this, view);
        return view;
    }

    /** 销毁的时候调用 */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared list the adapter also holds and drops the scroll listener and callback
        // references.
        recommendCallback = null;
        if (dataList != null) {
            dataList.clear();
        }
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
            scrollListener = null;
        }
        if (recommendAdapter != null) {
            recommendAdapter.clearTrackPointAllViewsData();
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /** 当Activity中的onPause()方法被调用时被调用 */
    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing video whenever the fragment pauses.
        Jzvd.releaseAllVideos();
        // On each pause after the first, an empty header whose button is still visible re-sends
        // its impression, choosing the login or discovery event from the current login state.
        if (resumed) {
            if (headerView != null && adapter.hasHeaderLayout()) {
                if (emptyButton != null && emptyButton.getVisibility() == View.VISIBLE) {
                    if (UserManager.getInstance().isLoggedIn()) {
                        trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_DISCOVERY_IMPRESS",
                                "IMPRESS");
                    } else {
                        trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_LOGIN_IMPRESS", "IMPRESS");
                    }
                }
            }
        }
        resumed = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume outside add-music mode, though trackEvent drops it for types
        // without a tab name.
        if (!isAddMusicMode()) {
            trackEvent("LIB_TAB_%1$s_TAB_%2$s_VISIT", "VISIT");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root is cast to ViewGroup. If its layout animates changes, those animations are kept
        // from spreading to parent views.
        LayoutTransition lt = ((ViewGroup) view).getLayoutTransition();
        if (lt != null) {
            lt.setAnimateParentHierarchy(false);
        }
        // The arguments must be read before initTopView and initRecyclerView, which both branch on
        // favouritesType.
        Bundle bundle = getArguments();
        if (bundle != null) {
            favouritesType = bundle.getString("favouritesType");
            firstCreateTab = bundle.getBoolean("isFirstCreateTab");
            sourceEvtData = (SourceEvtData) bundle.getSerializable("sourceEvtData");
        }
        initTopView();
        initRecyclerView();
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // Only the first call loads data and recommendations and reports the view to a
        // LibraryFavouriteMusicActivity host with the first-tab flag.
        if (!loaded) {
            loaded = true;
            loadData();
            loadRecommend();
            if (activity instanceof LibraryFavouriteMusicActivity) {
                ((LibraryFavouriteMusicActivity) activity)
                        .reportFavouriteMusicView(firstCreateTab);
            }
        }
    }

    @Override
    public void releaseTrack() {
        // Each tracking hook forwards to the footer's recommend adapter once it exists.
        super.releaseTrack();
        if (recommendAdapter != null) {
            recommendAdapter.clearTrackPointAllViewsData();
        }
    }

    @Override
    public void setTrackPaused(boolean paused) {
        super.setTrackPaused(paused);
        if (recommendAdapter != null) {
            recommendAdapter.resetTrackView(paused);
        }
    }

    @Override
    public void setTrackActive(boolean active) {
        super.setTrackActive(active);
        if (recommendAdapter != null) {
            recommendAdapter.checkVisibility(active);
        }
    }
}
