/*
 * Drives the collapsible header of a collection detail screen. The constructor binds the views,
 * installs the toolbar as the action bar, registers an app-bar offset listener and starts loading
 * the cover image, then picks black or white text from the brightness of the given background
 * color. When the image arrives, it is blurred and set as the header background with color
 * gradients, or skin colors are used if the load fails. As the bar collapses, the listener fades
 * the text out and the blur overlay in. updateDetail fills the text later, and
 * removeOffsetListener unregisters the listener when the screen goes away.
 */
package app.coldetail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.widget.BlurCommonDialog.RealtimeBlurView;
import com.obrerel.model.ColDetail;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.ImageBlurUtil;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;
import skin.ColorGradient;

public class ColDetailHeader2 {
    DetailColActivity activity;
    Toolbar toolbar;
    View headLayout;
    ImageView headBackground;
    AppBarLayout appBar;
    RealtimeBlurView blurView;
    View playDownloadLayout;
    View favouriteLayout;
    TextView descView;
    TextView monthView;
    TextView dayView;
    ColDetail colDetail;
    AppBarLayout.OnOffsetChangedListener offsetListener;
    /**
     * Background color passed by the caller; it decides the text color and tints the gradients
     * once the cover image has loaded.
     */
    int color;

    public ColDetailHeader2(DetailColActivity activity, View parentView, ColDetail colDetail, int bgColor) {
        this.activity = activity;
        this.colDetail = colDetail;
        this.color = bgColor;
        toolbar = parentView.findViewById(R.id.toolbar);
        headLayout = parentView.findViewById(R.id.rlColRecommendColHead);
        headBackground = parentView.findViewById(R.id.ivColRecommedHeadBackground);
        appBar = parentView.findViewById(R.id.ablRecommend);
        blurView = parentView.findViewById(R.id.rbvTitle);
        playDownloadLayout = parentView.findViewById(R.id.llPlayDownload);
        favouriteLayout = parentView.findViewById(R.id.rlFavourite);
        descView = parentView.findViewById(R.id.tvDesc);
        monthView = parentView.findViewById(R.id.tvMonth);
        dayView = parentView.findViewById(R.id.tvDay);
        // The toolbar must become the support action bar before any offset callback runs, because
        // the listener returns early while getSupportActionBar() is null.
        setupToolbar();
        addOffsetListener();
        loadHeadBackground();
        // Light backgrounds get black text and dark ones white; the month is scaled by 0.9 so it
        // stands out over the day and description, which are scaled by 0.6.
        if (AppUtils2.isLightColor(bgColor)) {
            monthView.setTextColor(ColorGradient.withScaledAlpha(0.9f, activity.getResources().getColor(R.color.black)));
            dayView.setTextColor(ColorGradient.withScaledAlpha(0.6f, activity.getResources().getColor(R.color.black)));
            descView.setTextColor(ColorGradient.withScaledAlpha(0.6f, activity.getResources().getColor(R.color.black)));
        } else {
            monthView.setTextColor(ColorGradient.withScaledAlpha(0.9f, activity.getResources().getColor(R.color.white)));
            dayView.setTextColor(ColorGradient.withScaledAlpha(0.6f, activity.getResources().getColor(R.color.white)));
            descView.setTextColor(ColorGradient.withScaledAlpha(0.6f, activity.getResources().getColor(R.color.white)));
        }
    }

