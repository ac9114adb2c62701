/*
 * Shows a ClipZoomImageView under a ClipImageBorderView, both filling the layout, so the image is
 * seen beneath the crop frame; getClippedBitmap hands the cut to the zoom view. Paddings are
 * stored in dp and converted to px each time they are pushed to both children, which keeps the
 * clip area and the drawn frame aligned. setImage decodes a downsampled bitmap from a file path
 * and falls back to ImageLoader when that decode gives null. Once an image is shown, it deletes
 * the temporary camera photo whose path is kept in preferences. reset rebuilds both children and
 * reloads the last path.
 */
package com.obrerel.kit.widget.ImageCropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.image.ImageLoader;
import prefs.PreferenceUtils;

import java.io.File;

public class ClipImageLayout extends RelativeLayout {
    private ClipZoomImageView zoomImageView;
    private ClipImageBorderView borderView;
    /** default is 0 */
    private int horizontalPadding = 0;

    private int verticalPadding = 0;
    private String imagePath;
    private Context context;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is kept for reset, which builds new children and passes it to setImage.
        this.context = context;
        zoomImageView = new ClipZoomImageView(context);
        borderView = new ClipImageBorderView(context);

        android.widget.RelativeLayout.LayoutParams lp =
                new android.widget.RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.addView(zoomImageView, lp);
        // The border view is added second so that it draws on top of the image.
        this.addView(borderView, lp);

        /** transforms horizontalPadding from dp to px */
        horizontalPadding =
                (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources().getDisplayMetrics());

        /** transforms verticalPadding from dp to px */
        verticalPadding =
                (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, verticalPadding, getResources().getDisplayMetrics());

