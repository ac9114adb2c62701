/*
 * Binds podcast shows into rows with cover, title and author, and opens a show's detail page when
 * its row is tapped. The adapter itself is the click listener: each row root carries its ShowDTO
 * as a tag, and onClick reads it back. fromType, fixed at construction, decides the SourceEvtData
 * passed to the detail screen, together with either modelName or the track-extra label and
 * categoryName. For that reason setCategoryName should be called before taps in the discover
 * modes.
 */
package com.obrerel.ui.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.TrackExtraBean;
import com.obrerel.model.podcast.Author;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;

import java.util.List;

public class SearchShowItemAdapter extends TrackPointAdapter<ShowDTO> implements View.OnClickListener, LoadMoreModule {
    /**
     * Values for fromType; each selects one naming scheme in getSourceEvtData.
     */
    public static final int fromType_search = 1;
    public static final int fromType_search_more = 2;
    public static final int fromType_discover = 3;
    public static final int fromType_discover_more = 4;
    private Activity mContext;
    private int fromType;
    private String categoryName;

    public SearchShowItemAdapter(Context context, int layoutResId, List<ShowDTO> data, int fromType) {
        super(layoutResId, data);
        mContext = (Activity) context;
        this.fromType = fromType;
    }

    @Override
    protected void convert(BaseViewHolderEx helper, ShowDTO item) {
        super.convertAddShowView(helper.itemView(), helper.layoutPosition(), item);
        ImageView ivCover = helper.getViewOrNull(R.id.ivCover);
        TextView tvName = helper.getViewOrNull(R.id.tvName);
        TextView tvDesc = helper.getViewOrNull(R.id.tvDesc);
        tvName.setText(item.getTitle());
        Author author = item.getBeAuthor();
        // A missing author or an empty name hides the description line instead of leaving a blank
        // row.
        tvDesc.setText(author == null ? "" : author.getName());
        if (TextUtils.isEmpty(tvDesc.getText().toString()))
            tvDesc.setVisibility(View.GONE);
        else
            tvDesc.setVisibility(View.VISIBLE);
        // The cover URL is built for the size suffix from getImageScene, with default_col_icon as
        // the placeholder image.
        ImageLoader.loadImageWithColor(ivCover, ItemCache.getInstance().buildImageUrl(item.getCover(getImageScene())), R.drawable.default_col_icon);
        // Tagging the root with its item lets one shared listener serve every row, and rebinding
        // replaces the tag when a holder is recycled.
        helper.getViewOrNull(R.id.llRoot).setTag(item);
        helper.getViewOrNull(R.id.llRoot).setOnClickListener(this);
    }

    private String getImageScene() {
        // Phones request the 200x200 cover variant and tablets the 320x320 one.
        return !AppUtils2.isTablet() ? "_200_200." : "_320_320.";
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views without a ShowDTO tag are ignored.
        if (tag instanceof ShowDTO) {
            ShowDTO showDTO = (ShowDTO) tag;
            SourceEvtData sourceEvtData = getSourceEvtData();
            PodcastDetailActivity.start(mContext, showDTO.getShowID(), sourceEvtData);
        }
    }

    /**
     * Starts from an empty SourceEvtData, so an unmatched fromType or modelName, or a null
     * track-extra bean, still returns a non-null value. The discover modes name the screen
     * label_category: label "X" with category "Y" gives "X_Y", or "X_Y_MORE" in the more mode. A
     * null categoryName appears as "null".
     */
    private SourceEvtData getSourceEvtData() {
        SourceEvtData sourceEvtData = new SourceEvtData();
        switch (fromType) {
            case fromType_discover:
                TrackExtraBean trackExtraBean = getTrackExtraBean();
                if (trackExtraBean != null) {
                    String sourceScreen = trackExtraBean.getLabel() + "_" + categoryName;
                    sourceEvtData = new SourceEvtData(sourceScreen, sourceScreen);
                }
                break;
            case fromType_discover_more:
                TrackExtraBean moreTrackExtraBean = getTrackExtraBean();
                if (moreTrackExtraBean != null) {
                    String moreSourceScreen = moreTrackExtraBean.getLabel() + "_" + categoryName + "_MORE";
                    sourceEvtData = new SourceEvtData(moreSourceScreen, moreSourceScreen);
                }
                break;
            case fromType_search:
                if ("RECENTSEARCHPODCAST".equals(modelName)) {
                    sourceEvtData = new SourceEvtData("Search_R_TAB_Podcasts",
                            "Search_R_TAB_Podcasts", extendArgs);
                } else if ("RECOMMENDEDSEARCHPODCAST".equals(modelName)) {
                    sourceEvtData = new SourceEvtData("Search_I_TAB_Podcasts",
                            "Search_I_TAB_Podcasts", extendArgs);
                } else if ("ENTERSEARCHPODCAST".equals(modelName)) {
                    sourceEvtData = new SourceEvtData("Search_E_TAB_Podcasts",
                            "Search_E_TAB_Podcasts", extendArgs);
                }
                break;
            case fromType_search_more:
                if ("RECENTSEARCHPODCAST".equals(modelName)) {
                    sourceEvtData = new SourceEvtData("Search_R_TAB_Podcasts_More",
                            "Search_R_TAB_Podcasts_More", extendArgs);
                } else if ("RECOMMENDEDSEARCHPODCAST".equals(modelName)) {
                    sourceEvtData = new SourceEvtData("Search_I_TAB_Podcasts_More",
                            "Search_I_TAB_Podcasts_More", extendArgs);
                } else if ("ENTERSEARCHPODCAST".equals(modelName)) {
                    sourceEvtData = new SourceEvtData("Search_E_TAB_Podcasts_More",
                            "Search_E_TAB_Podcasts_More", extendArgs);
                }
                break;
        }
        return sourceEvtData;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
