/*
 * Builds a header bar with one optional left button, three optional right buttons and a
 * track-count label, all configured from XML attributes. The constructor chain ends in initView,
 * which inflates the layout, binds the child fields through ButterKnife and sets padding. It then
 * reads eight drawables from the styleable, and each button is shown only if it has a background
 * or an image. Clicks reach onClick through the binding and go to a single ChildBtnClickListener,
 * which must be set afterwards; until then clicks are ignored.
 */
package com.obrerel.kit.widget.boomkit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.lib.util.DensityUtils;
import com.galviza.obrerel.lite.R;

public class LibraryTopOperationView extends FrameLayout {


    @BindView(R.id.ib_left)
    ImageButton ibLeft;
    @BindView(R.id.ib_right_first)
    ImageButton ibRightFirst;
    @BindView(R.id.ib_right_second)
    ImageButton ibRightSecond;
    @BindView(R.id.ib_right_third)
    ImageButton ibRightThird;
    @BindView(R.id.tv_track_count)
    TextView tvTrackCount;
    /**
     * Single receiver for all four buttons; it stays null until setOnChildBtnClickListener is
     * called.
     */
    private ChildBtnClickListener listener;

    public LibraryTopOperationView(Context context) {
        this(context, null);
    }

    public LibraryTopOperationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LibraryTopOperationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        LayoutInflater.from(context).inflate(R.layout.view_library_top_operation, this);
        // Binding must come right after inflation, because every following line reads the bound
        // fields.
        ButterKnife.bind(this);
        // All spacing is a multiple of 2 dp. If dpToPx returns 6 px, padding becomes 42 px
        // horizontally and 36 px vertically, and the label margin below becomes 180 px.
        int unit = DensityUtils.dpToPx(context, 2.0F);
        // This runs after super has applied any padding from attributes, so it replaces that
        // padding.
        setPadding(unit * 7, unit * 6, unit * 7, unit * 6);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LibraryTopOperationView);
        //左边按钮样式
        Drawable ibLeftBgRes = typedArray.getDrawable(0);
        // Indices 0 to 7 follow the attribute order in the LibraryTopOperationView styleable, two
        // per button: background first, then image.
        Drawable ibLeftImageRes = typedArray.getDrawable(1);
        if (ibLeftImageRes != null) {
            // SRC_IN keeps the image's alpha but replaces its colour with bgColor5_b; only the
            // left image is tinted, and the right-hand images keep their own colours.
            ibLeftImageRes.setColorFilter(ContextCompat.getColor(MusicApplication.getInstance(), R.color.bgColor5_b), PorterDuff.Mode.SRC_IN);
        }
        // The label's start margin depends on whether the left button takes up space.
        MarginLayoutParams params = (LayoutParams) tvTrackCount.getLayoutParams();
        if (ibLeftBgRes == null && ibLeftImageRes == null) {
            ibLeft.setBackground(null);
            ibLeft.setVisibility(GONE);
            // With the left button gone, the label moves to the start edge.
            params.setMarginStart(0);
        } else {
            ibLeft.setImageDrawable(ibLeftImageRes);
            ibLeft.setBackground(ibLeftBgRes);
            ibLeft.setVisibility(VISIBLE);
            // Thirty units, that is 60 dp, leave room for the visible left button.
            params.setMarginStart(unit * 30);
        }


        //第一个按钮样式
        Drawable ibRightFirstRes = typedArray.getDrawable(2);
        Drawable ibRightFirstImgRes = typedArray.getDrawable(3);
        // A button that has only one of its two drawables is still shown, and the missing one is
        // set to null; the same rule applies to the second and third buttons.
        if (ibRightFirstRes == null && ibRightFirstImgRes == null) {
            ibRightFirst.setBackground(null);
            ibRightFirst.setVisibility(GONE);
        } else {
            ibRightFirst.setImageDrawable(ibRightFirstImgRes);
            ibRightFirst.setBackground(ibRightFirstRes);
            ibRightFirst.setVisibility(VISIBLE);
        }


        //右边第二个按钮样式
        Drawable ibRightSecondRes = typedArray.getDrawable(4);
        Drawable ibRightSecondImgRes = typedArray.getDrawable(5);
        if (ibRightSecondRes == null && ibRightSecondImgRes == null) {
            ibRightSecond.setBackground(null);
            ibRightSecond.setVisibility(GONE);
        } else {
            ibRightSecond.setImageDrawable(ibRightSecondImgRes);
            ibRightSecond.setBackground(ibRightSecondRes);
            ibRightSecond.setVisibility(VISIBLE);
        }


        //右边第三个按钮样式
        Drawable ibRightThirdRes = typedArray.getDrawable(6);
        Drawable ibRightThirdImgRes = typedArray.getDrawable(7);
        if (ibRightThirdRes == null && ibRightThirdImgRes == null) {
            ibRightThird.setBackground(null);
            ibRightThird.setVisibility(GONE);
        } else {
            ibRightThird.setImageDrawable(ibRightThirdImgRes);
            ibRightThird.setBackground(ibRightThirdRes);
            ibRightThird.setVisibility(VISIBLE);
        }
        // Recycled only after all eight reads; the array must not be used after this.
        typedArray.recycle();
    }

    @OnClick({R.id.ib_left, R.id.ib_right_first, R.id.ib_right_second, R.id.ib_right_third})
    public void onClick(View view) {
        // Without a listener, clicks are dropped silently.
        if (null == listener) {
            return;
        }
        switch (view.getId()) {
            case R.id.ib_left:
                listener.onLeftClick();
                break;
            case R.id.ib_right_first:
                // Right buttons map to indexes 0, 1 and 2 from first to third, whichever of them
                // are visible.
                listener.onRightClick(0);
                break;
            case R.id.ib_right_second:
                listener.onRightClick(1);
                break;
            case R.id.ib_right_third:
                listener.onRightClick(2);
                break;
        }
    }

    /**
     * This overrides the visibility chosen from attributes, but the label margin set in initView
     * is not adjusted here.
     */
    public void setIbLeftVisibility(int visibility) {
        ibLeft.setVisibility(visibility);
    }


    public void setIbRightFirstVisibility(int visibility) {
        ibRightFirst.setVisibility(visibility);
    }

    public void setIbRightSecondVisibility(int visibility) {
        ibRightSecond.setVisibility(visibility);
    }


    public void setIbRightThirdVisibility(int visibility) {
        ibRightThird.setVisibility(visibility);
    }


    public interface ChildBtnClickListener {
        void onLeftClick();

        void onRightClick(int index);
    }

    //只返回0,1,2索引，不返回最左边那个部分按钮
    public void setOnChildBtnClickListener(ChildBtnClickListener listener) {
        this.listener = listener;
    }

    public void setTvTrackCount(String trackCount){
        // The text is shown as given; a null value leaves the label empty.
        tvTrackCount.setText(trackCount);
    }
}
