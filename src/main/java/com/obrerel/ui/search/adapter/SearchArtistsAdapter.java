/*
 * Binds each Col row in an artist search-result list. It records the row's exposure, attaches a
 * click-tracking event built from the inherited modelName, groupName and extendArgs, loads the
 * artist image with a placeholder chosen from getSex, and shows the name parsed as HTML. A tap on
 * the row either pushes a playlist-selection fragment, when the context is
 * AddMusicToMyPlaylistActivity, or opens the artist detail screen with the source data from
 * getPlayEvtData. Paging comes from a BaseLoadMoreModule that wraps the adapter.
 */
package com.obrerel.ui.search.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Col;
import com.obrerel.model.Item;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.library.fragment.AddMusicToPlaylistSelectedFragment;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;

import java.util.List;

public class SearchArtistsAdapter extends TrackPointAdapter<Col>
        implements LoadMoreModule {

    /**
     * Kept to choose the click behaviour through an instanceof check and to launch the detail
     * activity.
     */
    private Context mContext;

    public SearchArtistsAdapter(Context context, int layoutResId, List<Col> data) {
        super(layoutResId, data);
        this.mContext = context;
    }



    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    /**
     * Maps modelName to the source event data handed to ArtistsDetailActivity. The two if-chains
     * are checked independently, but all seven names differ, so at most one matches. The method
     * returns null when modelName matches none of them, including when modelName is null.
     */
    private SourceEvtData getPlayEvtData() {
        SourceEvtData sourceEvtData = null;
        if("RECENTSEARCHARTISTS".equals(modelName)){
            sourceEvtData = new SourceEvtData("Search_R_TAB_Artists", "Search_R_TAB_Artists", extendArgs);
        }else if("RECOMMENDEDSEARCHARTISTS".equals(modelName)){
            sourceEvtData = new SourceEvtData("Search_I_TAB_Artists", "Search_I_TAB_Artists", extendArgs);
        }else if("ENTERSEARCHARTISTS".equals(modelName)){
            sourceEvtData = new SourceEvtData("Search_E_TAB_Artists", "Search_E_TAB_Artists", extendArgs);
        }

        if("TOPSEARCHMUSIC".equals(modelName)){
            sourceEvtData = new SourceEvtData("Search_T_Artists_More", "Search_T_Artists_More", extendArgs);
        }else if("RECENTSEARCHMUSIC".equals(modelName)){
            sourceEvtData = new SourceEvtData("Search_R_Artists_More", "Search_R_Artists_More", extendArgs);
        }else if("RECOMMENDEDSEARCHMUSIC".equals(modelName)){
            sourceEvtData = new SourceEvtData("Search_I_Artists_More", "Search_I_Artists_More", extendArgs);
        }else if("ENTERSEARCHMUSIC".equals(modelName)){
            sourceEvtData = new SourceEvtData("Search_E_Artists_More", "Search_E_Artists_More", extendArgs);
        }
        return sourceEvtData;
    }

    /**
     * 设置Track
     */
    public void setTrackData(View itemView, Item item) {
        // Without a modelName no event id can be built, so the view gets no click event at all.
        if (TextUtils.isEmpty(modelName)) {
            return;
        }

        //Set data - used to record business data
        EvtData evtData = new EvtData();
        // The inherited extendArgs is recorded as the keyword, and the same value is passed as
        // extra arguments in getPlayEvtData.
        evtData.setKeyword(extendArgs);
        evtData.setItemID(item.getItemID()); //Play ID
        evtData.setItemType(item.getBeanType()); //Play type

        evtData.setRcmdEngine(item.getRcmdEngine()); //Recommended engine
        evtData.setRcmdEngineVersion(item.getRcmdEngineVersion()); //Recommended engine version

        // For example, modelName "ENTERSEARCHARTISTS" with an empty groupName gives
        // "ENTERSEARCHARTISTS_CLICK", and with groupName "G" it gives
        // "ENTERSEARCHARTISTS_G_CLICK".
        StringBuffer eventID = new StringBuffer(modelName);

        if (TextUtils.isEmpty(groupName)) {
            eventID.append("_").append("CLICK");
        } else {
            eventID.append("_").append(groupName).append("_").append("CLICK");
        }

        // The event is bound under the item's id, on the same container view that later gets the
        // navigation click listener.
        EvlEvent evlEvtData = EvlEventFactory.buildItemClickEvent(eventID.toString(), evtData);
        //Bind the click event to the view
        EvlTracker.getInstance().bindClickEventWithKey(itemView, item.getItemID(),evlEvtData);
    }

    @Override
    public void convert(BaseViewHolderEx helper, Col col) {
        // Exposure is registered for the row before its contents are bound.
        convertAddShowView(helper.itemView(), helper.layoutPosition(), col);

        View layoutSearchMusic = helper.getViewOrNull(R.id.layout_search_atists);
        // Col is passed where setTrackData expects an Item, so every Col is also an Item here.
        setTrackData(layoutSearchMusic, col);

        ImageView imageView = helper.getViewOrNull(R.id.imgArtist);

        ImageLoader.loadImageWithColor(imageView, ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId("")),
                "".equals(col.getSex()) ? R.drawable.icon_siger_woman_b : ("".equals(col.getSex()) ? R.drawable.icon_siger_group_bg : R.drawable.icon_siger_man_b));

        TextView tvName = helper.getViewOrNull(R.id.name);
        // Html.fromHtml makes any markup in the name render as formatting instead of literal tags.
        tvName.setText(Html.fromHtml(col.getName()));

        helper.getViewOrNull(R.id.layout_search_atists)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Inside the add-to-playlist flow a tap selects the artist rather than
                        // navigating away.
                        if (mContext instanceof AddMusicToMyPlaylistActivity) {
                            ((AddMusicToMyPlaylistActivity) mContext)
                                    .pushFragment(AddMusicToPlaylistSelectedFragment.newInstance(col));
                        } else {
                            // The Col captured at bind time supplies the id, and the source data
                            // is computed at tap time from the current modelName.
                            ArtistsDetailActivity.launchAndTrack(mContext, col.getColID(), getPlayEvtData());
                        }
                    }
                });
    }
}
