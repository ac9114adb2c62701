/*
 * Renders a top-search ranking list of Col entries: a 1-based rank, a movement indicator, an
 * artist cover with a gender-based placeholder, and the name or a localized "unknown". The adapter
 * itself is the click listener for every row: convert stores the bound Col in the row's tag and
 * onClick reads it back to open the artist detail screen. The SourceEvtData passed along comes
 * only from setSourceEvtData and stays null until a caller sets it.
 */
package com.obrerel.ui.search.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Artist;
import com.obrerel.model.Col;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;
import app.image.ImageLoader;

import java.util.List;

public class TopSearchArtistAdapter extends TrackPointAdapter<Col> implements View.OnClickListener {
    private static final String TAG = "TopSearchArtistAdapter";
    private List<Col> artistList;
    private Context mContext;
    private SourceEvtData sourceEvtData;
    /**
     * Resolved once in the constructor, so the fallback text stays in the language that was
     * current at construction.
     */
    private String defaultValue;

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }


    public TopSearchArtistAdapter(Context mContext, List<Col> data, int layoutId) {
        super(layoutId, data);
        this.mContext = mContext;
        this.artistList = data;
        defaultValue = mContext.getResources().getString(R.string.unknown);
    }

    /**
     * Rank is the 0-based layout position plus one, so the first row shows "1".
     */
    private void coverIndexView(BaseViewHolderEx holder, Col item) {
        TextView tv_ranking_index = holder.getViewOrNull(R.id.tv_ranking_index);
        int index = holder.layoutPosition();
        tv_ranking_index.setText(index + 1 + "");
    }

    /**
     * "New" shows a text badge and "-" a no-change icon; any other value is parsed as an integer.
     * Positive values show an up arrow tinted imgColor2 and negative values a down arrow. Zero, or
     * text that fails to parse (caught and treated as 0), sets a null drawable, which leaves the
     * icon empty.
     */
    private void coverSearchRankingLiftView(BaseViewHolderEx holder, Col item) {
        ImageView iv_ranking_lift = holder.getViewOrNull(R.id.iv_ranking_lift);
        TextView tv_ranking_lift = holder.getViewOrNull(R.id.tv_ranking_lift);
        if ("New".equals(item.getLiftNum())) {
            tv_ranking_lift.setVisibility(View.VISIBLE);
            iv_ranking_lift.setVisibility(View.GONE);
            tv_ranking_lift.setText(R.string.search_new);
        } else if ("-".equals(item.getLiftNum())) {
            tv_ranking_lift.setVisibility(View.GONE);
            iv_ranking_lift.setVisibility(View.VISIBLE);
            // The drawable is mutated before tinting so the color filter stays off other users of
            // the same resource; the cast requires the resource to be a bitmap.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.icon_rankings_no_change)).mutate();
            bitmapDrawable.setColorFilter(mContext.getResources().getColor(R.color.color_E5FFFFFF), PorterDuff.Mode.SRC_ATOP);
            iv_ranking_lift.setImageDrawable(bitmapDrawable);
        } else {
            tv_ranking_lift.setVisibility(View.GONE);
            iv_ranking_lift.setVisibility(View.VISIBLE);
            int num = 0;
            try {
                num = Integer.parseInt(item.getLiftNum());
            } catch (Exception e) {
            }
            BitmapDrawable bitmapDrawable = null;

            if (num > 0) {
                bitmapDrawable = (BitmapDrawable) ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.icon_rankings_up)).mutate();

                bitmapDrawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);

            } else if (num < 0) {
                bitmapDrawable = (BitmapDrawable) ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.icon_rankings_down)).mutate();
                bitmapDrawable.setColorFilter(mContext.getResources().getColor(R.color.color_E5FFFFFF), PorterDuff.Mode.SRC_ATOP);
            }
            iv_ranking_lift.setImageDrawable(bitmapDrawable);
        }
    }

    /**
     * Placeholder depends on artist sex: "F" woman, "G" group, anything else or no artist at all
     * gives the man icon. The cover loads the "_80_80." size variant of the small or low icon id.
     * The returned view is not used by convert.
     */
    private ImageView coverCoverIconView(BaseViewHolderEx holder, Col item) {
        ImageView iv_cover_icon = holder.getViewOrNull(R.id.iv_cover_icon);
        Artist artist = item.getArtist();

        int placeholder = 0;
        if (artist != null) {
            String sex = artist.getSex();
            if ("F".equals(sex)) {
                placeholder = R.drawable.icon_big_siger_woman;
            } else if ("G".equals(sex)) {
                placeholder = R.drawable.icon_big_siger_group;
            } else {
                placeholder = R.drawable.icon_big_siger_man;
            }
        } else {
            placeholder = R.drawable.icon_big_siger_man;
        }
        ImageLoader.loadImageWithColor(iv_cover_icon, ItemCache.getInstance().buildImageUrl(item.getSmIconIdOrLowIconId("_80_80.")), placeholder);
        return iv_cover_icon;
    }


    /**
     * An empty or null name shows the default "unknown" text.
     */
    private void coverArtistName(BaseViewHolderEx holder, Col item) {
        TextView tv_artist_name = holder.getViewOrNull(R.id.tv_artist_name);
        String name = item.getName();
        name = TextUtils.isEmpty(name) ? defaultValue : name;
        tv_artist_name.setText(name);

    }

    @Override
    public void convert(@NonNull BaseViewHolderEx helper, final Col item) {
        convertAddShowView(helper.itemView(), helper.layoutPosition(), item);

        // Every row shares this adapter as its listener; the Col stored in the tag on the next
        // line is how onClick tells rows apart.
        helper.itemView().setOnClickListener(this);
        helper.itemView().setTag(item);
        coverIndexView(helper, item);
        coverSearchRankingLiftView(helper, item);
        coverCoverIconView(helper, item);
        coverArtistName(helper, item);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Ignores views without a Col tag and entries with an empty colID; otherwise launches
        // artist detail with the current sourceEvtData, which may be null.
        if (tag != null && tag instanceof Col) {
            Col item = (Col) tag;
            String colID = item.getColID();
            if (!TextUtils.isEmpty(colID)) {
                ArtistsDetailActivity.launchAndTrack(mContext, colID, sourceEvtData);
            }
        }
    }
}
