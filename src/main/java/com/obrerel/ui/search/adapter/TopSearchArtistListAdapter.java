/*
 * Renders a ranked list of artists (Col items), showing each row's rank number, rank-movement
 * badge, cover image and name. convert fills one row and calls the helpers in turn. It registers
 * the row view with the tracking base class, makes the row clickable and stores the Col as its
 * tag. onClick reads that tag back and opens the artist detail screen with the stored
 * sourceEvtData. Colors come from SkinAttribute, apart from the fixed color used for the top three
 * ranks.
 */
package com.obrerel.ui.search.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.model.Artist;
import com.obrerel.model.Col;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import java.util.List;

import ui.font.NunitoFonts;
import app.image.ImageLoader;
import skin.SkinManager;

public class TopSearchArtistListAdapter extends TrackPointAdapter<Col> implements View.OnClickListener {

    private static final String TAG = "TopSearchArtistListAdapter";
    private Context mContext;

    private List<Col> artistList;
    /**
     * The localized "unknown" text, shown when an artist's name is empty or null.
     */
    private String defaultValue;

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    /**
     * Passed unchanged to ArtistsDetailActivity.launchAndTrack on click; it stays null unless
     * setSourceEvtData is called.
     */
    private SourceEvtData sourceEvtData;

    public TopSearchArtistListAdapter(Context context, List<Col> aList, int itemViewId) {
        super(itemViewId, aList);
        this.mContext = context;
        this.artistList = aList;
        defaultValue = mContext.getResources().getString(R.string.unknown);
    }

    @Override
    public void convert(BaseViewHolderEx helper, Col item) {
        convertAddShowView(helper.itemView(), helper.layoutPosition(), item);
        helper.itemView().setOnClickListener(this);
        // onClick reads this tag back to find the artist id.
        helper.itemView().setTag(item);

        coverIndexView(helper, item);
        coverSearchRankingLiftView(helper, item);
        coverCoverIconView(helper, item);
        coverArtistName(helper, item);
    }

    private void coverIndexView(BaseViewHolderEx helper, Col item) {
        TextView indexTV = helper.getViewOrNull(R.id.tv_ranking_index);
        // The shown rank is the layout position plus one (position 0 shows "1"), so the list order
        // must already be the ranking order.
        indexTV.setText("" + (helper.layoutPosition() + 1));
        int currPos = helper.layoutPosition();
        // The first three ranks are highlighted
        if (currPos == 0 || currPos == 1 || currPos == 2) {
            NunitoFonts.applyTypeface(indexTV, Typeface.BOLD);
            indexTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            indexTV.setTextColor(mContext.getResources().getColor(R.color.rank_top));
        } else {
            NunitoFonts.applyTypeface(indexTV, Typeface.NORMAL);
            indexTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            SkinManager.getInstance().setTextColor2(indexTV, SkinAttribute.textColor2);
        }
    }

