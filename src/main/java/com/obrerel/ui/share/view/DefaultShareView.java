/*
 * Shows a fallback share card made of a rounded cover and a mask layer, both filled from the share
 * content's image URL. Construction inflates the layout and synchronously shows a default cover
 * and a default mask. It then starts two asynchronous loads of the same URL, one for the cover and
 * one for the mask, and a failed or cleared load puts the defaults back.
 * AppUtils2.shouldShowPromptLevel2 chooses the mask style: a blur tinted white in one case, a
 * bitmap with reduced alpha in the other. A click on the root reports onAction to the listener.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import app.image.ImageLoader;
import app.share.ShareViewListener;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.ui.share.control.ShareContent;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.BitmapUtils;
import com.obrerel.util.ImageBlurUtil;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galviza.obrerel.lite.R;

@SuppressLint("ViewConstructor")
public class DefaultShareView extends ConstraintLayout implements View.OnClickListener {
    /**
     * May be null; onClick checks it before calling.
     */
    private final ShareViewListener listener;
    private Context context;
    private ShareContent shareContent;
    private ConstraintLayout rootLayout;
    protected ImageView coverView;
    private ImageView maskView;

    public DefaultShareView(Context context, ShareContent shareContent, ShareViewListener shareViewListener) {
        super(context);
        init(context, shareContent);
        listener = shareViewListener;
    }

    /**
     * Only a BaseActivity context can report itself finishing or destroyed. Any other context
     * yields false, so loaded images are still applied.
     */
    private boolean isActivityGone() {
        return context instanceof BaseActivity && (((BaseActivity) context).isFinishing()
                || ((BaseActivity) context).isDestroyed());
    }

    /**
     * ARTIST shares get the discovery default cover. Missing content, an empty type or any other
     * type gets bg_share_default_img. The result feeds both the cover placeholder and
     * setDefaultCover.
     */
    private int getBgDefaultImg() {
        if (null != shareContent) {
            String shareType = shareContent.getShareType();
            if(TextUtils.isEmpty(shareType)){
                return R.drawable.bg_share_default_img;
            } else if ("ARTIST".equals(shareType)) {
                return R.drawable.discovery_default_cover;
            }
        }

        return R.drawable.bg_share_default_img;
    }

    private int getMaskBgDefaultImg() {
        return R.drawable.bg_share_default_img;
    }

    /**
     * Both loads use the same URL. With no content, or an empty URL, the defaults set in bindViews
     * remain.
     */
    private void loadImages() {
        if (null == shareContent) {
            return;
        }
        String coverUrl = shareContent.getImageUrl();
        if (!TextUtils.isEmpty(coverUrl)) {
            loadCoverImage(coverUrl);
            loadMaskImage(coverUrl);
        }
    }

    private void applyMask() {
        // Any exception from decoding or blurring is caught and dropped, so a failed mask leaves
        // the previous mask rather than breaking construction.
        try {
            // applyMaskBitmap branches on the same flag with the same blur settings, so a default
            // mask and a loaded mask get the same style.
            if (AppUtils2.shouldShowPromptLevel2()) {
                int maskBgDefaultImg = getMaskBgDefaultImg();
                int defaultMaskColor = Color.WHITE;
                // Built synchronously from the default resource; a null result leaves the current
                // mask in place.
                Bitmap final_bitmap = ImageBlurUtil.createBlurredResourceBitmap(
                        maskBgDefaultImg, 16, 25f, 1f, defaultMaskColor);
                if (final_bitmap != null) {
                    maskView.setImageBitmap(final_bitmap);
                }
            } else {
                // The alpha branch delivers its result later through setMaskBitmapIfNonNull, which
                // ignores null.
                BitmapUtils.applyAlphaAsync(
                        ImageBlurUtil.decodeSampledResource(context.getResources(),
                                R.drawable.bg_share_default_img, 16), 50, this::setMaskBitmapIfNonNull
                );
            }
        } catch (Exception e) {
            new StringBuilder().append("create mask failed ").append(e.getMessage());
        }
    }

    private void applyMaskBitmap(Bitmap bitmap) {
        try {
            if (AppUtils2.shouldShowPromptLevel2()) {
                int defaultMaskColor = Color.WHITE;
                // In this branch the helper sets the blurred bitmap on maskView itself,
                // asynchronously; the alpha branch instead goes through a callback.
                ImageBlurUtil.setBlurredBitmapAsync(
                        maskView, bitmap, 25f, 1f, defaultMaskColor);
            } else {
                BitmapUtils.applyAlphaAsync(bitmap, 50, this::setMaskBitmapIfNonNull);
            }
        } catch (Exception e) {
            new StringBuilder().append("create mask failed ").append(e.getMessage());
        }
    }

    @SuppressLint("InflateParams")
    private void init(Context context, ShareContent shareContent) {
        this.context = context;
        this.shareContent = shareContent;
        // Inflated with attachToRoot false so that the cast gets the layout root itself; the root
        // is then added explicitly.
        rootLayout = (ConstraintLayout) LayoutInflater.from(context)
                .inflate(R.layout.dialog_item_viewpager_default_share, this, false);
        addView(rootLayout);
        // bindViews must run first, because the load callbacks write into coverView and maskView,
        // which are looked up there.
        bindViews();
        loadImages();
    }

    private void bindViews() {
        coverView = rootLayout.findViewById(R.id.iv_cover);
        maskView = rootLayout.findViewById(R.id.iv_mask);
        // The listener sits on the inflated root, and onClick acts only when that root's id is
        // rootView.
        rootLayout.setOnClickListener(this);
        setDefaultCover();
        applyMask();
    }

    private void setMaskBitmap(Bitmap bitmap) {
        maskView.setImageBitmap(bitmap);
    }

    /**
     * Async helpers may deliver null; such a result leaves the current mask untouched.
     */
    private void setMaskBitmapIfNonNull(Bitmap bitmap) {
        if (bitmap != null) {
            maskView.setImageBitmap(bitmap);
        }
    }

    private void loadCoverImage(String coverUrl) {
        // A delivered bitmap is rounded before display. A failed or cleared load restores the
        // rounded default through setDefaultCover.
        ImageLoader.loadBitmapPlaceholder(context, coverUrl, getBgDefaultImg(), new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (isActivityGone()) {
                    return;
                }
                Bitmap bitmap = BitmapUtils.toRoundedCorners(resource, 16);
                coverView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                setDefaultCover();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                setDefaultCover();
            }
        });
    }

    private void loadMaskImage(String coverUrl) {
        ImageLoader.loadBitmapPlaceholder(context, coverUrl, getMaskBgDefaultImg(), new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (isActivityGone()) {
                    return;
                }
                // A loaded bitmap gets the same style branch as the default mask. A failed or
                // cleared load rebuilds the default mask through applyMask.
                applyMaskBitmap(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                applyMask();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                applyMask();
            }
        });
    }

    private void setDefaultCover() {
        int defaultResId = getBgDefaultImg();
        // decodeResource returns null for drawables that are not bitmaps, such as vectors. The
        // checks then skip the update, and the cover keeps what it showed before.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), defaultResId);
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            Bitmap output = BitmapUtils.toRoundedCorners(bitmap, 16);
            coverView.setImageBitmap(output);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rootView && listener != null) {
            listener.onAction();
        }
    }
}
