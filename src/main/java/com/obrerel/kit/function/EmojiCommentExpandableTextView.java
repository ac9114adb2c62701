/*
 * Shows emoji text in a vertical layout with a "show more" row, so that long text can be collapsed
 * to a set number of lines and expanded with a height animation. Each setText call flags the view
 * for a remeasure. onMeasure then measures the text at full length and, only when it has more
 * lines than the limit, records the full text height and the collapsed height, clamps the lines
 * and shows the toggle row. A click flips the collapsed flag, writes it to an optional
 * per-position SparseBooleanArray and animates between the current and target heights. Child views
 * are bound in onFinishInflate, so the setText overloads and onClick need inflation to have
 * finished.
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

/**
 * Touches are kept from the children while the animation runs. The layout also refuses horizontal
 * orientation.
 */
public class EmojiCommentExpandableTextView extends LinearLayout implements View.OnClickListener {

    /**
     * Set by every setText call and cleared by the next onMeasure that runs while the view is not
     * GONE, so the expensive multi-pass measure runs once per text change.
     */
    private boolean needsRemeasure;
    private int maxCollapsedLines;
    private int collapsedHeight;
    /**
     * Height of the whole text, taken from the text view when the text is longer than
     * maxCollapsedLines; it is used to size the expand target.
     */
    private int fullTextHeight;
    /**
     * Height of the layout minus the text view, recorded after layout by layoutUpdater and handed
     * to the animation.
     */
    private int bottomOffset;
    private int animationDuration;
    private float collapseRatio;
    private Drawable expandIcon;
    private Drawable collapseIcon;
    private String showMoreLabel;
    private String showLessLabel;
    private boolean animating;
    private boolean collapsed = true;
    /**
     * Optional per-position store of collapsed flags, so that a reused row can restore its state;
     * when present, onClick writes to it.
     */
    private SparseBooleanArray expandStates;
    private int position;
    protected EmojiconTextView contentView;
    protected RelativeLayout showMoreLayout;
    protected ImageButton showMoreButton;
    protected TextView showMoreText;
    Runnable layoutUpdater;
    private TextViewStateListener expandStateListener;

    public EmojiCommentExpandableTextView(Context context) {
        this(context, null);
    }

    public EmojiCommentExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public EmojiCommentExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Looks up the text view and the toggle row's button and label from the inflated children, and
     * sets the icon and label from the current collapsed flag.
     */
    private void bindViews() {
        contentView = (EmojiconTextView) findViewById(R.id.tv_content);
        showMoreLayout = (RelativeLayout) findViewById(R.id.show_more_layout);
        showMoreLayout.setVisibility(VISIBLE);
        showMoreLayout.setOnClickListener(this);
        showMoreButton = (ImageButton) findViewById(R.id.show_more_bt);
        showMoreButton.setImageDrawable(collapsed ? expandIcon : collapseIcon);
        showMoreText = (TextView) findViewById(R.id.show_more_tx);
        showMoreText.setText(collapsed ? showMoreLabel : showLessLabel);
    }

