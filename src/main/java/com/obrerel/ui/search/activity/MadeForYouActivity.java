/*
 * Shows a vertical list of "made for you" entries for the column group id passed in the launch
 * intent. onCreate binds the views, reads the extras, embeds the play bar fragment and starts the
 * request, then builds the adapter. The async response fills the adapter and switches between
 * three lazily inflated panels: loading, error with tap-to-retry, and no result. Playback change
 * events refresh the rows, and every resume sends a page visit event.
 */
package com.obrerel.ui.search.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.model.Col;
import com.obrerel.model.MadeForYouData;
import com.obrerel.model.MadeForYouInfo;
import com.obrerel.net.ResultException;
import com.obrerel.ui.search.adapter.MadeForYouAdapter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import app.evl.tracking.EvlTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the back button.
 */
public class MadeForYouActivity extends TransBaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageButton backButton;
    private RecyclerView recyclerView;

    private ViewStub loadingStub;
    private ViewStub errorStub;
    private View loadingView;
    private View errorView;

    private ViewStub noResultStub;
    private View noResultView;


    private MadeForYouAdapter adapter;

    /**
     * Read from the "col_group_id" extra (default 0) and passed to the API request.
     */
    private int colGroupId;
    /**
     * Read from the "discovery_content_id" extra (default -1); given to the adapter and sent as
     * the column group id of the visit event.
     */
    private int contentId;
    private int contentType;
    private String contentName;
    /**
     * Starts empty so the adapter can be built before any data arrives; onData replaces it with
     * the response list.
     */
    private List<MadeForYouInfo> madeForYouInfos = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initData, because initData sets the title and showLoading
        // inflates a stub found in initViews.
        setContentView(R.layout.activity_made_for_you);
        initViews();
        initData();
        setupRecyclerView();
        observeEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadMadeForYou() {

        // The request runs on the io scheduler and its callbacks run on the main thread, so view
        // changes in them are allowed.
        showLoading(true);

        ApiClient.getMainApi()
                .getMadeForYouData(colGroupId)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<MadeForYouData>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        // Once the activity is finishing, the result is dropped and no views are
                        // touched.
                        if (isFinishing()) {
                            return;
                        }
                        // Failure hides the loading and no-result panels and shows the error
                        // panel, which retries on tap.
                        showNoResult(false);
                        showLoading(false);
                        showError(true);
                    }

                    @Override
                    protected void onData(MadeForYouData data) {

                        if (isFinishing()) {
                            return;
                        }
                        showNoResult(false);
                        showLoading(false);
                        showError(false);

                        // A null response or an empty list both end on the no-result panel.
                        if (data != null) {
                            madeForYouInfos = data.getData();
                            if (madeForYouInfos != null && madeForYouInfos.size() > 0) {
                                // Appends the private FM entry to the first info's column list
                                // before the list reaches the adapter.
                                addPrivateFm(madeForYouInfos.get(0).getCols());
                                adapter.setList(madeForYouInfos);
                            } else {
                                showNoResult(true);
                            }
                        } else {
                            showNoResult(true);
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        super.onSubscribe(disposable);
                        // Added to the inherited disposables container along with the base class
                        // handling.
                        disposables.add(disposable);
                    }

                });
    }

    private void setupRecyclerView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));


        // Receives the initially empty list; loadMadeForYou later supplies the real one through
        // setList.
        adapter = new MadeForYouAdapter(this, R.layout.item_made_for_you_list, madeForYouInfos);


        adapter.setContentId(contentId);
        adapter.setContentType(contentType);
        adapter.setContentName(contentName);
        adapter.setSourceEvtData(getSourceData());


        // Tracking is bound to the adapter before the adapter is attached to the RecyclerView.
        getTrackPoint().bindSingleAdapter(recyclerView, adapter, null, null);
        recyclerView.setAdapter(adapter);
    }

    private void initData() {

        titleView.setText(R.string.made_for_you);
        contentId = getIntent().getIntExtra("discovery_content_id", -1);
        contentType = getIntent().getIntExtra("contentType", 0);
        contentName = getIntent().getStringExtra("contentName");
        colGroupId = getIntent().getIntExtra("col_group_id", 0);

        // commitAllowingStateLoss lets the commit go through without throwing even after the state
        // has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment").commitAllowingStateLoss();

        loadMadeForYou();
    }

    private void addPrivateFm(List<Col> colList) {

        // private fm entrance
        Col col = new Col();
        // The name and this column type mark the synthetic private FM entry among the real
        // columns.
        col.setColType(-10086);
        col.setName("Private FM");

        if (colList == null) {
            colList = new ArrayList<>();
        }

        colList.add(col);
    }

    private void observeEvents() {


        backButton.setOnClickListener(this);


        // Both events refresh every row whatever the payload is; observe(this) ties the observer
        // to this activity's lifecycle.
        LiveEventBus.get("playing.music.changed.action", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String music) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });


        LiveEventBus.get("playing.status.changed.action", String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String boolPlay) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    private void initViews() {

        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.btn_back);
        recyclerView = findViewById(R.id.recyclerview);
        loadingStub = findViewById(R.id.loading_progressbar_stub);
        errorStub = findViewById(R.id.error_layout_stub);
        noResultStub = findViewById(R.id.no_result_layout_stub);
    }

    private void showLoading(boolean show) {

        if (loadingView == null) {
            // A ViewStub can inflate only once, so the inflated view is kept and reused.
            loadingView = loadingStub.inflate();
        }

        // INVISIBLE hides the view but keeps its layout space, unlike GONE.
        loadingView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }


    private void showError(boolean show) {

        if (errorView == null) {

            errorView = errorStub.inflate();
        }

        if (show) {

            errorView.setVisibility(View.VISIBLE);
            // The listener is set again on each show; a tap hides the panel and calls
            // loadMadeForYou, which shows loading again.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    errorView.setVisibility(View.INVISIBLE);
                    loadMadeForYou();
                }
            });

        } else {

            errorView.setVisibility(View.INVISIBLE);
        }
    }

    private void showNoResult(boolean show) {

        if (noResultView == null) {

            noResultView = noResultStub.inflate();
        }
        if (show) {
            noResultView.setVisibility(View.VISIBLE);
        } else {
            noResultView.setVisibility(View.INVISIBLE);
        }
    }

    private String buildMoreVisitEvent(String token) {

        // For example, the token "Pop" gives "MH_MUSIC_CAT_Pop_MORE_VISIT"; a null token becomes
        // the text "null".
        return "MH_MUSIC_CAT_" + token + "_MORE_VISIT";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from another screen reports another visit;
        // contentId is sent as a string, "-1" when the extra was missing.
        reportPageVisit(buildMoreVisitEvent(contentName), "" + contentId);
    }

    private void reportPageVisit(String eventAction, String colGroupId) {

        EvtData data = new EvtData();
        // Records the current network state in the event data.
        data.setNetworkState();
        data.setColGrpID(colGroupId);

        EvlEvent event = EvlEventFactory.buildVisitEventWithData(eventAction,data);

        EvlTracker.getInstance().sendEvent(event);
    }


    @Override
    public void onClick(View v) {
        // Only the back button is handled; it closes the activity.
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
