/*
 * Builds a guide bubble entirely in code: a rounded gradient panel holding a text row and a "got
 * it" button, with an optional triangle pointer on one side. The constructor reads styled
 * attributes, then uses the direction code to choose the layout orientation, the child order, the
 * gradient orientation, the triangle's size and margins, and its path shape. Those direction
 * switches must stay in step so the triangle sits on the panel's start-color edge. After
 * construction, setters change the text, image, typeface and triangle offset, and onMeasure can
 * re-measure to cap the width. A button click goes to the current OnSureClickListener, if one is
 * set.
 */
package com.obrerel.ui.guide;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.util.AppUtils2;
import com.obrerel.util.FontManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galviza.obrerel.lite.R;

import app.image.ImageLoader;

public class GuideBubbleLayout extends LinearLayout {

    /**
     * Vertical panel that carries the gradient background; it holds textRow first and sureButton
     * below it.
     */
    private LinearLayout contentLayout;
    /**
     * Stays null when direction is -1; otherwise it is sized and placed by
     * getTriangleLayoutParams.
     */
    private View triangleView;

    /**
     * three content members
     */
    private FrameLayout iconContainer;
    private TextView descText;
    /**
     * Created on the first setDescTextImg call and appended after descText in textRow; later calls
     * reuse it.
     */
    private ImageView descImage;

    /**
     * make the text display linearLayout
     */
    private LinearLayout textRow;
    private TextView sureButton;
    /**
     * Set only by the setText overloads; the bubbleText attribute goes straight to descText, so
     * getTextWidth ignores it.
     */
    private String text;

    /**
     * triangle side length
     */
    private int triangleSize = 50;

    /**
     * bubble cornerRadius *
     */
    private float cornerRadius = 20f;

    /**
     * triangle orientation and position:
     * -1 no triangle, 0/7 left, 1/2 top, 3/4 right, 5/6 bottom
     */
    private int direction = 1;

    /**
     * triangle distance *
     */
    private int triangleDistance = 130;

    /**
     * bubble content text min width *
     */
    private int minWidth = 200;

    /**
     * bubble maxWidth -1 not limit *
     */
    private int maxWidth = -1;

    /**
     * gradient background colors start
     */
    private int bgStartColor;

    /**
     * gradient background colors end
     */
    private int bgEndColor;

    /**
     * Filled by the dismiss-on-click attribute during construction; a later setOnSureClickListener
     * call replaces it.
     */
    OnSureClickListener sureClickListener;

    public GuideBubbleLayout(Context context) {
        this(context, null);
    }

    public GuideBubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so every child view exists once any constructor returns.
     */
    public GuideBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Reads every attribute first, recycles the array, then builds the children; getTextDrawable
     * and getTriangleLayoutParams read fields set in the first phase.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        int textColor = Color.BLACK;
        int textSize = AppUtils2.dpToPx(14.0F);
        boolean dismissOnClick = false;
        boolean hideBtnGetIt = false;
        boolean setIconContainerMarginStartEnd = false;

        Resources.Theme theme = context.getTheme();
        TypedArray attributes =
                theme.obtainStyledAttributes(
                        attrs, R.styleable.GuideBubbleLayout, defStyleAttr, 0);

        // With no attribute the default is -1, meaning no triangle, so the field initializer of 1
        // never takes effect.
        direction = attributes.getInteger(R.styleable.GuideBubbleLayout_bubbleDirection, -1);
        // Defaults to 5dp; the triangle view is twice this along the panel edge and this deep.
        triangleSize =
                attributes.getDimensionPixelOffset(
                        R.styleable.GuideBubbleLayout_bubbleTriangleSize, AppUtils2.dpToPx(5.0F));
        triangleDistance =
                attributes.getDimensionPixelOffset(R.styleable.GuideBubbleLayout_bubbleTriangleDistance, 0);

        bgStartColor = attributes.getColor(R.styleable.GuideBubbleLayout_bubbleBgStartColor, Color.WHITE);

        bgEndColor = attributes.getColor(R.styleable.GuideBubbleLayout_bubbleBgEndColor, Color.WHITE);

        // The default of 200 is raw pixels, not dp.
        minWidth = attributes.getDimensionPixelOffset(R.styleable.GuideBubbleLayout_bubbleMinWidth, 200);

        maxWidth =
                attributes.getDimensionPixelOffset(
                        R.styleable.GuideBubbleLayout_bubbleMaxWidth, maxWidth);

