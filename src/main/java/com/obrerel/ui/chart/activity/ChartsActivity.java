/*
 * Shows the charts overview: every chart group from the main API, flattened into one list of title
 * and item rows for OtherChartsAdapter. initViews reads an optional Group extra for the title and
 * starts loadGroups, whose response goes to bindGroups on the main thread. A failure shows the
 * error view, and tapping it calls loadGroups again. Loading and error views come from ViewStubs
 * inflated on first use, and a visit is tracked on each resume when a group was passed.
 */
package com.obrerel.ui.chart.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.WrapContentLinearLayoutManager;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.model.ChartGroup;
import com.obrerel.model.ColEntity;
import com.obrerel.model.Group;
import com.obrerel.model.net.ChartGroupListBean;
import com.obrerel.net.ResultException;
import com.obrerel.ui.chart.adapter.OtherChartsAdapter;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;
import io.reactivex.disposables.Disposable;
import app.manager.ActivityStack;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import app.evl.tracking.EvlTracker;

import java.util.ArrayList;
import java.util.List;

public class ChartsActivity extends TransBaseActivity implements View.OnClickListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.btn_back)
    ImageButton btn_back;

    @BindView(R.id.tv_title)
    AlwaysMarqueeTextView tvTitle;

    @BindView(R.id.error_layout_stub)
    ViewStub errorLayout;

    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;
    /**
     * Views inflated from the stubs, kept because a ViewStub inflates only once.
     */
    private View errorView, loadBarView;

    private OtherChartsAdapter chartsAdapter;
    /**
     * Group passed in the intent, or null; it sets the title and the visit tag.
     */
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts);
        ButterKnife.bind(this);
        initViews();
    }

    private String getTrackCategory() {
        return "MH_MUSIC_CAT_" + "Charts" + "_" + "MORE_CAT";
    }

    /**
     * With key "Pop" the tag is MH_MUSIC_CAT_Pop_MORE_VISIT.
     */
    private String buildVisitTag(final String key) {
        return "MH_MUSIC_CAT_" + key + "_" + "MORE"+"_VISIT";
    }

    /**
     * Hides loading and error first, so a null response or a null group list leaves the list as it
     * was with neither view shown.
     */
    private void bindGroups(ChartGroupListBean bean) {
        showLoading(false);
        showErrorLayout(false);
        if (bean != null && bean.getChartGrps() != null) {
            List<ColEntity> colEntityList = new ArrayList<>();

            for (int i = 0; i < bean.getChartGrps().size(); i++) {
                ChartGroup chartGroup = bean.getChartGrps().get(i);

                // Every handled group adds a title row first, then rows by layout; groups with
                // another layout or no items add nothing. Layout 8 adds one day row per item.
                if (chartGroup.getLayout() == 8 && chartGroup.getCols().size() > 0) {
                    colEntityList.add(new ColEntity(ChartGroup.ChartType_Title, chartGroup.getCountryGrpID(), chartGroup.getLayout(), chartGroup.getValue(), chartGroup.getName(), chartGroup.getColGrpID()));
                    for (int j = 0; j < chartGroup.getCols().size(); j++) {
                        colEntityList.add(new ColEntity(ChartGroup.ChartType_Day, chartGroup.getCols().get(j), chartGroup.getName(), chartGroup.getColGrpID()));
                    }
                } else if (chartGroup.getLayout() == 9 && chartGroup.getCols().size() > 0) {
                    colEntityList.add(new ColEntity(ChartGroup.ChartType_Title, chartGroup.getCountryGrpID(), chartGroup.getLayout(), chartGroup.getValue(), chartGroup.getName(), chartGroup.getColGrpID()));
                    // Layout 9 puts up to three items in one weekly row; with more, a second
                    // weekly row takes the rest, e.g. 7 items give rows of 3 and 4.
                    if (chartGroup.getCols().size() <= 3) {
                        colEntityList.add(new ColEntity(ChartGroup.ChartType_WeeklyCharts, chartGroup.getCols(), chartGroup.getName(), chartGroup.getColGrpID()));
                    } else {
                        int col1Size = chartGroup.getCols().size();
                        colEntityList.add(new ColEntity(ChartGroup.ChartType_WeeklyCharts, chartGroup.getCols().subList(0, 3), chartGroup.getName(), chartGroup.getColGrpID()));
                        colEntityList.add(new ColEntity(ChartGroup.ChartType_WeeklyCharts, chartGroup.getCols().subList(3, col1Size), chartGroup.getName(), chartGroup.getColGrpID()));
                    }
                } else if (chartGroup.getLayout() == 10 && chartGroup.getCols().size() > 0) {
                    colEntityList.add(new ColEntity(ChartGroup.ChartType_Title, chartGroup.getCountryGrpID(), chartGroup.getLayout(), chartGroup.getValue(), chartGroup.getName(), chartGroup.getColGrpID()));
                    // Layout 10 puts the first three albums in one row and ranks each further
                    // album by its position plus one, so 5 items yield one row of 3 and rows
                    // ranked 4 and 5.
                    if (chartGroup.getCols().size() <= 3) {
                        colEntityList.add(new ColEntity(ChartGroup.ChartType_WeeklyTopAlbum_1, chartGroup.getCols(), chartGroup.getName(), chartGroup.getColGrpID()));
                    } else {
                        colEntityList.add(new ColEntity(ChartGroup.ChartType_WeeklyTopAlbum_1, chartGroup.getCols().subList(0, 3), chartGroup.getName(), chartGroup.getColGrpID()));
                        for (int j = 3; j < chartGroup.getCols().size(); j++) {
                            colEntityList.add(new ColEntity(ChartGroup.ChartType_WeeklyTopAlbum_2, chartGroup.getCols().get(j), (j + 1), chartGroup.getName(), chartGroup.getColGrpID()));
                        }
                    }
                } else if (chartGroup.getLayout() == 11 && chartGroup.getCols().size() > 0) {
                    colEntityList.add(new ColEntity(ChartGroup.ChartType_Title, chartGroup.getCountryGrpID(), chartGroup.getLayout(), chartGroup.getValue(), chartGroup.getName(), chartGroup.getColGrpID()));
                    // Layout 11 follows the same split for artists.
                    if (chartGroup.getCols().size() <= 3) {
                        colEntityList.add(new ColEntity(ChartGroup.ChartType_WeeklyTopArtists_1, chartGroup.getCols(), chartGroup.getName(), chartGroup.getColGrpID()));
                    } else {
                        colEntityList.add(new ColEntity(ChartGroup.ChartType_WeeklyTopArtists_1, chartGroup.getCols().subList(0, 3), chartGroup.getName(), chartGroup.getColGrpID()));
                        for (int j = 3; j < chartGroup.getCols().size(); j++) {
                            colEntityList.add(new ColEntity(ChartGroup.ChartType_WeeklyTopArtists_2, chartGroup.getCols().get(j), (j + 1), chartGroup.getName(), chartGroup.getColGrpID()));
                        }

                    }
                }
            }

            // The whole flattened list replaces the adapter contents in one call.
            chartsAdapter.setList(colEntityList);
        }
    }

    private void initViews() {
        // A missing or nameless group falls back to the charts string for the title.
        group = (Group) getIntent().getSerializableExtra("group");
        String title;
        if (group != null) {
            title = group.getName();
        } else {
            title = "";
        }
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.charts);
        }
        tvTitle.setText(title);
        btn_back.setOnClickListener(this);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        chartsAdapter = new OtherChartsAdapter(this, null);
        chartsAdapter.setSourceEvtData(getSourceData());
        recyclerView.setAdapter(chartsAdapter);
        // Tracking uses the fixed charts category with no group value.
        chartsAdapter.initTrackPointData(recyclerView, getTrackCategory(), null, true);
        loadGroups();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment")
                .commitAllowingStateLoss();
    }

    /**
     * Shows loading itself, so the error view's retry only needs to hide the error view first.
     */
    private void loadGroups() {
        showLoading(true);
        ApiClient.getMainApi().getChartGroups()
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<ChartGroupListBean>() {
                    @Override
                    protected void onFailure(ResultException ex) {
                        // Callbacks that arrive after the activity starts finishing are dropped.
                        if (ChartsActivity.this.isFinishing()) {
                            return;
                        }
                        showLoading(false);
                        showErrorLayout(true);

                    }

                    @Override
                    protected void onData(ChartGroupListBean groupListBean) {
                        if (ChartsActivity.this.isFinishing()) {
                            return;
                        }
                        bindGroups(groupListBean);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    private void showLoading(boolean show) {
        if (loadBarView == null) {
            loadBarView = loadBar.inflate();
        }
        loadBarView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showErrorLayout(boolean show) {
        if (errorView == null) {
            errorView = errorLayout.inflate();
        }
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChartsActivity.this.errorView.setVisibility(View.INVISIBLE);
                    loadGroups();
                }
            });
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends a visit event carrying the network state and the group's column group id.
     */
    private void reportVisit(String tag, String colGrpID) {
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setColGrpID(colGrpID);
        EvlEvent event = EvlEventFactory.buildVisitEventWithData(tag, evtData);
        EvlTracker.getInstance().sendEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter's visibility tracker and drops this activity from the app's
        // ActivityStack.
        super.onDestroy();
        if (chartsAdapter != null && chartsAdapter.mVisibilityTracker != null) {
            chartsAdapter.mVisibilityTracker.release();
        }
        ActivityStack.getInstance().removeByClassName(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No visit is reported when the screen was opened without a group.
        if (group != null) {
            reportVisit(buildVisitTag(group.getName()), group.getColGrpID());
        }

    }

    public void onEmptyCallback() {

    }

    /**
     * Forwards the base class tracking hooks to the adapter once it exists.
     */
    @Override
    public void resetTrackView(boolean isScroll) {
        if (chartsAdapter != null) {
            chartsAdapter.resetTrackView(isScroll);
        }
    }

    @Override
    public void setTrackPointActive(boolean visibilityHint) {
        if (chartsAdapter != null && chartsAdapter.mVisibilityTracker != null) {
            chartsAdapter.mVisibilityTracker.triggerCheck(visibilityHint);
        }
    }

    /**
     * Only the back button is handled here; the error view has its own listener.
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.btn_back) {
            finish();
        }
    }
}
