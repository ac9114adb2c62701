/*
 * Renders the "best result" rows of a search screen and opens the matching screen on tap. Each row
 * is normally a Col whose result type (1 to 6) picks one of two layouts: a round avatar with name
 * and account-type icon for artists and users, or a cover with a two-line name for releases, both
 * playlist kinds and genres. convert stores the bound item as a tag on the row layout, and onClick
 * reads that tag back and switches on the same result type to choose a navigation. Each navigation
 * first sends a click event through setTrackData, then passes along a SourceEvtData built by
 * getPlayEvtData from the result type and the inherited modelName.
 */
package com.obrerel.ui.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import promo.config.VipIconUtils;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.model.Col;
import com.obrerel.model.Item;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.genre.activity.DetailGenresActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.util.ColViewUtils;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;

import java.util.List;

public class BestResultItemAdapter extends TrackPointAdapter<Object> implements View.OnClickListener {

    /**
     * Used both to start activities and as the launch context for the artist and collection
     * screens; it is kept for the adapter's whole life.
     */
    private Context mContext;
    /**
     * These values must match what Col.getResultType returns, since convert and onClick both
     * switch on them and any other value binds or opens nothing type-specific.
     */
    private final static int BEST_RESULTS_ARTIST = 1;
    private final static int BEST_RESULTS_RELEASES = 2;
    private final static int BEST_RESULTS_PLAYLIST_ARTIST_FOCUS = 3;
    private final static int BEST_RESULTS_PLAYLIST = 4;
    private final static int BEST_RESULTS_GENRE = 5;
    /**
     * The only public result-type constant, so other classes can refer to the user result type.
     */
    public final static int BEST_RESULTS_USER = 6;

    public BestResultItemAdapter(Context context, List<Object> data) {
        super(R.layout.item_best_result_list, data);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolderEx holder, Object item) {
        // Runs for every item before the Col check, so rows that are not Col still get this shared
        // step, the click tag and the spacer.
        super.convertAddShowView(holder.itemView(), holder.layoutPosition(), item);
        LinearLayout bestResultLayout = (LinearLayout) holder.getViewOrNull(R.id.best_result_layout);
        // The tag is keyed by the layout's own id, and onClick reads it back with the same key, so
        // the two must stay in step if the id changes.
        bestResultLayout.setTag(R.id.best_result_layout, item);
        bestResultLayout.setOnClickListener(this);
        View spaceView = holder.getViewOrNull(R.id.space);
        // Only the first adapter position shows the top spacer; the else branch is needed because
        // holders are recycled, and a view that was once at position 0 can be reused further down.
        if (holder.adapterPosition() == 0) {
            spaceView.setVisibility(View.VISIBLE);
        } else {
            spaceView.setVisibility(View.GONE);
        }
        if (item instanceof Col) {
            Col col = (Col) item;
            // Types 2, 3 and 4 share one layout binding here and one click handler in onClick;
            // types 1 and 6 share a layout but differ in image source and click target.
            switch (col.getResultType()) {
                case BEST_RESULTS_ARTIST:
                    handlerResultArtist(holder,col);
                    break;
                case BEST_RESULTS_RELEASES:
                case BEST_RESULTS_PLAYLIST_ARTIST_FOCUS:
                case BEST_RESULTS_PLAYLIST:
                    handlerResultOther(holder,col);
                    break;
                case BEST_RESULTS_GENRE:
                    handlerResultGenre(holder,col);
                    break;
                case BEST_RESULTS_USER:
                    handlerResultUser(holder,col);
                default:
                    break;
            }
        }
    }

