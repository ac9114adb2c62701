/*
 * Draws one share card from a ShareContent: a title, the item's name and artist, a rounded cover
 * and a mask image. The constructor resolves the artist name first, then inflates the layout.
 * initViews shows a default cover and mask, and bindData sets the texts and starts loading the
 * cover URL. When the image arrives, the cover is rounded and the mask is redrawn from it; a
 * failed or cleared load restores the default drawable. Clicks on the root go to the
 * ShareViewListener.
 */
package com.obrerel.ui.share.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.kit.custom.RoundImageView;
import com.obrerel.model.Artist;
import com.obrerel.model.ArtistInfo;
import com.obrerel.model.Col;
import com.obrerel.model.ColDetail;
import com.obrerel.model.Music;
import com.obrerel.model.MusicFile;
import com.obrerel.model.Ower;
import com.obrerel.model.podcast.Episode;
import com.obrerel.model.podcast.ShowDTO;
import com.obrerel.ui.share.control.ShareContent;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.BitmapUtils;
import com.obrerel.util.ImageBlurUtil;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import app.share.ShareViewListener;
import com.obrerel.lib.util.DensityUtils;

@SuppressLint("ViewConstructor")
public class AlbumShareView extends ConstraintLayout implements View.OnClickListener {
    protected TextView titleView;
    protected TextView descView;
    protected TextView nameView;
    protected RoundImageView coverView;
    private ImageView maskView;
    private ConstraintLayout rootLayout;
    protected Context context;
    protected ShareContent content;
    private final ShareViewListener listener;
    protected String artistName;
    protected ImageView shareBgView;

    /**
     * content must be non-null, since resolveArtistName reads it at once, and that call must come
     * before init because bindData shows artistName. listener is assigned after init, so
     * overridden initViews or bindData see it as null. Like any override called from a
     * constructor, they also run before subclass fields are initialised.
     */
    public AlbumShareView(Context context, ShareContent content, ShareViewListener listener) {
        super(context);
        resolveArtistName(content);
        init(context, content);
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    private void init(Context context, ShareContent content) {
        this.context = context;
        this.content = content;
        // Inflated with attachToRoot false and then added, so rootLayout is the layout's own root.
        // Its id must be rootView for onClick to react.
        rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) LayoutInflater.from(context).inflate(getLayoutRes(), this, false);
        addView(rootLayout);
        initViews();
        bindData();
    }

    /**
     * 设置蒙版
     */
    private void setMaskBitmap(Bitmap bitmap) {
        maskView.setImageBitmap(bitmap);
    }

    private void setMaskBitmapIfNotNull(Bitmap bitmap) {
        if (bitmap != null) {
            setMaskBitmap(bitmap);
        }
    }

    /**
     * Only a BaseActivity context can count as gone; any other context gives false, so the
     * callback carries on.
     */
    protected boolean isActivityDestroyed() {
        return context instanceof BaseActivity && (((BaseActivity) context).isFinishing() || ((BaseActivity) context).isDestroyed());
    }

    /**
     * The name falls back to the unknown string when the title is empty. The cover load starts
     * only for a non-empty URL; otherwise the defaults from initViews stay.
     */
    protected void bindData() {
        if (content != null) {
            String coverUrl = content.getImageUrl();
            String title = content.getTitle();
            String name = TextUtils.isEmpty(title) ? getResources().getString(R.string.unknown) : title;
            nameView.setText(name);
            descView.setText(artistName);
            if (!TextUtils.isEmpty(coverUrl)) {
                new StringBuilder().append("bindData  imageUrl is ").append(coverUrl);
                loadCover(coverUrl);
            }
        }
    }

    /**
     * 设置默认蒙版
     */
    protected void applyDefaultMask() {
        // If shouldShowPromptLevel2 is true, a blurred default drawable is set synchronously.
        // Otherwise a sampled copy gets alpha 50 asynchronously and is set only if non-null. Any
        // exception leaves the current mask as it was.
        try {
            if (AppUtils2.shouldShowPromptLevel2()) {
                Bitmap blurBitmap = ImageBlurUtil.createBlurredResourceBitmap(R.drawable.bg_share_default_img, 16, 25.0f, 1.0f, Color.WHITE);
                if (blurBitmap != null) {
                    setMaskBitmap(blurBitmap);
                }
            } else {
                Bitmap bitmap = ImageBlurUtil.decodeSampledResource(context.getResources(), R.drawable.bg_share_default_img, 16);
                BitmapUtils.applyAlphaAsync(bitmap, 50, this::setMaskBitmapIfNotNull);
            }
        } catch (Exception e) {
            new StringBuilder().append("create mask failed ").append(e.getMessage());
        }
    }

    protected void applyBlurMask(Bitmap bitmap) {
        try {
            // Makes the same choice as applyDefaultMask, but on the loaded bitmap, and both paths
            // set the mask asynchronously, so it may appear after the cover.
            if (AppUtils2.shouldShowPromptLevel2()) {
                ImageBlurUtil.setBlurredBitmapAsync(maskView, bitmap, 25.0f, 1.0f, Color.WHITE);
            } else {
                BitmapUtils.applyAlphaAsync(bitmap, 50, this::setMaskBitmap);
            }
        } catch (Exception e) {
            new StringBuilder().append("create mask failed ").append(e.getMessage());
        }
    }

