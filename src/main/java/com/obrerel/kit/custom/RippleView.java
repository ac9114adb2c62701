/*
 * Makes a relative layout act as a pressable surface. Each constructor chains to the
 * three-argument one, which turns on clicking and sets a translucent white ripple as the
 * foreground, so it draws over the children.
 */
package com.obrerel.kit.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A button-like container (the follow buttons) that shows a ripple over its content when touched.
 */
public class RippleView extends RelativeLayout {

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this a plain touch gives the view no pressed state, so the ripple would not
        // play.
        setClickable(true);
        // An alpha of 0x40 (64 of 255) keeps the white at about a quarter opacity over any
        // content.
        setForeground(new RippleDrawable(ColorStateList.valueOf(Color.argb(0x40, 0xFF, 0xFF, 0xFF)), null, null));
    }
}