        // Both fields are still 0 here, so the children start with zero padding until setImage or
        // reset pushes the values from the setters.
        zoomImageView.setHorizontalPadding(horizontalPadding);
        borderView.setHorizontalPadding(horizontalPadding);
        zoomImageView.setVerticalPadding(verticalPadding);
        borderView.setVerticalPadding(verticalPadding);
    }

    /**
     * crop the framed photos
     *
     * @return Bitmap cropped photos
     */
    public Bitmap getClippedBitmap() {
        return zoomImageView.clip();
    }

    public void reset() {
        // Replacing the children discards the zoom view's state and the border view's derived
        // vertical padding, so the frame is worked out again for the current view size at the next
        // draw.
        this.removeView(zoomImageView);
        this.removeView(borderView);
        zoomImageView = null;
        borderView = null;
        zoomImageView = new ClipZoomImageView(context);
        borderView = new ClipImageBorderView(context);
        android.widget.RelativeLayout.LayoutParams lp =
                new android.widget.RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.addView(zoomImageView, lp);
        this.addView(borderView, lp);

        /** transforms horizontalPadding from dp to px */
        int horizontalPaddingPx =
                (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources().getDisplayMetrics());

        /** transforms verticalPadding from dp to px */
        int verticalPaddingPx =
                (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, verticalPadding, getResources().getDisplayMetrics());

        zoomImageView.setHorizontalPadding(horizontalPaddingPx);
        borderView.setHorizontalPadding(horizontalPaddingPx);
        zoomImageView.setVerticalPadding(verticalPaddingPx);
        borderView.setVerticalPadding(verticalPaddingPx);

        // Reloads the path stored by the most recent setImage.
        setImage(context, imagePath);
    }

    /**
     * distance of the border from both sides
     *
     * @param horizontalPadding dp
     */
    public void setHorizontalPadding(int horizontalPadding) {
        // The value is in dp and reaches the children only on the next setImage or reset, so it
        // must be set before setImage to affect the first display.
        this.horizontalPadding = horizontalPadding;
    }

    /**
     * set pictures of resources on the SD
     *
     * @param imagePath image path on SD
     */
    public void setImage(Context context, final String imagePath) {
        // The background stays gray until a bitmap is shown, then it becomes transparent.
        this.setBackgroundColor(Color.GRAY);
        this.imagePath = imagePath;
        /** downsample large images to avoid running out of memory */
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass reads only the bounds: decodeFile returns no bitmap but fills outWidth
        // and outHeight.
        opts.inJustDecodeBounds = true;
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(imagePath, opts);
        Bitmap textImage = null;
        int swidth = opts.outWidth;
        int sheight = opts.outHeight;

        // Integer division by 1280. A 4000x3000 image gives scalex 3 and scaley 2, so sample
        // becomes 3. A 2000x1500 image gives 1 and 1, so sample stays 2, and even small images are
        // decoded at half size on each side.
        int scalex = swidth / 1280;
        int scaley = sheight / 1280;

        int sample = 2;
        if (scalex >= 2 || scaley >= 2) {
            sample = Math.max(scalex, scaley);
        }

        opts = new BitmapFactory.Options();
        // The decoder rounds inSampleSize down to a power of two, so a sample of 3 decodes like 2.
        opts.inSampleSize = sample;
        // RGB_565 uses 2 bytes per pixel and has no alpha channel.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        textImage = BitmapFactory.decodeFile(imagePath, opts);

        // A path that BitmapFactory cannot decode, including a missing file, leaves textImage null
        // and takes the ImageLoader branch.
        if (textImage != null) {
            zoomImageView.setImageBitmap(textImage);
            this.setBackgroundColor(Color.TRANSPARENT);

            /** delete temporarily saved photos */
            String tmpPhotoPath = PreferenceUtils.getString("change camera photo path", "");
            // The temporary file is removed only after its pixels are held in memory by the image
            // view.
            if (!TextUtils.isEmpty(tmpPhotoPath)) {
                File tmpPhotoFile = new File(tmpPhotoPath);
                if (tmpPhotoFile.isFile() && tmpPhotoFile.exists()) {
                    tmpPhotoFile.delete();
                }
            }
        } else {
            // Both callbacks return false, so Glide still delivers the result or the error to the
            // target view.
            ImageLoader.loadImageWithListener(
                    zoomImageView,
                    imagePath,
                    0,
                    new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(
                                GlideException e,
                                Object model,
                                Target<Bitmap> target,
                                boolean isFirstResource) {
                            // When loading fails, the background stays gray and the temporary
                            // photo is kept.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(
                                Bitmap resource,
                                Object model,
                                Target<Bitmap> target,
                                DataSource dataSource,
                                boolean isFirstResource) {
                            // This runs on a successful load and performs the same cleanup as the
                            // direct decode branch.
                            ClipImageLayout.this.setBackgroundColor(Color.TRANSPARENT);
                            /** delete temporarily saved photos */
                            String tmpPhotoPath = PreferenceUtils.getString("change camera photo path", "");
                            if (!TextUtils.isEmpty(tmpPhotoPath)) {
                                File tmpPhotoFile = new File(tmpPhotoPath);
                                if (tmpPhotoFile.isFile() && tmpPhotoFile.exists()) {
                                    tmpPhotoFile.delete();
                                }
                            }
                            return false;
                        }
                    });
        }

        /** transforms horizontalPadding from dp to px */
        int horizontalPaddingPx =
                (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, horizontalPadding, getResources().getDisplayMetrics());

        /** transforms verticalPadding from dp to px */
        int verticalPaddingPx =
                (int)
                        TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, verticalPadding, getResources().getDisplayMetrics());

        // Paddings are pushed again on every call, so setter changes made since the last push take
        // effect here.
        zoomImageView.setHorizontalPadding(horizontalPaddingPx);
        borderView.setHorizontalPadding(horizontalPaddingPx);
        zoomImageView.setVerticalPadding(verticalPaddingPx);
        borderView.setVerticalPadding(verticalPaddingPx);
    }

    /**
     * The value is in dp; like the horizontal padding, it is applied on the next setImage or
     * reset.
     */
    public void setVerticalPadding(int verticalPadding) {
        this.verticalPadding = verticalPadding;
    }
}
