/*
 * Shows text that toggles between a height capped at maxLines and its full height, with a toggle
 * view that is visible only when the text has more lines than that limit. setText marks a
 * measurement as pending. The next onMeasure lays the text out without a line limit and records
 * its full height; when expanded is true, it then caps the text and records the capped layout
 * height. A click flips expanded and starts ExpandAnimation, which interpolates this layout's
 * height between those recorded heights while fading the text back to full opacity. The children
 * with ids expandable_text and expand_collapse must exist in the inflated content, since
 * onFinishInflate binds them.
 */
package com.obrerel.kit.function;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

public class ColDetailExpandableTextView extends RelativeLayout implements View.OnClickListener {

    public interface OnDescEditListener {
    }

    public interface OnExpandStateChangeListener {
    }


    private static final int DEFAULT_ANIM_DURATION = 300;

    /**
     * Opacity the text drops to when an animation starts; ExpandAnimation ramps it back to 1.
     */
    private static final float DEFAULT_ANIM_ALPHA_START = 0.7f;

    protected TextView expandableText;
    protected TextView expandCollapseView;
    /**
     * Set by setText so the next onMeasure reruns the two-pass measurement; cleared as that pass
     * begins.
     */
    private boolean measurePending;

    /**
     * While true the text is capped to maxLines and the toggle shows learn_more with
     * expandDrawable; false shows the full text with collapseDrawable and no label.
     */
    private boolean expanded = true;
    private SparseBooleanArray expandStates;

    private int position;

    /**
     * Layout height with the text capped, recorded in onMeasure; it is the end height when
     * animating back to expanded true.
     */
    private int expandedHeight;

    private Drawable collapseDrawable;
    private Drawable expandDrawable;


    private int maxLines;
    /**
     * Full text height including compound padding, recorded before the text is capped.
     */
    private int textHeight;
    private int animDuration;
    private boolean editMode;


    private float fadeAlpha;
    /**
     * Layout height minus the text view's height, measured after layout; ExpandAnimation subtracts
     * it to get the text's max height.
     */
    private int heightOffset;

    /**
     * True from a click until the animation ends; while set, onInterceptTouchEvent takes every
     * touch away from the children.
     */
    private boolean animating;
    /**
     * expandEnabled gates clicks while expanded is true, and collapseEnabled gates them while it
     * is false.
     */
    public boolean expandEnabled = true;
    public boolean collapseEnabled = true;

    public ColDetailExpandableTextView(Context context) {
        this(context, null);
    }

    public ColDetailExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ColDetailExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setViewAlpha(View v, float alpha) {
        if (canSetAlpha()) {
            v.setAlpha(alpha);
        } else {
            AlphaAnimation alphaAnim = new AlphaAnimation(alpha, alpha);
            alphaAnim.setDuration(0);
            alphaAnim.setFillAfter(true);
            v.startAnimation(alphaAnim);
        }
    }

    private void bindViews() {
        expandableText = findViewById(R.id.expandable_text);
        expandableText.setOnClickListener(this);

        expandCollapseView = findViewById(R.id.expand_collapse);
        expandCollapseView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                expanded ? expandDrawable : collapseDrawable, null);
        expandCollapseView.setText(expanded ? this.getResources().getString(R.string.learn_more) : "");
        expandCollapseView.setOnClickListener(this);
        expandCollapseView.setVisibility(GONE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Drawable getDrawableCompat(Context context, int drawableRes) {
        Resources res = context.getResources();
        if (hasThemeSupport()) {
            return res.getDrawable(drawableRes, context.getTheme());
        } else {
            //noinspection deprecation
            return res.getDrawable(drawableRes);
        }
    }

    private static int getTextHeight(TextView textView) {
        final Layout layout = textView.getLayout();
        // getLineTop at index lineCount is the bottom of the last line, so this is the whole text
        // height plus top and bottom compound padding; the TextView needs a layout already, which
        // the preceding measure provides.
        return layout.getLineTop(textView.getLineCount()) + textView.getCompoundPaddingTop() +
                textView.getCompoundPaddingBottom();
    }

    private void initAttributes(AttributeSet attrs) {
        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.ExpandableTextView);

        // Index 4 is a raw position within R.styleable.ExpandableTextView, unlike the named
        // constants below.
        maxLines = typedArray.getInt(4, 8);

        animDuration = typedArray.getInt(R.styleable.ExpandableTextView_animDuration, DEFAULT_ANIM_DURATION);

        fadeAlpha = typedArray.getFloat(R.styleable.ExpandableTextView_animAlphaStart, DEFAULT_ANIM_ALPHA_START);

        expandDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
        collapseDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);

        if (expandDrawable == null) {
            expandDrawable = getDrawableCompat(getContext(), R.drawable.ic_expand_more_black_12dp);
        }
        if (collapseDrawable == null) {
            collapseDrawable = getDrawableCompat(getContext(), R.drawable.ic_expand_less_black_12dp);
        }

