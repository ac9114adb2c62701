/*
 * Bottom bar holding one redeem button, whose label, background tint and enabled state are set by
 * four state setters. The button is inflated once in the constructor and is reached through
 * getBtnView and setBtnRedeemClickListener. Each setter rewrites all three properties, so the last
 * one called decides the button's whole look.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

public class DetailBottomView extends FrameLayout {
    private TextView btnRedeem;

    public DetailBottomView(Context context) {
        this(context, null);
    }

    public DetailBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflateButton();
        initListeners();
        initStyle();
    }

    private void initStyle() {

    }

    private void initListeners() {

    }

    /**
     * attachToRoot is true, so the layout's children are added to this FrameLayout and
     * findViewById searches them.
     */
    private void inflateButton() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View convertView = mInflater.inflate(R.layout.view_points_detail_bottom, this, true);
        btnRedeem = convertView.findViewById(R.id.btnRedeemProduct);
    }

    public View getBtnView() {
        return btnRedeem;
    }

    /**
     * Grey like the unavailable states, but the button stays enabled and keeps the redeem label.
     */
    public void setAvailableSoonView() {
        btnRedeem.setText(R.string.redeem_product);
        btnRedeem.getBackground().clearColorFilter();
        btnRedeem.getBackground().setColorFilter(getResources().getColor(R.color.color_999999), PorterDuff.Mode.SRC_ATOP);
        btnRedeem.setEnabled(true);
    }

    public void setAvailableView() {
        btnRedeem.setText(R.string.redeem_product);
        btnRedeem.getBackground().clearColorFilter();
        // Tinted with the current skin colour; every other state uses grey.
        btnRedeem.getBackground().setColorFilter(SkinAttribute.imgColor2, PorterDuff.Mode.SRC_ATOP);
        btnRedeem.setEnabled(true);
    }

    /**
     * Android does not deliver clicks from touch to a disabled view, so after setOffShelfView or
     * setSoldOutView this listener stays silent until an enabled state is set again.
     */
    public void setBtnRedeemClickListener(OnClickListener mOnClickListener) {
        btnRedeem.setOnClickListener(mOnClickListener);
    }

    public void setOffShelfView() {
        btnRedeem.setText(R.string.redeem_product);
        btnRedeem.getBackground().clearColorFilter();
        btnRedeem.getBackground().setColorFilter(getResources().getColor(R.color.color_999999), PorterDuff.Mode.SRC_ATOP);
        btnRedeem.setEnabled(false);
    }

    /**
     * Same grey, disabled look as off shelf; only the label differs.
     */
    public void setSoldOutView() {
        btnRedeem.setText(R.string.sold_out);
        btnRedeem.getBackground().clearColorFilter();
        btnRedeem.getBackground().setColorFilter(getResources().getColor(R.color.color_999999), PorterDuff.Mode.SRC_ATOP);
        btnRedeem.setEnabled(false);
    }
}
