/*
 * Builds a dialog with a title, content and two buttons, configured through chained setters before
 * it is shown. Setter values sit in fields and are only read in onCreateDialog, so they must be
 * set before the dialog is created. A resource ID wins over a plain string, and a title or content
 * with neither is hidden. Button clicks arrive in onClick through the view binding, run the
 * matching listener, then dismiss the dialog unless dismissOnClick is false.
 */
package com.obrerel.ui.home.fragment;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

public class CommonDialogFragment extends DialogFragment {
    /**
     * Fixed fragment tag used by showSafely when adding the dialog.
     */
    private final String tag = "common_dialog_tag";
    private int titleResId;
    private String title;

    private String content;
    private int contentResId;
    private String leftText;
    private int leftResId;
    /**
     * When true, both the left button and the divider beside it are hidden.
     */
    private boolean hideLeft = false;
    private String rightText;
    private int rightResId;
    /**
     * When true, the dialog closes after either button's listener runs.
     */
    private boolean dismissOnClick = true;

    /**
     * Decides whether a touch outside the dialog cancels it.
     */
    private boolean cancelableOutside = false;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.v_line)
    View vLine;
    @BindView(R.id.tv_left)
    TextView tvLeft;
    @BindView(R.id.v_divide_line)
    View vDivideLine;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.ll_operate)
    LinearLayout llOperate;
    private OnDialogButtonListener leftListener;
    private OnDialogButtonListener rightListener;

    private boolean scrollable = false;
    /**
     * Content is limited to this many lines.
     */
    private int maxLines = 7;
    /**
     * -1 keeps the gravity set in the layout.
     */
    private int titleGravity = -1;
    private int contentGravity = -1;

    public CommonDialogFragment() {
    }

    public static CommonDialogFragment newInstance() {
        return new CommonDialogFragment();
    }

    public CommonDialogFragment setContent(int contentResId, int contentGravity) {
        this.contentResId = contentResId;
        this.contentGravity = contentGravity;
        return this;
    }

    public CommonDialogFragment setHideLeft(boolean hideLeft) {
        this.hideLeft = hideLeft;
        return this;
    }

    /**
     * The contentResId parameter here is the right button's text resource.
     */
    public CommonDialogFragment setRightButton(int contentResId, OnDialogButtonListener l) {
        this.rightResId = contentResId;
        this.rightListener = l;
        return this;
    }

    /**
     * Shows only while the activity is neither finishing nor destroyed. If show throws
     * IllegalStateException, the dialog silently does not appear.
     */
    public void showSafely(FragmentActivity context) {
        if (context != null && !context.isFinishing() && !context.isDestroyed()) {
            try {
                show(context.getSupportFragmentManager(), this.tag);
            } catch (IllegalStateException ignore) {
            }
        }
    }

    public interface OnDialogButtonListener {
        void onButtonClick(CommonDialogFragment dialogFragment);
    }

    public CommonDialogFragment setTitleRes(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }


    /**
     * The listener runs before dismissal, so it can still use the fragment.
     * dismissAllowingStateLoss closes the dialog even after state has been saved.
     */
    @OnClick({R.id.tv_left, R.id.tv_right})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_left) {
            if (leftListener != null) {
                leftListener.onButtonClick(this);
            }
        } else if (id == R.id.tv_right) {
            if (rightListener != null) {
                rightListener.onButtonClick(this);
            }
        }
        if (dismissOnClick) {
            dismissAllowingStateLoss();
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.alert_dialog_theme);
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_common_dialog, null);
        dialog.setContentView(view);
        // The back key always cancels; an outside touch cancels only when cancelableOutside is
        // set.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(cancelableOutside);
        // The view fields stay null until this bind runs against the dialog holding the inflated
        // layout.
        ButterKnife.bind(this, dialog);

        // The layout root's background must be a GradientDrawable for this cast; it is recolored
        // with the current skin color.
        GradientDrawable backgroundDrawable = (GradientDrawable) view.getBackground();
        backgroundDrawable.setColor(SkinAttribute.bgColor5);

        if (0 != titleResId) {
            tvTitle.setText(titleResId);
            tvTitle.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText(null);
            tvTitle.setVisibility(View.GONE);
        }
        if (titleGravity != -1){
            tvTitle.setGravity(titleGravity);
        }

        if (0 != contentResId) {
            tvContent.setText(contentResId);
            tvContent.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
            tvContent.setVisibility(View.VISIBLE);
        } else {
            tvContent.setVisibility(View.GONE);
        }

        if (contentGravity != -1){
            tvContent.setGravity(contentGravity);
        }

        if (scrollable) {
            tvContent.setMovementMethod(new ScrollingMovementMethod());
        }
        // The line limit applies whether or not scrolling is on. With scrollable set, text past
        // the limit can be scrolled.
        tvContent.setMaxLines(maxLines);

        // With neither a resource nor a string, the button keeps its text from the layout.
        if (0 != leftResId) {
            tvLeft.setText(leftResId);
        } else if (!TextUtils.isEmpty(leftText)) {
            tvLeft.setText(leftText);
        }

        if (0 != rightResId) {
            tvRight.setText(rightResId);
        } else if (!TextUtils.isEmpty(rightText)) {
            tvRight.setText(rightText);
        }

        // The divider is toggled with the left button so no separator is left when only the right
        // button shows.
        if (hideLeft) {
            tvLeft.setVisibility(View.GONE);
            vDivideLine.setVisibility(View.GONE);
        } else {
            tvLeft.setVisibility(View.VISIBLE);
            vDivideLine.setVisibility(View.VISIBLE);
        }

        return dialog;
    }
}
