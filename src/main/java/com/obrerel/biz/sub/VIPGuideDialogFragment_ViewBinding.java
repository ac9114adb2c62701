/*
 * Connects the views of VIPGuideDialogFragment's layout to its fields, sends clicks on four views
 * to the fragment's single onClick, and resolves five colors into int fields. The constructor does
 * all the binding from the source view. unbind undoes it once by clearing fields and detaching
 * listeners; calling it a second time throws.
 */
package com.obrerel.biz.sub;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galviza.obrerel.lite.R;

public class VIPGuideDialogFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind sets it to null and uses that to reject a second call.
   */
  private VIPGuideDialogFragment target;

  /**
   * The clickable views are kept here so unbind can remove their listeners after the fragment's
   * fields are cleared.
   */
  private View tvBtnMainView;
  private View ivBtnMainView;
  private View tvBtnSecondView;
  private View ivCloseView;

  public VIPGuideDialogFragment_ViewBinding(final VIPGuideDialogFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups fail at bind time if the layout lacks the id or the view has another type,
    // instead of leaving a null field.
    target.vgContent = Utils.findRequiredViewAsType(source, R.id.vg_content, "field 'vgContent'", ViewGroup.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_btn_main, "field 'tvBtnMain' and method 'onClick'");
    target.tvBtnMain = Utils.castView(view, R.id.tv_btn_main, "field 'tvBtnMain'", TextView.class);
    tvBtnMainView = view;
    // Each clickable view gets its own debouncing listener that drops rapid repeat clicks. All
    // four call the same onClick, so the fragment must tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_btn_main, "field 'ivBtnMain' and method 'onClick'");
    target.ivBtnMain = Utils.castView(view, R.id.iv_btn_main, "field 'ivBtnMain'", ImageView.class);
    ivBtnMainView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_second, "field 'tvBtnSecond' and method 'onClick'");
    target.tvBtnSecond = Utils.castView(view, R.id.tv_btn_second, "field 'tvBtnSecond'", TextView.class);
    tvBtnSecondView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "field 'ivClose' and method 'onClick'");
    target.ivClose = Utils.castView(view, R.id.iv_close, "field 'ivClose'", ImageView.class);
    ivCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Plain findViewById, so the field is null if the layout has no such view, and its type is not
    // checked here.
    target.ivTopView = source.findViewById(R.id.iv_top_view);
    // Optional lookups leave the field null when the layout lacks the view, so the fragment must
    // null-check these seven fields.
    target.tvPrimaryTitle = Utils.findOptionalViewAsType(source, R.id.tv_primary_title, "field 'tvPrimaryTitle'", TextView.class);
    target.tvCountDown = Utils.findOptionalViewAsType(source, R.id.tv_count_down, "field 'tvCountDown'", TextView.class);
    target.tvExpireTip = Utils.findOptionalViewAsType(source, R.id.tv_expire_tip, "field 'tvExpireTip'", TextView.class);
    target.tvVipTip1 = Utils.findOptionalViewAsType(source, R.id.tv_vip_tip_1, "field 'tvVipTip1'", TextView.class);
    target.tvVipTip2 = Utils.findOptionalViewAsType(source, R.id.tv_vip_tip_2, "field 'tvVipTip2'", TextView.class);
    target.tvMinutes = Utils.findOptionalViewAsType(source, R.id.tv_minutes, "field 'tvMinutes'", TextView.class);
    target.ivMainIcon = Utils.findOptionalViewAsType(source, R.id.iv_main_icon, "field 'ivMainIcon'", ImageView.class);

    // Colors are resolved once from the source view's context. They stay set after unbind, since
    // the int fields are not cleared.
    target.color_121212 = ContextCompat.getColor(source.getContext(), R.color.color_121212);
    target.color_00A4AA = ContextCompat.getColor(source.getContext(), R.color.color_00A4AA);
    target.color_F1D494 = ContextCompat.getColor(source.getContext(), R.color.color_F1D494);
    target.color_FFDFAF = ContextCompat.getColor(source.getContext(), R.color.color_FFDFAF);
    target.color_FDF2D8 = ContextCompat.getColor(source.getContext(), R.color.color_FDF2D8);
  }

  @Override
  public void unbind() {
    VIPGuideDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vgContent = null;
    target.tvTitle = null;
    target.tvBtnMain = null;
    target.ivBtnMain = null;
    target.tvBtnSecond = null;
    target.ivClose = null;
    target.ivTopView = null;
    target.tvPrimaryTitle = null;
    target.tvCountDown = null;
    target.tvExpireTip = null;
    target.tvVipTip1 = null;
    target.tvVipTip2 = null;
    target.tvMinutes = null;
    target.ivMainIcon = null;

    // Removing the listeners drops the views' references back to the fragment through the click
    // callbacks.
    tvBtnMainView.setOnClickListener(null);
    tvBtnMainView = null;
    ivBtnMainView.setOnClickListener(null);
    ivBtnMainView = null;
    tvBtnSecondView.setOnClickListener(null);
    tvBtnSecondView = null;
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
  }
}
