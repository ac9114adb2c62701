/*
 * Binds a mixed list of search results to rows and turns taps into navigation plus click tracking.
 * The results are Col collections, Video and ShowDTO objects, and each is bound into whichever
 * views the row layout provides. convert dispatches on the item's runtime type, and for a Col on
 * column type 2 versus any other type. The builders store the item as the row's tag and register
 * this adapter as the click listener, except buildArtist, which installs its own listener. onClick
 * reads the tag back to choose the destination screen. The modelName and groupName fields decide
 * both the source data from getPlayEvtData and the click event ID from setTrackData.
 */
package com.obrerel.ui.search.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import promo.config.VipIconUtils;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Artist;
import com.obrerel.model.Col;
import com.obrerel.model.Item;
import com.obrerel.model.Ower;
import com.obrerel.model.Video;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.library.activity.AddMusicToMyPlaylistActivity;
import com.obrerel.ui.library.fragment.AddMusicToPlaylistSelectedFragment;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.util.ColViewUtils;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;
import app.evl.tracking.EvlTracker;
import app.image.ImageLoader;

import java.util.List;

public class GroupDetailItemAdapter extends TrackPointAdapter<Object> implements
        View.OnClickListener {

    /**
     * The constructor casts the given Context to Activity, so callers must pass an Activity. The
     * navigation helpers receive it directly.
     */
    private Activity mContext;
    /**
     * Scene passed to getSmIconIdOrLowIconId to choose the icon variant. It stays null until
     * setImageScene is called.
     */
    private String imageScene;

    public GroupDetailItemAdapter(Context context, int layoutResId, List<Object> data) {
        super(layoutResId, data);
        this.mContext = (Activity) context;
    }

    /**
     * A row without an artist_name view is left unbound. The name is rendered from HTML across two
     * lines.
     */
    private void buildArtist(BaseViewHolderEx helper, Col a) {
        TextView txtSingerInfo = helper.getViewOrNull(R.id.artist_name);
        if (txtSingerInfo == null) return;
        txtSingerInfo.setLines(2);
        helper.setText(R.id.artist_name, a.getName() == null ? "" : Html.fromHtml(a.getName()));
        VipIconUtils.applyAccountTypeIcon(helper.getViewOrNull(R.id.vip_type), a.getVipType());
        ImageLoader.loadImageWithColor((ImageView) helper.getViewOrNull(R.id.artist_icon),
                ItemCache.getInstance().buildMediaUrl(a.getSmIconIdOrLowIconId(imageScene)),
                ColViewUtils.getDefaultIconRes(a));
        // Artist rows get an inline listener instead of this adapter's onClick and set no tag. A
        // tap sends click tracking first, then either pushes the playlist selection fragment or
        // opens the artist detail screen with source data.
        helper.itemView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTrackData(a);
                if (mContext instanceof AddMusicToMyPlaylistActivity) {
                    AddMusicToMyPlaylistActivity activity =
                            (AddMusicToMyPlaylistActivity) mContext;
                    // Renders the HTML name and keeps its plain string. This changes the model
                    // itself, so later binds of this Col start from the plain text.
                    a.setName(a.getName() == null ? "" : Html.fromHtml(a.getName()).toString());
                    activity.pushFragment(AddMusicToPlaylistSelectedFragment.newInstance(a));
                } else {
                    ArtistsDetailActivity.launchAndTrack(mContext, a.getColID(),getPlayEvtData(a));
                }
            }
        });
    }

    /**
     * A row without imgCover is left unbound. The description shows the author's name, or the
     * unknown string when the show has no author.
     */
    private void buildShowVO(BaseViewHolderEx helper, ShowDTO show) {
        ImageView cover = helper.getViewOrNull(R.id.imgCover);
        TextView name = helper.getViewOrNull(R.id.txtName);
        TextView desc = helper.getViewOrNull(R.id.txtDesc);
        if (cover == null) return;
        name.setVisibility(View.VISIBLE);
        desc.setVisibility(View.VISIBLE);
        cover.setVisibility(View.VISIBLE);
        name.setText(show.getTitle());
        name.setMaxLines(2);
        ImageLoader.loadImageWithColor(cover, ItemCache.getInstance().buildMediaUrl(show.getSmIconID()), R.drawable.default_col_icon);
        desc.setText(show.getBeAuthor() != null ? show.getBeAuthor().getName() : mContext.getResources().getString(R.string.unknown));
        helper.itemView().setTag(show);
        helper.itemView().setOnClickListener(this);
    }

    private SourceEvtData getPlayEvtData(Col a){
         if (a.getColType() ==5 ){
            //album
            if ("TOPSEARCHMUSIC".equals(modelName)) {//top
                return new SourceEvtData("Search_T_Releases","Search_T_Releases", extendArgs);
            } else if ("RECENTSEARCHMUSIC".equals(modelName)) {//recent
                return new SourceEvtData("Search_R_Releases","Search_R_Releases", extendArgs);
            } else if ("RECOMMENDEDSEARCHMUSIC".equals(modelName)) {//recommend
                return new SourceEvtData("Search_I_Releases","Search_I_Releases", extendArgs);
            } else if ("ENTERSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_E_Releases","Search_E_Releases", extendArgs);
            }
        }else if(a.getColType()==2){
            //artist
            if ("TOPSEARCHMUSIC".equals(modelName)) {//top
                return new SourceEvtData("Search_T_Artists ","Search_T_Artists ", extendArgs);
            } else if ("RECENTSEARCHMUSIC".equals(modelName)) {//recent
                return new SourceEvtData("Search_R_Artists","Search_R_Artists", extendArgs);
            } else if ("RECOMMENDEDSEARCHMUSIC".equals(modelName)) {//recommend
                return new SourceEvtData("Search_I_Artists","Search_I_Artists", extendArgs);
            } else if ("ENTERSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_E_Artists","Search_E_Artists", extendArgs);
            }
        }else{
            //playlist
            if ("TOPSEARCHMUSIC".equals(modelName)) {//top
                return new SourceEvtData("Search_T_Playlists","Search_T_Playlists", extendArgs);
            } else if ("RECENTSEARCHMUSIC".equals(modelName)) {//recent
                return new SourceEvtData("Search_R_Playlists","Search_R_Playlists", extendArgs);
            } else if ("RECOMMENDEDSEARCHMUSIC".equals(modelName)) {//recommend
                return new SourceEvtData("Search_I_Playlists","Search_I_Playlists", extendArgs);
            } else if ("ENTERSEARCHMUSIC".equals(modelName)) {
                return new SourceEvtData("Search_E_Playlists","Search_E_Playlists", extendArgs);
            }
        }
        return null;
    }

    /**
     * Binds non-artist collections the same way as shows. A row without imgCover is left unbound,
     * and the name is rendered from HTML in at most two lines.
     */
    public void buildColItem(BaseViewHolderEx helper, Col col) {
        ImageView cover = helper.getViewOrNull(R.id.imgCover);
        TextView name = helper.getViewOrNull(R.id.txtName);
        TextView desc = helper.getViewOrNull(R.id.txtDesc);
        if (cover == null) return;
        name.setVisibility(View.VISIBLE);
        desc.setVisibility(View.VISIBLE);
        cover.setVisibility(View.VISIBLE);
        name.setText(col.getName() == null ? "" : Html.fromHtml(col.getName()));
        name.setMaxLines(2);

        ImageLoader.loadImageWithColor(cover, ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId(imageScene)), R.drawable.default_col_icon);
        // The owner's user name wins over the artist name. If neither exists, desc is cleared.
        Ower owner = col.getOwner();
        if (owner != null) {
            desc.setText(owner.getUserName() != null ? Html.fromHtml(owner.getUserName()) : "");
        } else if (col.getArtist() != null) {
            desc.setText(col.getArtist().getName() != null ? Html.fromHtml(col.getArtist().getName()) : "");
        } else {
            desc.setText("");
        }
        // onClick reads this tag back to decide where the tap leads.
        helper.itemView().setTag(col);
        helper.itemView().setOnClickListener(this);
    }

    public void buildVideoItem(BaseViewHolderEx helper, Video video) {
        ImageView imageView = helper.getViewOrNull(R.id.img);
        TextView durationTV = helper.getViewOrNull(R.id.duration_tv);
        // The duration label is shown only when the duration is non-empty and is hidden otherwise,
        // so a recycled row does not keep an old value.
        String duration = video.getDuration();
        if (!TextUtils.isEmpty(duration)) {
            durationTV.setVisibility(View.VISIBLE);
            durationTV.setText(duration);
        } else {
            durationTV.setVisibility(View.GONE);
        }
        // The title view is looked up with the butterknife library's title resource ID, not the
        // app's own R.
        TextView titleTV = helper.getViewOrNull(butterknife.R.id.title);
        titleTV.setText(video.getName() == null ? "" : Html.fromHtml(video.getName()));

        TextView descTV = helper.getViewOrNull(R.id.desc);

        Artist artist = video.getArtist();
        // The description shows the artist name, or is cleared when no artist exists.
        if (artist != null)
            descTV.setText(artist.getName());
        else
            descTV.setText("");

        ImageLoader.loadImageWithColor(imageView, ItemCache.getInstance().buildMediaUrl(video.getIconID()), R.drawable.blog_default_pic);
        helper.itemView().setTag(video);
        helper.itemView().setOnClickListener(this);
        // A video whose hasCopyright is "F" has its image and title dimmed to 30% opacity. Every
        // other video is reset to full opacity, so a recycled row does not stay dimmed.
        if ("F".equals(video.getHasCopyright())) {
            imageView.setAlpha(0.3f);
            titleTV.setAlpha(0.3f);
        } else {
            imageView.setAlpha(1f);
            titleTV.setAlpha(1f);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tag's type. An untagged view, or a tag of any other type, does
        // nothing.
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        if (tag instanceof Col) {

            Col col = (Col) tag;
            setTrackData(col);
            // The add-to-playlist context takes precedence over the column type: any Col, artist
            // or not, goes to the selection fragment with its name converted to plain text.
            // Otherwise type 2 opens artist detail and every other type opens the collection page,
            // both with getPlayEvtData.
            if (mContext instanceof AddMusicToMyPlaylistActivity) {
                AddMusicToMyPlaylistActivity activity =
                        (AddMusicToMyPlaylistActivity) mContext;
                col.setName(col.getName() == null ? "" : Html.fromHtml(col.getName()).toString());
                activity.pushFragment(AddMusicToPlaylistSelectedFragment.newInstance(col));
            } else if (col.getColType() == 2) {
                ArtistsDetailActivity.launchAndTrack(mContext, col.getColID(),getPlayEvtData(col));
            } else {
                DetailColActivity.startColPageSimple(mContext, col, getPlayEvtData(col));
            }
        } else if (tag instanceof Video) {
            Video video = (Video) tag;
            // A video tap is tracked, then opens video detail with a fixed "ArtistDetail" source
            // that carries the video's recommendation engine and version.
            setTrackData(video);
            SourceEvtData sourceEvtData;
            sourceEvtData = new SourceEvtData("ArtistDetail", "ArtistDetail");
            sourceEvtData.setRcmdengine(video.getRcmdEngine());
            sourceEvtData.setRcmdengineversion(video.getRcmdEngineVersion());
            NavigationUtils.openVideoDetail(mContext, video.getVideoSource(), video.getVideoID(), true, sourceEvtData);
        } else if (tag instanceof ShowDTO) {
            ShowDTO show = (ShowDTO) tag;
            // A show tap opens podcast detail with a "Favourite_Shows" source. Unlike Col and
            // Video taps, it sends no click event through setTrackData.
            SourceEvtData sourceEvtData = new SourceEvtData("Favourite_Shows", "Favourite_Shows");
            sourceEvtData.setRcmdengine(show.getRcmdEngine());
            sourceEvtData.setRcmdengineversion(show.getRcmdEngineVersion());
            PodcastDetailActivity.start(mContext, show.getShowID(), sourceEvtData);
        }
    }

    public void setImageScene(String scene) {
        this.imageScene = scene;
    }

    public void setTabName(String mName){
        this.tabName = mName;
    }

    /**
     * Sends a click event only when modelName is non-empty. The event ID is
     * eventModelName_groupName_CLICK, with "DET_ARTIST" renamed to "ARTISTDETAIL". For example,
     * modelName "DET_ARTIST" and groupName "Albums" give "ARTISTDETAIL_Albums_CLICK", and a null
     * groupName is appended as the text "null". The payload also carries the item's ID, bean type
     * and recommendation data.
     */
    public void setTrackData(Item item) {
        if (TextUtils.isEmpty(modelName)) {
            return;
        }

        String eventModelName = "DET_ARTIST".equals(modelName) ? "ARTISTDETAIL" : modelName;
        //传递给服务器的埋点数据
        EvtData itemEvtDTO = new EvtData();
        //结果页关键词
        itemEvtDTO.setKeyword(getClickSrKeyword());
        itemEvtDTO.setItemID(item.getItemID());
        itemEvtDTO.setItemType(item.getBeanType());
        itemEvtDTO.setRcmdEngine(item.getRcmdEngine());
        itemEvtDTO.setRcmdEngineVersion(item.getRcmdEngineVersion());

        StringBuffer clickEvtID = new StringBuffer(eventModelName).
                append("_").append(groupName).append("_").append("CLICK");

        EvlEvent clickEvent = EvlEventFactory.buildItemClickEvent(clickEvtID.toString(), itemEvtDTO);
        EvlTracker.getInstance().sendEvent(clickEvent);
    }

    @Override
    protected void convert(BaseViewHolderEx helper, Object item) {
        // Passes the row to the tracking hook first, then binds it by item type. An item of any
        // other type gets no content binding.
        convertAddShowView(helper.itemView(), helper.layoutPosition(), item);
        if (item instanceof Col) {
            Col col = (Col) item;
            if (col.getColType() == 2) {
                buildArtist(helper, col);
            } else {
                buildColItem(helper, col);
            }
        } else if (item instanceof Video) {
            buildVideoItem(helper, (Video) item);
        } else if (item instanceof ShowDTO) {
            buildShowVO(helper, (ShowDTO) item);
        }
    }

}
