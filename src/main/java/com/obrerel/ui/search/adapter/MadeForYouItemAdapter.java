/*
 * Binds each collection (Col) in a recommendation row to a cover, a title and, for some column
 * types, a description and an artist line, and sends taps to the matching screen. convert first
 * registers the row for visibility tracking, then handlerData fills the views and stores the Col
 * as the row's tag so the shared onClick can read it back. Host code supplies sourceEvtData,
 * contentType, contentId and contentName through the setters before rows are bound. The inherited
 * modelName splits tracking: a value containing MORE_CAT sends click events here and leaves
 * impressions to the base class, other non-empty values do the reverse, and an empty one does both
 * here.
 */
package com.obrerel.ui.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Artist;
import com.obrerel.model.Col;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.play.MusicPlayerCoverActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.FavoriteFmHelper;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.VisibilityInfo;
import com.galviza.obrerel.lite.R;
import app.image.ImageLoader;
import app.search.evt.SearchEventTracker;
import app.evl.tracking.EvlTracker;

import java.util.List;

public class MadeForYouItemAdapter extends TrackPointAdapter<Col> implements View.OnClickListener{
    private static final String TAG = MadeForYouItemAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Passed unchanged to the column or artist screen that onClick opens.
     */
    private SourceEvtData sourceEvtData;
    private int contentType;
    /**
     * Converted to text and sent as the group id of the click event built in setTrackData.
     */
    private int contentId;
    private String contentName;
    private String groupName;
    /**
     * Time in milliseconds of the last tap that onClick accepted; taps closer than 200 ms to it
     * are dropped.
     */
    private long lastClickTime=0;
    public MadeForYouItemAdapter(Context context, int layoutResId, List<Col> data) {
        super(layoutResId, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolderEx helper, Col item) {
        // Registers the row with the tracking base class before binding, so impressions are
        // reported for this position and item.
        convertAddShowView(helper.itemView(),helper.layoutPosition(),item);
        handlerData(helper,item);
    }

    /**
     * Fills one row from the Col; a null Col returns early and leaves the recycled row's views
     * unchanged.
     */
    private void handlerData(BaseViewHolderEx helper, Col col) {
        if (col == null) return;
        ImageView coverImageView = (ImageView) helper.getViewOrNull(R.id.imgCover);
        TextView nameTextView = helper.getViewOrNull(R.id.txtName);
        TextView descTextView = helper.getViewOrNull(R.id.txtDesc);
        TextView artistTextView = helper.getViewOrNull(R.id.txtArtistName);
        // The tag plus the single adapter-wide listener is how onClick finds which Col was tapped.
        helper.itemView().setTag(col);
        helper.itemView().setOnClickListener(this);
        int colType = col.getColType();
        String colName = col.getName();
        // Column type -10086 named "Private FM" gets a fixed localized title and the default FM
        // image, and hides the description and artist lines.
        if (-10086 == colType && "Private FM".equals(colName)) {
            coverImageView.setVisibility(View.VISIBLE);
            nameTextView.setVisibility(View.VISIBLE);
            descTextView.setVisibility(View.GONE);
            artistTextView.setVisibility(View.GONE);
            nameTextView.setText(R.string.private_fm);
            ImageLoader.loadImageWithColor(coverImageView, "", R.drawable.default_fm);
        } else {
            int size;
            String iconUrl;
            // The icon size follows the device: a phone asks for "_200_200." and a tablet for
            // "_320_320.", passed to getSmIconIdOrLowIconId before building the media URL.
            if (!AppUtils2.isTablet()) {
                size = 200;
                iconUrl = ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId("_" + size + "_" + size + "."));
            } else {
                size = 320;
                iconUrl = ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId("_" + size + "_" + size + "."));
            }
            String desc = "";
            // Only type 5 shows the description, keeping the title to one line; its text stays
            // empty unless the Col has an artist. Other types hide it and allow two title lines.
            if (colType == 5) {
                if (col.getArtist() != null) {
                    desc = col.getDescr();
                }
                descTextView.setVisibility(View.VISIBLE);
                nameTextView.setMaxLines(1);
            } else {
                descTextView.setVisibility(View.GONE);
                nameTextView.setMaxLines(2);
            }
            nameTextView.setText(colName);
            descTextView.setText(desc);
            ImageLoader.loadImageWithColor(coverImageView, iconUrl, R.drawable.default_col_icon);
            col.getStreamCount();
            // This must run after setText(colName), because buildExclIcon rebuilds the title from
            // the text already in the view.
            if ("T".equals(col.getExclusion())) {
                buildExclIcon(nameTextView);
            }
            // Only type 5 shows the artist line, falling back to the "unknown" string when the
            // artist name is empty and to blank text when there is no artist.
            if (colType == 1) {
                artistTextView.setVisibility(View.GONE);
            } else if (colType == 5) {
                artistTextView.setVisibility(View.VISIBLE);
                Artist artist = col.getArtist();
                if (artist != null){
                    String name = artist.getName();
                    artistTextView.setText(TextUtils.isEmpty(name) ?mContext.getResources().getString(R.string.unknown) : name);
                } else {
                    artistTextView.setText("");
                }
            } else {
                artistTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        long curTime=System.currentTimeMillis();
        // Example: last accepted tap at 1000 ms, a tap at 1150 ms is ignored (150 < 200), one at
        // 1250 ms is accepted; a difference of zero or less is also accepted.
        if (curTime-lastClickTime>0&&curTime-lastClickTime<200){
            return;
        }
        lastClickTime=curTime;
        Object tag = v.getTag();
        // Only taps on rows whose tag is a Col are handled, so the tag set in handlerData is
        // required.
        if (tag != null && mContext != null && tag instanceof Col) {
            Col col = (Col) tag;
            // The click event is sent before navigation, whatever kind of column was tapped.
            setTrackData(contentId+"");
            int colType = col.getColType();
            String name = col.getName();
            if (-10086 == colType && "Private FM".equals(name)) {
                Intent intent = new Intent(mContext, MusicPlayerCoverActivity.class);
                intent.putExtra("TYPE_FM", "TYPE_FM");
                // FM_FIRST_IN is added only when FM is not already playing, so the player can tell
                // a fresh start from returning to a running stream.
                if (!FavoriteFmHelper.isFmPlaying()) {
                    intent.putExtra("FM_FIRST_IN", true);
                }
                mContext.startActivity(intent);
            } else {
                // Type 2 opens the artist screen by the column id; every other type opens the
                // column page.
                if (col.getColType() != 2) {
                    DetailColActivity.startColPageSimple(mContext,col,sourceEvtData);
                } else {
                    ArtistsDetailActivity.launchAndTrack(mContext, col.getColID(), this.sourceEvtData);
                }
            }
        }
    }


    /**
     * Puts the exclusive icon in front of the title by prepending two spaces and covering the
     * first one with a tinted ImageSpan, leaving the second as a gap.
     */
    private void buildExclIcon(TextView nameTextView) {
        if (mContext == null){
            return;
        }
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_excl);
        SpannableString spannableString = new SpannableString("  " + nameTextView.getText().toString());
        drawable.setColorFilter(SkinAttribute.imgColor3_01, PorterDuff.Mode.SRC_ATOP);
        // An ImageSpan needs explicit bounds; here the drawable keeps its own intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_CENTER);
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        nameTextView.setText(spannableString);
    }

