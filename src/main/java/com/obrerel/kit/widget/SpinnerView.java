/*
 * Turns a TextView into a drop-down chooser. A tap toggles a modal ListPopupWindow anchored to it,
 * an end arrow flips between down and up to match, and picking a row copies that item's text into
 * the view. onFinishInflate creates the popup, so collapse, setAdapter, setPopupBackgroundDrawable
 * and the click toggle assume the view came from a layout. If it is built in code, initPopup must
 * run first.
 */
package com.obrerel.kit.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrerel.lib.util.DensityUtils;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

@SuppressLint("AppCompatCustomView")
public class SpinnerView extends TextView {

    private ListPopupWindow popup;
    private Context context;
    private BaseAdapter adapter;

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Also the dismiss listener, so closing by an outside touch resets the arrow too; that nested
     * call finds the popup already closed and only redraws the arrow.
     */
    public void collapse() {

        if (popup.isShowing()) {
            popup.dismiss();
        }
        Drawable drawable = getResources().getDrawable(R.drawable.radiobox_down);
        drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        this.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);

    }

    /**
     * The popup sits 2dp below the anchor, aligned to its end. Being modal, it closes on outside
     * touches instead of passing them to views beneath. The empty BitmapDrawable leaves it without
     * a visible background unless one is set later.
     */
    public void initPopup() {
        popup = new ListPopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnchorView(this);
        popup.setHorizontalOffset(DensityUtils.dpToPx(context, 0.0F));
        popup.setVerticalOffset(DensityUtils.dpToPx(context, 2.0F));
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setDropDownGravity(Gravity.END);
        popup.setModal(true);

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                collapse();

            }
        });

        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                collapse();
                // setHint here is this class's String overload, which sets the displayed text.
                setHint(adapter.getItem(position).toString());

            }
        });
        setFixedContent(false);

    }

    /**
     * Does nothing before initPopup; the up arrow is set only after show() returns.
     */
    public void expand() {
        if (popup != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later a failure in show() is swallowed, and the arrow stays
                // down.
                try {
                    popup.show();
                } catch (Exception e) {
                    return;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                int[] location = new int[2];
                this.getLocationOnScreen(location);
                popup.show();
            } else {
                popup.show();
            }
            Drawable drawable = getResources().getDrawable(R.drawable.radiobox_up);
            drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            this.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initPopup();
    }

    /**
     * Null is ignored. The adapter needs at least one item, because item 0's text becomes the
     * initial label.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (adapter != null) {
            this.adapter = adapter;
            popup.setAdapter(adapter);
            this.setText(adapter.getItem(0).toString());
        }
    }

    /**
     * true removes both the click toggle and the arrow, so the view reads as plain text; false
     * installs both.
     */
    public void setFixedContent(boolean isFixed) {
        if (isFixed) {
            setOnClickListener(null);
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (popup.isShowing()) {
                        collapse();
                    } else {
                        expand();
                    }
                }
            });
            Drawable drawable = getResources().getDrawable(R.drawable.radiobox_down);
            drawable.setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
            this.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    /**
     * A String argument picks this overload over TextView.setHint(CharSequence), so it changes the
     * text, never the real hint.
     */
    public void setHint(String str) {
        this.setText(str);
    }

    public void setPopupBackgroundDrawable(Drawable background) {
        popup.setBackgroundDrawable(background);
    }
}
