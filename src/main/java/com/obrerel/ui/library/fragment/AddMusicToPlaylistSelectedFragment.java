/*
 * Shows the songs of one chosen collection so the user can add them to a playlist, leaving out
 * songs the host activity reports as already in that playlist. The collection arrives through the
 * fragment arguments. onViewCreated builds the adapter through the host activity and calls
 * loadColMusics, which reads a local source chosen by collection type or falls back to network
 * requests. Network pages land in musicPages, are filtered, then handed to the adapter, and the
 * load-more listener asks for further pages through loadPlaylistMusics. Empty, error and loading
 * views are toggled along the way.
 */
package com.obrerel.ui.library.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.lib.util.ContentCodec;
import com.obrerel.model.Col;
import com.obrerel.model.Music;
import com.obrerel.model.net.DetailColBean;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.FavoriteCache;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.cache.LinkedPageCache;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.library.adapter.LocalMusicCommonAdapter;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import app.core.BaseAdFragment;

import app.net.ErrorObserver;

import java.util.ArrayList;
import java.util.List;

import app.content.CollectionRepository;

/**
 * 展示所选歌单中的歌曲,并过滤掉已经添加到播放列表的歌曲
 */
@SuppressLint("ValidFragment")
public class AddMusicToPlaylistSelectedFragment extends BaseAdFragment {
    private View rootView;

    @BindView(R.id.recycler)
    RecyclerView mRecyclerView;

    @BindView(R.id.error_layout)
    RelativeLayout errorLayout;

    @BindView(R.id.sons_count_tx)
    TextView addedCounts;

    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;

    @BindView(R.id.txtEmpty)
    TextView txtEmpty;

    private AddMusicToMyPlaylistActivity activity;

    /**
     * Page cache whose item list is given to the adapter; appendPage takes a page position, and
     * the network loads clear it first at position 0 so a fresh first page replaces old content.
     */
    private LinkedPageCache<Music> musicPages = new LinkedPageCache<>(30);

    private View progressView;


    /**
     * Read from the arguments in onViewCreated; if there are no arguments it stays null, so
     * nothing loads and the title is not updated.
     */
    private Col col = null;
    //记录当前播放列表id,后续请求会使用
    private String searchKeyword = "";

