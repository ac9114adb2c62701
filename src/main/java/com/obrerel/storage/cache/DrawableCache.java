/*
 * Caches recolorable layered drawables keyed by resource id, behind a singleton. Up to 30 entries
 * live in an LRU cache, and removed entries move to a soft-reference map. getDrawable promotes
 * them back while the GC has not cleared them. getColorDrawable builds a color fill under the
 * resource drawable once and hands out recolored copies after that.
 */
package com.obrerel.storage.cache;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.LruCache;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class DrawableCache {
    private HashMap<String, SoftReference<Drawable>> softRefs;
    private LruCache<String, Drawable> lruCache;

    private DrawableCache() {
        softRefs = new HashMap<>(30);
        // Capacity counts entries, since sizeOf is not overridden.
        lruCache = new LruCache<String, Drawable>(30) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
                // Called on eviction, removal and evictAll alike, so every removed entry falls
                // back to a soft reference.
                softRefs.put(key, new SoftReference<>(oldValue));
            }
        };
    }

    private void putDrawable(String key, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (key == null) {
            return;
        }
        if (lruCache.get(key) == null){
            lruCache.put(key, drawable);
        }
    }

    private Drawable getDrawable(String key) {
        Drawable drawable = lruCache.get(key);
        if (drawable != null) {
            return drawable;
        }
        SoftReference<Drawable> softReference = softRefs.get(key);
        if (softReference != null) {
            drawable = softReference.get();
            if (drawable != null) {
                // Promotion may push another entry out into softRefs; this key's own soft
                // reference is then dropped.
                lruCache.put(key, drawable);
                softRefs.remove(key);
            }
            return drawable;
        }
        return null;
    }

    public void clear() {
        // evictAll fills softRefs through entryRemoved, so softRefs must be cleared after it.
        lruCache.evictAll();
        softRefs.clear();
    }

    private static class SingletonHolder {
        private static final DrawableCache instance = new DrawableCache();
    }

    public static DrawableCache getInstance() {
        return SingletonHolder.instance;
    }

    public Drawable getColorDrawable(ImageView view, int resId, int color) {
        // A color value of -1 returns null, as does a missing view or context.
        if (view == null || view.getContext() == null || color == -1) {
            return null;
        }

        Drawable drawable = getDrawable(String.valueOf(resId));
        // The cached LayerDrawable is shared per resId, so each caller gets its own mutated copy
        // before it is recolored.
        if (drawable instanceof LayerDrawable && drawable.getConstantState() != null){
            drawable = drawable.getConstantState().newDrawable(view.getResources()).mutate();
            // Layer 0 is the ShapeDrawable built below, so the cast holds for entries created
            // here.
            ShapeDrawable shapeDrawable = ((ShapeDrawable)((LayerDrawable) drawable).getDrawable(0));
            shapeDrawable.getPaint().setColor(color);
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
            return drawable;
        }

        drawable = new ShapeDrawable();
        ((ShapeDrawable) drawable).getPaint().setColor(color);
        ((ShapeDrawable) drawable).getPaint().setStyle(Paint.Style.FILL);

        Drawable[] drawables = new Drawable[2];
        drawables[0] = drawable;
        drawables[1] = view.getResources().getDrawable(resId);

        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        // The first caller gets the cached instance itself; later callers get copies through the
        // branch above.
        putDrawable(String.valueOf(resId), layerDrawable);

        return layerDrawable;
    }

}