        // This value is read and not stored.
        attributes.getDimensionPixelOffset(R.styleable.GuideBubbleLayout_bubbleOffset, 0);

        textSize =
                attributes.getDimensionPixelSize(R.styleable.GuideBubbleLayout_bubbleTextSize, textSize);
        textColor = attributes.getColor(R.styleable.GuideBubbleLayout_bubbleTextColor, textColor);

        // Defaults to 0, which gives square corners unless the attribute is set.
        cornerRadius =
                attributes.getDimensionPixelOffset(
                        R.styleable.GuideBubbleLayout_bubbleCornerRadius, 0);
        dismissOnClick = attributes.getBoolean(R.styleable.GuideBubbleLayout_bubbleDismissOnClick, dismissOnClick);

        hideBtnGetIt = attributes.getBoolean(R.styleable.GuideBubbleLayout_bubbleHideBtnGetIt, hideBtnGetIt);

        setIconContainerMarginStartEnd = attributes.getBoolean(R.styleable.GuideBubbleLayout_bubbleIconMarginStartEnd, setIconContainerMarginStartEnd);

        // The button then hides the bubble; setOnSureClickListener can still swap in another
        // listener.
        if (dismissOnClick) {
            sureClickListener = createDismissListener();
        }
        // Raises the cap to at least minWidth, e.g. maxWidth 150 with minWidth 200 becomes 200;
        // zero or negative means no cap, and onMeasure skips it.
        if (maxWidth > 0) {
            maxWidth = Math.max(maxWidth, minWidth);
        }

        // This local shadows the text field, so the attribute text is shown but not remembered.
        String text = attributes.getString(R.styleable.GuideBubbleLayout_bubbleText);
        attributes.recycle();

        if (direction != -1) {
            triangleView = new View(getContext());
            // The triangle uses only the start color; getTextDrawable puts that color on the edge
            // the triangle touches, so the two meet without a seam.
            triangleView.setBackground(new TriangleDrawable(triangleSize, direction, bgStartColor));
        }

        // top and bottom triangles (and no triangle) stack vertically, all others horizontally
        if (direction != 1
                && direction != 2
                && direction != 5
                && direction != 6
                && direction != -1) {
            setOrientation(HORIZONTAL);
        } else {
            setOrientation(VERTICAL);
        }

        // content layout
        contentLayout = new LinearLayout(getContext());
        // Both the panel and the text row get the minimum width, so a short text still yields a
        // bubble at least minWidth wide.
        contentLayout.setMinimumWidth(minWidth);

