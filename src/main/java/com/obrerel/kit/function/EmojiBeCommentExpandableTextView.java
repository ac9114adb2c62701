/*
 * Shows comment text clamped to a set number of lines, with a tappable "show more/less" row that
 * animates the view's height between the clamped and full text. setText marks the view for
 * measuring. onMeasure then measures the text twice, once unclamped and once clamped, and records
 * the clamped height and the full text height. onClick flips the state, stores it per list
 * position when a SparseBooleanArray was given, and runs a HeightAnimation toward the recorded
 * height. The expanded flag is true while the text is clamped: in that state the row shows
 * expandText and expandIcon, and onMeasure keeps maxLines.
 */
package com.obrerel.kit.function;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrerel.biz.emoj.EmojiconTextView;
import com.galviza.obrerel.lite.R;

public class EmojiBeCommentExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = EmojiCommentExpandableTextView.class.getSimpleName();

    protected EmojiconTextView contentText;
    protected ImageButton showMoreButton;
    protected TextView showMoreText;
    protected RelativeLayout showMoreLayout;
    /**
     * Optional per-position state shared with a list adapter, so recycled rows keep their state;
     * it is null unless the SparseBooleanArray overload of setText was used.
     */
    private SparseBooleanArray expandStates;

    private TextViewStateListener expandStateListener;

    /**
     * Starts true, which onMeasure treats as the clamped state.
     */
    private boolean expanded = true;
    private int position;

    private int animDuration;
    private float collapseRatio;

    /**
     * Height of the whole view with the text clamped, recorded in onMeasure and used as the target
     * height when clamping again.
     */
    private int collapsedHeight;
    /**
     * Full content height of the unclamped text, used to compute the target height when
     * unclamping.
     */
    private int extraHeight;
    private int maxLines;

    private String expandText;
    private String collapseText;
    private Drawable expandIcon;
    private Drawable collapseIcon;

    /**
     * Set by setText so that only the next measure pass redoes the two-pass measurement; later
     * passes fall through to the plain measure.
     */
    private boolean needsMeasure;
    /**
     * True from a click until the animation ends; touches are intercepted meanwhile.
     */
    private boolean animating;
    /**
     * Gap between this view's height and the text's height, measured after layout and handed to
     * the animation.
     */
    private int tailOffset;

    /**
     * Kept so that a newer measure pass or detaching can cancel a post that has not run yet.
     */
    Runnable pendingRunnable;

    public EmojiBeCommentExpandableTextView(Context context) {
        this(context, null);
    }

    public EmojiBeCommentExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public EmojiBeCommentExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void bindViews() {

        contentText = (EmojiconTextView) findViewById(R.id.tv_at_content);
        showMoreLayout = (RelativeLayout) findViewById(R.id.becomment_show_more_layout);

        showMoreButton = (ImageButton) findViewById(R.id.becomment_show_more_bt);
        showMoreText = (TextView) findViewById(R.id.becomment_show_more_tx);

        // The row starts visible and is hidden again by onMeasure when the text fits within
        // maxLines.
        showMoreLayout.setVisibility(VISIBLE);
        showMoreLayout.setOnClickListener(this);
        showMoreButton.setImageDrawable(expanded ? expandIcon : collapseIcon);
        showMoreText.setText(expanded ? expandText : collapseText);
    }

    private void readAttributes(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.ExpandableTextView);

        // Attribute indexes 0–4 of the ExpandableTextView styleable; the defaults are 5 lines, 300
        // ms and an alpha ratio of 0.7.
        maxLines = typedArray.getInt(4, 5);
        animDuration = typedArray.getInt(1, 300);
        collapseRatio = typedArray.getFloat(0, 0.7f);

        expandIcon = typedArray.getDrawable(3);
        collapseIcon = typedArray.getDrawable(2);
        if (expandIcon == null)
            expandIcon = HeightAnimation.getCompatDrawable(getContext(), R.drawable.icon_message_arr_down);
        if (collapseIcon == null)
            collapseIcon = HeightAnimation.getCompatDrawable(getContext(), R.drawable.icon_message_arr_up);

        // Both strings are still null at this point, so they always come from the show_more and
        // show_less resources.
        if (expandText == null)
            expandText = getContext().getResources().getString(R.string.show_more);
        if (collapseText == null)
            collapseText = getContext().getResources().getString(R.string.show_less);

        typedArray.recycle();

        // This goes through the overridden setOrientation, which accepts only vertical. The view
        // stays GONE until setText receives non-empty text.
        setOrientation(LinearLayout.VERTICAL);
        setVisibility(GONE);
    }

    /**
     * Returns the displayed text, or an empty string if the text view is not bound yet.
     */
    public CharSequence getText() {
        if (contentText == null) {
            return "";
        }
        return contentText.getText();
    }

    @Override
    public void onClick(View view) {
        // The toggle runs only while the row, its icon and its label are all visible, so text that
        // fits never toggles.
        if (showMoreLayout.getVisibility() != VISIBLE) {
            return;
        }
        if (showMoreButton.getVisibility() != VISIBLE) {
            return;
        }
        if (showMoreText.getVisibility() != VISIBLE) {
            return;
        }

        expanded = !expanded;
        showMoreText.setText(expanded ? expandText : collapseText);
        showMoreButton.setImageDrawable(expanded ? expandIcon : collapseIcon);


        if (expandStates != null) {
            expandStates.put(position, expanded);
        }
        animating = true;

        final HeightAnimation animation;
        clearAnimation();
        if (expanded) {
            animation = new HeightAnimation(this, getHeight(), collapsedHeight, animDuration);
        } else {
            // Grows to the full text height. For example, height 200, clamped text 150 and
            // extraHeight 300 give a target of 200 + 300 − 150 = 350.
            animation = new HeightAnimation(this, getHeight(), getHeight() + extraHeight - contentText.getHeight(), animDuration);
        }
        animation.startAlpha = collapseRatio;
        animation.heightOffset = tailOffset;
        animation.emojiTextView = contentText;
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                animating = false;
                if (expandStateListener != null) {
                    // The listener gets the inverse of expanded, which is true when the text has
                    // just become unclamped.
                    expandStateListener.onStateChanged(contentText, !expanded);
                }
            }


            @Override
            public void onAnimationStart(Animation animation) {


                HeightAnimation.setViewAlpha(contentText, collapseRatio);
            }


            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(animation);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        clearAnimation();
        if (contentText != null && pendingRunnable != null) {
            contentText.removeCallbacks(pendingRunnable);
        }
    }


    @Override
    protected void onFinishInflate() {
        bindViews();
        super.onFinishInflate();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // Returning true while animating keeps children from receiving touches mid-animation.
        return animating;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!needsMeasure || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Clearing the flag first means the re-measure calls below do not repeat this path.
        needsMeasure = false;
        showMoreButton.setVisibility(GONE);
        showMoreLayout.setVisibility(GONE);
        contentText.setMaxLines(Integer.MAX_VALUE);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Text that fits returns with the row hidden and the text unclamped.
        if (contentText.getLineCount() <= maxLines) return;

        // The first pass measured the text unclamped, so this captures its full height before
        // clamping.
        extraHeight = HeightAnimation.getTextViewContentHeight(contentText);

        contentText.setMaxLines(maxLines);

        showMoreButton.setVisibility(VISIBLE);
        showMoreLayout.setVisibility(VISIBLE);
        // Measures again, now clamped and with the row visible, to get collapsedHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        collapsedHeight = getMeasuredHeight();
        if (!expanded) {
            // The unclamped state re-measures with no line limit, so the view lays out at full
            // height.
            contentText.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        if (expanded) {
            if (contentText != null && pendingRunnable != null) {
                contentText.removeCallbacks(pendingRunnable);
            }
            // tailOffset needs the laid-out heights, so it is computed in a post after layout. Any
            // earlier pending post is removed first, so only the latest one runs.
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    tailOffset = getHeight() - contentText.getHeight();
                }
            };
            contentText.post(pendingRunnable);
            collapsedHeight = getMeasuredHeight();
        }
    }

    public void setOnExpandStateChangeListener(TextViewStateListener expandStateListener) {
        this.expandStateListener = expandStateListener;
    }


    @Override
    public void setOrientation(int orientation) {
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }

        super.setOrientation(orientation);
    }

    /**
     * contentText must already be bound by onFinishInflate, and layout params must be set. The
     * height is reset to WRAP_CONTENT so that a height left over from an animation does not stick.
     */
    public void setText(CharSequence charSequence) {
        needsMeasure = true;
        contentText.setText(charSequence);

        setVisibility(TextUtils.isEmpty(charSequence) ? GONE : VISIBLE);

        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        requestLayout();
    }

    public void setText(CharSequence charSequence, SparseBooleanArray stats, int position) {
        expandStates = stats;

        this.position = position;

        // Positions with no stored state default to true, the clamped state.
        boolean isExpanded = stats.get(position, true);

        clearAnimation();
        expanded = isExpanded;

        showMoreButton.setImageDrawable(isExpanded ? expandIcon : collapseIcon);
        showMoreText.setText(expanded ? expandText : collapseText);

        setText(charSequence);

        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        requestLayout();
    }

    /**
     * Same as the SparseBooleanArray overload, but the state comes from the caller and clicks are
     * not written back anywhere.
     */
    public void setText(CharSequence charSequence, boolean stats, int position) {
        this.position = position;

        clearAnimation();

        this.expanded = stats;

        showMoreButton.setImageDrawable(stats ? expandIcon : collapseIcon);
        showMoreText.setText(expanded ? expandText : collapseText);

        setText(charSequence);

        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        requestLayout();
    }
}