    /**
     * Reads styleable indices 0 to 4 with defaults of 5 lines, 300 ms and a 0.7 ratio, and falls
     * back to bundled arrow icons and string resources when none are given. The view starts GONE
     * until setText receives non-empty text.
     */
    private void readAttributes(AttributeSet attrs) {
        Context context = getContext();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        maxCollapsedLines = typedArray.getInt(4, 5);
        animationDuration = typedArray.getInt(1, 300);
        collapseRatio = typedArray.getFloat(0, 0.7f);
        expandIcon = typedArray.getDrawable(3);
        collapseIcon = typedArray.getDrawable(2);
        if (expandIcon == null) {
            expandIcon = HeightAnimation.getCompatDrawable(getContext(), R.drawable.icon_message_arr_down);
        }

        if (collapseIcon == null) {
            collapseIcon = HeightAnimation.getCompatDrawable(getContext(), R.drawable.icon_message_arr_up);
        }

        if (showMoreLabel == null)
            showMoreLabel = getContext().getResources().getString(R.string.show_more);
        if (showLessLabel == null)
            showLessLabel = getContext().getResources().getString(R.string.show_less);

        typedArray.recycle();
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    public CharSequence getText() {
        // Before inflation binds the children this returns an empty string instead of failing.
        if (contentView == null) {
            return "";
        }
        return contentView.getText();
    }

    @Override
    public void onClick(View v) {
        // The click only acts while the row, its button and its label are all visible; onMeasure
        // hides the row when the text fits.
        if (showMoreLayout.getVisibility() != VISIBLE) {
            return;
        }

        if (showMoreButton.getVisibility() != VISIBLE) {
            return;
        }

        if (showMoreText.getVisibility() != VISIBLE)
            return;

        collapsed = !collapsed;
        showMoreText.setText(collapsed ? showMoreLabel : showLessLabel);
        showMoreButton.setImageDrawable(collapsed ? expandIcon : collapseIcon);

        if (expandStates != null) {
            expandStates.put(position, collapsed);
        }

        // Expanding grows the layout by the hidden text height. For example, a layout of 200 with
        // text view 150 and full text 400 gets a target of 200 + 400 − 150 = 450. Collapsing
        // returns to the collapsedHeight recorded in onMeasure.
        animating = true;
        clearAnimation();
        HeightAnimation heightAnim;
        if (collapsed) {
            heightAnim = new HeightAnimation(this, getHeight(), collapsedHeight, animationDuration);
        } else {
            heightAnim = new HeightAnimation(this, getHeight(), getHeight() + fullTextHeight - contentView.getHeight(), animationDuration);
        }

        heightAnim.startAlpha = collapseRatio;
        heightAnim.heightOffset = bottomOffset;
        heightAnim.emojiTextView = contentView;
        heightAnim.setFillAfter(true);
        heightAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                HeightAnimation.setViewAlpha(contentView, collapseRatio);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animating flag is cleared here, which lets touches reach the children again.
                // The listener then receives the new expanded state.
                clearAnimation();
                animating = false;
                if (expandStateListener != null) {
                    expandStateListener.onStateChanged(contentView, !collapsed);
                }
            }
        });
        startAnimation(heightAnim);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes a pending layoutUpdater, so that it does not run against a view that is no
        // longer attached.
        clearAnimation();
        if (contentView != null && layoutUpdater != null) {
            contentView.removeCallbacks(layoutUpdater);
        }
    }

    @Override
    protected void onFinishInflate() {
        bindViews();
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return animating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A normal measure is done unless a text change is pending and the view is visible.
        if (!needsRemeasure || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        needsRemeasure = false;
        // The toggle row is hidden and the lines are unclamped, so that getLineCount reports the
        // full text. If the text fits within maxCollapsedLines, the method returns here with the
        // row still hidden.
        showMoreButton.setVisibility(GONE);
        showMoreLayout.setVisibility(GONE);
        contentView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (contentView.getLineCount() <= maxCollapsedLines) {
            return;
        }

        fullTextHeight = HeightAnimation.getTextViewContentHeight(contentView);
        if (collapsed) {
            contentView.setMaxLines(maxCollapsedLines);
        }

        // Remeasures with the row visible so that the measured height includes it.
        showMoreButton.setVisibility(VISIBLE);
        showMoreLayout.setVisibility(VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!collapsed) {
            // Measures once with the clamp so collapsing has a target height, then measures expanded again.
            contentView.setMaxLines(maxCollapsedLines);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            collapsedHeight = getMeasuredHeight();
            contentView.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        // Any earlier pending runnable is removed first, so that only the latest measure updates
        // bottomOffset.
        if (collapsed) {
            if (contentView != null && layoutUpdater != null) {
                contentView.removeCallbacks(layoutUpdater);
            }
            // Space taken by everything below the text, known only after layout
            layoutUpdater = new Runnable() {
                public void run() {
                    bottomOffset = getHeight() - contentView.getHeight();
                }
            };
            contentView.post(layoutUpdater);

            // Records the height that collapsing returns to.
            collapsedHeight = getMeasuredHeight();
        }
    }

    /**
     * Called from onAnimationEnd with the text view and true when the text is now expanded.
     */
    public void setOnExpandStateChangeListener(TextViewStateListener listener) {
        expandStateListener = listener;
    }

    @Override
    public void setOrientation(int orientation) {
        if (HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    /**
     * Needs the view to have layout params, meaning it must already be inside a parent. Resetting
     * the height to WRAP_CONTENT drops any fixed height, so the new text measures at its natural
     * size. Empty or null text hides the whole view.
     */
    public void setText(CharSequence charSequence) {
        needsRemeasure = true;
        contentView.setText(charSequence);
        setVisibility(TextUtils.isEmpty(charSequence) ? GONE : VISIBLE);
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    /**
     * Restores the collapsed state for this position from the array, which defaults to collapsed
     * when no entry exists. It sets the icon and label before the remeasure.
     */
    public void setText(CharSequence charSequence, SparseBooleanArray expandStates, int position) {
        this.expandStates = expandStates;
        this.position = position;
        boolean collapsed = expandStates.get(position, true);
        clearAnimation();
        this.collapsed = collapsed;
        showMoreButton.setImageDrawable(collapsed ? expandIcon : collapseIcon);
        showMoreText.setText(collapsed ? showMoreLabel : showLessLabel);
        setText(charSequence);
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    /**
     * Takes the collapsed state directly and leaves any earlier expandStates array in place, so
     * later clicks still write to that array under the new position.
     */
    public void setText(CharSequence charSequence, boolean collapsed, int position) {
        this.position = position;
        clearAnimation();
        this.collapsed = collapsed;
        showMoreButton.setImageDrawable(collapsed ? expandIcon : collapseIcon);
        showMoreText.setText(this.collapsed ? showMoreLabel : showLessLabel);
        setText(charSequence);
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }
}