        contentLayout.setOrientation(VERTICAL);
        contentLayout.setLayoutParams(
                new LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        textRow = new LinearLayout(getContext());
        textRow.setMinimumWidth(minWidth);
        textRow.setOrientation(HORIZONTAL);

        descText = new TextView(getContext());
        descText.setTextColor(textColor);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // A missing or empty attribute leaves descText blank until setText is called.
        if (!TextUtils.isEmpty(text)) {
            descText.setText(text);
        }
        descText.setTypeface(FontManager.getInstance().getSemiBoldFont(getContext()));
        textRow.addView(descText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        contentLayout.addView(textRow, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (setIconContainerMarginStartEnd && iconContainer != null) {
            LayoutParams iconContainerParam = (LayoutParams) iconContainer.getLayoutParams();
            iconContainerParam.gravity = (Gravity.CENTER_VERTICAL);
            iconContainerParam.setMarginStart(AppUtils2.dpToPx(8.0F));
            iconContainerParam.setMarginEnd(AppUtils2.dpToPx(4.0F));
        }

        // The cast holds because descText was added with LinearLayout params: 10dp on each side,
        // 5dp on top and 3dp below, a gap kept above the button.
        LayoutParams textParam = (LayoutParams) descText.getLayoutParams();
        textParam.setMarginStart(AppUtils2.dpToPx(10.0F));
        textParam.setMarginEnd(AppUtils2.dpToPx(10.0F));
        textParam.topMargin = AppUtils2.dpToPx(5.0F);
        textParam.bottomMargin = AppUtils2.dpToPx(3.0F);

        // Built here, after direction and cornerRadius are final, because getTextDrawable reads
        // both.
        contentLayout.setBackground(getTextDrawable());

        sureButton = new TextView(getContext());
        // The button text color comes from a fixed resource, not from the bubbleTextColor
        // attribute.
        sureButton.setTextColor(getResources().getColor(R.color.bgColor5_b));
        sureButton.setBackground(new BubbleButtonDrawable());
        sureButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        sureButton.setText(R.string.get_it);
        sureButton.setTypeface(FontManager.getInstance().getBoldFont(getContext()));
        int px12 = AppUtils2.dpToPx(12.0F);
        int px6 = AppUtils2.dpToPx(6.0F);
        sureButton.setPaddingRelative(px12, px6, px12, px6);

        // Every click goes through onSureButtonClick, so the listener can change at any time
        // without rewiring the button.
        sureButton.setOnClickListener(this::onSureButtonClick);

        contentLayout.addView(sureButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));

        // These params exist only after the addView above, which is why the margins are set after
        // adding.
        LayoutParams sureButtonParams = (LayoutParams) sureButton.getLayoutParams();
        if (hideBtnGetIt) {
            hideSureButton();
        }
        sureButtonParams.setMarginStart(AppUtils2.dpToPx(10.0F));
        sureButtonParams.bottomMargin = AppUtils2.dpToPx(8.0F);

        //add arrow and content layout
        if (direction == 1
                || direction == 2
                || direction == 0
                || direction == 7) {
            // Top pointers (1, 2) in a vertical layout and left pointers (0, 7) in a horizontal
            // one come before the panel, so the triangle sits above or to its left.
            addView(triangleView, getTriangleLayoutParams());
            addView(contentLayout);
        } else if (direction == 3
                || direction == 4
                || direction == 5
                || direction == 6) {
            // Right and bottom pointers come after the panel, so the triangle ends up to its right
            // or below it.
            if (direction == 3
                    || direction == 4) {
                // Width 0 with weight 1 makes the panel take all the width the triangle leaves,
                // keeping a right-side triangle pinned to the end.
                LayoutParams layoutParams = (LayoutParams) contentLayout.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
            }
            addView(contentLayout);
            addView(triangleView, getTriangleLayoutParams());
        } else {
            // Reached for -1 and any code outside 0 to 7: only the panel is added.
            addView(contentLayout);
        }
   }

    /**
     * Passes this bubble to the listener, so one listener object can serve several bubbles.
     */
    private void onSureButtonClick(View v) {
        if (sureClickListener != null) {
            sureClickListener.onSureClick(this);
        }
    }

    private void resetLayoutParams() {
    }

    private void resetTextState() {
    }

    /**
     * Builds the panel background with the start color on the triangle side: e.g. direction 5
     * (bottom pointer) uses BOTTOM_TOP, and left or no pointer falls to LEFT_RIGHT.
     */
    private Drawable getTextDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setCornerRadius(cornerRadius);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColors(new int[]{bgStartColor, bgEndColor});
        GradientDrawable.Orientation orientation;
        switch (direction) {
            case 1:
            case 2:
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
            case 3:
            case 4:
                orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                break;
            case 5:
            case 6:
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                break;
            default:
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                break;
        }
        gradientDrawable.setOrientation(orientation);
        return gradientDrawable;
    }

    /**
     * Top and bottom pointers get a 2s-by-s box, side pointers an s-by-2s box, and the margin is
     * applied on the same edge as the gravity. E.g. s = 10, distance 30, direction 1 gives a 20x10
     * view placed 30px from the start edge.
     */
    private LayoutParams getTriangleLayoutParams() {
        LayoutParams layoutParams;
        switch (direction) {
            case 1: {
                layoutParams = new LayoutParams(2 * triangleSize, triangleSize);
                layoutParams.gravity = Gravity.TOP | Gravity.START;
                layoutParams.setMarginStart(triangleDistance);
                break;
            }
            case 2: {
                layoutParams = new LayoutParams(2 * triangleSize, triangleSize);
                layoutParams.gravity = Gravity.TOP | Gravity.END;
                layoutParams.setMarginEnd(triangleDistance);
                break;
            }
            case 3: {
                layoutParams = new LayoutParams(triangleSize, 2 * triangleSize);
                layoutParams.gravity = Gravity.TOP | Gravity.END;
                layoutParams.topMargin = triangleDistance;
                break;
            }
            case 4: {
                layoutParams = new LayoutParams(triangleSize, 2 * triangleSize);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                layoutParams.bottomMargin = triangleDistance;
                break;
            }
            case 5: {
                layoutParams = new LayoutParams(2 * triangleSize, triangleSize);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
                layoutParams.setMarginEnd(triangleDistance);
                break;
            }
            case 6: {
                layoutParams = new LayoutParams(2 * triangleSize, triangleSize);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
                layoutParams.setMarginStart(triangleDistance);
                break;
            }
            case 7: {
                layoutParams = new LayoutParams(triangleSize, 2 * triangleSize);
                layoutParams.gravity = Gravity.BOTTOM | Gravity.START;
                layoutParams.bottomMargin = triangleDistance;
                break;
            }
            default: {
                layoutParams = new LayoutParams(triangleSize, 2 * triangleSize);
                layoutParams.gravity = Gravity.TOP | Gravity.START;
                layoutParams.topMargin = triangleDistance;
                break;
            }
        }
        return layoutParams;
    }