    /**
     * Loads a collection's detail and shows its songs minus those already in the playlist.
     * Whenever the collection has an id, it then starts a page 0 network load through
     * loadPlaylistMusics, which replaces these results on success. Load-more is kept off for a
     * part-filled first page during this call.
     */
    private void loadColDetail(final int position, SourceEvtData pData) {
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        CollectionRepository.loadColDetail(position, col.getColID(), searchKeyword, new ErrorObserver<DetailColBean>() {
            @Override
            protected void onFailure(ResultException e) {
                // The error view replaces the list only when nothing is shown yet; with songs
                // cached, a failure leaves them visible.
                if (musicPages.getItems().size() <= 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    txtEmpty.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onData(DetailColBean colBean) {
                if (colBean.getMusics() != null && colBean.getMusics().size() > 0) {
                    // Position 0 marks a first load, so earlier pages are dropped before
                    // appending.
                    if (position == 0) musicPages.clear();
                    musicPages.appendPage(position, colBean.getMusics());
                    if (musicPages.getItems() != null && activity.getLocalPlaylistMusics() != null) {
                        //显示的音乐列表中，要过滤掉已经存在播放列表中的歌曲
                        musicPages.getItems().removeAll(activity.getLocalPlaylistMusics());
                    }
                    adapter.setList(musicPages.getItems());

                    errorLayout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    adapter.updateSelectStatusList();
                    adapter.getLoadMoreModule().loadMoreComplete();
                    // Turns load-more off again when the filtered list does not fill the screen.
                    adapter.getLoadMoreModule().checkDisableLoadMoreIfNotFullPage();
                }
                //有歌单id时继续从网络加载歌单的歌曲
                //如果前面没有加载到数据，说明这个歌单是空的
                if (!TextUtils.isEmpty(col.getColID())) {
                    // Runs even after a successful detail load, so a second request always follows
                    // for collections with an id.
                    loadPlaylistMusics(0, pData);
                } else if (musicPages.size() <= 0) {
                    txtEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 网络加载已经存在播放列表的音乐
     */
    private void loadPlaylistMusics(final int position, SourceEvtData pData) {
        // The spinner is shown only for a first page; later pages rely on the load-more footer.
        if (position == 0) showLoading(true);
        EvtData evtData = new EvtData();
        evtData.setActSessionId(MusicApplication.getInstance().getSessionId());
        if (null != pData) {
            evtData.setVisitSource(pData.getVisitSource());
            evtData.setKeyword(pData.getKeyword());
        } else {
            evtData.setVisitSource("Other");
        }
        // The event data is serialised to JSON and encoded with ContentCodec before being sent
        // with the request.
        String evtRdata = ContentCodec.encode(evtData.toJson());
        CollectionRepository.fetchColFromNetwork(position, col.getColID(), searchKeyword, 30, "MUSIC", evtRdata, new ErrorObserver<DetailColBean>() {
            @Override
            protected void onFailure(ResultException e) {
                showLoading(false);
                // An error with code 1 shows its description as a toast and leaves the screen when
                // the activity is set, skipping the error-view handling below.
                if (e.getCode() == 1) {
                    if (activity != null) {
                        ToastUtils.postToastText(e.getDesc());
                        activity.onBackPressed();
                    }
                    return;
                }
                // With nothing cached the error view is shown and tapping it retries page 0;
                // otherwise the footer shows a load failure for that page.
                if (musicPages.getItems().size() <= 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    txtEmpty.setVisibility(View.GONE);
                } else {
                    adapter.notifyDataSetChanged();
                    adapter.getLoadMoreModule().loadMoreFail();
                }

            }

            @Override
            protected void onData(DetailColBean colBean) {
                showLoading(false);
                if (colBean.getMusics() != null && colBean.getMusics().size() > 0) {
                    if (position == 0) musicPages.clear();
                    musicPages.appendPage(position, colBean.getMusics());
                    //过滤掉已经存在的歌曲
                    if (activity.getLocalPlaylistMusics() != null)
                        musicPages.getItems().removeAll(activity.getLocalPlaylistMusics());
                    // Checked after filtering, so a page whose songs were all already in the
                    // playlist still shows the empty text.
                    if (musicPages.getItems().size() <= 0) {
                        txtEmpty.setVisibility(View.VISIBLE);
                    } else {
                        txtEmpty.setVisibility(View.GONE);
                    }
                    adapter.setList(musicPages.getItems());

                    adapter.updateSelectStatusList();
                    errorLayout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    // isReachedEnd decides whether the footer shows the end state or stays ready
                    // for another page.
                    if (musicPages.isReachedEnd()) {
                        adapter.getLoadMoreModule().loadMoreEnd(true);
                    } else {
                        adapter.getLoadMoreModule().loadMoreComplete();
                    }
                } else if (position == 0) {
                    txtEmpty.setVisibility(View.VISIBLE);
                } else {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                }
            }
        });
    }

    /**
     * The collection is stored under the key "col", which onViewCreated reads back.
     */
    public static AddMusicToPlaylistSelectedFragment newInstance(Col col) {
        AddMusicToPlaylistSelectedFragment fragment = new AddMusicToPlaylistSelectedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("col", col);
        fragment.setArguments(bundle);
        return fragment;
    }

    private LocalMusicCommonAdapter adapter;

    /**
     * 加载并展示歌单里面的歌曲,本地没有数据时需要网络请求
     */
    private void loadColMusics(Col col) {
        // A null playlist list is replaced with an empty one so the removeAll calls below filter
        // nothing.
        List<Music> pLocalPlaylistMusic = activity.getLocalPlaylistMusics();
        if (pLocalPlaylistMusic == null) {
            pLocalPlaylistMusic = new ArrayList<>();
        }
        // Type 10 shows the collection's own songs unfiltered, turns on the added-count label and
        // sets it to their number; three songs, for example, give the plural text with 3.
        if (col.getColType() == 10) {
            addedCounts.setVisibility(View.VISIBLE);
            musicPages.appendPage(0, col.getMusics());
            adapter.resetSelectStatusList();
            adapter.getLoadMoreModule().loadMoreEnd(true);
            if (col.getMusics().size() <= 0) {
                txtEmpty.setVisibility(View.VISIBLE);
            } else {
                txtEmpty.setVisibility(View.GONE);
            }
            updateAddedCount(col.getMusics().size());
        } else if (col.getColType() == 9) {
            //下载列表已有歌曲
            List<Music> ptMusics = Music.musicFilesToMusics(DownloadCacheManager.getInstance().getMusicList(col.getDescr()));
            if (ptMusics == null) {
                ptMusics = new ArrayList<>();
            }
            //去掉已经添加的歌曲
            ptMusics.removeAll(pLocalPlaylistMusic);
            if (ptMusics.size() <= 0) {
                txtEmpty.setVisibility(View.VISIBLE);
                return;
            } else {
                txtEmpty.setVisibility(View.GONE);
            }
            // The local branches append to the page cache without calling setList; the adapter was
            // given the cache's item list when it was created.
            musicPages.appendPage(0, ptMusics);
            adapter.resetSelectStatusList();
            // All local songs arrive as a single page, so paging is ended at once.
            adapter.getLoadMoreModule().loadMoreEnd(true);
        } else if (col.getColType() == 6) {//下载列表
            // Unlike type 9, this branch clears the cache first and takes every downloaded song.
            musicPages.clear();
            List<Music> musics = Music.musicFilesToMusics(DownloadCacheManager.getInstance().getAllMusic());

            if (musics == null) {
                musics = new ArrayList<>();
            }
            musics.removeAll(pLocalPlaylistMusic);
            if (musics.size() <= 0) {
                txtEmpty.setVisibility(View.VISIBLE);
                return;
            } else {
                txtEmpty.setVisibility(View.GONE);
            }

            musicPages.appendPage(0, musics);
            adapter.resetSelectStatusList();
            adapter.getLoadMoreModule().loadMoreEnd(true);
        } else if (col.getColType() == 7) {//我喜欢的歌曲列表
            musicPages.clear();
            FavoriteCache favCache = UserManager.getInstance().getFavoriteCache();
            // With no favorite cache this branch changes nothing, leaving the empty text as it
            // was.
            if (favCache != null) {
                List<Music> musics = favCache.getMusics();
                if (null != musics)
                    musics.removeAll(pLocalPlaylistMusic);
                if (musics == null || musics.size() <= 0) {
                    txtEmpty.setVisibility(View.VISIBLE);
                    return;
                } else {
                    txtEmpty.setVisibility(View.GONE);
                }
                musicPages.appendPage(0, musics);
                adapter.resetSelectStatusList();
                adapter.getLoadMoreModule().loadMoreEnd(true);
            }
        } else if (col.getColType() == -1) {
            // History songs are copied into a new list so filtering does not touch the history
            // cache's own list.
            List<Music> readys = new ArrayList<Music>(ItemCache.getInstance().getHistoryPlaylistCache().getHistory());
            if (readys == null)
                readys = new ArrayList<>();
            else
                readys.removeAll(pLocalPlaylistMusic);
            if (readys.size() <= 0) {
                txtEmpty.setVisibility(View.VISIBLE);
                return;
            }
            txtEmpty.setVisibility(View.GONE);
            // Holds every filtered history song; no count limit is applied here.
            ArrayList<Music> top30Songs = new ArrayList<>(readys);
            musicPages.appendPage(0, top30Songs);
            adapter.resetSelectStatusList();
            adapter.getLoadMoreModule().loadMoreEnd(true);
        } else if (col.isLocalCol()) {
            musicPages.clear();
            // Local songs for page 0 come from ItemCache; null sends the load to the network
            // through loadColDetail instead.
            List<Music> mls = ItemCache.getInstance().loadMusics(col.getColID(), col.getLocalColID(), 0);
            if (mls == null) {
                if (getActivity() != null)
                    loadColDetail(0, ((BaseActivity) getActivity()).getSourceData());
                return;
            }
            mls.removeAll(pLocalPlaylistMusic);
            if (mls.size() <= 0) {
                txtEmpty.setVisibility(View.VISIBLE);
                return;
            }
            txtEmpty.setVisibility(View.GONE);
            musicPages.appendPage(0, mls);
            adapter.resetSelectStatusList();
            adapter.getLoadMoreModule().loadMoreEnd(true);
        } else {
            // Any other type is fetched over the network; the list stays hidden until data
            // arrives, and no load starts if the fragment is detached.
            mRecyclerView.setVisibility(View.GONE);
            if (getActivity() != null)
                loadColDetail(0, ((BaseActivity) getActivity()).getSourceData());
        }
    }

    private void showLoading(boolean show) {
        // A ViewStub can be inflated only once, so the inflated view is kept and reused; hiding
        // uses INVISIBLE, which keeps its space.
        if (progressView == null)
            progressView = loadBar.inflate();
        progressView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Refreshes the list and restores the collection's name as the activity title, with HTML
     * markup stripped through Html.fromHtml.
     */
    @Override
    public void onCancel() {
        super.onCancel();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (col != null)
                activity.updateTitle(col.getName() == null ? "" : Html.fromHtml(col.getName()).toString());
        }
    }

    /**
     * Returns 0 when no collection is set.
     */
    public int getColType() {
        if (col != null) {
            return col.getColType();
        }
        return 0;
    }


    /**
     * Picks the singular string only for exactly 1; 0 and 2 both use the plural string, with
     * {$targetNumber} replaced by the number.
     */
    public void updateAddedCount(int count) {
        if (count != 1) {
            addedCounts.setText(FormatUtils.replaceIfNotEmpty("{$targetNumber}", count + "",
                    MusicApplication.getAppContext().getString(R.string.added_music_count)));
        } else {
            addedCounts.setText(FormatUtils.replaceIfNotEmpty("{$targetNumber}", count + "",
                    MusicApplication.getAppContext().getString(R.string.added_music_count_single)));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be AddMusicToMyPlaylistActivity or this cast throws ClassCastException;
        // its local collection id becomes searchKeyword, sent with every detail and page request.
        activity = (AddMusicToMyPlaylistActivity) context;
        searchKeyword = activity.getLocalColId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; on reuse it is detached from its old
        // parent, since a view with a parent cannot be added to another.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.addmuisc_to_playlist_selectplaylist, null);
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
    public void onDestroy() {
        // adapter is null if the view was never created, so there is no receiver to unregister.
        if (adapter != null)
            adapter.unRegisterReceiver();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (col != null)
            activity.updateTitle(col.getName() == null ? "" : Html.fromHtml(col.getName()).toString());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            col = (Col) bundle.getSerializable("col");
        }
        // Captured once here and reused by the retry and load-more listeners.
        SourceEvtData sourceData = activity.getSourceData();
        adapter = activity.createAdapter(activity, musicPages.getItems());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        adapter.setRecyclerView(mRecyclerView);

        mRecyclerView.setAdapter(adapter);

        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts from page 0 through loadPlaylistMusics, whichever path the first
                // load took.
                errorLayout.setVisibility(View.INVISIBLE);
                loadPlaylistMusics(0, sourceData);
            }
        });

        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (musicPages.isReachedEnd()) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    // The cache's page count is passed as the next position, so requests continue
                    // after the pages already cached.
                    int pageCount = musicPages.getPageCount();
                    loadPlaylistMusics(pageCount, sourceData);
                }
            }
        });

        if (col != null) {
            loadColMusics(col);//加载数据
        }
    }
}