    /**
     * Same avatar layout as the artist branch, but the image comes from the user's avatar value
     * rather than a sized icon id, and the fallback drawable is chosen by ColViewUtils from the
     * Col.
     */
    private void handlerResultUser(BaseViewHolderEx holder, Col col) {
        RelativeLayout userLayout = (RelativeLayout) holder.getViewOrNull(R.id.user_layout);
        RoundImageView userHeader = (RoundImageView) holder.getViewOrNull(R.id.user_header);
        ImageView vipType = (ImageView) holder.getViewOrNull(R.id.vip_type);
        RelativeLayout colLayout = (RelativeLayout) holder.getViewOrNull(R.id.col_layout);
        // Both layouts are set on every bind, because a recycled holder may still show the other
        // layout from an earlier item.
        userLayout.setVisibility(View.VISIBLE);
        colLayout.setVisibility(View.GONE);
        // The name may carry HTML markup, so it is parsed with Html.fromHtml; a null name shows as
        // empty text instead of being passed to the parser.
        holder.setText(R.id.user_name, col.getName() == null ? "" : Html.fromHtml(col.getName()));
        VipIconUtils.applyAccountTypeIcon(vipType,col.getVipType());
        int res = ColViewUtils.getDefaultIconRes(col);
        String iconUrl = ItemCache.getInstance().buildMediaUrl(col.getAvatar());
        ImageLoader.loadImageWithColor(userHeader, iconUrl, res);
    }

