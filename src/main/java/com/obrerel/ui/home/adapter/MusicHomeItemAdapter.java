/*
 * Binds the items of one home-screen group, cols, podcast shows or videos, into the cards of a
 * horizontal list. convert chooses the col/show layout or the video layout by the item's class and
 * fills it, while the group's value string changes how text and the artist line show. The parent
 * adapter sets the group, source event data and tracking data on each bind; onClick then sends a
 * click event, adjusts the shared SourceEvtData for some groups and opens the detail screen for
 * the item's type. Each item is stored as its card's tag so the click handler can find it.
 */
package com.obrerel.ui.home.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Artist;
import com.obrerel.model.Col;
import com.obrerel.model.Group;
import com.obrerel.model.Item;
import com.obrerel.model.Video;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.main.MainActivity;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.NavigationUtils;
import com.obrerel.util.PlayerTrackUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;

import app.evl.tracking.EvlTracker;

import skin.ColorGradient;

import java.util.ArrayList;

public class MusicHomeItemAdapter extends TrackPointAdapter<Item> implements View.OnClickListener {
    /**
     * The constructor casts the passed Context to MainActivity, so this adapter can only be built
     * with a MainActivity.
     */
    private MainActivity context;
    private Group group;
    /**
     * Localized "unknown" text, shown when an artist name is missing.
     */
    private String defaultValue;
    private SourceEvtData sourceEvtData;
    private PlayerTrackUtils.OnTrackChangeListener onMusicsLoadingCallback;
    /**
     * Set only through setTrackPointData; when true, col clicks pass a recommended-songs source
     * type.
     */
    private boolean isGroupColAI;
    private long lastClickTime = 0L;
    public MusicHomeItemAdapter(Context context, Group group) {
        super(R.layout.music_home_classic_item, new ArrayList<>());
        this.context = (MainActivity) context;
        this.group = group;
        defaultValue = context.getResources().getString(R.string.unknown);
    }

