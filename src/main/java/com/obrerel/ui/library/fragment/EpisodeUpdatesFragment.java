/*
 * Shows the logged-in user's podcast episode updates as a paged list, with a date header row
 * inserted before each run of episodes that share a month-day. onPageShow starts a load.
 * loadUpdates reads the cached updates on the io thread and shows them on the main thread, then
 * fetchUpdates(true) requests page 0 from the network, replaces the cached rows and saves the
 * response back to the cache. Scrolling to the footer calls fetchUpdates(false), which asks for
 * the next page using the last episode's id and date as the cursor. The episodes list is the same
 * instance the adapter displays, and lastDate, totalCount and page carry grouping and paging state
 * between calls. Logout, login and local cache-change events reload a tab that has already loaded
 * once.
 */
package com.obrerel.ui.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.obrerel.model.net.PodcastUpdatesBean;
import com.obrerel.model.podcast.Episode;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.activity.LibraryFavouritePodcastActivity;
import com.obrerel.ui.podcast.adapter.EpisodeAdapter;
import com.obrerel.util.ApiRequestHelper;
import com.obrerel.util.FormatUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.ads.InterstitialAdManager;
import app.core.BaseAdFragment;
import io.reactivex.functions.Consumer;
import app.manager.ActivityStack;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import app.evl.tracking.EvlTracker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Its host must be LibraryFavouritePodcastActivity, because onAttach casts the context to that
 * type. It handles clicks on the empty-state button and the top view's left (play all) button.
 */
public class EpisodeUpdatesFragment extends BaseAdFragment implements View.OnClickListener, LibraryTopOperationView.ChildBtnClickListener {


    @BindView(R.id.tov_updates)
    LibraryTopOperationView tovUpdates;
    @BindView(R.id.rv_updates)
    RecyclerView rvUpdates;
    @BindView(R.id.loading_progressbar)
    View loadingProgressbar;
    /**
     * Set in onAttach. It is used to inflate the empty header, to build the adapter and to report
     * stats after the cache load.
     */
    private LibraryFavouritePodcastActivity activity;
    /**
     * Holds the real episodes and the date header rows mixed together. The adapter gets this same
     * list in onViewCreated, so any change here shows up in the adapter's data.
     */
    private List<Episode> episodes;
    private EpisodeAdapter adapter;
    /**
     * Counts only real episodes, never header rows. It decides whether the top view is visible and
     * whether the empty header is shown.
     */
    private int totalCount;
    /**
     * The month-day text of the last header appended. It persists between appendEpisodes calls, so
     * a new page whose first episode shares the previous page's date adds no duplicate header.
     */
    private String lastDate;
    /**
     * Set true by onPageShow and never reset when a load finishes. In practice it means "this tab
     * has loaded once", so onPageShow does not reload on every show.
     */
    private boolean loading;
    /**
     * Zero-based page index. A load-more request increments it first, and a failed request
     * decrements it so a retry asks for the same page.
     */
    private int page;
    private final int pageSize = 20;
    private boolean isFirstCreateTab;
    private View emptyHeader;
    TextView emptyButton;
    TextView emptyText;
    View rootView;