    /**
     * liftNum takes one of three forms: "New", "-" (no change), or anything else, which is parsed
     * as a signed rank change.
     */
    private void coverSearchRankingLiftView(BaseViewHolderEx helper, Col item) {
        RelativeLayout rankLayout = helper.getViewOrNull(R.id.layout_ranking_iv_tv);
        ImageView liftIV = helper.getViewOrNull(R.id.iv_ranking_lift);
        ImageView preLiftIV = helper.getViewOrNull(R.id.iv_ranking_line);
        TextView liftTV = helper.getViewOrNull(R.id.tv_ranking_num);
        TextView newLiftTV = helper.getViewOrNull(R.id.tv_ranking_lift);
        String liftValue = item.getLiftNum();
        if ("New".equals(liftValue)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) newLiftTV.getLayoutParams();
            int currPos = helper.layoutPosition();
            // The "New" label gets an 8dp start margin for the top three ranks and 5dp for the
            // rest, set on every bind so recycled rows are corrected.
            if (currPos == 0 || currPos == 1 || currPos == 2) {
                layoutParams.setMarginStart(DensityUtils.dpToPx(mContext, 8.0F));
            } else {
                layoutParams.setMarginStart(DensityUtils.dpToPx(mContext, 5.0F));
            }
            rankLayout.setVisibility(View.GONE);
            preLiftIV.setVisibility(View.GONE);
            newLiftTV.setVisibility(View.VISIBLE);
            newLiftTV.setText(R.string.search_new);
        } else if ("-".equals(liftValue)) {
            preLiftIV.setVisibility(View.VISIBLE);
            newLiftTV.setVisibility(View.GONE);
            rankLayout.setVisibility(View.GONE);
            liftIV.setVisibility(View.GONE);
            liftTV.setVisibility(View.GONE);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_rankings_no_change);
            // The no-change icon is tinted with the skin text color on each bind.
            drawable.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
            preLiftIV.setImageDrawable(drawable);
        } else {
            preLiftIV.setVisibility(View.GONE);
            newLiftTV.setVisibility(View.GONE);
            rankLayout.setVisibility(View.VISIBLE);
            liftIV.setVisibility(View.VISIBLE);
            liftTV.setVisibility(View.VISIBLE);
            // A null or non-numeric value makes parseInt throw, the exception is swallowed, and
            // the value is treated as 0.
            int lift = 0;
            try {
                lift = Integer.parseInt(liftValue);
            } catch (Exception e) {
            }
            // Only the size is shown; the direction comes from the arrow. For "3", the text is "3"
            // with an up arrow tinted imgColor2. For "-2", the text is "2" with a down arrow
            // tinted textColor6.
            String rankingVariationEntity = "" + Math.abs(lift);
            liftTV.setText(rankingVariationEntity);
            Drawable drawable = null;
            if (lift > 0) {
                drawable = mContext.getResources().getDrawable(R.drawable.icon_rankings_up);
                drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            } else if (lift < 0) {
                drawable = mContext.getResources().getDrawable(R.drawable.icon_rankings_down);
                drawable.setColorFilter(SkinAttribute.textColor6, PorterDuff.Mode.SRC_ATOP);
            }
            // For 0 or an unparseable value the drawable stays null, which clears any arrow left
            // from a recycled row while the text shows "0".
            liftIV.setImageDrawable(drawable);
        }
    }

    private ImageView coverCoverIconView(BaseViewHolderEx helper, Col item) {
        ImageView imageView = helper.getViewOrNull(R.id.iv_cover_icon);
        // Fallback image picked by sex: "F" uses the woman icon, "G" the group icon, and anything
        // else (or a missing artist) the man icon.
        int failedResId = R.drawable.icon_big_siger_man;
        Artist artist = item.getArtist();
        if (artist != null) {
            String sex = artist.getSex();
            if ("F".equals(sex)) {
                failedResId = R.drawable.icon_big_siger_woman;
            } else if ("G".equals(sex)) {
                failedResId = R.drawable.icon_big_siger_group;
            }
        }
        // The image URL is built from the item's icon id with the "_80_80." size argument, and the
        // sex-based icon is used if loading fails.
        ImageLoader.loadImageWithColor(imageView, ItemCache.getInstance().buildImageUrl(item.getSmIconIdOrLowIconId("_80_80.")), failedResId);
        return imageView;
    }

    private void coverArtistName(BaseViewHolderEx helper, Col item) {
        RelativeLayout relativeLayout = helper.getViewOrNull(R.id.layout_name);
        TextView textView = helper.getViewOrNull(R.id.tv_artist_name);
        String text = item.getName();
        textView.setText(TextUtils.isEmpty(text) ? defaultValue : text);
        SkinManager.getInstance().setTextColor2(textView, SkinAttribute.textColor4);

        // A drawable is fetched and tinted with imgColor9 on every bind, so the name background
        // follows the current skin.
        GradientDrawable drawable = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.top_search_artist_bg);
        drawable.setColor(SkinAttribute.imgColor9);
        relativeLayout.setBackground(drawable);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Taps on rows whose tag is not a Col, or whose id is empty, are ignored.
        if (tag != null && tag instanceof Col) {
            String artistId = ((Col) tag).getColID();
            if (!TextUtils.isEmpty(artistId)) {
                ArtistsDetailActivity.launchAndTrack(mContext, artistId, sourceEvtData);
            }
        }
    }

}
