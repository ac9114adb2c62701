/*
 * Shows playlists by category tag: a horizontal strip of tags on top and a two-column, paged grid
 * of playlists for the selected tag below. Startup fetches the category list, and handleCategories
 * rebuilds the shared tag lists in FormatUtils, sets aside allTag, selects the first tag and
 * builds the strip. Picking a tag in the strip, or returning from another screen with a result,
 * requests page 0 for that tag; later pages come from the load-more listener using selectedTagId.
 * selectedTagId, loadedTagId and tagChanged together decide when the page window is reset. Visit
 * and click events are named from the intent's group and the tag name.
 */
package com.obrerel.ui.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.WrapContentLinearLayoutManager;
import com.obrerel.kit.function.LoadMoreFooterView;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.model.Col;
import com.obrerel.model.Group;
import com.obrerel.model.net.CategoryListBean;
import com.obrerel.model.net.PlaylistBean;
import com.obrerel.model.playlist.CategoryTag;
import com.obrerel.model.playlist.MultipleTag;
import com.obrerel.net.ResultException;
import com.obrerel.storage.cache.PageWindow;
import com.obrerel.ui.home.adapter.ColAdapter;
import com.obrerel.ui.library.adapter.PlaylistTopAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.galviza.obrerel.lite.R;

import app.net.ApiClient;
import app.net.ErrorObserver;
import app.playbar.PlayBarFragment;
import app.rx.Schedulers;
import app.rx.android.MainThreadScheduler;
import app.recyclerview.GridEdgeDecoration;
import app.evl.tracking.EvlTracker;
import skin.SkinManager;
import prefs.PreferenceUtils;

