/*
 * One tab of a bottom navigation bar: an icon, a label and two notification markers, inflated from
 * a layout and bound by ButterKnife. The constructor sizes the item to take an equal share of a
 * horizontal LinearLayout. setIconRes either tints the icon and shows the label, or leaves the
 * icon's own colours and hides the label, depending on the skin theme type.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.lib.util.DensityUtils;
import com.galviza.obrerel.lite.R;

import skin.SkinManager;

public class HomeBottomTabItemView extends RelativeLayout {

  @BindView(R.id.iv_tab_icon)
  ImageView ivTabIcon;

  @BindView(R.id.tv_tab_content)
  TextView tvTabContent;

  @BindView(R.id.iv_buzz_tip)
  ImageView ivIconTip;

  @BindView(R.id.iv_red_dot)
  ImageView ivRedDot;

  int padding;

  public HomeBottomTabItemView(Context context) {
    this(context, null);
  }

  public HomeBottomTabItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HomeBottomTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    LayoutInflater mInflater = LayoutInflater.from(getContext());
    mInflater.inflate(R.layout.home_bottom_tab_item, this);
    ButterKnife.bind(this);
    // Width 0 with weight 1 gives each item an equal share of a horizontal LinearLayout parent's
    // width.
    ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
    this.setLayoutParams(lp);
    // 2dp converted to pixels for the current display.
    padding = DensityUtils.dpToPx(getContext(), 2);
  }


  /**
   * The red dot and icon tip are switched together; showRedDot shows only the dot, hideTip hides
   * both.
   */
  public void hideTip() {
    ivRedDot.setVisibility(GONE);
    ivIconTip.setVisibility(GONE);
  }

  public void showRedDot() {
    ivRedDot.setVisibility(VISIBLE);
    ivIconTip.setVisibility(GONE);
  }

  public ImageView getIconView() {
    return ivTabIcon;
  }

  public TextView getTextView() {
    return tvTabContent;
  }

  public void setIconRes(Drawable iconDraw, int tintColor, boolean bold) {
    if (ivTabIcon != null) ivTabIcon.setImageDrawable(iconDraw);
    // Theme type 3 hides the label; a filter of colour 0 with SRC_ATOP leaves the icon's own
    // colours, since a fully transparent source keeps the destination unchanged.
    if (!(SkinManager.getInstance().getThemeType() == 3)) {
      if (ivTabIcon != null) ivTabIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
      if (tvTabContent != null) tvTabContent.setVisibility(VISIBLE);
    } else {
      if (ivTabIcon != null) ivTabIcon.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
      if (tvTabContent != null) tvTabContent.setVisibility(GONE);
    }
  }

  public void setText(int resid) {
    tvTabContent.setText(resid);
  }

  public void setTextColor(int color) {
    tvTabContent.setTextColor(color);
  }
}