    @Override
    protected void convert(BaseViewHolderEx holder, Item item) {
        // onClick reads the item back from this tag.
        holder.itemView().setTag(item);
        // This adapter is passed as the card's click listener, so card clicks end in onClick.
        super.setOnTrackPointListener(holder.itemView(), item, this);
        ViewStub colViewStub = (ViewStub) holder.getViewOrNull(R.id.vStubCol);
        ViewStub videoViewStub = (ViewStub) holder.getViewOrNull(R.id.vStubVideo);
        // Shows use the same col layout as cols; exactly one of the two stubs is visible, so a
        // recycled card never shows both layouts. Items of any other class fill neither layout.
        if (item instanceof Col || item instanceof ShowDTO) {
            holder.getViewOrNull(R.id.clCol);

            colViewStub.setVisibility(View.VISIBLE);
            videoViewStub.setVisibility(View.GONE);
            convertColOrShowVo(holder, item);
        } else if (item instanceof Video) {
            holder.getViewOrNull(R.id.clVideo);
            colViewStub.setVisibility(View.GONE);
            videoViewStub.setVisibility(View.VISIBLE);
            convertVideo(holder, (Video) item);
        }
        // Runs for every item, after the layout is chosen.
        super.convertAddShowView(holder.itemView(),  holder.layoutPosition(), item);
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    private void convertVideo(BaseViewHolderEx holder, Video item) {
        // Name, artist line and cover come from the shared binder; duration and play-button color
        // are video-only.
        bindCommontViewData(item,
                (ImageView) holder.getViewOrNull(R.id.imgVideoCover),
                (TextView) holder.getViewOrNull(R.id.txtVideoName),
                (TextView) holder.getViewOrNull(R.id.txtVideoDesc));
        TextView tvDuration = (TextView) holder.getViewOrNull(R.id.txtDuration);
        ImageView ivPlay = (ImageView) holder.getViewOrNull(R.id.imgPlayIcon);
        if (!TextUtils.isEmpty(item.getDuration())) {
            tvDuration.setText(item.getDuration());
            tvDuration.setVisibility(View.VISIBLE);
        } else {
            tvDuration.setVisibility(View.GONE);
        }
        // Blends the video's pic color 10% toward opaque black, so the play button is a little
        // darker than the cover tint.
        int backGroudColor = AppUtils2.parseRgbColor(item.getPicColor());
        int adjustColor = ColorGradient.interpolateColors(backGroudColor, 0xFF000000, 0.1f);
        ((GradientDrawable) ivPlay.getBackground().mutate()).setColor(adjustColor);
    }

    private void convertColOrShowVo(BaseViewHolderEx holder, Item item) {
        ImageView ivCover = (ImageView)holder.getViewOrNull( R.id.imgCover);
        TextView tvName = (TextView) holder.getViewOrNull(R.id.txtName);
        TextView tvDesc = (TextView)holder.getViewOrNull(R.id.txtDesc);
        TextView tvArtistName = (TextView)holder.getViewOrNull( R.id.txtArtistName);
        bindCommontViewData(item, ivCover, tvName, tvDesc);
        // Runs after bindCommontViewData because buildExclIcon reads the name already set on
        // tvName.
        if(item instanceof Col && "T".equals(((Col) item).getExclusion()) ){
            buildExclIcon(tvName);
        }

        // Only "NewRelAlbum" groups show the artist line; cols there fall back to "unknown" when
        // no artist name exists, and shows get an empty line.
        if ("NewRelAlbum".equals(group.getValue())) {
            tvArtistName.setVisibility(View.VISIBLE);
            if (item instanceof Col) {
                Col col = (Col) item;
                if (col.getArtist() != null && !TextUtils.isEmpty(col.getArtist().getName())) {
                    tvArtistName.setText(col.getArtist().getName());
                } else {
                    tvArtistName.setText(defaultValue);
                }
            } else {
                tvArtistName.setText("");
            }
        } else {
            tvArtistName.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same 200 ms debounce as the parent's onClick. sourceEvtData must already be set by
     * setSourceEvtData: it is passed to every target and is changed in place for "Playlist" and
     * "NewRelAlbum" groups, so the change stays for later clicks in the same list until the parent
     * sets a new object.
     */
    @Override
    public void onClick(View v) {
        // ignore clicks that follow the previous one within 200 ms
        long clickTime = System.currentTimeMillis();
        long interval = clickTime - lastClickTime;
        if (interval > 0 && interval < 200) {
            return;
        }
        lastClickTime = clickTime;

        Object item = v.getTag();
        if(item==null){
            return;
        }
        // The click event is sent before navigation, using the group held at click time.
        setTrackData((Item) item);
        if (TextUtils.equals(group.getValue(), "Playlist")) {
            sourceEvtData.setPlaySource("Playlists");
            sourceEvtData.setVisitSource("Playlists");
            sourceEvtData.setClickSource("Playlists");
        } else if (TextUtils.equals(group.getValue(), "NewRelAlbum")) {
            sourceEvtData.setPlaySource("New_Releases");
            sourceEvtData.setClickSource("New_Releases");
            sourceEvtData.setVisitSource("New_Releases");
        }

        if (item instanceof ShowDTO) {
            ShowDTO lastPlayedShowVo = (ShowDTO) item;
            PodcastDetailActivity.start(context, lastPlayedShowVo.getShowID(), sourceEvtData);
        } else if (item instanceof Col) {
            Col col = (Col) item;
            // colType 2 opens the artist page; every other col type opens the col page.
            if (col.getColType() != 2) {

                String sourceType = null;
                if(isGroupColAI){
                    sourceType = "PLAYLISTSNEWRECOMMENDED_SONGS";
                }
                DetailColActivity.startColPageWithGroup(context, col,0, sourceType, sourceEvtData);
            } else {
                ArtistsDetailActivity.launchAndTrack(context, col.getColID(), sourceEvtData);
            }
        } else if (item instanceof Video) {
            Video video = (Video) item;
            NavigationUtils.openVideoDetail(context, video.getVideoSource(), video.getVideoID(), true, sourceEvtData);
        }
    }

    /**
     * Fills name, description and cover by item type and also sets description visibility and name
     * line count. A preloaded col ("T") uses a bundled drawable named "pre_col_<colID>", looked up
     * by name, so getIdentifier returns 0 when no such drawable exists; all other covers are media
     * URLs. Items of any other type leave empty text and a null cover.
     */
    private void bindCommontViewData(Item item, ImageView ivCover, TextView tvName, TextView tvDesc) {
        String name = "";
        String desc = "";
        Object cover = null;
        int errorImg = R.drawable.default_col_icon;
        if (item instanceof Col) {
            Col vo = (Col) item;
            name = vo.getName();
            if (TextUtils.equals("T", vo.getPreload())) {
                cover = context.getResources().getIdentifier(
                        "pre_col_" + vo.getColID(), "drawable", context.getPackageName());
                errorImg = R.drawable.default_col_icon;

            } else {
                cover = ItemCache.getInstance().buildMediaUrl(vo.getSmIconIdOrLowIconId(getImageScene()));
                errorImg = R.drawable.default_col_icon;
            }
            // The group check comes before the colType check, so a colType 5 col in "NewRelAlbum"
            // shows its description, not the artist name.
            if ("NewRelAlbum".equals(group.getValue())) {
                tvDesc.setVisibility(View.VISIBLE);
                desc = vo.getDescr();
                tvName.setMaxLines(1);
            } else if (vo.getColType() == 5) {
                if(vo.getArtist()!=null && !TextUtils.isEmpty(vo.getArtist().getName())){
                    desc = vo.getArtist().getName();
                }
                tvDesc.setVisibility(View.VISIBLE);
                tvName.setMaxLines(1);
            } else {
                tvDesc.setVisibility(View.GONE);
                tvName.setMaxLines(2);
            }
        } else if (item instanceof ShowDTO) {
            ShowDTO vo = (ShowDTO) item;
            name = vo.getTitle();
            cover = ItemCache.getInstance().buildMediaUrl(vo.getCover(getImageScene()));
            errorImg = R.drawable.default_col_icon;
            tvDesc.setVisibility(View.GONE);
            tvName.setMaxLines(2);
            desc = "";
        } else if (item instanceof Video) {
            Video vo = (Video) item;
            name = vo.getName();
            Artist artist = vo.getArtist();
            // Falls back to "unknown" for both a null artist and an empty artist name.
            desc = artist == null ? defaultValue : TextUtils.isEmpty(artist.getName()) ? defaultValue : artist.getName();
            cover = ItemCache.getInstance().buildMediaUrl(vo.getIconID());
            errorImg = R.drawable.blog_default_pic;
            tvDesc.setVisibility(View.VISIBLE);
            tvName.setMaxLines(1);
        }
        tvName.setText(name);
        tvDesc.setText(desc);
        ImageLoader.loadImageWithColor(ivCover, cover, errorImg);

    }

    /**
     * Prepends two spaces and puts an ImageSpan over the first one only, so the icon replaces that
     * space and the second space stays as a gap before the name: "Hits" becomes icon, space,
     * "Hits".
     */
    private void buildExclIcon(TextView tvName) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_excl);
        String subStrName = tvName.getText().toString();
        subStrName = "  " + subStrName;
        SpannableString spannableString = new SpannableString(subStrName);
        drawable.setColorFilter(SkinAttribute.imgColor3_01, PorterDuff.Mode.SRC_ATOP);
        // An ImageSpan draws at the drawable's bounds, so without setBounds the icon would not
        // show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_CENTER);
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvName.setText(spannableString);
    }

    /**
     * Size part of the icon name passed to the item's image getters: "_320_320." on tablets,
     * "_200_200." otherwise.
     */
    private String getImageScene() {
        return AppUtils2.isTablet() ? "_320_320." : "_200_200.";
    }

    public void setOnMusicsLoadingCallback(PlayerTrackUtils.OnTrackChangeListener onMusicsLoadingCallback) {
        this.onMusicsLoadingCallback = onMusicsLoadingCallback;
    }

    /**
     * Always passes null and true to the base setup; groupId is an inherited field, kept next to
     * the track name.
     */
    public void setTrackPointData(RecyclerView recyclerView, String name, String groupId, boolean isGroupColAI) {
        super.initTrackPointData(recyclerView, name, null,true);
        this.groupId = groupId;
        this.isGroupColAI = isGroupColAI;
    }

    /**
     * Does nothing without an item or a group; otherwise sends one click event named from the
     * group, e.g. group "Pop" gives "MH_MUSIC_CAT_Pop_CLICK", carrying item id, type, group id and
     * recommendation engine data.
     */
    private void setTrackData(Item item) {
        if(item==null || group==null){
            return;
        }
        EvtData evtData = new EvtData();
        evtData.setNetworkState();
        evtData.setItemID(item.getItemID());
        evtData.setItemType(item.getBeanType());
        evtData.setColGrpID(group.getColGrpID());
        evtData.setRcmdEngine(item.getRcmdEngine());
        evtData.setRcmdEngineVersion(item.getRcmdEngineVersion());
        EvlEvent evlEvent = EvlEventFactory.buildItemClickEvent("MH_MUSIC_CAT_"+
                group.getName()+"_CLICK", evtData);
        EvlTracker.getInstance().sendEvent(evlEvent);
    }
}
