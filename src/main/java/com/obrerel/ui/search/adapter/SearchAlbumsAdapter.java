/*
 * Binds album or playlist search results (Col) to rows that show a cover, a title, an owner or
 * artist line and an exclusive tag. Each bind registers the row for visibility tracking, attaches
 * a prepared click event to the row and sets a click handler. A tap either adds the column to the
 * playlist-building flow or opens the column page with source data from getPlayEvtData. That
 * source data and the click event names come from the inherited modelName, groupName and
 * extendArgs, together with itemType given at construction.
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
import com.obrerel.kit.function.CommonTagView;
import com.obrerel.model.Col;
import com.obrerel.model.Item;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.library.fragment.AddMusicToPlaylistSelectedFragment;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;
import app.image.ImageLoader;
import app.evl.tracking.EvlTracker;

import java.util.List;

public class SearchAlbumsAdapter extends TrackPointAdapter<Col> implements LoadMoreModule {

    private Context mContext;
    /**
     * Compared with "ALBUM" to choose Releases source names; any other value selects Playlists
     * names.
     */
    private String itemType;

    public SearchAlbumsAdapter(Context context, int res, List<Col> objects, String itemType) {
        super(res, objects);
        this.mContext = context;
        this.itemType = itemType;
    }

    /**
     * Supplies the load-more support that BaseQuickAdapter needs for paged search results.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return  new BaseLoadMoreModule(baseQuickAdapter);
    }

    @Override
    public void convert(final BaseViewHolderEx holder, final Col col) {
        super.convertAddShowView(holder.itemView(),holder.layoutPosition(),col);

        // The click event is bound to the row during bind, so EvlTracker can match a later tap on
        // that view to this item's id.
        setTrackData(holder.getViewOrNull(R.id.layout_search_albums),col);

        // Covers are always requested at the "_150_150." size variant.
        ImageLoader.loadImageWithColor((ImageView) holder.getViewOrNull(R.id.img),
                ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId("_150_150.")),
                        R.drawable.default_col_icon);
        TextView nameTv = holder.getViewOrNull(R.id.name);
        TextView mark = holder.getViewOrNull(R.id.mark_tx);
        // Titles may carry HTML markup; a null name is shown as empty text.
        nameTv.setText(Html.fromHtml(col.getName() == null ? "" : col.getName()));
        TextView singerTv = holder.getViewOrNull(R.id.singer);

        // Inside the column or artist detail screens the secondary lines are drawn at half
        // opacity.
        if (mContext instanceof DetailColActivity || mContext instanceof ArtistsDetailActivity) {
            mark.setAlpha(0.5f);
            singerTv.setAlpha(0.5f);
        }

        // Type 1 shows the owner's user name on the singer line and blanks the mark; a missing or
        // empty user name shows "unknown".
        if (col.getColType() == 1) {
            mark.setVisibility(View.VISIBLE);
            mark.setText("");
            singerTv.setVisibility(View.VISIBLE);

            if (col.getOwner() != null && col.getOwner().getUserName() != null
                    && col.getOwner().getUserName().length() > 0) {
                singerTv.setText(Html.fromHtml(col.getOwner().getUserName()));
            } else {
                singerTv.setText(R.string.unknown);
            }
        } else {
            // Other types hide the singer line but keep its space (INVISIBLE) and show the artist
            // name in the mark, or "unknown".
            mark.setVisibility(View.VISIBLE);
            singerTv.setVisibility(View.INVISIBLE);
            if (col.getArtist() != null && col.getArtist().getName() != null) {
                mark.setText(Html.fromHtml(col.getArtist().getName()));
            } else {
                mark.setText(R.string.unknown);
            }
        }

        holder.getViewOrNull(R.id.layout_search_albums).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the host is the add-to-playlist screen, the tap pushes a fragment for this
                // column instead of leaving the screen.
                if (mContext instanceof AddMusicToMyPlaylistActivity) {
                    ((AddMusicToMyPlaylistActivity) mContext).pushFragment(AddMusicToPlaylistSelectedFragment.newInstance(col));
                } else {
                    DetailColActivity.startColPageSimple(mContext, col, getPlayEvtData());
                }
            }
        });

        CommonTagView mTvExclTag = holder.getViewOrNull(R.id.exclTagView);

        // Only an exclusion value of exactly "T" shows the tag, using tag type 2.
        if ("T".equals(col.getExclusion())) {
            mTvExclTag.setVisibility(View.VISIBLE);
            mTvExclTag.setTagType(2);
        } else {
            mTvExclTag.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the source label from modelName in two separate checks: the first covers the
     * search-tab model names, the second the "music" model names for the More pages. The two sets
     * share no value, so at most one assignment happens, and an unmatched modelName returns null.
     */
    private SourceEvtData getPlayEvtData() {
        SourceEvtData sourceEvtData = null;
        if (itemType.equals("ALBUM")) {
            if ("RECENTSEARCHRELEASES".equals(modelName)) {
                sourceEvtData = new SourceEvtData("Search_R_TAB_Releases",
                        "Search_R_TAB_Releases", extendArgs);
            } else if ("RECOMMENDEDSEARCHRELEASES".equals(modelName)) {
                sourceEvtData = new SourceEvtData("Search_I_TAB_Releases",
                        "Search_I_TAB_Releases" , extendArgs);
            } else if ("ENTERSEARCHRELEASES".equals(modelName)) {
                sourceEvtData = new SourceEvtData("Search_E_TAB_Releases",
                        "Search_E_TAB_Releases", extendArgs);
            }
        } else {

            if ("RECENTSEARCHPLAYLISTS".equals(modelName)) {
                sourceEvtData = new SourceEvtData("Search_R_TAB_Playlists",
                        "Search_R_TAB_Playlists" , extendArgs);
            } else if ("RECOMMENDEDSEARCHPLAYLISTS".equals(modelName)) {
                sourceEvtData = new SourceEvtData("Search_I_TAB_Playlists",
                        "Search_I_TAB_Playlists" , extendArgs);
            } else if ("ENTERSEARCHPLAYLISTS".equals(modelName)) {
                sourceEvtData = new SourceEvtData("Search_E_TAB_Playlists",
                        "Search_E_TAB_Playlists", extendArgs);
            }
        }

        // Example: itemType "ALBUM" with modelName "RECENTSEARCHMUSIC" yields
        // "Search_R_Releases_More"; with any other itemType it yields "Search_R_Playlists_More".
        if (itemType.equals("ALBUM")) {
            if ("TOPSEARCHMUSIC".equals(modelName)) {
                sourceEvtData = new SourceEvtData("Search_T_Releases_More",
                        "Search_T_Releases_More", extendArgs);
            } else if ("RECENTSEARCHMUSIC".equals(modelName)) {
                sourceEvtData = new SourceEvtData("Search_R_Releases_More",
                        "Search_R_Releases_More", extendArgs);
            } else if ("RECOMMENDEDSEARCHMUSIC".equals(modelName)) {
                sourceEvtData = new SourceEvtData("Search_I_Releases_More",
                        "Search_I_Releases_More", extendArgs);
            } else if ("ENTERSEARCHMUSIC".equals(modelName)) {
                sourceEvtData = new SourceEvtData("Search_E_Releases_More",
                        "Search_E_Releases_More", extendArgs);
            }
        } else {

            if ("TOPSEARCHMUSIC".equals(modelName)) {
                sourceEvtData = new SourceEvtData("Search_T_Playlists_More",
                        "Search_T_Playlists_More", extendArgs);
            } else if ("RECENTSEARCHMUSIC".equals(modelName)) {
                sourceEvtData = new SourceEvtData("Search_R_Playlists_More",
                        "Search_R_Playlists_More", extendArgs);
            } else if ("RECOMMENDEDSEARCHMUSIC".equals(modelName)) {
                sourceEvtData = new SourceEvtData("Search_I_Playlists_More",
                        "Search_I_Playlists_More", extendArgs);
            } else if ("ENTERSEARCHMUSIC".equals(modelName)) {
                sourceEvtData = new SourceEvtData("Search_E_Playlists_More",
                        "Search_E_Playlists_More", extendArgs);
            }
        }
        return sourceEvtData;
    }

    /**
     * Builds an item click event carrying the keyword from extendArgs and the item's id, type and
     * recommendation fields, and registers it on the view; nothing is registered when modelName is
     * empty.
     */
    public void setTrackData(View view ,Item item) {
        if (TextUtils.isEmpty(modelName)) {
            return;
        }
        EvtData evtData = new EvtData();
        evtData.setKeyword(extendArgs);
        evtData.setItemID(item.getItemID());
        evtData.setItemType(item.getBeanType());
        evtData.setRcmdEngine(item.getRcmdEngine());
        evtData.setRcmdEngineVersion(item.getRcmdEngineVersion());
        StringBuffer bf = new StringBuffer(modelName);
        // Example: modelName "TOPSEARCHMUSIC" gives "TOPSEARCHMUSIC_CLICK" with no groupName, and
        // "TOPSEARCHMUSIC_G_CLICK" when groupName is "G".
        if (TextUtils.isEmpty(groupName)) {
            bf.append("_");
            bf.append("CLICK");
        } else {
            bf.append("_");
            bf.append(groupName);
            bf.append("_");
            bf.append("CLICK");
        }
        EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent(bf.toString(), evtData);
        // The event is keyed by item id, so rebinding a recycled view registers the event of the
        // item it now shows.
        EvlTracker.getInstance().bindClickEventWithKey(view, item.getItemID(),evlEvent);
    }

}
