/*
 * Caches Drawables by URL in two levels: a strong LruCache of up to 30 entries, and a map of
 * SoftReferences holding whatever the LRU drops, which the garbage collector may clear. A hit in
 * the soft level is promoted back into the LRU. One shared instance is created lazily through the
 * holder class.
 */
package com.obrerel.storage.cache;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class DrawableCache2 {
    private LruCache<String, Drawable> memoryCache;
    private HashMap<String, SoftReference<Drawable>> softCache;

    private static class InstanceHolder {
        private static final DrawableCache2 INSTANCE = new DrawableCache2();
    }

    public static DrawableCache2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void init() {
        softCache = new HashMap<>();
        memoryCache = new LruCache<String, Drawable>(30) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
                // LruCache calls this on eviction and also on any replace or remove, so every
                // value leaving the LRU is parked as a soft reference under the same key.
                softCache.put(key, new SoftReference<Drawable>(oldValue));
            }
        };
    }

    public Drawable defaultDrawable;

    public void putDrawable(String url, Drawable drawable) {
        if (drawable == null) return;
        if (url == null) return;
        // An existing entry is kept, so a second put for the same URL is ignored rather than
        // replacing the drawable.
        if (memoryCache.get(url) == null) {
            memoryCache.put(url, drawable);
        }
    }

    public Drawable getDrawable(String url) {
        Drawable bitmap = memoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        SoftReference<Drawable> reference = softCache.get(url);
        if (reference != null) {
            bitmap = reference.get();
            if (bitmap != null) {
                // Promotion may evict another entry, which entryRemoved moves into softCache
                // before this key is removed from it.
                memoryCache.put(url, bitmap);
                softCache.remove(url);
                return bitmap;
            }
        }
        return null;
    }

    private DrawableCache2() {
        init();
    }


}
