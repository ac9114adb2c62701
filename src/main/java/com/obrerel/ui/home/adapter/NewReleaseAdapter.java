/*
 * Binds each Col in the list to a new-release card showing its cover, release name, artist name
 * and an exclusive tag. Each bound card stores its Col as the view tag and uses this adapter as
 * its click listener, so onClick reads the tag back and opens the column detail page with whatever
 * SourceEvtData is current at that moment.
 */
package com.obrerel.ui.home.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.model.Col;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class NewReleaseAdapter extends TrackPointAdapter<Col> implements View.OnClickListener {

    private HashMap<String, Integer> colorMap = new HashMap<>();
    /**
     * Passed on every click, so a call to setSourceEvtData affects only the clicks that come after
     * it.
     */
    SourceEvtData sourceEvtData;

    public NewReleaseAdapter(Context context, List<Col> mList, SourceEvtData sourceEvtData) {
        super(R.layout.music_home_new_releases, mList);
        this.sourceEvtData = sourceEvtData;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Only views tagged in convert carry a Col; any other tag, or none, is ignored.
        if (tag != null && tag instanceof Col) {
            Col col = (Col) tag;
            DetailColActivity.startColPageSimple(getContext(),col,sourceEvtData);
        }
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    @Override
    protected void convert(BaseViewHolderEx holder, Col col) {
        super.convertAddShowView(holder.itemView(), holder.layoutPosition(), col);
        ImageView imgCover = (ImageView) holder.getViewOrNull(R.id.imgCover);
        CommonTagView exclTagView = (CommonTagView) holder.getViewOrNull(R.id.exclTagView);
        TextView tvReleaseName = (TextView) holder.getViewOrNull(R.id.tvReleaseName);
        TextView tvArtistName = (TextView) holder.getViewOrNull(R.id.tvArtistName);
        // Only the exact string "T" shows the tag, and any other value, including null, hides it.
        // Both branches must set visibility because a recycled holder keeps the state left by its
        // previous item.
        if ("T".equals(col.getExclusion())) {
            exclTagView.setVisibility(View.VISIBLE);
            exclTagView.setTagType(2);
        } else {
            exclTagView.setVisibility(View.GONE);
        }
        tvReleaseName.setText(col.getName());
        // A Col with no artist shows the "unknown" string instead of throwing.
        if (col.getArtist() != null) {
            tvArtistName.setText(col.getArtist().getName());
        } else {
            tvArtistName.setText(R.string.unknown);
        }

        // The listener and tag are set again on every bind so that a recycled card points at its
        // current Col.
        holder.itemView().setOnClickListener(this);
        holder.itemView().setTag(col);
        ImageLoader.loadImageWithColor(imgCover, ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId()), R.drawable.default_col_icon);
    }
}
