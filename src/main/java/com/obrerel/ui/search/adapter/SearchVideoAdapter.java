package com.obrerel.ui.search.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Item;
import com.obrerel.model.Video;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;

import java.util.List;

public class SearchVideoAdapter extends TrackPointAdapter<Video> implements LoadMoreModule {

    private Context mContext;

    public SearchVideoAdapter(Context context, int layoutId, @Nullable List<Video> data) {
        super(layoutId, data);
        mContext = context;
    }

    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    /**
     * Maps modelName to a play source, e.g. "ENTERSEARCHVIDEOS" gives "Search_E_Videos", and any
     * unlisted modelName, including null, gives "Other". The same label is used as both play and
     * visit source, along with the keyword and the video's recommendation engine fields.
     */
    public SourceEvtData getPlayEvtData(Video item) {
        SourceEvtData sourceEVtData = new SourceEvtData();
        String keyword = extendArgs;
        String playSource = null;
        if ("TOPSEARCHVIDEOS".equals(modelName)) {
            playSource = "Search_T_Videos";
        } else if ("ENTERSEARCHVIDEOS".equals(modelName)) {
            playSource = "Search_E_Videos";
        } else if ("RECENTSEARCHVIDEOS".equals(modelName)) {
            playSource = "Search_R_Videos";
        } else if ("RECOMMENDEDSEARCHVIDEOS".equals(modelName)) {
            playSource = "Search_I_Videos";
        } else {
            playSource = "Other";
        }
        sourceEVtData.setPlaySource(playSource);
        sourceEVtData.setKeyword(keyword);
        sourceEVtData.setVisitSource(playSource);
        sourceEVtData.setRcmdengine(item.getRcmdEngine());
        sourceEVtData.setRcmdengineversion(item.getRcmdEngineVersion());
        return sourceEVtData;
    }

    /**
     * Page name is modelName plus "_CLICK"; the event carries the keyword, item id, bean type and
     * recommendation engine data, and is bound to the view keyed by item id.
     */
    public void setTrackData(View view, Item item) {
        EvtData evtData = new EvtData();
        evtData.setKeyword(extendArgs);
        evtData.setItemID(item.getItemID());
        evtData.setItemType(item.getBeanType());
        evtData.setRcmdEngine(item.getRcmdEngine());
        evtData.setRcmdEngineVersion(item.getRcmdEngineVersion());
        String pageName = new StringBuffer(modelName).append("_").append("CLICK").toString();
        EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent(pageName, evtData);
        EvlTracker.getInstance().bindClickEventWithKey(view, item.getItemID(), evlEvent);
    }


    @Override
    public void convert(@NonNull BaseViewHolderEx helper, final Video item) {
        // Records the row as shown before the views are filled.
        super.convertAddShowView(helper.itemView(), helper.layoutPosition(), item);
        setTrackData(helper.getViewOrNull(R.id.video_item_layout), item);
        ImageLoader.loadImageWithColor((ImageView) helper.getViewOrNull(R.id.img), ItemCache.getInstance().buildMediaUrl(item.getIconID()), R.drawable.blog_default_pic);
        TextView name = helper.getViewOrNull(R.id.name);
        // The title is passed to Html.fromHtml without an empty check, unlike the artist name
        // below.
        name.setText(Html.fromHtml(item.getName()));
        TextView singer = helper.getViewOrNull(R.id.singer);
        TextView tv_time = helper.getViewOrNull(R.id.tv_time);
        // Falls back to the localized "unknown" string when there is no artist or its name is
        // empty.
        if (item.getArtist() != null && !TextUtils.isEmpty(item.getArtist().getName())) {
            singer.setText(Html.fromHtml(item.getArtist().getName()));
        } else {
            singer.setText(mContext.getString(R.string.unknown));
        }

        // Only "F" dims the row to 30% opacity; every other value, including null, restores full
        // opacity, which matters for recycled rows. A dimmed row still gets the click listener.
        if ("F".equals(item.getHasCopyright())) {
            helper.getViewOrNull(R.id.video_item_layout).setAlpha(0.3f);
        } else {
            helper.getViewOrNull(R.id.video_item_layout).setAlpha(1f);
        }
        helper.getViewOrNull(R.id.video_item_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationUtils.openVideoDetail(mContext, item.getVideoSource(), item.getVideoID(), false, getPlayEvtData(item));
            }
        });
        // The duration block is hidden when the duration is null or empty, and shown again
        // otherwise so recycled rows don't stay hidden.
        if (TextUtils.isEmpty(item.getDuration())) {
            helper.getViewOrNull(R.id.time_layout).setVisibility(View.GONE);
        } else {
            helper.getViewOrNull(R.id.time_layout).setVisibility(View.VISIBLE);
            tv_time.setText(item.getDuration());
        }

    }
}