    private void addOffsetListener() {
        // The null check keeps a repeated call from registering a second listener on the same bar.
        if (offsetListener == null) {
            offsetListener = new AppBarLayout.OnOffsetChangedListener() {
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (verticalOffset > 2 * appBarLayout.getHeight()) {
                        return;
                    }
                    if (activity.getSupportActionBar() == null) {
                        return;
                    }
                    // maxMinus is the negative offset at which everything except the toolbar and
                    // the play/download row has scrolled away. Example: bar 600, toolbar 150 and
                    // row 100 give -350; an offset of -175 gives show 0.5 and text alpha 0.5, and
                    // any offset of -350 or lower is clamped to show 1.
                    float maxMinus = -(appBarLayout.getHeight() - toolbar.getHeight() - playDownloadLayout.getHeight());
                    float show = (float) verticalOffset / maxMinus;
                    show = Math.min(1.0f, show);
                    float colorAlpha = 1.0f - show;
                    // The blur overlay uses show and the text uses 1 - show, so one fades in
                    // exactly as the other fades out.
                    blurView.setAlpha(show);
                    // colorAlpha reaches zero only when show is clamped to 1, so the play/download
                    // row stays fully opaque until the bar is fully collapsed and then disappears
                    // at once.
                    if (colorAlpha <= 0) {
                        playDownloadLayout.setAlpha(colorAlpha);
                        DetailColActivity detailActivity = activity;
                    } else {
                        playDownloadLayout.setAlpha(1f);
                    }
                    dayView.setAlpha(colorAlpha);
                    monthView.setAlpha(colorAlpha);
                    descView.setAlpha(colorAlpha);

                }
            };
            appBar.addOnOffsetChangedListener(offsetListener);
        }
    }

    private void setupToolbar() {
        activity.setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        toolbar.setTitle("");
    }

    private void loadHeadBackground() {
        // The image URL comes from the media cache, built from the small icon id or, failing that,
        // the low icon id.
        String url = ItemCache.getInstance().buildMediaUrl(colDetail.getSmIconIdOrLowIconId());
        ImageLoader.loadBitmapPlaceholder(activity, url, 0, new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Glide can deliver the bitmap after the activity has started closing; returning
                // here skips the blur work and the view updates for a screen that is going away.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The blurred copy becomes the whole header background, and the gradient layer set
                // just below it runs from gray to the header color.
                Bitmap blurBitmap = ImageBlurUtil.blurBitmap(MusicApplication.getInstance().getApplicationContext(), resource, 20, .4f, 0);
                BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), blurBitmap);
                headLayout.setBackground(drawable);
                GradientDrawable mGroupDrawable = (GradientDrawable) activity.getResources()
                        .getDrawable(R.drawable.col_detail_head_recommend_gradient);
                mGroupDrawable.setColors(new int[]{Color.GRAY, color});
                headBackground.setBackground(mGroupDrawable);
                GradientDrawable radial = new GradientDrawable();
                // The play/download row gets a transparent, color, transparent gradient, so the
                // header color shows through the middle of the row.
                radial.setColors(new int[]{Color.TRANSPARENT, color, Color.TRANSPARENT});
                radial.setGradientRadius(50);
                playDownloadLayout.setBackground(radial);
                // The blur overlay is invalidated so that it redraws over the new backgrounds.
                blurView.invalidate();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // Both checks only return, so a cleared load leaves the current header backgrounds
                // as they are.
                if (activity.isFinishing()) {
                    return;
                }
                if (activity.isDestroyed()) {
                    return;
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // On failure, the skin's imgColor2 replaces both the blurred image and the
                // caller's color, giving a flat header and a transparent-to-imgColor2 gradient.
                headLayout.setBackgroundColor(SkinAttribute.imgColor2);
                GradientDrawable hGroupDrawable = (GradientDrawable) activity.getResources()
                        .getDrawable(R.drawable.col_detail_head_recommend_gradient);
                hGroupDrawable.setColors(new int[]{Color.TRANSPARENT, SkinAttribute.imgColor2});
                headBackground.setBackground(hGroupDrawable);
                GradientDrawable radial = new GradientDrawable();
                radial.setColors(new int[]{Color.TRANSPARENT, SkinAttribute.imgColor2, SkinAttribute.imgColor2});
                radial.setGradientRadius(50);
                playDownloadLayout.setBackground(radial);
                blurView.invalidate();
            }

        });
    }

    public void updateDetail(ColDetail colDetail) {
        this.colDetail = colDetail;
        // The field is stored even when null; the method then returns, and the text views keep
        // showing the previous detail.
        if (colDetail == null) {
            return;
        }
        descView.setText(colDetail.getDescr());
        // A null or empty month leaves the month view's existing text in place, while the day is
        // set on every call.
        if (!TextUtils.isEmpty(this.colDetail.getRecMonth())) {
            monthView.setText(this.colDetail.getRecMonth().toUpperCase() + "");
        }
        dayView.setText(this.colDetail.getRecDate());
    }

    public void removeOffsetListener() {
        // Call this during the activity's teardown: the registered listener refers to this header
        // and through it to the activity and its views.
        if (appBar != null) {
            appBar.removeOnOffsetChangedListener(offsetListener);
        }
    }
}