    private void appendEpisodes(List<Episode> list) {
        // Episodes are expected newest first. For example, three episodes on two dates with
        // lastDate null become five rows: header, episode, episode, header, episode.
        int size = list == null ? 0 : list.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                Episode episode = list.get(i);
                String date = FormatUtils.formatMonthDay(getContext(), episode.getPubDate());
                if (!TextUtils.equals(lastDate, date)) {
                    // Date header row, marked by the episode id "-1"
                    Episode tag = new Episode();
                    tag.setEpisodeID("-1");
                    tag.setTitle(date);
                    episodes.add(tag);
                    lastDate = date;
                }
                episodes.add(episode);
            }
        }
        // Runs even when the input is null or empty, so the adapter always reflects the current
        // contents of episodes.
        adapter.setList(episodes);
    }

    private String buildCountText(int totalCount) {
        if (getContext() == null) {
            return "";
        }
        String source;
        // The singular string covers 0 and 1. refreshTopView only calls this when the count is
        // above 0, so the singular case is in effect a count of 1.
        if (totalCount > 1) {
            source = getContext().getString(R.string.replace_total_episode_count);
        } else {
            source = getContext().getString(R.string.replace_total_episode_count_single);
        }
        // Puts the count as text into the template's placeholder, for example 12 becomes "12" in
        // the plural string.
        return FormatUtils.replaceIfNotEmpty("{$targetNumber}", totalCount + "", source);
    }

    private void registerLiveEvents() {
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onChanged(Object result) {
                // loading stays true once onPageShow has run, so these events reload only a tab that
                // has loaded before. Clearing it lets onPageShow's guard pass.
                if (loading) {
                    loading = false;
                    onPageShow();
                }

            }
        };
        // Tied to the fragment's lifecycle, so events stop arriving once the fragment is
        // destroyed.
        LiveEventBus.get("mymusic.broadcast.filter.user.log.out").observe(this, observer);
        LiveEventBus.get("mymusic.broadcast.filter.login.success").observe(this, observer);
        LiveEventBus.get("LOCAL_EPISODE_BROADCAST_CACHE_CHANGED").observe(this, observer);
    }

    private void loadUpdates() {
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        // Clearing the rows and lastDate restarts date grouping, so the first appended episode
        // always gets a header.
        episodes.clear();
        lastDate = null;
        // A logged-out user gets no request. The list is emptied, the top view is hidden and the
        // empty header shows a login prompt.
        if (!UserManager.getInstance().isLoggedIn()) {
            totalCount = 0;
            loadingProgressbar.setVisibility(View.GONE);
            adapter.setList(null);
            refreshTopView();
            updateEmptyState(0, true);
            return;
        }
        Disposable disposable = Observable.create(new ObservableOnSubscribe<PodcastUpdatesBean>() {
            @Override
            public void subscribe(ObservableEmitter<PodcastUpdatesBean> emitter) throws Exception {
                PodcastUpdatesBean bean = ItemCache.getInstance().loadPodcastUpdates();
                // A missing cache entry becomes an empty bean, so the stream always emits once and
                // the network fetch below still runs.
                if (bean == null) bean = new PodcastUpdatesBean();
                emitter.onNext(bean);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new Consumer<PodcastUpdatesBean>() {
            @Override
            public void accept(PodcastUpdatesBean bean) throws Exception {
                List<Episode> list = bean != null ? bean.getData() : null;
                appendEpisodes(list);
                totalCount = list == null ? 0 : list.size();
                refreshTopView();
                // Cached rows cannot be paged further. Load-more stays ended until the network
                // response resets it.
                adapter.getLoadMoreModule().loadMoreEnd(true);
                // The full network fetch follows the cache display. Its response clears these
                // cached rows and replaces them.
                fetchUpdates(true);
                activity.reportStat(isFirstCreateTab);
            }
        });
        // The subscription is added to the inherited disposables container only when that
        // container exists.
        if (disposables != null) {
            disposables.add(disposable);
        }
    }

    private void fetchUpdates(final boolean isFetchAll) {
        String episodeId = null;
        // A full fetch sends a null episode id and a null date, and restarts at page 0.
        if (isFetchAll) {
            page = 0;
            lastDate = null;
        } else {
            page++;
            // The last row is always a real episode, because a header is always followed by an
            // episode. Its id and month-day form the cursor for the next page.
            if (episodes.size() > 0) {
                Episode episode = episodes.get(episodes.size() - 1);
                lastDate = FormatUtils.formatMonthDay(getContext(), episode.getPubDate());
                episodeId = episode.getEpisodeID();
            }
        }

        ApiRequestHelper.requestPodcastUpdates(episodeId, lastDate, page, pageSize, new ErrorObserver<PodcastUpdatesBean>() {
            @Override
            protected void onFailure(ResultException e1) {
                loadingProgressbar.setVisibility(View.GONE);
                // Undoes the increment from the load-more branch so the next attempt requests the
                // same page.
                if (!isFetchAll) page--;
                // If the cache already showed episodes, totalCount is above 0 and any empty header
                // is removed. Otherwise the "discover" prompt appears.
                updateEmptyState(totalCount, false);
                if (!isFetchAll) adapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            protected void onData(PodcastUpdatesBean bean) {
                loadingProgressbar.setVisibility(View.GONE);
                List<Episode> list = bean != null ? bean.getData() : null;
                int size = list == null ? 0 : list.size();
                if (isFetchAll) {
                    EpisodeUpdatesFragment.this.setNeedReload(false);
                    EpisodeUpdatesFragment.this.setDataLoaded(true);
                    // Drops the cached rows before appending. lastDate was already nulled when the
                    // request was sent, so headers are rebuilt from scratch.
                    episodes.clear();
                    totalCount = 0;
                }
                appendEpisodes(list);
                // A page of exactly 20 means more may exist, so load-more stays enabled. For
                // example, 7 items means the end has been reached.
                if (size != pageSize) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    adapter.getLoadMoreModule().loadMoreComplete();
                }
                adapter.getLoadMoreModule().checkDisableLoadMoreIfNotFullPage();
                // Accumulates across pages. For example, a full fetch of 20 plus a load-more of 7
                // gives 27.
                totalCount += size;
                refreshTopView();
                updateEmptyState(totalCount, false);
                // Only a successful full fetch overwrites the cache; load-more pages are not saved.
                if (isFetchAll) {
                    // Saves the raw response bean, so the next cache read shows page 0 without
                    // header rows.
                    ItemCache.getInstance().savePodcastUpdates(bean);
                }
            }
        });
    }

    /**
     * The flag is stored in the arguments and read back in onActivityCreated.
     */
    public static EpisodeUpdatesFragment newInstance(boolean isFirstCreateTab) {
        EpisodeUpdatesFragment fragment = new EpisodeUpdatesFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFirstCreateTab", isFirstCreateTab);
        fragment.setArguments(args);
        return fragment;
    }

    private void updateEmptyState(int totalCount, boolean notLogin) {
        if (notLogin || totalCount == 0) {
            // Inflated once and reused. The button's clicks go to onClick.
            if (emptyHeader == null) {
                emptyHeader = View.inflate(activity, R.layout.header_you_mal_also_like_empty, null);
                emptyButton = emptyHeader.findViewById(R.id.bt_empty_tx);
                emptyText = emptyHeader.findViewById(R.id.empty_tx);
                emptyButton.setOnClickListener(this);
            }
            // Added only when the adapter has no header yet, so repeated empty states do not stack
            // headers.
            if (adapter.getHeaderLayoutCount() == 0) {
                adapter.addHeaderView(emptyHeader);
            }
            emptyHeader.setVisibility(View.VISIBLE);
            if (notLogin) {
                emptyButton.setText(R.string.log_in);
                emptyText.setText(R.string.library_fav_podcast_not_login);
                trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_LOGIN_IMPRESS", "IMPRESS");
            } else {
                emptyButton.setText(R.string.discover);
                emptyText.setText(R.string.library_fav_podcast_no_data);
                trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_DISCOVERY_IMPRESS", "IMPRESS");
            }
        } else if (emptyHeader != null) {
            adapter.removeHeaderView(emptyHeader);
        }
    }

    private void trackEvent(String actionId, String action) {
        // Fills both placeholders, for example "LIB_TAB_%1$s_TAB_%2$s_VISIT" becomes
        // "LIB_TAB_FavouritePodcasts_TAB_Updates_VISIT".
        String evtID = String.format(actionId, "FavouritePodcasts", "Updates");
        EvlTracker.getInstance().reportAction(evtID, action);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated and bound only once. On later calls it is detached from its
        // old parent before being returned, because a view cannot have two parents.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_episode_update, container, false);
            ButterKnife.bind(this, rootView);
        } else {
            ViewGroup parant = (ViewGroup) rootView.getParent();
            if (parant != null) {
                parant.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshTopView();
        tovUpdates.setOnChildBtnClickListener(this);
        rvUpdates.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // A fresh list and adapter are made each time the view is created. loading is reset so the
        // next onPageShow loads again.
        episodes = new ArrayList<>();
        loading = false;
        adapter = new EpisodeAdapter(activity, episodes, "0", 2);
        SourceEvtData sourceEvtData = new SourceEvtData("Lib_FavPodcasts_Updates", null);
        sourceEvtData.setDownloadSource("Lib_FavPodcasts_Updates");
        sourceEvtData.setClickSource("Lib_FavPodcasts_Updates");
        adapter.setSourceEvtData(sourceEvtData);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Called when the load-more footer comes into view. It is enabled only after a
                // network page of exactly pageSize items.
                fetchUpdates(false);
            }
        });
        adapter.setItemClickEvtID(String.format("LIB_TAB_%1$s_TAB_%2$s_ITEM_CLICK", "FavouritePodcasts", "Updates"));
        String page = String.format("LIB_TAB_%1$s_TAB_%2$s", "FavouritePodcasts", "Updates");
        getTrackSession().bindSingleAdapter(rvUpdates, adapter, page, null);
        rvUpdates.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isFirstCreateTab = bundle.getBoolean("isFirstCreateTab");
        }
        registerLiveEvents();
        // Only the tab created first loads here. The other tabs load when onPageShow is called on
        // them.
        if (isFirstCreateTab) {
            onPageShow();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity.
        activity = (LibraryFavouritePodcastActivity) context;
    }

    @Override
    public void onLeftClick() {
        trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_PLAYALL_CLICK", "CLICK");
        // Works on a copy, so removing header rows does not change the rows on screen.
        List<Episode> data = new ArrayList<>(episodes);
        ListIterator<Episode> iterator = data.listIterator();
        // Skip the date header rows
        while (iterator.hasNext()) {
            if ("-1".equals(iterator.next().getEpisodeID())) {
                iterator.remove();
            }
        }
        PalmMusicPlayer.getInstance().checkAndPlayList(data, 2, null, adapter.getSourceEvtData());
        InterstitialAdManager.getInstance().triggerInterstitial(11);
    }

    @Override
    public void onRightClick(int type) {

    }

    private void refreshTopView() {
        // Hidden while there are no episodes. The count text is set only when the view is visible.
        tovUpdates.setVisibility(totalCount > 0 ? View.VISIBLE : View.GONE);
        if (tovUpdates.getVisibility() == View.VISIBLE) {
            tovUpdates.setTvTrackCount(buildCountText(totalCount));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.unRegisterReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackEvent("LIB_TAB_%1$s_TAB_%2$s_VISIT", "VISIT");
    }

    /**
     * The first pause is skipped. Each later pause reports the empty-state impression again if
     * that header is attached.
     */
    boolean hasPaused;
    // Set once a full fetch has arrived.
    private boolean needReload = true;
    private boolean dataLoaded;

    private void setNeedReload(boolean needReload) {
        this.needReload = needReload;
    }

    private void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasPaused) {
            // Checks that the first child of the header layout is the empty header, so an
            // impression is reported only while the empty header is attached.
            if (emptyHeader != null && adapter.hasHeaderLayout() && adapter.getHeaderLayout().getChildAt(0) == emptyHeader) {
                if (UserManager.getInstance().isLoggedIn()) {
                    trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_DISCOVERY_IMPRESS", "IMPRESS");
                } else {
                    trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_LOGIN_IMPRESS", "IMPRESS");
                }
            }
        }
        hasPaused = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_empty_tx) {
            if (UserManager.getInstance().isLoggedIn()) {
                trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_DISCOVERY_CLICK", "CLICK");
                // For a logged-in user, the button goes back to the main activity and posts 0 on
                // the home event. For a logged-out user, it opens the login dialog instead.
                ActivityStack.getInstance().finishAllExceptMain();
                LiveEventBus.get("Jump_to_the_home_key").post(0);
            } else {
                trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_LOGIN_CLICK", "CLICK");
                LoginDialogHelper.showLogin(getActivity(), 2);
            }
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // A repeated show does not reload. It only makes sure the progress bar is hidden.
        if (loading) {
            loadingProgressbar.setVisibility(View.GONE);
            return;
        }
        loadingProgressbar.setVisibility(View.VISIBLE);
        // Hides any empty header left from an earlier state while the new load runs.
        if (emptyHeader != null) {
            emptyHeader.setVisibility(View.GONE);
        }
        loading = true;
        loadUpdates();
    }
}
