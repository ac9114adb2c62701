package com.obrerel.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Artist;
import com.obrerel.model.Video;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import java.util.List;

public class DetailRecommendVideoAdapter extends TrackPointAdapter<Video> {
    private Context context;

    /**
     * The context is kept for navigation and is cast to Activity on click; any other Context
     * throws there.
     */
    public DetailRecommendVideoAdapter(Context context, int layoutResId, List<Video> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolderEx baseViewHolder, final Video video) {
        if (video == null){
            return;
        }

        // Registers view, position and item with the base adapter's show tracking before the row
        // is filled.
        super.convertAddShowView(baseViewHolder.itemView(),baseViewHolder.layoutPosition(), video);

        final ImageView videoIcon = baseViewHolder.getViewOrNull( R.id.video_icon);
        final TextView  videoTitle = baseViewHolder.getViewOrNull( R.id.video_title);
        final TextView artistsName = baseViewHolder.getViewOrNull( R.id.artists_name);
        RelativeLayout mainlayout = baseViewHolder.getViewOrNull( R.id.video_detail_recycler_layout);
        // The ad placeholder is optional in the layout and is hidden whenever it exists.
        View fl_adplaceholder = baseViewHolder.getViewOrNull(R.id.fl_adplaceholder);
        // The click event is bound before the click listener below is set.
        setTrackData(mainlayout, video);
        if (fl_adplaceholder != null) {
            fl_adplaceholder.setVisibility(View.GONE);
        }
        // Visibility is forced on each bind so recycled rows show all three views.
        videoIcon.setVisibility(View.VISIBLE);
        videoTitle.setVisibility(View.VISIBLE);
        artistsName.setVisibility(View.VISIBLE);

        ImageLoader.loadImageWithColor(videoIcon,  ItemCache.getInstance().buildMediaUrl(video.getIconID()),R.drawable.blog_default_pic);

        videoTitle.setText(video.getName());
        Artist artist = video.getArtist();
        if (artist != null){
            artistsName.setText(artist.getName());
        }else {
            artistsName.setText("unknown");
        }
        mainlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Source data marks the navigation as coming from the video detail page and
                // carries this video's recommendation engine fields.
                SourceEvtData sourceEvtData = new SourceEvtData("VideoDetail", "VideoDetail");
                sourceEvtData.setRcmdengine(video.getRcmdEngine());
                sourceEvtData.setRcmdengineversion(video.getRcmdEngineVersion());
                NavigationUtils.openVideoDetail(context, video.getVideoSource(),video.getVideoID(), false,sourceEvtData);
                ((Activity)context).finish();
                ((Activity)context).overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });

        // Alpha is reset in both branches because recycled rows keep the alpha set by an earlier
        // bind.
        if ("F".equals(video.getHasCopyright())){
            mainlayout.setAlpha(0.3f);
        }else{
            mainlayout.setAlpha(1f);
        }

    }
    /**
     * Binds a VIDEODETAIL_CLICK event to the row under a key of the video ID followed by
     * "VIDEODETAIL_CLICK", so each video gets its own key.
     */
    private void setTrackData(RelativeLayout mainLayout, Video video) {
        EvtData evtData = new EvtData();
        evtData.setItemID(video.getVideoID());
        evtData.setItemType("VIDEO");
        evtData.setRcmdEngine(video.getRcmdEngine());
        evtData.setRcmdEngineVersion(video.getRcmdEngineVersion());
        EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent("VIDEODETAIL_CLICK", evtData);
        EvlTracker.getInstance().bindClickEventWithKey(mainLayout, video.getVideoID() + "VIDEODETAIL_CLICK", evlEvent);
    }
}
