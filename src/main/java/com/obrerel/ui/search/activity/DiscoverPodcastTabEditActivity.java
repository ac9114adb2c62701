/*
 * Lets the user pick a podcast category, or, after logging in, reorder the categories by dragging
 * them in a two-column grid and save that order to the server. The list arrives as a serializable
 * intent extra from start, which launches this screen with request code 1; tapping a tab outside
 * edit mode returns its index as the result. The Edit/Done button switches edit mode, turning drag
 * support and the adapter's highlighting on or off, and Done sends the label IDs in their current
 * order. After a successful save or a login or logout reload, a changed flag makes finish post the
 * adapter's list as JSON on the event bus, so the main screen rebuilds its pages.
 */
package com.obrerel.ui.search.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.model.net.CommonCode;
import com.obrerel.model.net.PodcastTab;
import com.obrerel.net.ResultException;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.util.ToastUtils;
import com.obrerel.util.UiUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DiscoverPodcastTabEditActivity extends TransBaseActivity implements View.OnClickListener {
    private TextView doneButton;
    private TextView descView;
    /**
     * True while tabs can be dragged; in this mode Done saves instead of entering edit mode, and
     * taps on tabs do nothing.
     */
    private boolean editing;
    private RecyclerView recyclerView;


    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        // Two columns; change animations are turned off so the rebinds after edit-mode switches do
        // not cross-fade.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        if (recyclerView.getItemAnimator() != null && recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // The cast relies on start having stored an ArrayList of PodcastTab under podcastTabList.
        List<PodcastTab> dataList = (List<PodcastTab>) getIntent().getSerializableExtra("podcastTabList");
        if (dataList != null && !dataList.isEmpty()){
            // Marks the first tab with view type 1 before the adapter receives the list.
            dataList.get(0).setViewType(1);
        }
        adapter = new TabEditAdapter(dataList);
        recyclerView.setAdapter(adapter);
        // While a tab is dragged it shows white text on imgColor2; onItemDragEnd restores the
        // normal colors that convert uses.
        OnItemDragListener onItemDragListener = new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int position) {
                TextView tv = viewHolder.itemView.findViewById(R.id.item_tv_name);
                tv.setTextColor(Color.WHITE);
                GradientDrawable shape = (GradientDrawable) tv.getBackground();
                shape.setColor(SkinAttribute.imgColor2);
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int position) {
                TextView tv = viewHolder.itemView.findViewById(R.id.item_tv_name);
                tv.setTextColor(SkinAttribute.textColor4);
                GradientDrawable shape = (GradientDrawable) tv.getBackground();
                shape.setColor(SkinAttribute.imgColor9);
            }
        };
        // Dragging starts disabled and is turned on only through the login-checked branch in
        // onClick.
        adapter.getDraggableModule().setDragEnabled(false);
        adapter.getDraggableModule().setOnItemDragListener(onItemDragListener);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Outside edit mode, a tap on a tab name highlights it, returns its adapter
                // position under position and closes the screen.
                if (!editing) {
                    TextView tv = view.findViewById(R.id.item_tv_name);
                    tv.setTextColor(Color.WHITE);
                    GradientDrawable shape = (GradientDrawable) tv.getBackground();
                    shape.setColor(SkinAttribute.imgColor2);
                    Intent intent = new Intent();
                    intent.putExtra("position", position);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void initViews() {
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.podcasts);
        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        descView = findViewById(R.id.tv_desc);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DensityUtils.dpToPx(this, 4.0F));
        background.setColor(SkinAttribute.imgColor2);
        doneButton.setBackground(background);
        doneButton.setMinWidth(DensityUtils.dpToPx(this, 60.0F));
        setEditMode(false);

    }

    /**
     * Copies the list into an ArrayList so it travels as a Serializable extra; request code 1 is
     * what the caller's onActivityResult checks for.
     */
    public static void start(Activity activity, List<PodcastTab> dataList) {
        Intent intent = new Intent(activity, DiscoverPodcastTabEditActivity.class);
        ArrayList<PodcastTab> tabList = new ArrayList<>(dataList);
        intent.putExtra("podcastTabList", tabList);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through finish so a changed list is still posted.
        finish();
    }

    @Override
    public void finish() {
        // Posts only after a change, so plain browsing leaves the main screen untouched; the back
        // key, the back button and a tab tap all close this screen through this method.
        if (changed && adapter != null) {
            LiveEventBus.get("discover_podcast_tab_eidt_success")
                    .post(new Gson().toJson(adapter.getData()));
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_done) {
            if (editing){
                saveTabOrder();
            }else {
                // Entering edit mode needs a logged-in user; the callback enables dragging,
                // switches the adapter's highlighting and sets the adapter again so visible items
                // are bound again under the new mode.
                UiUtils.requireLogin(DiscoverPodcastTabEditActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setEditMode(true);
                        if (adapter != null) {
                            adapter.getDraggableModule().setDragEnabled(true);
                            adapter.setEditMode(true);
                            recyclerView.setAdapter(adapter);
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps the flag, button text and hint together: Done with the drag hint in edit mode, Edit
     * with the channel hint otherwise.
     */
    private void setEditMode(boolean editMode) {
        editing = editMode;
        if (editMode) {
            doneButton.setText(R.string.done);
            descView.setText(R.string.drag_to_start);
        } else {
            doneButton.setText(R.string.edit);
            descView.setText(R.string.click_to_channel);
        }
    }

    /**
     * Set after a successful save or a login/logout reload and never reset; finish reads it to
     * decide whether to broadcast the list.
     */
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discover_podcast_tab_edit_layout);
        initViews();
        initRecyclerView();
        // A login or logout reloads the list and marks it changed, so the main screen receives the
        // list when this screen closes.
        Observer<String> loginObserver = new Observer<String>() {
            @Override
            public void onChanged(String s) {
                loadTabs();
                changed = true;
            }
        };
        LiveEventBus.get("mymusic.broadcast.filter.login.success", String.class)
                .observe(this, loginObserver);
        LiveEventBus.get("mymusic.broadcast.filter.user.log.out", String.class)
                .observe(this, loginObserver);
    }

    private View loadingView;

    /**
     * Inflates the stub on first use only, since a ViewStub can be inflated just once.
     */
    private void setLoadingVisible(boolean visibility) {
        if (loadingView == null) {
            ViewStub stub = findViewById(R.id.loading_progressbar_stub);
            loadingView = stub.inflate();
        }
        loadingView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    private TabEditAdapter adapter;


    /**
     * Sends label IDs in on-screen order: tabs with IDs 5, 2 and 9 in that order produce sortIds
     * {5, 2, 9}.
     */
    private void saveTabOrder() {
        if (adapter == null) {
            return;
        }
        List<PodcastTab> dataList = adapter.getData();
        int[] sortIds = new int[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            sortIds[i] = dataList.get(i).getLabelID();
        }
        setLoadingVisible(true);
        ApiClient.getMainApi()
                .updatePodcastTabOrder(sortIds)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<CommonCode>() {

                    @Override
                    protected void onFailure(ResultException e) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtils.postToastText(e.getDesc());
                        setLoadingVisible(false);
                    }

                    @Override
                    protected void onData(CommonCode object) {
                        if (isFinishing()) {
                            return;
                        }
                        String tip = object.getDesc();
                        ToastUtils.postToastText(TextUtils.isEmpty(tip) ? getResources().getString(R.string.success) : tip);
                        setLoadingVisible(false);
                        setEditMode(false);
                        if (adapter != null) {
                            adapter.getDraggableModule().setDragEnabled(false);
                            adapter.setEditMode(false);
                            recyclerView.setAdapter(adapter);
                        }
                        changed = true;
                    }

                });
    }

    /**
     * Implementing DraggableModule lets getDraggableModule return the module built in
     * addDraggableModule.
     */
    static class TabEditAdapter extends BaseCommonAdapter<PodcastTab> implements DraggableModule {
        private boolean editMode;

        public TabEditAdapter(List<PodcastTab> data) {
            super(R.layout.item_playlist_my_category_tag, data);
            // Only the name view reports child clicks, and these drive the pick-a-tab result.
            addChildClickViewIds(R.id.item_tv_name);
        }


        @Override
        protected void convert(@NonNull BaseViewHolderEx holder, PodcastTab itemData) {
            TextView tv = (TextView) holder.getViewOrNull(R.id.item_tv_name);
            GradientDrawable shape = (GradientDrawable) tv.getBackground();
            shape.setColor(SkinAttribute.imgColor9);
            tv.setText(itemData.getLabelName());
            tv.setTextColor(SkinAttribute.textColor4);
            if (editMode) {
                if (holder.layoutPosition() == 0){
                    shape.setColor(SkinAttribute.imgColor5);
                    tv.setTextColor(SkinAttribute.textColor7);
                }
            }
        }


        @Override
        public BaseDraggableModule addDraggableModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
            // A drag starts on a long press of the name view.
            BaseDraggableModule baseDraggableModule = new BaseDraggableModule(baseQuickAdapter);
            baseDraggableModule.setDragOnLongPressEnabled(true);
            baseDraggableModule.setToggleViewId(R.id.item_tv_name);
            return baseDraggableModule;
        }

        /**
         * Only stores the flag; callers set the adapter again so that convert and
         * onCreateDefViewHolder run with the new value.
         */
        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
        }

        @Override
        protected BaseViewHolderEx onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // the first tab (view type -1) cannot be dragged
            if (editMode){
                getDraggableModule().setDragEnabled(viewType != -1);
            }
            return super.onCreateDefViewHolder(parent, viewType);
        }

        @Override
        protected int getDefItemViewType(int position) {
            // Position 0 gets its own view type, -1, which onCreateDefViewHolder checks when
            // deciding drag support.
            if (position == 0){
                return -1;
            }
            return super.getDefItemViewType(position);
        }
    }

    /**
     * Fetches the list again after login or logout and replaces the adapter data; a failed
     * request, or a response whose data is not an array, leaves the current list as it is.
     */
    public void loadTabs() {
        setLoadingVisible(true);
        ApiClient.getMainApi()
                .getPodcastTabs()
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<JsonObject>() {
                    @Override
                    protected void onFailure(ResultException e) {
                        if (isFinishing()) {
                            return;
                        }
                        setLoadingVisible(false);
                    }

                    @Override
                    protected void onData(JsonObject object) {
                        if (isFinishing()) {
                            return;
                        }
                        setLoadingVisible(false);
                        if (object == null) {
                            return;
                        }
                        try {
                            JsonArray jsonArray = object.get("data").getAsJsonArray();
                            Type type = new TypeToken<List<PodcastTab>>() {
                            }.getType();
                            List<PodcastTab> list = new Gson().fromJson(jsonArray, type);
                            if (adapter != null) {
                                adapter.setList(list);
                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        super.onSubscribe(d);
                        if (isFinishing()) {
                            return;
                        }
                    }

                });
    }
}