    @Override
    public void onVisibilityChanged(List<VisibilityInfo> visibilityInfos, boolean isVisible) {
        // Impressions are tracked here with contentType and contentName when modelName is empty or
        // lacks MORE_CAT; otherwise the base class handles them.
        if (TextUtils.isEmpty(modelName)||!modelName.contains("MORE_CAT")){
            for (VisibilityInfo visibilityInfo : visibilityInfos) {
                // Entries without data or a root view are skipped rather than ending the loop.
                if (visibilityInfo == null || visibilityInfo.getRootView() == null) {
                    continue;
                }
                Object data = visibilityInfo.getData();
                if (data instanceof Col) {
                    SearchEventTracker.trackDetailImpress((Col) data, contentType,contentName);
                }
            }
        }else {
            super.onVisibilityChanged(visibilityInfos,isVisible);
        }
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public void setContentType(int contentType){
        this.contentType=contentType;
    }
    public void setContentId(int contentId){
        this.contentId=contentId;
    }
    public void setContentName(String contentName){
        this.contentName=contentName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    /**
     * Sends only when modelName is empty or contains MORE_CAT; the event name is modelName plus
     * "_CLICK".
     */
    private void setTrackData( String groupId) {
        if(!TextUtils.isEmpty(modelName)&&!modelName.contains("MORE_CAT")) {
            return;
        }
        String evtName=null;
        evtName=modelName+"_CLICK";
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setColGrpID(groupId);
        EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent(evtName, evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }
}
