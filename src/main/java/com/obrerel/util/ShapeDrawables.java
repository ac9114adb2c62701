/*
 * Builds fill drawables in the skin colour SkinAttribute.imgColor10. Circle and rounded-rect
 * instances are shared through DrawableCache2 by key, so callers using the same key get the same
 * object; GradientDrawables are built fresh on each call.
 */
package com.obrerel.util;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;

import com.obrerel.storage.cache.DrawableCache2;
import com.obrerel.ui.skin.modle.SkinAttribute;

public class ShapeDrawables {

    public static Drawable getCircleDrawable(String key){
        // The cached entry is cast to ShapeDrawable, so a key must not be shared with other
        // drawable types. A cache hit is returned without reapplying the current imgColor10.
        ShapeDrawable drawable = (ShapeDrawable) DrawableCache2.getInstance().getDrawable(key);
        if (drawable != null) return drawable;
        OvalShape shape = new OvalShape();
        ShapeDrawable newDrawable = new ShapeDrawable(shape);
        newDrawable.getPaint().setColor(SkinAttribute.imgColor10);
        newDrawable.getPaint().setAntiAlias(true);
        DrawableCache2.getInstance().putDrawable(key, newDrawable);
        return newDrawable;
    }

    public static Drawable getRoundRectDrawable(String key,int r){
        ShapeDrawable drawable = (ShapeDrawable) DrawableCache2.getInstance().getDrawable(key);
        // On a cache hit, the colour and fill style are reapplied from the current imgColor10, but
        // r is ignored: the radius from first creation is kept.
        if (drawable != null){
            drawable.getPaint().setColor(SkinAttribute.imgColor10);
            drawable.getPaint().setStyle(Paint.Style.FILL);
            return drawable;
        }
        // The eight values are x and y radii for each of the four corners, all r. Null inset and
        // inner radii give a solid rounded rectangle.
        RoundRectShape shape = new RoundRectShape(new float[]{r,r,r,r,r,r,r,r},null,null);
        ShapeDrawable newDrawable = new ShapeDrawable(shape);
        newDrawable.getPaint().setColor(SkinAttribute.imgColor10);
        newDrawable.getPaint().setStyle(Paint.Style.FILL);
        DrawableCache2.getInstance().putDrawable(key, newDrawable);
        return newDrawable;
    }

    /**
     * 创建GradientDrawable对象
     */
    public static GradientDrawable createGradientDrawable(int cornerRadius, int color, boolean isSolid) {
        GradientDrawable drawable = new GradientDrawable();
        // One radius applies to all four corners.
        drawable.setCornerRadius(cornerRadius);

        if (isSolid) {
            // 设置填充颜色
            drawable.setColor(color);
        } else {
            // 设置描边
            int strokeWidth = 1; // 描边宽度
            // A 1-pixel outline in the given colour; the interior is left unfilled.
            drawable.setStroke(strokeWidth, color);
        }

        return drawable;
    }
}
