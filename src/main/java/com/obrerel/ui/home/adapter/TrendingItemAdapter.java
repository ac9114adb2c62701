/*
 * Binds a trending section's items into cards and opens the matching detail screen when a card is
 * tapped. The section's type field drives both the card layout and how titles, subtitles and text
 * styles are filled. Collections and shows share one binding path. Videos use a lazily inflated
 * ViewStub and get a play icon tinted from the video's picture colour. For cards that are not type
 * 8, a posted measurement step grows the RecyclerView's minimum height to fit the tallest card.
 * setTrackPointData supplies the RecyclerView, page name, group ID and the flag that decides the
 * collection referer.
 */
package com.obrerel.ui.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Artist;
import com.obrerel.model.Col;
import com.obrerel.model.Item;
import com.obrerel.model.Video;
import com.obrerel.model.net.TrendingHomeBean;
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
import com.obrerel.util.PlayerTrackUtils.OnTrackChangeListener;
import com.obrerel.util.TimeUtils;
import com.obrerel.util.trackpoint.TrackPointAdapter;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import skin.ColorGradient;
import trending.TrendingTracker;

import java.util.ArrayList;

public class TrendingItemAdapter extends TrackPointAdapter<Item> implements View.OnClickListener {

    private MainActivity context;
    private String defaultValue;
    private TrendingHomeBean data;
    private boolean isGroupColAI;
    private SourceEvtData sourceEvtData;
    private OnTrackChangeListener onMusicsLoadingCallback;

    public void setData(TrendingHomeBean data) {
        this.data = data;
    }

    /**
     * maxHeight and minHeight carry measured card heights across binds. They start at zero and are
     * updated inside the posted callback in convertColOrShowVo.
     */
    int maxHeight;
    int minHeight = 0;

    public TrendingItemAdapter(Context context, TrendingHomeBean data) {
        // The item layout is chosen once from the section type, so changing the type later through
        // setData does not change the inflated layout.
        super(data.type == 8 ? R.layout.trending_item_show : R.layout.trending_classic_item, new ArrayList<>());
        // The cast makes a Context that is not a MainActivity fail right here in the constructor.
        this.context = (MainActivity) context;
        this.data = data;
        defaultValue = context.getResources().getString(R.string.unknown);
    }

    @Override
    protected void convert(BaseViewHolderEx vh, Item item) {
        if (data.type == 8) {
            ViewGroup.LayoutParams lp = (RecyclerView.LayoutParams) vh.itemView().getLayoutParams();
            if (lp == null) {
                lp = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // For type 8, every card is 303 dp wide except the last one, which stretches to the
            // parent's width.
            if (vh.layoutPosition() == getData().size() - 1) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = AppUtils2.dpToPx(303);
            }
            vh.itemView().setLayoutParams(lp);
        }

        vh.itemView().setTag(item);
        super.setOnTrackPointListener(vh.itemView(), item, this);
        ViewStub vStubVideo = vh.getViewOrNull(R.id.vStubVideo);
        if (item instanceof Col) {
            vh.getViewOrNull(R.id.clCol);
            // Setting a ViewStub's visibility after it has inflated applies to the inflated view.
            // A recycled holder that last showed a video therefore hides that layout here.
            vStubVideo.setVisibility(View.GONE);
            convertColOrShowVo(vh, item);
        } else if (item instanceof ShowDTO) {
            GradientDrawable relativeLayout_bg = (GradientDrawable) vh.getViewOrNull(R.id.clCol).getBackground();
            relativeLayout_bg.setColor(SkinAttribute.bgColor3);
            convertColOrShowVo(vh, item);
        } else if (item instanceof Video) {
            // The stub is inflated only the first time, which is detected by clVideo not yet being
            // found in the holder. A ViewStub can inflate just once.
            if (vh.getViewOrNull(R.id.clVideo) == null) {
                vStubVideo.inflate();
            }
            vStubVideo.setVisibility(View.VISIBLE);
            convertVideo(vh, (Video) item);
        }

        super.convertAddShowView(vh.itemView(), vh.layoutPosition(), item);
    }

