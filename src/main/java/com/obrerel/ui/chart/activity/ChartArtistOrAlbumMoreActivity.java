/*
 * Shows a paged, ranked list of chart entries for one group, where the first page's top three
 * entries can fill an artists or albums header and the rest go into a RecyclerView. onCreate reads
 * the launch bundle, builds the adapter and scroll behaviour in initViews, then requests page 0.
 * The load-more footer fetches further pages of twelve. Each response reaches renderCols on the
 * main thread, which numbers rows through rankOffset and records loadedPageIndex. Failures go to
 * handleLoadError, which picks a retryable footer or a full-screen error view depending on whether
 * any page has been shown, and the loading and error views are inflated from stubs on first use.
 */
package com.obrerel.ui.chart.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.CollapsingToolbarLayoutRound;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.model.Col;
import com.obrerel.model.ColEntity;
import com.obrerel.model.net.ColMoreBean;
import com.obrerel.net.ResultException;
import com.obrerel.ui.chart.adapter.ChartsMoreAdapter;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ColViewUtils;
import com.obrerel.util.ToastUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.galviza.obrerel.lite.R;

import io.reactivex.disposables.Disposable;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import app.evl.tracking.EvlTracker;

import java.util.ArrayList;
import java.util.List;

public class ChartArtistOrAlbumMoreActivity extends TransBaseActivity implements View.OnClickListener {



    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tv_title)
    AlwaysMarqueeTextView tvTitle;


    @BindView(R.id.btn_back)
    ImageButton btn_back;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.error_layout_stub)
    ViewStub errorLayout;

    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;

    @BindView(R.id.top_album)
    ViewStub top_album;

    @BindView(R.id.top_artists)
    ViewStub top_artists;

    @BindView(R.id.more_bg)
    ImageView more_bg;
    @BindView(R.id.app_bar_layout)
    AppBarLayout app_bar_layout;
    @BindView(R.id.task_head)
    RelativeLayout task_head;
    @BindView(R.id.rl_title_layout)
    RelativeLayout rl_title_layout;
    @BindView(R.id.collapsing_toolbar_layout)
    CollapsingToolbarLayout collapsing_toolbar_layout;

    /**
     * Placeholder for album covers; onCreate tints its first layer with the skin colour.
     */
    Drawable defaultBg;

    /**
     * How far the app bar has collapsed, 0 when expanded up to at most 1, computed in the offset
     * listener.
     */
    private float headerOffsetRatio;

    /**
     * Pixel size for the first header album cover; the second and third covers use
     * topAlbum2Height.
     */
    private int topAlbum1Height;

    private int topAlbum2Height;

    private String titleName;
    private String grpId;
    private String colGrpId;
    private String categoryId;

    /**
     * Rank for the next list row; renderCols sets it to 4 after the header takes ranks 1 to 3 and
     * advances it once per row.
     */
    private int rankOffset = 3;

    /**
     * Set once a page returns any count other than 12; the load-more listener then ends paging
     * instead of requesting.
     */
    private boolean noMoreData;
    private boolean isCharts = true;
    /**
     * Index of the last rendered page, -1 before any; it sets the next page number, lets a
     * repeated page be skipped, and decides which error state handleLoadError shows.
     */
    private int loadedPageIndex = -1;

    private String groupType;
    private int contentId;
    private int contentType;
    private String contentName;

    ChartsMoreAdapter adapter;
    private Drawable listenIcon;
    private View errorView;
    private View loadingView;
    private String extraParam;

    /**
     * Read from the "layout" extra; 11 binds the artists header and 10 the albums header.
     */
    private int layoutType;
    private View artistsView;
    private View albumView;

    /**
     * Does nothing while the adapter, its visibility tracker or the entry is null, so header
     * binding can run before tracking is available.
     */
    private void trackColExposure(View v, Col col, int rankNumber) {
        if (adapter != null && adapter.mVisibilityTracker != null && col != null) {
            adapter.mVisibilityTracker.trackExposure(v, rankNumber, col, 0);
        }
    }

    /**
     * For example, category "Top" and key "MORE_VISIT" give
     * "MH_MUSIC_CAT_Charts_MORE_CAT_Top_MORE_VISIT".
     */
    private StringBuilder buildPageKey(String categoryId, String categoryKey) {
        return new StringBuilder().append("MH_MUSIC_CAT_").append("Charts").append("_").append("MORE").append("_CAT_")
                .append(categoryId).append("_").append(categoryKey);
    }

    /**
     * Attaches network state and the group id to a visit event for the page key; onResume passes
     * titleName as the category id, so the key holds the title.
     */
    private void sendVisitEvent(String categoryId, String discoverygetId, String categoryKey) {
        String pageKey = buildPageKey(categoryId, categoryKey).toString();
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setColGrpID(discoverygetId);
        EvlEvent visitEvent = EvlEventFactory.buildVisitEventWithData(pageKey, evtData);
        EvlTracker.getInstance().sendEvent(visitEvent);

    }

    /**
     * A page equal to loadedPageIndex is ignored, so a repeated response is not appended twice.
     * For example, with 12 entries on page 0, entries 0 to 2 feed the header as ranks 1 to 3,
     * entries 3 to 11 become rows ranked 4 to 12, and rankOffset ends at 13, so page 1's twelve
     * rows get ranks 13 to 24.
     */
    private void renderCols(ColMoreBean responseData, int requestPageIndex) {
        if(loadedPageIndex==requestPageIndex)
            return;
        // A null response or list leaves loadedPageIndex unchanged, so load-more asks for the same
        // page again.
        if (responseData != null && responseData.getCols() != null) {

            if (responseData.getCols().size() != 12) { // a short page is the last one
                noMoreData = true;
            }

            loadedPageIndex = requestPageIndex;

            if (requestPageIndex == 0) {
                List<ColEntity> bdData = new ArrayList<>();
                // Only first pages with more than three entries split off a header; the first
                // three are left out of the list for every layoutType, and only 11 and 10 bind
                // them to a header view.
                if (responseData.getCols().size() > 3) {
                    if(layoutType==11){
                        ColEntity colEntity=new ColEntity(1, responseData.getCols().get(0),responseData.getCols().get(1),responseData.getCols().get(2),titleName,colGrpId);
                        bindTopArtists(colEntity);
                    }else if(layoutType==10){
                        ColEntity colEntity=new ColEntity(1, responseData.getCols().get(0),responseData.getCols().get(1),responseData.getCols().get(2),titleName,colGrpId);
                        bindTopAlbums(colEntity);
                    }
                    rankOffset = 4;
                    for (int i = 3; i < responseData.getCols().size(); i++) {
                        ColEntity colEntity=new ColEntity(2, responseData.getCols().get(i), rankOffset,titleName,colGrpId);
                        bdData.add(colEntity);
                        rankOffset++;
                    }
                } else {
                    // Short first page: no header, rows ranked by position from 1 to n, and since
                    // it is short no later page is requested.
                    for (int i = 0; i < responseData.getCols().size(); i++) {
                        ColEntity colEntity=new ColEntity(2, responseData.getCols().get(i), i + 1,titleName,colGrpId);
                        bdData.add(colEntity);
                    }
                }
                // setList replaces any existing rows, so a page 0 that arrives after an error
                // retry starts the list afresh.
                adapter.setList(bdData);
            } else {
                // Later pages continue numbering from rankOffset and are appended.
                List<ColEntity> bdData = new ArrayList<>();
                for (int i = 0; i < responseData.getCols().size(); i++) {
                    ColEntity colEntity=new ColEntity(2, responseData.getCols().get(i), rankOffset,titleName,colGrpId);
                    bdData.add(colEntity);
                    rankOffset++;
                }
                adapter.addData(bdData);
            }
        }
    }

    /**
     * Nothing happens once the activity is finishing.
     */
    private void handleLoadError(ResultException e) {

        if (isFinishing()) {
            return;
        }

        // With a page already shown, load-more is marked failed so the page can be retried;
        // otherwise load-more is ended.
        if (loadedPageIndex >= 0) {
            adapter.getLoadMoreModule().loadMoreFail();
        } else {
            adapter.getLoadMoreModule().loadMoreEnd(true);
        }

        // Any code other than 2 shows its description as a toast.
        int code = e.getCode();
        if (2 != code)
            ToastUtils.postToastText(e.getDesc());

        // Both views are hidden first, and the error view comes back only when no page has
        // rendered, so an already loaded list stays visible.
        showLoading(false);
        showError(false);

        if (loadedPageIndex < 0) {
            showError(true);
        }
    }

    /**
     * Only for the "search_all_artists" group are the content id, type and name handed to the
     * adapter; other groups leave them unset.
     */
    private void applySearchAllArtists() {
        if ("search_all_artists".equals(groupType)) {
            adapter.setGroupType(groupType);
            adapter.setContentId(contentId);
            adapter.setContentType(contentType);
            adapter.setContentName(contentName);
        }
    }

    /**
     * Requests one page of 12 entries for grpId on the io scheduler and handles the result on the
     * main thread. The 12 must match the count renderCols uses to detect the last page.
     */
    private void loadPage(final int page) {
        extraParam = "";
        // the result is not used; a non-numeric category id still throws here
        if(categoryId!=null)
            Integer.parseInt(categoryId);

        ApiClient.getMainApi().getMoreCols(
                page, 12,
                grpId,
                extraParam,
                null).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler
                .mainThread()).subscribe(new ErrorObserver<ColMoreBean>() {
            @Override
            protected void onFailure(ResultException error) {
                handleLoadError(error);
            }

            @Override
            protected void onData(ColMoreBean data) {
                // Results arriving after finish are dropped so views of a closing screen are not
                // touched.
                if (isFinishing()) {
                    return;
                }

                showLoading(false);
                showError(false);

                // Page 0 is started by onCreate or the error retry, not by the footer, so only
                // later pages complete the load-more state.
                if (page > 0) {
                    adapter.getLoadMoreModule().loadMoreComplete();
                }

                renderCols(data, page);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Registers the subscription in compositeDisposable.
                compositeDisposable.add(d);
            }


        });
    }


    /**
     * A ViewStub can be inflated only once, so the inflated view is cached; hiding uses INVISIBLE,
     * which keeps its layout space.
     */
    private void showLoading(boolean show) {
        if (loadingView == null) {
            loadingView = loadBar.inflate();
        }

        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showError(boolean show) {
        if (errorView == null) {
            errorView = errorLayout.inflate();
        }

        // The retry click hides the error, shows loading and restarts from page 0; the listener is
        // set again each time the view is shown.
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.INVISIBLE);
                    showLoading(true);
                    loadPage(0);
                }
            });
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each slot gets its entry as tag for itemClickListener, plus a 150 by 150 image, name and
     * play count. Unlike bindTopAlbums there is no null check, so all three entries must be
     * present. Exposures use ranks -1, -2 and -3, apart from list ranks, which start at 1.
     */
    private void bindTopArtists(ColEntity colEntity) {
          if (artistsView == null) {
              artistsView = top_artists.inflate();
          }
          Col bdBillBoardObj=colEntity.colsList.get(0);
          Col bdBillBoardObj2=colEntity.colsList.get(1);
          Col bdBillBoardObj3=colEntity.colsList.get(2);
          RelativeLayout l1 = artistsView.findViewById(R.id.l1);
          RelativeLayout l2 = artistsView.findViewById(R.id.l2);
          RelativeLayout l3 = artistsView.findViewById(R.id.l3);
          l1.setTag(bdBillBoardObj);
          l2.setTag(bdBillBoardObj2);
          l3.setTag(bdBillBoardObj3);
          l1.setOnClickListener(itemClickListener);
          l2.setOnClickListener(itemClickListener);
          l3.setOnClickListener(itemClickListener);
          ImageView art1=artistsView.findViewById(R.id.artist_cover_1);
          TextView playCount1=artistsView.findViewById(R.id.play_count_1);
          TextView artistNanme1=artistsView.findViewById(R.id.artist_name_1);

          ImageView art2=artistsView.findViewById(R.id.artist_cover_2);
          TextView playCount2=artistsView.findViewById(R.id.play_count_2);
          TextView artistNanme2=artistsView.findViewById(R.id.artist_name_2);

          ImageView art3=artistsView.findViewById(R.id.artist_cover_3);
          TextView playCount3=artistsView.findViewById(R.id.play_count_3);
          TextView artistNanme3=artistsView.findViewById(R.id.artist_name_3);

          ColViewUtils.loadColImage(getBaseContext(),bdBillBoardObj,art1,"_150_150.");
          ColViewUtils.loadColImage(getBaseContext(),bdBillBoardObj2,art2,"_150_150.");
          ColViewUtils.loadColImage(getBaseContext(),bdBillBoardObj3,art3,"_150_150.");
          artistNanme1.setText(bdBillBoardObj.getName());
          artistNanme2.setText(bdBillBoardObj2.getName());
          artistNanme3.setText(bdBillBoardObj3.getName());

          ColViewUtils.setFormattedPlayCount(playCount1,bdBillBoardObj.getStreamCount(),listenIcon);
          ColViewUtils.setFormattedPlayCount(playCount2,bdBillBoardObj2.getStreamCount(),listenIcon);
          ColViewUtils.setFormattedPlayCount(playCount3,bdBillBoardObj3.getStreamCount(),listenIcon);

          trackColExposure(l1, bdBillBoardObj, -1);
          trackColExposure(l2, bdBillBoardObj2, -2);
          trackColExposure(l3, bdBillBoardObj3, -3);

    }

    /**
     * Only the back button is registered here; it closes the screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        }
    }

    /**
     * Requires the intent to carry a "data" bundle. initViews must run before loadPage because it
     * creates the adapter that renderCols writes to; listenIcon and defaultBg are prepared before
     * any response can reach the header binders.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts_more);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getBundleExtra("data");
        grpId = bundle.getString("grpID");
        categoryId =bundle.getString("categoryID");
        titleName = bundle.getString("titleName");
        layoutType = bundle.getInt("layout",0);
        colGrpId=bundle.getString("colGrpID");
        isCharts = bundle.getBoolean("isCharts");

        groupType = bundle.getString("groupType");
        contentId = bundle.getInt("discovery_content_id");
        contentType = bundle.getInt("contentType");
        contentName = bundle.getString("contentName");
        initViews();
        noMoreData = false;

        topAlbum1Height = getResources().getDimensionPixelSize(R.dimen.item_charts_top_album_1_h);
        topAlbum2Height = getResources().getDimensionPixelSize(R.dimen.item_charts_top_album_2_h);

        // Layer 0 must be a GradientDrawable for these casts to hold; it takes the skin colour.
        defaultBg = getResources().getDrawable(R.drawable.item_chart_default_bg);
        ((GradientDrawable) ((LayerDrawable) defaultBg).getDrawable(0)).setColor(SkinAttribute.imgColor10);

        // Tinted once and shared by every play count label.
        listenIcon = getResources().getDrawable(R.drawable.listen_icon2);
        listenIcon.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
        task_head.setBackgroundColor(SkinAttribute.imgColor2_01);

        showLoading(true);
        loadPage(0);

    }

    /**
     * Sends a visit event every time the screen resumes, not only after creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sendVisitEvent(titleName, colGrpId, "MORE_VISIT");
    }

    /**
     * The adapter starts with no data. The bound toolbar becomes the action bar, whose height the
     * header fade relies on.
     */
    public void initViews() {
        tvTitle.setText(titleName);
        btn_back.setOnClickListener(this);
        adapter = new ChartsMoreAdapter(this, null, layoutType,titleName);
        adapter.setSourceEvtData(getSourceData());

        CollapsingToolbarLayoutRound toolbarLayout = findViewById(R.id.collapsing_toolbar_layout);
        toolbarLayout.setTitleEnabled(false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(this.toolbar);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);

        // fades the header out as the app bar collapses
        app_bar_layout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset > appBarLayout.getHeight() * 2) {
                    return;
                }
                // The ratio needs the action bar height, so nothing is done before one is set.
                if (getSupportActionBar() == null) {
                    return;
                }
                int actionBarHeight = getSupportActionBar().getHeight();
                // verticalOffset is 0 when expanded and negative while collapsing, and the divisor
                // is negative too, so the ratio rises from 0. For example, with bar 600, action
                // bar 150 and offset -225, the ratio is -225 / -450 = 0.5 and alpha 0.5; Math.min
                // caps it at 1.
                headerOffsetRatio = Math.min(1.0f, verticalOffset / (float) (actionBarHeight - appBarLayout.getHeight()));
                task_head.setAlpha(1.0f - headerOffsetRatio);
                // Rechecks which rows count as exposed after the scroll moved them.
                adapter.checkVisibility(false);
            }
        });

        // commitAllowingStateLoss lets the replace go through even after state has been saved.
        PlayBarFragment playCtrlBarFragment = PlayBarFragment.newInstance(true);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_play_ctrl_bar, playCtrlBarFragment, "PlayCtrlBarFragment")
                .commitAllowingStateLoss();
        adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (noMoreData) {
                    adapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    // One past the last rendered page, so after a failed load the same page is
                    // requested again.
                    int page = loadedPageIndex + 1;
                    loadPage(page);
                }
            }
        });
        // Runs after the adapter exists because it sets fields on it.
        applySearchAllArtists();
    }

    /**
     * Shared by every header slot; the tag set during binding supplies the Col, so a view without
     * a Col tag would fail the cast.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Col col = (Col) v.getTag();
            ColViewUtils.onColClicked(v,ChartArtistOrAlbumMoreActivity.this,col,titleName,colGrpId,getSourceData());
        }
    };

    /**
     * Each of the three slots is skipped when its entry is null. Both the outer item and its inner
     * layout carry the entry and open it on click. The first cover is sized with topAlbum1Height
     * and the other two with topAlbum2Height, and exposure ranks are -1 to -3 as in the artists
     * header.
     */
    protected void bindTopAlbums(ColEntity colEntity) {
        if (albumView == null) {
            albumView = top_album.inflate();
        }
        Col col = colEntity.colsList.get(0);
        Col col2 = colEntity.colsList.get(1);
        Col col3 = colEntity.colsList.get(2);

        if (col != null) {
            RelativeLayout item = albumView.findViewById(R.id.item_1);
            item.setTag(col);
            item.setOnClickListener(itemClickListener);
            LinearLayout l1 =albumView.findViewById(R.id.l1);
            l1.setTag(col);
            l1.setOnClickListener(itemClickListener);
            ColViewUtils.setColOwnerName(col, (TextView) albumView.findViewById(R.id.artist_name_1));
            ImageView art=albumView.findViewById(R.id.album_cover_1);
            TextView topAlbumText_1=albumView.findViewById(R.id.play_count_1);
            TextView topAlbumArtist_1=albumView.findViewById(R.id.album_name_1);
            ColViewUtils.setFormattedPlayCount(topAlbumText_1, col.getStreamCount(), listenIcon);
            ColViewUtils.setColName(col, topAlbumArtist_1);
            ColViewUtils.loadColSquareImageWithSuffixSized(getBaseContext(),col,art,topAlbum1Height, defaultBg,"_150_150.");
            trackColExposure(item, col, -1);
        }

        if (col2 != null) {
            RelativeLayout item = albumView.findViewById(R.id.item_2);
            item.setTag(col2);
            item.setOnClickListener(itemClickListener);

            LinearLayout l2 =albumView.findViewById(R.id.l2);
            l2.setTag(col2);
            l2.setOnClickListener(itemClickListener);

            ColViewUtils.setColOwnerName(col2, (TextView) albumView.findViewById(R.id.artist_name_2));
            ImageView art=albumView.findViewById(R.id.album_cover_2);
            TextView topAlbumText_2=albumView.findViewById(R.id.play_count_2);
            TextView topAlbumArtist_2=albumView.findViewById(R.id.album_name_2);
            ColViewUtils.loadColSquareImageWithSuffixSized(getBaseContext(),col2,art,topAlbum2Height, defaultBg,"_150_150.");
            ColViewUtils.setColName(col2, topAlbumArtist_2);
            ColViewUtils.setFormattedPlayCount(topAlbumText_2, col2.getStreamCount(), listenIcon);
            trackColExposure(item, col2, -2);
        }

        if (col3 != null) {
            RelativeLayout item = albumView.findViewById(R.id.item_3);
            item.setTag(col3);
            item.setOnClickListener(itemClickListener);

            LinearLayout l3 =albumView.findViewById(R.id.l3);
            l3.setTag(col3);
            l3.setOnClickListener(itemClickListener);

            ColViewUtils.setColOwnerName(col3, (TextView) albumView.findViewById(R.id.artist_name_3));
            ImageView art=albumView.findViewById(R.id.album_cover_3);
            TextView topAlbumText_2=albumView.findViewById(R.id.play_count_3);
            TextView topAlbumArtist_3=albumView.findViewById(R.id.album_name_3);
            ColViewUtils.loadColSquareImageWithSuffixSized(getBaseContext(),col3,art,topAlbum2Height, defaultBg,"_150_150.");
            ColViewUtils.setColName(col3, topAlbumArtist_3);
            ColViewUtils.setFormattedPlayCount(topAlbumText_2, col3.getStreamCount(), listenIcon);
            trackColExposure(item, col3, -3);
        }
    }







}