    /**
     * Only rounds the corners, with 16 passed as the radius without dp conversion. Subclasses can
     * override it to change how the loaded cover is drawn.
     */
    protected Bitmap blurBitmap(Bitmap resource) {
        return BitmapUtils.toRoundedCorners(resource, 16);
    }

    /**
     * 默认图片
     */
    protected int getDefaultCover() {
        return R.drawable.bg_share_default_img;
    }

    /**
     * 使用新布局时需重写此方法
     *
     */
    protected int getLayoutRes() {
        // A replacement layout must contain tv_title, tv_desc, tv_name, iv_cover, iv_mask and
        // iv_share_bg, because initViews looks them up and uses them without null checks.
        return R.layout.dialog_item_viewpager_album_artist_share;
    }

    /**
     * Placeholder state shown before any cover loads. The cover is the default drawable with
     * corners of 16 dp converted to pixels, and the mask comes from applyDefaultMask.
     */
    protected void showNowPlayingDefault() {
        titleView.setText(R.string.share_now_playing);
        shareBgView.setImageResource(R.drawable.bg_nowplaying_share);
        Bitmap mask = BitmapFactory.decodeResource(getResources(), getDefaultCover());
        mask = BitmapUtils.toRoundedCorners(mask, DensityUtils.dpToPx(context, 16.0));
        coverView.setImageBitmap(mask);
        applyDefaultMask();
    }

    @SuppressLint("SetTextI18n")
    protected void initViews() {
        titleView = rootLayout.findViewById(R.id.tv_title);
        descView = rootLayout.findViewById(R.id.tv_desc);
        nameView = rootLayout.findViewById(R.id.tv_name);
        coverView = rootLayout.findViewById(R.id.iv_cover);
        maskView = rootLayout.findViewById(R.id.iv_mask);
        shareBgView = rootLayout.findViewById(R.id.iv_share_bg);

        // Must follow the lookups above, since it writes into titleView, shareBgView, coverView
        // and maskView.
        showNowPlayingDefault();
        rootLayout.setOnClickListener(this);
    }

    private void resolveArtistName(ShareContent content) {
        Object shareObj = content.getShareObj();
        //区分不同类型对象拿到相应的名称
        if (shareObj instanceof ColDetail) {
            //---专辑-----
            Col album = ((ColDetail) shareObj);
            Artist artist = album.getArtist();
            if (artist != null) {
                artistName = artist.getName();
            }
            // An album's name falls back from the artist to the owner's user name and then to the
            // owner's name. For example, with no artist and an owner whose user name is empty, the
            // owner's name is used.
            if (TextUtils.isEmpty(artistName)) {
                Ower createUser = album.getOwner();
                if (createUser != null) {
                    artistName = createUser.getUserName();
                    if (TextUtils.isEmpty(artistName)) {
                        artistName = createUser.getName();
                    }
                }
            }
            if (TextUtils.isEmpty(artistName)) {
                if (shareObj instanceof ArtistInfo) {
                    artistName = ((ArtistInfo) shareObj).getName();
                }
            }
        } else if (shareObj instanceof MusicFile) {
            MusicFile music = (MusicFile) shareObj;
            Artist artist = music.getBeArtist();
            if (artist != null) {
                artistName = artist.getName();
            }
        } else if (shareObj instanceof Music) {
            Music music = (Music) shareObj;
            Artist artist = music.getBeArtist();
            if (artist != null) {
                artistName = artist.getName();
            }
        } else if (shareObj instanceof ShowDTO) {
            ShowDTO showDTO = (ShowDTO) shareObj;
            artistName = showDTO.getAuthor();
        } else if (shareObj instanceof Episode) {
            Episode episode = (Episode) shareObj;
            artistName = episode.getAuthor();
        }
        // An unmatched object type, or a match with no name, ends with the unknown string.
        if (TextUtils.isEmpty(artistName)) {
            artistName = getResources().getString(R.string.unknown);
        }
    }

    protected void loadCover(Object cover) {
        ImageLoader.loadBitmapPlaceholder(context, cover, getDefaultCover(), new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                new StringBuilder().append("onLoadCleared  placeholder is ").append(placeholder);
                Bitmap mask = BitmapFactory.decodeResource(getResources(), getDefaultCover());
                mask = BitmapUtils.toRoundedCorners(mask, DensityUtils.dpToPx(context, 16.0));
                coverView.setImageBitmap(mask);
                applyDefaultMask();
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Only this path checks for a finishing activity; the cleared and failed paths
                // redraw the defaults regardless.
                if (isActivityDestroyed()) return;
                new StringBuilder().append("onResourceReady  resource is ").append(resource);
                Bitmap mask = blurBitmap(resource);
                coverView.setImageBitmap(mask);
                applyBlurMask(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                new StringBuilder().append("onLoadFailed  errorDrawable is ").append(errorDrawable);
                Bitmap mask = BitmapFactory.decodeResource(getResources(), getDefaultCover());
                mask = BitmapUtils.toRoundedCorners(mask, DensityUtils.dpToPx(context, 16.0));
                coverView.setImageBitmap(mask);
                applyDefaultMask();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only clicks on a view with id rootView are forwarded, and a null listener is skipped.
        if (v.getId() == R.id.rootView) {
            if (listener != null) {
                listener.onAction();
            }
        }
    }
}
