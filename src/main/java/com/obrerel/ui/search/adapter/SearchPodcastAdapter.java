/*
 * Renders podcast search results as a list of group rows, where a type 7 row shows a grid of shows
 * and a type 8 row shows a vertical list of episodes, each inside the row's own inner
 * RecyclerView. Every bind creates or refreshes the inner adapter, passes it the search tracking
 * values srModel and srKeyword, and records it in innerAdapterMap under the row's layout position.
 * The visibility, reset, clear and unregister calls on this adapter go through that map, so inner
 * rows get the same tracking lifecycle as the outer list. The "more" header of each row opens
 * PodcastMoreActivity for that group and sends a click event.
 */
package com.obrerel.ui.search.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.custom.WrapContentGridLayoutManager;
import com.obrerel.model.GroupDetail;
import com.obrerel.ui.search.activity.PodcastMoreActivity;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.TrackPointMultiAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import app.evl.tracking.EvlTracker;
import app.recyclerview.AlternatingSpacingDecoration;
import app.recyclerview.EdgeSpacingDecoration;
import app.recyclerview.VerticalSpacingDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

public class SearchPodcastAdapter extends TrackPointMultiAdapter<GroupDetail> implements  LoadMoreModule {
    /**
     * Tracking model name handed to every inner adapter on bind; it must be set before rows bind
     * for their exposure and click data to carry it.
     */
    public  String srModel = null;
    public  String srList = null;
    public  String srKeyword = null;
    public  String searchSrc = null;
    private Context mContext;
    private String searchContent;

    private SourceEvtData sourceEvtData;
    public static final int COLUMNS = 3;

    /**
     * Inner adapters keyed by outer layout position; a rebind at the same position replaces the
     * entry, so the map holds at most one adapter per position that has been bound.
     */
    private HashMap<Integer, TrackPointAdapter> innerAdapterMap = new HashMap<>();

    private String groupType;
    public SearchPodcastAdapter(Context context, List<GroupDetail> items, RecyclerView recyclerView,String searchContent) {
        super(items);
        mContext = context;
        // Both group types share one row layout; they differ only in how convert fills its inner
        // RecyclerView.
        addItemType(7, R.layout.discover_podcast_item_recyclerview);
        addItemType(8, R.layout.discover_podcast_item_recyclerview);
        this.searchContent = searchContent;
    }

    @Override
    protected void convert(BaseViewHolderEx helper, GroupDetail group) {
        int adapterPosition = helper.layoutPosition();
        // Exposure of the whole group row is tracked here, separately from the per-item exposure
        // that the inner adapters handle.
        this.mVisibilityTracker.trackExposure(helper.itemView(), adapterPosition, group,2);
        int type = group.getItemType();
        switch (type) {
            case 7:
                buildItemTitle(helper, mContext.getResources().getString(R.string.tab_show), group);
                RecyclerView showItemRecyclerView = helper.getViewOrNull(R.id.innerRecyclerView);
                SearchShowItemAdapter adapter = (SearchShowItemAdapter) showItemRecyclerView.getAdapter();
                //调整尺寸
                Object oldType = showItemRecyclerView.getTag();
                int old = 0;
                if (oldType != null) {
                    old = Integer.parseInt(oldType.toString());
                }
                // A new adapter is built when none is attached or the stored type differs;
                // otherwise only the data is swapped, which keeps the existing adapter and its
                // state.
                if (adapter == null || old != group.getItemType()) {
                    adapter = new SearchShowItemAdapter(mContext, R.layout.discover_podcast_show_item,group.getShowVOList(), 1);
                    showItemRecyclerView.setAdapter(adapter);
                } else {
                    adapter.setList(group.getShowVOList());
                }

                int showSize = group.getShowVOList().size();
                if (showItemRecyclerView.getItemDecorationCount() > 0) {
                    // Only one decoration is removed, at the lower of the last index and the row
                    // position; with one decoration and position 3 the index is min(0, 3) = 0, so
                    // the single old spacing is dropped before a new one is added below.
                    int index = Math.min(showItemRecyclerView.getItemDecorationCount() - 1, adapterPosition);
                    RecyclerView.ItemDecoration od = showItemRecyclerView.getItemDecorationAt(index);
                    if (od != null) {
                        showItemRecyclerView.removeItemDecoration(od);
                    }
                }

                // Fewer than five shows use one span, five or more use two; for example 4 shows
                // get 1 span with EdgeSpacingDecoration and 7 shows get 2 spans with
                // AlternatingSpacingDecoration.
                showItemRecyclerView.setLayoutManager(new WrapContentGridLayoutManager(mContext, showSize < 5 ? 1 : 2, 0, false));
                if (showSize < 5) {
                    showItemRecyclerView.addItemDecoration(new EdgeSpacingDecoration(mContext, showSize));
                } else {
                    showItemRecyclerView.addItemDecoration(new AlternatingSpacingDecoration(mContext, showSize));
                }

                //暂存状态
                showItemRecyclerView.setTag(group.getItemType());

                //TrackPoint
                adapter.initTrackPointData(showItemRecyclerView, srModel, "SHOWS", srKeyword, true);
                adapter.setClickTrackPoint(srModel,"SHOWS",srKeyword);
                innerAdapterMap.put(adapterPosition, adapter);

                break;

            case 8:
                buildItemTitle(helper, mContext.getResources().getString(R.string.tab_eipsode), group);
                RecyclerView episodeItemRecyclerView = helper.getViewOrNull(R.id.innerRecyclerView);
                SearchPodcastEpisodeAdapter episodeItemAdapter = (SearchPodcastEpisodeAdapter) episodeItemRecyclerView.getAdapter();
                // The type is 8 in this branch, so the condition holds on every bind and the
                // adapter, layout manager and decoration are all rebuilt each time.
                if (episodeItemAdapter == null || group.getItemType() != 0) {
                    // The context is cast to BaseActivity, so this adapter must be created with an
                    // activity of that type.
                    episodeItemAdapter = new SearchPodcastEpisodeAdapter((BaseActivity) mContext, R.layout.search_episode_item, group.getEpisodeList(), 1,"EPISODE");
                    if (episodeItemRecyclerView.getItemDecorationCount() > 0) {
                        int index = Math.min(episodeItemRecyclerView.getItemDecorationCount() - 1, adapterPosition);
                        RecyclerView.ItemDecoration od = episodeItemRecyclerView.getItemDecorationAt(index);
                        if (od != null) {
                            episodeItemRecyclerView.removeItemDecoration(od);
                        }
                    }

                    episodeItemRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
                    episodeItemRecyclerView.setAdapter(episodeItemAdapter);
                    episodeItemRecyclerView.addItemDecoration(new VerticalSpacingDecoration(
                            episodeItemRecyclerView.getContext(),
                            4
                    ));
                } else {
                    episodeItemAdapter.setList(group.getEpisodeList());
                }
                //暂存状态
                episodeItemRecyclerView.setTag(group.getItemType());
                episodeItemAdapter.initTrackPointData(episodeItemRecyclerView, srModel, "EPISODES", srKeyword, true);
                episodeItemAdapter.setClickTrackPoint(srModel,"EPISODES",srKeyword);
                innerAdapterMap.put(adapterPosition, episodeItemAdapter);
                break;
        }
    }

