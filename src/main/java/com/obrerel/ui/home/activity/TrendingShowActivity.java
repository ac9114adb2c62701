/*
 * Shows the trending shows of one category, taken from the TrendingHomeBean passed by start.
 * onCreate reads the bean, builds the list, adapter, load-more footer and play bar in initViews,
 * then requests page 0. loadShows fetches on an IO thread and hands results on the main thread to
 * onShowsLoaded, or to the failure branch, which shows a full-screen error or a failed footer.
 * showCache records each loaded page and the end flag that the load-more listener reads. The
 * loading and error views are inflated from ViewStubs on first use.
 */
package com.obrerel.ui.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.recyclerview.TopSpacingDecoration;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.model.net.TrendingShowBean;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.PageWindow;
import com.obrerel.ui.home.adapter.TrendingShowItemAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import trending.TrendingTracker;

public class TrendingShowActivity extends TransBaseActivity implements View.OnClickListener {

   private TrendingShowItemAdapter adapter;

   private String title;
   private int type;
   private int categoryId;
   /**
    * Filled in onShowsLoaded; the load-more listener reads its end flag and uses getPageCount() as
    * the next page number.
    */
   private PageWindow<ShowDTO> showCache;
   private SourceEvtData sourceEvtData;
   /**
    * Null when the bean extra is missing; onResume then skips tracking and the adapter is given
    * null.
    */
   TrendingHomeBean trendingBean;

   @BindView(R.id.btn_back)
   ImageButton btn_back;

   @BindView(R.id.tv_empty_hint)
   TextView tvEmptyHint;

   @BindView(R.id.content_layout)
   RelativeLayout content_layout;

   @BindView(R.id.tv_title)
   AlwaysMarqueeTextView tvTitle;

   @BindView(R.id.recycler_bottom)
   RecyclerView recyclerBottom;

   @BindView(R.id.error_layout_stub)
   ViewStub errorLayout;

   @BindView(R.id.loading_progressbar_stub)
   ViewStub loadBar;
   /**
    * Kept after the first inflate, because a ViewStub leaves the layout once inflated and cannot
    * be inflated again.
    */
   private View loadingView;
   private View errorView;

   public TrendingShowActivity() {
      this.showCache = new PageWindow<>(12);
   }

