/*
 * Configures Glide for the app: it sizes the memory cache and bitmap pool from a number of
 * screens, and uses fewer screens when AppUtils3.isAndroidChannel() is true. It also picks a 100
 * MiB disk cache whose location depends on the Android version. Glide calls applyOptions while it
 * builds its instance.
 */
package com.obrerel.util.glide;

import android.content.Context;
import android.os.Build;

import com.obrerel.util.AppUtils3;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MusicAppGlideModule extends AppGlideModule {

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    // 本地磁盘缓存限制为100M
    boolean isAndroidChannel = AppUtils3.isAndroidChannel();
    // With the flag set, both caches are sized for one screen of bitmaps; otherwise the memory
    // cache holds two screens and the bitmap pool three.
    MemorySizeCalculator calculator =
        new MemorySizeCalculator.Builder(context)
            // 使用较少的屏幕数来减少内存占用
            .setMemoryCacheScreens(isAndroidChannel ? 1f : 2f)
            .setBitmapPoolScreens(isAndroidChannel ? 1f : 3f)
            .build();
    builder.setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()));
    builder.setBitmapPool(new LruBitmapPool(calculator.getBitmapPoolSize()));
    // API levels above Q (29) use the app-internal cache directory; 29 and below prefer the
    // external cache under a "glide" folder. Both limits are 104,857,600 bytes.
    if (Build.VERSION.SDK_INT
        > Build.VERSION_CODES.Q) {
      builder.setDiskCache(
          new InternalCacheDiskCacheFactory(context, 100 * 1024 * 1024)); // 本地缓存的内部路径
    } else {
      builder.setDiskCache(
          new ExternalPreferredCacheDiskCacheFactory(
              context, "glide", 1024 * 1024 * 100)); // 优先使用外部缓存路径

    }

  }
}
