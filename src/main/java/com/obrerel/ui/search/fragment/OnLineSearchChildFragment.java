/*
 * Runs one tab of an online search: it picks a result adapter from the searchType and itemType
 * arguments, requests pages of results from the main API and shows them with load-more paging.
 * loadPage sends the request on the io scheduler; onData passes the JSON to parseItems, which
 * turns its "items" array into GroupDetail objects off the main thread, and onItemsLoaded feeds
 * the matching list into the PageWindow pager and then the adapter. Loading, no-result and
 * network-error views come from ViewStubs that are inflated the first time they are needed. A
 * suggestion header may be added above the results, and tapping it runs search again with the word
 * it shows. searchWord, searchType, itemType, suggestResults and pager are shared by every step;
 * loadPage rewrites itemType and searchType, so initViews must pick the adapter from the argument
 * values before the first request.
 */
package com.obrerel.ui.search.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.AppEventTracker;

import app.net.ApiClient;
import app.net.ErrorObserver;

import app.core.BaseAdFragment;

import cn.jzvd.Jzvd;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayParamBean;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.GroupDetail;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.PageWindow;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.library.adapter.LocalMusicCommonAdapter;
import com.obrerel.ui.search.activity.OnLineSearchMainActivity;
import com.obrerel.ui.search.adapter.GroupListAdapter;
import com.obrerel.ui.search.adapter.SearchAlbumsAdapter;
import com.obrerel.ui.search.adapter.SearchArtistsAdapter;
import com.obrerel.ui.search.adapter.SearchPodcastAdapter;
import com.obrerel.ui.search.adapter.SearchResultSongAdapter;
import com.obrerel.ui.search.adapter.SearchUserAdapter;
import com.obrerel.ui.search.adapter.SearchVideoAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.VideoHelper;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.TrackPointMultiAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galviza.obrerel.lite.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import app.rx.Schedulers;

import app.rx.android.MainThreadScheduler;

import app.evl.tracking.EvlTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * onAttach stores the host activity. The first onCreateView reads the arguments and builds the
 * views once; later calls reuse rootView and the same adapter.
 */
public class OnLineSearchChildFragment extends BaseAdFragment {
    /**
     * Keyword sent with every request; it is replaced by setKeyword or search.
     */
    private String searchWord;
    /**
     * Comes from the "searchType" argument. For SONGS, ARTIST, ALBUM and PLAYLIST, loadPage moves
     * the type into itemType and sets this to "", so from then on those tabs take the itemType
     * branches of onItemsLoaded.
     */
    private String searchType;
    /**
     * Single list for all result types; its adapter is set once in initViews.
     */
    private RecyclerView recyclerView;
    /** 轉圈圖標 */
    private ViewStub loadingStub;
    /**
     * Stays null until showLoading inflates loadingStub.
     */
    private View loadingView;

    /** no result頁面 */
    private ViewStub noResultStub;
    /**
     * Stays null until showNoResult inflates noResultStub.
     */
    private View noResultView;

    /** 網絡連接異常頁面 */
    private ViewStub networkErrorStub;
    /**
     * Stays null until showNetworkError inflates networkErrorStub.
     */
    private View networkErrorView;

    /**
     * Second type sent to the API. For "more" pages it chooses both the adapter and the inner list
     * taken from the first group; for other tabs loadPage derives it from searchType.
     */
    private String itemType;
    /**
     * Parent fragment whose tab bar is made visible after a page-0 request succeeds.
     */
    private OnLineSearchMainFragment listener;
    /**
     * Kept across onCreateView calls, so the view tree and adapter survive while the fragment is
     * alive; onDestroy clears it.
     */
    private View rootView;
    /**
     * Holds the subscriptions of API requests. loadPage clears it before each new request and
     * onDestroy clears it for good.
     */
    private CompositeDisposable disposables5;
    /**
     * From the "searchSrc" argument. It is the prefix of the srModel tracking names and is mapped
     * to searchSourceTag in loadPage.
     */
    private String searchSrc;
    /**
     * Subscription of the latest Gson parse started by parseItems.
     */
    private Disposable requestDisposable;
    /**
     * Chosen once in initViews by type. If no branch matches the type it stays null, and
     * setupLoadMore then does nothing.
     */
    public BaseQuickAdapter adapter;
    /**
     * Sent with each request. After any response, any failure or a call to search() it becomes
     * false, so only the first request of a fragment can carry the argument's value.
     */
    private boolean suggestResults = true;
    /**
     * Set only for the three searchSrc values checked in loadPage; for any other value it keeps
     * whatever it held before, null at first.
     */
    private String searchSourceTag;
    /**
     * Page size sent to the API. The pager below is built with its own value of 20.
     */
    public int pageSize = 20;
    public String srModelPrefix = null;
    public String srList = null;
    /**
     * Holds the paged results. Most adapters receive pager.getItems() as their list when they are
     * built, and onItemsLoaded fills the pager page by page.
     */
    private PageWindow pager = new PageWindow<>(20);
    /**
     * Set by search(), which removes all headers. onItemsLoaded clears it on the MUSIC tab and
     * adds the 14dp placeholder header back.
     */
    private boolean headerPending;
    /**
     * Static, so every instance shares it. It is true while a "more" fragment exists, and while it
     * is true setTrackActive returns early in the other fragments.
     */
    public static boolean musicMoreActive = false;
    /**
     * Host activity cast in onAttach; it is used to inflate the tip headers and to check the
     * screen type.
     */
    private BaseActivity activity;

    /**
     * 是否為more二級頁面
     */
    boolean isMusicMore = false;

