/*
 * Runs the new-user guide screen, a three-column grid of recommendations. The grid is seeded from
 * a response in the launching intent and extended page by page from the server while the user
 * scrolls. Every selection change re-reads recommendList to set the done button, which stays
 * disabled until something is selected. Done shows a lazily inflated transition view with the
 * selected items and a ChooseCallback, through which the activity creates a collection and then
 * opens its detail or the main screen; skip goes straight to main. Visit and click events are sent
 * to the tracker along the way.
 */
package com.obrerel.ui.guide;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evl.tracking.EvlTracker;
import app.net.ApiClient;
import app.net.ErrorObserver;
import app.recommend.CompletionCallback;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.function.GuideLoadMoreView;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.RecommendData;
import com.obrerel.model.net.BaseBean;
import com.obrerel.model.net.NewCreateColResponse;
import com.obrerel.model.net.NewGuideRecommendResponse;
import com.obrerel.net.ResultException;
import com.obrerel.ui.guide.adapter.NewGuidePageAdapter;
import com.obrerel.ui.guide.adapter.SelectionListener;
import com.obrerel.ui.guide.widget.NewGuideExcessiveView;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import handler.HandlerProvider;
import app.guide.util.RecommendDataUtils;
import prefs.PreferenceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewGuidePageActivity extends TransBaseActivity {
  /**
   * Intent extra key; only a NewGuideRecommendResponse stored under it is read, and any other
   * value is ignored by loadIntentData.
   */
  public static String EXTRA_RECOMMEND_DATA = "RECOMMEND_DATA";

  /**
   * Handed to the adapter at construction. loadIntentData edits this list directly and then
   * notifies the adapter, and the selection checks for the done button read it.
   */
  private final List<RecommendData> recommendList = new ArrayList<>();
  private NewGuidePageAdapter adapter;
  private Handler handler5;
  /**
   * Page index sent with the next load-more request. It starts at 0 and is replaced by the intent
   * response's next page, and later by a server response only when that response says more pages
   * exist.
   */
  private int nextPage = 0;
  /**
   * Inflated from its ViewStub on the first done click and kept here, because a ViewStub can be
   * inflated only once.
   */
  private NewGuideExcessiveView excessiveView;

  private void initViews() {
    TextView title = findViewById(R.id.title_tv);
    ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
    // The title's top margin becomes 10dp plus the status bar height so it sits below the status
    // bar; other layout param types are left untouched.
    if (layoutParams instanceof ConstraintLayout.LayoutParams) {
      ((ConstraintLayout.LayoutParams) layoutParams).topMargin =
          AppUtils2.dpToPx(10.0F) + DensityUtils.getStatusBarHeight(this);
    }

    initRecyclerView();

    TextView doneView = findViewById(R.id.jump_home_done);
    // Starts disabled with the "please select" text, since nothing is selected when the screen
    // opens.
    setDoneButtonState(false, doneView);
    doneView.setOnClickListener(this::onDoneClick);

    View skipView = findViewById(R.id.skip);
    // The skip view may be absent from the layout, so its listener is set only when it is found.
    if (skipView != null) {
      skipView.setOnClickListener(this::onSkipClick);
    }
  }

  private void onDoneClick(View view) {
    if (excessiveView == null) {
      ViewStub viewStub = (ViewStub) findViewById(R.id.guide_excessive_view_stub);
      excessiveView = (NewGuideExcessiveView) viewStub.inflate();
    }
    reportClick("NEWGUIDE2_TAG_DONE_CLICK");
    // Nothing is shown when getSelected returns null; a fresh ChooseCallback is passed on every
    // click.
    List<RecommendData> dataList = RecommendDataUtils.getSelected(recommendList);
    if (dataList != null && excessiveView != null) {
      excessiveView.setVisibility(View.VISIBLE);
      excessiveView.setChooseData(dataList, new ChooseCallback(this));
    }
  }

  private void onSkipClick(View view) {
    reportClick("NEWGUIDE2_TAG_SKIP_CLICK");
    goToMain();
  }

  private void initRecyclerView() {
    handler5 = HandlerProvider.getHandler();

    // Any selection change recomputes the done button from the whole list rather than from the
    // changed item.
    SelectionListener selectionListener =
        () -> refreshDoneButton();

    RecyclerView recyclerView = findViewById(R.id.recycler_view);
    GridLayoutManager gridLayoutManager =
        new GridLayoutManager(this, 3);
    recyclerView.setLayoutManager(gridLayoutManager);
    adapter = new NewGuidePageAdapter(recommendList, selectionListener);
    adapter.getLoadMoreModule().setLoadMoreView(new GuideLoadMoreView());
    adapter.getLoadMoreModule().setAutoLoadMore(true);
    // Load-more fires a few items (3) before the end of the list is reached instead of at the very
    // last item.
    adapter.getLoadMoreModule().setPreLoadNumber(3);
    recyclerView.setAdapter(adapter);

    adapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadMoreRecommend());
  }

  private void loadMoreRecommend() {
    // Requests 15 items from page nextPage on the io scheduler and delivers the result on the main
    // thread, so the list and adapter are changed on the UI thread.
    ApiClient.getMainApi()
        .getNewGuideRecommend(nextPage, 15)
        .subscribeOn(Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
            new ErrorObserver<BaseBean<NewGuideRecommendResponse>>() {
              @Override
              protected void onFailure(ResultException e) {
                // A failed request turns paging off for the rest of the screen's life, ends the
                // loading footer state and shows the error description as a toast.
                disableLoadMore();
                adapter.getLoadMoreModule().loadMoreComplete();
                ToastUtils.postToastText(e.getDesc());
              }

              @Override
              protected void onData(BaseBean<NewGuideRecommendResponse> result) {
                if (result != null && result.isSuccess()) {
                  if (result.getData() != null
                      && result.getData().getItemList() != null
                      && result.getData().getItemList().size() > 0) {
                    // The server's isLoadMore flag decides whether scrolling can request another
                    // page.
                    adapter.getLoadMoreModule().setEnableLoadMore(result.getData().isLoadMore());
                    // Only items returned by filterNewItems are appended. If none come back,
                    // nothing is added, but nextPage still advances, so the next request moves on
                    // to the following page.
                    List<RecommendData> filterData =
                        RecommendDataUtils.filterNewItems(
                            recommendList, result.getData().getItemList());
                    if (filterData.size() > 0) {
                      adapter.addData(filterData);
                    }
                    if (result.getData().isLoadMore()) {
                      nextPage = result.getData().getNextPage();
                    }
                  } else {
                    // A missing data object, a null item list or an empty item list is treated as
                    // the end of paging, as is an unsuccessful result.
                    disableLoadMore();
                  }
                } else {
                  disableLoadMore();
                }
                // Reached on every onData path so the footer always leaves its loading state.
                adapter.getLoadMoreModule().loadMoreComplete();
              }
            });
  }

  private void disableLoadMore() {
    adapter.getLoadMoreModule().setEnableLoadMore(false);
    // Refreshes the last data item after paging is switched off.
    adapter.notifyItemChanged(recommendList.size() - 1);
  }

  private void setDoneButtonState(boolean isEnable, TextView view) {
    Drawable background =
        ContextCompat.getDrawable(
            MusicApplication.getInstance(),
            R.drawable.bg_guide_done);
    // Enabled shows the "done" string, and disabled shows the "please select" prompt.
    String desc = isEnable ?
            getResources().getString(R.string.done) : getResources().getString(R.string.new_guide_please_select);
    if (background instanceof GradientDrawable) {
      try {
        int color;
        // Teal fill when enabled, dark grey when disabled. Any exception while colouring is
        // ignored and the drawable keeps its own colour.
        if (isEnable) {
          color = Color.parseColor("#00ffff");
        } else {
          color = Color.parseColor("#56585E");
        }
        ((GradientDrawable) background).setColor(color);
      } catch (Exception e) {
      }
    }
    view.setText(desc);
    view.setBackground(background);
    // A disabled button takes no clicks, so onDoneClick runs only after something has been
    // selected.
    view.setEnabled(isEnable);
  }

  private void refreshDoneButton() {
    TextView doneView = findViewById(R.id.jump_home_done);
    // The button is enabled exactly when hasSelection finds a selection anywhere in the loaded
    // list.
    boolean isEnable = RecommendDataUtils.hasSelection(recommendList);
    setDoneButtonState(isEnable, doneView);
  }

  final void createCollection(List<RecommendData> items, CompletionCallback callback) {
    // A null or empty choice reports failure with the -1 sentinel at once, without a network call.
    if (items == null || items.size() == 0) {
      if (callback != null) {
        callback.onComplete(false, -1L);
      }
      return;
    }
    // The chosen items are grouped, then serialized into the request body string.
    String data = RecommendDataUtils.serialize(RecommendDataUtils.groupSelection(items));
    // When serialization yields null, the method returns without invoking the callback.
    if (data == null) {
      return;
    }
    ApiClient.getMainApi()
        .createNewGuideCol(data)
        .subscribeOn(Schedulers.io())
        .observeOn(MainThreadScheduler.mainThread())
        .subscribe(
            new ErrorObserver<BaseBean<NewCreateColResponse>>() {
              @Override
              protected void onFailure(ResultException e) {
                if (callback != null) {
                  callback.onComplete(false, -1L);
                }
              }

              @Override
              protected void onData(BaseBean<NewCreateColResponse> result) {
                // Success needs a non-null result that reports success and carries data; every
                // other outcome, including a network failure, reports false with -1.
                boolean success = result != null && result.isSuccess() && result.getData() != null;
                if (success) {
                  if (callback != null) {
                    callback.onComplete(true, result.getData().getColID());
                  }
                } else {
                  if (callback != null) {
                    callback.onComplete(false, -1L);
                  }
                }
              }
            });
  }

  final void goToColDetail(long colId) {
    // -1 is the "no collection" sentinel used by createCollection, so it falls back to the main
    // screen. Otherwise MainActivity is told to open the collection detail for colId.
    if (colId != -1L) {
      Intent intent = new Intent(this, MainActivity.class);
      intent.putExtra("isSkipColDetail", true);
      intent.putExtra("colId", colId);
      intent.putExtra("intent_check_notification_permission", true);
      startActivity(intent);
      // Finishing the guide keeps the back button from returning to it.
      finish();
    } else {
      goToMain();
    }
  }

  final void goToMain() {
    Intent intent = new Intent(this, MainActivity.class);
    intent.putExtra("intent_check_notification_permission", true);
    startActivity(intent);
    finish();
  }

  final void reportVisit(String evtCode) {
    // Any exception while building or sending the event is swallowed, so tracking problems do not
    // interrupt the guide.
    try {
      EvtData data = new EvtData();
      data.setNetworkState();
      EvlEvent event = EvlEventFactory.buildVisitEventWithData(evtCode, data);
      EvlTracker.getInstance().sendEvent(event);
    } catch (Exception e) {
    }
  }

  private void reportClick(String evtCode) {
    try {
      EvtData data = new EvtData();
      data.setNetworkState();
      EvlEvent event = EvlEventFactory.buildClickEventWithData(evtCode, data);
      EvlTracker.getInstance().sendEvent(event);
    } catch (Exception e) {
    }
  }

  private void loadIntentData() {
    Intent intent = getIntent();
    // Any other type, or a missing extra, leaves the list empty and nextPage at 0.
    Serializable s = intent.getSerializableExtra(EXTRA_RECOMMEND_DATA);
    if (s instanceof NewGuideRecommendResponse) {
      // Replaces the list contents, then notifies the inserted range. For example, 12 items give
      // notifyItemRangeInserted(0, 12).
      this.recommendList.clear();
      NewGuideRecommendResponse response = (NewGuideRecommendResponse) s;
      this.recommendList.addAll(response.getItemList());
      this.nextPage = response.getNextPage();
      adapter.notifyItemRangeInserted(0, recommendList.size());
      adapter.getLoadMoreModule().setEnableLoadMore(response.isLoadMore());
      adapter.getLoadMoreModule().loadMoreComplete();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_new_guide_page);
    // Both guide preference flags are reset to false each time this screen is created.
    PreferenceUtils.putBoolean("new_guide_user_play", false);
    PreferenceUtils.putBoolean("new_guide_flag", false);
    // initViews must run first: loadIntentData uses the adapter that initRecyclerView creates, and
    // would fail on a null adapter otherwise.
    initViews();
    loadIntentData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (adapter != null) {
      // A null listener detaches the selection callback from the adapter and from both item
      // providers.
      adapter.setClickItemListener(null);
    }
    if (handler5 != null) {
      // Drops every pending callback and message on the handler taken in initRecyclerView.
      handler5.removeCallbacksAndMessages(null);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Sent on every resume, not only on first creation.
    reportVisit("NEWGUIDE2_TAG_VISIT");
  }
}