    private void resetBackgrounds() {
    }


    /**
     * Hides the button with GONE so it takes no space, and makes the text's vertical margins an
     * even 5dp because nothing sits below it.
     */
    public void hideSureButton() {
        if (sureButton != null) {
            sureButton.setVisibility(View.GONE);
            if (descText != null) {
                LayoutParams textParam = (LayoutParams) descText.getLayoutParams();
                textParam.setMarginStart(AppUtils2.dpToPx(10.0F));
                textParam.setMarginEnd(AppUtils2.dpToPx(10.0F));
                textParam.topMargin = AppUtils2.dpToPx(5.0F);
                textParam.bottomMargin = AppUtils2.dpToPx(5.0F);
            }
        }
    }

    public TextView getDescTextView() {
        return descText;
    }

    /**
     * Measures the stored text as a single unwrapped line with descText's paint; it returns 0
     * until setText has been called.
     */
    public float getTextWidth() {
        float textWidth = 0;
        if (this.text != null && descText != null && descText.getPaint() != null) {
            textWidth = descText.getPaint().measureText(this.text);
        }
        return textWidth;
    }

    /**
     * Drops only handler messages and callbacks whose token is this view, so nothing queued with
     * that token runs after detach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(this);
        }
    }

    /**
     * Measures normally, then re-measures at an exact width when the result exceeds the cap; the
     * height spec is unchanged, so the text wraps and grows taller.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        resetBackgrounds();
        resetTextState();
        resetLayoutParams();

        if (maxWidth > 0) {
            int measuredWidth = getMeasuredWidth();
            int widthMax = maxWidth;
            // a side triangle takes extra horizontal room
            if (direction == 0
                    || direction == 7
                    || direction == 3
                    || direction == 4) {
                // E.g. maxWidth 300, triangleSize 20, direction 3 gives a cap of 320; a measured
                // width of 350 is re-measured at exactly 320, while 280 stays as measured.
                widthMax = maxWidth + triangleSize;
            }
            if (measuredWidth > widthMax) {
                super.onMeasure(
                        MeasureSpec.makeMeasureSpec(widthMax, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
        }
    }

    /**
     * display image, if the tail for gif will display gif image ,otherwise display img;
     * but if the image tail for lottie-json will ignore display image
     */
    public void setDescTextImg(String url) {
        // The url must be non-null. The image starts hidden, so a first call with a "json" url
        // leaves nothing visible.
        if (descImage == null) {
            descImage = new ImageView(getContext());
            descImage.setVisibility(View.GONE);
            textRow.addView(descImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
        }
        // A case-sensitive suffix test. When shouldShowPromptLevel1 is false the image goes
        // through loadImageWithColor; otherwise it is loaded as a GIF.
        if (url.endsWith("gif")) {
            descImage.setVisibility(View.VISIBLE);
            if (!AppUtils2.shouldShowPromptLevel1()) {
                ImageLoader.loadImageWithColor(descImage, url, 0);
            } else {
                ImageLoader.loadGifWithDrawable(
                        descImage,
                        url,
                        null,
                        new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                // Returning false lets Glide carry on with its normal failure
                                // handling.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide set the loaded GIF on the target as
                                // usual.
                                return false;
                            }
                        });
            }
        } else if (!url.endsWith("json")) {
            descImage.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithColor(descImage, url, 0);
        }
    }


    public void setDescTextTypeface(Typeface tf) {
        if (descText != null) {
            descText.setTypeface(tf);
        }
    }

    public void setOnSureClickListener(OnSureClickListener listener) {
        sureClickListener = listener;
    }

    /**
     * Puts the drawable at the end side of the text at its intrinsic size; passing null removes
     * it.
     */
    public void setRightDrawable(Drawable right) {
        if (descText != null) {
            descText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, right, null);
        }
    }

    /**
     * Stores the text as well as showing it, so getTextWidth can measure it later.
     */
    public void setText(String text) {
        this.text = text;
        descText.setText(text);
    }

    /**
     * Switches descText to one line with a marquee that repeats forever; setSelected is what
     * starts the scrolling, and focusability keeps it going.
     */
    public void setText(String text, boolean singleWithMarquee) {
        this.text = text;
        descText.setText(text);
        descText.setSingleLine(true);
        descText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        descText.setMarqueeRepeatLimit(-1);
        descText.setSelected(true);
        descText.setFocusable(true);
        descText.setFocusableInTouchMode(true);
        descText.setHorizontallyScrolling(true);
    }

    /**
     * Re-applies the triangle params so the new offset shows at the next layout; with no triangle
     * only the field changes.
     */
    public void setTriangleDistance(int triangleDistance) {
        this.triangleDistance = triangleDistance;
        if (triangleView != null) {
            triangleView.setLayoutParams(getTriangleLayoutParams());
        }
    }

    public interface OnSureClickListener {
        void onSureClick(GuideBubbleLayout guideBubbleLayout);
    }

    /**
     * The returned listener hides the bubble with GONE; it does not remove it from its parent.
     */
    public static OnSureClickListener createDismissListener() {
        return new OnSureClickListener() {
            @Override
            public void onSureClick(GuideBubbleLayout guideBubbleLayout) {
                guideBubbleLayout.setVisibility(GONE);
            }
        };
    }

    /**
     * Draws the button as a rounded outline and then a rounded fill on the same rectangle, both in
     * skin colors read on each draw.
     */
    private static class BubbleButtonDrawable extends ShapeDrawable {
        private RectF mRect = null;
        private Paint mPaint = null;

        int strokeRadius = AppUtils2.dpToPx(14.0F);
        int fillRadius = AppUtils2.dpToPx(15.0F);

        public BubbleButtonDrawable() {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL);
            mRect = new RectF(0, 0, 0, 0);
        }

        @Override
        public void draw(Canvas canvas) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(SkinAttribute.imgColor2);

            // The outline uses a 14dp radius; the fill drawn next uses 15dp and covers the
            // outline's inner part.
            canvas.drawRoundRect(mRect, strokeRadius, strokeRadius, mPaint);
            mPaint.setColor(SkinAttribute.imgColor2_02);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(mRect, fillRadius, fillRadius, mPaint);
        }

        @Override
        public void setBounds(int left, int top, int right, int bottom) {
            super.setBounds(left, top, right, bottom);
            // Insets the drawn rectangle by 1dp per side, e.g. bounds 0,0,100,40 at a density of 2
            // give 2,2,98,38.
            int strokeWidth = AppUtils2.dpToPx(1.0F);
            mRect.left = left + strokeWidth;
            mRect.top = top + strokeWidth;
            mRect.right = right - strokeWidth;
            mRect.bottom = bottom - strokeWidth;
        }
    }

    /**
     * The path is built once, in pixels from the origin, and is not scaled to the bounds, so it
     * fits only the box getTriangleLayoutParams gives the triangle view.
     */
    private static class TriangleDrawable extends ShapeDrawable {

        private Path path = new Path();
        private Paint paint = null;

        /**
         * Draws a filled triangle pointing out of the bubble on the side given by direction.
         */
        public TriangleDrawable(int triangleSize, int direction, int color) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);


            // With s = 10 the path runs (0,10) to (10,20) to (10,0) and back, putting the tip at
            // the middle of the left edge of a 10x20 box.
            if (direction == 0
                    || direction == 7) {
                // pointing left
                path.moveTo(0, triangleSize);
                path.rLineTo(triangleSize, triangleSize);
                path.rLineTo(0, -2 * triangleSize);
                path.rLineTo(-triangleSize, triangleSize);
            } else if (direction == 1
                    || direction == 2) {
                // pointing up
                path.moveTo(triangleSize, 0);
                path.rLineTo(triangleSize, triangleSize);
                path.rLineTo(-2 * triangleSize, 0);
                path.rLineTo(triangleSize, -triangleSize);
            } else if (direction == 3
                    || direction == 4) {
                // pointing right
                path.rLineTo(triangleSize, triangleSize);
                path.rLineTo(-triangleSize, triangleSize);
                path.rLineTo(0, -2 * triangleSize);
            } else if (direction == 5
                    || direction == 6) {
                // pointing down
                path.rLineTo(triangleSize * 2, 0);
                path.rLineTo(-triangleSize, triangleSize);
                path.rLineTo(-triangleSize, -triangleSize);
            }
            // For any other direction the path is empty, and nothing is drawn.
            path.close();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }


}
