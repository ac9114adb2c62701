/*
 * Binds share template tiles, each showing a cover, a name and a selected or unselected state. The
 * cover URL and placeholder come from getAvatar and getDefaultImage. Both switch to artist artwork
 * when the shared content is an artist, music or album and the template's tracker tag is ARTIST.
 * Every other combination uses the share content's own image URL and the generic share
 * placeholder.
 */
package com.obrerel.ui.share;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.model.Artist;
import com.obrerel.model.ArtistInfo;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.model.ShareTemplate;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.share.control.ShareContent;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;

import app.image.ImageLoader;

public class TemplateShareAdapter extends BaseQuickAdapter<ShareTemplate, BaseViewHolder> {
    private final ShareContent mShareContent;

    public TemplateShareAdapter(int layoutResId, @Nullable ArrayList<ShareTemplate> data, ShareContent shareContent) {
        super(layoutResId, data);
        this.mShareContent = shareContent;
    }

    public String getAvatar(ShareTemplate item) {
        String avatar = "";
        // Null share content gives an empty URL. Otherwise the content image is the default,
        // replaced only in the artist case.
        if (mShareContent != null) {
            String shareType = mShareContent.getShareType();
            avatar = mShareContent.getImageUrl();
            Object shareObj = mShareContent.getShareObj();
            if ("ARTIST".equals(shareType) || "MUSIC".equals(shareType) || "ALBUM".equals(shareType)) {
                if (item != null && "ARTIST".equals(item.getTrackerTag())) {
                    String iconId = "";
                    // ArtistInfo prefers the big icon and falls back to the small or low one,
                    // while Music and ColDetail use their artist's small or low icon. Each id
                    // requests the _150_150. size and is turned into a URL by ItemCache. A null
                    // artist keeps the content image.
                    if (shareObj instanceof ArtistInfo) {
                        iconId = ((ArtistInfo) shareObj).getBigIconID("_150_150.");
                        if (TextUtils.isEmpty(iconId))
                            iconId = ((ArtistInfo) shareObj).getSmIconIdOrLowIconId("_150_150.");
                        avatar = ItemCache.getInstance().buildMediaUrl(iconId);
                    } else if (shareObj instanceof Music) {
                        Artist artist = ((Music) shareObj).getBeArtist();
                        if (artist != null) {
                            iconId = artist.getSmIconIdOrLowIconId("_150_150.");
                            avatar = ItemCache.getInstance().buildMediaUrl(iconId);
                        }
                    } else if (shareObj instanceof ColDetail) {
                        Artist artist = ((ColDetail) shareObj).getArtist();
                        if (artist != null) {
                            iconId = artist.getSmIconIdOrLowIconId("_150_150.");
                            avatar = ItemCache.getInstance().buildMediaUrl(iconId);
                        }
                    }
                }
            }
        }
        return avatar;
    }

    public int getDefaultImage(ShareTemplate item) {
        // Uses the same conditions as getAvatar, so artist artwork and the artist placeholder are
        // always chosen together.
        int defaultImage = R.drawable.bg_share_default_img;
        if (mShareContent != null) {
            String shareType = mShareContent.getShareType();
            if ("ARTIST".equals(shareType) || "MUSIC".equals(shareType) || "ALBUM".equals(shareType)) {
                if (item != null && "ARTIST".equals(item.getTrackerTag())) {
                    defaultImage = R.drawable.discovery_default_cover;
                }
            }
        }
        return defaultImage;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ShareTemplate item) {
        String imgUrl = getAvatar(item);
        int defaultRes = getDefaultImage(item);
        RoundImageView cover = helper.getView(R.id.iv_cover);
        ImageLoader.loadImageWithColor(cover, imgUrl, defaultRes);
        TextView nameTv = helper.getView(R.id.tv_name);
        Group gSelected = helper.getView(R.id.g_selected);
        ImageView ivUnselected = helper.getView(R.id.iv_unselected);
        RoundImageView ivCoverMask = helper.getView(R.id.iv_cover_mask);
        String name = item.getName();
        boolean selected = item.isSelected();
        // The template icon is set on every bind but is visible only when the tile is not
        // selected.
        ivUnselected.setImageResource(item.getResId());
        // An empty name clears the previous text on a recycled row.
        if (!TextUtils.isEmpty(name)) {
            nameTv.setText(name);
        } else {
            nameTv.setText("");
        }
        // Selected tiles show the selection group over the CC111111 mask; unselected tiles hide
        // it, show the template icon and use the 99111111 mask.
        if (selected) {
            gSelected.setVisibility(View.VISIBLE);
            ivUnselected.setVisibility(View.GONE);
            ivCoverMask.setImageResource(R.color.color_CC111111);
        } else {
            gSelected.setVisibility(View.GONE);
            ivUnselected.setVisibility(View.VISIBLE);
            ivCoverMask.setImageResource(R.color.color_99111111);
        }
    }
}
