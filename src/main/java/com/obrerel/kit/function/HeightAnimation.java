/*
 * Animates a view's layout height linearly between two values, and can also cap an emoji text
 * view's max height and fade that view toward opaque. Each frame, applyTransformation writes the
 * interpolated height into the target's layout params and requests layout; willChangeBounds tells
 * the framework that bounds change. The static helpers set alpha, load theme-aware drawables and
 * measure a laid-out TextView's content height.
 */
package com.obrerel.kit.function;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.obrerel.biz.emoj.EmojiconTextView;

public class HeightAnimation extends Animation {
    private final int    startHeight;
    private final int    endHeight;
    private final View   targetView;
    /**
     * Left at its default of 0, it fades the emoji view from transparent to opaque; exactly 1
     * turns the fade off.
     */
    public        float  startAlpha;
    /**
     * Subtracted from the animated height before the emoji view is capped; for example, height 200
     * with offset 40 gives a max height of 160.
     */
    public        int    heightOffset;
    public        EmojiconTextView emojiTextView;

    public HeightAnimation(View targetView, int fromHeight, int toHeight, int duration) {
        this.targetView = targetView;
        this.startHeight = fromHeight;
        this.endHeight = toHeight;
        setDuration(duration);
    }

    @TargetApi(11)
    public static void setViewAlpha(final View view, final float alpha) {
        if (view == null) return;
        if (supportsViewAlpha()) {
            view.setAlpha(alpha);
        } else {
            final AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);//unfading
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("deprecation")
    public static Drawable getCompatDrawable(Context context, int resId) {
        final Resources resources = context.getResources();
        if (supportsDrawableTheme()) {
            return resources.getDrawable(resId, context.getTheme());
        } else {
            return resources.getDrawable(resId);
        }
    }

    /**
     * Needs a TextView that has been laid out, since getLayout is null before layout. The top of
     * the line after the last one gives the text block height, and compound top and bottom padding
     * are added. For example, three lines ending at 60 px with 8 px padding on each side gives 76.
     */
    public static int getTextViewContentHeight(TextView textView) {
        int textHeight = textView.getLayout().getLineTop(textView.getLineCount());
        int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return textHeight + padding;
    }

    public static boolean supportsViewAlpha() {
        return true;
    }

    public static boolean supportsDrawableTheme() {
        return true;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation, truncated to int: from 100 to 300 at time 0.25 gives 150.
        final int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
        if (emojiTextView != null) {
            emojiTextView.setMaxHeight(newHeight - heightOffset);
        }

        if (Float.compare(startAlpha, 1f) != 0) {
            // Moves alpha from startAlpha toward 1; from 0.4 at time 0.5 it gives 0.7.
            float a = startAlpha + (interpolatedTime * (1f - startAlpha));
            setViewAlpha(emojiTextView, a);
        }
        if (targetView != null) {
            // Writes straight into the existing layout params, so the target must already have
            // them when the animation runs.
            targetView.getLayoutParams().height = newHeight;
            targetView.requestLayout();
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
