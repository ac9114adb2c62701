/*
 * Binds a list of Col entries into item_lib_main_favourites cards whose layout and click target
 * depend on one adapter-wide colType rather than on each item. Types 5 and 1 get a left-aligned
 * card with a stream count and a subtitle taken from the artist or owner. Any other type gets a
 * centered card with no subtitle. A click sends a tracking event through setTrackData, then opens
 * the Col detail page for types 1 and 5 or the artist page otherwise. updateColType affects layout
 * from the next bind, and clicks at once because the listener reads the field when it fires.
 */
package com.obrerel.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Col;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.ColViewUtils;
import com.obrerel.util.FormatUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import java.util.List;

import app.image.ImageLoader;
import app.evl.tracking.EvlTracker;

public class RecommendColsAdapter extends TrackPointAdapter<Col> {
    /**
     * Cast from the constructor's Context, so the adapter must be created with an Activity; detail
     * screens are started from it.
     */
    private Activity mContext;
    private String groupValue;
    private int colType;
    private SourceEvtData sourceEvtData;
    private String itemClickEvtID;
    /**
     * Both values are multiples of the 5 dp pixel value, so any rounding in dp5 is multiplied too.
     */
    private int dp15;
    private int dp10;

    /**
     * Delegates with a null groupValue, which is then passed to DetailColActivity on clicks.
     */
    public RecommendColsAdapter(Context context, List<Col> data, int colType) {
        this(context, data, colType, null);
    }

    public RecommendColsAdapter(Context context, List<Col> data, int colType, String groupValue) {
        super(R.layout.item_lib_main_favourites, data);
        mContext = (Activity) context;
        this.colType = colType;
        this.groupValue = groupValue;

        int dp5 = DensityUtils.dpToPx(context, 5);
        dp10 = dp5 * 2;
        dp15 = dp5 * 3;
    }

    @Override
    public void convert(BaseViewHolderEx viewHolder, Col item) {
        if (item == null) return;

        super.convertAddShowView(viewHolder.itemView(), viewHolder.layoutPosition(), item);

        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView().getLayoutParams();
        // The first card gets a 15 dp start margin and the last card a 15 dp end margin. Other
        // cards get no start margin and a 10 dp end gap. Example: with 3 items, positions 0, 1 and
        // 2 get start/end margins of 15/10, 0/10 and 0/15; a single item gets 15 on both sides.
        layoutParams.setMarginStart(viewHolder.layoutPosition() == 0 ? dp15 : 0);
        layoutParams.setMarginEnd(viewHolder.layoutPosition() == getItemCount() - 1 ? dp15 : dp10);

        TextView txtName = (TextView) viewHolder.getViewOrNull(R.id.txtName);
        txtName.setTextColor(SkinAttribute.textColor5);
        RoundImageView imgArt = (RoundImageView) viewHolder.getViewOrNull(R.id.img);
        TextView txtDesc = (TextView) viewHolder.getViewOrNull(R.id.txtDesc);

        txtName.setText(item.getName());
        RelativeLayout.LayoutParams txtNameLp = (RelativeLayout.LayoutParams) txtName.getLayoutParams();
        RelativeLayout.LayoutParams txtDescLp = (RelativeLayout.LayoutParams) txtDesc.getLayoutParams();

        int defaultIconRes;
        // Rules, visibility and round type are set in both branches because holders are reused.
        // Removing CENTER_HORIZONTAL here undoes a rule added when the holder was bound under
        // another colType.
        if (colType == 5 || colType == 1) {
            txtNameLp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            txtDescLp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            viewHolder.getViewOrNull(R.id.llPlayCount).setVisibility(View.VISIBLE);
            TextView tvStreamCount = (TextView) viewHolder.getViewOrNull(R.id.tvStreamCount);
            tvStreamCount.setText(FormatUtils.formatCount(item.getStreamCount()));
            // The subtitle is the artist name for type 5 and the owner name for type 1; a missing
            // artist or owner clears it.
            if (colType == 5) {
                txtDesc.setText(item.getArtist() != null ? item.getArtist().getName() : null);
            } else if (colType == 1) {
                txtDesc.setText(item.getOwner() != null ? item.getOwner().getName() : null);
            } else {
                txtDesc.setText(null);
            }
            imgArt.setRoundType(0);
            defaultIconRes = R.drawable.default_col_icon;
        } else {
            txtNameLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            txtDescLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            viewHolder.getViewOrNull(R.id.llPlayCount).setVisibility(View.GONE);
            imgArt.setRoundType(1);
            txtDesc.setText(null);
            // Outside types 1 and 5, ColViewUtils chooses the placeholder per item.
            defaultIconRes = ColViewUtils.getDefaultIconRes(item);
        }

        // The cover always uses the "_200_200." suffix, whatever the colType.
        String colCover = ItemCache.getInstance().buildMediaUrl(item.getSmIconIdOrLowIconId("_200_200."));
        ImageLoader.loadImageWithColor(imgArt, colCover, defaultIconRes);

        // A new listener is created on each bind and captures this item, so a click refers to the
        // item last bound to the view. A default sourceEvtData is created only when none is set
        // and then stays in the field, so later clicks reuse it even after colType changes.
        viewHolder.itemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTrackData(item);
                if (colType == 1) {
                    if (sourceEvtData == null) {
                        sourceEvtData = new SourceEvtData("PlaylistDetail", "PlaylistDetail ");
                    }
                    DetailColActivity.startColPageWithGroup(mContext, item, 0, groupValue, sourceEvtData);
                } else if (colType == 5) {
                    if (sourceEvtData == null) {
                        sourceEvtData = new SourceEvtData("AlbumDetail", "AlbumDetail ");
                    }
                    DetailColActivity.startColPageWithGroup(mContext, item, 0, groupValue, sourceEvtData);
                } else {
                    if (sourceEvtData == null) {
                        sourceEvtData = new SourceEvtData("PlaylistDetail", "PlaylistDetail ");
                    }
                    ArtistsDetailActivity.launchAndTrack(mContext, item.getColID(), sourceEvtData);
                }
            }
        });
    }

    /**
     * Returns without sending when the inherited modelName is empty, even if itemClickEvtID is
     * set. The event id is itemClickEvtID when non-empty, otherwise modelName plus "_CLICK"; for
     * example, modelName "X" gives "X_CLICK".
     */
    private void setTrackData(Col item) {
        if (TextUtils.isEmpty(modelName)) return;
        //埋点
        EvtData data = new EvtData();
        data.setItemID(item.getItemID());
        data.setItemType(item.getBeanType());
        data.setRcmdEngine(item.getRcmdEngine());
        data.setRcmdEngineVersion(item.getRcmdEngineVersion());

        StringBuilder clickEvtId = new StringBuilder();
        if (!TextUtils.isEmpty(itemClickEvtID)) clickEvtId.append(itemClickEvtID);
        else
            clickEvtId.append(modelName).append("_").append("CLICK");
        EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent(clickEvtId.toString(), data);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    /**
     * A null or empty value makes setTrackData fall back to the id derived from modelName.
     */
    public void setItemClickEvtID(String itemClickEvtID) {
        this.itemClickEvtID = itemClickEvtID;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    /**
     * Later binds switch layout branch and clicks switch target screen; rows already bound keep
     * their layout until rebound.
     */
    public void updateColType(int type) {
        this.colType = type;
    }
}
