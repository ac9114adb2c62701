/*
 * Loads images with Glide into an ImageView or a Glide Target. Most bitmap entry points go through
 * loadImageInternal, which rewrites one media host to an alternate host taken from
 * IspManager.bundleUser and MusicApplication.hostsData. It then picks the decode format, the
 * placeholder and error image, the cache strategy, the size override and the listener. Rounded
 * loads go through loadRoundedImageInternal, which adds corner transformations. GIF loads have
 * their own path, with the same host rewrite and a layered placeholder. Every loading method
 * checks isContextDestroyed before it starts a request.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.obrerel.storage.cache.DrawableCache;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils3;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;
import com.galviza.obrerel.lite.R;

import okhttp3.HttpUrl;

import app.isp.IspManager;

public class ImageLoader {
    /**
     * Cancels any Glide request bound to the view and releases its resource. It is skipped for a
     * null view or a gone Activity, because Glide.with rejects a destroyed Activity.
     */
    public static void clearImage(View view) {
        if (view != null && !isContextDestroyed(view.getContext())) {
            Glide.with(view.getContext()).clear(view);
        }
    }

    /**
     * Unwraps the ContextWrapper chain until it finds an Activity, and reports true if that
     * Activity is finishing or destroyed. A null context counts as destroyed. A chain with no
     * Activity, such as the application context, returns false, so loads on it always proceed.
     */
    public static boolean isContextDestroyed(Context context) {
        if (context == null) {
            return true;
        } else {
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    return activity.isFinishing() || activity.isDestroyed();
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            return false;
        }
    }

    /**
     * Shared loader. Nothing happens when target is null, when the context is destroyed, or when
     * target is neither an ImageView nor a Target. Every exception is swallowed, so a failed setup leaves
     * the view as it was.
     */
    private static void loadImageInternal(Context context, Object target, Object dataModel, Object errorImage, int color, boolean skipMemoryCache, RequestListener<Bitmap> listener, int width, int height) {
        if (target == null) {
            return;
        }
        if (context == null || isContextDestroyed(context)) {
            return;
        }
        try {
            if (dataModel instanceof String) {
                if (IspManager.bundleUser) {
                    // HttpUrl.parse returns null for anything that is not an http or https URL,
                    // such as a local file path, so those models skip the rewrite.
                    HttpUrl httpUrl = HttpUrl.parse((String) dataModel);
                    if (httpUrl != null && TextUtils.equals(httpUrl.host(), "source.media.example")) {
                        if (MusicApplication.hostsData != null && !TextUtils.isEmpty(MusicApplication.hostsData.sourceIsp)) {
                            String olderUrl = httpUrl.newBuilder().host(MusicApplication.hostsData.sourceIsp).build().toString();
                            dataModel = olderUrl;
                        } else {
                            String url = httpUrl.newBuilder().host("source-isp.media.example").build().toString();
                            dataModel = url;
                        }
                    }
                } else {
                    // Outside the bundleUser branch, the rewrite happens only when hostsData lists
                    // at least one source host, and it always uses the first entry.
                    if (MusicApplication.hostsData != null && MusicApplication.hostsData.source != null && !MusicApplication.hostsData.source.isEmpty()) {
                        HttpUrl httpUrl = HttpUrl.parse((String) dataModel);
                        if (httpUrl != null && TextUtils.equals(httpUrl.host(), "source.media.example")) {
                            String olderUrl = httpUrl.newBuilder().host(MusicApplication.hostsData.source.get(0)).build().toString();
                            dataModel = olderUrl;
                        }
                    }
                }
            }
            // asBitmap decodes every model as a single static bitmap, so a GIF loaded here shows
            // one frame.
            RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().load(dataModel);
            if (dataModel instanceof String) {
                String model = (String) dataModel;
                // JPEGs have no alpha channel, so RGB_565 halves memory at 2 bytes per pixel
                // instead of 4. The suffix test is exact, so a URL with a query string after
                // ".jpg" keeps the default format.
                if (model.endsWith(".jpg") || model.endsWith(".jpeg") || model.endsWith(".JPG") || model.endsWith(".JPEG")) {
                    requestBuilder = requestBuilder.format(DecodeFormat.PREFER_RGB_565);
                }
                // encodeQuality sets the compression quality Glide uses when it writes bitmaps to
                // its disk cache.
                if (AppUtils3.isAndroidChannel()) {
                    requestBuilder = requestBuilder.encodeQuality(70);
                }
            }
            // A Drawable error image is used as is for both placeholder and error, and the color
            // argument plays no part here.
            if (errorImage != null) {
                if (errorImage instanceof Drawable) {
                    Drawable errorDrawable = (Drawable) errorImage;
                    requestBuilder = requestBuilder.placeholder(errorDrawable).error(errorDrawable);
                } else if (errorImage instanceof Integer) {
                    int errorResId = (int) errorImage;
                    // A resource id of 0 means no placeholder at all.
                    if (errorResId != 0) {
                        // 通过DrawableCache管理占位图资源
                        if (target instanceof ImageView) {
                            // A color of 0 means the resource is used untinted. A color of -1 is a
                            // sentinel for the skin color SkinAttribute.imgColor10, except on the
                            // Android channel, where -1 also means untinted. Because -1 is
                            // 0xFFFFFFFF, plain opaque white cannot be requested as a tint.
                            if (color == 0 || (AppUtils3.isAndroidChannel() && color == -1)) {
                                requestBuilder = requestBuilder.placeholder(errorResId).error(errorResId);
                            } else {
                                // If DrawableCache throws, the request still goes ahead, but with
                                // no placeholder or error image.
                                try {
                                    if (color == -1) {
                                        color = SkinAttribute.imgColor10;
                                    }
                                    Drawable drawable = DrawableCache.getInstance().getColorDrawable((ImageView) target, errorResId, color);
                                    requestBuilder = requestBuilder.placeholder(drawable).error(drawable);
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            // Only an ImageView can be handed to DrawableCache, so Target
                            // destinations always get the untinted resource.
                            requestBuilder = requestBuilder.placeholder(errorResId).error(errorResId);
                        }
                    }
                }
            }

            //dataModel为Bitmap或Drawable，或跳过内存缓存时，不走磁盘缓存
            RequestBuilder<Bitmap> requestBuilderTemp = requestBuilder.skipMemoryCache(skipMemoryCache);
            // Bitmap and Drawable models are already in memory, so there is nothing worth writing
            // to disk. Skipping the memory cache also turns off the disk cache. ALL caches both
            // the source data and the transformed result.
            if ((dataModel instanceof Bitmap) || (dataModel instanceof Drawable) || skipMemoryCache) {
                requestBuilder = requestBuilderTemp.diskCacheStrategy(DiskCacheStrategy.NONE);
            } else {
                requestBuilder = requestBuilderTemp.diskCacheStrategy(DiskCacheStrategy.ALL);
            }

            // isValidDimensions needs both sides to be positive or Target.SIZE_ORIGINAL. The 0,0
            // passed by most callers therefore leaves sizing to the view.
            if (Util.isValidDimensions(width, height)) {
                requestBuilder = requestBuilder.override(width, height);
            }

            if (listener != null) {
                requestBuilder = requestBuilder.listener(listener);
            }

            if (target instanceof ImageView) {
                requestBuilder.into((ImageView) target);
            } else if (target instanceof Target) {
                requestBuilder.into((Target) target);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A color of 0 keeps integer placeholder resources untinted, and no size override is applied.
     */
    public static void loadImage(Context context, Object target, Object path, Object errorImage, boolean skipMemoryCache) {
        loadImageInternal(context, target, path, errorImage, 0, skipMemoryCache, null, 0, 0);
    }

    //加载ImageView的时加上个颜色
    public static void loadImageWithColor(ImageView image, Object dataModel, int color) {
        if (image == null) {
            return;
        }
        boolean skipMemoryCache = false;
        // Bitmap models skip the memory cache, and through loadImageInternal the disk cache as
        // well.
        skipMemoryCache = dataModel instanceof Bitmap;
        // The int argument named color travels as errorImage, so it is read as a placeholder
        // resource id. That resource is tinted through the -1 sentinel.
        loadImageInternal(image.getContext(), image, dataModel, color, -1, skipMemoryCache, null, 0, 0);
    }

    //加载ImageView的时加上个占位图和颜色
    public static void loadImageWithResource(ImageView image, Object dataModel, int errorImage, int color) {
        if (image == null) {
            return;
        }
        if (image.getContext() == null || isContextDestroyed(image.getContext())) {
            return;
        }
        boolean skipMemoryCache = false;
        skipMemoryCache = dataModel instanceof Bitmap;
        loadImageInternal(image.getContext(), image, dataModel, errorImage, color, skipMemoryCache, null, 0, 0);
    }

    //加载ImageView的时加上个listener
    public static void loadImageWithListener(ImageView image, Object dataModel, int errorImage, RequestListener<Bitmap> listener) {
        if (image == null) {
            return;
        }
        boolean skipMemoryCache = false;
        // This path never skips caches, even for a Bitmap model. Its resource placeholder gets the
        // -1 skin tint.
        loadImageInternal(image.getContext(), image, dataModel, errorImage, -1, skipMemoryCache, listener, 0, 0);
    }

    //加载ImageView的时加上个颜色和drawable
    public static void loadImageWithDrawable(ImageView image, Object dataModel, Drawable errorImage) {
        if (image == null) {
            return;
        }
        boolean skipMemoryCache = false;
        skipMemoryCache = dataModel instanceof Bitmap;
        // With a Drawable error image, the -1 color has no effect, since tinting only applies to
        // Integer resources.
        loadImageInternal(image.getContext(), image, dataModel, errorImage, -1, skipMemoryCache, null, 0, 0);
    }

    public static void loadImageResized(ImageView image, Object dataModel, Object errorImage, RequestListener<Bitmap> listener, int width, int height) {
        if (image == null) {
            return;
        }
        // A color of 0 leaves integer placeholders untinted. The width and height apply only when
        // isValidDimensions accepts them.
        loadImageInternal(image.getContext(), image, dataModel, errorImage, 0, false, listener, width, height);
    }

    public static void loadImageSized(ImageView image, String path, Object errorImage, int width, int height) {
        if (image == null) {
            return;
        }
        if (image.getContext() != null && isContextDestroyed(image.getContext())) {
            return;
        }
        // The -1 color tints an integer placeholder with the skin color, except on the Android
        // channel.
        loadImageInternal(image.getContext(), image, path, errorImage, -1, false, null, width, height);
    }

    /**
     * Unlike loadImageInternal, this path does no host rewrite and has no try/catch, so Glide
     * exceptions reach the caller. A null context returns early because isContextDestroyed treats
     * it as destroyed. Placeholder and error are set separately, and 0 skips each one.
     */
    public static void loadBitmapTarget(Context context, Object path, int placeholderAndErrorImageRes, int errorImage, CustomTarget<Bitmap> target) {
        if (isContextDestroyed(context)) return;
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().load(path);
        if (placeholderAndErrorImageRes != 0) {
            requestBuilder = requestBuilder.placeholder(placeholderAndErrorImageRes);
        }
        if (errorImage != 0) {
            requestBuilder = requestBuilder.error(errorImage);
        }
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).into(target);
    }

    public static void loadBitmapPlaceholder(Context context, Object path, int placeholderAndErrorImageRes, CustomTarget<Bitmap> target) {
        // One resource serves as both placeholder and error image.
        loadBitmapTarget(context, path, placeholderAndErrorImageRes, placeholderAndErrorImageRes, target);
    }

    /**
     * Decodes as an animated GifDrawable with no host rewrite. A resource of 0 leaves both
     * placeholder and error unset.
     */
    public static void loadGifTarget(Context context, String path, int placeAndErrorImageRes, CustomTarget<GifDrawable> target) {
        if (isContextDestroyed(context)) return;
        RequestBuilder<GifDrawable> requestBuilder = Glide.with(context).asGif().load(path);
        if (placeAndErrorImageRes != 0) {
            requestBuilder = requestBuilder.placeholder(placeAndErrorImageRes).error(placeAndErrorImageRes);
        }
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).into(target);
    }

    public static void loadGif(ImageView image, String path, int drawableId) {
        if (image == null) {
            return;
        }
        if (isContextDestroyed(image.getContext())) {
            return;
        }
        Drawable drawable = null;
        // Any id of 0 or below leaves the drawable null, so loadGifWithDrawable sets no
        // placeholder.
        if (drawableId > 0) {
            drawable = image.getResources().getDrawable(drawableId);
        }
        loadGifWithDrawable(image, path, drawable, null);
    }

    public static void loadGifWithDrawable(ImageView image, String path, Drawable drawable, RequestListener<GifDrawable> requestListener) {
        if (image == null) {
            return;
        }
        if (isContextDestroyed(image.getContext())) {
            return;
        }
        try {
            // Applies the same host rewrite rules as loadImageInternal, and exceptions are
            // swallowed in the same way.
            if (IspManager.bundleUser) {
                HttpUrl httpUrl = HttpUrl.parse(path);
                if (httpUrl != null && TextUtils.equals(httpUrl.host(), "source.media.example")) {
                    if (MusicApplication.hostsData != null && !TextUtils.isEmpty(MusicApplication.hostsData.sourceIsp)) {
                        path = httpUrl.newBuilder().host(MusicApplication.hostsData.sourceIsp).build().toString();
                    } else {
                        path = httpUrl.newBuilder().host("source-isp.media.example").build().toString();
                    }
                }
            } else {
                if (MusicApplication.hostsData != null && MusicApplication.hostsData.source != null && !MusicApplication.hostsData.source.isEmpty()) {
                    HttpUrl httpUrl = HttpUrl.parse(path);
                    if (httpUrl != null && TextUtils.equals(httpUrl.host(), "source.media.example")) {
                        path = httpUrl.newBuilder().host(MusicApplication.hostsData.source.get(0)).build().toString();
                    }
                }
            }
            // The placeholder is the default_icon layer list: layer 0 is filled with the skin
            // color, and the layer with id icon is swapped for the given drawable. With no
            // drawable, both placeholder and error stay null.
            LayerDrawable compPlaceHolder = null;
            if (drawable != null) {
                Resources r = image.getResources();
                LayerDrawable drawable1 = (LayerDrawable) r.getDrawable(R.drawable.default_icon);
                compPlaceHolder = drawable1;
                GradientDrawable gradientDrawable = (GradientDrawable) drawable1.getDrawable(0);
                gradientDrawable.setColor(SkinAttribute.imgColor10);
                drawable1.setDrawableByLayerId(cn.jzvd.R.id.icon, drawable);
            }
            if (requestListener == null) {
                // thumbnail(0.3f) first loads the same GIF at 30% of the target size and shows it
                // until the full-size load finishes. The two branches differ only in the listener.
                Glide.with(image.getContext()).asGif().load(path).thumbnail(0.3f).placeholder(compPlaceHolder).error(compPlaceHolder).diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
            } else {
                Glide.with(image.getContext()).asGif().load(path).listener(requestListener).thumbnail(0.3f).placeholder(compPlaceHolder).error(compPlaceHolder).diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty model is loaded as "" through loadImageWithColor, so only the placeholder
     * handling applies. Strings ending in "gif" (lowercase, dot not required) go to loadGif, with
     * placeDefRes as the drawable id. Everything else, including non-String models, uses
     * placeDefRes as a skin-tinted placeholder resource.
     */
    public static void loadImageAuto(ImageView ivCover, Object model, int placeDefRes) {
        if (ivCover == null) {
            return;
        }
        if (model == null) {
            //非gif图片
            loadImageWithColor(ivCover, "", placeDefRes);
            return;
        } else if (model instanceof String) {
            String path = (String) model;
            if (TextUtils.isEmpty(path)) {
                //非gif图片
                loadImageWithColor(ivCover, "", placeDefRes);
                return;
            } else if (path.endsWith("gif")) {
                loadGif(ivCover, path, placeDefRes);
                return;
            }
        }
        loadImageWithColor(ivCover, model, placeDefRes);
    }

    /**
     * This path does no host rewrite and has no try/catch. cornerRadius is in dp and is converted
     * to pixels only when it is positive. A radius of 0 or less means no rounding.
     */
    public static void loadRoundedImageInternal(Context context, Object target, Object dataModel, int cornerRadius, boolean topLeft, boolean topRight, boolean bottomLeft,
                                                boolean bottomRight, Object errorImage, int overrideSize, boolean needCenterCrop, boolean skipMemoryCache) {
        if (isContextDestroyed(context)) return;
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().load(dataModel);
        if (dataModel instanceof String) {
            String model = (String) dataModel;
            if (model.endsWith(".jpg") || model.endsWith(".jpeg") || model.endsWith(".JPG") || model.endsWith(".JPEG")) {
                requestBuilder = requestBuilder.format(DecodeFormat.PREFER_RGB_565);
            }
        }
        if (errorImage != null) {
            if (errorImage instanceof Drawable) {
                Drawable errorDrawable = (Drawable) errorImage;
                requestBuilder = requestBuilder.placeholder(errorDrawable).error(errorDrawable);
            } else if (errorImage instanceof Integer) {
                int errorResId = (int) errorImage;
                if (errorResId != 0) {
                    requestBuilder = requestBuilder.placeholder(errorResId).error(errorResId);
                }
            }
        }
        Transformation<Bitmap> transformation = null;
        if (cornerRadius > 0) {
            cornerRadius = DensityUtils.dpToPx(context, cornerRadius);
            // When all four flags are true, RoundedCorners rounds every corner. Otherwise
            // RoundedTransform fills each corner whose flag is false with a square patch. With
            // true,true,false,false, the top corners are rounded and the bottom corners are
            // square.
            final boolean isAllSquare = topLeft && topRight && bottomLeft && bottomRight;
            if (isAllSquare) {
                transformation = new RoundedCorners(cornerRadius);
                // CenterCrop runs before the rounding, so the rounded corners sit on the cropped
                // edges.
                requestBuilder = requestBuilder.apply(new RequestOptions().transform(new CenterCrop(), transformation));
            } else {
                RoundedTransform roundedTransform = new RoundedTransform(context, cornerRadius);
                roundedTransform.setSquareCorners(topLeft, topRight, bottomLeft, bottomRight);
                transformation = roundedTransform;
                requestBuilder = requestBuilder.apply(new RequestOptions().transform(new CenterCrop(), transformation));
            }
        }
        // Applied after the corner options; every wrapper here passes false.
        if (needCenterCrop) {
            requestBuilder = requestBuilder.apply(RequestOptions.circleCropTransform());
        }
        if (overrideSize > 0) {
            // A single-size override asks for a square of that many pixels on each side.
            requestBuilder = requestBuilder.override(overrideSize);
        }
        // Skipping the memory cache here also turns off disk caching.
        if (skipMemoryCache) {
            requestBuilder = requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
        } else {
            requestBuilder = requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false);
        }
        if (target instanceof ImageView) {
            requestBuilder.into((ImageView) target);
        } else if (target instanceof Target) {
            requestBuilder.into((Target) target);
        }
    }

    public static void loadRoundedImage(Context context, Object target, Object path, int cornerRadius, Object placeHolder, int width) {
        loadRoundedImageInternal(context, target, path, cornerRadius, true, true, true, true, placeHolder, width, false, false);
    }

    public static void loadRoundedImageOptional(Context context, Object target, Object path, int cornerRadius, Object placeHolder, int width, boolean onlyTop) {
        // The onlyTop flag is passed as skipMemoryCache, so true turns off caching; all four
        // corners are rounded either way.
        loadRoundedImageInternal(context, target, path, cornerRadius, true, true, true, true, placeHolder, width, false, onlyTop);
    }

    public static void loadCroppedImage(Context context, Object target, Object path, int cornerRadius, Object placeHolder) {
        // Top corners are rounded, bottom corners square, and no size override is applied.
        loadRoundedImageInternal(context, target, path, cornerRadius, true, true, false, false, placeHolder, 0, false, false);
    }

    public static void pauseImageRequests() {
        // Acts on the application-level RequestManager only; resumeImageRequests undoes it.
        Glide.with(MusicApplication.getInstance()).pauseRequests();
    }

    public static void resumeImageRequests() {
        Glide.with(MusicApplication.getInstance()).resumeRequests();
    }
}