   public static void start(Context context, TrendingHomeBean bean, SourceEvtData sourceEvtData) {
      Intent starter = new Intent(context, TrendingShowActivity.class);
      // Sent as a Serializable extra and read back under the same key in onCreate.
      starter.putExtra("bean", bean);
      starter.putExtra("SOURCE_EVTDATA_KEY", sourceEvtData);
      context.startActivity(starter);
   }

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
      if (show) {
         errorView.setVisibility(View.VISIBLE);
         // Tapping the error hides it and reloads from page 0, so a successful retry replaces the
         // list rather than appending.
         errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               errorView.setVisibility(View.INVISIBLE);
               showLoading(true);
               loadShows(0, categoryId);
            }
         });
      } else {
         errorView.setVisibility(View.INVISIBLE);
      }
   }


   @Override
   public void onClick(View view) {
      switch (view.getId()) {
         case R.id.btn_back:
            finish();
            break;
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_album_detail);
      ButterKnife.bind(this);

      trendingBean = (TrendingHomeBean) getIntent().getSerializableExtra("bean");
      // Without the extra, categoryId stays 0 and title stays null, and category 0 is still
      // requested.
      if (trendingBean != null) {
         categoryId = trendingBean.categoryId;
         title = trendingBean.mainTitle;
         type = trendingBean.type;
      }

      initViews();
      showLoading(true);
      loadShows(0, categoryId);
   }

   @Override
   public void onPause() {
      super.onPause();
      if (adapter != null && adapter.mVisibilityTracker != null) {
         adapter.mVisibilityTracker.checkAll();
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      // Counted on every resume, so coming back to this screen records another visit.
      if (trendingBean != null) TrendingTracker.trackMoreVisit(trendingBean.categoryId);
      if (adapter != null && adapter.mVisibilityTracker != null) {
         adapter.mVisibilityTracker.checkAuto();
      }
   }

   public void initViews() {
      tvTitle.setText(title);
      btn_back.setOnClickListener(this);

      recyclerBottom.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
      recyclerBottom.addItemDecoration(new TopSpacingDecoration());
      adapter = new TrendingShowItemAdapter(this, trendingBean);
      recyclerBottom.setAdapter(adapter);
      // For a title of Pop this gives MH_TRENDING_CAT_Pop_MORE; a null title gives
      // MH_TRENDING_CAT_null_MORE.
      String path = "MH_TRENDING_CAT_" + title + "_MORE";
      getTrackPoint().bindSingleAdapter(recyclerBottom, adapter, path, null);
      // Stored as text: category 7 becomes "7".
      adapter.groupId = "" + categoryId;
      adapter.extendArgs = title;
      sourceEvtData = getSourceData();
      adapter.setSourceEvtData(sourceEvtData);
      setupLoadMore();

      // commitAllowingStateLoss lets the transaction commit even after state was saved, at the
      // cost of it being lost if the activity is restored.
      getSupportFragmentManager().beginTransaction()
              .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment")
              .commitAllowingStateLoss();

      // Observed with the activity as lifecycle owner, so updates stop when it is destroyed; each
      // status change redraws every row.
      LiveEventBus.get("playing.status.changed.action", String.class).observe(this, new Observer<String>() {
         @Override
         public void onChanged(String action) {
            if (adapter != null) adapter.notifyDataSetChanged();
         }
      });
   }

   private void setupLoadMore() {
      adapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
      adapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
         @Override
         public void onLoadMore() {
            // After any successful load the end flag is already set, so this branch stops the
            // footer instead of fetching.
            if (showCache.isReachedEnd()) {
               adapter.getLoadMoreModule().loadMoreEnd(true);
            } else {
               loadShows(showCache.getPageCount(), categoryId);
            }
         }
      });
   }

   private void onShowsLoaded(BaseBean<TrendingShowBean> m, int page) {
      showLoading(false);
      showError(false);
      // The footer is completed even when the response has no data, so it does not stay in the
      // loading state.
      adapter.getLoadMoreModule().loadMoreComplete();
      if (m != null && m.data != null && m.data.data != null) {
         // Page 0 replaces the list, which covers the error retry; later pages append.
         if (page == 0) {
            adapter.setList(m.data.data);
         } else {
            adapter.addData(m.data.data);
         }
         showCache.loadPage(page, m.data.data);
         // Every successful load marks the end, so later load-more calls end the footer instead of
         // requesting.
         showCache.setReachedEnd(true);
         // The empty hint follows the total held in showCache, not just this page's size.
         if (showCache.getTotalCount() == 0) {
            tvEmptyHint.setVisibility(View.VISIBLE);
         } else {
            tvEmptyHint.setVisibility(View.GONE);
         }


      }
   }


   private void loadShows(int page, int categoryId) {
     // Only categoryId goes into the request; page is used in the callbacks to choose between
     // replacing and appending, and between the two error displays.
     ApiClient.getMainApi().getTrendingShows(categoryId)
             .subscribeOn(Schedulers.io())
             .observeOn(MainThreadScheduler.mainThread())
             .subscribe(new ErrorObserver<BaseBean<TrendingShowBean>>() {
                @Override
                protected void onFailure(ResultException e) {
                   // Results arriving while the activity is finishing are dropped so its views are
                   // not touched.
                   if (isFinishing()) return;
                   showLoading(false);
                   // Only a failed first page shows the full-screen error. Later pages stop the
                   // spinner and fail the footer.
                   if (page == 0) showError(true);
                   else adapter.getLoadMoreModule().loadMoreFail();
                }

                @Override
                protected void onData(BaseBean<TrendingShowBean> m) {
                   if (isFinishing()) return;
                   onShowsLoaded(m, page);
                }
             });

   }
}
