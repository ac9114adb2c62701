/*
 * Feeds the music home screen's vertical list, where each row is either a titled group with its
 * own horizontal list of items or a single ad slot. setList drops groups with nothing to show
 * before handing the rest to the base adapter, and convert then binds each row's title, "more"
 * buttons and inner MusicHomeItemAdapter. A click on "more" opens the screen that matches the
 * group's value string. Every inner adapter made during binding is kept in innerAdapterMap, so
 * visibility checks, resets and clears on this adapter also reach the recent-played head adapter
 * and every inner list.
 */
package com.obrerel.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.adc.ui.AdView;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Group;
import com.obrerel.ui.chart.activity.ChartsActivity;
import com.obrerel.ui.home.activity.ColsMoreActivity;
import com.obrerel.ui.home.activity.NewSongOrReleaseMoreActivity;
import com.obrerel.ui.library.activity.PlaylistActivity;
import com.obrerel.ui.podcast.PodcastMoreActivity;
import com.obrerel.ui.search.activity.MadeForYouActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.ui.video.activity.VideoActivity;
import com.obrerel.util.PlayerTrackUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.TrackPointMultiAdapter;
import com.galviza.obrerel.lite.R;

import app.recyclerview.FirstLastSpacingDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import app.ads.InterstitialAdManager;

import app.search.evt.SearchEventTracker;

import skin.SkinManager;

public class MusicHomeAdapter extends TrackPointMultiAdapter<Group> implements View.OnClickListener {
    public static final int ITEM_TYPE_DEFAULT = 0;
    public static final int ITEM_TYPE_AD = 1;
    private Context context;
    private RecyclerView.RecycledViewPool viewPool;
    /**
     * Keys are layoutPosition()-1 of the row that bound the adapter; onViewRecycled removes with
     * the same key, so only rows bound since their last recycle stay reachable for the visibility
     * fan-out.
     */
    private WeakHashMap<Integer, TrackPointAdapter> innerAdapterMap = new WeakHashMap<>();

    private RecentPlayedAdapter headAdapter;
    private PlayerTrackUtils.OnTrackChangeListener onMusicsLoadingCallback;
    private AdView adView;
    private LinearLayout adLayout;
    /**
     * Time in ms of the last accepted "more" click, read and written only by onClick.
     */
    long lastClickTime = 0L;

    public MusicHomeAdapter(Context context,
                            PlayerTrackUtils.OnTrackChangeListener onMusicsLoadingCallback) {
        // Starts with an empty list; rows arrive through setList.
        super(new ArrayList<>());
        this.context = context;
        this.onMusicsLoadingCallback = onMusicsLoadingCallback;
        addItemType(ITEM_TYPE_DEFAULT, R.layout.music_home_group_list);
        addItemType(ITEM_TYPE_AD, R.layout.music_ad);
        viewPool = new RecyclerView.RecycledViewPool();
    }

    public void setAdView(AdView adView) {
        this.adView = adView;
    }

    /**
     * Returns without touching current rows when list is null or empty, so an empty result never
     * clears the screen. "AD" and "fixed_operating_location" groups skip the check and are always
     * kept; "NewRelMusic" groups keep groups null and are always dropped; "Videos" and "Podcast"
     * groups are kept only if their own list is non-empty, and every other value is judged by
     * getCols(). The passed list is changed in place before it goes to the base class.
     */
    @Override
    public void setList(List<Group> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // Removals are collected and applied after the loop, since removing from list while the
        // for-each walks it would throw ConcurrentModificationException.
        List<Group> removeList = new ArrayList<>();
        for (Group group : list) {
            List<?> groups = null;
            if ("AD".equals(group.getValue())) {
                continue;
            } else if ("fixed_operating_location".equals(group.getValue())) {
                continue;
            } else if ("Videos".equals(group.getValue())) {
                groups = group.getVideos();
            } else if ("Podcast".equals(group.getValue())) {
                groups = group.getPodcasts();
            } else if ("NewRelMusic".equals(group.getValue())) {
                // no items are looked up for new-release music groups, so they are dropped
            } else if ("ChartsMusic".equals(group.getValue())) {
                groups = group.getCols();
            } else {
                groups = group.getCols();
            }
            if (groups == null || groups.isEmpty()) {
                removeList.add(group);
            }
        }
        list.removeAll(removeList);
        super.setList(list);
    }

