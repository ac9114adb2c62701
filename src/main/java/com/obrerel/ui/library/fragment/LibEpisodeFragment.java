/*
 * Shows the library's episode list in one of two modes chosen by formType: 1 lists the user's
 * favourite episodes and 2 lists downloaded episodes. The mode picks the data source, the adapter
 * type, the play mode and the tab name in every tracking event id. Every load goes through
 * requestLoad, which sets the loading flag, shows the spinner and calls loadData. loadData reads
 * the list on the io scheduler, then on the main thread replaces the episodes field, fills the
 * adapter and picks between the list, the empty view and the login prompt. Sort choices, favourite
 * changes and event bus notices clear the flag and call requestLoad again.
 */
package com.obrerel.ui.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.download.utils.DownloadStatusNotifier;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.media.PalmMusicPlayer;
import com.obrerel.biz.media.PlayCheckerTempBean;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.custom.EpisodeEditDialog;
import com.obrerel.kit.function.FilterDialogHelper;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.kit.widget.SlideView;
import com.obrerel.kit.widget.boomkit.LibraryTopOperationView;
import com.obrerel.model.DownloadStatus;
import com.obrerel.model.podcast.Episode;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.library.activity.LibraryFavouritePodcastActivity;
import com.obrerel.ui.podcast.adapter.EpisodeAdapter;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.ads.InterstitialAdManager;
import app.core.ActionCallback;
import app.core.BaseAdFragment;
import app.evl.tracking.EvlTracker;
import app.manager.ActivityStack;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import io.reactivex.functions.Consumer;
import prefs.PreferenceUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class LibEpisodeFragment extends BaseAdFragment
        implements View.OnClickListener, LibraryTopOperationView.ChildBtnClickListener {
    @BindView(R.id.tov_episode)
    LibraryTopOperationView tovEpisode;

    @BindView(R.id.recycler)
    RecyclerView recyclerView;

    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;

    @BindView(R.id.slideView)
    SlideView slideView;

    @BindView(R.id.empty_layout)
    View emptyView;

    @BindView(R.id.bt_empty_tx)
    TextView btEmptyTx;

    @BindView(R.id.empty_tx)
    TextView tvEmpty;

    /**
     * Inflated from loadBar on the first showLoading call and kept, because a ViewStub can be
     * inflated only once.
     */
    private View loadingView;
    /**
     * Kept across view recreation so that onCreateView can hand back the same bound view tree.
     */
    private View rootView;
    BaseActivity activity;
    /**
     * Set when a load starts and cleared only by clearLoadingFlag. While it is true, requestLoad
     * just hides the spinner, and the event observers reload only while it is true.
     */
    private boolean loading;
    /**
     * Read from the arguments; when true, onViewCreated starts the first load, and the value is
     * passed on to reportStat after each load.
     */
    private boolean firstCreateTab;
    private EpisodeAdapter adapter;
    /**
     * The adapter is built around this list, and loadData later swaps in a new list reference.
     * indexOfLetter and the edit dialog read whichever list is current.
     */
    private List<Episode> episodes = new ArrayList<>();
    /**
     * Holds SELECT_ALPHABETICAL, SELECT_DATA_ADDED or SELECT_PLAYS for downloads, or an empty
     * string until it is filled from the preference.
     */
    private String sortSelect = "";
    LinearLayoutManager layoutManager;
    /**
     * Still false on the first onPause, so onPause reports empty-view impressions only from the
     * second pause on.
     */
    boolean hasPaused;
    int screenHeight = 0;

    /**
     * 1 selects favourites and 2 selects downloads; it stays 2 when the arguments lack the key.
     */
    private int formType = 2;

    @Override
    public void onTrackReady() {
        // Called when tracking is ready; jumps the list back to its first item.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * onViewCreated reads both values back from the arguments.
     */
    public static LibEpisodeFragment newInstance(boolean isFirstCreateTab, int formType) {
        LibEpisodeFragment fragmentDownload = new LibEpisodeFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFirstCreateTab", isFirstCreateTab);
        bundle.putInt("formType", formType);
        fragmentDownload.setArguments(bundle);
        return fragmentDownload;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) context;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The first call inflates and binds the views. Later calls reuse the same tree, which must
        // first be detached from its old parent because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.lib_episode_layout, null);
            ButterKnife.bind(this, rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            firstCreateTab = bundle.getBoolean("isFirstCreateTab");
            // Falls back to the field's current value, 2, when the key is absent.
            formType = bundle.getInt("formType", formType);
        }
        // Must run before onPageShow, because loadData and updateEmptyState use the adapter and
        // the bound views.
        initRecyclerView();
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        if (firstCreateTab) {
            onPageShow();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so formType already holds the argument value that decides
        // which events are observed.
        registerObservers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
        if (adapter != null) {
            adapter.unRegisterReceiver();
        }
        sortListener = null;
        // Releases the dialog instance that onRightClick shows.
        EpisodeEditDialog.getInstance(getActivity()).release();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        slideView.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackEvent("LIB_TAB_%1$s_TAB_%2$s_VISIT", "VISIT");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the button impression only when the empty view is still showing at a pause after
        // the first one.
        if (hasPaused && emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            if (UserManager.getInstance().isLoggedIn()) {
                trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_DISCOVERY_IMPRESS", "IMPRESS");
            } else {
                trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_LOGIN_IMPRESS", "IMPRESS");
            }
        }

        hasPaused = true;
    }

    public void initRecyclerView() {

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Maps formType to the adapter type: 2 becomes 1, 1 becomes 2, and anything else stays 0.
        // onRightClick uses the same mapping for the edit dialog.
        int type = 0;
        if (formType == 2) {
            // Uses the same preference key that the sort dialog is given, so downloads reopen with
            // the last stored sort.
            sortSelect = PreferenceUtils.getString("offline_saves_episode_sort_select_result", "SELECT_ALPHABETICAL");
            type = 1;
        } else if (formType == 1) {
            // Favourites hide the second right-hand button in the top bar.
            tovEpisode.setIbRightSecondVisibility(View.GONE);
            type = 2;
        }

        adapter = new EpisodeAdapter(activity, episodes, "0", type);
        // Play counts are shown only for downloads sorted by plays; loadData repeats this call
        // after each load, since the sort may have changed.
        adapter.setShowPlayTimes(isSortByPlays());
        setupFavoriteListener();
        String itemClickEvtID = null;
        String libBoardId = null;
        SourceEvtData sourceEvtData = new SourceEvtData();
        // For formType 1, the board id becomes "LIB_TAB_FavouritePodcasts_TAB_Episodes". Downloads
        // set only a play source, not a download or click source.
        if (formType == 1) {
            sourceEvtData.setPlaySource("Lib_FavPodcasts_Episodes");
            sourceEvtData.setDownloadSource("Lib_FavPodcasts_Episodes");
            sourceEvtData.setClickSource("Lib_FavPodcasts_Episodes");
            libBoardId = String.format("LIB_TAB_%1$s_TAB_%2$s", "FavouritePodcasts", "Episodes");
            itemClickEvtID =
                    String.format("LIB_TAB_%1$s_TAB_%2$s_ITEM_CLICK", "FavouritePodcasts", "Episodes");
        } else if (formType == 2) {
            sourceEvtData.setPlaySource("Lib_FavPodcasts_Downloads");
            libBoardId = String.format("LIB_TAB_%1$s_TAB_%2$s", "FavouritePodcasts", "Downloads");
            itemClickEvtID =
                    String.format("LIB_TAB_%1$s_TAB_%2$s_ITEM_CLICK", "FavouritePodcasts", "Downloads");
        }
        adapter.setItemClickEvtID(itemClickEvtID);
        adapter.setSourceEvtData(sourceEvtData);

        recyclerView.setAdapter(adapter);
        // libBoardId stays null when formType is neither 1 nor 2, so no tracking is bound to the
        // list in that case.
        if (!TextUtils.isEmpty(libBoardId)) {
            getTrackSession().bindSingleAdapter(recyclerView, adapter, libBoardId, null);
        }

        // A letter picked on the slider is turned into a list index; scrollToIndex ignores -1,
        // which means no title matched.
        slideView.setOnItemClickListener(letters -> scrollToIndex(indexOfLetter(letters)));

        // Passing -1 hides the top bar, the slider and the empty view until the first load
        // finishes.
        updateEmptyState(-1, true);
        tovEpisode.setOnChildBtnClickListener(this);
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        // A null result keeps the current sortSelect.
        requestLoad(null);
    }

    public void clearLoadingFlag() {
        loading = false;
    }

    @Override
    public void requestLoad(Object result) {
        super.requestLoad(result);
        // A load is already flagged, so the only effect here is hiding the spinner; callers that
        // need a fresh load clear the flag first.
        if (loading) {
            showLoading(false);
        } else {
            loading = true;
            showLoading(true);
            // Only a String changes the sort. For example, "SELECT_DATA_ADDED" from the sort
            // dialog makes the next query use date-added order.
            if (result instanceof String) {
                sortSelect = (String) result;
            }
            loadData();
        }
    }

    @Override
    public void onLeftClick() {
        if (adapter == null) return;
        // Play all needs at least one item and a live activity, because the player screen is
        // opened from it.
        if (adapter.getItemCount() > 0
                && getActivity() != null
                && !getActivity().isDestroyed()
                && !getActivity().isFinishing()) {
            int playMode = 0;
            trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_PLAYALL_CLICK", "CLICK");
            // playMode is 1 for downloads, 2 for favourites and 0 for any other formType.
            if (formType == 2) {
                playMode = 1;
            } else if (formType == 1) {
                playMode = 2;
            }
            PlayCheckerTempBean tempBean =
                    PalmMusicPlayer.getInstance()
                            .checkAndPlayList(adapter.getData(), playMode, null, adapter.getSourceEvtData());
            int result = tempBean.getResult();
            if (result == 0)
                PalmMusicPlayer.openPlayerScreen(activity, tempBean);
            else if (result == -1)
                ToastUtils.showToastResId(R.string.song_egional_copyright_issues);
            // The interstitial is triggered after any play attempt, whatever the result was.
            InterstitialAdManager.getInstance().triggerInterstitial(11);
        }
    }

    @Override
    public void onRightClick(int position) {
        // Position 0 opens the edit dialog on the current episodes; position 1 opens the sort
        // dialog.
        if (position == 0) {
            if (adapter.getItemCount() > 0) {
                int type = 0;
                if (formType == 2) {
                    type = 1;
                } else if (formType == 1) {
                    type = 2;
                }
                EpisodeEditDialog.getInstance(getActivity())
                        .show(
                                (BaseActivity) getActivity(),
                                episodes,
                                new ActionCallback() {
                                    @Override
                                    public void onAction(Object result) {
                                        // Reloads through loadData directly, so the loading flag
                                        // stays as it is and no spinner is shown.
                                        loadData();
                                    }
                                },
                                type);
            }
        } else if (position == 1) {
            // Offers two options; the stored preference value is passed as the current selection,
            // and the pick arrives at sortListener.
            int[] arrayIds = new int[] {R.string.alphabetical, R.string.data_added};

            String mySortValue =
                    PreferenceUtils.getString("offline_saves_episode_sort_select_result", "SELECT_ALPHABETICAL");
            FilterDialogHelper.showFilterDialog(
                    getActivity(),
                    arrayIds,
                    mySortValue,
                    "offline_saves_episode_sort_select_result",
                    2,
                    sortListener);
        }
    }

    /**
     * Clearing the flag first makes requestLoad reload with the chosen sort instead of only hiding
     * the spinner. Set to null in onDestroy.
     */
    private FilterDialogHelper.OnFilterSelectedListener sortListener =
            new FilterDialogHelper.OnFilterSelectedListener() {
                @Override
                public void onFilterSelected(int position, String result) {
                    clearLoadingFlag();
                    requestLoad(result);
                }
            };

    @OnClick(R.id.bt_empty_tx)
    @Override
    public void onClick(View v) {
        // A logged-out user in favourites mode gets the login dialog. Every other case closes all
        // activities except the main one and posts 0 on the home-jump event.
        if (v.getId() == R.id.bt_empty_tx) {
            if (formType == 1 && !UserManager.getInstance().isLoggedIn()) {
                trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_LOGIN_CLICK", "CLICK");
                LoginDialogHelper.showLoginDialogForSource(getActivity(), 2);
            } else {
                trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_DISCOVERY_CLICK", "CLICK");
                ActivityStack.getInstance().finishAllExceptMain();
                LiveEventBus.get("Jump_to_the_home_key").post(0);
            }
        }
    }

    private void setupFavoriteListener() {
        // Only favourites get this callback; a changed favourite clears the flag and forces a
        // reload.
        if (formType == 1) {
            adapter.setFavoriteListener(
                    new ActionCallback() {
                        @Override
                        public void onAction(Object result) {
                            clearLoadingFlag();
                            requestLoad(null);
                        }
                    });
        }
    }

    private void scrollToIndex(int index) {
        if (index < 0) return;
        // Example: with items 3 to 8 visible and index 5, child 2 is the target, and scrolling by
        // its top offset brings it to the top.
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (index <= firstVisibleItem) {
            // Position item to top
            recyclerView.scrollToPosition(index);
        } else if (index <= lastVisibleItem) {
            // Item is visible: scroll by its offset so it reaches the top
            int top = recyclerView.getChildAt(index - firstVisibleItem).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            // Item lies below the visible range
            recyclerView.scrollToPosition(index);
        }
    }

    /**
     * "#" matches the first title whose first character is not a letter; any other value matches
     * the first title that starts with it, ignoring case. For example, for titles "abc" and "1x",
     * "#" gives 1 and "A" gives 0. It returns -1 when nothing matches.
     */
    private int indexOfLetter(String selectedLetter) {
        int index = 0;
        if (selectedLetter.equals("#")) {
            for (Episode episode : episodes) {
                char[] chars = episode.getTitle().toCharArray();
                if (chars.length > 0 && !Character.isLetter(chars[0])) {
                    return index;
                }
                index++;
            }
        } else {
            for (Episode episode : episodes) {
                if (!TextUtils.isEmpty(episode.getTitle())
                        && episode
                                .getTitle()
                                .toUpperCase()
                                .startsWith(selectedLetter.toUpperCase()))
                    return index;
                index++;
            }
        }
        return -1;
    }

    /**
     * One shared observer reloads on cache changes in both modes. Favourites also reload on
     * favourite changes, logout and login, while downloads reload only when a download finishes.
     */
    private void registerObservers() {
        Observer<Object> observer =
                new Observer<Object>() {
                    @Override
                    public void onChanged(@Nullable Object obj) {
                        if (isAdded() && !isDetached() && loading) {
                            clearLoadingFlag();
                            requestLoad(null);
                        }
                    }
                };
        LiveEventBus.get("LOCAL_EPISODE_BROADCAST_CACHE_CHANGED").observe(this, observer);
        if (formType == 1) {
            LiveEventBus.get("notification_favorite_change").observe(this, observer);
            LiveEventBus.get("mymusic.broadcast.filter.user.log.out").observe(this, observer);
            LiveEventBus.get("mymusic.broadcast.filter.login.success").observe(this, observer);
        } else {
            DownloadStatusNotifier.observe(
                    this,
                    new Observer<DownloadStatus>() {
                        @Override
                        public void onChanged(@Nullable DownloadStatus downloadStatus) {
                            // Download statuses other than the finish action are ignored.
                            if ("BROADCAST_DOWNLOAD_FIN_ACTION".equals(
                                    downloadStatus.getAction())) {
                                if (isAdded() && !isDetached() && loading) {
                                    clearLoadingFlag();
                                    requestLoad(null);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Favourites come from the user's favourite cache. For downloads, sortSelect picks the
     * DownloadCacheManager query, and an unknown value falls back to the same query as
     * alphabetical. Any other formType just returns the current list.
     */
    private List<Episode> getFavoriteOrDownloadEpisodes() {
        List<Episode> list;
        if (formType == 1) {
            list = UserManager.getInstance().getFavoriteCache().getEpisodes();
        } else if (formType == 2) {
            if ("SELECT_ALPHABETICAL".equals(sortSelect)) {
                list = DownloadCacheManager.getInstance().getEpisodesByStatus0("All");
            } else if ("SELECT_DATA_ADDED".equals(sortSelect)) {
                list = DownloadCacheManager.getInstance().getEpisodesByStatus2("All");
            } else if ("SELECT_PLAYS".equals(sortSelect)) {
                list = DownloadCacheManager.getInstance().getEpisodesByStatus1("All");
            } else {
                list = DownloadCacheManager.getInstance().getEpisodesByStatus0("All");
            }
        } else {
            list = episodes;
        }
        return list;
    }

    private boolean isSortByPlays() {
        return formType == 2 && "SELECT_PLAYS".equals(sortSelect);
    }

    private void loadData() {

        // A logged-out favourites view skips the fetch: it clears the list and shows the login
        // prompt instead.
        if (formType == 1 && !UserManager.getInstance().isLoggedIn()) {
            showLoading(false);
            episodes.clear();
            adapter.setList(null);
            updateEmptyState(0, false);
            return;
        }

        // Fills sortSelect from the stored preference when no sort has been set yet.
        if (formType == 2 && TextUtils.isEmpty(sortSelect)) {
            sortSelect =
                    PreferenceUtils.getString("offline_saves_episode_sort_select_result", "SELECT_ALPHABETICAL");
        }
        Disposable disposable =
                Observable.create(
                                new ObservableOnSubscribe<List<Episode>>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<List<Episode>> emitter)
                                            throws Exception {
                                        // Runs on the io scheduler; the field is replaced in accept
                                        // on the main thread. A null result becomes an empty list,
                                        // so size() in accept cannot fail.
                                        List<Episode> list = getFavoriteOrDownloadEpisodes();

                                        if (list == null) list = new ArrayList<>();
                                        emitter.onNext(list);
                                        emitter.onComplete();
                                    }
                                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(MainThreadScheduler.mainThread())
                        .subscribe(
                                new Consumer<List<Episode>>() {
                                    @Override
                                    public void accept(List<Episode> episodes) throws Exception {
                                        // The field is replaced even when the fragment is no
                                        // longer added, so later reads see the newest list.
                                        LibEpisodeFragment.this.episodes = episodes;
                                        // The view updates run only while the fragment is added,
                                        // so a result that arrives after detach does not change
                                        // the views.
                                        if (isAdded()) {
                                            showLoading(false);
                                            updateEmptyState(episodes.size(), true);
                                            adapter.setShowPlayTimes(isSortByPlays());
                                            adapter.setList(episodes);
                                            if (activity instanceof LibraryFavouritePodcastActivity) {
                                                LibraryFavouritePodcastActivity act =
                                                        (LibraryFavouritePodcastActivity) activity;
                                                act.reportStat(firstCreateTab);
                                            }
                                        }
                                    }
                                });
        // Adds the subscription to the base class's container when there is one.
        if (disposables != null) disposables.add(disposable);
    }

    private void showLoading(boolean isShow) {
        // INVISIBLE hides the spinner but keeps its layout space.
        if (loadingView == null) loadingView = loadBar.inflate();
        loadingView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A count above 1 uses the plural string; 0 and 1 use the single form. For example, 3 replaces
     * "{$targetNumber}" with "3". Without a context, the result is an empty string.
     */
    private String getEpisodeCountText(int count) {
        if (getContext() == null) {
            return "";
        }
        String countStr =
                count > 1
                        ? getContext().getString(R.string.replace_total_episode_count)
                        : getContext().getString(R.string.replace_total_episode_count_single);
        return FormatUtils.replaceIfNotEmpty("{$targetNumber}", count + "", countStr);
    }

    /**
     * Shows the list, the empty view or the login prompt.
     *
     * @param preHideAfterState count of episodes, or -1 to hide all views
     * @param isRemove false when the user is not logged in
     */
    private void updateEmptyState(int preHideAfterState, boolean isRemove) {
        // The states are: -1 hides everything, a positive count shows the list, 0 shows the
        // discover prompt, and isRemove false shows the login prompt.
        if (preHideAfterState == -1) {
            tovEpisode.setVisibility(View.GONE);
            slideView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else if (isRemove) {
            if (preHideAfterState > 0) {
                // The letter slider appears only for downloads sorted alphabetically, since only
                // then is the list in letter order.
                slideView.setVisibility(
                        formType == 2
                                        && "SELECT_ALPHABETICAL".equals(sortSelect)
                                ? View.VISIBLE
                                : View.GONE);
                emptyView.setVisibility(View.GONE);
                tovEpisode.setVisibility(View.VISIBLE);
            } else {
                btEmptyTx.setText(R.string.discover);
                tvEmpty.setText(R.string.library_fav_podcast_no_data);
                tovEpisode.setVisibility(View.GONE);
                slideView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_DISCOVERY_IMPRESS", "IMPRESS");
            }
        } else {
            // no login
            btEmptyTx.setText(R.string.log_in);
            tvEmpty.setText(R.string.library_fav_podcast_not_login);
            tovEpisode.setVisibility(View.GONE);
            slideView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            trackEvent("LIB_TAB_%1$s_TAB_%2$s_BUT_LOGIN_IMPRESS", "IMPRESS");
        }

        // Set the number of episodes displayed
        if (tovEpisode.getVisibility() == View.VISIBLE)
            tovEpisode.setTvTrackCount(getEpisodeCountText(preHideAfterState));
    }

    /**
     * @param action The action name at the end of the event id. For example, CLICK, IMPRESS
     */
    private void trackEvent(String eventIdFormat, String action) {
        // The tab name comes from formType; any other value makes the method return without
        // reporting.
        String tab;
        if (formType == 1) {
            tab = "Episodes";
        } else if (formType == 2) {
            tab = "Downloads";
        } else {
            tab = null;
        }

        if (TextUtils.isEmpty(tab)) return;

        // For example, "LIB_TAB_%1$s_TAB_%2$s_VISIT" with formType 2 becomes
        // "LIB_TAB_FavouritePodcasts_TAB_Downloads_VISIT".
        String eventID = String.format(eventIdFormat, "FavouritePodcasts", tab);
        EvlTracker.getInstance().reportAction(eventID, action);
    }
}