    /**
     * Fills a group header with its title and wires the "more" view to open the full list for this
     * group's type string.
     */
    private void buildItemTitle(BaseViewHolderEx helper, String title, GroupDetail group) {
        TextView textView = (TextView) helper.getViewOrNull(R.id.title_text);
        View view =  helper.getViewOrNull(R.id.layoutMore);
        textView.setText(title);
        textView.setTextSize(15);
        // The listener captures this bind's group, so a recycled header always opens the group it
        // was last bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PodcastMoreActivity.launchFromSearch(mContext,group.getItemTypeStr(),srModel, searchContent);
                trackData(group.getItemTypeStr());
            }
        });
    }

    /**
     * Sends a more-click event tagged with the PODCAST tab, the group category and the current
     * search text.
     */
    private void trackData(String category) {
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        //Tab Name
        //      PODCAST
        evtData.setTabName("PODCAST");
        evtData.setCategory(category);
        evtData.setKeyword(searchContent);
        EvlEvent searchClick = EvlEventFactory.buildClickEventWithData("SEARCHRESULTS_MORE_CLICK", evtData);
        EvlTracker.getInstance().sendEvent(searchClick);

    }

    @Override
    public void checkVisibility(boolean b) {
        super.checkVisibility(b);
        // Visibility changes are forwarded to every inner adapter recorded so far, including ones
        // whose rows may have scrolled off.
        for (TrackPointAdapter adapter : innerAdapterMap.values()) {
            if (adapter != null) {
                adapter.checkVisibility(b);
            }
        }
    }

    @Override
    public void resetTrackView(boolean setDefaultValue) {
        super.resetTrackView(setDefaultValue);
        for (TrackPointAdapter adapter : innerAdapterMap.values()) {
            if (adapter != null) {
                adapter.resetTrackView(setDefaultValue);
            }
        }
    }

    @Override
    public void clearTrackPointAllViewsData() {
        super.clearTrackPointAllViewsData();
        for (TrackPointAdapter adapter : innerAdapterMap.values()) {
            if (adapter != null) {
                adapter.clearTrackPointAllViewsData();
            }
        }
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    /**
     * Converts a group into the data shape its inner list uses: shows are capped at 12 and grouped
     * in pairs, so 5 shows give [[0,1],[2,3],[4]] and 15 shows give six pairs; episodes are
     * returned as is, and any other type returns null.
     */
    public List buildInnerItemData(GroupDetail group) {
        List list = null;
        switch (group.getItemType()) {
            case 7:
                List<List> lists = new ArrayList<>();
                List showVOList = group.getShowVOList();
                int maxSize = Math.min(showVOList.size(), 12);
                List tempList = new ArrayList();
                for (int j = 0; j < maxSize; j++) {
                    tempList.add(showVOList.get(j));
                    // A chunk closes after every second item or at the last item, which is why an
                    // odd count ends with a single-item chunk.
                    if ((j + 1) % 2 == 0 || j == maxSize - 1) {
                        lists.add(tempList);
                        tempList = new ArrayList();
                    }
                }
                list = lists;
                break;
            case 8:
                list = group.getEpisodeList();
                break;
        }
        return list;
    }

    /**
     * Only episode inner adapters register download and playback receivers, so only they are
     * unregistered here.
     */
    public void unRegisterReceiver(){
        for (TrackPointAdapter trackPointAdapter : innerAdapterMap.values()) {
            if (trackPointAdapter instanceof SearchPodcastEpisodeAdapter) {
                ((SearchPodcastEpisodeAdapter)trackPointAdapter).unRegisterReceiver();
            }
        }
    }
}
