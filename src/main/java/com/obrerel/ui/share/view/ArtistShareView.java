/*
 * Builds an artist share card on top of AlbumShareView. bindData picks an artist icon id from
 * whichever object the ShareContent carries, turns it into a media URL and loads it as a circular
 * cover. The content's own image URL is loaded separately as the background mask. Both loads are
 * asynchronous: a successful result is dropped once isActivityDestroyed reports true, and a failed
 * or cleared load falls back to the default cover or the default mask.
 */
package com.obrerel.ui.share.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.image.ImageLoader;
import app.share.ShareViewListener;

import com.obrerel.model.Artist;
import com.obrerel.model.ArtistInfo;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.share.control.ShareContent;
import com.obrerel.util.BitmapUtils;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galviza.obrerel.lite.R;

/**
 * Artist share view with rounded cover
 */
@SuppressLint("ViewConstructor")
public class ArtistShareView extends AlbumShareView {

    public ArtistShareView(
            Context context,
            ShareContent shareContent,
            ShareViewListener shareViewListener) {
        super(context, shareContent, shareViewListener);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_item_viewpager_artist_share;
    }

    @Override
    protected int getDefaultCover() {
        return R.drawable.discovery_default_cover;
    }

    /**
     * Placeholder drawable that ImageLoader shows while the background mask in loadCoverBgMask is
     * loading.
     */
    protected int getDefaultCoverBgMask(){
        return R.drawable.bg_share_default_img;
    }

    @Override
    protected Bitmap blurBitmap(Bitmap bitmap) {
        // The radius is half the width, so a square bitmap becomes a full circle; a 464-pixel-wide
        // image gets radius 232. Every cover path in this class goes through here, including both
        // fallbacks, so the cover keeps the round shape.
        int radius = bitmap.getWidth() / 2;
        return BitmapUtils.toRoundedCorners(bitmap, radius);
    }

    @Override
    protected void showNowPlayingDefault() {
        titleView.setText(R.string.artist_on_obrerel);
        shareBgView.setImageResource(R.drawable.bg_artsit_share);
        applyDefaultMask();
    }

    @Override
    protected void bindData() {
        // With no share content nothing is bound at all.
        if (null == content) {
            return;
        }
        String artistName = this.artistName;
        String text = content.getImageUrl();
        nameView.setText(artistName);
        descView.setText("");

        // This stays null unless the share type and the class of the share object agree. A
        // mismatch, such as type MUSIC with an object that is not a Music, leaves the cover
        // unloaded.
        String iconId = null;

        Object shareObj = content.getShareObj();
        String shareType = content.getShareType();
        if ("MUSIC".equals(shareType)) {
            if (shareObj instanceof Music) {
                Artist beArtist = ((Music) shareObj).getBeArtist();
                if (beArtist != null) {
                    iconId = beArtist.getSmIconIdOrLowIconId("_464_464.");
                }
            }
        } else if ("ALBUM".equals(shareType)) {
            if (shareObj instanceof ColDetail) {
                Artist beArtist = ((ColDetail) shareObj).getArtist();
                if (beArtist != null) {
                    iconId = beArtist.getSmIconIdOrLowIconId("_464_464.");
                }
            }
        } else if ("ARTIST".equals(shareType)) {
            if (shareObj instanceof ArtistInfo) {
                ArtistInfo artistInfo = (ArtistInfo) shareObj;
                // For ARTIST shares the big icon is preferred. The small-or-low icon id is used
                // only when the big one is null or empty.
                iconId = artistInfo.getBigIconID();
                if (TextUtils.isEmpty(iconId)) {
                    iconId = artistInfo.getSmIconIdOrLowIconId("_464_464.");
                }
            }
        }

        // A null or empty icon id skips the cover load entirely.
        if (!TextUtils.isEmpty(iconId)) {
            String avatarUrl = ItemCache.getInstance().buildMediaUrl(iconId);
            loadCover(avatarUrl);
            new StringBuilder().append("bindData  avatar is ").append(iconId).append(" avatarImageUrl is ").append(avatarUrl);
        }

        // The mask comes from the content's image URL, not from the artist icon. It is loaded
        // whether or not an icon id was found.
        if (!TextUtils.isEmpty(text)) {
            loadCoverBgMask(text);
        }
    }

    /**
     * A delivered bitmap is rounded by blurBitmap before display. On failure, or when Glide clears
     * the target, the default cover resource is decoded and rounded the same way.
     */
    private void loadCover(String newUrl) {
        // 使用ImageLoader加载圆形图片
        ImageLoader.loadBitmapPlaceholder(context, newUrl, getDefaultCover(), new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Ignores the result when isActivityDestroyed reports the host as gone, so a late
                // download does not touch the view.
                if (isActivityDestroyed()) {
                    return;
                }
                new StringBuilder().append("onResourceReady  resource is ").append(resource);

                Bitmap bitmap = blurBitmap(resource);
                coverView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // Fallback to default
                coverView.setImageBitmap(blurBitmap(BitmapFactory.decodeResource(getResources(), getDefaultCover())));
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

                // Glide calls onLoadCleared when the target is cleared. Switching to a decoded
                // default here stops the view from keeping a bitmap that Glide no longer manages.
                coverView.setImageBitmap(blurBitmap(BitmapFactory.decodeResource(getResources(), getDefaultCover())));
            }
        });
    }

    /**
     * Takes an Object so that any model ImageLoader accepts can be passed. The only caller in this
     * class passes the content's image URL string.
     */
    private void loadCoverBgMask(Object newUrl) {
        ImageLoader.loadBitmapPlaceholder(context, newUrl, getDefaultCoverBgMask(), new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (isActivityDestroyed()) {
                    return;
                }
                // applyBlurMask and applyDefaultMask come from the parent class. A failed load and
                // a cleared load both revert to the default mask.
                applyBlurMask(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                applyDefaultMask();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                applyDefaultMask();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        super.initViews();
    }
}
