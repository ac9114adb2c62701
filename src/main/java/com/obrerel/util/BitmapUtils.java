/*
 * Static helpers that turn images into bitmaps, reshape them and write them out. Two paths shrink
 * an image to a size limit in KB by re-encoding JPEG at falling quality, with getCompressStep
 * choosing how far quality drops on each pass. The alpha and rounded-corner helpers draw into a
 * new bitmap, and the alpha helper can run off the main thread and deliver its result to a
 * callback. Gallery saves go through saveImageWithPermission, which picks a MediaStore write, a
 * direct file write, or a storage-permission request first. Both writers run on the background
 * write executor and post a toast on the main thread when done.
 */
package com.obrerel.util;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.obrerel.biz.download.utils.DownloadCacheManager;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.kit.function.DialogHelper;
import com.obrerel.storage.cache.StorageHelper;
import com.obrerel.vendor.imgpicker.bean.ImageItem;
import com.galviza.obrerel.lite.R;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import app.rx.android.MainThreadScheduler;
import app.manager.ActivityStack;
import app.manager.BackgroundExecutor;
import permission.PermissionRequester;
import app.rx.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Description: bitmap 工具类
 */
public class BitmapUtils {
    /**
     * 读取指定文件的图片
     *
     * @param item
     * @param specSize
     * @return
     */
    public static Bitmap compressBitmapFromFile(ImageItem item, int specSize) {

        // The screen size in pixels bounds the decode: the image is scaled down so that its width
        // fits the screen width.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) MusicApplication.getInstance().getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(item.path, options);
        int w = options.outWidth;
        int h = options.outHeight;

        float hh = dm.heightPixels;
        float ww = dm.widthPixels;
        float scale = 1f;

        // Only the width ratio sets the scale. Example on a 1080x1920 screen: a 4000x3000 image
        // gives scale 4000/1080 ≈ 3.70, so the target becomes 1080x810. An 800x2400 image gives
        // scale max(1, 0.74) = 1 and keeps its full size.
        if (w > ww || h > hh) {
            scale = Math.max(1f, w / ww);
        }

        w = Math.round(w / scale);
        h = Math.round(h / scale);

        // The target is RGB_565, so the result has no alpha channel, and the decoded image is
        // drawn stretched into the whole target rect.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        Rect targetRect = new Rect(0, 0, w, h);
        // The sample size is the scale truncated, which is 3 in the example above. Whatever size
        // the decoder returns, the canvas draw scales it to exactly w by h.
        options.inSampleSize = (int) scale;
        options.inJustDecodeBounds = false;
        Bitmap tempBmp = BitmapFactory.decodeFile(item.path, options);
        // If the second decode fails, the blank target bitmap is still compressed and returned.
        if (tempBmp != null) canvas.drawBitmap(tempBmp, null, targetRect, null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality starts at 100 and drops by getCompressStep of the current size in KB until the
        // JPEG fits in specSize KB. Example with specSize 200: 1200 KB gives quality 40, then 600
        // KB gives 20, then 300 KB gives 10. If it is still too big, the next step reaches 0 and
        // the loop stops.
        int options2 = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options2, baos);
        while (baos.toByteArray().length > specSize * 1024) {
            options2 = options2 - getCompressStep(baos.toByteArray().length / 1024);
            // Quality never goes to 0 or below; the loop exits with the last encoding made at a
            // positive quality.
            if (options2 <= 0) {
                break;
            }
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options2, baos);
        }
        try {
            baos.close();
        } catch (Exception ex) {
        }
        // Only the sampled decode is recycled; the returned bitmap belongs to the caller.
        if (tempBmp != null) {
            tempBmp.recycle();
        }
        return bitmap;
    }


    /**
     * Drawable 转换成Bitmap
     *
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            Canvas canvas = new Canvas();
            // A drawable with no intrinsic size makes createBitmap throw; the exception is
            // swallowed and null is returned. A failure during draw returns the partly drawn
            // bitmap.
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        } catch (Exception ex) {
        }
        return bitmap;
    }

    /**
     * Description: applies the given alpha percent to every pixel of the bitmap
     *
     * @param bitmap
     * @param percent
     * @return
     */
    private static Bitmap applyAlpha(Bitmap bitmap, int percent) {
        if (bitmap == null) return null;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Integer math: percent 50 gives 127 and 100 gives 255. Keep percent within 0 to 100 so
        // the value fits in the top eight bits.
        int alpha = percent * 255 / 100;
        for (int i = 0; i < pixels.length; i++) {
            // Each pixel's own alpha is replaced, not scaled, and its RGB bits are kept.
            pixels[i] = (alpha << 24) | (pixels[i] & 0x00FFFFFF);
        }

        // A new bitmap is returned and the input is left untouched.
        return Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Description: Set the alpha value
     *
     * @param bitmap
     * @param percent 对应百分比
     * @param callback
     */
    public static void applyAlphaAsync(Bitmap bitmap, int percent, BitmapCallback callback) {
        // The pixel pass runs on the IO scheduler and the callback runs on the main thread. If
        // applyAlpha throws, the callback receives null.
        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                try {
                    // A null input makes applyAlpha return null. RxJava 2's emitter reports a null
                    // item as an error, so the callback still receives null.
                    emitter.onNext(applyAlpha(bitmap,percent));
                } catch (Throwable t) {
                    emitter.onError(t);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(MainThreadScheduler.mainThread()).subscribe(new Observer<Bitmap>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Bitmap bitmapkk) {
                if(callback != null){
                    callback.onBitmapLoaded(bitmapkk);
                }
            }

            @Override
            public void onError(Throwable e) {
                if(callback != null){
                    callback.onBitmapLoaded(null);
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Description:Corner processing
     *
     * @param source 原图片
     * @param radius 圆角度数
     * @return
     */
    public static Bitmap toRoundedCorners(Bitmap source, int radius) {
        Bitmap result;
        try {
            // ARGB_8888 lets the area outside the rounded rect stay transparent. A null source
            // throws NullPointerException here, because only OutOfMemoryError is caught.
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            try {
                // RGB_565 has no alpha channel, so with this fallback the corners cannot become
                // transparent. If this allocation also fails, the source is returned unchanged.
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError ex) {
                return source;
            }
        }
        try {
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
            final RectF rectF = new RectF(rect);
            // The opaque rounded rect is a mask. With SRC_IN, source pixels are kept only where
            // the mask was drawn, so the area beyond the corners stays empty.
            canvas.drawRoundRect(rectF, radius, radius, paint);
            // The mode is set only after the mask is drawn. Drawing the mask with SRC_IN onto the
            // empty bitmap would leave nothing.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, rect, rect, paint);
        } catch (Exception ex) {
        }
        return result;
    }

    public static void saveDownloadedPicture(Context context, Bitmap bitmap, int isUseLoactlFlag) {
        // Names are unique only to the millisecond, so two saves in the same millisecond share a
        // name.
        String nameFlag = "pic_down";
        // Every flag value picks a ".jpg" name, since saveImage encodes JPEG.
        String fileName = nameFlag + System.currentTimeMillis() + ".jpg";

        saveImage(context, bitmap, fileName);
    }

    public static void saveImage(Context context, Bitmap bmp, String nameFlag) {
        // The third argument becomes the file name for a direct write or the display name for
        // MediaStore. The format here is always JPEG.
        saveImageWithPermission(context, bmp, nameFlag, CompressFormat.JPEG);
    }

    public static void saveImageWithPermission(Context context, Bitmap bitmap, String fileName, final CompressFormat format) {
        // There are three paths. When the Obrerel folder is unused, the image is written directly
        // to external storage. Under scoped storage it goes to MediaStore with no permission.
        // Otherwise the storage permission is checked or requested first.
        if (StorageHelper.isBoomFolderUsed()) {
            if (StorageHelper.isScopedStorage()) {
                saveImageToMediaStore(context, bitmap, fileName, format);
            } else {
                String permission = PermissionUtils.getStoragePermissionByType(711);
                // The permission is checked against the application context; if it is held, the
                // image goes straight to MediaStore.
                if (PermissionUtils.hasPermission(MusicApplication.getInstance(), permission)) {
                    saveImageToMediaStore(context, bitmap, fileName, format);
                } else {
                    try {
                        // The top activity must be a BaseActivity. A failed cast, or any other
                        // exception in this block, is swallowed, and nothing is saved or shown.
                        BaseActivity activity = (BaseActivity) ActivityStack.getInstance().getTopActivity();
                        PermissionRequester.PermissionCallback callback = new PermissionRequester.PermissionCallback() {
                            @Override
                            public void onRationaleNeeded(String permission, int requestCode) {

                            }

                            @Override
                            public void onPermissionChecked(String permission, int requestCode, int checkPermissionResult, boolean isGranted) {
                                if (isGranted) {
                                    saveImageToMediaStore(context, bitmap, fileName, format);
                                    //通知已下载列表刷新
                                    DownloadCacheManager.getInstance().notifyMusicChanged();
                                    DownloadCacheManager.getInstance().notifyVideoChanged();
                                }else if (checkPermissionResult == 1) {
                                    if (PermissionUtils.isStoredFlag(permission) && !activity.shouldShowRequestPermissionRationale(permission)) {
                                        ToastUtils.showToastResId(R.string.permission_denied);
                                    }
                                } else {
                                    PermissionUtils.saveBooleanFlag(permission, true);
                                    ToastUtils.showToastResId(R.string.permission_denied);
                                }
                            }
                        };

                        // The listener is installed before the request. Results from the
                        // permission dialog or from a returning activity then go back into the
                        // requester with the same callback, marked 2 or 3 by their source.
                        activity.setPermissionCallback(new PermissionRequester.PermissionResultListener() {


                            @Override
                            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                                PermissionRequester.requestPermission(activity, requestCode, 2, callback);
                            }


                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                PermissionRequester.requestPermission(activity, requestCode, 3, callback);
                            }
                        });

                        PermissionRequester.requestPermission(activity, 711, 1, callback);
                    } catch (Exception ex) {
                    }
                }
            }
        } else {
            saveImageToExternalStorage(context, bitmap, fileName, format);
        }
    }

    private static void saveImageToExternalStorage(final Context context, final Bitmap bitmap, final String fileName, final CompressFormat format) {
        // The write runs on the background write executor. A failed write returns without the scan
        // broadcast or the toast.
        BackgroundExecutor.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                String saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Pictures" + File.separator + "Obrerel";
                File dir = new File(saveDir);
                // mkdirs creates the whole Pictures/Obrerel chain if any part is missing.
                if (!dir.exists()) dir.mkdirs();
                File file = new File(dir, fileName);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // Quality 100 is passed; PNG ignores the quality value.
                        bitmap.compress(format, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } catch (Exception e) {
                    return;
                }
                // The scan adds the written file to the gallery.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));

                // The toast is posted to the main handler because this code runs off the UI
                // thread.
                MusicApplication.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showImageSavedToast(context);
                    }
                });
            }
        });

    }

    @TargetApi(29)
    private static void saveImageToMediaStore(final Context context, final Bitmap bitmap, String displayName, final CompressFormat compressFormat) {
        // An empty name falls back to "Image".
        if (TextUtils.isEmpty(displayName)) {
            displayName = "Image";
        }
        final String name = displayName;
        BackgroundExecutor.getInstance().postWrite(new Runnable() {
            @Override
            public void run() {
                long dateSeconds = System.currentTimeMillis() / 1000;
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                // Only PNG maps to image/png; JPEG and any other format are labelled image/jpeg.
                values.put(MediaStore.MediaColumns.MIME_TYPE, compressFormat == CompressFormat.PNG ? "image/png" : "image/jpeg");
                values.put(MediaStore.MediaColumns.DATE_ADDED, dateSeconds);
                values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateSeconds);
                if (Build.VERSION.SDK_INT >= 29) {
                    // On API 29 and later, the row is inserted as pending so other apps don't see
                    // it while bytes are written. Its expiry, one day ahead in seconds, covers a
                    // row that never finishes, and both values are cleared after the write.
                    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                    values.put(MediaStore.MediaColumns.DATE_EXPIRES, (System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS) / 1000);
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Obrerel");
                }
                Uri uri = null;
                try {
                    uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri != null) {
                        // A null stream makes this block throw, and the catch below then deletes
                        // the inserted row.
                        OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                        try {
                            bitmap.compress(compressFormat, 100, outputStream);
                        } finally {
                            outputStream.close();
                        }
                        if (Build.VERSION.SDK_INT >= 29) {
                            values.clear();
                            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                            values.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
                            context.getContentResolver().update(uri, values, null, null);
                        }
                        MusicApplication.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.showImageSavedToast(context);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure after the insert deletes the row, so no empty or pending entry
                    // is left, and no toast is shown.
                    if (uri != null) context.getContentResolver().delete(uri, null, null);
                }
            }
        });

    }


    /**
     * Save the Bitmap to the App directory
     *
     * @param context
     * @param bitmap
     * @param fileName
     * @return
     */
    public static String saveJpegToCache(Context context, Bitmap bitmap, String fileName) {
        return saveBitmapToFile(bitmap, fileName, CompressFormat.JPEG);
    }

    /**
     * Save the Bitmap to the App directory
     *
     * @param bitmap
     * @param fileName
     * @param format
     * @return
     */
    public static String saveBitmapToFile(Bitmap bitmap, String fileName, CompressFormat format) {
        // mkdir creates only the last directory. If its parent is missing, opening the stream
        // fails and null is returned. An existing file with the same name is overwritten.
        File path = new File(AppUtils3.getImgDir());
        if (!path.exists()) {
            path.mkdir();
        }
        File file = new File(path, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(format, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            return null;
        }
        // Null is returned when writing failed.
        return file.getAbsolutePath();
    }

    /**
     * Compress bitmap resources
     * Bitmap bitmap  bitmap资源
     * @param item
     * @param sizeLimit kb
     */
    public static void compressImageItem(Bitmap bitmap, ImageItem item, int sizeLimit) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int options = 100;
            // This uses the same quality loop as compressBitmapFromFile, with sizeLimit in KB, and
            // the final bytes are written to the file as they are.
            bitmap.compress(CompressFormat.JPEG, 100, baos);
            while (baos.toByteArray().length > sizeLimit * 1024) {
                options = options - getCompressStep(baos.toByteArray().length / 1024);
                if (options <= 0) {
                    break;
                }
                baos.reset();
                bitmap.compress(CompressFormat.JPEG, options, baos);
            }

            File commpressFilePath = new File(AppUtils3.getImgDir());
            if (!commpressFilePath.exists()) {
                commpressFilePath.mkdir();
            }
            // The new name keeps the suffix after the source path's last dot, so a path ending in
            // photo.png gives <millis>.png; with no dot it is .jpg. The bytes are JPEG in either
            // case.
            int k = item.path.lastIndexOf(".");
            String suff = ".jpg";
            if (k > -1) suff = item.path.substring(k);
            item.name = System.currentTimeMillis() + suff;
            File file = new File(commpressFilePath, item.name);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
            baos.close();
            // On success, tempPath points at the new file and the bitmap is recycled, so the
            // caller must not use the bitmap afterwards. On any exception tempPath stays unchanged
            // and the bitmap is not recycled.
            item.tempPath = file.getPath();
            bitmap.recycle();
        } catch (Exception e) {
        }
    }

    /**
     * The size is in KB, and larger images lose quality faster: above 1000 the step is 60, above
     * 750 it is 40, above 500 it is 20, and otherwise 10.
     */
    private static int getCompressStep(int size) {
        if (size > 1000) return 60;
        else if (size > 750) return 40;
        else if (size > 500) return 20;
        else return 10;
    }

}