import com.obrerel.biz.event.EvlEventFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class PlaylistActivity extends TransBaseActivity implements View.OnClickListener, PlaylistTopAdapter.TagClickListener {

    @BindView(R.id.btn_back)
    ImageButton btn_back;
    @BindView(R.id.recycler_bottom)
    RecyclerView recyclerBottom;
    @BindView(R.id.recycler_top_layout)
    RelativeLayout recyclerTopLayout;
    @BindView(R.id.recycler_top)
    RecyclerView recyclerTop;
    @BindView(R.id.content_layout)
    RelativeLayout content_layout;
    @BindView(R.id.error_layout_stub)
    ViewStub errorLayout;
    @BindView(R.id.tv_title)
    AlwaysMarqueeTextView tvTitle;
    @BindView(R.id.drop_down_layout)
    RelativeLayout dropDownLayout;
    @BindView(R.id.drop_down)
    ImageView dropDown;
    @BindView(R.id.loading_progressbar_stub)
    ViewStub loadBar;
    @BindView(R.id.tv_empty_hint)
    TextView tvEmptyHint;

    private ColAdapter bottomAdapter;
    private PlaylistTopAdapter topAdapter;
    private View loadingView;
    private View errorView;

    /**
     * Built with the same 12 that loadPlaylists passes as the page size.
     */
    private PageWindow<Col> pageCache = new PageWindow<Col>(12);
    /**
     * The categoryTags entry removed in handleCategories: the last tag with tagID 0, or index 0 if
     * there is none. Result code 10 puts it back at the head of myTags.
     */
    private CategoryTag allTag;
    private int selectedTagId; // Last selection
    private int loadedTagId; // Last loaded tag
    /**
     * Set when each request starts: true when the requested tag differs from loadedTagId.
     * handlePlaylists resets the page window when it is true.
     */
    private boolean tagChanged;
    private List<MultipleTag> tagTabs;
    private List<CategoryTag> myTags;
    private Group group;

    /**
     * Fetches the "PLAYLIST" categories. On failure it hides the loader and the drop-down and
     * shows the error panel, whose retry calls this method again.
     */
    private void loadCategories() {
        ApiClient.getMainApi().getCategoryList("PLAYLIST").subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread()).subscribe(new ErrorObserver<CategoryListBean>() {
            @Override
            protected void onFailure(ResultException re) {
                if (isFinishing()) return;
                showLoading(false);
                showError(true);
                dropDownLayout.setVisibility(View.GONE);
            }

            @Override
            protected void onData(CategoryListBean beans) {
                if (isFinishing()) return;
                handleCategories(beans);
            }

        });
    }

    /**
     * tagChanged is computed before the request so handlePlaylists can read it. loadedTagId
     * changes only when a response or failure arrives. Example: tag 5 is loaded and tag 7 is
     * requested, so tagChanged is true and the window is reset when tag 7's page arrives.
     */
    private void loadPlaylists(int pageOffset, int tagId) {
        tagChanged = tagId != loadedTagId;
        ApiClient.getMainApi()
                .getTagPlaylists(tagId, pageOffset, 12)
                .subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new ErrorObserver<PlaylistBean>() {
                    @Override
                    protected void onFailure(ResultException re) {
                        if (isFinishing()) return;
                        loadedTagId = tagId;
                        showLoading(false);
                        // Only a first-page failure shows the error panel. A failed later page
                        // keeps the loaded items and fails the footer.
                        if (pageOffset == 0) {
                            showError(true);
                        } else {
                            bottomAdapter.getLoadMoreModule().loadMoreFail();
                        }
                    }

                    @Override
                    protected void onData(PlaylistBean beans) {
                        if (isFinishing()) return;
                        loadedTagId = tagId;
                        handlePlaylists(beans, pageOffset);
                    }
                });
    }

    /**
     * A stub can be inflated only once, so the view is kept and reused.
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
        if (show) {
            errorView.setVisibility(View.VISIBLE);
            // The retry starts again from the category list, which rebuilds the tags and reselects
            // the first one. It does not just reload playlists.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    errorView.setVisibility(View.INVISIBLE);
                    showLoading(true);
                    loadCategories();
                }
            });
        } else {
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Visit event with the group id and a fixed "Icon_Playlists" visit source.
     */
    private void sendVisitEvent(String event, String grpId) {
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setColGrpID(grpId);
        evtData.setVisitSource("Icon_Playlists");
        EvlEvent evlEvent = EvlEventFactory.buildVisitEventWithData(event, evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    /**
     * Does nothing unless both the adapter and its visibility tracker exist. With refresh set, it
     * runs checkAll now and checkAuto 1500 ms later; the sleep happens on an io thread so the main
     * thread is not held. extendArgs is updated either way.
     */
    private void resetTracking(String extendArgs, boolean refresh) {
        if (bottomAdapter != null && bottomAdapter.mVisibilityTracker != null) {
            if (refresh) {
                bottomAdapter.mVisibilityTracker.checkAll();
                Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter)
                            throws Exception {
                        Thread.sleep(1500);
                        bottomAdapter.mVisibilityTracker.checkAuto();
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.io()).subscribe();
            }
            bottomAdapter.extendArgs = extendArgs;
        }
    }

    /**
     * Called from initViews after bottomAdapter exists. Each trigger either ends the footer or
     * requests the page at the window's page count for selectedTagId.
     */
    private void initLoadMore() {
        bottomAdapter.getLoadMoreModule().setLoadMoreView(new LoadMoreFooterView());
        bottomAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (pageCache.isReachedEnd()) {
                    bottomAdapter.getLoadMoreModule().loadMoreEnd(true);
                } else {
                    loadPlaylists(pageCache.getPageCount(), selectedTagId);
                }
            }
        });
    }

    /**
     * Example: group "POP", tab "Rock", sub "CLICK" gives MH_MUSIC_CAT_POP_MORE_TAB_Rock_CLICK. A
     * null or empty sub drops the last part.
     */
    private StringBuilder buildEventName(String groupName, String tabName, String subName) {
        StringBuilder event = new StringBuilder()
                .append("MH_MUSIC_CAT_")
                .append(groupName)
                .append("_")
                .append("MORE_TAB")
                .append("_")
                .append(tabName);
        if (!TextUtils.isEmpty(subName)) {
            event.append("_")
                    .append(subName);
        }
        return event;
    }
    /**
     * Example: group "POP" gives MH_MUSIC_CAT_POP_MORE_VISIT.
     */
    private String buildVisitEventName(String groupName) {
        return "MH_MUSIC_CAT_" + groupName + "_MORE_VISIT";
    }

    /**
     * If either the tag list or the tab list is null or empty, the method returns after hiding the
     * loader. No tag is then selected, no playlists load, and the strip is never built.
     */
    private void handleCategories(CategoryListBean beans) {
        showLoading(false);
        dropDownLayout.setVisibility(View.GONE);
        myTags = beans.getMyTags();
        tagTabs = beans.getTagTabs();
        if (myTags == null || myTags.size() == 0) return;
        if (tagTabs == null || tagTabs.size() == 0) return;

        // These static lists are cleared before being replaced, so anything still holding the old
        // list objects sees them empty.
        if (FormatUtils.multipleTags != null) {
            FormatUtils.multipleTags.clear();
            FormatUtils.multipleTags = null;
        }
        if (FormatUtils.categoryTags != null) {
            FormatUtils.categoryTags.clear();
            FormatUtils.categoryTags = null;
        }
        FormatUtils.multipleTags = new ArrayList<>();
        FormatUtils.categoryTags = new ArrayList<>();

        // For each tab it adds two entries: one built from the tab name, then one from its tags
        // and name. Before the second entry, the tags are stamped with the tab name as their type
        // and isAdd=false.
        for (int i = 0; i < beans.getTagTabs().size(); i++) {
            FormatUtils.multipleTags.add(new MultipleTag(beans.getTagTabs().get(i).name));
            assignTagType(beans.getTagTabs().get(i).tags, beans.getTagTabs().get(i).name);
            FormatUtils.multipleTags.add(new MultipleTag(beans.getTagTabs().get(i).tags, beans.getTagTabs().get(i).name));
        }

        int position = 0;
        // Each of myTags is added, as the same object, to categoryTags and flagged isAdd, and its
        // match in multipleTags is flagged too. position ends at the last index whose tagID is 0,
        // or stays 0.
        for (int i = 0; i < myTags.size(); i++) {
            if (myTags.get(i).tagID == 0) {
                position = i;
            }
            FormatUtils.categoryTags.add(myTags.get(i));
            FormatUtils.categoryTags.get(i).isAdd = true;
            markTagAdded(FormatUtils.categoryTags.get(i));
        }
        // allTag leaves categoryTags but stays in myTags, which the strip is built from.
        allTag = FormatUtils.categoryTags.get(position);
        FormatUtils.categoryTags.remove(position);
        // Selects the first of myTags, which may or may not be allTag.
        selectTag(myTags.get(0));
        setupTopRecycler();
        if (getSourceData() != null) {
            getSourceData().setKeyword(myTags.get(0).name);
        }
    }

    /**
     * Offset 0 replaces the adapter list, and later offsets append to it. The empty hint follows
     * the window's total count after this page is loaded.
     */
    private void handlePlaylists(PlaylistBean beans, int pageOffset) {
        showLoading(false);
        showError(false);
        bottomAdapter.getLoadMoreModule().loadMoreComplete();
        // The reset comes before loadPage so pages of the previous tag are not counted with the
        // new one.
        if (tagChanged) {
            pageCache.reset();
        }
        if (pageOffset == 0) {
            bottomAdapter.setList(beans.getPlaylists());
        } else {
            bottomAdapter.addData(beans.getPlaylists());
        }
        pageCache.loadPage(pageOffset, beans.getPlaylists());
        if (pageCache.getTotalCount() == 0) {
            tvEmptyHint.setVisibility(View.VISIBLE);
        }else{
            tvEmptyHint.setVisibility(View.GONE);
        }
    }

    private void setupTopRecycler() {
        // The stored selection index starts at 0 whenever the strip is rebuilt; onTagSelected and
        // onActivityResult overwrite it.
        PreferenceUtils.putInt("playlist_filter_select_result",0);
        recyclerTop.setLayoutManager(new WrapContentLinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        topAdapter = new PlaylistTopAdapter(this, R.layout.playlist_top_recycler_item, myTags);
        topAdapter.setOnListListener(this);
        recyclerTop.setAdapter(topAdapter);
    }

    private void assignTagType(List<CategoryTag> tags, String categoryTypeName) {
        for (int i = 0; i < tags.size(); i++) {
            tags.get(i).type = categoryTypeName;
            tags.get(i).isAdd = false;
        }
    }

    /**
     * Finds the multipleTags entry whose name equals the tag's type. Inside it, the first tag with
     * the same tagID is flagged and the search stops. Entries with a null name or null tag list
     * are skipped.
     */
    private void markTagAdded(CategoryTag Tags) {
        if (FormatUtils.multipleTags == null) return;
        for (int i = 0; i < FormatUtils.multipleTags.size(); i++) {
            if (FormatUtils.multipleTags.get(i).name != null && FormatUtils.multipleTags.get(i).name.equals(Tags.type)) {
                if (FormatUtils.multipleTags.get(i).tags == null) continue;
                for (int j = 0; j < FormatUtils.multipleTags.get(i).tags.size(); j++) {
                    if (FormatUtils.multipleTags.get(i).tags.get(j).tagID == Tags.tagID) {
                        FormatUtils.multipleTags.get(i).tags.get(j).isAdd = true;
                        return;
                    }
                }
            }
        }
    }

    private void initViews() {
        // group may be null; trackEvent calls in selectTag and onTagSelected, the grid tracking
        // binding, and the visit event in onResume are then skipped.
        group = (Group) getIntent().getSerializableExtra("group");
        tvTitle.setText(getString(R.string.playlists));
        btn_back.setOnClickListener(this);
        dropDownLayout.setOnClickListener(this);
        SkinManager.getInstance().setImageTint(dropDown, SkinAttribute.imgColor3_01);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false);
        recyclerBottom.setLayoutManager(layoutManager);
        recyclerBottom.addItemDecoration(new GridEdgeDecoration(this, 2));
        // The adapter starts with no list; handlePlaylists fills it.
        bottomAdapter = new ColAdapter(this, null);
        bottomAdapter.modelName = "PLAYLIST";
        // The play, visit and click sources are all set to "Icon_Playlists" before the adapter
        // receives the source data.
        SourceEvtData sourceData = getSourceData();
        sourceData.setPlaySource("Icon_Playlists");
        sourceData.setVisitSource("Icon_Playlists");
        sourceData.setClickSource("Icon_Playlists");
        bottomAdapter.setSourceEvtData(getSourceData());
        recyclerBottom.setAdapter(bottomAdapter);
        // The adapter must exist before loadCategories and initLoadMore, because their callbacks
        // use it.
        showLoading(true);
        loadCategories();
        initLoadMore();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment")
                .commitAllowingStateLoss();
    }

    private void selectTag(CategoryTag tag) {
        // Both ids are set before loading, so this request is not counted as a tag change; the
        // page window is reset here instead. Offset 0 still replaces the adapter list.
        loadedTagId = tag.tagID;
        selectedTagId = tag.tagID;
        pageCache.reset();
        loadPlaylists(0, tag.tagID);
        // With a group, it sends the tab's visit event and rebinds grid tracking under the tab's
        // event name.
        if (group != null) {
            trackEvent(group.getName(), tag.name, "VISIT");
            if (bottomAdapter != null) {
                bottomAdapter.initTrackPointData(recyclerBottom,
                        buildEventName(group.getName(), tag.name, null).toString(), null, true);
            }
        }
        if (bottomAdapter != null)
            bottomAdapter.extendArgs = tag.name;
    }

    /**
     * "VISIT" as the source builds a visit event, and any other value builds a click event. The
     * source also becomes the event name's suffix, and the group id is attached when a group is
     * present.
     */
    public void trackEvent(String groupName, String tabName, String etrySource) {
        StringBuilder event = buildEventName(groupName, tabName, etrySource);
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        if (group != null) {
            evtData.setColGrpID(group.getColGrpID());
        }
        if (TextUtils.equals(etrySource, "VISIT")) {
            EvlEvent event_visit = EvlEventFactory.buildVisitEventWithData(event.toString(), evtData);
            EvlTracker.getInstance().sendEvent(event_visit);
        } else {
            EvlEvent event_Click = EvlEventFactory.buildClickEventWithData(event.toString(), evtData);
            EvlTracker.getInstance().sendEvent(event_Click);
        }
    }

    @Override
    public void resetTrackView(final boolean b) {
        if (bottomAdapter != null) {
            bottomAdapter.resetTrackView(b);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setTrackPointActive(boolean isActive) {
        if (bottomAdapter != null) {
            if(bottomAdapter.mVisibilityTracker != null) {
                if (isActive) {
                    bottomAdapter.mVisibilityTracker.checkAll();
                } else {
                    bottomAdapter.mVisibilityTracker.checkAuto();
                }
            }
        }
    }

    @Override
    public void onTagSelected(BaseViewHolderEx holder, CategoryTag tag, int position) {
        PreferenceUtils.putInt("playlist_filter_select_result",position);
        selectedTagId = tag.tagID;
        loadPlaylists(0, tag.tagID);
        if (getSourceData() != null) {
            getSourceData().setKeyword(tag.name);
        }

        resetTracking(tag.name, true);
        if (group != null) {
            trackEvent(group.getName(), tag.name, "CLICK");
            trackEvent(group.getName(), tag.name, "VISIT");
            bottomAdapter.initTrackPointData(recyclerBottom,
                    buildEventName(group.getName(), tag.name, null).toString(), null, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 10 clears the grid and rebuilds myTags in place as allTag followed by the
        // current categoryTags. It then resets the stored index and selects allTag. Nothing
        // happens until the strip has been built.
        if (resultCode == 10) {
            if (topAdapter != null) {
                recyclerTop.scrollToPosition(0);
                bottomAdapter.setList(null);
                myTags.clear();
                myTags.add(allTag);
                myTags.addAll(FormatUtils.categoryTags);

                PreferenceUtils.putInt("playlist_filter_select_result",0);
                topAdapter.notifyDataSetChanged();
                selectTag(allTag);
            }
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            int selectCategoryId = data.getIntExtra("categoryID", -1);
            int position = data.getIntExtra("position", -1);
            String name = data.getStringExtra("categoryName");
            if (selectCategoryId < 0) return;
            PreferenceUtils.putInt("playlist_filter_select_result",position);
            if (topAdapter != null) topAdapter.notifyDataSetChanged();
            if (recyclerTop != null) {
                recyclerTop.scrollToPosition(position);
            }
            if (bottomAdapter != null) {
                bottomAdapter.setList(null);
            }
            selectedTagId = selectCategoryId;
            loadPlaylists(0, selectCategoryId);
            if (getSourceData() != null) {
                getSourceData().setKeyword(name);
            }
            resetTracking(name, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist);
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the visibility tracker, if one exists, when the screen is destroyed.
        if (bottomAdapter != null) {
            if(bottomAdapter.mVisibilityTracker != null) {
                bottomAdapter.mVisibilityTracker.release();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, but only when a group came with the intent.
        if (group != null) {
            this.sendVisitEvent(buildVisitEventName(group.getName()), group.getColGrpID());
        }
    }
}