        typedArray.recycle();
    }

    private static boolean hasThemeSupport() {
        return true;
    }

    private static boolean canSetAlpha() {
        return true;
    }

    public void setOnDescEditListener(OnDescEditListener onDescEditListener) {
    }

    public CharSequence getText() {
        if (expandableText == null) {
            return "";
        }
        return expandableText.getText();
    }

    public void setText(CharSequence text) {
        measurePending = true;
        expandableText.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        // An animation leaves a fixed pixel height in the layout params, and WRAP_CONTENT lets the
        // new text size the view again; the view must already have a parent and layout params, or
        // these calls throw.
        this.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getParent().requestLayout();
        this.requestLayout();
        // Checked right after setText; onMeasure sets the toggle's visibility again once the
        // pending measurement runs.
        final int maxLines = expandableText.getLineCount();
        if (maxLines <= this.maxLines) {
            expandCollapseView.setVisibility(GONE);
        } else {
            expandCollapseView.setVisibility(VISIBLE);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setIsExpanded(boolean isExpanded) {
        this.expanded = isExpanded;
    }

    @Override
    public void onClick(View view) {
        // A click is ignored when its direction is disabled, or when the toggle is hidden because
        // the text fits.
        if (expanded) {
            if (!expandEnabled) {
                return;
            }
        } else {
            if (!collapseEnabled) {
                return;
            }
        }

        if (expandCollapseView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Re-tints both icons on every click, replacing any tint from setTextColor.
        expandDrawable.setColorFilter(SkinAttribute.imgColor3_01, PorterDuff.Mode.SRC_ATOP);
        collapseDrawable.setColorFilter(SkinAttribute.imgColor3_01, PorterDuff.Mode.SRC_ATOP);
        expanded = !expanded;
        expandCollapseView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                expanded ? expandDrawable : collapseDrawable, null);
        expandCollapseView.setText(expanded ? this.getResources().getString(R.string.learn_more) : "");

        if (this.expandStates != null) {
            this.expandStates.put(this.position, expanded);
        }
        animating = true;

        Animation animation;
        if (expanded) {
            animation = new ExpandAnimation(this, getHeight(), expandedHeight);
        } else {
            // Toward full text, the target is the current height plus the text's missing height,
            // e.g. layout 300, text view 200 and full text 500 give 600.
            animation = new ExpandAnimation(this, getHeight(),
                    getHeight() + textHeight - expandableText.getHeight());
        }
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setViewAlpha(expandableText, fadeAlpha);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });

        // Cancels a running animation so only one drives the height.
        clearAnimation();
        startAnimation(animation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a still-pending heightOffset update so it cannot run after detach.
        if (expandableText != null && heightUpdater != null) {
            expandableText.removeCallbacks(heightUpdater);
        }
    }

    @Override
    protected void onFinishInflate() {
        // The children exist only once inflation completes, so they are looked up here rather than
        // in a constructor.
        bindViews();
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return animating;
    }

    Runnable heightUpdater;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!measurePending || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        measurePending = false;
        expandCollapseView.setVisibility(GONE);
        // First pass: no line limit and the toggle hidden, to count lines and measure the full
        // text.
        expandableText.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Text that fits keeps the toggle hidden and needs no second pass.
        if (expandableText.getLineCount() <= maxLines) {
            return;
        }

        textHeight = getTextHeight(expandableText);

        if (expanded) {
            expandableText.setMaxLines(maxLines);
        }

        expandCollapseView.setVisibility(VISIBLE);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (expanded) {
            // getHeight values exist only after layout, so heightOffset is computed in a posted
            // runnable; the reference is kept so detach can cancel it.
            expandableText.post(heightUpdater = new Runnable() {
                @Override
                public void run() {
                    heightOffset = getHeight() - expandableText.getHeight();
                }
            });

            expandedHeight = getMeasuredHeight();
        }
    }

    public void setTextOnClickListener(OnClickListener onClickListener) {
        // Taps on the text then stop toggling; setTextNormalOnClickListener restores that.
        expandableText.setOnClickListener(onClickListener);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setTextNormalOnClickListener() {
        expandableText.setOnClickListener(this);
    }

    public void setTextColor(int color) {
        if (expandableText != null) {
            expandableText.setTextColor(color);
        }
        if (expandCollapseView != null) {
            expandCollapseView.setTextColor(color);
        }
        if (expandDrawable != null) {
            expandDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        if (collapseDrawable != null) {
            collapseDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener expandState) {
    }

    /**
     * Changes this layout's height linearly between two pixel heights over animDuration;
     * willChangeBounds returning true declares that the view's size changes.
     */
    class ExpandAnimation extends Animation {
        private final int startHeight;
        private final int endHeight;
        private final View target;

        public ExpandAnimation(View target, int startHeight, int endHeight) {
            this.target = target;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // e.g. start 300 and end 600 at interpolated time 0.5 give 450; with heightOffset 100
            // the text's max height becomes 350.
            int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            expandableText.setMaxHeight(newHeight - heightOffset);
            // With fadeAlpha exactly 1 there is nothing to fade; otherwise alpha rises linearly,
            // e.g. 0.7 at time 0.5 gives 0.85.
            if (Float.compare(fadeAlpha, 1f) != 0) {
                setViewAlpha(expandableText, fadeAlpha + (interpolatedTime * (1f - fadeAlpha)));
            }
            target.getLayoutParams().height = newHeight;
            // The grandparent is asked to relayout, so this view must sit at least two levels
            // below it in the hierarchy.
            target.getParent().getParent().requestLayout();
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
}