    /**
     * Fills the cover, title and subtitle according to the section type or the item class. The
     * cover may be a drawable resource ID or a media URL, and rid is the placeholder image the
     * loader falls back to.
     */
    private void bindCommontViewData(Item item, ImageView v_cover, TextView v_title, TextView v_artist, TextView v_time) {
        int rid = R.drawable.default_col_icon;
        String title = "";
        String subtitle = "";
        Object cover = null;
        // For types 4 to 7 the item is cast to Col without a check, so those sections must contain
        // only Col items.
        if (data.type == 4 || data.type == 5 || data.type == 6 || data.type == 7) {
            Col col = (Col) item;
            title = col.getName();
            if ("T".equals(col.getPreload())) {
                // A preloaded collection uses a bundled drawable named "pre_col_" followed by the
                // collection ID. getIdentifier returns 0 when no such drawable exists.
                int id = context.getResources().getIdentifier("pre_col_" + col.getColID(),"drawable", context.getPackageName());
                cover = id;
            } else {
                cover = ItemCache.getInstance().buildMediaUrl(col.getSmIconIdOrLowIconId(getImageScene()));
            }
            Artist artist = col.getBeArtist();
            if (artist == null) {
                subtitle = defaultValue;
            } else {
                subtitle = TextUtils.isEmpty(artist.getName()) == true ? defaultValue : artist.getName();
            }
            if (data.type == 6) {
                v_artist.setVisibility(View.GONE);
            } else {
                v_artist.setVisibility(View.VISIBLE);
            }
            rid = R.drawable.default_col_icon;
            // Type 7 swaps the roles of the two lines: the smaller first line shows the
            // last-updated text and the second line shows the collection name.
            if (data.type == 7) {
                v_artist.setVisibility(View.VISIBLE);
                v_title.setMaxLines(1);
                v_artist.setMaxLines(2);
                v_title.setTextSize(11.0F);
                v_artist.setTextSize(14.0F);

                v_title.setTextColor(SkinAttribute.textColor3);
                v_artist.setTextColor(SkinAttribute.textColor2);

                title = context.getResources().getString(R.string.last_updated) + TimeUtils.formatDate(col.getUpdateTime());
                subtitle = col.getName();
            } else {
                v_artist.setVisibility(View.VISIBLE);
                v_title.setMaxLines(2);
                v_artist.setMaxLines(2);
                v_title.setTextSize(14.0F);
                v_artist.setTextSize(14.0F);

                v_title.setTextColor(SkinAttribute.textColor2);
                v_artist.setTextColor(SkinAttribute.textColor3);
            }
            // This check repeats the type 6 hiding because the else branch above makes the artist
            // line visible again.
            if (data.type == 6) {
                v_artist.setVisibility(View.GONE);
            }
        } else if (item instanceof ShowDTO) {
            v_artist.setVisibility(View.VISIBLE);
            v_title.setMaxLines(2);
            v_artist.setMaxLines(1);
            ShowDTO showDTO = (ShowDTO) item;
            cover = ItemCache.getInstance().buildMediaUrl(showDTO.getCover(getImageScene()));
            title = showDTO.getShowTitle();
            if (showDTO.getBeAuthor() != null) {
                subtitle = showDTO.getBeAuthor().getName();
            }
            v_time.setText(context.getResources().getString(R.string.last_updated) + TimeUtils.formatDate(showDTO.getPubDate()));
            rid = R.drawable.default_col_icon;
        } else if (item instanceof Video) {
            v_artist.setVisibility(View.VISIBLE);
            v_title.setMaxLines(1);
            Video video = (Video) item;
            title = video.getName();
            Artist artist = video.getArtist();
            if (artist == null) {
                subtitle = defaultValue;
            } else {
                subtitle = TextUtils.isEmpty(artist.getName()) == true ? defaultValue : artist.getName();
            }
            cover = ItemCache.getInstance().buildMediaUrl(video.getIconID());
            rid = R.drawable.blog_default_pic;
        }
        v_title.setText(title);
        v_artist.setText(subtitle);

        ImageLoader.loadImageWithColor(v_cover,cover,rid);
    }

    private String getImageScene() {
        return AppUtils2.isTablet()?"_320_320.":"_200_200.";
    }

