/*
 * Binds each entry of a recently-played "more" list, either a Col or a ShowDTO, into a
 * recent_played_more_item row, loads its cover and opens the matching detail screen when the row
 * is clicked. convert picks buildCol or buildPodcast by the item's runtime type. Both store the
 * item as the row's tag and route clicks to onClick, which reads the tag back, sends a click event
 * through setTrackData and then launches a screen. groupValue and sourceEvtData are set only
 * through setters and are passed unchanged to every launch, so a click before they are set passes
 * null. Impression events come from onVisibilityChanged, which reports position 0 as the
 * last-played entry and other positions as regular items.
 */
package com.obrerel.ui.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.model.Col;
import com.obrerel.model.DiscoveriesInfo;
import com.obrerel.model.Item;
import com.obrerel.model.Music;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.artist.activity.ArtistsDetailActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.library.activity.LibraryLastPlayedActivity;
import com.obrerel.ui.podcast.PodcastDetailActivity;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.obrerel.util.trackpoint.VisibilityInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.galviza.obrerel.lite.R;

import java.util.List;

import ui.font.NunitoFonts;
import app.image.ImageLoader;
import app.evl.tracking.EvlTracker;

/**
 * Implements LoadMoreModule, so the base adapter gets its paging module from addLoadMoreModule.
 */
public class RecentPlayedMoreAdapter extends TrackPointAdapter<Item> implements View.OnClickListener, LoadMoreModule {

    /**
     * The constructor casts the given Context to Activity, so creating the adapter with any other
     * Context throws ClassCastException; every detail screen is started from this Activity.
     */
    private Activity mContext;
    private String groupType;
    private String groupValue;
    private int layoutType = 0;
    private SourceEvtData sourceEvtData;
    private DiscoveriesInfo discoveriesInfo;

    public RecentPlayedMoreAdapter(Context context, List<Item> list) {
        super(R.layout.recent_played_more_item, list);
        mContext = (Activity) context;
    }