    private void handlerResultArtist(BaseViewHolderEx holder, Col col) {
        RelativeLayout userLayout = (RelativeLayout) holder.getViewOrNull(R.id.user_layout);
        RoundImageView userHeader = (RoundImageView) holder.getViewOrNull(R.id.user_header);
        ImageView vipType = (ImageView) holder.getViewOrNull(R.id.vip_type);
        RelativeLayout colLayout = (RelativeLayout) holder.getViewOrNull(R.id.col_layout);
        userLayout.setVisibility(View.VISIBLE);
        colLayout.setVisibility(View.GONE);
        holder.setText(R.id.user_name, col.getName() == null ? "" : Html.fromHtml(col.getName()));
        VipIconUtils.applyAccountTypeIcon(vipType,col.getVipType());
        int res = ColViewUtils.getDefaultIconRes(col);
        // The size suffix asks for the small icon variant, falling back to the low icon id when
        // there is no small one, as the getter's name states.
        String iconUrl = ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId("_120_120."));
        ImageLoader.loadImageWithColor(userHeader, iconUrl, res);
    }

    /**
     * Covers releases and both playlist kinds; unlike genres, the title comes from the name and
     * the cover from the sized icon id.
     */
    private void handlerResultOther(BaseViewHolderEx holder, Col col) {
        RelativeLayout userLayout = (RelativeLayout) holder.getViewOrNull(R.id.user_layout);
        RelativeLayout colLayout = (RelativeLayout) holder.getViewOrNull(R.id.col_layout);
        RoundImageView colImgCover = (RoundImageView) holder.getViewOrNull(R.id.col_img_cover);
        TextView colName = (TextView) holder.getViewOrNull(R.id.col_name);
        userLayout.setVisibility(View.GONE);
        colLayout.setVisibility(View.VISIBLE);
        AppUtils2.dpToPx(7.0F);
        colName.setText(col.getName() == null ? "" : Html.fromHtml(col.getName()));
        // Set on each bind so the two-line limit holds whatever a recycled view was given before.
        colName.setMaxLines(2);
        String iconUrl = ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId("_120_120."));
        ImageLoader.loadImageWithColor(colImgCover, iconUrl, R.drawable.default_col_icon);
    }

    /**
     * Genre rows show the category text rather than the name, and use the plain icon id without a
     * size suffix.
     */
    private void handlerResultGenre(BaseViewHolderEx holder, Col col) {
        RelativeLayout userLayout = (RelativeLayout) holder.getViewOrNull(R.id.user_layout);
        RelativeLayout colLayout = (RelativeLayout) holder.getViewOrNull(R.id.col_layout);
        RoundImageView colImgCover = (RoundImageView) holder.getViewOrNull(R.id.col_img_cover);
        TextView colName = (TextView) holder.getViewOrNull(R.id.col_name);
        userLayout.setVisibility(View.GONE);
        colLayout.setVisibility(View.VISIBLE);
        colName.setText(col.getCategory() == null ? "" : Html.fromHtml(col.getCategory()));
        colName.setMaxLines(2);
        String iconUrl = ItemCache.getInstance().buildMediaUrl(col.getIconID());
        ImageLoader.loadImageWithColor(colImgCover, iconUrl, R.drawable.default_col_icon);
    }

    /**
     * Only taps on the row layout with a Col tag do anything; a tag of another type, or an
     * unmatched result type, ends without tracking or navigation.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.best_result_layout) {
            Object tag = v.getTag(R.id.best_result_layout);
            if(tag instanceof Col){
                Col col = (Col) tag;
                switch (col.getResultType()) {
                    case BEST_RESULTS_ARTIST:
                        handlerResultArtistClick(col);
                        break;
                    case BEST_RESULTS_RELEASES:
                    case BEST_RESULTS_PLAYLIST_ARTIST_FOCUS:
                    case BEST_RESULTS_PLAYLIST:
                        handlerResultOtherClick(col);
                        break;
                    case BEST_RESULTS_GENRE:
                        handlerResultGenreClick(col);
                        break;
                    case BEST_RESULTS_USER:
                        handlerResultUserClick(col);
                }
            }
        }
    }



    /**
     * Tracking is sent before launching, so the click event goes out even if the launched screen
     * then fails to load.
     */
    private void handlerResultArtistClick(Col col){
        setTrackData(col);
        ArtistsDetailActivity.launchAndTrack(mContext,col.getColID(),getPlayEvtData(col));
    }

    private void handlerResultOtherClick(Col col){
        setTrackData(col);
        // The whole Col is handed to the collection screen, not just its id, together with the
        // source data.
        DetailColActivity.startColPageSimple(mContext, col, getPlayEvtData(col));
    }

    private void handlerResultGenreClick(Col col){
        setTrackData(col);
        // Built by hand instead of through a launcher helper; the category id and name are each
        // sent under two keys, and the fixed group type and content type are passed as they stand.
        Intent intent = new Intent(mContext, DetailGenresActivity.class);
        intent.putExtra("SOURCE_EVTDATA_KEY",getPlayEvtData(col));
        intent.putExtra("categoryID", col.getCategoryID());
        intent.putExtra("groupType", "discovery_Stations_by_genre");
        intent.putExtra("contentType", 5);
        intent.putExtra("contentName", col.getCategory());
        intent.putExtra("discovery_content_id", col.getCategoryID());
        intent.putExtra("category", col.getCategory());
        mContext.startActivity(intent);
    }

    private void handlerResultUserClick(Col col){
        setTrackData(col);
        // Opens the artist screen by owner, with the numeric afid turned into a String by
        // concatenation with an empty string.
        ArtistsDetailActivity.launchWithOwner(mContext,col.getAfid()+"",getPlayEvtData(col));
    }

    /**
     * Maps result type and modelName to one event name used as both names, built as "Search_", a
     * letter for the model, "_BestResults_" and the type. For example, type 2 with modelName
     * "RECENTSEARCHMUSIC" gives "Search_R_BestResults_Releases". The letters T, I, R and E stand
     * for the TOP, RECOMMENDED, RECENT and ENTER model names. Any other modelName or result type
     * reaches the final return, and that null is what the click handlers pass on.
     */
    private SourceEvtData getPlayEvtData(Col col) {
        if (col.getResultType() == BEST_RESULTS_ARTIST) {
            if ("TOPSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_T_BestResults_Artist","Search_T_BestResults_Artist",extendArgs);
            } else if ("RECOMMENDEDSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_I_BestResults_Artist","Search_I_BestResults_Artist",extendArgs);
            } else if ("RECENTSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_R_BestResults_Artist","Search_R_BestResults_Artist",extendArgs);
            } else if ("ENTERSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_E_BestResults_Artist","Search_E_BestResults_Artist",extendArgs);
            }
        } else if (col.getResultType() == BEST_RESULTS_RELEASES) {
            if ("TOPSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_T_BestResults_Releases","Search_T_BestResults_Releases",extendArgs);
            } else if ("RECOMMENDEDSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_I_BestResults_Releases","Search_I_BestResults_Releases",extendArgs);
            } else if ("RECENTSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_R_BestResults_Releases","Search_R_BestResults_Releases",extendArgs);
            } else if ("ENTERSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_E_BestResults_Releases","Search_E_BestResults_Releases",extendArgs);
            }
        } else if (col.getResultType() == BEST_RESULTS_PLAYLIST_ARTIST_FOCUS) {
            if ("TOPSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_T_BestResults_Playlist_ArtistFocus","Search_T_BestResults_Playlist_ArtistFocus",extendArgs);
            } else if ("RECOMMENDEDSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_I_BestResults_Playlist_ArtistFocus","Search_I_BestResults_Playlist_ArtistFocus",extendArgs);
            } else if ("RECENTSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_R_BestResults_Playlist_ArtistFocus","Search_R_BestResults_Playlist_ArtistFocus",extendArgs);
            } else if ("ENTERSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_E_BestResults_Playlist_ArtistFocus","Search_E_BestResults_Playlist_ArtistFocus",extendArgs);
            }
        } else if (col.getResultType() == BEST_RESULTS_PLAYLIST) {
            if ("TOPSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_T_BestResults_Playlist","Search_T_BestResults_Playlist",extendArgs);
            } else if ("RECOMMENDEDSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_I_BestResults_Playlist","Search_I_BestResults_Playlist",extendArgs);
            } else if ("RECENTSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_R_BestResults_Playlist","Search_R_BestResults_Playlist",extendArgs);
            } else if ("ENTERSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_E_BestResults_Playlist","Search_E_BestResults_Playlist",extendArgs);
            }
        } else if (col.getResultType() == BEST_RESULTS_GENRE) {
            if ("TOPSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_T_BestResults_Genre","Search_T_BestResults_Genre",extendArgs);
            } else if ("RECOMMENDEDSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_I_BestResults_Genre","Search_I_BestResults_Genre",extendArgs);
            } else if ("RECENTSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_R_BestResults_Genre","Search_R_BestResults_Genre",extendArgs);
            } else if ("ENTERSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_E_BestResults_Genre","Search_E_BestResults_Genre",extendArgs);
            }
        }else if (col.getResultType() == BEST_RESULTS_USER) {
            if ("TOPSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_T_BestResults_User","Search_T_BestResults_User",extendArgs);
            } else if ("RECOMMENDEDSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_I_BestResults_User","Search_I_BestResults_User",extendArgs);
            } else if ("RECENTSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_R_BestResults_User","Search_R_BestResults_User",extendArgs);
            } else if ("ENTERSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_E_BestResults_User","Search_E_BestResults_User",extendArgs);
            }
        }
        // Reached when no pair matched, including a null modelName, since every comparison calls
        // equals on the constant.
        return null;
    }

    public void setList(List<Object> list) {
        super.setList(list);
    }

    /**
     * Sends nothing when modelName is null or empty. The event name is modelName, groupName and
     * "CLICK" joined by underscores; with modelName "TOPSEARCHMUSIC" and groupName "G" it is
     * "TOPSEARCHMUSIC_G_CLICK". A null groupName is appended as the text "null".
     */
    public void setTrackData(Item item) {
        if (TextUtils.isEmpty(modelName)) {
            return;
        }
        EvtData data = new EvtData();
        // The keyword comes from the inherited getClickSrKeyword, so the event records the search
        // term as the base adapter holds it at click time.
        data.setKeyword(getClickSrKeyword());
        data.setItemID(item.getItemID());
        data.setItemType(item.getBeanType());
        data.setRcmdEngine(item.getRcmdEngine());
        data.setRcmdEngineVersion(item.getRcmdEngineVersion());
        StringBuffer sbClickName = new StringBuffer();
        sbClickName.append(modelName).append("_").append(groupName).append("_").append("CLICK");
        EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent(sbClickName.toString(), data);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    /**
     * Builds the same data as setTrackData, but names the event with an "IMPRESS" suffix and
     * builds it as an impression event instead of a click event.
     */
    private void setTrackImpressData(Item item) {
        if (TextUtils.isEmpty(modelName)) {
            return;
        }
        EvtData data = new EvtData();
        data.setKeyword(getClickSrKeyword());
        data.setItemID(item.getItemID());
        data.setItemType(item.getBeanType());
        data.setRcmdEngine(item.getRcmdEngine());
        data.setRcmdEngineVersion(item.getRcmdEngineVersion());
        StringBuffer sbImpressName = new StringBuffer();
        sbImpressName.append(modelName).append("_").append(groupName).append("_").append("IMPRESS");
        EvlEvent evlEvent = EvlEventFactory.buildItemImpressEvent(sbImpressName.toString(), data);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }

}