    /**
     * Prepends two spaces and turns only the first character into a tinted exclusive icon. The
     * second space stays as a gap, so "Mix" becomes an icon, a space, and then "Mix".
     */
    private void buildExclIcon(TextView txtName) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_excl);
        SpannableString spannableString = new SpannableString("  " + txtName.getText().toString());
        drawable.setColorFilter(SkinAttribute.imgColor3_01, PorterDuff.Mode.SRC_ATOP);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_CENTER), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtName.setText(spannableString);
    }

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Ignores a tap that comes within 200 ms after the last accepted tap. A tap with the same
        // or an earlier timestamp still passes.
        if (now - lastClickTime > 0 && now - lastClickTime < 200) {
            return;
        }
        lastClickTime = now;
        Object item = v.getTag();
        if (item == null) return;
        TrendingTracker.trackCategoryClick(data,"",false);
        if (item instanceof ShowDTO) {
            ShowDTO showDTO = (ShowDTO) item;

            PodcastDetailActivity.startWithFormType(context, showDTO.getShowID(),sourceEvtData,1);
        } else if (item instanceof Col) {
            Col col = (Col) item;
            // Collections with a type other than 2 open the collection page. Type 2 opens an
            // artist detail page, using the collection ID and its recommendation engine fields.
            if (col.getColType() != 2) {
                String referer = null;
                if (isGroupColAI) {
                    referer = "PLAYLISTSNEWRECOMMENDED_SONGS";
                }
                DetailColActivity.startColPage(context, col, 0,referer,sourceEvtData,1);
            } else {
                ArtistsDetailActivity.launchWithRcmd(context, col.getColID(), col.getRcmdEngine(), col.getRcmdEngineVersion(),sourceEvtData);
            }
        } else if (item instanceof Video) {
            Video video = (Video) item;
            NavigationUtils.openVideoDetail(context, video.getVideoSource(), video.getVideoID(),true,sourceEvtData);
        }
    }

    private void convertColOrShowVo(BaseViewHolderEx vh, Item item) {
        ImageView v_cover = vh.getViewOrNull(R.id.imgCover);
        TextView v_title = vh.getViewOrNull(R.id.txtName);
        TextView v_desc = vh.getViewOrNull(R.id.txtDesc);
        TextView v_artist = vh.getViewOrNull(R.id.txtArtistName);
        bindCommontViewData(item, v_cover, v_title, v_desc, v_artist);
        if (item instanceof Col) {
            Col col = (Col) item;
            if ("T".equals(col.getExclusion())) {
                buildExclIcon(v_title);
            }
        }

        // Every card except a show hides this view after binding.
        if (!(item instanceof ShowDTO)) {
            v_artist.setVisibility(View.GONE);
        }

        if (data.type == 4 || data.type == 5) {
            v_desc.setMaxLines(1);
        }
        if (data.type != 8) {
            // Posting defers the measuring until after layout, so measured heights and line counts
            // are real. minHeight records the height of a card whose title and description
            // together take two lines, maxHeight tracks the tallest card, and each extra line adds
            // 14 dp. For example, 2 title lines and 2 description lines give minHeight plus 28 dp.
            v_desc.post(() -> {
                if (minHeight == 0 || minHeight > vh.itemView().getMeasuredHeight()
                        && vh.itemView().getMeasuredHeight() > 0
                        && v_desc.getLineCount() + v_title.getLineCount() == 2) {
                    minHeight = vh.itemView().getMeasuredHeight();
                }
                if (maxHeight < vh.itemView().getMeasuredHeight()) {
                    maxHeight = vh.itemView().getMeasuredHeight();
                    getRecyclerView().setMinimumHeight(maxHeight);
                }
                int height = minHeight + (v_desc.getLineCount() + v_title.getLineCount() - 2) * AppUtils2.dpToPx(14);
                if(getRecyclerView().getMeasuredHeight() < height){
                    v_desc.requestLayout();
                    getRecyclerView().setMinimumHeight(height);
                }
            });
        }
    }

    private void convertVideo(BaseViewHolderEx vh, Video video) {
        ImageView v_cover = vh.getViewOrNull(R.id.imgVideoCover);
        TextView v_title = vh.getViewOrNull(R.id.txtVideoName);
        TextView v_desc = vh.getViewOrNull(R.id.txtVideoDesc);
        TextView v_duration = vh.getViewOrNull(R.id.txtDuration);
        ImageView play_img = vh.getViewOrNull(R.id.imgPlayIcon);

        bindCommontViewData(video, v_cover, v_title, v_desc, null);
        if (!TextUtils.isEmpty(video.getDuration())) {
            v_duration.setText(video.getDuration());
            v_duration.setVisibility(View.VISIBLE);
        } else {
            v_duration.setVisibility(View.GONE);
        }

        int parseRgbColor;

        // The video's picture colour is parsed and passed, together with black and 0.1, to
        // ColorGradient.interpolateColors. The result fills the play icon's background shape.
        parseRgbColor = AppUtils2.parseRgbColor(video.getPicColor());
        int interpolateColors = ColorGradient.interpolateColors(parseRgbColor, Color.BLACK, .1f);
        GradientDrawable gradientDrawable = (GradientDrawable)play_img.getBackground();
        gradientDrawable.setColor(interpolateColors);
    }

    public void setOnMusicsLoadingCallback(OnTrackChangeListener onMusicsLoadingCallback) {
        this.onMusicsLoadingCallback = onMusicsLoadingCallback;
    }

    public void setSourceEvtData(SourceEvtData sourceEvtData) {
        this.sourceEvtData = sourceEvtData;
    }

    public SourceEvtData getSourceEvtData() {
        return sourceEvtData;
    }

    /**
     * Starts track-point reporting for the given RecyclerView and page. It also stores the group
     * ID and whether a tapped collection should carry the recommended-songs referer.
     */
    public void setTrackPointData(RecyclerView recyclerView, String pageName, String groupId, boolean isGroupColAI) {
        super.initTrackPointData(recyclerView, pageName, null, true);
        this.groupId = groupId;
        this.isGroupColAI = isGroupColAI;
    }
}