    /**
     * 更新header数据
     *
     * @param jsonObject
     */
    private void showSuggestTip(JsonObject jsonObject) {
        // Each JSON field is read in its own try block, so a missing or mistyped field leaves its
        // default: suggestType 0, or a null word. Without a suggestion word no header is shown.
        if (adapter != null && jsonObject != null) {
            int suggestType = 0;
            try {
                // A missing suggestType counts as 0, the correction case.
                suggestType = jsonObject.get("suggestType").getAsInt();
            } catch (Exception e) {
            }
            String suggestWord = null;
            try {
                suggestWord = jsonObject.get("suggestWord").getAsString();
            } catch (Exception e) {
            }
            String searchWord = null;
            try {
                searchWord = jsonObject.get("searchWord").getAsString();
            } catch (Exception e) {
            }
            // An empty or null suggestion word ends here, so no header is added and no impression
            // is tracked.
            if (TextUtils.isEmpty(suggestWord)) {
                return;
            }
            int length = suggestWord.length();
            if (length == 0) {
                return;
            }

            // Chooses the layout from the type and the word length. Type 0 gives 3 for up to 15
            // characters and 4 for more; any other type gives 1 for up to 5 and 2 for more.
            // Example: a related word "rock" (4) gives 1, and a correction of 18 characters gives
            // 4.
            int headerType = 0;

            if (suggestType == 0) {// 自动纠错词
                if (length <= 15)
                    headerType = 3;
                else
                    headerType = 4;
            } else { // 相关词
                if (length <= 5)
                    headerType = 1;
                else
                    headerType = 2;
            }

            View headerView = null;

            // Layout 1 shows the quoted suggestion inside a sentence. The clickable view holds the
            // original searchWord, so tapping it searches the original word.
            if (headerType == 1) {
                headerView = View.inflate(activity, R.layout.search_tip_one, null);
                TextView tipOneTextView = (TextView) headerView.findViewById(R.id.search_tip_one_result);
                String quotedSuggestWord = "\"" + suggestWord + "\"";
                tipOneTextView.setText(quotedSuggestWord + "results are displayed. Show results for");

                TextView tipOneResultClickView = (TextView) headerView.findViewById(R.id.search_tip_one_click);
                tipOneResultClickView.setText(searchWord);

                // The clickable text gets the search_tip_text_bg drawable, tinted with the skin
                // colour SkinAttribute.imgColor4.
                GradientDrawable drawable = (GradientDrawable) getContext().getResources()
                        .getDrawable(R.drawable.search_tip_text_bg);
                drawable.setColor(SkinAttribute.imgColor4);
                tipOneResultClickView.setBackground(drawable);
                // suggestWord, searchWord and suggestType are assigned more than once above, so
                // they are not effectively final; these copies let the lambda capture them.
                String finalSuggestWord = suggestWord;
                String finalSearchWord = searchWord;
                int finalSuggestType = suggestType;
                tipOneResultClickView.setOnClickListener(v -> clickSearchTipOne(tipOneResultClickView, finalSuggestWord, finalSearchWord, finalSuggestType, v));
            } else if (headerType == 2) {
                // Layout 2 is for related words longer than 5 characters; the tappable view again
                // holds the original searchWord.
                headerView = View.inflate(activity, R.layout.search_tip_two, null);
                TextView tipTwoTextView = (TextView) headerView.findViewById(R.id.search_tip_two_result);
                String quotedSuggestWord = "\"" + suggestWord + "\"";
                tipTwoTextView.setText(quotedSuggestWord);

                TextView tipResult1TextView = (TextView) headerView.findViewById(R.id.search_tip_two_result1);
                // A quoted word of 25 characters or more shows an extra quote mark in the second
                // view. Example: a 23-character word plus its two quotes is 25, so the mark
                // appears; a 22-character word leaves the view empty.
                if (quotedSuggestWord.length() >= 25) {
                    tipResult1TextView.setText("\"");
                } else {
                    tipResult1TextView.setText("");
                }

                TextView tipTwoClickView = (TextView) headerView.findViewById(R.id.search_tip_two_click);
                tipTwoClickView.setText(searchWord);

                GradientDrawable drawable = (GradientDrawable) getContext().getResources()
                        .getDrawable(R.drawable.search_tip_text_bg);
                drawable.setColor(SkinAttribute.imgColor4);
                tipTwoClickView.setBackground(drawable);
                String finalSuggestWord1 = suggestWord;
                String finalSearchWord1 = searchWord;
                int finalSuggestType1 = suggestType;
                tipTwoClickView.setOnClickListener(v -> clickSearchTipTwo(tipTwoClickView, finalSuggestWord1, finalSearchWord1, finalSuggestType1, v));
            } else if (headerType == 3) {
                // Layout 3 is for corrections of up to 15 characters. The tappable view holds
                // suggestWord, so tapping it searches the corrected word.
                headerView = View.inflate(activity, R.layout.search_tip_three, null);
                TextView tipThreeTextView = (TextView) headerView.findViewById(R.id.search_tip_three_result);

                TextView tipThreeResultView = (TextView) headerView.findViewById(R.id.search_tip_three_click);
                tipThreeResultView.setText(suggestWord);

                GradientDrawable drawable = (GradientDrawable) getContext().getResources()
                        .getDrawable(R.drawable.search_tip_text_bg);
                drawable.setColor(SkinAttribute.imgColor4);
                tipThreeResultView.setBackground(drawable);
                String finalSuggestWord2 = suggestWord;
                String finalSearchWord2 = searchWord;
                int finalSuggestType2 = suggestType;
                tipThreeResultView.setOnClickListener(v -> clickSearchTipThree(tipThreeResultView, finalSuggestWord2, finalSearchWord2, finalSuggestType2, v));
            } else if (headerType == 4) {
                // Layout 4 is for corrections longer than 15 characters and works like layout 3.
                headerView = View.inflate(activity, R.layout.search_tip_four, null);
                TextView tipThreeTextView = (TextView) headerView.findViewById(R.id.search_tip_four_result);

                TextView tipFourResultView = (TextView) headerView.findViewById(R.id.search_tip_four_click);
                tipFourResultView.setText(suggestWord);

                GradientDrawable drawable = (GradientDrawable) getContext().getResources()
                        .getDrawable(R.drawable.search_tip_text_bg);
                drawable.setColor(SkinAttribute.imgColor4);
                tipFourResultView.setBackground(drawable);
                String finalSuggestWord3 = suggestWord;
                String finalSearchWord3 = searchWord;
                int finalSuggestType3 = suggestType;
                tipFourResultView.setOnClickListener(v -> clickSearchTipFour(tipFourResultView, finalSuggestWord3, finalSearchWord3, finalSuggestType3, v));
            }

            // On the MUSIC tab every header is removed first, including the placeholder that
            // onItemsLoaded has just added, so only the tip stays. Other types append, so each
            // call adds one more header.
            if (headerView != null) {
                if ("MUSIC".equals(searchType)) {
                    adapter.removeAllHeaderView();
                }
                adapter.addHeaderView(headerView);
                // An impression is sent only when a header was actually added.
                trackErrorCorrectionImpress(suggestWord, searchWord, suggestType);
            }
        }
    }