    /**
     * Prefixes the view's current text with two spaces and replaces the first space with the
     * tinted icon as a centered ImageSpan, leaving one space between icon and name. It reads
     * getText(), so it must run after the name is set; calling it twice on the same text adds a
     * second icon.
     */
    private void buildExclIcon(TextView view) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.icon_excl);
        SpannableString spannableString = new SpannableString("  " + view.getText().toString());
        drawable.setColorFilter(SkinAttribute.imgColor3_01, PorterDuff.Mode.SRC_ATOP);
        // An ImageSpan draws its drawable within these bounds, so the intrinsic size is used;
        // empty bounds would draw nothing.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_CENTER);
        spannableString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        view.setText(spannableString);
    }

    /**
     * Size suffix used for cover lookups: "_320_320." when AppUtils2.shouldShowPromptLevel1() is true,
     * otherwise "_200_200.".
     */
    private String getImageScene() {
        return AppUtils2.shouldShowPromptLevel1() ? "_320_320." : "_200_200.";
    }

    /**
     * Called by the load-more support to build the module that drives paging; each call returns a
     * new module bound to the given adapter.
     */
    @Override
    public BaseLoadMoreModule addLoadMoreModule(BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    protected void convert(BaseViewHolderEx holder, Item item) {
        // Registers the row for visibility tracking before binding, which later feeds
        // onVisibilityChanged. An Item of any other subtype is not bound, so its views keep
        // whatever state the reused holder had.
        super.convertAddShowView(holder.itemView(), holder.layoutPosition(), item);
        if (item instanceof Col) {
            buildCol(holder, (Col) item);
        } else if (item instanceof ShowDTO) {
            buildPodcast(holder, ((ShowDTO) item));
        }
    }


    /**
     * Binds a Col row. colType 2 shows the picture in the imgArtist view with a sex-based
     * placeholder and hides the cover. colType -1 shows the last_played_songs string and a cover
     * taken from play history. Every other type shows the Col's own cover.
     */
    public void buildCol(BaseViewHolderEx viewHolder, Col item) {
        RoundImageView imgCover = (RoundImageView) viewHolder.getViewOrNull(R.id.imgCover);
        ImageView imgSigner = (ImageView) viewHolder.getViewOrNull(R.id.imgArtist);
        TextView txtDateTime = (TextView) viewHolder.getViewOrNull(R.id.txtDateTime);
        TextView txtName = (TextView) viewHolder.getViewOrNull(R.id.txtName);
        TextView txtDesc = (TextView) viewHolder.getViewOrNull(R.id.txtDesc);

        // Each visibility is set on every bind because holders are reused; a skipped setter would
        // keep the previous item's state.
        txtDateTime.setVisibility(View.GONE);
        imgCover.setVisibility(View.VISIBLE);
        Drawable icoPlayCount = mContext.getResources().getDrawable(R.drawable.icon_play_count);
        icoPlayCount.setBounds(0, 0, AppUtils2.dpToPx(11), AppUtils2.dpToPx(11));
        icoPlayCount.setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        txtName.setText(item.getName());
        txtName.setTextSize(16);
        NunitoFonts.applyTypeface(txtName, 0);

        /**
         * 专辑封面
         */
        String picUrl = ItemCache.getInstance().buildMediaUrl(item.getSmIconIdOrLowIconId(getImageScene()));
        if (item.getColType() == 2) {
            txtName.setGravity(Gravity.CENTER);
            String sex = item.getSex();
            int defaultRes;
            // A null or empty sex falls back to the male placeholder. "F" picks the female one,
            // "G" the group one, and any other value the male one; for example, "G" gives
            // icon_siger_group_bg.
            if (TextUtils.isEmpty(sex)) {
                defaultRes = R.drawable.icon_siger_man_b;
            } else {
                defaultRes = "F".equals(sex) ? R.drawable.icon_siger_woman_b : ("G".equals(sex) ? R.drawable.icon_siger_group_bg : R.drawable.icon_siger_man_b);
            }
            imgSigner.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the cover's layout space while the artist picture
            // is shown.
            imgCover.setVisibility(View.INVISIBLE);
            ImageLoader.loadImageWithColor(imgSigner, picUrl, defaultRes);
            txtName.setGravity(Gravity.CENTER);
        } else {
            txtName.setGravity(Gravity.START);
            imgSigner.setVisibility(View.INVISIBLE);
            imgCover.setVisibility(View.VISIBLE);
            // colType -1 marks the last-played entry: its name comes from a string resource and
            // its cover from the first history song that has one, not from the item.
            if (item.getColType() == -1) {
                txtName.setText(R.string.last_played_songs);
                ImageLoader.loadImageWithColor(imgCover, getRecentlyPlayIconUrl(), R.drawable.default_col_icon);
            } else {
                ImageLoader.loadImageWithColor(imgCover, picUrl, R.drawable.default_col_icon);
            }
            txtName.setGravity(Gravity.LEFT);
        }

        txtDesc.setVisibility(View.GONE);
        // onClick depends on this tag to find the item and choose a screen.
        viewHolder.itemView().setTag(item);
        viewHolder.itemView().setVisibility(View.VISIBLE);
        viewHolder.itemView().setOnClickListener(this);
        // Runs last, so buildExclIcon wraps the final name text, including the last_played_songs
        // string for colType -1.
        if ("T".equals(item.getExclusion())) {
            buildExclIcon(txtName);
        }
    }

    /**
     * Walks the play history in list order and returns the built media URL of the first non-null
     * song whose album cover id is non-empty, using the getImageScene size. It returns "" when
     * history is null or empty or no song has a cover. For example, history [null, song without
     * cover, song with cover] yields the third song's cover.
     */
    public String getRecentlyPlayIconUrl() {
        List<? extends Music> musicList = ItemCache.getInstance().getHistoryPlaylistCache().getHistory();
        if (musicList != null && musicList.size() != 0) {
            for (Music music : musicList) {
                if (music != null) {
                    String soureImgUrl = music.getAlbumCover(getImageScene());
                    if (!TextUtils.isEmpty(soureImgUrl)) {
                        return ItemCache.getInstance().buildMediaUrl(soureImgUrl);
                    }
                }
            }
        }

        return "";
    }

    /**
     * Binds a ShowDTO row: it hides the artist view, shows the title, loads the show cover with
     * default_col_icon as placeholder and sets round type 0 on the cover. The show becomes the
     * row's tag, so onClick opens its podcast page.
     */
    public void buildPodcast(BaseViewHolderEx viewHolder, ShowDTO item) {
        RoundImageView imgCover = (RoundImageView) viewHolder.getViewOrNull(R.id.imgCover);
        TextView txtDateTime = (TextView) viewHolder.getViewOrNull(R.id.txtDateTime);
        TextView txtName = (TextView) viewHolder.getViewOrNull(R.id.txtName);
        TextView txtDesc = (TextView) viewHolder.getViewOrNull(R.id.txtDesc);

        txtDateTime.setVisibility(View.GONE);

        Drawable icoPlayCount = mContext.getResources().getDrawable(R.drawable.icon_play_count);
        icoPlayCount.setBounds(0, 0, AppUtils2.dpToPx(11), AppUtils2.dpToPx(11));
        icoPlayCount.setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        txtName.setText(item.getTitle());
        txtName.setTextSize(16);
        NunitoFonts.applyTypeface(txtName, 0);

        ImageView imgSigner = (ImageView) viewHolder.getViewOrNull(R.id.imgArtist);
        imgSigner.setVisibility(View.INVISIBLE);
        imgCover.setVisibility(View.VISIBLE);
        // The same size suffix as Col rows is used, so both kinds of cover follow
        // AppUtils2.shouldShowPromptLevel1().
        String picUrl = ItemCache.getInstance().buildMediaUrl(item.getCover(getImageScene()));
        ImageLoader.loadImageWithColor(imgCover, picUrl, R.drawable.default_col_icon);
        imgCover.setRoundType(0);
        txtName.setGravity(Gravity.LEFT);

        txtDesc.setVisibility(View.GONE);
        viewHolder.itemView().setTag(item);
        viewHolder.itemView().setVisibility(View.VISIBLE);
        viewHolder.itemView().setOnClickListener(this);
    }


    public DiscoveriesInfo getDiscoveriesInfo() {
        return discoveriesInfo;
    }

    public String getGroupType() {
        return groupType;
    }

    /**
     * Time in milliseconds of the last accepted click. It is shared by all rows, so a quick tap on
     * a second row is also dropped.
     */
    long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a click at 1000 ms is accepted. One at 1150 ms is dropped (150 < 200) without
        // updating the time. One at 1200 ms is accepted, since 200 is not below 200.
        if (currentTimeMillis - lastClickTime < 200) return;
        lastClickTime = currentTimeMillis;
        Object tag = view.getTag();
        if (tag == null) return;

        // Tracking runs before the empty-Col check, so a click on an empty Col still sends an
        // event but opens nothing. The tag is cast to Item, which holds because only Col and
        // ShowDTO rows are tagged.
        setTrackData((Item) tag);

        if (tag instanceof Col) {
            Col col = (Col) tag;
            if (col.isEmpty()) return;
            // colType -1 opens the last-played library screen, 2 opens the artist page by Col id,
            // and any other type opens the Col detail page with groupValue; all three pass
            // sourceEvtData.
            if (col.getColType() == -1) {
                LibraryLastPlayedActivity.launch(getContext(), sourceEvtData);
            } else if (col.getColType() != 2) {
                DetailColActivity.startColPageWithGroup(mContext, col, 0, groupValue, sourceEvtData);
            } else {
                ArtistsDetailActivity.launchAndTrack(mContext, col.getColID(), sourceEvtData);
            }
        } else if (tag instanceof ShowDTO) {
            ShowDTO showDTO = (ShowDTO) tag;
            PodcastDetailActivity.start(mContext, showDTO.getShowID(), sourceEvtData);
        }
    }

    /**
     * Builds the click event name from the MH_MUSIC_CAT_ prefix and sends it through EvlTracker.
     */
    private void setTrackData(Item item) {
        EvlEvent evlEvent;
        StringBuilder modelNameBuilder = new StringBuilder();
        modelNameBuilder.append("MH_MUSIC_CAT_");
        // A colType -1 Col sends MH_MUSIC_CAT_RecentlyPlayed_LastPlayed_MORE_CLICK as a plain
        // click carrying network state. Every other item, ShowDTO included, sends
        // MH_MUSIC_CAT_RecentlyPlayed_MORE_CLICK as an item click with its id, type and engine
        // fields.
        if (!(item instanceof Col && ((Col) item).getColType() == -1)) {
            modelNameBuilder.append("RecentlyPlayed").append("_").append("MORE_CLICK");

            EvtData data = new EvtData();
            data.setNetworkState();
            data.setItemID(item.getItemID());
            data.setItemType(item.getBeanType());
            data.setNetworkState();
            data.setRcmdEngine(item.getRcmdEngine());
            data.setRcmdEngineVersion(item.getRcmdEngineVersion());

            evlEvent = EvlEventFactory.buildItemClickEvent(modelNameBuilder.toString(), data);
        } else {
            modelNameBuilder.append("RecentlyPlayed_LastPlayed").append("_").append("MORE_CLICK");
            EvtData data = new EvtData();
            data.setNetworkState();
            evlEvent = EvlEventFactory.buildClickEventWithData(modelNameBuilder.toString(), data);
        }

        EvlTracker.getInstance().sendEvent(evlEvent);
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    /**
     * On recycle, the cover view is passed to ImageLoader.clearImage and its bitmap is dropped, so
     * the old picture is not kept on the reused holder.
     */
    @Override
    public void onViewRecycled(BaseViewHolderEx holder) {
        super.onViewRecycled(holder);
        ImageView thumbnail = (ImageView) holder.getViewOrNull(R.id.imgCover);
        if (thumbnail != null) {
            ImageLoader.clearImage(thumbnail);
            thumbnail.setImageBitmap(null);
        }
    }

    public void setDiscoveriesInfo(DiscoveriesInfo discoveriesInfo) {
        this.discoveriesInfo = discoveriesInfo;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setGroupValue(String groupValue) {
        this.groupValue = groupValue;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    /**
     * Sends one impression event per reported row, whatever isVisible is. Each event name is also
     * stored in the inherited modelName field, so after the loop it holds the name built for the
     * last row.
     */
    @Override
    public void onVisibilityChanged(List<VisibilityInfo> visibilityInfos, boolean isVisible) {
        for (VisibilityInfo visibilityInfo : visibilityInfos) {
            EvlEvent evlEvent;
            StringBuilder modelNameBuilder = new StringBuilder();
            modelNameBuilder.append("MH_MUSIC_CAT_");
            EvtData data = new EvtData();
            data.setNetworkState();

            // Position 0 is reported as the last-played entry with network state only, without
            // reading the row's data.
            if (visibilityInfo.getPosition() == 0) {
                modelNameBuilder.append("RecentlyPlayed_LastPlayed").append("_").append("MORE_IMPRESS");
                modelName = modelNameBuilder.toString();
                evlEvent = EvlEventFactory.buildImpressEvent(modelName, data);
            } else {
                modelNameBuilder.append("RecentlyPlayed").append("_").append("MORE_IMPRESS");
                // Other positions read the row's Item from the VisibilityInfo data and send an
                // item impression with its id, type and engine fields.
                Item item = (Item) visibilityInfo.getData();
                data.setItemID(item.getItemID());
                data.setItemType(item.getBeanType());
                data.setRcmdEngineVersion(item.getRcmdEngineVersion());
                data.setRcmdEngine(item.getRcmdEngine());
                modelName = modelNameBuilder.toString();
                evlEvent = EvlEventFactory.buildItemImpressEvent(modelName, data);
            }
            EvlTracker.getInstance().sendEvent(evlEvent);
        }
    }
}