    @Override
    public BaseViewHolderEx onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolderEx holder = super.onCreateDefViewHolder(parent, viewType);
        // Only group rows own an inner RecyclerView; ad rows have none, so this setup is skipped
        // for them.
        if (viewType == ITEM_TYPE_DEFAULT) {
            RecyclerView recyclerView = (RecyclerView) holder.getViewOrNull(R.id.innerRecyclerView);
            // All inner horizontal lists share one pool, so item views scrolled out of one row can
            // be reused by another row.
            recyclerView.setRecycledViewPool(viewPool);
            recyclerView.setItemViewCacheSize(6);
            recyclerView.setHasFixedSize(true);
        }
        return holder;
    }

    @Override
    public void onViewRecycled(BaseViewHolderEx holder) {
        super.onViewRecycled(holder);
        // Same key that convertItemAdapter stored under, so the row's inner adapter stops
        // receiving visibility calls once its view is recycled.
        innerAdapterMap.remove(holder.layoutPosition()-1);
    }

    @Override
    protected void convert(BaseViewHolderEx holder, Group group) {
        // Exposure is tracked for every row, ad rows included, before the row type decides how it
        // is bound.
        addTrackPoint(holder, group);
        if(group.getItemType()!=ITEM_TYPE_AD){
            convertTitle(holder, group);
            convertItemAdapter(holder, group);
        }else {
            convertAdLayout(holder);
        }
    }

    private void addTrackPoint(BaseViewHolderEx holder, Group group) {
        mVisibilityTracker.trackExposure(holder.itemView(), holder.layoutPosition(), group,2);
    }

    /**
     * A click within 200 ms of the last accepted one is dropped without updating lastClickTime, so
     * the gap is always measured from an accepted click: clicks at 1000, 1150 and 1250 ms open at
     * 1000 and 1250. A negative gap, from the clock moving back, is not dropped. Only views tagged
     * with a Group by convertTitle go further.
     */
    @Override
    public void onClick(View view) {
        // ignore clicks that follow the previous one within 200 ms
        long clickTime = System.currentTimeMillis();
        long interval = clickTime - lastClickTime;
        if (interval > 0 && interval < 200) {
            return;
        }
        lastClickTime = clickTime;
        if (view.getTag() == null)
            return;

        if (view.getTag() instanceof Group) {
            Group group = (Group) view.getTag();
            // Built once and passed to every target below; "Pop" gives "MusicHomeMore_Pop" as both
            // values.
            SourceEvtData jumpSourceEvtData = new SourceEvtData("MusicHomeMore_"+group.getName(),"MusicHomeMore_"+group.getName());
            if (TextUtils.equals(group.getValue(), "Podcast")) {
                PodcastMoreActivity.start(context,group.getColGrpID(),group.getName(),jumpSourceEvtData);
            } else if (TextUtils.equals(group.getValue(), "Videos")) {
                Intent intent = new Intent(context, VideoActivity.class);
                // The same key is written again below, and an Intent keeps only the last value per
                // key, so jumpSourceEvtData is what VideoActivity gets.
                intent.putExtra("SOURCE_EVTDATA_KEY",new SourceEvtData("Icon_Videos","Icon_Videos"));
                intent.putExtra("impressData", group.getName());
                intent.putExtra("groupID", group.getColGrpID());
                intent.putExtra("SOURCE_EVTDATA_KEY", jumpSourceEvtData);
                context.startActivity(intent);
            } else if (!TextUtils.equals(group.getValue(), "NewRelMusic")) {
                if (TextUtils.equals(group.getValue(), "NewRelAlbum")) {
                    Intent intent = new Intent(context, NewSongOrReleaseMoreActivity.class);
                    intent.setAction("ALBUM");
                    // Passes a trimmed copy holding only id, name and country group id, not the
                    // full group with its items.
                    intent.putExtra("group", getNewGroup(group));
                    intent.putExtra("tabID", -1);
                    intent.putExtra("SOURCE_EVTDATA_KEY", jumpSourceEvtData);
                    context.startActivity(intent);
                } else if (TextUtils.equals(group.getValue(), "ChartsMusic")) {
                    Intent intent = new Intent(context, ChartsActivity.class);
                    intent.putExtra("SOURCE_EVTDATA_KEY", jumpSourceEvtData);
                    intent.putExtra("group", getNewGroup(group));
                    context.startActivity(intent);
                } else if (TextUtils.equals(group.getValue(), "Playlist")) {
                    Intent intent = new Intent(context, PlaylistActivity.class);
                    intent.putExtra("SOURCE_EVTDATA_KEY",new SourceEvtData());
                    intent.putExtra("group", getNewGroup(group));
                    intent.putExtra("SOURCE_EVTDATA_KEY", jumpSourceEvtData);
                    context.startActivity(intent);
                } else if (TextUtils.equals(group.getValue(), "mfy")) {
                    Intent intent = new Intent(context, MadeForYouActivity.class);
                    intent.putExtra("SOURCE_EVTDATA_KEY", SearchEventTracker.createPlaySourceData(group.getName()));
                    Integer discoveryContentId = 0;
                    try {
                        // Integer.parseInt fails on null or non-numeric ids, leaving 0 in both
                        // extras.
                        discoveryContentId = Integer.parseInt(group.getColGrpID());
                    } catch (Exception e) {
                        // a non-numeric id falls back to 0
                    }
                    intent.putExtra("discovery_content_id", discoveryContentId.intValue());
                    String name = group.getName();
                    intent.putExtra("col_group_id", discoveryContentId);
                    intent.putExtra("contentName", "MH_MUSIC_CAT_" + name + "_MORE_CAT");

                    intent.putExtra("SOURCE_EVTDATA_KEY", jumpSourceEvtData);
                    context.startActivity(intent);
                } else {

                    // Fallback for any other group value; the target reads its fields from the
                    // "data" bundle, not from separate extras.
                    Intent intent = new Intent(context, ColsMoreActivity.class);
                    Bundle data = new Bundle();
                    data.putString("grpID", group.getCountryGrpID());
                    data.putString("titleName", group.getName());
                    data.putString("groupValue", group.getValue());
                    data.putString("colGrpID", group.getColGrpID());
                    intent.putExtra("SOURCE_EVTDATA_KEY", jumpSourceEvtData);
                    intent.putExtra("data", data);
                    ((Activity) context).startActivityForResult(intent, -1);
                }
            }

            // Runs after every Group-tagged click that passed the debounce, whichever branch ran.
            InterstitialAdManager.getInstance().triggerInterstitial(2);
        }


    }

    /**
     * A full rebind runs convertTitle again, which reapplies the skin tint to every "more" icon.
     */
    public void refreshSkin() {
        notifyDataSetChanged();
    }

    private void convertTitle(BaseViewHolderEx holder, Group group) {
        TextView textView = (TextView) holder.getViewOrNull( R.id.tvGroupName);
        textView.setText(group.getName());
        // Visibility is set on every bind, since a recycled row may carry a state from an earlier
        // bind.
        holder.setVisible(R.id.ll_more, true);
        holder.setVisible(R.id.tvMore, true);
        holder.setVisible(R.id.ivMore, true);
        holder.getViewOrNull(R.id.tvMore).setOnClickListener(this);
        // The tag carries the group to onClick; both the text and the icon route to the same
        // handler.
        holder.getViewOrNull(R.id.tvMore).setTag( group);
        holder.getViewOrNull(R.id.ivMore).setOnClickListener(this);
        holder.getViewOrNull(R.id.ivMore).setTag(group);
        SkinManager.getInstance().setImageTint((ImageView) holder.getViewOrNull(R.id.ivMore), SkinAttribute.imgColor2);
    }

    /**
     * Picks the item list the same way setList checked it, except "NewRelMusic", which never
     * reaches here, and hands at most the first 12 items to the inner adapter: a group with 20
     * cols shows items 0 to 11, one with 5 shows all 5.
     */
    private void convertItemAdapter(BaseViewHolderEx holder, Group group) {
        RecyclerView rv = (RecyclerView) holder.getViewOrNull(R.id.innerRecyclerView);
        MusicHomeItemAdapter adapter = (MusicHomeItemAdapter) rv.getAdapter();
        List srcData = null;

        if ("Videos".equals(group.getValue())) {
            srcData = group.getVideos();
        } else if ("Podcast".equals(group.getValue())) {
            srcData = group.getPodcasts();
        } else {
            srcData = group.getCols();
        }

        List filterList = new ArrayList();
        if (srcData != null && !srcData.isEmpty()) {
            if (srcData.size() > 12) {
                filterList.addAll(srcData.subList(0, 12));
            } else {
                filterList.addAll(srcData);
            }
        }

        // A recycled row already holds an adapter, so it is reused and pointed at the new group;
        // layout manager and decoration are set only when the adapter is first created, which
        // keeps decorations from piling up on each rebind.
        if (adapter != null) {
            adapter.setGroup(group);
        } else {
            adapter = new MusicHomeItemAdapter(context, group);
            adapter.setOnMusicsLoadingCallback(onMusicsLoadingCallback);
            rv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            rv.addItemDecoration(new FirstLastSpacingDecoration(context, 12));
            rv.setAdapter(adapter);
        }
        adapter.setList(filterList);
        // Built fresh on each bind so source names follow the group now shown in the row, e.g.
        // "MusicHome_Pop".
        SourceEvtData sourceEvtData = new SourceEvtData("MusicHome_"+group.getName(), "MusicHome_"+group.getName());
        sourceEvtData.setDownloadSource("MusicHome_"+group.getName());
        adapter.setSourceEvtData(sourceEvtData);
        // The last argument is always false here, so inner clicks on cols never get the AI source
        // type.
        adapter.setTrackPointData(rv, "MH_MUSIC_CAT_" + group.getName(), group.getColGrpID(),false);
        innerAdapterMap.put(holder.layoutPosition()-1,adapter);
    }

    /**
     * Moves the single shared AdView into this row; an Android view can have only one parent, so
     * it is first removed from wherever it sits, or addView would throw IllegalStateException.
     * With no AdView the slot is hidden.
     */
    private void convertAdLayout(BaseViewHolderEx holder){
        adLayout =(LinearLayout)holder.getViewOrNull(R.id.layout_ad);
        if(adView!=null){
            adLayout.setVisibility(View.VISIBLE);
            ViewGroup viewGroup =(ViewGroup) adView.getParent();
            if (viewGroup!=null){
                viewGroup.removeAllViews();
            }
            adLayout.removeAllViews();
            adLayout.addView(adView);

        }else {
            if(adLayout!=null){
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setHeadAdapter(RecentPlayedAdapter headAdapter) {
        this.headAdapter = headAdapter;
    }

    /**
     * Copies only colGrpID, name and countryGrpID into a new Group for the detail screens.
     */
    private Group getNewGroup(Group group) {
        Group groupTmp = new Group();
        groupTmp.setColGrpID(group.getColGrpID());
        groupTmp.setName(group.getName());
        groupTmp.setCountryGrpID(group.getCountryGrpID());
        return groupTmp;
    }


    /**
     * Runs the base check for this list, then the head adapter if set, then each inner adapter
     * still held in innerAdapterMap.
     */
    @Override
    public void checkVisibility(boolean resume) {
        super.checkVisibility(resume);
        if(headAdapter!=null){
            headAdapter.checkVisibility(resume);
        }
        Iterator<TrackPointAdapter> iterator = innerAdapterMap.values().iterator();
        while(iterator.hasNext()){
            TrackPointAdapter adapter = iterator.next();
            if(adapter!=null){
                adapter.checkVisibility(resume);
            }
        }
    }

    /**
     * Same fan-out order as checkVisibility, applied to the track-view reset.
     */
    @Override
    public void resetTrackView(boolean resume) {
        super.resetTrackView(resume);
        if(headAdapter!=null){
            headAdapter.resetTrackView(resume);
        }
        Iterator<TrackPointAdapter> iterator = innerAdapterMap.values().iterator();
        while(iterator.hasNext()){
            TrackPointAdapter adapter = iterator.next();
            if(adapter!=null){
                adapter.resetTrackView(resume);
            }
        }
    }

    /**
     * Same fan-out order again, clearing the tracked view data of this list, the head adapter and
     * each inner adapter.
     */
    @Override
    public void clearTrackPointAllViewsData() {
        super.clearTrackPointAllViewsData();
        if(headAdapter!=null){
            headAdapter.clearTrackPointAllViewsData();
        }
        Iterator<TrackPointAdapter> iterator = innerAdapterMap.values().iterator();
        while(iterator.hasNext()){
            TrackPointAdapter adapter = iterator.next();
            if(adapter!=null){
                adapter.clearTrackPointAllViewsData();
            }
        }
    }
}