    /**
     * Sets the footer view and the load-more callback. Each callback asks loadPage for the page
     * index given by pager.getPageCount(), and once the pager reports the end it marks load-more
     * as ended.
     */
    private void setupLoadMore() {
        // No adapter exists for types that initViews does not handle, so there is nothing to page.
        if (adapter == null) return;
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (pager != null && !pager.isReachedEnd()) {
                    loadPage(pager.getPageCount());
                } else {
                    if (adapter.getLoadMoreModule()!=null)
                        adapter.getLoadMoreModule().loadMoreEnd(true);
                }
            }
        });
    }

    /**
     * Adds an empty full-width LinearLayout, 14dp high, as a spacer header above the results.
     */
    private void addPlaceholderHeader() {
        LinearLayout header = new LinearLayout(getContext());
        header.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(getContext(), 14.0F)));
        if (adapter != null) adapter.addHeaderView(header);
    }

    /**
     * Gson parsing of the items array runs on the io scheduler, and the result is applied on the
     * main thread. Only the latest subscription is held in requestDisposable, which the next
     * loadPage and onDestroy dispose.
     */
    private void parseItems(int page, JsonObject json) {
        // A null body starts no parse and leaves the list as it was.
        if (json == null) return;
        // A missing or non-array "items" field throws inside fetchItems, which ends this
        // Observable with an error and no list.
        requestDisposable = Observable.<List<GroupDetail>>create(emitter -> fetchItems(json, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(items -> onItemsLoaded(page, json, items));
    }

    /**
     * Runs only when the host is OnLineSearchMainActivity and its searchSource is
     * "key_search_source_from_playkit". It then plays the songs of the first group whose int item
     * type is 1 and clears searchSource, so this autoplay happens at most once.
     */
    private void playPlaylistFromSearch(List<GroupDetail> groupDetails) {
        if (getActivity() instanceof OnLineSearchMainActivity) {
            OnLineSearchMainActivity activity = (OnLineSearchMainActivity) getActivity();
            if (TextUtils.isEmpty(activity.searchSource)) return;
            String searchSource = activity.searchSource;
            if (TextUtils.equals(searchSource, "key_search_source_from_playkit")) {
                if (groupDetails != null && groupDetails.size() > 0) {
                    // Stops before playback if the activity is gone or finishing.
                    if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing())
                        return;
                    for (GroupDetail groupDetail : groupDetails) {
                        // Only the first group with item type 1 is used; the break leaves the loop
                        // even when that group has no songs.
                        if (groupDetail.getItemType() == 1) {
                            List<Music> list = groupDetail.getMusics();
                            if (list != null && list.size() > 0) {
                                List<MusicFile> musicFiles = MusicFile.newMusicFiles(list);
                                for (MusicFile musicFile : musicFiles) {
                                    // Html.fromHtml removes markup and decodes entities in the
                                    // artist, artist-object and album names, so "Tom &amp; Jerry"
                                    // becomes "Tom & Jerry".
                                    musicFile.formatName();
                                    if (musicFile.getArtist() != null) {
                                        musicFile.setArtist(Html.fromHtml(musicFile.getArtist()).toString());
                                    }
                                    if (musicFile.getBeArtist() != null && musicFile.getBeArtist().getName() != null) {
                                        musicFile.getBeArtist().setName(Html.fromHtml(musicFile.getBeArtist().getName()).toString());
                                    }
                                    if (musicFile.getBeAlbum() != null && musicFile.getBeAlbum().getName() != null) {
                                        musicFile.getBeAlbum().setName(Html.fromHtml(musicFile.getBeAlbum().getName()).toString());
                                    }
                                }
                                // Playback starts from the first track of the converted list, with
                                // ads not triggered.
                                PlayParamBean playParams = new PlayParamBean();
                                playParams.setSelected(0);
                                playParams.setTrackListType(0);
                                playParams.setOkResultHandler(0);
                                playParams.setOnlyForPremiumHanlder(1);
                                playParams.setTriggerAd(false);
                                PalmMusicPlayer.getInstance().playWithParams(musicFiles, playParams);
                            }
                            break;
                        }
                    }
                }
                // Cleared even when nothing was played, so later pages and later searches do not
                // start playback.
                activity.searchSource = null;
            }
        }
    }

    /**
     * Renames groups typed "MUSIC" to "SONGS", except on the add-to-playlist screen, where groups
     * keep "MUSIC".
     */
    private void normalizeItemTypes(List<GroupDetail> groupDetails) {
        if (getActivity() instanceof AddMusicToMyPlaylistActivity) return;
        if (groupDetails != null && groupDetails.size() > 0) {
            for (GroupDetail gd : groupDetails) {
                if ("MUSIC".equals(gd.getItemTypeStr())) {
                    gd.setItemType("SONGS");
                }
            }
        }
    }

    /**
     * Both branches set srModelPrefix to searchSrc; the "more" branch also sets the static
     * musicMoreActive flag.
     */
    private void initViews(View view, boolean isInit) {
        if (isMusicMore) {
            musicMoreActive = true;
            srModelPrefix = searchSrc;
        } else {
            srModelPrefix = searchSrc;
        }
        // The ViewStubs below are found here but inflated only when their show method first needs
        // them.
        recyclerView = (RecyclerView) view.findViewById(R.id.pull_to_refresh_listview);

        networkErrorStub = (ViewStub) view.findViewById(R.id.network_error_layout_stub);
        noResultStub = (ViewStub) view.findViewById(R.id.no_result_layout_stub);
        loadingStub = (ViewStub) view.findViewById(R.id.loading_progressbar_stub);

        // SHOW gets no LayoutManager here, and no branch below builds an adapter for it.
        if (!TextUtils.equals(searchType, "SHOW")) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        }
        // A fresh container is made for each initViews call.
        disposables5 = new CompositeDisposable();
        if (!isMusicMore) {
            if ("MUSIC".equals(searchType)) {
                // Unlike most branches, this adapter starts with its own empty list rather than
                // pager.getItems(), so results reach it only through setList and addData in
                // onItemsLoaded.
                GroupListAdapter songAdapter = new GroupListAdapter(getContext(), null, new ArrayList(), recyclerView);
                songAdapter.setGroupType("from_search_data");
                songAdapter.srModel = srModelPrefix + "MUSIC";
                songAdapter.srList = srList;
                songAdapter.srKeyword = searchWord;
                songAdapter.searchSrc = searchSrc;
                adapter = songAdapter;
                // The placeholder header is added before setAdapter, so it sits above the results
                // from the first layout.
                addPlaceholderHeader();
                recyclerView.setAdapter(adapter);
                recyclerView.addOnChildAttachStateChangeListener(attachListener);
            } else if ("VIDEO".equals(searchType)) {
                SearchVideoAdapter videoAdapter = new SearchVideoAdapter(getActivity(), R.layout.newui_item_videolist_layout, pager.getItems());
                // Tracking names join the prefix and a type. Example: searchSrc "RECENTSEARCH"
                // gives "RECENTSEARCHVIDEOS".
                videoAdapter.initTrackPointData(recyclerView, srModelPrefix + "VIDEOS", null, searchWord, true);
                adapter = videoAdapter;
                recyclerView.setAdapter(adapter);
            } else if ("USER".equals(searchType)) {
                // The user adapter observes follow events, with this fragment passed as the owner.
                adapter = new SearchUserAdapter(getActivity(), R.layout.search_user_item, pager.getItems());
                ((SearchUserAdapter) adapter).observeFollowLiveEvent(this);
                recyclerView.setAdapter(adapter);
                ((SearchUserAdapter) adapter).initTrackPointData(recyclerView, srModelPrefix + "USERS", null, searchWord, true);
            } else if ("ARTIST".equals(searchType)) {
                SearchArtistsAdapter artistsAdapter = new SearchArtistsAdapter(getActivity(), R.layout.newui_item_search_artists, pager.getItems());
                artistsAdapter.initTrackPointData(recyclerView, srModelPrefix + "ARTISTS", "", searchWord, true);
                adapter = artistsAdapter;
                recyclerView.setAdapter(adapter);
            } else if ("SONGS".equals(searchType)) {
                SearchResultSongAdapter songAdapter = new SearchResultSongAdapter(getActivity(), R.layout.item_detail_song, pager.getItems());
                songAdapter.initTrackPointData(recyclerView, srModelPrefix + "SONGS", "", searchWord, true);
                adapter = songAdapter;
                recyclerView.addOnChildAttachStateChangeListener(attachListener);
                recyclerView.setAdapter(adapter);
            } else if ("ALBUM".equals(searchType)) {
                SearchAlbumsAdapter albumAdapter = new SearchAlbumsAdapter(getActivity(), R.layout.newui_item_search_albums, pager.getItems(), "ALBUM");
                albumAdapter.initTrackPointData(recyclerView, srModelPrefix + "RELEASES", "", searchWord, true);
                adapter = albumAdapter;
                recyclerView.setAdapter(adapter);
            } else if ("PLAYLIST".equals(searchType)) {
                SearchAlbumsAdapter playlistAdapter = new SearchAlbumsAdapter(getActivity(), R.layout.newui_item_search_albums, pager.getItems(), "PLAYLIST");
                playlistAdapter.initTrackPointData(recyclerView, srModelPrefix + "PLAYLISTS", "", searchWord, true);
                adapter = playlistAdapter;
                recyclerView.setAdapter(adapter);
            } else if ("PODCAST".equals(searchType)) {
                // The podcast adapter also starts with its own empty list. It gets a 14dp spacer
                // header and a 24dp spacer footer, and it is bound to the track session as a multi
                // adapter.
                SearchPodcastAdapter podcastAdapter = new SearchPodcastAdapter(getContext(), new ArrayList(), recyclerView, searchWord);
                podcastAdapter.setGroupType("from_search_data");
                podcastAdapter.srModel = srModelPrefix + "PODCAST";
                podcastAdapter.srList = srList;
                podcastAdapter.srKeyword = searchWord;
                podcastAdapter.searchSrc = searchSrc;
                adapter = podcastAdapter;
                LinearLayout header = new LinearLayout(getContext());
                header.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dpToPx(getContext(), 14.0F)));
                adapter.addHeaderView(header);
                LinearLayout footer = new LinearLayout(getContext());
                footer.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dpToPx(getContext(), 24.0F)));
                adapter.addFooterView(footer);
                recyclerView.setAdapter(adapter);
                recyclerView.addOnChildAttachStateChangeListener(attachListener);
                getTrackSession().bindMultiAdapter(recyclerView, podcastAdapter, null, null);
            }
        } else {
            // "More" pages add "MUSIC" to the prefix and pass the list name separately. Example:
            // "ENTERSEARCH" becomes "ENTERSEARCHMUSIC" with "SONGS_MORE".
            srModelPrefix = srModelPrefix + "MUSIC";
            if ("MUSIC".equals(itemType)) {
                // On the add-to-playlist screen the activity builds the song adapter over the
                // pager's list.
                if (getActivity() != null && getActivity() instanceof AddMusicToMyPlaylistActivity) {
                    AddMusicToMyPlaylistActivity activity = (AddMusicToMyPlaylistActivity) getActivity();
                    adapter = activity.createAdapter(getActivity(), pager.getItems());
                } else {
                    SearchResultSongAdapter songAdapter = new SearchResultSongAdapter(getActivity(), R.layout.item_detail_song, pager.getItems());
                    songAdapter.initTrackPointData(recyclerView, srModelPrefix, "SONGS_MORE", searchWord, true);
                    adapter = songAdapter;
                    recyclerView.addOnChildAttachStateChangeListener(attachListener);
                }
                recyclerView.setAdapter(adapter);
            } else if ("ARTIST".equals(itemType)) {
                SearchArtistsAdapter artistsAdapter = new SearchArtistsAdapter(getActivity(), R.layout.newui_item_search_artists, pager.getItems());
                artistsAdapter.initTrackPointData(recyclerView, srModelPrefix, "ARTISTS_MORE", searchWord, true);
                adapter = artistsAdapter;
                recyclerView.setAdapter(adapter);
            } else if ("ALBUM".equals(itemType)) {
                SearchAlbumsAdapter albumAdapter = new SearchAlbumsAdapter(getActivity(), R.layout.newui_item_search_albums, pager.getItems(), itemType);
                albumAdapter.initTrackPointData(recyclerView, srModelPrefix, "RELEASES_MORE", searchWord, true);
                adapter = albumAdapter;
                recyclerView.setAdapter(adapter);
            } else if ("PLAYLIST".equals(itemType)) {
                SearchAlbumsAdapter playlistAdapter = new SearchAlbumsAdapter(getActivity(), R.layout.newui_item_search_albums, pager.getItems(), itemType);
                playlistAdapter.initTrackPointData(recyclerView, srModelPrefix, "PLAYLISTS_MORE", searchWord, true);
                adapter = playlistAdapter;
                recyclerView.setAdapter(adapter);
            }
        }

        // Must run after an adapter is chosen, because it attaches to that adapter's load-more
        // module.
        setupLoadMore();

        // With is_init_data the first page loads at once; otherwise the load waits for onPageShow.
        if (isInit) {
            onPageShow();
        }
    }

    /**
     * Searches for the tapped view's trimmed text, then sends the click event. Empty text does
     * nothing.
     */
    private void clickSearchTipOne(TextView tipOneResultClickView, String suggestWord, String searchWord, int suggestType, View v) {// 按钮
        if (tipOneResultClickView.getText() != null) {
            String content = tipOneResultClickView.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                search(content.trim());

                trackErrorCorrectionClick(suggestWord, searchWord, suggestType);
            }
        }
    }

    /**
     * Same flow as clickSearchTipOne, for header layout 2, where the tapped text is the original
     * searchWord.
     */
    private void clickSearchTipTwo(TextView tipOneResultClickView, String suggestWord, String searchWord, int suggestType, View v) {// 按钮
        if (tipOneResultClickView.getText() != null) {
            String content = tipOneResultClickView.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                search(content.trim());

                trackErrorCorrectionClick(suggestWord, searchWord, suggestType);
            }
        }
    }

    /**
     * Same flow for header layout 3, where the tapped text is the corrected suggestWord.
     */
    private void clickSearchTipThree(TextView tipOneResultClickView, String suggestWord, String searchWord, int suggestType, View view) {// 按钮
        if (tipOneResultClickView.getText() != null) {
            String content = tipOneResultClickView.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                search(content.trim());

                trackErrorCorrectionClick(suggestWord, searchWord, suggestType);
            }
        }
    }

    /**
     * Same flow for header layout 4, where the tapped text is the longer corrected suggestWord.
     */
    private void clickSearchTipFour(TextView tipOneResultClickView, String suggestWord, String searchWord, int suggestType, View view) {// 按钮
        if (tipOneResultClickView.getText() != null) {
            String content = tipOneResultClickView.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                search(content.trim());

                trackErrorCorrectionClick(suggestWord, searchWord, suggestType);
            }
        }
    }

    /**
     * Runs on the io scheduler. It converts the "items" array with Gson into a list of GroupDetail
     * and emits that list once, followed by completion.
     */
    private void fetchItems(JsonObject json, ObservableEmitter<List<GroupDetail>> emitter) throws Exception {
        JsonArray items = json.get("items").getAsJsonArray();
        emitter.onNext(new Gson().fromJson(items, new TypeToken<List<GroupDetail>>() {
        }.getType()));
        emitter.onComplete();
    }

    /**
     * Runs on the main thread. It puts the list matching the current types into the pager, then
     * updates the adapter and the load-more state. For VIDEO, USER and the itemType branches only
     * the first group's inner list is used. Example: searchType "ARTIST" has become "" with
     * itemType "ARTIST" after loadPage, so the 528 branch takes the first group's artists.
     */
    private void onItemsLoaded(int page, JsonObject json, List<GroupDetail> items) throws Exception {
        if (items != null && items.size() > 0) {
            if (!isMusicMore) {
                if ("MUSIC".equals(searchType)) {
                    // The MUSIC tab stores the whole group list, then may autoplay, rename group
                    // types, restore the placeholder and show a tip.
                    pager.loadPage(page, items);
                    playPlaylistFromSearch(items);
                    normalizeItemTypes(items);
                    if (headerPending) {
                        headerPending = false;
                        addPlaceholderHeader();
                    }
                    showSuggestTip(json);
                } else if ("PODCAST".equals(searchType)) {
                    // PODCAST stores the whole group list and shows no tip.
                    pager.loadPage(page, items);
                } else if ("VIDEO".equals(searchType)) {
                    pager.loadPage(page, items.get(0).getVideos());
                    showSuggestTip(json);
                } else if ("USER".equals(searchType)) {
                    pager.loadPage(page, items.get(0).getPeopleList());
                } else if ("MUSIC".equals(itemType)) {
                    pager.loadPage(page, items.get(0).getMusics());
                    showSuggestTip(json);
                } else if ("ARTIST".equals(itemType)) {
                    pager.loadPage(page, items.get(0).getArtists());
                    showSuggestTip(json);
                } else if ("ALBUM".equals(itemType)) {
                    pager.loadPage(page, items.get(0).getAlbums());
                    showSuggestTip(json);
                } else if ("PLAYLIST".equals(itemType)) {
                    pager.loadPage(page, items.get(0).getPlaylists());
                    showSuggestTip(json);
                }
            } else {
                if ("MUSIC".equals(itemType)) {
                    pager.loadPage(page, items.get(0).getMusics());
                } else if ("ARTIST".equals(itemType)) {
                    pager.loadPage(page, items.get(0).getArtists());
                } else if ("ALBUM".equals(itemType)) {
                    pager.loadPage(page, items.get(0).getAlbums());
                } else if ("PLAYLIST".equals(itemType)) {
                    pager.loadPage(page, items.get(0).getPlaylists());
                }
            }
        } else {
            // An empty or null list is still passed to the pager with its page index.
            pager.loadPage(page, null);
        }

        // On the add-to-playlist screen the pager list is filtered before the adapter sees it.
        // Non-more MUSIC drops songs already in the local playlist, and the more-PLAYLIST page
        // removes the playlist being edited.
        if (getActivity() instanceof AddMusicToMyPlaylistActivity) {
            if (pager.getItems() != null) {
                AddMusicToMyPlaylistActivity addMusicToMyPlaylistActivity = (AddMusicToMyPlaylistActivity) getActivity();
                if (!isMusicMore && "MUSIC".equals(itemType)) {
                    pager.getItems().removeAll(addMusicToMyPlaylistActivity.getLocalPlaylistMusics());
                } else if (isMusicMore && "PLAYLIST".equals(itemType)) {
                    addMusicToMyPlaylistActivity.removeSelfFrom(pager.getItems());
                }
            }
        }
        // Page 0 replaces the adapter list. A total of 0 shows the no-result view and returns
        // before the end-of-list check.
        if (page == 0) {
            if (pager.getTotalCount() == 0) {
                adapter.setList(new ArrayList());
                showNoResult(true);
                return;
            } else {
                showNoResult(false);
                adapter.setList(pager.getItems());
            }
        } else {
            // Later pages append pager.getItems() and release the load-more footer.
            if (pager.getItems() != null) adapter.addData(pager.getItems());
            adapter.getLoadMoreModule().loadMoreComplete();
        }
        // Once the pager reports the end, load-more is marked ended, so onLoadMore stops being
        // called.
        if (pager.isReachedEnd())
            adapter.getLoadMoreModule().loadMoreEnd(true);
        // Selection state is reset after the list changes.
        if (adapter instanceof LocalMusicCommonAdapter) {
            ((LocalMusicCommonAdapter) adapter).resetSelectStatusList();
        }
    }

    /**
     * Inflates the spinner on first use and finds the stub again from rootView if the field was
     * not set. Hiding uses INVISIBLE, so the view keeps its layout space.
     */
    private void showLoading(boolean isShow) {
        if (loadingView == null) {
            if (loadingStub == null && rootView != null) {
                loadingStub = (ViewStub) rootView.findViewById(R.id.loading_progressbar_stub);
            }
            if (loadingStub != null) {
                loadingView = loadingStub.inflate();
            }
        }
        if (loadingView != null) loadingView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Inflates the error view on first use. While shown, a tap hides it and reloads page 0; the
     * click listener is set again on each show.
     */
    private void showNetworkError(boolean isShow) {
        if (networkErrorView == null) {
            networkErrorView = networkErrorStub.inflate();
        }
        if (isShow) {
            networkErrorView.setVisibility(View.VISIBLE);
            networkErrorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    networkErrorView.setVisibility(View.INVISIBLE);
                    loadPage(0);
                }
            });
        } else {
            networkErrorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing while the stub is missing; otherwise it inflates once and then only toggles
     * visibility.
     */
    private void showNoResult(boolean isShow) {
        if (noResultView == null && noResultStub != null) {
            noResultView = noResultStub.inflate();
        }
        if (noResultView != null) {
            if (isShow) {
                noResultView.setVisibility(View.VISIBLE);
            } else {
                noResultView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Calls checkVisibility(true) and then resetTrackView(false) on the adapter through the two
     * track methods below.
     */
    @Override
    public void onHide() {
        super.onHide();
        setTrackActive(true);
        setTrackPaused(false);
    }

    /**
     * Redraws the rows in the way each adapter type expects; other adapters are left as they are.
     */
    @Override
    public void onCancel() {
        super.onCancel();
        if (adapter != null) {
            if (adapter instanceof LocalMusicCommonAdapter) {
                adapter.notifyDataSetChanged();
            } else if (adapter instanceof GroupListAdapter) {
                ((GroupListAdapter) adapter).notifyDataSetChangedToSongAdapter();
            } else if (adapter instanceof SearchPodcastAdapter) {
                ((SearchPodcastAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts a new search with the keyword. Suggestions are turned off, all headers including the
     * old tip are removed, the placeholder is marked for re-adding, the host search box is updated
     * and page 0 is loaded. The adapter must already exist.
     */
    public void search(String keyword) {
        this.searchWord = keyword;
        this.suggestResults = false;
        headerPending = true;
        adapter.removeAllHeaderView();
        if (activity instanceof OnLineSearchMainActivity) {
            OnLineSearchMainActivity onLineSearchMainActivity = (OnLineSearchMainActivity) activity;
            onLineSearchMainActivity.updateSearchText(keyword);
        }
        loadPage(0);
    }

    /**
     * Page 0 shows the spinner and hides the no-result view; later pages rely on the load-more
     * footer.
     */
    public void loadPage(final int page) {
        if (page == 0) {
            showLoading(true);
            showNoResult(false);
        }

        // 更新參數
        if ("VIDEO".equals(searchType) || "BUZZ".equals(searchType) || "USER".equals(searchType)) {
            itemType = searchType;
        } else if ("MUSIC".equals(searchType)) {
            if ("VIDEO".equals(itemType)
                    || "BUZZ".equals(itemType)
                    || "USER".equals(itemType)) {
                itemType = "MUSIC";
            }
        } else if ("SONGS".equals(searchType)
                || "ARTIST".equals(searchType)
                || "ALBUM".equals(searchType)
                || "PLAYLIST".equals(searchType)) {
            // 类型保存在itemType里
            if ("SONGS".equals(searchType)) {
                itemType = "MUSIC";
            } else {
                itemType = searchType;
            }
            searchType = "";
        } else if ("PODCAST".equals(searchType)) {
            itemType = "";
        }

        // Disposes the earlier request and parse subscriptions, so a late result for an older page
        // or keyword is not applied to the list.
        if (disposables5 != null) disposables5.clear();
        if (requestDisposable != null && !requestDisposable.isDisposed()) requestDisposable.dispose();

        // "T" marks requests made from the add-to-playlist screen.
        String isPlaylistStatus = activity instanceof AddMusicToMyPlaylistActivity ? "T" : "F";
        // Maps the three known sources to tags; other sources keep the previous tag.
        if ("RECOMMENDEDSEARCH".equals(searchSrc)) {
            searchSourceTag = "Search_I";
        } else if ("RECENTSEARCH".equals(searchSrc)) {
            searchSourceTag = "Search_R";
        } else if ("ENTERSEARCH".equals(searchSrc)) {
            searchSourceTag = "Search_E";
        }

        ApiClient.getMainApi()
                .searchOnline(page, pageSize,
                        searchWord, itemType, searchType, isPlaylistStatus, suggestResults, searchSourceTag)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(
                        new ErrorObserver<JsonObject>() {
                            // Ignored once the fragment is detached or the activity is finishing.
                            @Override
                            protected void onFailure(ResultException e) {
                                if (isAdded()
                                        && getActivity() != null
                                        && !getActivity().isFinishing()) {
                                    suggestResults = false;
                                    // A page-0 failure replaces the spinner with the tap-to-retry
                                    // error view, and error code 2 also sends an error alarm. A
                                    // later-page failure marks load-more as failed so it can be
                                    // tried again.
                                    if (page == 0) {
                                        showLoading(false);
                                        showNetworkError(true);
                                        if (e.getCode() == 2)
                                            EvlEventFactory.sendErrorAlarm(6);
                                    } else {
                                        adapter.getLoadMoreModule().loadMoreFail();
                                    }
                                }
                            }

                            @Override
                            protected void onData(JsonObject json) {
                                if (isAdded()
                                        && getActivity() != null
                                        && !getActivity().isFinishing()) {
                                    if (page == 0) {
                                        showLoading(false);
                                        showNetworkError(false);
                                        if (listener != null) {
                                            listener.setTabVisibility(View.VISIBLE);
                                        }
                                    }
                                    suggestResults = false;
                                    parseItems(page, json);
                                    AppEventTracker.reportSearch();
                                }
                            }

                            @Override
                            public void onSubscribe(Disposable d) {
                                super.onSubscribe(d);
                                if (isAdded()
                                        && getActivity() != null
                                        && !getActivity().isFinishing()) {
                                    disposables5.add(d);
                                }
                            }
                        });
    }

    /**
     * The click event follows the word that was tapped. Type 0 headers search the correction, so
     * both keyword and modword are suggestWord with "ErrorCorrection"; other headers search the
     * original, so both are searchWord with "OriginalWord".
     */
    public void trackErrorCorrectionClick(String suggestWord, String searchWord, int suggestType) {
        EvtData eventData = new EvtData();
        eventData.setNetworkState();
        if (suggestType == 0) {
            eventData.setKeyword(suggestWord);
            eventData.setModword(suggestWord);
            eventData.setModtype("ErrorCorrection");
        } else {
            eventData.setKeyword(searchWord);
            eventData.setModword(searchWord);
            eventData.setModtype("OriginalWord");
        }
        EvlEvent event = EvlEventFactory.buildClickEventWithData("SEARCHRESULTS_ERRORCORRECTION_CLICK", eventData);
        EvlTracker.getInstance().sendEvent(event);
    }

    /**
     * For type 0 the impression sends keyword searchWord, modword suggestWord and "OriginalWord";
     * for other types it sends searchWord for both with "ErrorCorrection".
     */
    public void trackErrorCorrectionImpress(String suggestWord, String searchWord, int suggestType) {
        EvtData eventData = new EvtData();
        eventData.setNetworkState();
        if (suggestType == 0) {
            eventData.setKeyword(searchWord);
            eventData.setModword(suggestWord);
            eventData.setModtype("OriginalWord");
        } else {
            eventData.setKeyword(searchWord);
            eventData.setModword(searchWord);
            eventData.setModtype("ErrorCorrection");
        }

        EvlEvent event = EvlEventFactory.buildImpressEvent("SEARCHRESULTS_ERRORCORRECTION_IMPRESS", eventData);
        EvlTracker.getInstance().sendEvent(event);
    }

    /**
     * The parent whose tab bar is shown after the first page loads.
     */
    public void setListener(OnLineSearchMainFragment listener) {
        this.listener = listener;
    }

    /**
     * When the tab becomes invisible, a song adapter closes its open tip.
     */
    @Override
    public void onInvisible() {
        super.onInvisible();
        if (adapter instanceof SearchResultSongAdapter) {
            ((SearchResultSongAdapter) adapter).closeShowBoomsingTip();
        }
    }

    /**
     * The host must be a BaseActivity; any other Context makes this cast throw ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    /**
     * 设置要搜索的关键字
     *
     * @param keyword
     */
    public void setKeyword(String keyword) {
        // Only stores the word; no request is sent until loadPage runs.
        this.searchWord = keyword;
    }

    /**
     * The first call reads the arguments with defaults ("" for strings, suggestions on) and builds
     * the views. Later calls detach rootView from its old parent so it can be returned again, and
     * register the song adapters' receivers once more.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            Bundle bundle = getArguments();
            // 先将searChid 根据传过来的searchContent进行初始化，加入搜索条件根据关键字进行搜索
            boolean isInit = false;
            if (bundle != null) {
                searchWord = bundle.getString("searchContent", "");
                isInit = bundle.getBoolean("is_init_data", false);
                isMusicMore = bundle.getBoolean("music_more", false);
                itemType = bundle.getString("itemType", "");
                searchType = bundle.getString("searchType", "");
                searchSrc = bundle.getString("searchSrc", "");
                suggestResults = bundle.getBoolean("is_suggest_results", true);
            }
            rootView = inflater.inflate(R.layout.online_search_child_fragment, container, false);

            initViews(rootView, isInit);
        } else {
            // A view can have only one parent, so rootView is removed from its old container
            // before it is returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);

            if (adapter instanceof GroupListAdapter) {
                GroupListAdapter songAdapter = (GroupListAdapter) adapter;
                // Unregistering may throw when nothing is registered; that is ignored, and then
                // one fresh registration is made.
                try {
                    songAdapter.unRegisterReceiver();
                } catch (Exception e) {
                }
                songAdapter.registerReceiver();
            } else if (adapter instanceof SearchResultSongAdapter) {
                SearchResultSongAdapter songAdapter = (SearchResultSongAdapter) adapter;
                try {
                    songAdapter.unRegisterReceiver();
                } catch (Exception e) {
                }
                songAdapter.registerReceiver();
            }
        }
        return rootView;
    }

    /**
     * Releases everything in order: request subscriptions, headers, RecyclerView listeners,
     * adapter receivers and track data, the static musicMoreActive flag, then the references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables5 != null) disposables5.clear();

        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }

        if (adapter != null) {
            adapter.removeAllHeaderView();
        }

        if (recyclerView != null) {
            // Failures while removing listeners are ignored so the rest of the cleanup still runs.
            try {
                recyclerView.removeOnChildAttachStateChangeListener(attachListener);
                recyclerView.removeOnScrollListener(scrollListener);
                recyclerView.clearOnScrollListeners();
                recyclerView.clearOnChildAttachStateChangeListeners();
            } catch (Exception e) {
            }
        }
        // Dropped only after they have been removed from the RecyclerView above.
        scrollListener = null;
        attachListener = null;

        if (adapter instanceof GroupListAdapter) {
            GroupListAdapter songAdapter = (GroupListAdapter) adapter;
            songAdapter.unRegisterReceiver();
            songAdapter.removeTrackPointListener();
        } else if (adapter instanceof SearchResultSongAdapter) {
            SearchResultSongAdapter songAdapter = (SearchResultSongAdapter) adapter;
            songAdapter.unRegisterReceiver();
        } else if (adapter instanceof LocalMusicCommonAdapter) {
            LocalMusicCommonAdapter localMusicCommonAdapter = (LocalMusicCommonAdapter) adapter;
            localMusicCommonAdapter.unRegisterReceiver();
        } else if (adapter instanceof SearchPodcastAdapter) {
            SearchPodcastAdapter songAdapter = (SearchPodcastAdapter) adapter;
            songAdapter.unRegisterReceiver();
            songAdapter.clearTrackPointAllViewsData();
        }

        if (adapter != null) {
            if (adapter instanceof TrackPointAdapter) {
                ((TrackPointAdapter) adapter).clearTrackPointAllViewsData();
            } else if (adapter instanceof TrackPointMultiAdapter) {
                ((TrackPointMultiAdapter) adapter).clearTrackPointAllViewsData();
            } else if (adapter instanceof GroupListAdapter) {
                ((GroupListAdapter) adapter).removeTrackPointListener();
            }

            // Only a "more" fragment resets the shared flag, and only when it had an adapter.
            if (isMusicMore) musicMoreActive = false;
        }


        if (listener != null) listener = null;
        if (rootView != null) rootView = null;
        // The pager is dropped after everything else is released.
        pager = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Makes onPageShow load page 0 on the first show only.
     */
    boolean firstLoad = true;

    /**
     * Later shows keep the results already loaded; any new load comes from search or load-more.
     */
    @Override
    public void onPageShow() {
        if (firstLoad) {
            firstLoad = false;
            loadPage(0);
        }
    }

    /**
     * Forwards the paused state to track-point adapters; other adapters ignore it.
     */
    @Override
    public void setTrackPaused(boolean paused) {
        if (adapter instanceof TrackPointAdapter) {
            ((TrackPointAdapter) adapter).resetTrackView(paused);
        } else if (adapter instanceof TrackPointMultiAdapter) {
            ((TrackPointMultiAdapter) adapter).resetTrackView(paused);
        } else if (adapter instanceof GroupListAdapter) {
            ((GroupListAdapter) adapter).resetTrackView(paused);
        }
    }

    @Override
    public void setTrackActive(boolean active) {
        // Returns when there is no adapter, or when a "more" fragment exists and this is not it,
        // so the tabs under a "more" page skip visibility checks.
        if (adapter == null || musicMoreActive && !isMusicMore) return;
        if (adapter instanceof TrackPointAdapter) {
            ((TrackPointAdapter) adapter).checkVisibility(active);
        } else if (adapter instanceof TrackPointMultiAdapter) {
            ((TrackPointMultiAdapter) adapter).checkVisibility(active);
        } else if (adapter instanceof GroupListAdapter) {
            ((GroupListAdapter) adapter).checkVisibility(active);
        }
    }

    /**
     * On scroll, releases every Jzvd video once the current player view is no longer visible.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            Jzvd jzvd = Jzvd.CURRENT_JZVD;
            if (jzvd != null) {
                if (VideoHelper.isViewVisible(jzvd)) {
                } else {
                    Jzvd.releaseAllVideos();
                }
            }
        }
    };

    /**
     * When a row leaves the window, a song adapter closes the tip shown for that row's adapter
     * position. RecyclerView gives -1 when the view has no position. The listener is attached for
     * the MUSIC, SONGS, PODCAST and more-MUSIC adapters.
     */
    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {

        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
            if (adapter instanceof SearchResultSongAdapter) {
                SearchResultSongAdapter songAdapter = ((SearchResultSongAdapter) adapter);
                songAdapter.closeShowBoomsingTip(childAdapterPosition);
            }
        }
    };
}
