/*
 * Binds each playlist (Col) row: name, counts, cover image and skin colors, and whether the owner
 * row, the "downloaded from" text or the private label shows. That choice depends on the
 * fragment-type string given to the constructor. A tap on a row first sends a click tracking event
 * through setTrackData. For the "playlist_my_playlist" type the tap may then stop at a login
 * dialog; otherwise it opens the playlist detail screen with the source data stored by
 * setSourceEvtData. setImageScene, setItemClickEvtID and setSourceEvtData only store values that
 * are read at bind or click time, so they need to be called before rows are bound or tapped.
 */
package com.obrerel.ui.pay.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.function.LoginDialogHelper;
import com.obrerel.model.Col;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;
import skin.SkinManager;
import user.guide.NewUserGuideManager;

import java.util.List;

public class UserColCommonAdapter extends TrackPointAdapter<Col> implements LoadMoreModule {

    /**
     * Set by casting the constructor's context to Activity, so passing a context that is not an
     * Activity throws ClassCastException at construction.
     */
    private Activity mContext;

    /**
     * Passed to getSmIconIdOrLowIconId when choosing the cover icon; null until setImageScene is
     * called.
     */
    private String mImageScene;

    /**
     * Compared with three literal type strings in convert by calling equals on it, so it must not
     * be null when rows are bound.
     */
    private String mTypeFragment;

    /**
     * Handed to the detail screen on each row tap; stays null unless setSourceEvtData is called.
     */
    private SourceEvtData sourceEvtData;


    /**
     * When set and non-empty, used as the click event id instead of the one built from modelName.
     */
    private String itemClickEvtID;

    public UserColCommonAdapter(Context context,int id, List<Col> dataList,String typeFragment) {
        super(id,dataList);
        mContext=(Activity)context;
        mTypeFragment=typeFragment;
    }

    /**
     * Gives BaseQuickAdapter a new BaseLoadMoreModule wrapping the adapter it passes in, which
     * drives load-more paging.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setImageScene(String imageScene){
        mImageScene=imageScene;
    }

    public void setItemClickEvtID(String itemClickEvtID) {
        this.itemClickEvtID = itemClickEvtID;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    /**
     * Builds and sends one item-click event, or nothing when the inherited modelName is empty. For
     * example, modelName "MY_LIST" with no itemClickEvtID gives the event id "MY_LIST_CLICK". A
     * Col with no item id is reported with item id "0", and the item type is always "COL".
     */
    public void setTrackData(Col col) {
        if (TextUtils.isEmpty(modelName)) {
            return;
        }
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        if (TextUtils.isEmpty(col.getItemID())) {
            evtData.setItemID("0");
        } else {
            evtData.setItemID(col.getItemID());
        }
        evtData.setItemType("COL");
        evtData.setRcmdEngine(col.getRcmdEngine());
        evtData.setRcmdEngineVersion(col.getRcmdEngineVersion());

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(itemClickEvtID)) {
            sb.append(itemClickEvtID);
        } else {
            sb.append(modelName).append("_").append("CLICK");
        }

