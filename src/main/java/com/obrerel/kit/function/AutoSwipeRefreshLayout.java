/*
 * SwipeRefreshLayout subclass that can start the refresh spinner from code by reaching its private
 * progress view and setRefreshing overload through reflection, and that applies the skin's
 * progress colors on request.
 */
package com.obrerel.kit.function;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AutoSwipeRefreshLayout extends SwipeRefreshLayout {

    public AutoSwipeRefreshLayout(Context context) {
        super(context);
        initLayout();
    }

    public AutoSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * Empty initializer called by both constructors.
     */
    private void initLayout() {
    }

    /**
     * Reads the private field "mCircleView" as a View and scales it from 0 to 1 on both axes over
     * 500 ms. It then invokes the private method "setRefreshing" with (true, true).
     */
    public void startRefreshAnimation() {
        try {
            Field progressCircleField = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
            progressCircleField.setAccessible(true);
            // The scale-up below gives the circle a grow-in effect before the reflective refresh
            // call.
            View progressCircle = (View) progressCircleField.get(this);
            progressCircle.setVisibility(View.VISIBLE);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(progressCircle, "scaleX", 0, 1);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(progressCircle, "scaleY", 0, 1);
            scaleXAnimator.setDuration(500);
            scaleYAnimator.setDuration(500);
            scaleXAnimator.start();
            scaleYAnimator.start();
            Method setRefreshingMethod =
                    SwipeRefreshLayout.class.getDeclaredMethod(
                            "setRefreshing", boolean.class, boolean.class);
            setRefreshingMethod.setAccessible(true);
            // If an exception is thrown before this call but after the animators start, the circle
            // is already visible and scaling while refreshing is never set.
            setRefreshingMethod.invoke(this, true, true);
        } catch (NoSuchFieldException
                | IllegalAccessException
                | NoSuchMethodException
                | InvocationTargetException e) {
            // Ignored: the private members may be missing in this library version.
        }
    }

    /**
     * The spinner arrow takes the skin color imgColor2; the circle background is fixed to white.
     */
    public void applyColors() {
        setColorSchemeColors(SkinAttribute.imgColor2);
        setProgressBackgroundColorSchemeResource(R.color.white);
    }
}