        EvlEvent event = EvlEventFactory.buildItemClickEvent(sb.toString(), evtData);
        EvlTracker.getInstance().sendEvent(event);
    }

    @Override
    public void convert(BaseViewHolderEx helper, final Col item) {
        // Registers the row for show tracking at its data position: the adapter position minus the
        // header count, so the first data row is 0.
        super.convertAddShowView(helper.itemView(),helper.layoutPosition()-getHeaderLayoutCount(), item);
        LinearLayout owner = (LinearLayout) helper.getViewOrNull(R.id.create_form_owner_layout);
        final TextView nameTv = (TextView) helper.getViewOrNull(R.id.playlist_name);
        TextView numberTv = (TextView) helper.getViewOrNull(R.id.playlist_favourite_count);
        TextView listenersText = (TextView) helper.getViewOrNull(R.id.playlist_listeners_count);
        ImageView favourite = (ImageView) helper.getViewOrNull(R.id.playlist_favourite_img);
        ImageView lsitener = (ImageView) helper.getViewOrNull(R.id.playlist_listeners_img);
        View itemlayout = helper.getViewOrNull(R.id.item_layout);
        TextView privateLabel = (TextView) helper.getViewOrNull(R.id.private_layout);
        TextView fromOwnerTx = (TextView) helper.getViewOrNull(R.id.download_from_owner_tx);

        // Only the name color differs between the profile detail type and every other type; the
        // count texts and both icon tints get textColor7 in both branches.
        if (mTypeFragment.equals("Profile_playlist_detail")) {
            SkinManager.getInstance().setTextColor2(nameTv, SkinAttribute.textColor4);
            SkinManager.getInstance().setTextColor2(numberTv, SkinAttribute.textColor7);
            SkinManager.getInstance().setTextColor2(listenersText, SkinAttribute.textColor7);
            SkinManager.getInstance().setImageTint(favourite, SkinAttribute.textColor7);
            SkinManager.getInstance().setImageTint(lsitener, SkinAttribute.textColor7);
        } else {
            SkinManager.getInstance().setTextColor2(nameTv, SkinAttribute.textColor5);
            SkinManager.getInstance().setTextColor2(numberTv, SkinAttribute.textColor7);
            SkinManager.getInstance().setTextColor2(listenersText, SkinAttribute.textColor7);
            SkinManager.getInstance().setImageTint(favourite, SkinAttribute.textColor7);
            SkinManager.getInstance().setImageTint(lsitener, SkinAttribute.textColor7);
        }

        // For downloaded playlists the owner row is replaced by a text that puts the owner's user
        // name into the {$targetName} placeholder of the download_form_owner string.
        if (mTypeFragment.equals("playlist_download")) {
            fromOwnerTx.setVisibility(View.VISIBLE);
            fromOwnerTx.setText(FormatUtils.replaceIfNotEmpty("{$targetName}", item.getOwner().getUserName(), mContext.getResources().getString(R.string.download_form_owner)));
            owner.setVisibility(View.GONE);
        } else {
            fromOwnerTx.setVisibility(View.GONE);
            owner.setVisibility(View.VISIBLE);
        }

        // Runs after the download branch, so for the my-playlist type it decides the owner row's
        // visibility: private playlists show the private label instead.
        if (mTypeFragment.equals("playlist_my_playlist")) {
           // status 5 marks a private playlist
           if(item != null && item.getColPublicStatus()== 5){
               owner.setVisibility(View.GONE);
               privateLabel.setVisibility(View.VISIBLE);
           }else {
               owner.setVisibility(View.VISIBLE);
               privateLabel.setVisibility(View.GONE);
           }
        }

        // The listener captures this bind's item and is replaced on every bind, so a recycled row
        // always opens the item it currently shows.
        itemlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item==null){
                    return;
                }
                setTrackData(item);
                // Only my-playlist rows need a login. When the user is not logged in and the
                // new-user guide is not enabled, the login dialog is shown and the detail screen
                // is not opened.
                if("playlist_my_playlist".equals(mTypeFragment)){
                    boolean enabled = NewUserGuideManager.getInstance().isGuideEnabled();
                    if(!UserManager.getInstance().isLoggedIn()&&!enabled){
                        LoginDialogHelper.showLoginDialogForSource(mContext,2);
                        return;
                    }
                }
                DetailColActivity.startColPageSimple(mContext, item,sourceEvtData);
            }
        });

        // The collect count is shown as a plain number, while the stream count goes through
        // FormatUtils.formatCount.
        numberTv.setText((item.getCollectCount() + ""));
        listenersText.setText(FormatUtils.formatCount(item.getStreamCount()));
        nameTv.setText(item.getName());
        // The cover URL is built from the icon id chosen for mImageScene, and the image is loaded
        // into iv_cover with my_playlist_icon as the drawable passed to the loader.
        String url = ItemCache.getInstance().buildMediaUrl(item.getSmIconIdOrLowIconId(mImageScene));
        ImageLoader.loadImageWithColor((ImageView) helper.getViewOrNull(R.id.iv_cover), url, R.drawable.my_playlist_icon);
    }

}
